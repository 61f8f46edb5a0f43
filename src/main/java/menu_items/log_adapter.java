/*
 * Binds log_model entries to ListView rows. The typefaces are fetched once in the constructor, and
 * the inflater is created on the first getView call. log_item is inflated only when no recycled
 * row is passed in. Each call then looks up the four labels, applies the typefaces and writes all
 * four texts, so a reused row never keeps an earlier entry's values.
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

/**
 * Shows one log entry per row: its category, comment, author and date. The list is held by
 * reference, so the caller adds to it and then calls notifyDataSetChanged.
 */
public class log_adapter extends BaseAdapter {
    Activity activity;
    List<log_model> models;
    LayoutInflater inflater;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface;

    public log_adapter(Activity activity, List<log_model> models) {
        this.activity = activity;
        this.models = models;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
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
        // Ids are just positions, so they shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // With attachToRoot false the ListView adds the row itself, while the parent still
        // supplies the layout params.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.log_item, parent, false);
        }

        TextView category = (TextView) convertView.findViewById(R.id.category);
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        TextView created_by = (TextView) convertView.findViewById(R.id.created_by);
        TextView date = (TextView) convertView.findViewById(R.id.date);

        category.setTypeface(headerTypeface);
        comment.setTypeface(descriptionTypeface);
        created_by.setTypeface(subheaderTypeface);
        date.setTypeface(subheaderTypeface);

        // position comes from the ListView within 0..getCount()-1, so get reads an existing entry
        // as long as the list matches what the adapter last reported.
        log_model item = models.get(position);
        category.setText(item.category);
        comment.setText(item.comment);
        created_by.setText(item.created_by);
        date.setText(item.date);
        return convertView;
    }
}
