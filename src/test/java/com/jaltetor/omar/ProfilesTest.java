/*
 * Robolectric tests that sign in as a parent, student, teacher or admin and drive the profile
 * tabs, list screens, search, course and batch pickers and the call-permission flow against the
 * test server. Most tests follow the same order: sign in, click a view, wait with await until data
 * has loaded, then assert on texts or on the intent the screen started. The static helpers read
 * screens: fragment finds a displayed fragment even when it is nested, texts flattens every
 * TextView text, and rows reads the name column of list rows. The next helper takes the started
 * intent, checks its target class and opens that screen, so each step of a multi-screen test
 * builds on the last one. The leaveBeforeItFails helper shares the server with the test and holds
 * the server's reply until the page's screen has been destroyed.
 */
package com.jaltetor.omar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import Database.SQLiteHandler;
import courses.CourseFirstFragment;
import courses.CourseSecondFragment;
import courses.CoursesActivity;
import exams.StudentBatch;
import fragments.ParentChildrenFragment;
import fragments.ParentProfileFragment;
import fragments.StudentAcademicFragment;
import fragments.StudentProfileFragment;
import fragments.TeacherAcademicFragment;
import fragments.TeacherProfileFragment;
import menu_items.course_select;
import menu_items.course_student;
import menu_items.list_courses;
import menu_items.profile_parent_fragment;
import menu_items.profile_student_fragment;
import menu_items.profile_teacher_fragment;
import menu_items.student_attendance;
import menu_items.student_list;
import menu_items.teacher_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base class supplies signIn, await, open and server, which every test here uses; the helpers
 * below are static so tests can call them from await lambdas.
 */
public class ProfilesTest extends AppTest {

