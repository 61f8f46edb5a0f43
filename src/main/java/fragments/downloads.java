/*
 * Shows a list of downloadable items fetched from the server for the signed-in user, or for a
 * student when the user type is "1". onCreate reads the user's uid and type from the local SQLite
 * user table and the auth key from shared preferences. It then builds the views and an empty list
 * shared with the adapter, reads the intent extras and starts connect_server. The Volley response
 * goes to parsejson, which appends FeedItems to that shared list and notifies the adapter. A
 * failed request shows a Warning panel, whose retry callback removes the panel and sends the
 * request again.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.FeedItem;
import adapter.downloads_adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.github.clans.fab.FloatingActionButton;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Implements Warning.callback so the warning panel created in onCreate can call retry() on this
 * activity.
 */
public class downloads extends AppCompatActivity implements Warning.callback{

    private FloatingActionButton fab_upload;
    private ProgressBar progressBar;
    private List<FeedItem> feedItems;
    private ListView listView;
    private downloads_adapter listAdapter;
    private Typeface headerTypeface, subheaderTypeface;
    private SQLiteHandler db;
    private TextView txt_empty;
    private ImageView empty;
    View rootView;
    /**
     * student_id is posted as "id" only for user type "1". DOWNLOAD_INTENT and
     * INTENT_STUDENT_MODULE only decide where back and up navigation go.
     */
    private String student_id, DOWNLOAD_INTENT,INTENT_STUDENT_MODULE;
    String uid;
    private String user_type, auth_key;
    String module;

    private LinearLayout root;
    private Warning warning;
    private FontTypeface typefaces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads);

        //get userinfo
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        // The map comes from the local user table; only its "uid" and "user_type" keys are read
        // here, and both are later used to build the request parameters.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        /*All views initialized here*/
        root=(LinearLayout)findViewById(R.id.root);
        // The warning is attached to the root layout and gets this activity as its callback, so
        // its retry action comes back to retry() below.
        warning=new Warning(this,root,this);

        /* All font are loaded here*/
        typefaces = new FontTypeface(this);
        // The fonts must be loaded before intilise(), because intilise() applies headerTypeface to
        // the empty-state text.
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();

        //get SharedPreferences here
        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // Falls back to an empty string when no key is stored; the value is sent as the
        // Authorization-Key header on every request.
        auth_key = (shared.getString("AUTH_KEY", ""));


        /** Initialize all views */
        intilise();
        /** Initialize all data */
        configure();

        /** Get for all intent data */
        Bundle extras = getIntent().getExtras();
        student_id = extras.getString("uid");
        INTENT_STUDENT_MODULE=extras.getString("INTENT_STUDENT_MODULE");
        DOWNLOAD_INTENT = extras.getString("DOWNLOAD_INTENT");
        module = extras.getString("module");

        /** connect server */
        connect_server();
    }

    /**
     * Expects an object with a "downloads" array whose entries have "title", "created_at" and
     * "created_by", and may have "description" and "url". A missing required key throws and ends
     * the loop at that entry. Items are appended, so connect_server empties the list before each
     * request.
     */
    void parsejson(String response) {
        Log.d("news", response);

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject != null) {
                JSONArray feedArray = jsonObject.getJSONArray("downloads");

                if(feedArray.length()==0){
                    // An empty array only shows the warning; the loop then runs zero times and the
                    // adapter is still notified.
                    warning.show(getResources().getString(R.string.no_downloads),getString(R.string.no_data_description),1);
                }
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    FeedItem item = new FeedItem();
                    item.setName(feedObj.getString("title"));
                    item.setTimeStamp(feedObj.getString("created_at"));
                    item.setCreatedBy(feedObj.getString("created_by"));
                    if (feedObj.has("description")) {
                        item.setDescription(feedObj.getString("description"));
                    }
                    Log.e("date", feedObj.getString("created_at"));
                    // isNull is true both for a missing "url" key and for a JSON null, so in
                    // either case the item stores a Java null instead of calling getString.
                    item.setUrl(feedObj.isNull("url") ? null : feedObj.getString("url"));
                    feedItems.add(item);
                }
                // notify data changes to listview adapter
                listAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // On malformed JSON the progress bar is hidden and a data error is shown. Items added
            // before the failure stay in the list, so the adapter is told of them.
            progressBar.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared list and disables the ListView while a request is in flight. Both
     * listeners hide the progress bar and enable the list again.
     */
    void connect_server() {
        //clear feed
        try {
            // The list is only disabled when it already holds items, as on a retry after a
            // successful load.
            if (!feedItems.isEmpty()) {
                listView.setEnabled(false);
                feedItems.clear();
            }
        } catch (Exception e){}

        // Volley calls these listeners on the main thread, so they can update views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                if (response != null) {
                    parsejson(response);
                }
                Log.d("volly", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                 // A failed or timed-out request shows the network warning; its retry action calls
                 // retry(), which sends the request again.
                 warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // For user type "1" the body gets uid, id and tag. For example, with uid "u" and
                // student_id "s" it is {uid=u, id=s, tag=downloads}. Any other type sends only uid
                // and tag.
                if (user_type.equals("1")) {
                    params.put("uid", uid);
                    params.put("id", student_id);
                    params.put("tag", "downloads");
                } else {
                    params.put("uid", uid);
                    params.put("tag", "downloads");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1f));
        // The retry policy set above gives the first attempt 5000 ms and allows one retry. Its
        // timeout grows by 5000 × 1 to 10000 ms, and the error listener runs only after that retry
        // also fails.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Finds the list, empty-state and progress views, applies the header font and sets up the
     * toolbar with an up arrow.
     */
    void intilise() {
        listView = (ListView) findViewById(R.id.downloadslist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        txt_empty.setTypeface(headerTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //toolbar configuration
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.downloads));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The adapter and this activity share the same feedItems instance, so parsejson and
     * connect_server change the list directly and then only need to notify the adapter.
     */
    void configure() {
        db = new SQLiteHandler(this);

        feedItems = new ArrayList<>();
        listAdapter = new downloads_adapter(this, feedItems, user_type);
        listView.setAdapter(listAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Runs for any menu item, not only the up arrow. With DOWNLOAD_INTENT the activity just
        // finishes. The other two branches do the same thing: they restart UserHomeActivity with
        // CLEAR_TOP, open the modules tab and play the custom transition.
        if (DOWNLOAD_INTENT != null ) {
            finish();
        }else if(INTENT_STUDENT_MODULE!=null){
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {

          // Makes the same choice as the menu handler; super.onBackPressed then also finishes this
          // activity after the home intent is started.
          if (DOWNLOAD_INTENT != null ) {
            finish();
        }else if(INTENT_STUDENT_MODULE!=null){
                Intent homeIntent = new Intent(this, UserHomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("help", "help");
                homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(homeIntent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else{
                Intent homeIntent = new Intent(this, UserHomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("help", "help");
                homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(homeIntent);
                overridePendingTransition(R.anim.in, R.anim.out);
        }
        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Removes the warning before the new request, so a second failure shows a fresh one.
        warning.remove();
        connect_server();
    }
}
