/*
 * Shows a list of attendance_student_model entries as list rows, one row per entry. getCount
 * reports the list size. getView inflates a row layout, or reuses a recycled one, then sets fonts
 * and copies the entry's type, date and reason into the row. The adapter keeps a reference to the
 * caller's list rather than a copy, so rows show whatever that list holds when they are drawn.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

public class attendance_student_adapter extends BaseAdapter {

    Activity activity;
    List<attendance_student_model> models;
    LayoutInflater inflater;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;

    public attendance_student_adapter(Activity activity, List<attendance_student_model> model) {
        this.activity = activity;
        this.models = model;
        // The four typefaces are fetched once here and reused for every row, instead of being
        // looked up on each getView call.
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created on the first row request and kept for all later rows.
        if(inflater==null){
            inflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A non-null convertView is a recycled row of this same layout, so only its fonts and
        // texts need resetting below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.atttendance_student_item, null);
        }

        TextView type = (TextView) convertView.findViewById(R.id.leave_type);
        TextView date = (TextView) convertView.findViewById(R.id.leave_date);
        TextView reason= (TextView) convertView.findViewById(R.id.reason);
        TextView header_reason= (TextView) convertView.findViewById(R.id.header_reason);


        attendance_student_model item =models.get(position);
        type.setTypeface(headerTypeface);
        date.setTypeface(descriptionTypeface);
        reason.setTypeface(descriptionTypeface);
        header_reason.setTypeface(subheaderTypeface);

        type.setText(item.type);
        date.setText(item.date);
        reason.setText(item.reason);
        return convertView;
    }
}
