/*
 * Lists exam groups in a RecyclerView and adapts each row to the signed-in user's type. The
 * constructor reads that type once from the local SQLite user details. onBindViewHolder writes the
 * group's texts and shows or hides the manage layout, the exam type header and the result button
 * by that type and the group's exam status. It also stores the group id as the tag of the name
 * view. Click listeners are set once per holder and read that tag when tapped, so a recycled
 * holder opens the group it currently shows. Row taps and manage open exam_subject, while the
 * result button opens StudentExamScore.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

import exams.StudentExamScore;
import exams.exam_group_model;
import exams.exam_subject;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;

public class exam_group_adapter extends RecyclerView.Adapter<exam_group_adapter.viewholder> {

    Activity activity;
    ArrayList<exam_group_model> items;

    String batch_id, uid;
    /**
     * The constructor overwrites this empty default. The value is only forwarded to
     * StudentExamScore by the result button.
     */
    String student_id="";
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;

    String type_id;
    String id;

    public exam_group_adapter(ArrayList<exam_group_model> items, String batch_id, String uid, Activity activity,String student_id) {
        this.items = items;
        this.activity = activity;
        this.batch_id = batch_id;
        this.uid = uid;
        this.student_id=student_id;

        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        SQLiteHandler sqLiteHandler=new SQLiteHandler(activity);
        // The new map is replaced by the handler's map on the next line. The "user_type" entry
        // must exist: toString on a missing, null entry throws NullPointerException, and the
        // adapter cannot be built.
        HashMap<String,String > hashMap=new HashMap<>();
        hashMap=sqLiteHandler.getUserDetails();
        // type_id stays fixed for the adapter's life, so every holder and every bind uses the same
        // user type.
        type_id=hashMap.get("user_type").toString();

    }


    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_group, parent, false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.is_date_published.setText(items.get(position).getIs_date());
        holder.is_result_published.setText(items.get(position).getIs_exam_published());
        holder.exam_type.setText(items.get(position).getType());
        holder.date.setText(items.get(position).getDate());
        // exam_status must not be null, because equals is called on it below.
        String exam_status=items.get(position).getExam_status();
        // user type 3: hide the exam group layout
        if(type_id.equals("3"))
        {
            // Type 3 hides only the layout. The header and result button stay as the layout
            // inflates them.
            holder.layout.setVisibility(View.GONE);
        }
        else if(type_id.equals("2")||type_id.equals("1")) // user types 1 and 2: hide layout and exam type header, show the result button
        {
            holder.layout.setVisibility(View.GONE);
            holder.header_examtype.setVisibility(View.GONE);
            holder.view_result.setVisibility(View.VISIBLE);
        }
        // result button only when the exam status is 1

        if(exam_status.equals("1"))
        {
            if(type_id.equals("2")||type_id.equals("1"))
            {
                holder.view_result.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(type_id.equals("2")||type_id.equals("1"))
            {
                holder.view_result.setVisibility(View.GONE);
            }
        }
        // Fonts are applied on every bind in this adapter rather than once when the holder is
        // created.
        holder.name.setTypeface(headerTypeface);
        holder.date.setTypeface(subheaderTypeface);
        holder.is_date_published.setTypeface(descriptionTypeface);
        holder.is_result_published.setTypeface(descriptionTypeface);
        holder.exam_type.setTypeface(descriptionTypeface);
        holder.manage.setTypeface(headerTypeface);
        holder.view_result.setTypeface(headerTypeface);
        // The tag links a row to its listeners, which were built once in the holder constructor.
        // They read name.getTag() at click time, so they use the id of the group currently bound.
        // An unset tag would be sent as the text "null" through the + "" concatenation.
        holder.name.setTag(items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class viewholder extends RecyclerView.ViewHolder {

        TextView name, is_date_published, is_result_published, exam_type, date;
        TextView manage, view_result;
        LinearLayout layout,header_examtype;
        LinearLayout result;

        public viewholder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            is_date_published = (TextView) itemView.findViewById(R.id.is_date_published);
            is_result_published = (TextView) itemView.findViewById(R.id.is_result_published);
            exam_type = (TextView) itemView.findViewById(R.id.exam_type);
            date = (TextView) itemView.findViewById(R.id.date);
            manage = (TextView) itemView.findViewById(R.id.manage);
            view_result = (TextView) itemView.findViewById(R.id.view_result);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_examgroup);
            header_examtype = (LinearLayout) itemView.findViewById(R.id.header_exam_type);
            // type_id is already set by the adapter constructor when holders are created. Type 2
            // users get no row tap and reach exam_subject only through the manage button.
            if(!type_id.equals("2"))
            {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, exam_subject.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("batch_id", batch_id);
                        intent.putExtra("exam_group_id", name.getTag() + "");

                        activity.startActivity(intent);
                    }
                });
            }

            // Manage opens the same screen with the same extras as a row tap, and it stays
            // available to every user type.
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, exam_subject.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("exam_group_id", name.getTag() + "");

                    activity.startActivity(intent);
                }
            });

            view_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two paths, the result screen also receives the student id
                    // given to the constructor.
                    Intent intent = new Intent(activity,StudentExamScore.class);
                    intent.putExtra("uid",uid);
                    intent.putExtra("batch_id",batch_id);
                    intent.putExtra("student_id",student_id);
                    intent.putExtra("exam_group_id",name.getTag()+"");
                    activity.startActivity(intent);

                }
            });
        }
    }

}
