/*
 * Activity that lists pending news items fetched from the server and lets the user publish them
 * one at a time. On creation it reads an auth key from shared preferences and the user record from
 * local SQLite, then posts a "pending_news" request. The reply's "news" array becomes FeedItems in
 * a list that the adapter also holds. A row button calls click, which sends "publish_news" for
 * that row's id and drops the row once the server confirms. A failed initial load shows a Warning,
 * and its retry callback removes it and loads again.
 */
package utilites;

import Database.SQLiteHandler;

import adapter.FeedItem;
import adapter.publish_news_adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import fragments.news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

/**
 * Implementing Warning.callback lets the Warning built in onCreate call retry() on this activity.
 */
public class publish_news extends AppCompatActivity implements Warning.callback {
    private ListView listView;
    private Toolbar toolbar;
    private publish_news_adapter listAdapter;
    /**
     * The same list instance is handed to listAdapter, so every add or remove here must be
     * followed by notifyDataSetChanged for the ListView to match.
     */
    private List<FeedItem> feedItems;
    /**
     * Shown by click and cancelled by either listener of the publish request, so it covers exactly
     * one request at a time.
     */
    private ProgressDialog dialog;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private Button publish;
    private ImageView empty;
    private TextView txt_empty;
    private ProgressBar progressBar;
    private String auth_key;
    private LinearLayout root;
    private Warning warning;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_publish);


        SharedPreferences pref = getSharedPreferences("SHARE_KEY",
                Context.MODE_PRIVATE);
        // Read once here; both requests send this value as the Authorization-Key header.
        auth_key = pref.getString("AUTH_KEY", "");

        root = (LinearLayout)findViewById(R.id.root);
        warning = new Warning(this,root,this);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.Publishing_News));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.publish_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.newslist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        db = new SQLiteHandler(this);
        // Must be loaded before any request is queued, since both getParams overrides read "uid"
        // from this map when Volley builds the body.
        user = db.getUserDetails();

        feedItems = new ArrayList<>();
        listAdapter = new publish_news_adapter(this, feedItems);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The progress bar is hidden by both the success and error listeners, so it disappears
        // whatever the outcome.
        connectServer();
    }

    /**
     * Posts tag "pending_news" with the stored uid; the listener hands the body to parsejson, and
     * a failure shows the network warning.
     */
    private void connectServer() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.e("set", response);
                if (response != null) {
                    parsejson(response);
                }
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The user's retry choice on this warning comes back through retry(), which calls
                // connectServer again.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                String uid = user.get("uid");
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "pending_news");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };

        // Queued with Volley's default retry policy, unlike the publish request, which sets its
        // own.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Every menu item, including the up arrow, opens news with NEW_TASK and CLEAR_TASK, which
     * replaces the task's existing activities.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent homeIntent = new Intent(this, news.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent); // OPEN ANOTHER WINDOW.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects an object with a "news" array whose elements each carry id, title, content and
     * created_at; rows are appended to feedItems without clearing earlier ones.
     */
    void parsejson(String response) {
        Log.d("news", response);
        try {

            JSONObject news = new JSONObject(response);
            if (news != null) {
                Log.e("set", "empty");
                // A body without a "news" array throws here and goes straight to the catch, so
                // nothing is added.
                JSONArray feedArray = news.getJSONArray("news");

                //empty
                if (feedArray.length() == 0) {
                   // The warning is shown, and the loop below then runs zero times, leaving the
                   // list empty.
                   warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
                }

                // A missing field in any element aborts the rest of the loop; items added before it
                // stay in feedItems, and the catch below notifies the adapter of them.
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    Log.e("set", feedObj.getString("title"));

                    FeedItem item = new FeedItem();
                    item.setId(feedObj.getInt("id"));
                    item.setName(feedObj.getString("title"));

                    // The "content" text is stored in the status field, which the adapter shows
                    // for the row.
                    item.setStatus(feedObj.getString("content"));

                    item.setTimeStamp(feedObj.getString("created_at"));

                    feedItems.add(item);
                }

                // notify data changes to list adapater
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // Also notifies here so rows parsed before the failing element still appear, for
            // example two rows if the third lacks "title".
            listAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Called from a button inside a row: the button's parent is the row view, and its list
     * position indexes the adapter. Tapping the third row gives position 2, so getid(2) supplies
     * the news id.
     */
    public void click(View v) {
        dialog.show();
        int position = listView.getPositionForView((View) v.getParent());
        int news_id = listAdapter.getid(position);
        // The position is captured now and used later to remove the row once the server confirms.
        post_data(news_id, position);
    }

    private void post_data(final int news_id, final int position) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The dialog is cancelled first so it closes whether the reply is accepted,
                // rejected or unparseable.
                dialog.cancel();
                // A reply that reports a failure keeps the row and shows the server's message.
                try {
                    JSONObject reply = new JSONObject(s);
                    // The reply must hold a boolean "error" key; if it is absent the JSONException
                    // path shows "Data Error" and the row stays.
                    if (reply.getBoolean("error")) {
                        Toast.makeText(publish_news.this, reply.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only reached when "error" is false, so the list shrinks only after the server
                // accepts the publish.
                feedItems.remove(position);
                listAdapter.notifyDataSetChanged();
                Log.e("success", "ok");
                Toast.makeText(publish_news.this,getString(R.string.news_published),Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.cancel();
                // On a network failure the row is kept, so the user can tap it again.
                listAdapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                Log.e("set", "publish");

                HashMap<String, String> map = new HashMap<>();
                String uid = user.get("uid");
                map.put("tag", "publish_news");
                map.put("uid", uid);
                map.put("news_id",String.valueOf(news_id));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };

        // 17 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void retry() {
        // The warning is removed before reloading, so a second failure can show a fresh one.
        warning.remove();
        connectServer();
    }
}
