/*
 * RecyclerView adapter that shows inbox conversations, loads each avatar with Glide and opens a
 * detail screen on tap. The list passed to the constructor is displayed and rewritten by filiter,
 * which selects from temp_array. temp_array starts empty and is filled only by set_items, so
 * set_items must run before filtering, or any filter, even an empty one, leaves no rows. The
 * adapter itself is the click listener for every row and finds the tapped item through the
 * ViewHolder stored as the row's tag.
 */
package mailbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import support.FontTypeface;

import utilites.inbox_intent;

public class inbox_recycle_adapter extends RecyclerView.Adapter<inbox_recycle_adapter.ViewHolder>
    implements  View.OnClickListener{
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list, shown directly; filiter clears and refills it in place.
     */
    private List<FeedItem_inbox> feedItemInboxes;
    private List<FeedItem_inbox> temp_array;
    LinearLayout layout;
    TextView no_resultTextView;
    String auth_key;
    private final FontTypeface typefaces ;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface,tagTypeface;
    /**
     * Loads the four typefaces once here so that holders and bindings reuse them instead of
     * loading them per row.
     */
    public inbox_recycle_adapter(Activity activity, List<FeedItem_inbox> feedItems , String auth) {
        this.feedItemInboxes = feedItems;
        this.activity = activity;
        temp_array = new ArrayList<>();
        auth_key =auth;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_inbox, parent, false);
        // One shared listener for all rows; onClick tells them apart by the holder stored in the
        // tag below.
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        vh.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        // onClick casts this tag back to ViewHolder, so the tag must not be replaced.
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeedItem_inbox item = feedItemInboxes.get(position);
        holder.name.setText(item.getName());
        holder.timestamp.setText(item.getTimeStamp());
        // The sender field shows the item's url, which onClick also passes on as "from".
        holder.senderemail.setText(item.getUrl());
        holder.con_id.setText(item.getcon_id());
        holder.statusMsg.setText(item.getStatus());
        Log.e("statusMsg",item.getStatus());
        // Glide shows profile_head until the image at getImge loads, and dontAnimate skips the
        // fade so the circular view is drawn directly.
        Glide.with(activity).load(feedItemInboxes.get(position).getImge())
                .placeholder(R.drawable.profile_head)
                .dontAnimate()
                .into(holder.pic);
        holder.name.setTypeface(headerTypeface);
        holder.statusMsg.setTypeface(descriptionTypeface);

    }
    @Override
    public int getItemCount() {
        return feedItemInboxes.size();
    }

    @Override
    public void onClick(final View view) {
        try {
            ViewHolder vh = (ViewHolder) view.getTag();
            // getLayoutPosition is -1 when the row isn't laid out; the resulting
            // IndexOutOfBoundsException is caught below and the tap is ignored.
            FeedItem_inbox item = feedItemInboxes.get(vh.getLayoutPosition());
            Intent i = new Intent(activity, inbox_intent.class);
            i.putExtra("header", item.getName());
            i.putExtra("content", item.getStatus());
            i.putExtra("date", item.getTimeStamp());
            i.putExtra("from", item.getUrl());
            i.putExtra("con_id", item.getcon_id());
            // The detail screen receives name, status, time, url, conversation id and sender email
            // as extras.
            i.putExtra("sender_email", item.getsenderemail());

            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView pic;
        TextView name;
        TextView timestamp;
        TextView statusMsg;
        TextView senderemail;
        TextView con_id;
        TextView url;

        public ViewHolder(View itemView) {
            super(itemView);

            pic = (CircularImageView) itemView.findViewById(R.id.user_pic);
            name = (TextView) itemView.findViewById(R.id.name);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            statusMsg = (TextView) itemView.findViewById(R.id.txtStatusMsg);
            senderemail = (TextView) itemView.findViewById(R.id.senderemail);
            con_id = (TextView) itemView.findViewById(R.id.con_id);

            // Typefaces are set once per holder; onBindViewHolder sets name and status again on
            // each bind.
            name.setTypeface(headerTypeface);
            statusMsg.setTypeface(descriptionTypeface);
            timestamp.setTypeface(subheaderTypeface);
            senderemail.setTypeface(descriptionTypeface);
        }
    }
    /**
     * Rebuilds the shown list from temp_array, ignoring case with the default locale, and returns
     * true when nothing matched. Example: "ma" against names "Maria" and "Tom" leaves one row and
     * returns false; "xyz" leaves none and returns true.
     */
    public boolean filiter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.e("list",charText);
        feedItemInboxes.clear();
        boolean is_zero=  false;
        if (charText.length() == 0) {
            feedItemInboxes.addAll(temp_array);
        } else {
            for (FeedItem_inbox wp : temp_array) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    feedItemInboxes.add(wp);
                }
            }
        }
        if(feedItemInboxes.size()==0)
            is_zero =true;
        notifyDataSetChanged();
        return is_zero;
    }
    /**
     * Replaces the filter source completely, unlike inbox_adapter.set_items, which only appends.
     */
    public void set_items(List<FeedItem_inbox> feedItems) {
        temp_array.clear();
        temp_array.addAll(feedItems);
    }
}
