/*
 * Walks the exam screens end to end under Robolectric, against AppTest's SchoolServer. It covers a
 * student's and a parent's path from batch to exam groups, results and timetable, a teacher's path
 * from either tab of teacher_batch to subject scores, and an admin's route through course_select.
 * Further tests cover a tab reload that must reuse the app's Volley queue, a server failure that
 * arrives after its screen is gone, a tap on the summary pie chart, a retry after the server
 * restarts, and a batch with no exam groups. Rows are read from RecyclerViews only after await has
 * seen their view holders, so each check comes after the server's reply.
 */
package com.jaltetor.omar;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import exams.ExamScore;
import exams.StudentBatch;
import exams.StudentExamScore;
import exams.exam_group;
import exams.exam_student;
import exams.exam_subject;
import exams.first_fragment;
import exams.second_fragment;
import exams.teacher_batch;
import menu_items.course_select;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamsTest extends AppTest {

    /** The row at a position of the screen's (or tab's) recyclerview, once the server has filled it. */
    static View row(View parent, int position) throws Exception {
        // A RecyclerView passed in is used as it is; any other parent is searched for
        // R.id.recyclerview, so fragment pages and whole windows can share this helper.
        RecyclerView list = parent instanceof RecyclerView ? (RecyclerView) parent : parent.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition stays null until the reply has filled the adapter and
        // the row has been laid out, so this waits for both the data and the layout.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Activity screen, int position) throws Exception {
        // The window's decor view holds the whole layout, so the screen's recyclerview is found
        // inside it.
        return row(screen.getWindow().getDecorView(), position);
    }

    static int rows(Activity screen) {
        // Reads the adapter count at once without waiting, so callers must first wait on something
        // else.
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a view and opens the screen its activity starts. */
    static <T extends Activity> T follow(Activity from, View view, Class<T> type) {
        // Takes a view instead of an id, so a whole row or a button inside a row can be clicked.
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    Activity home(String email, String password) throws Exception {
        Activity home = signIn(email, password);
        // Waits for the exam tile before returning, so no test clicks a view that is not there
        // yet.
        await(() -> home.findViewById(R.id.card_exam) != null);
        return home;
    }

    @Test
    public void aStudentReadsTheResultsOfAPublishedExamGroup() throws Exception {
        Activity home = home("student@school.example", "student123");
        StudentBatch batches = follow(home, home.findViewById(R.id.card_exam), StudentBatch.class);
        View batch = row(batches, 0);
        assertEquals("Grade 5 A", text(batch, R.id.name));
        assertEquals("2024-2025", text(batch, R.id.acedamic_year));

        exam_group groups = follow(batches, batch, exam_group.class);
        View first = row(groups, 0);
        // The second group has no visible view_result button, so only the first group's results
        // are followed.
        assertEquals(View.GONE, row(groups, 1).findViewById(R.id.view_result).getVisibility());
        StudentExamScore results = follow(groups, first.findViewById(R.id.view_result), StudentExamScore.class);
        View maths = row(results, 0);
        assertEquals("Mathematics", text(maths, R.id.subject));
        assertEquals("Passed", text(maths, R.id.status));
        assertEquals("86 / 100", text(maths, R.id.mark));
        assertEquals("75", text(maths, R.id.averageView));
        assertEquals("Failed", text(row(results, 1), R.id.status));
        assertEquals("First Term", ((TextView) results.findViewById(R.id.examination)).getText().toString());
    }

    @Test
    public void aParentReadsTheTimetableOfTheirChildsExamGroup() throws Exception {
        // Sign-in sets up the session; StudentBatch is then opened directly with the child's id
        // and the parent_exam module, instead of through the home screen.
        signIn("parent@school.example", "parent123");
        StudentBatch batches = open(StudentBatch.class, new Intent()
                .putExtra("student_id", "11").putExtra("module", "parent_exam").putExtra("uid", "1"));
        exam_group groups = follow(batches, row(batches, 0), exam_group.class);
        exam_subject timetable = follow(groups, row(groups, 1).findViewById(R.id.manage), exam_subject.class);
        View english = row(timetable, 1);
        assertEquals("English", text(english, R.id.name));
        assertEquals("2025-02-11 09:00", text(english, R.id.start_time));
        // On a parent's timetable the manage button is hidden.
        assertEquals(View.GONE, english.findViewById(R.id.manage).getVisibility());
    }

    @Test
    public void aTeacherReadsTheScoresOfASubjectExamFromTheirClass() throws Exception {
        Activity home = home("teacher@school.example", "teacher123");
        teacher_batch tabs = follow(home, home.findViewById(R.id.card_exam), teacher_batch.class);
        View myClass = null;
        View tutorClass = null;
        // Each tab is matched by its type, so the order in the fragment manager does not matter; a
        // tab that is not found leaves its view null, and the text checks below fail.
        for (Fragment tab : tabs.getSupportFragmentManager().getFragments()) {
            if (tab instanceof first_fragment) {
                myClass = row(tab.getView(), 0);
            } else if (tab instanceof second_fragment) {
                tutorClass = row(tab.getView(), 0);
            }
        }
        assertEquals("Grade 6 A", text(tutorClass, R.id.name));
        assertEquals("Peter Lane", text(tutorClass, R.id.classteacher));
        assertEquals("Grade 5 A", text(myClass, R.id.name));

        exam_group groups = follow(tabs, myClass, exam_group.class);
        exam_subject subjects = follow(groups, row(groups, 0), exam_subject.class);
        ExamScore scores = follow(subjects, row(subjects, 0).findViewById(R.id.manage), ExamScore.class);
        View marco = row(scores, 0);
        assertEquals("Marco Diaz", text(marco, R.id.name));
        assertEquals("86", text(marco, R.id.mark));
        assertEquals("A", text(marco, R.id.grade));
        assertEquals(scores.getString(R.string.no_remarks), text(row(scores, 1), R.id.remark));
        assertEquals("Mathematics", ((TextView) scores.findViewById(R.id.subject)).getText().toString());
    }

    /** The tab of the batches screen of that type, once its view is made. */
    static Fragment tab(teacher_batch tabs, Class<? extends Fragment> type) throws Exception {
        // A fragment can be listed before its view is made, so the wait covers both; the second
        // stream then returns that same fragment.
        await(() -> tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return tabs.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** Volley's network threads now alive: each request queue started keeps its own. */
    static long networkThreads() {
        // Counting NetworkDispatcher threads shows whether a new RequestQueue was started, since
        // each queue starts its own dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aReloadOfTheTeachersClassTellsItsListOfTheClearAndUsesTheAppsQueue() throws Exception {
        Activity home = home("teacher@school.example", "teacher123");
        teacher_batch tabs = follow(home, home.findViewById(R.id.card_exam), teacher_batch.class);
        first_fragment myClass = (first_fragment) tab(tabs, first_fragment.class);
        View page = myClass.getView();
        row(page, 0);
        long threads = networkThreads();
        // Right after onRefresh, before any reply arrives, the adapter must already have pending
        // updates, so the refresh has told the list it was cleared. The thread count must then
        // match the count taken before, so the reload added no new queue.
        myClass.onRefresh();
        assertTrue(((RecyclerView) page.findViewById(R.id.recyclerview)).hasPendingAdapterUpdates());
        assertEquals("Grade 5 A", text(row(page, 0), R.id.name));
        assertEquals(threads, networkThreads());
    }

    @Test
    public void aTeacherWhoLeavesTheClassesBeforeTheServerFailsSeesItsWarningOnReturn() throws Exception {
        Activity home = home("teacher@school.example", "teacher123");
        // the server fails, and only once the first batches screen has been left
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, so the teacher_batches request stays open until the
        // first screen is destroyed and only fails after that.
        server.on("teacher_batches", call -> {
            left.await();
            throw new IllegalStateException("the server fails");
        });
        home.findViewById(R.id.card_exam).performClick();
        ActivityController<teacher_batch> batches = Robolectric.buildActivity(teacher_batch.class, shadowOf(home).getNextStartedActivity()).setup();
        tab(batches.get(), second_fragment.class);
        // The first screen is destroyed before countDown, so its error reply arrives when there is
        // no screen left to show it.
        batches.pause().stop().destroy();
        left.countDown();

        // A second visit must still show the warning on each of the two tabs.
        teacher_batch tabs = follow(home, home.findViewById(R.id.card_exam), teacher_batch.class);
        for (Class<? extends Fragment> type : Arrays.asList(first_fragment.class, second_fragment.class)) {
            View page = tab(tabs, type).getView();
            await(() -> page.findViewById(R.id.warning_header) != null);
            assertEquals(tabs.getString(R.string.no_network_connection), text(page, R.id.warning_header));
        }
    }

    @Test
    public void anAdminReadsTheScoresOfTheBatchCourseSelectGives() throws Exception {
        Activity home = home("admin@school.example", "admin123");
        home.findViewById(R.id.card_exam).performClick();
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(course_select.class.getName(), select.getComponent().getClassName());
        assertEquals("exams", select.getStringExtra("intent"));

        // Opened directly with a batch id, the way course_select would open it.
        exam_group groups = open(exam_group.class, new Intent().putExtra("uid", "4").putExtra("batch_id", "2"));
        View first = row(groups, 0);
        assertEquals("Exam date is not Published", text(first, R.id.is_date_published));
        exam_subject subjects = follow(groups, first, exam_subject.class);
        ExamScore scores = follow(subjects, row(subjects, 0).findViewById(R.id.manage), ExamScore.class);
        View sofia = row(scores, 0);
        assertEquals("Sofia Diaz", text(sofia, R.id.name));
        assertEquals(View.GONE, sofia.findViewById(R.id.mark_layout).getVisibility());
    }

    @Test
    public void theExamSummaryChartOpensTheTabOfATappedSlice() throws Exception {
        exam_student summary = open(exam_student.class, new Intent().putExtra("uid", "2"));
        ViewPager pager = summary.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Mathematics", text(row(pager.getChildAt(0), 0), R.id.subject_name));
        // Runs the main-looper tasks due within the next 1.5 s, so work the chart posted with a
        // delay is done before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screenshot(summary, "exam_student"); // drawing the screen places the chart's slices

        // passed 1, failed 1, pending 2: the failed slice spans 90 to 180 degrees from three o'clock
        PieChart chart = summary.findViewById(R.id.chart);
        // With 1 passed, 1 failed and 2 pending out of 4, each counts 90 degrees, and 135 is the
        // middle of the failed slice. The cosine and sine of 135 are about -0.707 and 0.707, so at
        // 0.7 of the radius the point lies about 0.49 radius left of and below the centre, because
        // screen y grows downward.
        float x = field(chart, "centerX") + 0.7f * field(chart, "radius") * (float) Math.cos(Math.toRadians(135));
        float y = field(chart, "centerY") + 0.7f * field(chart, "radius") * (float) Math.sin(Math.toRadians(135));
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same spot make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The failed slice is the second one, so the tap moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    private static float field(PieChart chart, String name) throws Exception {
        // Reads a private float field declared on PieChart by reflection.
        Field field = PieChart.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(chart);
    }

    @Test
    public void examGroupsWarnOfNoServerAndTheRetryReloads() throws Exception {
        signIn("admin@school.example", "admin123");
        // The old server object is kept for its sessions map.
        SchoolServer before = server;
        // The server is stopped before the screen opens, so its first request fails and the
        // warning appears.
        server.stop();
        exam_group groups = open(exam_group.class, new Intent().putExtra("uid", "4").putExtra("batch_id", "1"));
        await(() -> groups.findViewById(R.id.warning_header) != null);
        assertEquals(groups.getString(R.string.no_network_connection),
                ((TextView) groups.findViewById(R.id.warning_header)).getText().toString());

        // the server comes back, still knowing who signed in
        server = SchoolServer.start();
        // Copies the stopped server's sessions, so the sign-in made earlier still holds on the new
        // server.
        sessions(server).putAll(sessions(before));
        groups.findViewById(R.id.retry).performClick();
        assertEquals("Second Term", text(row(groups, 1), R.id.name));
        // After the retry's reload, the view with id root is hidden.
        assertEquals(View.GONE, groups.findViewById(R.id.root).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, String> sessions(SchoolServer server) throws Exception {
        Field field = SchoolServer.class.getDeclaredField("sessions");
        field.setAccessible(true);
        return (java.util.Map<String, String>) field.get(server);
    }

    @Test
    public void aBatchWithoutExamGroupsShowsItsWarning() throws Exception {
        signIn("admin@school.example", "admin123");
        // Adds batch 3, which has no exam groups.
        server.list("batches").put(new JSONObject().put("id", "3").put("name", "Grade 6 B").put("course_id", "2"));
        exam_group groups = open(exam_group.class, new Intent().putExtra("uid", "4").putExtra("batch_id", "3"));
        await(() -> groups.findViewById(R.id.warning_header) != null);
        assertEquals(groups.getString(R.string.no_exams_found),
                ((TextView) groups.findViewById(R.id.warning_header)).getText().toString());
        // Unlike the network warning, this warning for an empty batch hides the retry button, and
        // the list stays empty.
        assertEquals(View.GONE, groups.findViewById(R.id.retry).getVisibility());
        assertEquals(0, rows(groups));
    }
}
