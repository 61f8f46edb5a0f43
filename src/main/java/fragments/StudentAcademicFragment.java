/*
 * Shows a set of academic section cards for one student and opens the matching screen on a tap.
 * onCreateView reads the uid and user type from the local database, the student id from the
 * fragment arguments and the auth key from preferences. initialiseViews then binds the seven
 * labels and cards, styles them and hides sections by user type. onClick compares the tapped view
 * with each label and starts the matching activity, passing the uid, student id and a module name
 * as extras.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.StudentBatch;

import fee.fee_2;

import java.util.HashMap;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.log;
import menu_items.student_attendance;

import support.FontTypeface;

/**
 * A simple {@link Fragment} subclass.
 */
public class StudentAcademicFragment extends Fragment implements View.OnClickListener {



    /**
     * From the fragment arguments; null when none were passed, and in that case passed on as a
     * null extra.
     */
    private String student_id;
    private String module;

    private SharedPreferences prefs;
    private String uId;
    private String type, auth_key;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface;
    private Typeface descriptionTypeface, tagTypeface;
    /**
     * Read from the local user record; it decides which sections initialiseViews hides and what
     * the exams screen receives.
     */
    private String user_type;
    /**
     * Each card pairs with the label of the same name; initialiseViews hides cards by user type,
     * and for some sections the label as well.
     */
    private CardView card_timetable, card_exams, card_complaints, card_fees, card_achievements, card_logs, card_attendane;
    private TextView timetable, exams, complaints, fees, achievements, logs, attendane;

    public StudentAcademicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_student_academic, container, false);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type=user.get("user_type");
        db.close();
        typefaces=new FontTypeface(getActivity());
        headerTypeface=typefaces.getHeaderTypeface();
        subheaderTypeface=typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();
        if(getArguments() != null) {
            student_id = getArguments().getString("student_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }
        // A missing key yields an empty string.
        prefs=getActivity().getSharedPreferences("SHARE_KEY",getActivity().MODE_PRIVATE);
        auth_key=prefs.getString("AUTH_KEY","");
        initialiseViews(view);
        return view;
    }

    private void initialiseViews(View view) {

        timetable = (TextView) view.findViewById(R.id.timetable);
        timetable.setTypeface(subheaderTypeface);

        exams = (TextView) view.findViewById(R.id.exam);
        exams.setTypeface(subheaderTypeface);

        complaints = (TextView) view.findViewById(R.id.complaints);
        complaints.setTypeface(subheaderTypeface);

        logs = (TextView) view.findViewById(R.id.logs);
        logs.setTypeface(subheaderTypeface);

        attendane = (TextView) view.findViewById(R.id.attendance);
        attendane.setTypeface(subheaderTypeface);
        fees = (TextView) view.findViewById(R.id.fees);
        achievements = (TextView) view.findViewById(R.id.achievements);

        card_timetable = (CardView) view.findViewById(R.id.card_timeTable);
        card_exams = (CardView) view.findViewById(R.id.card_exam);
        card_complaints = (CardView) view.findViewById(R.id.card_complaint);
        card_logs = (CardView) view.findViewById(R.id.card_logs);
        card_attendane = (CardView) view.findViewById(R.id.card_attendance);
        card_fees = (CardView) view.findViewById(R.id.card_fees);
        card_achievements = (CardView) view.findViewById(R.id.card_achievements);

        fees.setTypeface(subheaderTypeface);
        achievements.setTypeface(subheaderTypeface);
        // Listeners go on the labels rather than the cards, so only taps on a label reach onClick.
        timetable.setOnClickListener(this);
        exams.setOnClickListener(this);
        complaints.setOnClickListener(this);
        logs.setOnClickListener(this);
        attendane.setOnClickListener(this);
        fees.setOnClickListener(this);
        achievements.setOnClickListener(this);


        // A null type hides nothing, so all seven sections show. Worked through: type "1" keeps
        // exams, attendance and fees; "3" keeps logs, attendance and fees; "4" and "6" keep logs,
        // attendance, fees and achievements; any other type keeps all seven.
        if (user_type != null) {

            if (user_type.equals("3") || user_type.equals("4") || user_type.equals("1") || user_type.equals("6")) {
                timetable.setVisibility(View.GONE);
                card_timetable.setVisibility(View.GONE);
            }


            if (user_type.equals("4") || user_type.equals("3") || user_type.equals("1") || user_type.equals("6")) {
                complaints.setVisibility(View.GONE);
                card_complaints.setVisibility(View.GONE);
            }

            if (user_type.equals("4") || user_type.equals("3") || user_type.equals("6")) {
                exams.setVisibility(View.GONE);
                card_exams.setVisibility(View.GONE);
            }

            if (user_type.equals("1")) {
                logs.setVisibility(View.GONE);
                card_logs.setVisibility(View.GONE);
                // For achievements only the card's visibility is changed, not its label's.
                card_achievements.setVisibility(View.GONE);
            }
            if (user_type.equals("3")) {
                card_achievements.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // A timetable tap falls through without opening a screen; every other label is matched by
        // identity against the tapped view.
        if (timetable != v) {

            if (logs == v) {
                // The log screen gets the student id but no uid.
                Intent i = new Intent(getActivity(), log.class);
                i.putExtra("student_id", student_id);
                i.putExtra("Intent","Intent");
                i.putExtra("module","mainactivity_log");
                startActivity(i);
            } else if (complaints == v) {
                Intent i = new Intent(getActivity(), complaint.class);
                i.putExtra("uid", uId);
                i.putExtra("Intent","Intent");
                startActivity(i);
            } else if (fees == v) {
                // The fee screen receives the student id under the key "studentIds".
                Intent i = new Intent(getActivity(), fee_2.class);
                i.putExtra("uid", uId);
                i.putExtra("studentIds",student_id);
                i.putExtra("Intent","Intent");
                i.putExtra("module","mainactivity_fee");

                startActivity(i);
            } else if (exams == v) {
                Intent i = new Intent(getActivity(), StudentBatch.class);
                // Only type "1" passes student_id, scoping exams to one student; any other type,
                // or a null one, gets the exam list by uid alone.
                if("1".equals(user_type)){
                    i.putExtra("uid", uId);
                    i.putExtra("student_id",student_id);
                    i.putExtra("Intent","Intent");
                    i.putExtra("module","exam_module");
                }else{
                    i.putExtra("uid", uId);
                    i.putExtra("Intent","Intent");
                    i.putExtra("module","exam_module");
                }
                startActivity(i);
            } else if (attendane == v) {
                // Attendance passes the student id under "id", plus a "student2" marker.
                Intent i = new Intent(getActivity(), student_attendance.class);
                i.putExtra("uid", uId);
                i.putExtra("id",student_id);
                i.putExtra("student2","student2");
                i.putExtra("Intent","Intent");
                i.putExtra("module","attendance_student");
                startActivity(i);
            } else if (achievements == v) {
                Intent i = new Intent(getActivity(), achevements.class);
                i.putExtra("uid", uId);
                i.putExtra("student_id",student_id);
                i.putExtra("Intent","Intent");
                startActivity(i);
            }
        }
        // Runs for every tap, timetable included.
        Log.e("data", "" + v.getId());
    }
}
