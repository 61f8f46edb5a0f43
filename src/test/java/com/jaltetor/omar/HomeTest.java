/*
 * Checks where each seeded account lands after signing in: the tab titles on the bottom bar, the
 * module fragment in the frame, the screen each grid tile starts, and how the "FRAGMENT" extra
 * picks the opening tab. Every test signs in through home from HomeScreens, which clears the
 * stored login first, so one test can walk several accounts in turn. The tiles helper taps cards
 * inside the shown fragment and reads back the intent Robolectric recorded, giving the target
 * class plus its "intent" or "module" extra. The custom-grid test also edits the server's seeded
 * rows partway through, to reach the warning shown for a user with no modules.
 */
package com.jaltetor.omar;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import fragments.AdminModuleFragment;
import fragments.CustomModuleFragment;
import fragments.ParentModuleFragment;
import fragments.StudentModuleFragment;
import fragments.TeacherModuleFragment;
import menu_items.profile_parent_fragment;
import upload_documents.setting_module_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeScreens {

    @Test
    public void eachUserTypeSeesItsTabsAndGrid() throws Exception {
        // Each row holds an email, a password, the fragment class expected in the frame and
        // whether the bar carries a profile tab; the admin and office rows have no profile tab.
        Object[][] users = {
                {"parent@school.example", "parent123", ParentModuleFragment.class, true},
                {"student@school.example", "student123", StudentModuleFragment.class, true},
                {"teacher@school.example", "teacher123", TeacherModuleFragment.class, true},
                {"admin@school.example", "admin123", AdminModuleFragment.class, false},
                {"office@school.example", "office123", CustomModuleFragment.class, false},
        };
        // Accounts are visited in row order, and each home call clears the previous session before
        // it signs in.
        for (Object[] user : users) {
            UserHomeActivity home = home((String) user[0], (String) user[1]);
            List<String> expected = new ArrayList<>();
            expected.add(home.getString(R.string.home));
            expected.add(home.getString(R.string.notifications));
            // A row flagged true expects four titles: home, notifications, profile, settings. A
            // row flagged false skips profile and expects three.
            if ((Boolean) user[3]) {
                expected.add(home.getString(R.string.profile));
            }
            expected.add(home.getString(R.string.settings));
            // The email serves as the failure message, so a mismatch names the account it happened
            // on.
            assertEquals(user[0].toString(), expected, titles(home));
            // shown reads the fragment in frame_container, which is the module grid right after
            // sign-in.
            assertEquals(user[2], shown(home).getClass());

            ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_home).performClick();
            // The frame has to turn into DashboardFragment before the loop signs in the next
            // account.
            await(() -> shown(home) instanceof DashboardFragment);
        }
    }

    @Test
    public void theFragmentExtraOpensThatTab() throws Exception {
        // For the parent the titles are home, notifications, profile, settings, so position 2 is
        // the profile tab.
        UserHomeActivity home = home("parent@school.example", "parent123");
        BottomBar bar = home.findViewById(R.id.bottomBar);
        bar.getTabAtPosition(2).performClick();
        await(() -> shown(home) instanceof profile_parent_fragment);

        // A screen opened from the feed brings the home screen back on the notifications tab.
        Intent back = new Intent(home, UserHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("help", "help").putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
        // FRAGMENT holds the tab's resource id written as a decimal string, not as an int extra.
        UserHomeActivity again = open(UserHomeActivity.class, back);
        await(() -> shown(again) != null);
        // The bar marks its current tab's view as selected.
        assertTrue(again.findViewById(R.id.bottomBar).findViewById(R.id.tab_home).isSelected());
        assertTrue(shown(again) instanceof DashboardFragment);

        // A settings id in FRAGMENT, without the help extra, opens straight on
        // setting_module_fragment.
        UserHomeActivity settings = open(UserHomeActivity.class, new Intent(home, UserHomeActivity.class)
                .putExtra("FRAGMENT", String.valueOf(R.id.tab_settings)));
        await(() -> shown(settings) != null);
        assertTrue(shown(settings) instanceof setting_module_fragment);

        // With no FRAGMENT extra, the parent's own module fragment is what gets shown.
        UserHomeActivity plain = open(UserHomeActivity.class, new Intent(home, UserHomeActivity.class).putExtra("module", "login"));
        await(() -> shown(plain) != null);
        assertTrue(shown(plain) instanceof ParentModuleFragment);
    }

    /** Taps each tile of the grid and gives "screen module-or-intent" for each screen it starts. */
    static List<String> tiles(UserHomeActivity home, int... cards) {
        // Each entry pairs one tapped card with one started screen, in the order of the ids
        // passed.
        List<String> opened = new ArrayList<>();
        for (int card : cards) {
            // The card is looked up in the shown fragment's view, so that fragment must be the
            // module grid, as it is right after home.
            shown(home).getView().findViewById(card).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each tap's intent
            // is read exactly once and in order.
            Intent next = shadowOf(home).getNextStartedActivity();
            // "intent" wins over "module"; with neither, only the class is kept, e.g.
            // "fragments.news".
            String extra = next.hasExtra("intent") ? next.getStringExtra("intent") : next.getStringExtra("module");
            opened.add(next.getComponent().getClassName() + (extra == null ? "" : " " + extra));
        }
        return opened;
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        UserHomeActivity parent = home("parent@school.example", "parent123");
        // Expected entries line up one to one with the card ids below, e.g. card_students gives
        // "menu_items.student_list PARENT_STUDENTS".
        assertEquals(List.of("fragments.news", "mailbox.mailbox_2", "fragments.event_calender",
                        "menu_items.student_list PARENT_STUDENTS", "menu_items.student_list PARENT_ATTENDANCE",
                        "menu_items.student_list PARENT_EXAM", "menu_items.student_list PARENT_FEE",
                        "menu_items.student_list PARENT_COURSE", "menu_items.student_list PARENT_DOWNLOADS",
                        "menu_items.complaint PARENT_COMPLAINT", "menu_items.student_list PARENT_LOGS"),
                tiles(parent, R.id.card_news, R.id.card_mailbax, R.id.card_events, R.id.card_students,
                        R.id.card_attendance, R.id.card_exam, R.id.card_fee, R.id.card_course, R.id.card_downloads,
                        R.id.card_complaint, R.id.card_logs));

        UserHomeActivity student = home("student@school.example", "student123");
        // The student's screens carry no extra, so every entry is a bare class name.
        assertEquals(List.of("menu_items.student_attendance", "exams.StudentBatch", "menu_items.course_student",
                        "fragments.downloads", "menu_items.complaint", "menu_items.log", "menu_items.achevements"),
                tiles(student, R.id.card_attendance, R.id.card_exam, R.id.card_course, R.id.card_downloads,
                        R.id.card_complaint, R.id.card_logs, R.id.card_achievements));

        UserHomeActivity teacher = home("teacher@school.example", "teacher123");
        assertEquals(List.of("menu_items.list_courses", "utilites.attendances_entry", "exams.teacher_batch",
                        "courses.CoursesActivity", "menu_items.leaves", "menu_items.achevements"),
                tiles(teacher, R.id.card_students, R.id.card_attendance, R.id.card_exam, R.id.card_course,
                        R.id.card_leave, R.id.card_achievement));

        UserHomeActivity admin = home("admin@school.example", "admin123");
        // The admin's tiles pass an "intent" extra, e.g. card_timetable gives
        // "custom.timetable_entry_admin timetable".
        assertEquals(List.of("menu_items.course_select student_list", "menu_items.teacher_list",
                        "menu_items.course_select attendance_admin", "custom.timetable_entry_admin timetable",
                        "menu_items.course_select exams"),
                tiles(admin, R.id.card_students, R.id.card_teachers, R.id.card_attendance, R.id.card_timetable,
                        R.id.card_exam));
    }

    @Test
    public void theCustomGridShowsTheModulesTheServerListsForThatUser() throws Exception {
        UserHomeActivity office = home("office@school.example", "office123");
        GridView grid = shown(office).getView().findViewById(R.id.grid_view_image_text);
        // The office grid fills from the server after the fragment is shown, so the test waits for
        // a non-empty adapter.
        await(() -> grid.getAdapter().getCount() > 0);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(grid.getAdapter().getItem(i));
        }
        assertEquals(List.of(office.getString(R.string.news), office.getString(R.string.mailbox),
                office.getString(R.string.events), office.getString(R.string.students),
                office.getString(R.string.teachers), office.getString(R.string.exam),
                office.getString(R.string.attendance), office.getString(R.string.timetable),
                office.getString(R.string.downloads)), titles);

        // Position 4 is the fifth title, teachers, which starts teacher_list; position 5, exam,
        // passes "exams" as the intent extra.
        grid.performItemClick(null, 4, 4);
        assertEquals("menu_items.teacher_list", shadowOf(office).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 5, 5);
        assertEquals("exams", shadowOf(office).getNextStartedActivity().getStringExtra("intent"));

        // A user the server lists no modules for is told so.
        server.find("user_modules", "uid", "6").put("modules", new JSONArray());
        // Emptying the seeded row for uid 6 only changes later fetches, so a fresh
        // UserHomeActivity is opened to fetch again.
        UserHomeActivity again = open(UserHomeActivity.class, new Intent(office, UserHomeActivity.class));
        await(() -> again.findViewById(R.id.warning_header) != null);
        assertEquals(again.getString(R.string.custom_warning_message),
                ((TextView) again.findViewById(R.id.warning_header)).getText().toString());
    }
}
