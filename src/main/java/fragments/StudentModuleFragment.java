/*
 * Builds the student dashboard screen: it inflates a grid of tiles, sizes each icon from the
 * screen width, applies module fonts and opens a matching activity when a tile is tapped.
 * onCreateView loads the typefaces, reads the signed-in user's uid from the local SQLite store and
 * the student ID from shared preferences, then calls initialise, which relies on those typefaces
 * already being set. initialise stores the display size in point before set_image_dimention reads
 * it, and registers the fragment itself as the click listener so onClick can route by view ID. The
 * uid and studentId read at creation travel to the opened screens as intent extras.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import exams.StudentBatch;

import java.util.HashMap;

import mailbox.mailbox_2;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.course_student;
import menu_items.log;
import menu_items.student_attendance;

import support.ModuleFontTypeFace;

public class StudentModuleFragment extends Fragment implements View.OnClickListener {

    /**
     * Screen size in pixels, filled in initialise and read by set_image_dimention to size every
     * icon; it stays null until initialise runs.
     */
    private Point point;
    private ImageView timetableImage;
    private ImageView examImage;
    private ImageView inboxImage;
    private ImageView feesImage;
    private ImageView logsImage;
    private ImageView complaintImage;
    private ImageView attendanceImage;
    private ImageView newsImage;
    private ImageView eventsImage;
    private ImageView downloadsImage;
    private ImageView coursesImage;
    private ImageView achievementsImage;
    /**
     * Tappable tiles wrapping each icon; those given this fragment as listener are told apart in
     * onClick by their view ID.
     */
    RippleView card_news, card_mailbax, card_events, card_attendance, card_downloads,
            card_course, card_complaint, card_logs, card_achievements,
            card_exam, card_fee, card_timetable;
    TextView myAccounts, academic;
    /**
     * Font source built per view creation; the three Typeface fields below are taken from it once
     * and reused for every label.
     */
    private ModuleFontTypeFace typeFace;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    /**
     * User id from the local database row, forwarded as the "uid" extra to most screens; it is
     * null if the returned map has no "uid" key.
     */
    private String uid;
    private String user_type;
    private TextView text_news, text_mailbox, text_events, text_downloads, text_attendance, text_exam,
            text_fees, text_complaint, text_timetable, text_course, text_logs, text_achievements;
    /**
     * Value stored under "ID" in the "MODE" preferences, or an empty string if nothing was ever
     * saved there; only the course tile forwards it.
     */
    private String studentId;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay
     * even though it does nothing.
     */
    public StudentModuleFragment(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_dashboard, container, false);
        // Typefaces are loaded before initialise because initialise applies them to the labels
        // straight away; moving this below that call would set null typefaces.
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        descriptionTypeface = typeFace.getDescriptionTypeface();
        // SqLite database handler
        SQLiteHandler db = new SQLiteHandler(getActivity());
        // The map is copied into fields and the handler is closed right after, so the database
        // connection is not held for the fragment's lifetime.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        SharedPreferences sp = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE);
        studentId = sp.getString("ID", "");
        // Runs last so that uid, studentId and the typefaces are all ready before any listener can
        // fire.
        initialise(view);
        return view;
    }

    /**
     * Looks up every icon, tile and label in the inflated layout, sizes the icons, styles the text
     * and wires click handling; it needs the view returned by inflate and the typeface fields
     * already set.
     */
    private void initialise(View view) {
        // Reads the display size once so all twelve icons share the same size without measuring
        // each view.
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
        feesImage = (ImageView) view.findViewById(R.id.fee);
        complaintImage = (ImageView) view.findViewById(R.id.complaint_menu);
        coursesImage = (ImageView) view.findViewById(R.id.courses_menu);
        logsImage = (ImageView) view.findViewById(R.id.log);
        achievementsImage = (ImageView) view.findViewById(R.id.achievements);
        // Each icon is made square at one twelfth of the screen width, which keeps the grid the
        // same proportion across screen sizes.
        set_image_dimention(feesImage);
        set_image_dimention(complaintImage);
        set_image_dimention(coursesImage);
        set_image_dimention(logsImage);
        set_image_dimention(inboxImage);
        set_image_dimention(newsImage);
        set_image_dimention(eventsImage);
        set_image_dimention(timetableImage);
        set_image_dimention(examImage);
        set_image_dimention(attendanceImage);
        set_image_dimention(downloadsImage);
        set_image_dimention(achievementsImage);

        card_news = (RippleView) view.findViewById(R.id.card_news);
        card_mailbax = (RippleView) view.findViewById(R.id.card_mailbax);
        card_events = (RippleView) view.findViewById(R.id.card_events);
        card_logs = (RippleView) view.findViewById(R.id.card_logs);
        card_achievements = (RippleView) view.findViewById(R.id.card_achievements);
        card_course = (RippleView) view.findViewById(R.id.card_course);
        card_timetable = (RippleView) view.findViewById(R.id.card_timetable);
        card_complaint = (RippleView) view.findViewById(R.id.card_complaint);
        card_exam = (RippleView) view.findViewById(R.id.card_exam);
        card_fee = (RippleView) view.findViewById(R.id.card_fee);
        card_attendance = (RippleView) view.findViewById(R.id.card_attendance);
        card_downloads = (RippleView) view.findViewById(R.id.card_downloads);


        myAccounts = (TextView) view.findViewById(R.id.myAccounts);
        academic = (TextView) view.findViewById(R.id.academic);
        text_news = (TextView) view.findViewById(R.id.text_news);
        text_mailbox = (TextView) view.findViewById(R.id.text_mailbox);
        text_events = (TextView) view.findViewById(R.id.text_events);
        text_downloads = (TextView) view.findViewById(R.id.text_downloads);
        text_attendance = (TextView) view.findViewById(R.id.text_attendance);
        text_fees = (TextView) view.findViewById(R.id.text_fees);
        text_exam = (TextView) view.findViewById(R.id.text_exam);
        text_complaint = (TextView) view.findViewById(R.id.text_complaint);
        text_timetable = (TextView) view.findViewById(R.id.text_timetable);
        text_course = (TextView) view.findViewById(R.id.text_course);
        text_logs = (TextView) view.findViewById(R.id.text_logs);
        text_achievements = (TextView) view.findViewById(R.id.text_achievements);

        // Section headings use the header face while tile captions below use the subheader face,
        // giving two levels of text.
        myAccounts.setTypeface(headerTypeface);
        academic.setTypeface(headerTypeface);

        text_news.setTypeface(subheaderTypeface);
        text_mailbox.setTypeface(subheaderTypeface);
        text_events.setTypeface(subheaderTypeface);
        text_downloads.setTypeface(subheaderTypeface);
        text_attendance.setTypeface(subheaderTypeface);
        text_fees.setTypeface(subheaderTypeface);
        text_exam.setTypeface(subheaderTypeface);
        text_complaint.setTypeface(subheaderTypeface);
        text_timetable.setTypeface(subheaderTypeface);
        text_course.setTypeface(subheaderTypeface);
        text_logs.setTypeface(subheaderTypeface);
        text_achievements.setTypeface(subheaderTypeface);

        // Passing this makes onClick the single handler for every wired tile, so a new tile needs
        // both a listener here and a matching case there.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_logs.setOnClickListener(this);
        card_achievements.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
    }

    /**
     * Opens the screen for the tapped tile by switching on its view ID; an ID with no case falls
     * through and nothing happens.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.card_news:
                i = new Intent(getActivity(), news.class);
                // Every case tags its intent with the same "INTENT_STUDENT_MODULE" extra, so the
                // opened screen can tell it was reached from the student dashboard.
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                // The transition override must follow startActivity to apply to that launch; the
                // same slide pair is used by every case.
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_mailbax:
                i = new Intent(getActivity(), mailbox_2.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_events:
                i = new Intent(getActivity(), event_calender.class);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_attendance:
                i = new Intent(getActivity(), student_attendance.class);
                i.putExtra("uid", uid);
                // Besides uid, attendance gets an extra "student1" flag whose key and value are
                // the same string.
                i.putExtra("student1", "student1");
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_exam:
                i = new Intent(getActivity(), StudentBatch.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_downloads:
                i = new Intent(getActivity(), downloads.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_course:
                i = new Intent(getActivity(), course_student.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                // Only the course screen receives studentId, under "id", in addition to uid; it
                // may be an empty string if preferences never held it.
                i.putExtra("id", studentId);
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_complaint:
                i = new Intent(getActivity(), complaint.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_logs:
                i = new Intent(getActivity(), log.class);
                i.putExtra("uid", uid);
                // Like attendance, the log screen gets a flag extra whose key equals its value.
                i.putExtra("success1", "success1");
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

            case R.id.card_achievements:
                i = new Intent(getActivity(), achevements.class);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                i.putExtra("uid", uid);
                startActivity(i);
                getActivity().overridePendingTransition( R.anim.rightactivity, R.anim.righttolet );
                break;

        }
    }

    /**
     * Makes the view a square whose side is one twelfth of the screen width using integer
     * division; for a 1080-pixel-wide screen the side is 1080 / 12 = 90 pixels, and for 1000
     * pixels it is 83. It must run after initialise has filled point, otherwise point.x throws a
     * NullPointerException.
     */
    void set_image_dimention(View v) {
        v.requestLayout();
        // Width and height both use point.x, so the icon stays square whatever the screen height
        // or orientation.
        v.getLayoutParams().width = point.x / 12;
        v.getLayoutParams().height = point.x / 12;
    }
}
