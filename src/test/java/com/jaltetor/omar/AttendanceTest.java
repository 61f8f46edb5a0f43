/*
 * Drives the attendance screens end to end under Robolectric, against the SchoolServer that
 * AppTest starts. Each test signs in as a seeded user, clicks through the screens with follow, and
 * uses await to wait until the server's replies have been delivered on the main looper. The tests
 * check what a student and a parent see of one child's absences, that a teacher's marks for a
 * picked day reach the server and change the child's counts, and that a teacher with no class
 * cannot submit. They also check that the admin's tile leads to course_select, while
 * attendance_take still works when given a batch id directly.
 */
package com.jaltetor.omar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragments.StudentAcademicFragment;
import menu_items.course_select;
import menu_items.student_attendance;
import utilites.attendance_take;
import utilites.attendances_entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceTest extends AppTest {

    /** Clicks a view of a screen and opens the screen it starts. */
    static <T extends Activity> T follow(Activity from, int view, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each follow consumes exactly
        // one started screen. The class check makes a wrong navigation fail at the click instead
        // of later.
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Signs in and waits for the module grid of the home screen. */
    Activity home(String email, String password) throws Exception {
        Activity home = signIn(email, password);
        // The test waits for the tile to exist, so a click never lands on a null view.
        await(() -> home.findViewById(R.id.card_attendance) != null);
        return home;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list of student_attendance, once the server's reply has filled the header. */
    static ListView absences(student_attendance screen) throws Exception {
        // Once the header text has arrived, the reply has been handled, so counts read from the
        // list afterwards are final.
        await(() -> text(screen, R.id.admo).contains("A-1001"));
        return screen.findViewById(R.id.listview);
    }

    static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so any position can be read
        // without the ListView being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentSeesTheirAttendanceFromTheTile() throws Exception {
        student_attendance screen = follow(home("student@school.example", "student123"), R.id.card_attendance,
                student_attendance.class);
        ListView list = absences(screen);
        assertEquals("Marco Diaz", text(screen, R.id.name));
        assertEquals("Grade 5 | Grade 5 A", text(screen, R.id.textTextView));
        assertEquals("3", text(screen, R.id.working_days));
        assertEquals("1", text(screen, R.id.leaves_));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sick leave", row(list, 0, R.id.leave_type));
        assertEquals("04 Mar 2025", row(list, 0, R.id.leave_date));
        assertEquals("Fever", row(list, 0, R.id.reason));
        // the photo arrives through Glide on a background task
        await(() -> ((ImageView) screen.findViewById(R.id.profile_pic)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aParentSeesTheirChildsAttendanceFromTheAcademicTab() throws Exception {
        Activity home = home("parent@school.example", "parent123");
        // The academic tab is placed by hand with the child's student_id argument; commitNow
        // attaches it at once, so its attendance button exists for follow.
        StudentAcademicFragment tab = new StudentAcademicFragment();
        Bundle args = new Bundle();
        args.putString("student_id", "11");
        tab.setArguments(args);
        ((android.support.v7.app.AppCompatActivity) home).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, tab).commitNow();

        student_attendance screen = follow(home, R.id.attendance, student_attendance.class);
        ListView list = absences(screen);
        assertEquals("Marco Diaz", text(screen, R.id.name));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aTeacherTakesAttendanceForThePickedDayAndTheStudentsScreenCountsIt() throws Exception {
        attendances_entry entry = follow(home("teacher@school.example", "teacher123"), R.id.card_attendance,
                attendances_entry.class);
        Spinner batches = entry.findViewById(R.id.batch_drop_down);
        await(() -> batches.getAdapter() != null);
        assertEquals("Grade 5 A", batches.getSelectedItem());

        entry.findViewById(R.id.day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePicker months count from zero, so 2 is the third month; the await below checks the
        // header text built from it.
        picker.updateDate(2025, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Mon, March 10, 2025".equals(text(entry, R.id.day)));

        attendance_take take = follow(entry, R.id.submit, attendance_take.class);
        ListView students = take.findViewById(R.id.attendance_list);
        await(() -> students.getAdapter().getCount() == 2);
        assertEquals("Grade 5 A", text(take, R.id.batch_name));
        assertEquals("Mon, March 10, 2025", text(take, R.id.attendance_date));
        // Marco is on leave that day, with its reason, and has his photo; Tom is present and shows his letter
        await(() -> students.getChildCount() == 2 && ((ImageView) students.getChildAt(0).findViewById(R.id.stampImage))
                .getDrawable() instanceof GlideDrawable);
        View marco = students.getChildAt(0);
        assertEquals("Marco Diaz", ((TextView) marco.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, marco.findViewById(R.id.layout_2).getVisibility());
        assertEquals(": Grandmother's wedding anniversary", ((TextView) marco.findViewById(R.id.reason_note)).getText().toString());
        assertFalse(((RadioButton) marco.findViewById(R.id.present)).isChecked());
        View tom = students.getChildAt(1);
        assertTrue(((ImageView) tom.findViewById(R.id.stampImage)).getDrawable() instanceof TextDrawable);
        assertTrue(((RadioButton) tom.findViewById(R.id.present)).isChecked());
        // Through bind_marks, this sets Tom's late mark and keeps him present, so the submit
        // carries present true and late true for him.
        tom.findViewById(R.id.late).performClick();

        take.findViewById(R.id.submit_attendance).performClick();
        // attendance_take finishes only on a server reply whose error is false.
        await(take::isFinishing);
        assertEquals("Attendance of Grade 5 A saved for 10 Mar 2025", ShadowToast.getTextOfLatestToast());

        // The student screen is opened the way a parent's list would open it. The wait for 4
        // working days and the second leave show that the submitted day was counted.
        Intent fromList = new Intent().putExtra("uid", "3").putExtra("id", "11").putExtra("module", "parent_attendance");
        student_attendance marcos = open(student_attendance.class, fromList);
        ListView list = absences(marcos);
        await(() -> "4".equals(text(marcos, R.id.working_days)));
        assertEquals("2", text(marcos, R.id.leaves_));
        assertEquals("Family leave", row(list, 0, R.id.leave_type));
        assertEquals("10 Mar 2025", row(list, 0, R.id.leave_date));
    }

    @Test
    public void aTeacherWithNoClassIsRefusedASubmitWithNoBatch() throws Exception {
        // Batch 1 is moved to another tutor before sign-in, so the teacher's spinner holds only
        // the select_batch prompt.
        server.find("batches", "id", "1").put("tutor_id", "22");
        attendances_entry entry = follow(home("teacher@school.example", "teacher123"), R.id.card_attendance,
                attendances_entry.class);
        Spinner batches = entry.findViewById(R.id.batch_drop_down);
        await(() -> batches.getAdapter() != null);
        assertEquals(entry.getString(R.string.select_batch), batches.getSelectedItem());

        entry.findViewById(R.id.submit).performClick();
        assertEquals(entry.getString(R.string.please_check_input), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the refusal happens on the entry screen itself.
        assertNull(started(entry));
    }

    @Test
    public void anAdminTakesTheAttendanceOfTheBatchCourseSelectGives() throws Exception {
        Activity home = home("admin@school.example", "admin123");
        home.findViewById(R.id.card_attendance).performClick();
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(course_select.class.getName(), select.getComponent().getClassName());
        assertEquals("attendance_admin", select.getStringExtra("intent"));

        // The date is built in the same yyyy-MM-dd form that attendance_take sends, so the stored
        // record can be looked up by it.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        // course_select is skipped here: the intent gives attendance_take the extras it reads,
        // batch_id included.
        attendance_take take = open(attendance_take.class, new Intent()
                .putExtra("batch", "Grade 6 A").putExtra("timestamp", today).putExtra("batch_id", "2"));
        ListView students = take.findViewById(R.id.attendance_list);
        await(() -> students.getAdapter().getCount() == 1);
        // This row is built outside the ListView, but bind_marks ties its buttons to the list's
        // item at position 0, so a click still changes the marks that are submitted.
        View sofia = students.getAdapter().getView(0, null, students);
        assertEquals("Sofia Diaz", ((TextView) sofia.findViewById(R.id.name)).getText().toString());
        // The assertion below expects false after a single toggle, so Sofia must arrive from the
        // server marked present.
        sofia.findViewById(R.id.present).performClick();

        take.findViewById(R.id.submit_attendance).performClick();
        await(take::isFinishing);
        assertFalse(server.find("class_attendance", "date", today).getBoolean("present"));
    }
}
