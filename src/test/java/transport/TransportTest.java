/*
 * Tests that drive the transport screens through Robolectric: a bus account signs in, picks a
 * route, opens its dashboard, chooses stops and marks students present. A screen is reached by
 * reading the intent the previous screen started and opening it as the next activity, so stops,
 * stopIntent and students build on each other in that order. Loads that finish later are polled
 * with await, and the main looper is idled wherever clicks, dialogs or list updates post work. The
 * texts and find helpers walk the view tree depth-first to read or locate views by their text or
 * type rather than by id.
 */
package transport;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dd.CircularProgressButton;
import com.jaltetor.omar.AppTest;
import com.jaltetor.omar.R;
import com.jaltetor.omar.login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransportTest extends AppTest {

    /**
     * Every test signs in with this account, directly or through the stops helper.
     */
    private static final String BUS = "bus@school.example", PASSWORD = "bus123";

    @Test
    public void aNewDeviceTakesAFreeRouteAndThenOpensItsDashboard() throws Exception {
        // Gives the device a different ANDROID_ID from the dashboard tests, and the cast below
        // expects sign-in with this id to open the route list rather than the dashboard.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "bus-device-new");
        routes_list routes = (routes_list) signIn(BUS, PASSWORD);
        // texts() keeps only visible text views, so this pins everything readable under that
        // layout to the one route name.
        assertEquals(Arrays.asList("North route"), texts(routes.findViewById(R.id.linearlayout)));
        assertEquals(View.GONE, routes.findViewById(R.id.message1).getVisibility());
        assertEquals(View.GONE, routes.findViewById(R.id.message2).getVisibility());
        // The radio button is located by its label, because find matches on the text alone.
        RadioButton south = (RadioButton) find(routes.findViewById(R.id.radiogroup), "South route");
        south.performClick();
        shadowOf(routes).clickMenuItem(R.id.submit);
        // message() returns "" while no dialog exists yet, so await keeps polling instead of
        // failing on a null dialog.
        await(() -> message(ShadowDialog.getLatestDialog()).equals(routes.getString(R.string.transport_alert_one)));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(login.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());

        // A second sign-in with the same device id now lands on the dashboard, which shows that
        // the chosen route was kept.
        dashboard bus = (dashboard) signIn(BUS, PASSWORD);
        // The dashboard shows the route picked above, South, not the North route of the other
        // device.
        await(() -> text(bus, R.id.route_name).equals("South route"));
    }

    @Test
    public void theDashboardShowsTheRouteAndTodayAndOpensEachEntryAndExit() throws Exception {
        dashboard bus = (dashboard) signIn(BUS, PASSWORD);
        await(() -> text(bus, R.id.route_name).equals("North route"));
        // The date is formatted with the same pattern and the default locale, so it matches only
        // when both run on the same day.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(bus, R.id.date1));

        // Each row holds the button id, the screen it must open, and the expected mode and
        // section_id extras. Entry 1 and exit 2 go through the stop list, while exit 1 and entry 2
        // open attendance directly.
        Object[][] buttons = {{R.id.enter_1, stations_select.class, "entry", "1"}, {R.id.enter_2, Attendance.class, "entry", "2"},
                {R.id.exit_1, Attendance.class, "exit", "1"}, {R.id.exit_2, stations_select.class, "exit", "2"}};
        for (Object[] button : buttons) {
            bus.findViewById((Integer) button[0]).performClick();
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // sees only its own button's intent.
            Intent next = shadowOf(bus).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(button[2], next.getStringExtra("mode"));
            assertEquals(button[3], next.getStringExtra("section_id"));
            assertEquals("bus-device-north", next.getStringExtra("device_id"));
        }

        bus.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(bus.getString(R.string.logout_message), message(confirm));
        // Choosing No must leave the screen where it is, with no activity started.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNull(started(bus));
        // Back asks the same question, and Yes returns to the login screen.
        bus.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(login.class.getName(), started(bus).getComponent().getClassName());
    }

    @Test
    public void aStopOfTheSectionOpensItsAttendance() throws Exception {
        stations_select stops = stops("1");
        assertEquals(Arrays.asList("Elm Street", "Oak Avenue", "Park Lane"), texts(stops.findViewById(R.id.stations)));
        ListView list = stops.findViewById(R.id.stations);
        // The second row (position 1) must carry station_id "2" in this data, together with the
        // section's mode and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(stops).getNextStartedActivity();
        assertEquals(Attendance.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("station_id"));
        assertEquals("entry", next.getStringExtra("mode"));
        assertEquals("1", next.getStringExtra("section_id"));
    }

    @Test
    public void studentsMarkedAtAStopAreSubmittedAndShowPresentAgain() throws Exception {
        Intent elmStreet = stopIntent(0);
        // Opens the first stop of section 1 and waits until its two students are listed in this
        // order.
        Attendance bus = students(elmStreet, "Marco Diaz", "Tom Reed");
        // Marco's photo arrives through Glide on a background task
        await(() -> ((ImageView) ((RecyclerView) bus.findViewById(R.id.inboxlist)).getChildAt(0).findViewById(R.id.user_pic))
                .getDrawable() instanceof GlideDrawable);
        CircularProgressButton marco = button(bus, 0), tom = button(bus, 1);
        marco.performClick();
        tom.performClick();
        // Advances the main looper 700 ms so the progress changes posted by the taps complete. The
        // second tap on the second row then unmarks it, leaving the first row at 100 and the
        // second at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        tom.performClick();
        assertEquals(100, marco.getProgress());
        assertEquals(0, tom.getProgress());

        // Submit must show the success toast and go back to the stop list.
        shadowOf(bus).clickMenuItem(R.id.submit);
        await(() -> started(bus) != null);
        assertEquals(bus.getString(R.string.attendance_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(stations_select.class.getName(), started(bus).getComponent().getClassName());

        // Reopening the same stop reloads the marks, so the first row must come back present and
        // the second absent.
        Attendance again = students(elmStreet, "Marco Diaz", "Tom Reed");
        assertEquals(100, button(again, 0).getProgress());
        assertEquals(0, button(again, 1).getProgress());
    }

    @Test
    public void aSearchFiltersByNameAndASubmitStillKeepsTheStudentsItHides() throws Exception {
        Intent elmStreet = stopIntent(0);
        Attendance bus = students(elmStreet, "Marco Diaz", "Tom Reed");
        button(bus, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        SearchView search = searchView(bus);
        // With submit false the query filters as it is typed. "nobody" matches no one, so the
        // empty-result view becomes visible.
        search.setQuery("nobody", false);
        assertEquals(View.VISIBLE, bus.findViewById(R.id.no_resultTextView).getVisibility());
        // An upper-case query still matches the second student's name, so the filter ignores case.
        search.setQuery("TOM", false);
        await(() -> names(bus).equals(Arrays.asList("Tom Reed")));
        assertEquals(View.GONE, bus.findViewById(R.id.no_resultTextView).getVisibility());

        shadowOf(bus).clickMenuItem(R.id.submit);
        await(() -> started(bus) != null);
        // The first student was hidden by the search when submit ran, yet is still present after
        // reloading.
        assertEquals(100, button(students(elmStreet, "Marco Diaz", "Tom Reed"), 0).getProgress());
    }

    @Test
    public void aStudentMarkedJustBeforeASearchIsTheOneSubmitted() throws Exception {
        Intent elmStreet = stopIntent(0);
        Attendance bus = students(elmStreet, "Marco Diaz", "Tom Reed");
        // The mark is made, and the search narrows the list, before the 700 ms idle, so the filter
        // runs while the mark's posted work is still pending.
        button(bus, 0).performClick();
        searchView(bus).setQuery("TOM", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        shadowOf(bus).clickMenuItem(R.id.submit);
        await(() -> started(bus) != null);
        Attendance again = students(elmStreet, "Marco Diaz", "Tom Reed");
        assertEquals(100, button(again, 0).getProgress());
        assertEquals(0, button(again, 1).getProgress());
    }

    @Test
    public void theStationListTagGivesTheSectionsStudentsForExitOneAndEntryTwo() throws Exception {
        dashboard bus = (dashboard) signIn(BUS, PASSWORD);
        // Exit 1 and entry 2 list the whole section without a stop, but in a different order for
        // each direction.
        bus.findViewById(R.id.exit_1).performClick();
        Attendance atSchool = students(shadowOf(bus).getNextStartedActivity(), "Marco Diaz", "Tom Reed", "Sofia Diaz");
        bus.findViewById(R.id.enter_2).performClick();
        students(shadowOf(bus).getNextStartedActivity(), "Sofia Diaz", "Marco Diaz", "Tom Reed");
        // Section 2 has two stops, in the reverse order of their section 1 counterparts.
        assertEquals(Arrays.asList("Oak Avenue", "Elm Street"), texts(stops("2").findViewById(R.id.stations)));

        // Back on attendance asks whether to cancel, and Yes returns to the dashboard.
        atSchool.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(atSchool.getString(R.string.do_you_want_cancel), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(dashboard.class.getName(), started(atSchool).getComponent().getClassName());
    }

    @Test
    public void aStopWithNoStudentsRefusesTheSubmit() throws Exception {
        // The third stop of section 1 has no students.
        Attendance bus = open(Attendance.class, stopIntent(2));
        // No rows will ever appear here, so the hidden progress bar is the only sign that loading
        // has finished.
        await(() -> bus.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(texts(bus.findViewById(R.id.root)).contains(bus.getString(R.string.no_students)));

        shadowOf(bus).clickMenuItem(R.id.submit);
        // An empty stop must refuse the submit with a toast and stay on the screen.
        assertEquals(bus.getString(R.string.attenadance_submit_not_success), ShadowToast.getTextOfLatestToast());
        assertNull(started(bus));
    }

    /** The stops screen the dashboard opens for section 1 (entry) or 2 (exit), once loaded. */
    private stations_select stops(String section) throws Exception {
        dashboard bus = (dashboard) signIn(BUS, PASSWORD);
        // Any section other than "1" taps exit 2.
        bus.findViewById(section.equals("1") ? R.id.enter_1 : R.id.exit_2).performClick();
        stations_select stops = open(stations_select.class, shadowOf(bus).getNextStartedActivity());
        // The screen counts as loaded once the list has attached at least one row.
        await(() -> ((ListView) stops.findViewById(R.id.stations)).getChildCount() > 0);
        return stops;
    }

    /** The attendance screen that tapping a stop of section 1 (entry) starts. */
    private Intent stopIntent(int position) throws Exception {
        stations_select stops = stops("1");
        ListView list = stops.findViewById(R.id.stations);
        // Position and id are both passed as the row index.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(stops).getNextStartedActivity();
    }

    /** Opens the attendance screen and waits for these students. */
    private Attendance students(Intent intent, String... names) throws Exception {
        Attendance bus = open(Attendance.class, intent);
        await(() -> names(bus).equals(Arrays.asList(names)));
        return bus;
    }

    private static List<String> names(Attendance bus) {
        RecyclerView list = bus.findViewById(R.id.inboxlist);
        // Idles the main looper on every call so that pending adapter updates and layout run.
        // Because await calls this repeatedly, each poll also moves the clock forward by 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows the RecyclerView has not laid out are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static CircularProgressButton button(Attendance bus, int row) {
        // The row index counts attached child views, not adapter positions.
        return ((RecyclerView) bus.findViewById(R.id.inboxlist)).getChildAt(row).findViewById(R.id.present);
    }

    /** The search box of the action bar, opened as a tap on its icon opens it. */
    private static SearchView searchView(Activity screen) {
        // Takes the first action menu found under the window's decor view.
        ActionMenuView menu = find(screen.getWindow().getDecorView(), ActionMenuView.class);
        MenuItem item = menu.getMenu().findItem(R.id.search);
        // expandActionView opens the search box the same way a tap on its icon would.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** Taps a button of the dialog; the dialog answers on the main looper. */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Dialog button handlers post work to the main looper, so it is idled before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // A missing dialog or message view yields "", not null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The texts of the text views under a view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only a visible text view adds its own text, but the walk still descends into children
        // whatever the parent's visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition makes a view that is not a group run zero
        // passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static View find(View view, String text) {
        // The text must match exactly. The search is depth-first, returns the first match, and
        // returns null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The starting view itself is checked first, then its children in depth-first order. Null
        // is returned when no view of the type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
