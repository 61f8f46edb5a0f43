/*
 * Shows a teacher's academic menu and opens the screen behind each entry. onCreateView inflates
 * the layout, loads the fonts and reads uid and user_type from the local SQLite user record. It
 * also reads any teacher_id, module and type arguments, then hands the view to initialise, which
 * binds eight labels and eight cards. The user_type read first decides which cards initialise
 * leaves visible, so the reads must finish before initialise runs. Every label sends its clicks to
 * onClick, which starts the matching activity with uid and teacher_id extras and a right-slide
 * transition.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import courses.CoursesActivity;

import exams.teacher_batch;

import java.util.HashMap;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.leaves;
import menu_items.list_courses;

import support.FontTypeface;

import utilites.attendances_entry;

public class TeacherAcademicFragment extends Fragment implements View.OnClickListener{

    private Typeface headerTypeface, subheaderTypeface, tagTypeface, descriptionTypeface;
    private FontTypeface typeface;
    /**
     * Menu labels; each is both styled and used as a click target, and onClick tells them apart by
     * object reference rather than by id.
     */
    private TextView achievementTextView, leavesTextView, timetable, exam, complaints, studentTextView,attendance,coursesTextView;

    private SharedPreferences prefs;
    /**
     * uId and user_type come from the local user record; teacher_id, module and type stay null
     * unless the fragment was created with arguments.
     */
    private String uId, user_type, teacher_id, module, type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to container, as a fragment must; the fragment manager adds
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_teacher_academic, container, false);
        // FontTypeface is built from the host activity, so this needs the fragment to be attached,
        // which holds during onCreateView.
        typeface = new FontTypeface(getActivity());
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();

        // The handler is opened for one read of the stored user details and closed before the view
        // is built.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        // With no arguments teacher_id stays null, and every intent from onClick then carries a
        // null teacher_id extra.
        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }

        // initialise reads user_type, so it must come after the database read above.
        initialise(view);
        return view;
    }

    private void initialise(View view) {
        achievementTextView = (TextView) view.findViewById(R.id.achievementTextView);
        achievementTextView.setTypeface(descriptionTypeface);

        leavesTextView = (TextView) view.findViewById(R.id.leavesTextView);
        leavesTextView.setTypeface(descriptionTypeface);

        timetable = (TextView) view.findViewById(R.id.timetable);
        timetable.setTypeface(descriptionTypeface);

        exam = (TextView) view.findViewById(R.id.exam);
        exam.setTypeface(descriptionTypeface);

        complaints = (TextView) view.findViewById(R.id.complaints);
        complaints.setTypeface(descriptionTypeface);

        studentTextView = (TextView) view.findViewById(R.id.studentTextView);
        studentTextView.setTypeface(descriptionTypeface);


        attendance= (TextView) view.findViewById(R.id.attendance);
        attendance.setTypeface(descriptionTypeface);

        coursesTextView=(TextView) view.findViewById(R.id.coursesTextView);
        coursesTextView.setTypeface(descriptionTypeface);


        CardView card_1 = (CardView)view.findViewById(R.id.card_1);
        CardView card_2 = (CardView)view.findViewById(R.id.card_2);
        CardView card_3 = (CardView)view.findViewById(R.id.card_3);
        CardView card_4 = (CardView)view.findViewById(R.id.card_4);
        CardView card_5 = (CardView)view.findViewById(R.id.card_5);
        CardView card_6 = (CardView)view.findViewById(R.id.card_6);
        CardView card_7 = (CardView)view.findViewById(R.id.card_7);
        CardView card_8 = (CardView)view.findViewById(R.id.card_8);

        // For user_type "4" or "6" every card except card_1 is set GONE, so only one card is
        // shown; any other type sees all eight. user_type must be non-null here because equals is
        // called on it.
        if(user_type.equals("4") || user_type.equals("6")){
            card_2.setVisibility(View.GONE);
            card_3.setVisibility(View.GONE);
            card_4.setVisibility(View.GONE);
            card_5.setVisibility(View.GONE);
            card_6.setVisibility(View.GONE);
            card_7.setVisibility(View.GONE);
            card_8.setVisibility(View.GONE);
        }

        // All eight labels share this fragment as their listener, which is why onClick compares
        // the clicked view against each field in turn.
        achievementTextView.setOnClickListener(this);
        leavesTextView.setOnClickListener(this);
        timetable.setOnClickListener(this);
        exam.setOnClickListener(this);
        complaints.setOnClickListener(this);
        studentTextView.setOnClickListener(this);
        attendance.setOnClickListener(this);
        coursesTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // At most one branch matches because each field holds a different view; every branch that
        // starts an activity passes the same uid and teacher_id extras.
        if(achievementTextView==v){
            Intent i = new Intent(getActivity(), achevements.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            // The transition override follows startActivity directly so it applies to the launch
            // just made.
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(leavesTextView==v){
            Intent i = new Intent(getActivity(), leaves.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(complaints==v){
            Intent i = new Intent(getActivity(), complaint.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(timetable==v){
        }
        else if(studentTextView==v){
            Intent i = new Intent(getActivity(), list_courses.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(exam==v){
            Intent i = new Intent(getActivity(), teacher_batch.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(attendance==v){
            Intent i = new Intent(getActivity(), attendances_entry.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }
        else if(coursesTextView==v){
            Intent i = new Intent(getActivity(), CoursesActivity.class);
            i.putExtra("uid", uId);
            i.putExtra("teacher_id", teacher_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
        }

        // Runs after whichever branch was taken, logging the clicked view's id under the tag data.
        Log.e("data",""+v.getId());
    }
}
