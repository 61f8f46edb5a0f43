/*
 * Shows the parent dashboard, a grid of icon cards that each open a module screen. onCreateView
 * loads the header and subheader typefaces, reads the user id and type from the local SQLite store
 * and a student id from the "MODE" preferences, then calls initialise. initialise measures the
 * display, sizes every icon to a twelfth of the screen width, applies fonts to the labels and
 * registers this fragment as the click listener of the cards. onClick switches on the clicked card
 * id, starts the matching activity with the uid and a module tag as extras, and applies a slide
 * transition.
 */
package fragments;

import Database.SQLiteHandler;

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

import java.util.HashMap;

import mailbox.mailbox_2;

import menu_items.complaint;
import menu_items.student_list;

import support.ModuleFontTypeFace;

public class ParentModuleFragment extends Fragment implements View.OnClickListener {

    /**
     * uid is passed to almost every launched screen; studentId is sent only with the fee card;
     * user_type is read here but not used by onClick.
     */
    private String uid,user_type,studentId;
    /**
     * Display size in pixels, filled in initialise before any icon is sized; set_image_dimention
     * reads its x value.
     */
    private Point point;
    private ImageView inboxImage,newsImage,eventsImage,timetableImage,examImage,
            attendanceImage,downloadsImage,studentsImage,feesImage,complaintImage,coursesImage,logsImage;
    private TextView text_news,text_mailbox,text_events,text_downloads,text_attendance,text_fees,text_exam,text_complaint,text_timetable,text_course,text_logs,text_students;
    private Typeface headerTypeface,subheaderTypeface;
    private ModuleFontTypeFace typeFace;
    /**
     * The RippleView cards are the click targets; the ImageViews and TextViews inside them are
     * only sized or restyled.
     */
    RippleView card_logs,card_events,card_news, card_mailbax,card_students,card_exam,card_timetable,card_complaint,card_course,card_downloads,card_attendance,card_fee;
    TextView academic,myAccounts;
    public ParentModuleFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.dashboard_parent,container,false);
        // Typefaces are loaded before initialise runs, because initialise applies them to the
        // labels.
        typeFace=new ModuleFontTypeFace(getActivity());
        headerTypeface=typeFace.getHeaderTypeface();
        subheaderTypeface=typeFace.getSubheaderTypeface();
        // The database handle is closed right after the user record is copied into fields.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid=user.get("uid");
        user_type=user.get("user_type");
        db.close();
        // The student id is stored under "ID" in the "MODE" preferences and defaults to "" when
        // absent.
        SharedPreferences preferences = getActivity().getSharedPreferences("MODE", getActivity().MODE_PRIVATE);
         studentId = preferences.getString("ID","");
        initialise(view);

        return view;
    }
    private void initialise(View v){

        // The display size must be known before the icons are sized, since set_image_dimention
        // divides point.x.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        inboxImage=(ImageView)v.findViewById(R.id.inbox);
        newsImage=(ImageView)v.findViewById(R.id.news);
        eventsImage=(ImageView)v.findViewById(R.id.events);
        timetableImage=(ImageView)v.findViewById(R.id.timetable);
        examImage=(ImageView)v.findViewById(R.id.exam);
        attendanceImage=(ImageView)v.findViewById(R.id.attendance);
        downloadsImage=(ImageView)v.findViewById(R.id.downloads);
        studentsImage=(ImageView)v.findViewById(R.id.students_menu);
        feesImage=(ImageView)v.findViewById(R.id.fee);
        complaintImage=(ImageView)v.findViewById(R.id.complaint_menu);
        coursesImage=(ImageView)v.findViewById(R.id.courses_menu);
        logsImage=(ImageView)v.findViewById(R.id.log);
        // Each icon becomes a square of point.x / 12; on a 1080 px wide screen that is 90 by 90.
        set_image_dimention(inboxImage);
        set_image_dimention(newsImage);
        set_image_dimention(eventsImage);
        set_image_dimention(timetableImage);
        set_image_dimention(examImage);
        set_image_dimention(attendanceImage);
        set_image_dimention(downloadsImage);
        set_image_dimention(feesImage);
        set_image_dimention(complaintImage);
        set_image_dimention(coursesImage);
        set_image_dimention(logsImage);
        set_image_dimention(studentsImage);
        // The cards are looked up separately from their icons because clicks are registered on the
        // card, not on the image.
        card_news=(RippleView)v.findViewById(R.id.card_news);
        card_mailbax=(RippleView)v.findViewById(R.id.card_mailbax);
        card_events=(RippleView)v.findViewById(R.id.card_events);
        card_logs=(RippleView)v.findViewById(R.id.card_logs);
        card_students=(RippleView)v.findViewById(R.id.card_students);
        card_course=(RippleView)v.findViewById(R.id.card_course);
        card_timetable=(RippleView)v.findViewById(R.id.card_timetable);
        card_complaint=(RippleView)v.findViewById(R.id.card_complaint);
        card_exam=(RippleView)v.findViewById(R.id.card_exam);
        card_fee=(RippleView)v.findViewById(R.id.card_fee);
        card_attendance=(RippleView)v.findViewById(R.id.card_attendance);
        card_downloads=(RippleView)v.findViewById(R.id.card_downloads);
        myAccounts=(TextView)v.findViewById(R.id.myAccounts);
        academic=(TextView)v.findViewById(R.id.academic);
        text_news=(TextView)v.findViewById(R.id.text_news);
        text_mailbox=(TextView)v.findViewById(R.id.text_mailbox);
        text_events=(TextView)v.findViewById(R.id.text_events);
        text_downloads=(TextView)v.findViewById(R.id.text_downloads);
        text_attendance=(TextView)v.findViewById(R.id.text_attendance);
        text_fees=(TextView)v.findViewById(R.id.text_fees);
        text_exam=(TextView)v.findViewById(R.id.text_exam);
        text_complaint=(TextView)v.findViewById(R.id.text_complaint);
        text_timetable=(TextView)v.findViewById(R.id.text_timetable);
        text_course=(TextView)v.findViewById(R.id.text_course);
        text_logs=(TextView)v.findViewById(R.id.text_logs);
        text_students=(TextView)v.findViewById(R.id.text_students);

        // Section headers use the header typeface; each card label uses the subheader typeface.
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
        text_students.setTypeface(subheaderTypeface);


        // Clicks land in onClick, which switches on the view id, so a card only does something if
        // its id has a matching case there.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_logs.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
        card_fee.setOnClickListener(this);

    }

    @Override
    public void onClick(View v){

        // Each case starts one activity and calls overridePendingTransition right after
        // startActivity, where Android expects it for the slide animation to apply to that launch.
        switch (v.getId()){
            case R.id.card_news:
                // News and events receive only the INTENT_STUDENT_MODULE marker extra, not the
                // uid.
                Intent i=new Intent(getActivity(),news.class);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_mailbax:
                // The mailbox gets the uid along with the same marker extra used for news and
                // events.
                Intent i1=new Intent(getActivity(),mailbox_2.class);
                i1.putExtra("uid",uid);
                i1.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i1);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_events:
                Intent i2=new Intent(getActivity(),event_calender.class);
                i2.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i2);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;

            case R.id.card_students:
                // Students, attendance, exam, downloads, course, logs and fee all open the same
                // student_list screen; the "module" extra tells them apart.
                Intent i4=new Intent(getActivity(),student_list.class);
                i4.putExtra("uid",uid);
                i4.putExtra("module","PARENT_STUDENTS");
                startActivity(i4);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;

            case R.id.card_attendance:
                Intent i6=new Intent(getActivity(),student_list.class);
                i6.putExtra("uid",uid);
                // Attendance adds a "student1" extra that the other student_list launches do not
                // send.
                i6.putExtra("student1","student1");
                i6.putExtra("module","PARENT_ATTENDANCE");
                startActivity(i6);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;

            case R.id.card_exam:
                Intent i7=new Intent(getActivity(),student_list.class);
                i7.putExtra("uid",uid);
                i7.putExtra("module","PARENT_EXAM");
                startActivity(i7);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_downloads:
                Intent i8=new Intent(getActivity(),student_list.class);
                i8.putExtra("uid",uid);
                i8.putExtra("module","PARENT_DOWNLOADS");
                startActivity(i8);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_course:
                Intent i9=new Intent(getActivity(),student_list.class);
                i9.putExtra("uid",uid);
                i9.putExtra("module","PARENT_COURSE");
                startActivity(i9);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_complaint:
                // Complaints open their own complaint screen rather than student_list, still
                // tagged with a module name.
                Intent i10=new Intent(getActivity(),complaint.class);
                i10.putExtra("uid",uid);
                i10.putExtra("module","PARENT_COMPLAINT");
                startActivity(i10);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_logs:
                Intent i11=new Intent(getActivity(),student_list.class);
                i11.putExtra("uid",uid);
                // Logs add a "success1" extra alongside the PARENT_LOGS module tag.
                i11.putExtra("success1","success1");
                i11.putExtra("module","PARENT_LOGS");
                startActivity(i11);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;
            case R.id.card_fee:
                Intent i3=new Intent(getActivity(),student_list.class);
                i3.putExtra("uid",uid);
                // Only the fee launch forwards the student id read from preferences, under the key
                // "studentIds"; it is "" when none was stored.
                i3.putExtra("studentIds",studentId);
                i3.putExtra("module","PARENT_FEE");
                startActivity(i3);
                getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                break;

        }

    }

    /**
     * Resizes a view to a square whose side is the display width divided by 12 in integer math, so
     * a 1366 px width gives 113 px; point must already be set.
     */
    void set_image_dimention(View v){

        // The layout params are changed in place after the layout request, so the next layout pass
        // picks up the new width and height.
        v.requestLayout();
        v.getLayoutParams().width = point.x / 12;
        v.getLayoutParams().height = point.x/12;
    }
}
