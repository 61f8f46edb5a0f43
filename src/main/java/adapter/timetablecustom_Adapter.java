/*
 * Shows a day's timetable in a RecyclerView, one row per timetable_model with its time and
 * subject, plus either course and batch or the employee depending on the stored user type. A map
 * keyed by the row's time string holds the electives for that hour; when its entry has a teacher
 * name, the row shows a button that opens an AlertDialog listing each teacher and subject for the
 * hour. The user type is read once in the constructor through SQLiteHandler, and the elective map
 * can be swapped later through setElective_hashmap.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

import data.timetable_model;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;
import support.TimeTableModel;

public class timetablecustom_Adapter  extends RecyclerView.Adapter<timetablecustom_Adapter.viewholder>{

    Activity activity;
    ArrayList<timetable_model> items;
    /**
     * Keys must match timetable_model.getTime() exactly, since both binding and alert_display look
     * up by that string.
     */
    HashMap<String, ArrayList<TimeTableModel>> elective_hashmap;
    /**
     * Read once at construction; "3" selects the course and batch line, and any other value
     * selects the employee line.
     */
    String user_type;

    /*Fonts */
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;

    public timetablecustom_Adapter(ArrayList<timetable_model> items, Activity activity, HashMap<String, ArrayList<TimeTableModel>> elective) {
        this.items = items;
        this.activity = activity;
        elective_hashmap = elective;
        // The stored user details decide which variant every row bound by this adapter uses.
        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String,String> user = new HashMap<>();
        user = db.getUserDetails();
        user_type = user.get("user_type");
        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    /**
     * Clears the map currently held before storing the new one, so whoever still holds the old map
     * sees it empty; passing the map already held empties it before it is stored. Rows already
     * bound keep their elective buttons until they are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setElective_hashmap(HashMap<String, ArrayList<TimeTableModel>> elective_hashmap1) {
        elective_hashmap.clear();
        this.elective_hashmap = elective_hashmap1 ;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_item,parent,false);
        viewholder viewHolder = new viewholder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.time.setText(items.get(position).getTime());
        holder.subject.setText(items.get(position).getSubject());

        // Type "3" sees course and batch; all others see the employee. A row without them hides
        // the views, so a recycled row keeps none of the previous row's fields.
        if (user_type.equals("3")){
            // Only an empty batch hides the line; otherwise course and batch are joined with " |
            // ", e.g. course "BSc" and batch "A" show "BSc | A".
            if (!items.get(position).getBatch().equals("")) {
                holder.courseBatch.setVisibility(View.VISIBLE);
                holder.course_batch_view.setVisibility(View.VISIBLE);
                holder.courseBatch.setText(items.get(position).getCourse()+" | "+ items.get(position).getBatch());
            } else {
                holder.courseBatch.setVisibility(View.GONE);
                holder.course_batch_view.setVisibility(View.GONE);
            }
        }else{
            // Comparing from the "" side lets a null employee pass this test without an exception;
            // the inner null check then hides the views for it.
            if (!"".equals(items.get(position).getEmployee())) {
                holder.employee.setVisibility(View.VISIBLE);
                holder.employee_view.setVisibility(View.VISIBLE);
                if (items.get(position).getEmployee() != null) {
                    holder.employee.setText(items.get(position).getEmployee());
                    Log.e("employee", items.get(position).getEmployee());
                } else {
                    holder.employee.setVisibility(View.GONE);
                    holder.employee_view.setVisibility(View.GONE);
                }
            } else {
                holder.employee.setVisibility(View.GONE);
                holder.employee_view.setVisibility(View.GONE);
            }
        }

        ArrayList<TimeTableModel> temp = elective_hashmap.get(items.get(position).getTime());
        // The button needs a non-empty list whose first entry has a teacher name, and is hidden on
        // a miss, so a reused holder never shows it, with its old listener, on an hour that has no
        // elective.
        if(temp !=null && temp.size()!=0&& temp.get(0).getTeacherName()!=null) {
            //Check if this hour has elective
            holder.viewElectiveButton.setVisibility(View.VISIBLE);
            // A fresh listener is set on every bind; it captures this position and reads the time
            // again when tapped, so the dialog matches the row shown.
            holder.viewElectiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_display(items.get(position).getTime());
                }
            });
        } else {
            holder.viewElectiveButton.setVisibility(View.GONE);
        }
        // These calls override the faces the holder set at creation; subject ends up with the
        // subheader face, not the description face.
        holder.time.setTypeface(headerTypeface);
        holder.subject.setTypeface(subheaderTypeface);
        holder.employee.setTypeface(descriptionTypeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder{
        TextView time,subject,employee,viewElectiveButton,courseBatch,subject_label,employee_label,courseBatch_label;
        LinearLayout employee_view,course_batch_view;

        public viewholder(View itemView) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.time);
            subject = (TextView) itemView.findViewById(R.id.subject);
            employee = (TextView) itemView.findViewById(R.id.employee);
            viewElectiveButton = (TextView)itemView.findViewById(R.id.viewElectiveButton);
            courseBatch = (TextView)itemView.findViewById(R.id.courseBatch);
            subject_label = (TextView)itemView.findViewById(R.id.subject_label);
            employee_label = (TextView)itemView.findViewById(R.id.employee_label);
            courseBatch_label = (TextView)itemView.findViewById(R.id.courseBatch_label);

            // Fonts for the labels and the elective button are set once per holder since binding
            // never changes them; time, subject and employee are set again on every bind.
            time.setTypeface(headerTypeface);
            subject.setTypeface(descriptionTypeface);
            employee.setTypeface(descriptionTypeface);
            viewElectiveButton.setTypeface(descriptionTypeface);
            courseBatch.setTypeface(descriptionTypeface);
            subject_label.setTypeface(descriptionTypeface);
            employee_label.setTypeface(descriptionTypeface);
            courseBatch_label.setTypeface(descriptionTypeface);

            employee_view = (LinearLayout)itemView.findViewById(R.id.employee_view);
            course_batch_view = (LinearLayout)itemView.findViewById(R.id.course_batch_view);

        }

    }

    /**
     * Builds the elective list for one hour and shows it. The first message is replaced below, so
     * the dialog shows only the heading and the lines built here; with no entry for the title the
     * message is empty. Each entry adds a line "teacher  -  subject", so two electives give the
     * heading and two lines. An exception raised while building or showing is printed, and no
     * dialog appears.
     */
    public void alert_display(String title)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getResources().getString(R.string.elective));
        try
        {
            dialog.setPositiveButton(activity.getResources().getString(R.string.ok), null);
            String message = "";
            // Looked up again here rather than passed in, so the dialog reflects the map held at
            // tap time, including one set through setElective_hashmap.
            ArrayList<TimeTableModel> temp = elective_hashmap.get(title);
            TimeTableModel model;
            if(temp!=null)
            {
                message = "\n" + activity.getResources().getString(R.string.elective_subjects) +" : \n";
                for(int i=0;i<temp.size();i++)
                {
                    model = new TimeTableModel();
                    model = temp.get(i);
                    message += "\n" + model.getTeacherName() + "  -  " + model.getSubjectName();
                }
            }
            //set message of alert dialog
            dialog.setMessage(message);

            //Now display the alert
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
