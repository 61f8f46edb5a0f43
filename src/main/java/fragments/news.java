/*
 * Shows a scrollable list of news items fetched from the server, with pull-to-refresh, a retry
 * hook, and admin-only buttons for composing and publishing. onCreate reads the user, SUPER_ID and
 * auth key from local storage and binds the views. onStart then calls listenser, which builds the
 * list and its adapter, and only after that calls connect_to_server, which clears the list, posts
 * a "news" request and passes the reply to parsejson. parsejson appends one FeedItem per JSON
 * entry and refreshes the adapter; failures show a Warning whose retry callback sends the request
 * again. Back and toolbar actions both return to UserHomeActivity on the modules tab.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.FeedItem;
import adapter.news_adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;
import com.jaltetor.omar.add_news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

import utilites.news_intent;
import utilites.publish_news;

public class news extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener , Warning.callback{
    LinearLayout root;
    /**
     * INTENT_STUDENT_MODULE is only stored from the launching intent's extras; SUPER_ID comes from
     * the SUPER_MODE preferences and is "" when nothing was saved.
     */
    String INTENT_STUDENT_MODULE,SUPER_ID;
    private news_adapter listAdapter;
    private ListView listView;
    private TextView txt_empty , warning_message;
    /**
     * Shared by reference with listAdapter, so every change to it must be followed by
     * notifyDataSetChanged for the list to update.
     */
    private List<FeedItem> feedItems;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SQLiteHandler db;
    /**
     * Filled in listenser; getParams reads the uid from it, so it has to be set before a request
     * is built.
     */
    private HashMap<String, String> user;
    String uid, user_type;
    ProgressBar progressBar;
    /**
     * Sent as the Authorization-Key header on the news request; it is "" when no key was stored.
     */
    String auth_key;
    ImageView empty;
    private FloatingActionMenu menu;
    private FloatingActionButton publish, compose;
    Dialog dialog;
    /**
     * Menus to reveal one after another; mUiHandler posts those delayed reveals on the UI thread.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();
    private Warning warning;
    private FontTypeface typefaces;
    private Typeface subheaderTypeface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        // These local db and user objects are separate from the fields of the same names, which
        // are filled later in listenser.
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        SharedPreferences superMode = getSharedPreferences("SUPER_MODE", Context.MODE_PRIVATE);
        SUPER_ID = superMode.getString("SUPER_ID","");


        typefaces = new FontTypeface(this);
        subheaderTypeface = typefaces.getSubheaderTypeface();

        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = (shared.getString("AUTH_KEY", ""));


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            INTENT_STUDENT_MODULE = extras.getString("INTENT_STUDENT_MODULE");
        }

        // Must run before onStart, because listenser and connect_to_server use the views bound
        // here.
        intili();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listenser has to run first: it creates feedItems, listAdapter and user, which the
        // request and its reply depend on. It runs on every start, so each start replaces the list
        // and adapter with fresh ones.
        listenser();
        connect_to_server();

    }
    /**
     * Expects {"news":[{"id","title","created_by","text","date"}, ...]}; a missing key or a wrong
     * type throws JSONException and shows a "Data Error" toast. Items are appended, so the caller
     * must clear the list first.
     */
    void parsejson(String response)
    {
        Log.d("news",response);
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj != null) {
                JSONArray parts = null;
                parts = jObj.getJSONArray("news");

                // An empty array shows warning type 1 but still refreshes the adapter, which
                // leaves the list empty.
                if(parts.length()==0) {
                    warning.show(
                            getResources().getString(R.string.no_news_published), getString(R.string.no_data_description), 1);
                }


                for(int i=0;i<parts.length();i++)
                {
                    JSONObject jobj = null;
                    jobj = (JSONObject) parts.get(i);
                    FeedItem item = new FeedItem();
                    // title is stored as the item's name and text as its status.
                    item.setId(jobj.getInt("id"));
                    item.setName(jobj.getString("title"));
                    item.setCreatedBy(jobj.getString("created_by"));
                    item.setStatus(jobj.getString("text"));
                    item.setTimeStamp(jobj.getString("date"));

                    feedItems.add(item);


                }

                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Data Error",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Stops the refresh indicator after both a successful parse and a parse error.
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onRefresh() {
        connect_to_server();
    }
    /**
     * Clearing first keeps a refresh from appending to old rows. The list stays disabled until
     * onResponse or onErrorResponse enables it again, so rows that are being replaced can't be
     * tapped.
     */
    void connect_to_server()
    {
        try{
            if (!feedItems.isEmpty()){
                listView.setEnabled(false);
                feedItems.clear();
                listAdapter.notifyDataSetChanged();}
        }
        catch (Exception e){}

        progressBar.setVisibility(View.VISIBLE);

        // POSTs form parameters to appconfig.api_url; Volley calls back on the main thread, which
        // is why views are updated directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listView.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                if(response !=null) {
                    parsejson(response);

                }

                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                listView.setEnabled(true);

                // Warning type 2 offers retry(), which sends the request again.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);

                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Reads uid from the user field loaded in listenser, not from the uid field set in
                // onCreate, and sends it with the tag "news".
                String uid = user.get("uid");
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "news");

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Binds the views and creates the Warning attached to root with this activity as its callback.
     * txt_empty uses subheaderTypeface, which onCreate loads before calling this.
     */
    void intili()
    {
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this,root,this);
        listView = (ListView) findViewById(R.id.newslist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        txt_empty.setTypeface(subheaderTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        menu = (FloatingActionMenu) findViewById(R.id.menu);
        publish = (FloatingActionButton) findViewById(R.id.publish);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }
    void listenser()
    {
        swipeRefreshLayout.setOnRefreshListener(this);
        // Opens a new handler on every start to load the user details that getParams and the menu
        // check use.
        db = new SQLiteHandler(getApplicationContext());

        user = db.getUserDetails();

        compose = (FloatingActionButton) findViewById(R.id.compose);

        // The action menu stays visible only for an admin (user_type "4", or "6", whose login stores
        // SUPER_ID) when SUPER_ID is not "0". An empty SUPER_ID passes this test.
        if((user.get("user_type").equals("4") || user.get("user_type").equals("6")) && !SUPER_ID.equals("0")) {

        }
        else
        {
            // Any other user type, or SUPER_ID "0", hides the whole menu, compose and publish
            // included.
            menu.setVisibility(View.GONE);
        }
        compose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(),add_news.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        publish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(),publish_news.class);
                startActivity(i);
            }
        });
        // Creating the list here, before any request, gives parsejson and connect_to_server
        // something to fill.
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new news_adapter(this, feedItems);
        listView.setAdapter(listAdapter);
        //animations for floating action buttons
        menu.hideMenuButton(false);
        menu.setClosedOnTouchOutside(true);
        menus.add(menu);
        // Staggers the reveals: the first menu appears after 400 ms and each next one 150 ms later
        // (400, 550, ...); menus holds only this menu.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);

                }
            }, delay);
            delay += 150;
        }
        //end of animation
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The extras are read from the text of the clicked row's views, and the creator
                // from the FeedItem at that position.
                TextView header = (TextView) view.findViewById(R.id.name);
                TextView content = (TextView) view.findViewById(R.id.txtStatusMsg);
                TextView date = (TextView) view.findViewById(R.id.timestamp);
                Intent i = new Intent(getApplicationContext(),news_intent.class);
                i.putExtra("header",header.getText().toString());
                i.putExtra("content",content.getText().toString());
                i.putExtra("date",date.getText().toString());
                i.putExtra("created_by",feedItems.get(position).getCreatedBy());

                startActivity(i);

            }
        });

    }
    /**
     * Any selected item, not only the up arrow, opens UserHomeActivity with CLEAR_TOP, passing the
     * modules tab id as a string in FRAGMENT.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final Intent intent = new Intent(news.this, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("help", "help");
        intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);

        return super.onOptionsItemSelected(item);
    }
    public void onBackPressed() {
        final Intent intent = new Intent(news.this, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("help", "help");
        intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
        // Calling super after starting the home screen also finishes this activity.
        super.onBackPressed();
    }

    @Override
    public void retry() {
        warning.remove();
        progressBar.setVisibility(View.VISIBLE);
        connect_to_server();
    }
}
