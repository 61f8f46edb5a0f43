/*
 * Turns a list of list_student_model entries into rows that each show only the entry's name in the
 * header typeface. All four adapter methods read the list the caller passed in rather than a copy,
 * and the typeface is looked up once in the constructor and reused for every row.
 */
package adapter;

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

import menu_items.list_student_model;

import support.FontTypeface;

/**
 * Shows a teacher's batches by name. The list is held by reference, so the caller adds to it and
 * then calls notifyDataSetChanged.
 */
public class BatchListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;
    List<list_student_model> models;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;

    public BatchListAdapter(Activity activity, List<list_student_model> model, String auth_key) {
        this.activity = activity;
        this.models = model;
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's own getId rather than the position, so an item-click listener
        // that receives this id gets the batch's id directly.
        return models.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on the first row and kept for the later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, which is safe because the name text is set again on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.batch_list_item, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setTypeface(headerTypeface);
        name.setText(models.get(position).getName());
        return convertView;
    }
}
