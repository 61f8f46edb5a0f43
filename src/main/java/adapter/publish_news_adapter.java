/*
 * Shows pending FeedItem entries with their name, status and timeStamp, and styles the publish
 * button in each row. The typefaces are resolved once in the constructor. getItemId returns only
 * the position, so getid is the way to turn a position into the item's server id.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

/**
 * List adapter for pending news. Each row shows the title, the text and the date, and a publish
 * button whose android:onClick="click" is handled by the hosting activity.
 */
public class publish_news_adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;

    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;

    public publish_news_adapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;

        FontTypeface typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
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
        // This is the position, not the server id; use getid to get the server id.
        return position;
    }

    /**
     * The server id of the news item shown at this position.
     */
    public int getid(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list, so callers
        // must pass a position that is currently shown.
        return feedItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, and all three texts are set again below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.publish_news_item, parent, false);

        TextView title = (TextView) convertView.findViewById(R.id.name);
        TextView content = (TextView) convertView.findViewById(R.id.txtStatusMsg);
        TextView date = (TextView) convertView.findViewById(R.id.timestamp);
        // The button's text is not set here, so it keeps the label from the layout and only its
        // typeface changes.
        Button publish = (Button) convertView.findViewById(R.id.publish);

        title.setTypeface(headerTypeface);
        content.setTypeface(descriptionTypeface);
        date.setTypeface(subheaderTypeface);
        publish.setTypeface(subheaderTypeface);

        FeedItem item = feedItems.get(position);
        title.setText(item.getName());
        content.setText(item.getStatus());
        // Unlike news_adapter, these rows show no author line.
        date.setText(item.getTimeStamp());

        return convertView;
    }
}
