/*
 * Shows a mixed dashboard feed in a RecyclerView, where each dashboard_model's tag picks one of
 * three row kinds: news, inbox or events. getItemViewType maps the tag to a number, and
 * onCreateViewHolder inflates the matching layout into the matching holder. onBindViewHolder casts
 * the holder back by that same number and fills it. The holders are inner classes, so their
 * constructors apply the adapter's typefaces once per created view rather than on every bind.
 * Tapping a row or an inbox button starts another screen through an Intent built from the item's
 * fields, followed by the same slide transition.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.omar.R;
import com.jaltetor.omar.compose;

import data.dashboard_model;

import fragments.event_calender;

import java.util.ArrayList;

import support.FontTypeface;

import utilites.inbox_intent;
import utilites.news_intent;

public class dashboard_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Held by reference and not copied. Callers that change this list must notify the adapter so
     * RecyclerView rebinds.
     */
    ArrayList<dashboard_model> items;

    /**
     * All four fonts are resolved once in the constructor and read by the holder constructors.
     */
    FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;

    public dashboard_adapter(Activity activity, ArrayList<dashboard_model> items) {
        this.activity = activity;
        this.items = items;

        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive and needs a non-null tag. Example: "news" gives 0 and
        // "inbox" gives 1. Any other value, including "News" or an empty string, falls to 2 and is
        // shown as an event row.
        if (items.get(position).getTag().equals("news")) {
            return 0;
        } else if (items.get(position).getTag().equals("inbox")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // These numbers must match getItemViewType. Each number is paired with one layout and one
        // holder class, and the casts in onBindViewHolder rely on that pairing.
        if (viewType == 0) {
            // Passing the parent with attachToRoot false lets the layout's own size params apply.
            // RecyclerView attaches the view itself.
            View v = LayoutInflater.from(activity).inflate(R.layout.dashboard_news_item, parent, false);
            holder = new viewholder_news(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.dashboard_inbox_item, parent, false);
            holder = new viewholder_inbox(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.dashboard_event_item, parent, false);
            holder = new viewholder_events(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's own view type. That type was set from getItemViewType when
        // the holder was created for this kind of row.
        if (holder.getItemViewType() == 0) {
            viewholder_news news_holder = (viewholder_news) holder;
            news_holder.title.setText(items.get(position).getTitle());
            news_holder.message.setText(items.get(position).getMessage());
            news_holder.date.setText(items.get(position).getDate());
            // Each bind sets a new listener that replaces the previous one, so a recycled holder
            // opens the item it currently shows. The listener reads items at the position captured
            // when it was bound.
            news_holder.newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // News intent
                    Intent intent = new Intent(activity, news_intent.class);
                    // Every dashboard row intent carries a marker extra whose key and value are
                    // the same string, alongside the item's fields.
                    intent.putExtra("INTENT_STUDENT_DASHBOARD", "INTENT_STUDENT_DASHBOARD");
                    intent.putExtra("header",items.get(position).getTitle());
                    intent.putExtra("date",items.get(position).getDate());
                    intent.putExtra("created_by",items.get(position).getCreated_by());
                    intent.putExtra("content",items.get(position).getMessage());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                }
            });
        } else if (holder.getItemViewType() == 1) {
            viewholder_inbox inbox_holder = (viewholder_inbox) holder;
            inbox_holder.title.setText(items.get(position).getTitle());
            inbox_holder.message.setText(items.get(position).getMessage());
            inbox_holder.date.setText(items.get(position).getName());
            inbox_holder.name.setText(items.get(position).getDate());

            // The sender picture loads asynchronously, with profile_head shown until it arrives or
            // when the load fails.
            Glide.with(activity)
                    .load(items.get(position).getImage())
                    .placeholder(R.drawable.profile_head)
                    .dontAnimate()
                    .into(inbox_holder.image);
            inbox_holder.inboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inbox intent

                    Intent intent = new Intent(activity, inbox_intent.class);

                    intent.putExtra("INTENT_STUDENT_DASHBOARD","INTENT_STUDENT_DASHBOARD");
                    intent.putExtra("header",items.get(position).getTitle());
                    intent.putExtra("date",items.get(position).getDate());
                    intent.putExtra("content",items.get(position).getMessage());
                    intent.putExtra("from",items.get(position).getName());
                    intent.putExtra("sender_email",items.get(position).getSenderEmail());
                    intent.putExtra("con_id",items.get(position).getId());

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                }
            });

            // Forward opens compose with the subject and body taken from the item and an empty
            // con_id. Reply sends the item's id and sender email with an empty body. Both use the
            // INTENT_MAIL_DASHBOARD marker instead of the student one.
            inbox_holder.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(activity,compose.class);
                    i.putExtra("subject",items.get(position).getTitle());
                    i.putExtra("compose",items.get(position).getMessage());
                    i.putExtra("INTENT_MAIL_DASHBOARD","INTENT_MAIL_DASHBOARD");
                    i.putExtra("con_id","");
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                }
            });

            inbox_holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, compose.class);
                    i.putExtra("to", items.get(position).getTitle());
                    i.putExtra("compose", "");
                    i.putExtra("INTENT_MAIL_DASHBOARD", "INTENT_MAIL_DASHBOARD");
                    i.putExtra("con_id", items.get(position).getId());
                    i.putExtra("sender_email", items.get(position).getSenderEmail());
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                }
            });


        } else if (holder.getItemViewType() == 2) {
            viewholder_events events_holder = (viewholder_events) holder;
            events_holder.title.setText(items.get(position).getTitle());
            events_holder.message.setText(items.get(position).getMessage());
            events_holder.date.setText(items.get(position).getDate());
            events_holder.timing.setText(items.get(position).getTiming());
            events_holder.eventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // events intent
                    Intent intent = new Intent(activity, event_calender.class);
                    intent.putExtra("INTENT_STUDENT_DASHBOARD", "INTENT_STUDENT_DASHBOARD");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it reflects any additions made to it
        // before the next layout pass.
        return items.size();
    }

    class viewholder_news extends RecyclerView.ViewHolder {

        /**
         * Views are found once at creation. onBindViewHolder only sets text and listeners on these
         * fields.
         */
        TextView title, message, tag, date;
        LinearLayout newsLayout;

        public viewholder_news(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            tag = (TextView) itemView.findViewById(R.id.tag);
            date = (TextView) itemView.findViewById(R.id.date);
            newsLayout = (LinearLayout) itemView.findViewById(R.id.newsLayout);

            title.setTypeface(headerTypeface);
            message.setTypeface(descriptionTypeface);
            date.setTypeface(subheaderTypeface);
            tag.setTypeface(tagTypeface);
        }
    }

    class viewholder_inbox extends RecyclerView.ViewHolder {
        /**
         * replyButton and forwardButton are TextViews acting as buttons. Their click listeners are
         * attached on each bind, not here.
         */
        TextView title, message, replyButton, forwardButton, date, name;
        ImageView image;
        RelativeLayout inboxLayout;

        public viewholder_inbox(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            replyButton = (TextView) itemView.findViewById(R.id.replyButton);
            forwardButton = (TextView) itemView.findViewById(R.id.forwardButton);
            date = (TextView) itemView.findViewById(R.id.date);
            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            inboxLayout = (RelativeLayout) itemView.findViewById(R.id.inboxLayout);

            title.setTypeface(headerTypeface);
            message.setTypeface(descriptionTypeface);
            date.setTypeface(subheaderTypeface);
            name.setTypeface(subheaderTypeface);
            replyButton.setTypeface(headerTypeface);
            forwardButton.setTypeface(headerTypeface);
        }
    }

    class viewholder_events extends RecyclerView.ViewHolder {

        /**
         * The tag and timing views both use the tag font. Only timing gets text in
         * onBindViewHolder.
         */
        TextView title, message, tag, date, timing;
        ImageView image;
        LinearLayout eventLayout;

        public viewholder_events(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            tag = (TextView) itemView.findViewById(R.id.tag);
            date = (TextView) itemView.findViewById(R.id.date);
            timing = (TextView) itemView.findViewById(R.id.timing);
            eventLayout = (LinearLayout) itemView.findViewById(R.id.eventLayout);

            title.setTypeface(headerTypeface);
            message.setTypeface(descriptionTypeface);
            date.setTypeface(subheaderTypeface);
            tag.setTypeface(tagTypeface);
            timing.setTypeface(tagTypeface);
        }
    }
}
