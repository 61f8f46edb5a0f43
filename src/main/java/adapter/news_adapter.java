/*
 * Fills news rows from each FeedItem's name, status, timeStamp and createdBy. The typefaces are
 * resolved once in the constructor and applied again on each getView call. Each row is either
 * freshly inflated or recycled, and its three texts and the author line are always set again.
 */
package adapter;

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
 * List adapter for published news. Each row shows the title (R.id.name), the text
 * (R.id.txtStatusMsg), the date (R.id.timestamp) and the author; the news screen reads the first
 * three back from the clicked row.
 */
public class news_adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;
    private final Typeface headerTypeface, descriptionTypeface, italicTypeface;

    public news_adapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
        FontTypeface typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        italicTypeface = typefaces.getItalicTypeface();
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated only when none is offered for recycling.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView statusMsg = (TextView) convertView.findViewById(R.id.txtStatusMsg);
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        TextView created_by = (TextView) convertView.findViewById(R.id.created_by);

        name.setTypeface(headerTypeface);
        statusMsg.setTypeface(descriptionTypeface);
        timestamp.setTypeface(descriptionTypeface);
        created_by.setTypeface(italicTypeface);

        FeedItem item = feedItems.get(position);
        name.setText(item.getName());
        // The FeedItem status field holds the news body text.
        statusMsg.setText(item.getStatus());
        timestamp.setText(item.getTimeStamp());

        // Every row is set again, so a recycled row never keeps the previous author.
        if (!TextUtils.isEmpty(item.getCreatedBy())) {
            // createdBy becomes the argument of the posted_by string. If it is null or empty, the
            // line is hidden rather than showing a label with no name.
            created_by.setText(activity.getString(R.string.posted_by, item.getCreatedBy()));
            created_by.setVisibility(View.VISIBLE);
        } else {
            created_by.setVisibility(View.GONE);
        }
        return convertView;
    }
}
