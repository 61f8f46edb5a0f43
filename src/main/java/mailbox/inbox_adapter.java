/*
 * Backs a ListView of inbox entries and can filter them by name. The list passed in is shown
 * directly and rewritten by filiter, while temp_array keeps the full set that filiter selects
 * from, and set_items adds to that set. Each row's avatar comes from the app-wide bitmap cache in
 * appcontroller, or else is requested by getimage_server, which decodes a Base64 image, caches it
 * under the item id and sets it on the row.
 */
package mailbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class inbox_adapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's own list, not a copy; filiter clears and refills it in place.
     */
    private List<FeedItem_inbox> feedItemInboxes;
    /**
     * Full set of entries that filiter draws from, so it must hold every item before a filter is
     * applied.
     */
    private List<FeedItem_inbox> temp_array;
    WeakReference<ImageView> reference;
    /**
     * Snapshots the starting items into temp_array so that clearing the shown list while filtering
     * doesn't lose them.
     */
    public inbox_adapter(Activity activity, List<FeedItem_inbox> feedItems) {
        Log.e("ok","ok");
        this.activity = activity;
        this.feedItemInboxes = feedItems;
        temp_array = new ArrayList<>();
        temp_array.addAll(feedItems);
    }

    /**
     * Adds to temp_array without clearing it, so passing the same items twice makes them appear
     * twice after a filter.
     */
    public void set_items(List<FeedItem_inbox> feedItems) {
        temp_array.addAll(feedItems);
    }

    @Override
    public int getCount() {
        return feedItemInboxes.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItemInboxes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call and never reuses convertView; the holder only carries the
     * avatar view into the image request.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.feed_inbox, null);
        holder = new ViewHolder();
        holder.pic = (CircularImageView) convertView.findViewById(R.id.user_pic);

        {
            convertView.setTag(holder);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);


        FeedItem_inbox item = feedItemInboxes.get(position);

        name.setText(item.getName());
        ImageView pic = (ImageView) convertView
                .findViewById(R.id.user_pic);
        // The placeholder stays until a cached or downloaded bitmap replaces it.
        pic.setImageResource(R.drawable.profile_head);

        timestamp.setText(item.getTimeStamp());
        // Cache key is the item id as a string, the same key getimage_server uses when storing the
        // bitmap.
        Bitmap bitmap_b = appcontroller.getInstance().getBitmap(item.getId()+"");
        if (bitmap_b != null) {
            holder.pic.setImageBitmap(bitmap_b);
        } else {
            getimage_server(holder.pic, item.getId(), reference);
        }
        return convertView;
    }

    static class ViewHolder {
        CircularImageView pic;
    }
    /**
     * POSTs tag "get_profile_pic" with the id as uid and expects
     * {"status":"success","data":<Base64 image>}. The reply arrives later, so the image is set on
     * whatever view was passed in at request time.
     */
    public void getimage_server(final ImageView v, final int id, WeakReference<ImageView> reference_s) {

        reference = new WeakReference<>(v);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.profile_head , null);

                JSONObject jobj;
                try {
                    Log.e("data", response);

                    jobj = new JSONObject(response);
                    // Any other status leaves the placeholder already set in getView.
                    if (jobj.getString("status").equals("success")) {
                        // NO_WRAP decodes text with no line breaks.
                        byte[] decodedString = Base64.decode(jobj.getString("data"), Base64.NO_WRAP);
                        InputStream inputStream = new ByteArrayInputStream(decodedString);

                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // Caching first lets later getView calls for this id skip the request.
                        appcontroller.getInstance().putBitmap(id+"", bitmap);
                        v.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {

                    // Malformed JSON, a missing key or a failed decode falls back to the
                    // placeholder.
                    v.setImageResource(R.drawable.profile_head );
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                v.setImageResource(R.drawable.profile_head);

            }
        })

        {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "get_profile_pic");
                params.put("uid", id + "");
                return params;
            }


        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Matching ignores case by lowering both sides with the default locale: "AN" matches "Dana"
     * and "Andrew". An empty query restores every item from temp_array, and the adapter is
     * refreshed in both cases.
     */
    public void filiter(String charText) {
        if (!temp_array.isEmpty())
            Log.e("list",temp_array.get(0).getName());
        charText = charText.toLowerCase(Locale.getDefault());
        Log.e("list",charText);
        feedItemInboxes.clear();
        if (charText.length() == 0) {
            feedItemInboxes.addAll(temp_array);
        } else {
            for (FeedItem_inbox wp : temp_array) {
                Log.e("list",wp.getName());
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    feedItemInboxes.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
