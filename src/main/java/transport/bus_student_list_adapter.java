/*
 * Binds a list of bus_attendance_model students to rows that show a photo, a name and a
 * CircularProgressButton, and records attendance by toggling each item's status between "1"
 * (present) and "0". The rows come from feedItemInboxes, which is the list object the caller
 * passed in. set_items fills a separate full copy, temp_array, and filiter rebuilds the displayed
 * list in place from that copy, so set_items must run before filiter or filtering empties the
 * rows. Status changes are written straight into the model objects, so anyone holding those
 * instances sees them.
 */
package transport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd.CircularProgressButton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import support.FontTypeface;

public class bus_student_list_adapter extends RecyclerView.Adapter<bus_student_list_adapter.ViewHolder> implements View.OnClickListener {
    /**
     * Displayed rows; this is the caller's own list object, and filiter clears and refills it in
     * place.
     */
    private List<bus_attendance_model> feedItemInboxes;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Unfiltered copy that filiter draws from; only set_items adds to it and nothing here clears
     * it, so repeated calls append duplicates.
     */
    private List<bus_attendance_model> temp_array;
    private final FontTypeface typeface;
    private final Typeface headerTypeface,subheaderTypeface;
    private String auth_key;

    public bus_student_list_adapter(Activity activity, List<bus_attendance_model> feedItemInboxes) {
        this.feedItemInboxes = feedItemInboxes;
        this.activity = activity;
        temp_array = new ArrayList<bus_attendance_model>();
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        SharedPreferences prefs = activity.getSharedPreferences("SHARE_KEY", Activity.MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_attendance_feed, parent, false);
        // The adapter itself is the row click listener; the tag lets onClick get the holder back
        // from the clicked view.
        customView.setOnClickListener(this);
        ViewHolder viewholder = new ViewHolder(customView);
        customView.setTag(viewholder);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final bus_attendance_model feedItemInbox = feedItemInboxes.get(position);
        holder.name.setText(feedItemInbox.getName());
        Glide.with(activity).load(feedItemInbox.image).placeholder(R.drawable.profile_head).dontAnimate().into(holder.pic);
        // Progress 100 shows the button as completed (present) and 0 as idle; status must be
        // non-null or equals throws here.
        if(feedItemInbox.status.equals("1")){
            holder.present.setProgress(100);
        }
        else{
            holder.present.setProgress(0);
        }
        // Indeterminate mode applies to the intermediate value 50 that the click handler below
        // sets.
        holder.present.setIndeterminateProgressMode(true);
        holder.present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured when the row is bound, so a filiter that changes the list
                // before or during a click still marks this row's student.
                if(feedItemInbox.status.equals("1")){
                    holder.present.setProgress(0);
                    feedItemInbox.status = "0";
                }
                else {
                    // show progress briefly before marking the student present
                    holder.present.setProgress(50);
                    // The Handler is created on the UI thread during a click, so the delayed step
                    // also runs there. Trace: tapping an absent student sets 50 now, then after
                    // 600 ms sets progress 100 and status "1"; tapping again sets 0 and "0" at
                    // once. A second tap within the 600 ms still sees "0", so it posts another
                    // delayed step.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.present.setProgress(100);
                            feedItemInbox.status = "1";
                        }
                    }, 600);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemInboxes.size();
    }

    @Override
    public void onClick(View view) {
        try {
            RecyclerView.ViewHolder Holder = (RecyclerView.ViewHolder) view.getTag();
            int Position = Holder.getLayoutPosition();
            bus_attendance_model feeditem = feedItemInboxes.get(Position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean filiter(String text) {
        // Lower-cased with the default locale, as are the names below, so matching ignores case:
        // typing "KUM" keeps any name containing "kum".
        text = text.toString().toLowerCase(Locale.getDefault());
        Log.e("list", text);

        // Empty text restores every student from temp_array; otherwise only names containing the
        // text are kept, in temp_array order.
        feedItemInboxes.clear();

        if( text.length() == 0){
            feedItemInboxes.addAll(temp_array);
        }
        else {

            for (bus_attendance_model feedItem : temp_array) {
                if (feedItem.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    feedItemInboxes.add(feedItem);
                }
            }
        }
        boolean match_found;
        // Returns true when no row is left after filtering and false when at least one remains;
        // notifyDataSetChanged redraws the rows in both cases.
        if(feedItemInboxes.size() == 0){
            match_found = true;
        }
        else{
            match_found = false;
        }
        notifyDataSetChanged();
        return match_found;
    }

    /**
     * Appends without clearing, so calling it twice doubles the students in later filiter results;
     * it neither changes the displayed rows nor notifies.
     */
    public void set_items(List<bus_attendance_model> students) {
        temp_array.addAll(students);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView pic;
        TextView name;
        CircularProgressButton present;

        public ViewHolder(View view) {
            super(view);
            pic = (CircularImageView) view.findViewById(R.id.user_pic);
            name = (TextView) view.findViewById(R.id.name);
            present = (CircularProgressButton) view.findViewById(R.id.present);
            // Fonts come from the enclosing adapter, which is why ViewHolder is an inner,
            // non-static class.
            name.setTypeface(subheaderTypeface);
            present.setTypeface(headerTypeface);
        }
    }
}
