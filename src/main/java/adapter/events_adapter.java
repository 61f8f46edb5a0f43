/*
 * Fills a ListView with event_model rows, each showing the event's title, start and end dates and
 * description. Fonts are read once in the constructor. getView reuses a recycled row when one is
 * given, reads the item at that position and writes its fields into the row's four text views.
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

import data.event_model;

import java.util.List;

import support.FontTypeface;

public class events_adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView always see the current contents of the caller's
     * list.
     */
    private List<event_model> feedItems;


    // typefaces for the event rows
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;


    public events_adapter(Activity activity, List<event_model> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;

        // create an object of FontTypeface class for custom fonts
        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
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
        // Row ids are simply positions, not anything taken from the event itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first call and kept for the adapter's life.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row needs no clearing, because all four texts are overwritten on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.event_item_1, null);

        // row views
        final TextView name= (TextView) convertView.findViewById(R.id.title);
        final TextView startstamp= (TextView) convertView.findViewById(R.id.startdate);
        final TextView endstamp= (TextView) convertView.findViewById(R.id.enddate);
        final TextView statusMsg= (TextView) convertView.findViewById(R.id.description);

        // Applying typefaces
        name.setTypeface(headerTypeface);
        statusMsg.setTypeface(descriptionTypeface);
        startstamp.setTypeface(descriptionTypeface);
        endstamp.setTypeface(descriptionTypeface);

        event_model item = feedItems.get(position);

        name.setText(item.title);
        // TimeStamp
        endstamp.setText(activity.getResources().getString(R.string.end_date)+" : "+item.end_date);
        startstamp.setText(activity.getResources().getString(R.string.start_date)+" : "+item.date);

        statusMsg.setText(item.description);

        return convertView;
    }


}
