/*
 * Turns a list of courses_student_model entries into rows that show the course, batch and academic
 * year, plus a status icon and label. The constructor loads the typefaces once. getView then
 * inflates a fresh course_item row for each position, styles its labels and values, and maps the
 * item's status code to an icon and its text.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

public class adapter_courses_student extends BaseAdapter
{
    Activity activity;
    List<courses_student_model> coursesStudentModels;
    LayoutInflater inflater;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    /**
     * The list is stored by reference, so getCount and getView always reflect its current
     * contents.
     */
    public adapter_courses_student(Activity activity, List<courses_student_model> coursesStudentModels)
    {
        this.activity = activity;
        this.coursesStudentModels = coursesStudentModels;
        //get type faces for textviews
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return coursesStudentModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; getView reads the row data straight from
        // coursesStudentModels.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first getView call and reused for the rows after it.
        if (inflater == null)
        {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        courses_student_model item = new courses_student_model();
        item = coursesStudentModels.get(position);
        // convertView is not reused, so every call inflates a new row, without attaching it to the
        // parent.
        View view = inflater.inflate(R.layout.course_item, null);
        TextView batch = (TextView)view.findViewById(R.id.batch);
        TextView course = (TextView)view.findViewById(R.id.course);
        TextView acadeic_year = (TextView)view.findViewById(R.id.acedamic_year);
        TextView status = (TextView)view.findViewById(R.id.status);
        TextView course_label = (TextView)view.findViewById(R.id.course_label);
        TextView batch_label = (TextView)view.findViewById(R.id.batch_label);
        TextView academic_label = (TextView)view.findViewById(R.id.academic_label);
        ImageView img = (ImageView)view.findViewById(R.id.imageView);
        // set type faces
        course_label.setTypeface(subheaderTypeface);
        batch_label.setTypeface(subheaderTypeface);
        academic_label.setTypeface(subheaderTypeface);
        batch.setTypeface(descriptionTypeface);
        course.setTypeface(descriptionTypeface);
        acadeic_year.setTypeface(descriptionTypeface);
        status.setTypeface(descriptionTypeface);
       // status Text and image
        if(item.status.equals("1")==true)
        {
            img.setImageResource(R.drawable.ic_passed);
            status.setText(activity.getResources().getString(R.string.passed));
        }
        else if(item.status.equals("-1")==true)
        {
            img.setImageResource(R.drawable.ic_failed);
            status.setText(activity.getResources().getString(R.string.failed));
        }
        else if(item.status.equals("0")==true)
        {
            img.setImageResource(R.drawable.ic_inprocess);
            status.setText(activity.getResources().getString(R.string.in_progress));
        }
        else if(item.status.equals("2")==true)
        {
            img.setImageResource(R.drawable.ic_alumini);
            status.setText(activity.getResources().getString(R.string.alumini));
        }
        else if(item.status.equals("3")==true)
        {
            img.setImageResource(R.drawable.ic_iprev);
            status.setText(activity.getResources().getString(R.string.previous));
        }
        batch.setText(item.batch);
        course.setText(item.course);
        acadeic_year.setText(item.year);
        return view;
    }
}
