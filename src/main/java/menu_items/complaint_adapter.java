/*
 * Binds a list of complaint_model objects into ListView rows. The constructor looks up the three
 * typefaces once, so getView only applies them. getView creates the inflater on first use and
 * inflates complaint_item only when the ListView passes no recycled row. It then finds the five
 * labels, styles them and fills them from the model at that position. Every label is set on each
 * call, because a recycled row still holds the text and visibility of the complaint it showed
 * before.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

/**
 * Shows one complaint per row: title, status, description, author and date. The list is held by
 * reference, so the caller adds to it and then calls notifyDataSetChanged.
 */
public class complaint_adapter extends BaseAdapter {
    Activity activity;
    List<complaint_model> models;
    LayoutInflater inflater;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface;

    /**
     * Only the caller's list reference is stored, so getCount and getView always read its current
     * contents.
     */
    public complaint_adapter(Activity activity, List<complaint_model> models) {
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
        // The position doubles as the id, so ids shift whenever complaints are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created on the first call and reused for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A null convertView means no row can be reused; otherwise the old row's labels are
        // overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.complaint_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView created_by = (TextView) convertView.findViewById(R.id.created_by);
        TextView date = (TextView) convertView.findViewById(R.id.date);

        title.setTypeface(headerTypeface);
        status.setTypeface(subheaderTypeface);
        description.setTypeface(descriptionTypeface);
        created_by.setTypeface(subheaderTypeface);
        date.setTypeface(subheaderTypeface);

        complaint_model item = models.get(position);
        title.setText(item.title);
        description.setText(item.description);
        created_by.setText(item.created_by);
        date.setText(item.date);
        // A complaint without a status leaves the label out rather than showing an empty box.
        if (TextUtils.isEmpty(item.status)) {
            status.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled row may have been hidden for an earlier
            // complaint that had no status.
            status.setVisibility(View.VISIBLE);
            status.setText(item.status);
        }
        return convertView;
    }
}
