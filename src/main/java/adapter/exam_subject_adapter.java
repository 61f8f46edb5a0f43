/*
 * Shows one card per exam subject in a RecyclerView, filling title, marks and start and end times
 * from exam_subject_model entries and applying the shared font styles. The constructor reads the
 * stored user's type once through SQLiteHandler, and binding hides the manage button for user
 * types "1" and "2". Tapping manage opens ExamScore with the uid and batch id given at
 * construction plus the subject id, which binding stores as the tag of the name view and the click
 * handler reads back as text.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.ExamScore;
import exams.exam_subject_model;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class exam_subject_adapter  extends RecyclerView.Adapter<exam_subject_adapter.viewholder>{

    Activity activity;
    ArrayList<exam_subject_model> items;

    /*Fonts */
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    String uid;
    String batch_id;
    String exam_id;
    /**
     * Read once in the constructor and compared with equals on every bind, so it has to hold a
     * value by the time the first row is bound.
     */
    String user_type;


    /**
     * The list is kept by reference, so changes the caller makes to it reach the screen only after
     * a notify call on this adapter.
     */
    public exam_subject_adapter(ArrayList<exam_subject_model> items, String batch_id, String exam_group_id, String uid, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        exam_id = exam_group_id;
        this.uid = uid;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SQLiteHandler db;
        db = new SQLiteHandler(activity);
        HashMap<String,String> user = new HashMap<>();
        // The empty HashMap created above is replaced at once by the handler's result, and only
        // its "user_type" key is used.
        user = db.getUserDetails();
         user_type = user.get("user_type");
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params come from it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_subject,parent,false);
        exam_subject_adapter.viewholder ViewHolder = new exam_subject_adapter.viewholder(v);
        return ViewHolder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        holder.name.setText(items.get(position).getTitle());
        holder.max_mark.setText(items.get(position).getMax_mark());
        holder.min_mark.setText(items.get(position).getMin_mark());
        holder.start_time.setText(items.get(position).getStart_time());
        holder.end_time.setText(items.get(position).getEnd_time());
        // The holder's click listener has no position of its own, so the subject id is kept on the
        // name view's tag and read back when manage is tapped.
        holder.name.setTag(items.get(position).getId());

        // Types "1" and "2" remove the manage button from layout; any other type leaves the
        // visibility set in the layout.
        if (user_type.equals("2") || user_type.equals("1")){
            holder.manage_exam.setVisibility(View.GONE);
        }
        holder.name.setTypeface(headerTypeface);
        holder.start_time.setTypeface(descriptionTypeface);
        holder.end_time.setTypeface(descriptionTypeface);
        holder.min_mark.setTypeface(descriptionTypeface);
        holder.max_mark.setTypeface(descriptionTypeface);
        holder.start_time_header.setTypeface(subheaderTypeface);
        holder.end_time_header.setTypeface(subheaderTypeface);
        holder.max_mark_header.setTypeface(subheaderTypeface);
        holder.min_mark_header.setTypeface(subheaderTypeface);
        holder.manage_exam.setTypeface(headerTypeface);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder{

        TextView name,start_time,end_time,max_mark,min_mark,start_time_header,end_time_header,manage_exam,min_mark_header,max_mark_header;


        public viewholder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
            max_mark = (TextView) itemView.findViewById(R.id.max_mark);
            min_mark = (TextView) itemView.findViewById(R.id.min_mark);
            start_time_header = (TextView) itemView.findViewById(R.id.end_time_header);
            end_time_header = (TextView) itemView.findViewById(R.id.start_time_header);
            manage_exam = (TextView) itemView.findViewById(R.id.manage);
            min_mark_header = (TextView) itemView.findViewById(R.id.min_mark_header);
            max_mark_header = (TextView) itemView.findViewById(R.id.max_mark_header);

            // Set once per holder rather than per bind; because it reads the tag at click time, it
            // opens the subject the holder currently shows. Concatenating with "" turns the tag
            // into text, e.g. a tag of 42 becomes "42".
            manage_exam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(activity, ExamScore.class);
                    in.putExtra("uid", uid);
                    in.putExtra("batch_id",batch_id);
                    in.putExtra("exam_id",""+name.getTag());
                    activity.startActivity(in);
                }
            });
        }
    }
}
