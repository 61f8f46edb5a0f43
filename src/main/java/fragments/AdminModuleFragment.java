/*
 * Builds the fixed administrator dashboard: nine tappable cards, each opening one admin screen.
 * onCreateView reads the user's uid and user_type from the local SQLite user record, loads the
 * header and subheader typefaces, then calls initialise to find the views, set their fonts, size
 * the icons and register this fragment as every card's click listener. onClick switches on the
 * tapped card's view id, builds an Intent for the matching screen with that screen's extras,
 * starts it and applies the same right-to-left slide animation each time.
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

import custom.timetable_entry_admin;

import java.util.HashMap;

import mailbox.mailbox_2;

import menu_items.course_select;
import menu_items.teacher_list;

import support.ModuleFontTypeFace;

public class AdminModuleFragment extends Fragment implements View.OnClickListener {


    /**
     * uid and user_type are filled from the local user record in onCreateView and passed on as
     * Intent extras; studentId is read from the "MODE" preferences and is an empty string when no
     * "ID" is stored.
     */
    private String uid,user_type,studentId;

    RippleView card_news,card_mailbax,card_events,card_students,card_teachers,card_timetable,card_exam,card_attendance,card_downloads;
    private ModuleFontTypeFace typeFace;
    private Typeface headerTypeface,subheaderTypeface;
    private TextView text_news,text_events,text_mailbox,text_exam,text_downloads,text_timetable, text_teachers, text_students, text_attendance;

    TextView myAccounts, academic;
    private ImageView newsImage, inboxImage,  eventsImage, studentsImage, teachersImage, examImage, timetableImage, downloadsImage, attendanceImage;

    /**
     * Display size in pixels, filled at the start of initialise; set_image_dimention reads
     * point.x, so it must not be called before this field is set.
     */
    private Point point;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.dashboard_admin, container,false);

        typeFace=new ModuleFontTypeFace(getActivity());
        headerTypeface=typeFace.getHeaderTypeface();
        subheaderTypeface=typeFace.getSubheaderTypeface();
        // The handler is closed as soon as the two values are read; a key missing from the
        // returned map gives null, which is then sent as a null extra.
        SQLiteHandler db=new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid=user.get("uid");
        user_type=user.get("user_type");
        db.close();
        studentId = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("ID", "");
        initialise(view);

        return view;
    }

    /**
     * The order matters: point is measured first because the icon sizing below divides its width,
     * and listeners are registered last, once every card reference has been found.
     */
    private void initialise(View view) {


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        inboxImage = (ImageView)  view.findViewById(R.id.inbox);
        newsImage = (ImageView)  view.findViewById(R.id.news);
        eventsImage = (ImageView)  view.findViewById(R.id.events);
        timetableImage = (ImageView)  view.findViewById(R.id.timetable);
        examImage = (ImageView)  view.findViewById(R.id.exam);
        attendanceImage = (ImageView)  view.findViewById(R.id.attendance);
        downloadsImage = (ImageView)  view.findViewById(R.id.downloads);
        studentsImage = (ImageView)  view.findViewById(R.id.students_menu);
        teachersImage = (ImageView)  view.findViewById(R.id.teachers_menu);

        card_news=(RippleView)view.findViewById(R.id.card_news);
        card_mailbax=(RippleView) view.findViewById(R.id.card_mailbax);
        card_events=(RippleView) view.findViewById(R.id.card_events);
        card_teachers=(RippleView)view.findViewById(R.id.card_teachers);
        card_students=(RippleView)view.findViewById(R.id.card_students);
        card_timetable=(RippleView)view.findViewById(R.id.card_timetable);
        card_exam=(RippleView)view.findViewById(R.id.card_exam);
        card_attendance=(RippleView)view.findViewById(R.id.card_attendance);
        card_downloads=(RippleView)view.findViewById(R.id.card_downloads);
        myAccounts = (TextView)  view.findViewById(R.id.myAccounts);
        academic = (TextView)  view.findViewById(R.id.academic);
        text_news=(TextView) view.findViewById(R.id.text_news);
        text_mailbox=(TextView)view.findViewById(R.id.text_mailbox);
        text_events=(TextView)view.findViewById(R.id.text_events);
        text_downloads=(TextView)view.findViewById(R.id.text_downloads);
        text_attendance=(TextView)view.findViewById(R.id.text_attendance);
        text_teachers=(TextView)view.findViewById(R.id.text_teachers);
        text_exam=(TextView)view.findViewById(R.id.text_exam);
        text_timetable=(TextView)view.findViewById(R.id.text_timetable);
        text_students =(TextView)view.findViewById(R.id.text_students);

        // The two section headings get the header typeface, and the nine card labels get the
        // subheader typeface.
        myAccounts.setTypeface(headerTypeface);
        academic.setTypeface(headerTypeface);
        text_news.setTypeface(subheaderTypeface);
        text_mailbox.setTypeface(subheaderTypeface);
        text_events.setTypeface(subheaderTypeface);
        text_downloads.setTypeface(subheaderTypeface);
        text_attendance.setTypeface(subheaderTypeface);
        text_teachers.setTypeface(subheaderTypeface);
        text_exam.setTypeface(subheaderTypeface);
        text_timetable.setTypeface(subheaderTypeface);
        text_students.setTypeface(subheaderTypeface);

        // Makes all nine icons the same square size relative to screen width, whatever size the
        // layout gives them.
        set_image_dimention(studentsImage);
        set_image_dimention(teachersImage);
        set_image_dimention(newsImage);
        set_image_dimention(inboxImage);
        set_image_dimention(eventsImage);
        set_image_dimention(downloadsImage);
        set_image_dimention(attendanceImage);
        set_image_dimention(examImage);
        set_image_dimention(timetableImage);


        // The fragment is the single listener for all nine cards; onClick tells them apart by view
        // id.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_teachers.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_timetable.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent i;

        switch (v.getId()) {
            case R.id.card_news:
                i=new Intent(getActivity(),news.class);
                // The marker extra uses the same string as key and value; only its presence is
                // meaningful to the receiving screen.
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_mailbax:
                i=new Intent(getActivity(),mailbox_2.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_events:
                i=new Intent(getActivity(),event_calender.class);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_students:
                // The students, attendance and exam cards all open course_select and are told
                // apart by the "intent" extra ("student_list", "attendance_admin", "exams"); the
                // students branch also passes uid, userType and a module tag.
                i=new Intent(getActivity(),course_select.class);
                i.putExtra("intent","student_list");
                i.putExtra("uid",uid);
                i.putExtra("userType", user_type);
                i.putExtra("module","mainactivity_students");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_teachers:
                // The teachers screen gets an admin marker extra instead of the student one used
                // by news, mailbox, events and downloads.
                i=new Intent(getActivity(),teacher_list.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_ADMIN_MODULE","INTENT_ADMIN_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_attendance:
                i=new Intent(getActivity(),course_select.class);
                i.putExtra("intent","attendance_admin");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_timetable:
                // The timetable screen receives only the "module" extra and no uid.
                i=new Intent(getActivity(), timetable_entry_admin.class);
                i.putExtra("module","timetable");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_exam:
                i=new Intent(getActivity(), course_select.class);
                i.putExtra("uid",uid);
                i.putExtra("intent","exams");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_downloads:
                i=new Intent(getActivity(),downloads.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            default:
                break;
        }
    }
    /**
     * Sets width and height to one twelfth of the screen width, so on a display 1080 pixels wide
     * each icon becomes 90 by 90; the integer division drops any remainder. The layout params are
     * changed in place after requestLayout, and the layout pass it queues runs later, so it picks
     * up the new values.
     */
    void set_image_dimention(View v){
        v.requestLayout();
        v.getLayoutParams().width=point.x/12;
        v.getLayoutParams().height=point.x/12;
    }
}
