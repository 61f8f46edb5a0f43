/*
 * Lists a student's batches in a RecyclerView, each row showing name, course, academic year and
 * status in shared typefaces. Tapping either the whole row or its manage label opens the
 * exam_group activity. The intent carries uid, student_id and the tapped batch's id as extras. uid
 * and student_id come from the constructor and are the same for every row; only batch_id varies.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.exam_group;

import java.util.ArrayList;

import support.FontTypeface;

public class StudentBatchAdapter extends RecyclerView.Adapter<StudentBatchAdapter.viewholder> {

    ArrayList<StudentBatchesModel> items;
    Activity activity;
    /**
     * student_id starts empty, but the constructor always overwrites it with the passed value,
     * which may be null.
     */
    String student_id = "", uid, batch_id;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;

    public StudentBatchAdapter(ArrayList<StudentBatchesModel> items, Activity activity, String uid, String student_id) {
        this.items = items;
        this.activity = activity;
        this.uid = uid;
        this.student_id = student_id;

        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_batches, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.name.setText(items.get(position).getName());
        holder.course.setText(items.get(position).getCourse());
        holder.acadamic_year.setText(items.get(position).getAcedamic());
        holder.status.setText(items.get(position).getStatus());

        holder.name.setTypeface(headerTypeface);
        holder.course.setTypeface(descriptionTypeface);
        holder.status.setTypeface(descriptionTypeface);
        holder.acadamic_year.setTypeface(descriptionTypeface);
        holder.course_header.setTypeface(subheaderTypeface);
        holder.status_header.setTypeface(subheaderTypeface);
        holder.acedamic_header.setTypeface(subheaderTypeface);
        holder.view.setTypeface(headerTypeface);

        // Each bind replaces the previous listener, so a recycled row never keeps the listener of
        // its old item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, exam_group.class);
                intent.putExtra("uid", uid);
                intent.putExtra("student_id", student_id);
                // Example: tapping the third row sends items.get(2).getId() as batch_id.
                intent.putExtra("batch_id", items.get(position).getId());
                activity.startActivity(intent);
            }
        });

        // This builds the same intent as the row click, so the manage label acts like the row, and
        // the two blocks must be changed together.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, exam_group.class);
                intent.putExtra("uid", uid);
                intent.putExtra("student_id", student_id);
                intent.putExtra("batch_id", items.get(position).getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the root view for the row-wide click, plus the text views found once per inflation.
     */
    class viewholder extends RecyclerView.ViewHolder {
        View root;
        TextView name, course, acadamic_year, status, view, course_header, acedamic_header, status_header;

        public viewholder(View itemView) {
            super(itemView);

            root = itemView;
            name = (TextView) itemView.findViewById(R.id.name);
            course = (TextView) itemView.findViewById(R.id.course);
            acadamic_year = (TextView) itemView.findViewById(R.id.acedamic_year);
            status = (TextView) itemView.findViewById(R.id.status);
            // The field named view holds the manage TextView, not the row root.
            view = (TextView) itemView.findViewById(R.id.manage);
            course_header = (TextView) itemView.findViewById(R.id.header_course);
            acedamic_header = (TextView) itemView.findViewById(R.id.header_academic);
            status_header = (TextView) itemView.findViewById(R.id.header_status);
        }
    }
}
