/*
 * Drives the school app's record screens under Robolectric. Each test signs in as a parent,
 * teacher, student or admin and opens a module, either by clicking its home-screen tile or by
 * starting the activity with the extras it expects. It then waits for the SchoolServer reply to
 * fill a list and checks rows, dialogs, toasts and the next started intent. Failure cases swap a
 * server handler for one that throws or answers bad data. Where a test then needs normal answers
 * again, it puts back the handler saved through the reflective tags lookup.
 */
package com.jaltetor.omar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Map;

import custom.timetable_custom;
import custom.timetable_entry_admin;
import fee.fee_2;
import fragments.downloads;
import menu_items.achevements;
import menu_items.complaint;
import menu_items.leave_apply;
import menu_items.leaves;
import menu_items.log;
import schoolserver.SchoolServer;
import upload_documents.FileUploadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls signIn, open, await, started and server without declaring them, so it relies on AppTest
 * for the signed-in session, the test server and the waiting helpers.
 */
public class RecordsTest extends AppTest {

    /** Clicks a tile of the home screen's module grid and opens the screen it starts. */
    private <T extends Activity> T tile(Activity home, int tile, Class<T> type) {
        home.findViewById(tile).performClick();
        // getNextStartedActivity takes the next unchecked start off the shadow's queue, so the
        // tile click must be the only start since the last read or this picks up an earlier
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Comparing class names before open stops the test at once when the tile starts the wrong
        // screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The row a list shows at a position. */
    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a fresh row, so this works
        // for positions the ListView has not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Throws if the id is absent or names a view that is not a TextView, which fails the test at
     * the lookup.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The header of the warning a screen shows in its root, or null. */
    private static String warning(Activity screen) {
        View root = screen.findViewById(R.id.root);
        TextView header = root.findViewById(R.id.warning_header);
        // Gives null both while root is hidden and while it holds no header, so await can poll
        // this until a warning is actually visible.
        return root.getVisibility() == View.VISIBLE && header != null ? header.getText().toString() : null;
    }

    /** Lets the main looper run its frames, so views lay out and report their selections. */
    private static void frames() {
        // Runs 600 ms of virtual time on the paused main looper; posted work such as a Spinner's
        // onItemSelected callback does not run until the looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void choose(Spinner spinner, int position) {
        // setSelection only records the position; the frames after it deliver the selection to the
        // screen's listener before the next step reads the form.
        spinner.setSelection(position);
        frames();
    }

    @Test
    public void aParentOpensAChildsInvoiceToItsDetails() throws Exception {
        signIn("parent@school.example", "parent123");
        // The extras student_list gives a tapped child in the fee module.
        Intent intent = new Intent().putExtra("uid", "1").putExtra("studentIds", "11").putExtra("module", "parent_module");
        // setClass points the same intent at fee_2, so open starts the fee screen with the
        // parent-module extras set above.
        fee_2 fees = open(fee_2.class, intent.setClass(RuntimeEnvironment.getApplication(), fee_2.class));
        ListView list = fees.findViewById(R.id.listview);
        // The list fills asynchronously from the server reply; three invoices are expected, paid,
        // unpaid and cancelled, in that order.
        await(() -> list.getAdapter().getCount() == 3);

        View paid = row(list, 0);
        assertEquals("INV-101", text(paid, R.id.invoice_id));
        assertEquals("USD 520.00", text(paid, R.id.amount));
        View unpaid = row(list, 1);
        // Unpaid and cancelled rows share the header_unpaid view and differ only in its string,
        // while the paid row shows invoice id and amount.
        assertEquals(fees.getString(R.string.unpaid), text(unpaid, R.id.header_unpaid));
        assertEquals("USD 75.00", text(unpaid, R.id.balance));
        assertEquals(fees.getString(R.string.cancelled), text(row(list, 2), R.id.header_unpaid));

        // Only the unpaid row's details button is clicked, so the started intent must carry that
        // invoice, INV-102, to FeeDetails.
        unpaid.findViewById(R.id.details).performClick();
        Intent next = shadowOf(fees).getNextStartedActivity();
        FeeDetails details = open(FeeDetails.class, next);
        View page = details.getWindow().getDecorView();
        assertEquals("INV-102", text(page, R.id.invoice_id));
        assertEquals("Marco Diaz", text(page, R.id.recipient));
        assertEquals("Unpaid", text(page, R.id.status));
        // The total of 115.00 differs from the row's 75.00 balance, so the details page shows the
        // invoice total, not the amount left to pay.
        assertEquals("115.00", text(page, R.id.total));
        RecyclerView particulars = details.findViewById(R.id.fee_particulars);
        assertEquals(1, particulars.getAdapter().getItemCount());
    }

    @Test
    public void aTeacherAppliesForLeaveAndSeesItPending() throws Exception {
        Activity home = signIn("teacher@school.example", "teacher123");
        // Two leaves exist before the apply, so a successful submit raises the list to three and
        // the new one lands at position 2.
        leaves list = tile(home, R.id.card_leave, leaves.class);
        ListView rows = list.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() == 2);

        ((FloatingActionButton) list.findViewById(R.id.fab_compose)).performClick();
        leave_apply form = open(leave_apply.class, shadowOf(list).getNextStartedActivity());
        Spinner types = form.findViewById(R.id.leave_types);
        // The leave types arrive from the server; selecting before they load would select nothing,
        // so the test waits for both.
        await(() -> types.getAdapter().getCount() == 2);
        // Position 1 is the type the new row later shows as Sick leave.
        types.setSelection(1);
        ((EditText) form.findViewById(R.id.startdate)).setText("21 Nov , 2024");
        ((EditText) form.findViewById(R.id.enddate)).setText("22 Nov , 2024");
        ((EditText) form.findViewById(R.id.reason)).setText("Flu");
        // The first submit fails; the warning's retry loads the types once more, and apply sends again.
        SchoolServer.Tag add = tags(server).get("add_leave");
        // The replacement throws, so the first submit fails on the server and the form shows its
        // failure warning inside root.
        server.on("add_leave", call -> {
            throw new Exception("server down");
        });
        form.findViewById(R.id.apply).performClick();
        await(() -> warning(form) != null);
        // The saved handler goes back before the retry, so the second submit reaches the real
        // leave store.
        server.on("add_leave", add);
        // Retry reloads the leave types; the count of 2 checked after the loader hides shows the
        // reload did not add them a second time.
        form.findViewById(R.id.root).findViewById(R.id.retry).performClick();
        await(() -> form.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(2, types.getAdapter().getCount());
        form.findViewById(R.id.apply).performClick();
        // A successful apply starts the leave list again, and that fresh list is where the new row
        // appears.
        await(() -> started(form) != null);

        leaves again = open(leaves.class, shadowOf(form).getNextStartedActivity());
        ListView after = again.findViewById(R.id.listview);
        await(() -> after.getAdapter().getCount() == 3);
        View added = row(after, 2);
        assertEquals("Sick leave", text(added, R.id.leave_type));
        assertEquals("Flu", text(added, R.id.reason));
        assertEquals(again.getString(R.string.pending), text(added, R.id.leave_status));
    }

    @Test
    public void aLeaveWithoutARemarkShowsNoneOfThePreviousOnes() throws Exception {
        Activity home = signIn("teacher@school.example", "teacher123");
        leaves list = tile(home, R.id.card_leave, leaves.class);
        ListView rows = list.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() == 2);
        // Row 0 has a remark; row 1 is rejected with none and must show an empty remark rather
        // than text carried over from another row.
        assertEquals("Approved, enjoy the wedding", text(row(rows, 0), R.id.remarks));
        assertEquals(list.getString(R.string.rejected), text(row(rows, 1), R.id.leave_status));
        assertEquals("", text(row(rows, 1), R.id.remarks));
    }