    /** The shown fragment of that class with a view, or null. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // The cast throws ClassCastException if the activity is not a FragmentActivity; all
        // screens tested here are support-library activities.
        return fragment(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    /** The shown fragment of that class with a view among the manager's fragments and those they hold, or null. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Depth-first search in the manager's fragment order, so the first match found wins, and a
        // parent is checked before its children.
        for (Fragment f : manager.getFragments()) {
            // Both a view and the added state are required, so a fragment that has been removed or
            // has lost its view counts as not shown; the tab-switch test relies on this to see a
            // profile page disappear.
            if (type.isInstance(f) && f.getView() != null && f.isAdded()) {
                return type.cast(f);
            }
            // Child managers are searched only for added fragments, so pages nested inside a
            // detached parent are never reported.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts of every TextView in the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Button and EditText extend TextView, so their labels and contents are collected too; a
        // TextView is a leaf here, and a ViewGroup is walked child by child to keep layout order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity, Class<? extends Fragment> type) {
        Fragment f = fragment(activity, type);
        // An empty list instead of an exception lets await conditions such as contains simply stay
        // false until the page is shown.
        return f == null ? new ArrayList<String>() : texts(f.getView());
    }

    /**
     * Throws NullPointerException if the fragment has no view and ClassCastException if the id is
     * not a TextView, so callers use it only after await has confirmed the page is loaded.
     */
    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started, checking it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; if nothing was started it returns null and the next line fails with
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // getChildCount counts the row views the list has laid out, not the adapter's items, and
        // every row must hold an R.id.name TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static void search(Activity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The query goes to the SearchView behind the toolbar's search menu item.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
        // Passing true also submits the query, so both the text-change and submit listeners run,
        // as when a user presses enter.
        searchView.setQuery(query, true);
    }

    @Test
    public void aParentSeesTheirProfileAndChildrenAndOpensAChild() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        home.findViewById(R.id.tab_profile).performClick();
        // Both pages load separately, so the test waits until each has data before reading either.
        await(() -> texts(home, ParentProfileFragment.class).contains("Architect")
                && texts(home, ParentChildrenFragment.class).contains("Sofia Diaz"));
        profile_parent_fragment header = fragment(home, profile_parent_fragment.class);
        assertEquals("Laura Diaz", text(header, R.id.name));
        assertEquals("parent@school.example", text(header, R.id.email));
        assertTrue(texts(home, ParentProfileFragment.class).contains("555-0111"));
        assertTrue(texts(home, ParentChildrenFragment.class).contains("Marco Diaz"));

        ListView children = fragment(home, ParentChildrenFragment.class).getView().findViewById(R.id.listview);
        // The click position comes from the row's place in the list, so the test does not depend
        // on the server's order of children.
        shadowOf(children).performItemClick(rows(children).indexOf("Sofia Diaz"));
        CommonProfileActivity sofia = next(home, CommonProfileActivity.class);
        // The null check comes first because the profile page may not exist yet when await first
        // polls, and text would otherwise throw.
        await(() -> fragment(sofia, profile_student_fragment.class) != null
                && text(fragment(sofia, profile_student_fragment.class), R.id.name).equals("Sofia Diaz"));
        assertEquals(sofia.getString(R.string.admission_no) + " : A-1002",
                text(fragment(sofia, profile_student_fragment.class), R.id.admissionno));
    }

    @Test
    public void aStudentSeesTheirProfileAndItsAcademicLabelsOpenTheirScreens() throws Exception {
        Activity home = signIn("student@school.example", "student123");
        home.findViewById(R.id.tab_profile).performClick();
        await(() -> texts(home, StudentProfileFragment.class).contains("Laura Diaz ( Mother )"));
        profile_student_fragment header = fragment(home, profile_student_fragment.class);
        assertEquals("Marco Diaz", text(header, R.id.name));
        assertEquals(home.getString(R.string.admission_no) + " : A-1001", text(header, R.id.admissionno));
        StudentProfileFragment details = fragment(home, StudentProfileFragment.class);
        assertEquals("2014-03-12", text(details, R.id.dob));
        assertEquals("student@school.example", text(details, R.id.email));
        // The signed-in student's own photo URL is cached in preferences; the teacher and admin
        // tests below check the opposite case, where another person's photo must leave this value
        // empty.
        assertEquals(server.url("/files/marco.png"), home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", ""));

        fragment(home, StudentAcademicFragment.class).getView().findViewById(R.id.attendance).performClick();
        Intent attendance = shadowOf(home).getNextStartedActivity();
        assertEquals(student_attendance.class.getName(), attendance.getComponent().getClassName());
        // The module extra tells the attendance screen which view to show.
        assertEquals("attendance_student", attendance.getStringExtra("module"));
    }

    @Test
    public void theAcademicTabOpensExamsWhenTheStoredUserHasNoType() throws Exception {
        signIn("student@school.example", "student123");
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // Clearing user_type for every stored row forces the academic page down its path for a
        // user with no type.
        db.getWritableDatabase().execSQL("UPDATE user SET user_type = NULL");
        db.close();
        // A bare AppCompatActivity hosts the fragment so no home screen logic runs alongside it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view at once, so the click below can
        // find its views without waiting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StudentAcademicFragment()).commitNow();

        fragment(host, StudentAcademicFragment.class).getView().findViewById(R.id.exam).performClick();
        Intent exams = shadowOf(host).getNextStartedActivity();
        assertEquals(StudentBatch.class.getName(), exams.getComponent().getClassName());
        assertEquals("2", exams.getStringExtra("uid"));
    }

    /**
     * Shows the page alone in a screen while the server holds its calls of that tag, leaves the
     * screen, then lets the server fail the calls and waits for the failures to reach the app.
     */
    private void leaveBeforeItFails(String tag, Fragment page) throws Exception {
        // The latch keeps the server's handler blocked until the screen has been destroyed, so the
        // reply can only reach the app after the page is gone.
        CountDownLatch left = new CountDownLatch(1);
        // Counts the calls that reached the handler; the first await below passes only once at
        // least one has.
        AtomicInteger failed = new AtomicInteger();
        server.on(tag, call -> {
            // The wait is capped at 5 seconds so a handler that is never released does not block
            // the server for good.
            left.await(5, TimeUnit.SECONDS);
            failed.incrementAndGet();
            // Throwing makes the server answer the call with a failure, which is what the page
            // must handle quietly after it has gone.
            throw new Exception("The server fails");
        });
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The full lifecycle runs before the latch is released, so pause, stop and destroy all
        // happen while the call is still open.
        screen.pause().stop().destroy();
        left.countDown();
        await(() -> failed.get() > 0);
        // After the failure reaches the app, the test keeps polling for one more second of wall
        // time so any late callback or toast has a chance to appear before the caller asserts.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void profilesAndCoursesLeftBeforeTheServerFailsAreLeftAlone() throws Exception {
        signIn("teacher@school.example", "teacher123");
        // The toast count is taken after sign-in, so only toasts caused by the four failed calls
        // would change it.
        int toasts = ShadowToast.shownToastCount();
        Fragment student = new StudentProfileFragment();
        Bundle marco = new Bundle();
        // The student profile reads the student to load from this argument.
        marco.putString("student_id", "11");
        student.setArguments(marco);
        leaveBeforeItFails("profile", student);
        leaveBeforeItFails("profile", new TeacherProfileFragment());
        leaveBeforeItFails("teacher_batches", new CourseFirstFragment());
        leaveBeforeItFails("teacher_batches", new CourseSecondFragment());
        // An unchanged count means none of the four pages showed a toast after its screen was
        // gone.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aCallPermissionAnsweredAfterTheScreenTurnsDialsTheTappedNumber() throws Exception {
        signIn("teacher@school.example", "teacher123");
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherProfileFragment()).commitNow();
        await(() -> texts(screen.get(), TeacherProfileFragment.class).contains("555-0202"));
        fragment(screen.get(), TeacherProfileFragment.class).getView().findViewById(R.id.mobilePhone).performClick();
        // The request is captured before recreate because the turned activity is a new instance;
        // its result is delivered there with the original request code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();

        // The screen turns while the permission dialog shows; then the user grants the call.
        Activity turned = screen.recreate().get();
        // The recreated fragment loads its data again, so the test waits for the number before
        // answering the permission.
        await(() -> texts(turned, TeacherProfileFragment.class).contains("555-0202"));
        // The grant must be in place before onRequestPermissionsResult, since a dial made in that
        // callback would check the granted permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        turned.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:555-0202", shadowOf(turned).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTeacherSeesTheirProfileAndOpensTheirCoursesFromTheAcademicTab() throws Exception {
        Activity home = signIn("teacher@school.example", "teacher123");
        home.findViewById(R.id.tab_profile).performClick();
        await(() -> texts(home, TeacherProfileFragment.class).contains("T-021"));
        profile_teacher_fragment header = fragment(home, profile_teacher_fragment.class);
        assertEquals("Helen Brook", text(header, R.id.name));
        assertEquals("teacher@school.example", text(header, R.id.email));
        assertEquals("MSc Mathematics", text(fragment(home, TeacherProfileFragment.class), R.id.qualification));

        // Leaving the profile takes its pages with it; coming back shows them again.
        home.findViewById(R.id.tab_home).performClick();
        await(() -> fragment(home, profile_teacher_fragment.class) == null);
        assertNull(fragment(home, TeacherProfileFragment.class));
        home.findViewById(R.id.tab_profile).performClick();
        await(() -> texts(home, TeacherProfileFragment.class).contains("T-021"));

        fragment(home, TeacherAcademicFragment.class).getView().findViewById(R.id.coursesTextView).performClick();
        // The courses screen shows two pages, one for each list the server returns for this
        // teacher.
        CoursesActivity courses = next(home, CoursesActivity.class);
        await(() -> texts(courses, CourseFirstFragment.class).contains("Grade 5 A")
                && texts(courses, CourseSecondFragment.class).contains("Grade 6 A"));
        assertTrue(texts(courses, CourseFirstFragment.class).contains("Helen Brook"));
        assertTrue(texts(courses, CourseSecondFragment.class).contains("Peter Lane"));
        // This check stops the second page from simply repeating the first page's batches.
        assertFalse(texts(courses, CourseSecondFragment.class).contains("Grade 5 A"));
    }

    @Test
    public void aTeacherOpensABatchThenAStudentThenTheStudentsParent() throws Exception {
        // Tom's photo is someone else's: viewing it must not replace the teacher's own cached photo.
        server.find("student_profiles", "student_id", "13").put("image", server.url("/files/tom.jpg"));
        Activity home = signIn("teacher@school.example", "teacher123");
        home.findViewById(R.id.card_students).performClick();
        list_courses batches = next(home, list_courses.class);
        ListView batchList = batches.findViewById(R.id.listview);
        // Waits for both batches before reading, so get(0) is the first row as shown.
        await(() -> rows(batchList).size() == 2);
        assertEquals("Grade 5 A", rows(batchList).get(0));
        shadowOf(batchList).performItemClick(0);

        student_list students = next(batches, student_list.class);
        ListView studentList = students.findViewById(R.id.listview);
        await(() -> rows(studentList).size() == 2);
        // Tom is chosen by his name, so the position follows the list order the server gives.
        shadowOf(studentList).performItemClick(rows(studentList).indexOf("Tom Reed"));

        CommonProfileActivity tom = next(students, CommonProfileActivity.class);
        await(() -> texts(tom, StudentProfileFragment.class).contains("Ann Reed ( Mother )")
                && text(fragment(tom, profile_student_fragment.class), R.id.name).equals("Tom Reed"));
        assertEquals("", home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", ""));

        fragment(tom, StudentProfileFragment.class).getView().findViewById(32).performClick();
        CommonProfileActivity ann = next(tom, CommonProfileActivity.class);
        // The parent profile shows two pages that load separately, so both are awaited.
        await(() -> texts(ann, ParentProfileFragment.class).contains("Nurse")
                && texts(ann, ParentChildrenFragment.class).contains("Tom Reed"));
        assertEquals("ann.reed@school.example", text(fragment(ann, profile_parent_fragment.class), R.id.email));
    }

    @Test
    public void anAdminSearchesTheTeachersAndOpensOne() throws Exception {
        // Peter's photo is not the admin's: viewing it must not become the device's own cached photo.
        server.find("teacher_profiles", "teacher_id", "22").put("image", server.url("/files/peter.jpg"));
        Activity home = signIn("admin@school.example", "admin123");
        home.findViewById(R.id.card_teachers).performClick();
        teacher_list teachers = next(home, teacher_list.class);
        ListView list = teachers.findViewById(R.id.listview);
        await(() -> rows(list).size() == 2);

        search(teachers, "pet");
        // The filter runs on text change, and the list shrinks to the one teacher matching the
        // query.
        await(() -> rows(list).size() == 1);
        assertEquals("Peter Lane", rows(list).get(0));
        shadowOf(list).performItemClick(0);
        CommonProfileActivity peter = next(teachers, CommonProfileActivity.class);
        await(() -> texts(peter, TeacherProfileFragment.class).contains("T-022"));
        assertEquals("Peter Lane", text(fragment(peter, profile_teacher_fragment.class), R.id.name));
        assertEquals("peter.lane@school.example", text(fragment(peter, profile_teacher_fragment.class), R.id.email));
        assertEquals("", home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", ""));

        // Back from the teacher list starts the home screen again instead of just finishing.
        teachers.onBackPressed();
        Intent back = shadowOf(teachers).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), back.getComponent().getClassName());
        // The FRAGMENT extra carries the modules tab id as a string, so home opens on that tab.
        assertEquals(String.valueOf(R.id.tab_modules), back.getStringExtra("FRAGMENT"));
    }

    @Test
    public void aParentPicksAChildFromTheListToSeeTheirCourses() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        home.findViewById(R.id.card_course).performClick();
        student_list children = next(home, student_list.class);
        ListView list = children.findViewById(R.id.listview);
        // The parent has two children; the search below narrows the list to one before the click,
        // so position 0 is that child.
        await(() -> rows(list).size() == 2);
        search(children, "sof");
        await(() -> rows(list).size() == 1);
        shadowOf(list).performItemClick(0);

        course_student courses = next(children, course_student.class);
        // The course list's children are counted directly rather than through rows.
        await(() -> ((ListView) courses.findViewById(R.id.listview)).getChildCount() == 2);
        assertEquals("Sofia Diaz", ((TextView) courses.findViewById(R.id.name)).getText().toString());
        assertEquals("Grade 6 | Grade 6 A", ((TextView) courses.findViewById(R.id.course_batch)).getText().toString());
        // All texts of every course row are gathered, so the checks below pass wherever in a row
        // each value appears.
        List<String> rows = texts(courses.findViewById(R.id.listview));
        assertTrue(rows.contains("2024-2025"));
        assertTrue(rows.contains(courses.getString(R.string.in_progress)));
        assertTrue(rows.contains("Grade 5 B"));
        assertTrue(rows.contains(courses.getString(R.string.passed)));
    }

    @Test
    public void aSearchWithNoMatchShowsNoResult() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        home.findViewById(R.id.card_students).performClick();
        student_list children = next(home, student_list.class);
        ListView list = children.findViewById(R.id.listview);
        await(() -> rows(list).size() == 2);
        search(children, "zz");
        // No await here: the test expects the no-result text to show and the list to hide as soon
        // as the query is set.
        assertEquals(View.VISIBLE, children.findViewById(R.id.no_resultTextView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void anAdminChoosesACourseAndBatchToListItsStudents() throws Exception {
        Activity home = signIn("admin@school.example", "admin123");
        home.findViewById(R.id.card_students).performClick();
        course_select select = next(home, course_select.class);
        Spinner course = select.findViewById(R.id.course);
        Spinner batch = select.findViewById(R.id.batch);
        // Both spinners must be filled before a course is chosen, or the later batch count could
        // come from the first load.
        await(() -> course.getCount() == 2 && batch.getCount() > 0);
        course.setSelection(1);
        // Choosing the second course reloads the batches, and that course has only the one batch.
        await(() -> batch.getCount() == 1 && "Grade 6 A".equals(batch.getSelectedItem()));
        // Opens the student list for the chosen course and batch.
        select.findViewById(R.id.view).performClick();

        student_list students = next(select, student_list.class);
        ListView list = students.findViewById(R.id.listview);
        await(() -> rows(list).size() == 1);
        assertEquals("Sofia Diaz", rows(list).get(0));
    }

    @Test
    public void anEmptyChoiceIsRefused() throws Exception {
        // A new academic year that has no courses yet.
        server.list("academic_years").put(new org.json.JSONObject().put("id", "2").put("name", "2025-2026"));
        Activity home = signIn("admin@school.example", "admin123");
        home.findViewById(R.id.card_students).performClick();
        course_select select = next(home, course_select.class);
        Spinner year = select.findViewById(R.id.acedamic_year);
        Spinner course = select.findViewById(R.id.course);
        await(() -> year.getCount() == 2 && course.getCount() == 2);
        year.setSelection(1);
        // A count of one means the course spinner holds only its prompt entry.
        await(() -> course.getCount() == 1);
        assertEquals(select.getString(R.string.select_course), course.getSelectedItem());
        select.findViewById(R.id.view).performClick();
        assertEquals(select.getString(R.string.please_check_input), ShadowToast.getTextOfLatestToast());
        // The refused choice starts no screen, so the queue of started intents stays empty.
        assertEquals(null, shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aPhoneNumberDialsOnlyOnceTheCallPermissionIsGranted() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        home.findViewById(R.id.tab_profile).performClick();
        await(() -> texts(home, ParentProfileFragment.class).contains("555-0111"));
        TextView mobile = fragment(home, ParentProfileFragment.class).getView().findViewById(R.id.moblie_no);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 checks that a
        // right-hand drawable marks the number as tappable.
        assertNotNull(mobile.getCompoundDrawables()[2]);

        mobile.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action;
        // taking it here clears the queue so the call intent read later is the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts no call and shows a snackbar asking for the permission.
        await(() -> "Please Grant Permissions to make call".equals(LoginTest.snackbarText(home)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission now granted, the same tap dials at once without asking again.
        mobile.performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0111", call.getDataString());
    }
}
