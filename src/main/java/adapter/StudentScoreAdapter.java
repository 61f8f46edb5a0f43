/*
 * Shows one row per ExamScoreModel, inflated from the studentscore layout: subject name, status,
 * mark, grade, class average and remark. Mark, grade and class average each have their own layout,
 * hidden when that value is null and shown otherwise. An empty remark is replaced by the
 * no_remarks string. Unlike ExamScoreAdapter, this adapter loads no picture and shows grades
 * exactly as given. Typefaces are looked up once in the constructor and reused on every bind.
 */
package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.ExamScoreModel;

import java.util.ArrayList;

import support.FontTypeface;

public class StudentScoreAdapter extends RecyclerView.Adapter<StudentScoreAdapter.viewholder> {


    ArrayList<ExamScoreModel> items;
    Activity activity;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;

    public StudentScoreAdapter(ArrayList<ExamScoreModel> items, Activity activity) {
        this.items = items;
        this.activity = activity;

        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.studentscore,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.status.setText(items.get(position).getStatus());

        // Both branches set visibility because recycled holders keep the previous row's state.
        if(items.get(position).getMark() == null) {
            holder.mark_layout.setVisibility(View.GONE);
        } else {
            holder.mark_layout.setVisibility(View.VISIBLE);
        }

        if(items.get(position).getGrade() == null) {
            holder.grade_layout.setVisibility(View.GONE);
        } else {
            holder.grade_layout.setVisibility(View.VISIBLE);
        }

        // Example: an entry with mark "78", grade null and class_average "65" shows the mark and
        // average sections and hides the grade section.
        if(items.get(position).getClass_average() == null) {
            holder.average_layout.setVisibility(View.GONE);
        } else {
            holder.average_layout.setVisibility(View.VISIBLE);
        }

        // These calls run even for null values. TextView shows null as empty text, which also
        // clears text a recycled row left inside a now-hidden section.
        holder.mark.setText(items.get(position).getMark());
        holder.grade.setText(items.get(position).getGrade());
        holder.averageView.setText(items.get(position).getClass_average());

        // getRemark() must not return null, or this throws a NullPointerException.
        if(items.get(position).getRemark().isEmpty()) {
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        }
        else {
            holder.remark.setText(items.get(position).getRemark());
        }

        // Every view except name uses the description typeface, the section headers included.
        holder.name.setTypeface(headerTypeface);
        holder.mark.setTypeface(descriptionTypeface);
        holder.remark.setTypeface(descriptionTypeface);
        holder.grade.setTypeface(descriptionTypeface);
        holder.status.setTypeface(descriptionTypeface);
        holder.averageView.setTypeface(descriptionTypeface);
        holder.mark_header.setTypeface(descriptionTypeface);
        holder.average_header.setTypeface(descriptionTypeface);
        holder.grade_header.setTypeface(descriptionTypeface);
        holder.status_header.setTypeface(descriptionTypeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder{
        TextView name,mark,grade,remark,status,averageView,mark_header,average_header,grade_header,status_header;
        LinearLayout mark_layout,grade_layout,average_layout;
        public viewholder(View itemView) {
            super(itemView);
            // The name field is bound to the R.id.subject view, so it shows the subject title.
            name=(TextView)itemView.findViewById(R.id.subject);
            mark=(TextView)itemView.findViewById(R.id.mark);
            grade=(TextView)itemView.findViewById(R.id.grade);
            remark=(TextView)itemView.findViewById(R.id.remark);
            status=(TextView)itemView.findViewById(R.id.status);
            averageView=(TextView)itemView.findViewById(R.id.averageView);

            mark_header=(TextView)itemView.findViewById(R.id.mark_header);
            average_header=(TextView)itemView.findViewById(R.id.average_header);
            grade_header=(TextView)itemView.findViewById(R.id.grade_header);
            mark_layout = (LinearLayout)itemView.findViewById(R.id.mark_layout);
            grade_layout = (LinearLayout)itemView.findViewById(R.id.grade_layout);
            average_layout = (LinearLayout)itemView.findViewById(R.id.average_layout);
            status_header=(TextView)itemView.findViewById(R.id.status_header);
        }
    }
}
