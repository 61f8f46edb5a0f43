/*
 * Builds the teacher dashboard grid and starts the activity behind each tile. onCreateView
 * inflates the layout, loads the module fonts and reads uid and user_type from the local SQLite
 * user record and an ID from the MODE shared preferences. It then calls initialise, which sizes
 * the twelve icons, applies fonts to the headings and captions, and registers click listeners on
 * the ripple cards. Icon sizing depends on the display width that initialise stores in point
 * before any call to set_image_dimention. onClick switches on the clicked card's id and tags each
 * intent with a student-module or teacher-profile marker string; most tiles also pass the uid.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.jaltetor.omar.R;

import courses.CoursesActivity;

import exams.teacher_batch;

import java.util.HashMap;

import mailbox.mailbox_2;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.leaves;
import menu_items.list_courses;

import support.ModuleFontTypeFace;

import utilites.attendances_entry;

public class TeacherModuleFragment extends Fragment implements View.OnClickListener {

    /**
     * Tile captions, all set in the subheader font during initialise.
     */
    private TextView text_news, text_mailbox, text_events, text_downloads, text_attendance, text_leave, text_exam, text_complaint, text_timetable, text_course,
            text_achievement, text_students;
    /**
     * Section headings, set in the header font.
     */
    TextView myAccounts, academic;
    private Typeface headerTypeface, subheaderTypeface;
    private ModuleFontTypeFace typeFace;
    /**
     * Display size in pixels, filled at the start of initialise and read by set_image_dimention;
     * it is null until initialise runs.
     */
    private Point point;
    private ImageView inboxImage, newsImage, eventsImage, timetableImage, examImage, attendanceImage,
            downloadsImage, studentsImage, complaintImage, coursesImage, leavesImage, achievemntsImage;
    /**
     * uid and user_type come from the local user record; studentId comes from the MODE preferences
     * and is empty when no ID is stored.
     */
    private String uid, user_type, studentId;

    /**
     * Clickable tiles; unlike the labels in the academic menu, onClick identifies these by view
     * id, not by reference.
     */
    RippleView card_news, card_mailbax, card_events, card_leave, card_students, card_course,
            card_timetable, card_complaint, card_exam, card_achievement, card_attendance, card_downloads;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dashboard_teacher, container, false);
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();

        // One read of the stored user details, after which the handler is closed.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        // Reads key ID from the private MODE preferences file, falling back to an empty string
        // when the key is absent.
        studentId = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("ID", "");

        // initialise runs after the reads so that later clicks see uid and user_type already set.
        initialise(view);
        return view;
    }

    private void initialise(View view) {
        // The default display's size gives point its pixel width, which must be known before any
        // icon below is sized.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        inboxImage = (ImageView) view.findViewById(R.id.inbox);
        newsImage = (ImageView) view.findViewById(R.id.news);
        eventsImage = (ImageView) view.findViewById(R.id.events);
        timetableImage = (ImageView) view.findViewById(R.id.timetable);
        examImage = (ImageView) view.findViewById(R.id.exam);
        attendanceImage = (ImageView) view.findViewById(R.id.attendance);
        downloadsImage = (ImageView) view.findViewById(R.id.downloads);
        studentsImage = (ImageView) view.findViewById(R.id.students_menu);
        complaintImage = (ImageView) view.findViewById(R.id.complaint_menu);
        coursesImage = (ImageView) view.findViewById(R.id.courses_menu);
        leavesImage = (ImageView) view.findViewById(R.id.leaves);
        achievemntsImage = (ImageView) view.findViewById(R.id.achievements);

        // Each icon becomes a square one twelfth of the display width, so all twelve icons share
        // the same size.
        set_image_dimention(inboxImage);
        set_image_dimention(newsImage);
        set_image_dimention(eventsImage);
        set_image_dimention(timetableImage);
        set_image_dimention(examImage);
        set_image_dimention(attendanceImage);
        set_image_dimention(downloadsImage);
        set_image_dimention(studentsImage);
        set_image_dimention(complaintImage);
        set_image_dimention(coursesImage);
        set_image_dimention(leavesImage);
        set_image_dimention(achievemntsImage);

        card_news = (RippleView) view.findViewById(R.id.card_news);
        card_mailbax = (RippleView) view.findViewById(R.id.card_mailbax);
        card_events = (RippleView) view.findViewById(R.id.card_events);
        card_leave = (RippleView) view.findViewById(R.id.card_leave);
        card_students = (RippleView) view.findViewById(R.id.card_students);
        card_course = (RippleView) view.findViewById(R.id.card_course);
        card_timetable = (RippleView) view.findViewById(R.id.card_timetable);
        card_complaint = (RippleView) view.findViewById(R.id.card_complaint);
        card_exam = (RippleView) view.findViewById(R.id.card_exam);
        card_achievement = (RippleView) view.findViewById(R.id.card_achievement);
        card_attendance = (RippleView) view.findViewById(R.id.card_attendance);
        card_downloads = (RippleView) view.findViewById(R.id.card_downloads);

        myAccounts = (TextView) view.findViewById(R.id.myAccounts);
        academic = (TextView) view.findViewById(R.id.academic);

        text_news = (TextView) view.findViewById(R.id.text_news);
        text_mailbox = (TextView) view.findViewById(R.id.text_mailbox);
        text_events = (TextView) view.findViewById(R.id.text_events);
        text_downloads = (TextView) view.findViewById(R.id.text_downloads);
        text_attendance = (TextView) view.findViewById(R.id.text_attendance);
        text_leave = (TextView) view.findViewById(R.id.text_leaves);
        text_exam = (TextView) view.findViewById(R.id.text_exam);
        text_complaint = (TextView) view.findViewById(R.id.text_complaint);
        text_timetable = (TextView) view.findViewById(R.id.text_timetable);
        text_course = (TextView) view.findViewById(R.id.text_course);
        text_achievement = (TextView) view.findViewById(R.id.text_achievements);
        text_students = (TextView) view.findViewById(R.id.text_students);

        // Headings take the header font and every tile caption takes the subheader font.
        myAccounts.setTypeface(headerTypeface);
        academic.setTypeface(headerTypeface);

        text_news.setTypeface(subheaderTypeface);
        text_mailbox.setTypeface(subheaderTypeface);
        text_events.setTypeface(subheaderTypeface);
        text_downloads.setTypeface(subheaderTypeface);
        text_attendance.setTypeface(subheaderTypeface);
        text_leave.setTypeface(subheaderTypeface);
        text_exam.setTypeface(subheaderTypeface);
        text_complaint.setTypeface(subheaderTypeface);
        text_timetable.setTypeface(subheaderTypeface);
        text_course.setTypeface(subheaderTypeface);
        text_achievement.setTypeface(subheaderTypeface);
        text_students.setTypeface(subheaderTypeface);

        // The fragment is the single listener for these cards; onClick branches on the id of the
        // view it receives.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_leave.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_achievement.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by R.id constant; a click from a view whose id has no case does nothing.
        switch (v.getId()) {
            case R.id.card_news:
                // i is declared in this first case and reassigned in later ones, which Java allows
                // because all cases share one block; each case assigns i before using it.
                Intent i = new Intent(getActivity(), news.class);
                // News, mailbox, events, downloads and complaint carry the INTENT_STUDENT_MODULE
                // marker; students, attendance, exam, course, leave and achievement carry
                // INTENT_TEACHER_PROFILE. News and events are the only ones sent without a uid.
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_mailbax:
                i = new Intent(getActivity(), mailbox_2.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_events:
                i = new Intent(getActivity(), event_calender.class);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_students:
                i = new Intent(getActivity(), list_courses.class);
                i.putExtra("uid", uid);
                // The students tile is the only one that also forwards the user type, under the
                // key userType.
                i.putExtra("userType", user_type);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_attendance:
                i = new Intent(getActivity(), attendances_entry.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_exam:
                i = new Intent(getActivity(), teacher_batch.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_downloads:
                i = new Intent(getActivity(), downloads.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_course:
                i = new Intent(getActivity(), CoursesActivity.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_complaint:
                i = new Intent(getActivity(), complaint.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_leave:
                i = new Intent(getActivity(), leaves.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_achievement:
                i = new Intent(getActivity(), achevements.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
        }
    }

    /**
     * Sizes an icon to a square of point.x / 12 pixels using integer division. On a
     * 1080-pixel-wide display that gives 90 by 90; on a 1000-pixel display it gives 83 by 83,
     * since the remainder is dropped. point must already be set, and initialise calls this only
     * after filling it.
     */
    void set_image_dimention(View v) {
        // The layout request is posted before the params change. The new width and height still
        // take effect because they are set on the same thread before that layout pass runs.
        v.requestLayout();
        v.getLayoutParams().width = point.x / 12;
        v.getLayoutParams().height = point.x / 12;
    }
}