    @Test
    public void leaveApplyShowsTheServersErrors() throws Exception {
        signIn("teacher@school.example", "teacher123");
        // Opened directly with a uid extra, without going through the leave list.
        leave_apply form = open(leave_apply.class, new Intent(RuntimeEnvironment.getApplication(), leave_apply.class).putExtra("uid", "3"));
        Spinner types = form.findViewById(R.id.leave_types);
        await(() -> types.getAdapter().getCount() == 2);
        EditText start = form.findViewById(R.id.startdate);
        EditText end = form.findViewById(R.id.enddate);
        EditText reason = form.findViewById(R.id.reason);

        // A date field opens its picker at the first touch, while no field holds focus.
        assertNull(form.getCurrentFocus());
        // MotionEvent.obtain(downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0, meta 0) is a single
        // press with no ACTION_UP, so the picker must open on the down event itself.
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The last day, 09 Dec, comes before the first, 10 Dec, and the reason stays empty, so one
        // submit must raise both errors.
        start.setText("10 Dec , 2024");
        end.setText("09 Dec , 2024");
        form.findViewById(R.id.apply).performClick();
        // Both messages are set asynchronously after the click, so the test waits for the reason
        // error before reading either field.
        await(() -> reason.getError() != null);
        assertEquals("Give a reason", reason.getError().toString());
        assertEquals("The last day cannot be before the first day", end.getError().toString());
    }

