/*
 * Binds a list of ExamScoreModel entries to RecyclerView rows inflated from the examscore layout.
 * Each row shows name, mark, grade, remark and a picture loaded with Glide. The mark and grade
 * sections are hidden when their value is null. A "No Grades" grade or an empty remark is replaced
 * by localized text from string resources. Typefaces are looked up once in the constructor and
 * applied on every bind.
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

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import exams.ExamScoreModel;

import java.util.ArrayList;

import support.FontTypeface;

public class ExamScoreAdapter extends RecyclerView.Adapter<ExamScoreAdapter.viewholder> {


    ArrayList<ExamScoreModel> items;
    Activity activity;
    String uid;
    String auth_key;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;

    /**
     * The list is stored by reference, not copied, so getItemCount follows later changes the
     * caller makes to it.
     */
    public ExamScoreAdapter(ArrayList<ExamScoreModel> items, Activity activity, String uid, String auth_key ) {
        this.items = items;
        this.activity = activity;
        this.uid=uid;
        this.auth_key = auth_key;

        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.examscore,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        // The item id is tagged onto the name view, so code holding only that view can find which
        // score the row shows.
        holder.name.setTag(items.get(position).getId());
        holder.name.setText(items.get(position).getName());

        // Visibility is set in both branches because recycled holders keep the state of their
        // previous row. Setting only GONE would leave a reused row hidden.
        if(items.get(position).getMark() == null){
            holder.mark_layout.setVisibility(View.GONE);
        } else {
            holder.mark_layout.setVisibility(View.VISIBLE);
        }

        if(items.get(position).getGrade() == null){
            holder.grade_layout.setVisibility(View.GONE);
        } else {
            holder.grade_layout.setVisibility(View.VISIBLE);
        }

        // Grade text is set only when the grade is non-null. For a null grade the layout is
        // already hidden, so leftover text from a recycled row stays invisible.
        if(items.get(position).getGrade()!=null) {
            // Only the exact literal "No Grades" is swapped for the localized string. Any other
            // grade is shown as given.
            if(items.get(position).getGrade().equals("No Grades")) {
                holder.grade.setText(activity.getResources().getString(R.string.no_grades));
            }else {
                holder.grade.setText(items.get(position).getGrade());
            }
        }
        // A null mark reaches setText, which shows empty text inside the section hidden above.
        holder.mark.setText(items.get(position).getMark());

        // getRemark() must not return null here, or isEmpty throws.
        if(items.get(position).getRemark().isEmpty()) {
            holder.remark.setText(activity.getResources().getString(R.string.no_remarks));
        }
        else {
            holder.remark.setText(items.get(position).getRemark());
        }

        // profile_head is shown while the picture loads, and dontAnimate turns off the fade-in
        // when it arrives.
        Glide.with(activity).load(items.get(position).getImage()).placeholder(R.drawable.profile_head).dontAnimate().into(holder.pic);

        holder.name.setTypeface(headerTypeface);
        holder.mark.setTypeface(descriptionTypeface);
        holder.remark.setTypeface(subheaderTypeface);
        holder.grade.setTypeface(descriptionTypeface);
        holder.mark_header.setTypeface(headerTypeface);
        holder.grade_header.setTypeface(headerTypeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row's views once per inflation, so binds do not repeat findViewById.
     */
    class viewholder extends RecyclerView.ViewHolder{
        TextView name,mark,grade,remark,mark_header,grade_header;
        LinearLayout mark_layout,grade_layout;
        CircularImageView pic;
        public viewholder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.name);
            mark=(TextView)itemView.findViewById(R.id.mark);
            grade=(TextView)itemView.findViewById(R.id.grade);
            remark=(TextView)itemView.findViewById(R.id.remark);
            mark_header=(TextView)itemView.findViewById(R.id.mark_header);
            grade_header=(TextView)itemView.findViewById(R.id.grade_header);
            mark_layout = (LinearLayout)itemView.findViewById(R.id.mark_layout);
            grade_layout = (LinearLayout)itemView.findViewById(R.id.grade_layout);
            pic=(CircularImageView)itemView.findViewById(R.id.pic);
        }
    }
}
