/*
 * Binds teacher_exam_model rows to the courses_teacher layout for a RecyclerView, showing each
 * item's name and class teacher. The list is the fragment's own ArrayList, so rows it adds or
 * clears appear after the fragment calls notifyDataSetChanged.
 */
package courses;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.teacher_exam_model;

import java.util.ArrayList;

import support.FontTypeface;

/**
 * Adapter class populates RecyclerView items
 *
 */
public class CourseTeacherAdapter extends RecyclerView.Adapter<CourseTeacherAdapter.viewholder> {

    ArrayList<teacher_exam_model> items;

    Activity activity;

    String batch_id, uid;

    private final FontTypeface typeface;

    private final Typeface descriptionTypeface;

    private final Typeface headerTypeface;

    private final Typeface subheaderTypeface;

    public CourseTeacherAdapter(ArrayList<teacher_exam_model> items,
                                Activity activity, String uid) {
        this.items = items;
        this.activity = activity;
        this.uid = uid;
        // The three typefaces are fetched once here rather than on every bind.
        this.typeface = new FontTypeface(activity);
        this.headerTypeface = typeface.getHeaderTypeface();
        this.subheaderTypeface = typeface.getSubheaderTypeface();
        this.descriptionTypeface = typeface.getDescriptionTypeface();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.courses_teacher, parent, false);

        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(CourseTeacherAdapter.viewholder holder, final int position) {


        // RecyclerView binds only positions below getItemCount, which reads this same list.
        holder.name.setText(items.get(position).getName());
        holder.class_teacher.setText(items.get(position).getClass_teacher());

        //setting typeface to the view

        holder.name.setTypeface(headerTypeface);
        holder.class_teacher.setTypeface(descriptionTypeface);
        // The header text comes from the layout; only its typeface is set here.
        holder.header.setTypeface(subheaderTypeface);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three TextViews once per inflated row so binding does not repeat findViewById.
     */
    class viewholder extends RecyclerView.ViewHolder {

        View root;

        TextView name, class_teacher, header;

        public viewholder(final View itemView) {
            super(itemView);
            this.root = itemView;

            name = (TextView) itemView.findViewById(R.id.name);
            class_teacher = (TextView) itemView.findViewById(R.id.classteacher);
            header = (TextView) itemView.findViewById(R.id.header);

        }

    }

}
