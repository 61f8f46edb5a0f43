/*
 * Binds a list of ExamScoreModel entries to rows inflated from the studentscore layout, one row
 * per list element. onCreateViewHolder inflates a row, and the viewholder looks up its views once.
 * onBindViewHolder then fills them for each position, hiding the mark or grade block when that
 * value is null, and applies four Open Sans faces loaded from the activity's assets. The adapter
 * holds a reference to the list it is given, so changes to that list appear once the caller
 * notifies the adapter.
 */
package exams;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.ArrayList;

public class StudentScoreAdapter extends RecyclerView.Adapter<StudentScoreAdapter.viewholder>{
    ArrayList<ExamScoreModel> items;
    /**
     * Provides the asset manager for the font files and the resources for the no-remarks string.
     */
    Activity activity;

    public StudentScoreAdapter(ArrayList<ExamScoreModel> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout parameters are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.studentscore, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.status.setText(items.get(position).getStatus());
        // A null mark hides the whole mark block, header included; any non-null value, even an
        // empty one, shows it.
        if(items.get(position).getMark()==null)
        {
            holder.mark_layout.setVisibility(View.GONE);
        }
        else
        {
            holder.mark_layout.setVisibility(View.VISIBLE);
        }
        if(items.get(position).getGrade()==null)
        {
            holder.grade_layout.setVisibility(View.GONE);
        }
        else
        {
            holder.grade_layout.setVisibility(View.VISIBLE);
        }
            // These run whether or not the block is visible, so a hidden view is still given the
            // value, which is null in that case.
            holder.mark.setText(items.get(position).getMark());
            holder.grade.setText(items.get(position).getGrade());
        // An empty remark is replaced by the no_remarks string resource rather than left blank.
        if (items.get(position).getRemark().isEmpty())
        {
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        }
        else
        {
            holder.remark.setText(items.get(position).getRemark());
        }

        // Each bind creates the four faces from the asset files; the semibold face is used only
        // for the three header labels.
        Typeface header = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.bold.ttf");
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.regular.ttf");
        Typeface litalic = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.light-italic.ttf");
        Typeface semi_bold = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans.semibold.ttf");

        holder.name.setTypeface(header);
        holder.mark.setTypeface(regular);
        holder.remark.setTypeface(litalic);
        holder.grade.setTypeface(regular);
        holder.status.setTypeface(regular);

        holder.mark_header.setTypeface(semi_bold);
        holder.grade_header.setTypeface(semi_bold);
        holder.status_header.setTypeface(semi_bold);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder {

        TextView name, mark, grade, remark, status;
        TextView mark_header, grade_header, status_header;
        LinearLayout mark_layout,grade_layout;

        public viewholder(View itemView) {
            super(itemView);
            // The name field is read from the view with the subject id.
            name = (TextView) itemView.findViewById(R.id.subject);
            mark = (TextView) itemView.findViewById(R.id.mark);
            grade = (TextView) itemView.findViewById(R.id.grade);
            remark = (TextView) itemView.findViewById(R.id.remark);
            status = (TextView) itemView.findViewById(R.id.status);

            mark_header = (TextView) itemView.findViewById(R.id.mark_header);
            grade_header = (TextView) itemView.findViewById(R.id.grade_header);
            mark_layout =  (LinearLayout) itemView.findViewById(R.id.mark_layout);
            grade_layout =  (LinearLayout) itemView.findViewById(R.id.grade_layout);
            status_header = (TextView) itemView.findViewById(R.id.status_header);
        }
    }



}
