/*
 * Lists batches, one row per teacher_exam_model with its name and class teacher, and opens the
 * exam_group screen when a row is tapped. Fonts are prepared once in the constructor and applied
 * to each row as it binds. On every bind, click listeners are set on both the row and its manage
 * view; each builds the same Intent with the uid from the constructor and that row's id under the
 * key batch_id.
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
import exams.teacher_exam_model;

import java.util.ArrayList;

import support.FontTypeface;

public class exam_teacher_adapter  extends RecyclerView.Adapter<exam_teacher_adapter.viewholder> {

    Activity activity;
    ArrayList<teacher_exam_model> items;
    String uid;
    String batch_id;

    /*Fonts */
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;


    /**
     * Loads the three typefaces once so that binding reuses them instead of creating new ones for
     * every row.
     */
    public exam_teacher_adapter(ArrayList<teacher_exam_model> items,Activity activity, String uid) {
        this.items = items;
        this.activity = activity;
        this.uid = uid;
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_teacher,parent,false);
        exam_teacher_adapter.viewholder ViewHolder = new exam_teacher_adapter.viewholder(v);
        return ViewHolder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        holder.name.setText(items.get(position).getName());
        holder.class_teacher.setText(items.get(position).getClass_teacher());
        holder.name.setTypeface(headerTypeface);
        holder.class_teacher.setTypeface(descriptionTypeface);
        holder.header.setTypeface(subheaderTypeface);
        holder.view.setTypeface(subheaderTypeface);

        // Set on every bind and capturing this position, so a reused holder opens the batch of the
        // row it now shows rather than the one it showed before.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity,exam_group.class);
                in.putExtra("uid",uid);
                // The row's own id is what goes out as batch_id; the list must still hold this
                // position when the tap happens.
                in.putExtra("batch_id",items.get(position).getId());
                activity.startActivity(in);
            }
        });
        // The manage view starts the same screen with the same extras as tapping anywhere on the
        // row.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity,exam_group.class);
                in.putExtra("uid",uid);
                in.putExtra("batch_id",items.get(position).getId());
                activity.startActivity(in);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder{
        TextView name,class_teacher,header,view;
        /**
         * The item view itself, kept so binding can attach the row-wide click listener without a
         * lookup.
         */
        View root;

        public viewholder(View itemView) {
            super(itemView);

            root = itemView;

            name = (TextView) itemView.findViewById(R.id.name);
            class_teacher = (TextView) itemView.findViewById(R.id.classteacher);
            header = (TextView) itemView.findViewById(R.id.header);
            view = (TextView) itemView.findViewById(R.id.manage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(activity, exam_group.class);
                    in.putExtra("uid",uid);
                    in.putExtra("batch_id",batch_id);
                    activity.startActivity(in);
                }
            });
        }

    }
}
