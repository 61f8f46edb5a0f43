/*
 * Fills download rows from each FeedItem's name, createdBy, timeStamp, description and url, and
 * ignores its other fields. The typefaces are resolved once in the constructor. getView reuses
 * recycled rows and sets every field's visibility and listener on each call. A tap on the open
 * link goes through open_file, which wraps the URL in an ACTION_VIEW intent and shows a toast if
 * nothing can handle it.
 */
package adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

/**
 * List adapter for the downloads screen. A row shows the title, who shared it, when, and the
 * optional description; its open link starts an ACTION_VIEW intent on the file's URL, and is
 * hidden when the item has no file.
 */
public class downloads_adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;
    private final Typeface headerTypeface, descriptionTypeface, tagTypeface;

    // Rows look the same for every user type; the parent's list is simply the child's files.
    public downloads_adapter(Activity activity, List<FeedItem> feedItems, String user_type) {
        this.activity = activity;
        this.feedItems = feedItems;
        FontTypeface typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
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
        // The row id is the position, not the item's server id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is filled again below, so nothing from its previous item may be left
        // unset.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.downloads_list_item, parent, false);

        TextView title = (TextView) convertView.findViewById(R.id.download_title);
        TextView created_by = (TextView) convertView.findViewById(R.id.download_created_by);
        TextView time = (TextView) convertView.findViewById(R.id.download_time);
        TextView description = (TextView) convertView.findViewById(R.id.download_description);
        TextView open = (TextView) convertView.findViewById(R.id.download_open);

        title.setTypeface(headerTypeface);
        created_by.setTypeface(tagTypeface);
        time.setTypeface(descriptionTypeface);
        description.setTypeface(descriptionTypeface);
        open.setTypeface(tagTypeface);

        final FeedItem item = feedItems.get(position);
        title.setText(item.getName());
        // createdBy is passed as the format argument of the posted_by string resource.
        created_by.setText(activity.getString(R.string.posted_by, item.getCreatedBy()));
        time.setText(item.getTimeStamp());

        // TextUtils.isEmpty treats null and "" alike, so in both cases the description is hidden.
        // Both branches set the visibility because a recycled row may still be visible from an
        // earlier item.
        if (!TextUtils.isEmpty(item.getDescription())) {
            description.setText(item.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        // The listener is cleared in the else branch so that a recycled row cannot open the
        // previous item's URL. The item is captured as final, so each listener opens its own row's
        // URL.
        if (!TextUtils.isEmpty(item.getUrl())) {
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open_file(item.getUrl());
                }
            });
        } else {
            open.setVisibility(View.GONE);
            open.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Hands the file's URL to whatever app views it (usually the browser, which downloads it).
     */
    private void open_file(String url) {
        // The URL is passed on as given, and the system picks the handling app from its scheme and
        // form.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
        }
    }
}
