/*
 * Backs a ListView of inbox messages from a list of FeedItem objects. getView reuses a recycled
 * row when the list hands one in, fills sender name, email, conversation id, timestamp, message
 * and link, and hides the message or link when it is absent. Each row also gets a round badge
 * showing the first letter of the sender's name in upper case on a color from the Material
 * palette. Item ids are the list positions.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.jaltetor.omar.R;

import java.util.List;

public class inbox_adapter extends BaseAdapter {

    private Activity activity;

    /**
     * Created on the first getView call from the activity's inflater service and kept for every
     * later row.
     */
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;

    public inbox_adapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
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
        // Ids are positions, so a row's id changes whenever items are inserted or removed above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation happens only for a null convertView; a recycled row is refilled in place, so
        // each field below is overwritten or hidden on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_inbox, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        ImageView profilePic =  (ImageView) convertView
                .findViewById(R.id.user_pic);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);
        TextView senderemail = (TextView) convertView.findViewById(R.id.senderemail);
        TextView con_id = (TextView) convertView.findViewById(R.id.con_id);

        FeedItem item = feedItems.get(position);

        senderemail.setText(item.getsenderemail());
        con_id.setText(item.getcon_id());
        name.setText(item.getName());
        ImageView profilePic1 = (ImageView) convertView.findViewById(R.id.stamp);
        // Four faces come from asset paths named in string resources: semibold for the name,
        // regular for the message, light italic for the date and light for the email.
        Typeface face = Typeface.createFromAsset(activity.getAssets(), activity.getApplicationContext().getResources().getString(R.string.semibold_opensan));
        Typeface face1 = Typeface.createFromAsset(activity.getAssets(), activity.getApplicationContext().getResources().getString(R.string.regular_opensan));
        Typeface face_date = Typeface.createFromAsset(activity.getAssets(), activity.getApplicationContext().getResources().getString(R.string.light_italic_opensan));
        Typeface face_email = Typeface.createFromAsset(activity.getAssets(), activity.getApplicationContext().getResources().getString(R.string.light_opensan));

        name.setTypeface(face);
        statusMsg.setTypeface(face1);
        timestamp.setTypeface(face_date);
        senderemail.setTypeface(face_email);
        timestamp.setText(item.getTimeStamp());


        // Chcek for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            // The status is parsed as HTML, so markup in it shows as styled text;
            // TextUtils.isEmpty treats null and "" alike, and both hide the view.
            statusMsg.setText(Html.fromHtml(item.getStatus()));
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getUrl() != null) {
            // Only null hides the link; an empty string leaves the view visible but blank.
            url.setText(item.getUrl());
            url.setVisibility(View.VISIBLE);

        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }

        // MATERIAL is a fixed palette, and getRandomColor picks from it on each call, so the same
        // sender's badge can change color each time the row is drawn.
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // generate random color
        int color1 = generator.getRandomColor();

        // The letter comes from the trimmed name: "  sam " gives "S" after toUpperCase, while a
        // name of only spaces gives a badge with color and no letter.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .toUpperCase()

                .endConfig()
                .buildRound(item.getName().trim().isEmpty() ? "" : item.getName().trim().substring(0, 1), color1);

        profilePic1.setImageDrawable(drawable);


        return convertView;
    }


}