    @Test
    public void aStudentReadsTheirLog() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        log screen = tile(home, R.id.card_logs, log.class);
        ListView rows = screen.findViewById(R.id.listview);
        // The two entries have different authors, so created_by is checked on both rows to show it
        // is bound per row.
        await(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 0);
        assertEquals("Homework", text(first, R.id.category));
        assertEquals("Helen Brook", text(first, R.id.created_by));
        assertEquals("Peter Lane", text(row(rows, 1), R.id.created_by));
    }

    @Test
    public void aStudentSeesTheirAchievementsWithTheirDocument() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        achevements screen = tile(home, R.id.card_achievements, achevements.class);
        ListView rows = screen.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() == 1);
        View first = row(rows, 0);
        assertEquals("Science fair, second place", text(first, R.id.title));
        // Tapping the document title starts a view whose data string is the server's address for
        // the certificate file.
        first.findViewById(R.id.doc_title).performClick();
        assertEquals(server.url("/files/science-fair-certificate.pdf"),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadsListTheStudentsBatchFilesAndOpenTheirAddress() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        downloads screen = tile(home, R.id.card_downloads, downloads.class);
        ListView rows = screen.findViewById(R.id.downloadslist);
        // Two batch files are listed in the order the server sends them.
        await(() -> rows.getAdapter().getCount() == 2);
        View first = row(rows, 0);
        assertEquals("Fractions worksheet", text(first, R.id.download_title));
        assertEquals("School calendar 2024-2025", text(row(rows, 1), R.id.download_title));
        // The open button starts an ACTION_VIEW on the file's server address rather than
        // downloading in the app.
        first.findViewById(R.id.download_open).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url("/files/fractions-worksheet.pdf"), view.getDataString());
    }

    @Test
    public void downloadsWithAnEntryMissingItsDateKeepTheEntriesBeforeItAndSaySo() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        // The first entry has a null url but a date; the second has no created_at, so parsing
        // stops there.
        server.on("downloads", call -> new JSONObject().put("error", false).put("downloads", new JSONArray()
                .put(new JSONObject().put("title", "Fractions worksheet").put("created_at", "2024-10-12")
                        .put("created_by", "Helen Brook").put("url", JSONObject.NULL))
                .put(new JSONObject().put("title", "School calendar").put("created_by", "Office"))));
        downloads screen = tile(home, R.id.card_downloads, downloads.class);
        ListView rows = screen.findViewById(R.id.downloadslist);
        // Waits on the progress bar rather than a row count, since the count stays at one once
        // parsing gives up.
        await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The data-error toast reports the dropped entry while the list keeps only the one parsed
        // before it.
        assertEquals(screen.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Fractions worksheet", text(row(rows, 0), R.id.download_title));
    }

    @Test
    public void aParentSeesTheComplaintsAboutTheirChildren() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        complaint screen = tile(home, R.id.card_complaint, complaint.class);
        ListView rows = screen.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Bus arrives late", text(row(rows, 0), R.id.title));
        assertEquals("Missing library book", text(row(rows, 1), R.id.title));
        assertEquals("Laura Diaz", text(row(rows, 1), R.id.created_by));
        // Back from a parent's complaints list only finishes the screen and starts nothing.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(started(screen));
    }

    @Test
    public void complaintsWithoutAServerWarnAndGoBackHome() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        // Stopping the server before the tile makes the complaints request fail, so the screen
        // shows its no-network warning.
        server.stop();
        complaint screen = tile(home, R.id.card_complaint, complaint.class);
        await(() -> warning(screen) != null);
        assertEquals(screen.getString(R.string.no_network_connection), warning(screen));

        // Back from this failed state starts the home screen again, unlike the normal back in the
        // previous test, which only finishes.
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), back.getComponent().getClassName());
        // FRAGMENT carries the tab's resource id as a decimal string, selecting the modules tab.
        assertEquals(String.valueOf(R.id.tab_modules), back.getStringExtra("FRAGMENT"));
    }

    /** Opens the admin's timetable choice and waits for its form. */
    private timetable_entry_admin timetableEntry() throws Exception {
        Activity home = signIn("admin@school.example", "admin123");
        timetable_entry_admin entry = tile(home, R.id.card_timetable, timetable_entry_admin.class);
        // Waits for both the expanded layout and the first cohort spinner's adapter, since
        // choosing before the adapter exists has nothing to select.
        await(() -> entry.findViewById(R.id.extend_layout).getVisibility() == View.VISIBLE
                && ((Spinner) entry.findViewById(R.id.cohort_spinner1)).getAdapter() != null);
        // The cohort header click and the frames after it leave the three cohort spinners laid out
        // before choose is called.
        entry.findViewById(R.id.header_cohort_text).performClick();
        frames();
        return entry;
    }

    @Test
    public void anAdminChoosesABatchAndSeesItsTimetableWithElectives() throws Exception {
        timetable_entry_admin entry = timetableEntry();
        // Position 1 in each of the three spinners picks the batch whose id the started intent
        // carries as "1".
        choose(entry.findViewById(R.id.cohort_spinner1), 1);
        choose(entry.findViewById(R.id.cohort_spinner2), 1);
        choose(entry.findViewById(R.id.cohort_spinner3), 1);
        entry.findViewById(R.id.cohort_button).performClick();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("batch_id"));

        timetable_custom timetable = open(timetable_custom.class, intent);
        TabLayout days = timetable.findViewById(R.id.days_tab);
        // Five day tabs; the comment below shows tab 0 as Monday and tab 1 as Tuesday.
        await(() -> days.getTabCount() == 5);
        days.getTabAt(1).select();
        RecyclerView hours = timetable.findViewById(R.id.timetable_list);
        // frames lets the RecyclerView lay out, so getChildAt(0) below returns a real row.
        frames();
        assertEquals(1, hours.getAdapter().getItemCount());
        View hour = hours.getChildAt(0);
        assertEquals("Electives", text(hour, R.id.subject));
        hour.findViewById(R.id.viewElectiveButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Each elective is listed as teacher, two spaces, a dash, two spaces, subject; the message
        // itself is passed as the failure text.
        assertTrue(message, message.contains("Helen Brook  -  Mathematics") && message.contains("Peter Lane  -  English"));

        // A row bound again to another hour shows only what that hour has: Monday's first hour has
        // a teacher and no electives, Tuesday's the other way round.
        RecyclerView.ViewHolder tuesdayRow = hours.getChildViewHolder(hour);
        // Tuesday's adapter is kept because selecting Monday replaces the adapter on hours.
        RecyclerView.Adapter tuesday = hours.getAdapter();
        days.getTabAt(0).select();
        frames();
        RecyclerView.ViewHolder mondayRow = hours.getChildViewHolder(hours.getChildAt(0));
        // Tuesday's row, bound to Monday's first hour, must hide the elective button it showed for
        // Tuesday.
        hours.getAdapter().bindViewHolder(tuesdayRow, 0);
        assertEquals(View.GONE, tuesdayRow.itemView.findViewById(R.id.viewElectiveButton).getVisibility());
        // And the reverse: Monday's row, bound to Tuesday's electives hour, must hide its teacher
        // view.
        tuesday.bindViewHolder(mondayRow, 0);
        assertEquals(View.GONE, mondayRow.itemView.findViewById(R.id.employee_view).getVisibility());
    }

    @Test
    public void timetableEntryRefusesAnIncompleteChoice() throws Exception {
        timetable_entry_admin entry = timetableEntry();
        // Only the first of three spinners is set, so the button shows the check-inputs toast and
        // starts nothing.
        choose(entry.findViewById(R.id.cohort_spinner1), 1);
        entry.findViewById(R.id.cohort_button).performClick();
        assertEquals(entry.getString(R.string.check_inputs), ShadowToast.getTextOfLatestToast());
        assertNull(started(entry));
    }

    @Test
    public void theUploadFormAsksTheServerForItsInputs() throws Exception {
        signIn("teacher@school.example", "teacher123");
        // The form's call is noted and then answered by the server's own handler.
        List<String> asked = new CopyOnWriteArrayList<>();
        SchoolServer.Tag inputs = tags(server).get("file_upload_inputs");
        // Wraps the real handler: each call records uid and level, then returns the same answer,
        // so the form still receives its inputs.
        server.on("file_upload_inputs", call -> {
            asked.add(call.param("uid") + " " + call.param("level"));
            return inputs.answer(call);
        });
        FileUploadActivity form = open(FileUploadActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class));
        await(() -> !asked.isEmpty());
        // The intent has no extras, so uid 3 and level 1 come from the app's own state for the
        // signed-in teacher.
        assertEquals("3 1", asked.get(0));
        assertTrue(form.findViewById(R.id.spinner_category) instanceof Spinner);
        assertTrue(form.findViewById(R.id.browse_button) instanceof Button);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, SchoolServer.Tag> tags(SchoolServer server) throws Exception {
        // tags is private in SchoolServer, so it is read by reflection; field.get returns the map
        // object itself, not a copy.
        Field field = SchoolServer.class.getDeclaredField("tags");
        field.setAccessible(true);
        return (Map<String, SchoolServer.Tag>) field.get(server);
    }
}
