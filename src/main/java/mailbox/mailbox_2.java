/*
 * Shows the signed-in user's inbox as a list that can be refreshed by swiping and filtered by
 * search, with the data fetched from the server. onCreate reads the auth key from shared
 * preferences and the uid from the local user database, then intili builds the views, the adapter
 * and the compose button. onStart posts the inbox request each time the activity becomes visible.
 * A successful Volley response goes to parsejson, which refills feedItemInboxes, the list passed
 * to the adapter, and refreshes the adapter. Failures and empty results are reported through the
 * Warning bar, whose retry callback sends the request again.
 */
package mailbox;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.jaltetor.omar.compose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.Warning;

/**
 * The activity is its own search listener, swipe-refresh listener and Warning callback, so query
 * changes, pulls and retry taps all come back to the methods below.
 */
public class mailbox_2 extends AppCompatActivity implements SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener, Warning.callback
{
    private FloatingActionButton compose;
    private HashMap<String, String> user;
    /**
     * Read inside the request's getParams, so it must be set before connect_to_server runs.
     */
    String uid;
    /**
     * Sent as the Authorization-Key header on every request; it is an empty string when nothing
     * was saved under AUTH_KEY.
     */
    private String auth_key;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private ModuleFontTypeFace typeFace;
    /**
     * Stays null unless the launching intent carried this extra; back and up navigation go to the
     * home screen only when it is non-null.
     */
    private String INTENT_STUDENT_MODULE;
    /**
     * Created in intili and handed to the adapter, so intili must run before any response reaches
     * parsejson.
     */
    private List<FeedItem_inbox> feedItemInboxes;
    private TextView empty;
    private RecyclerView listView;
    private ImageView nmi;
    private ProgressBar progressBar;
    private TextView txt_nmi;
    private List<FeedItem_inbox> temp;
    private inbox_recycle_adapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView no_result;
    private String imagePath;
    private LinearLayout root;
    private Warning warning;
    /**
     * Layout manager for the list, installed in intili; its scroll flag is turned off during a
     * refresh and turned on again once items are shown.
     */
    customLinear_layout layout = new customLinear_layout(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        typeFace = new ModuleFontTypeFace(this);
        //get type faces
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        descriptionTypeface = typeFace.getDescriptionTypeface();
        //get authorisation key
        SharedPreferences prfs2 = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = prfs2.getString("AUTH_KEY", "");
        // get uid from database
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        uid = user.get("uid");
        db.close();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            INTENT_STUDENT_MODULE = extra.getString("INTENT_STUDENT_MODULE");

        }
        // Must run after the typefaces are loaded, because it applies headerTypeface to the
        // empty-state and no-result text views.
        intili();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the inbox whenever the user comes back,
        // for example after sending a mail from compose.
        connect_to_server();
    }
    //parse json obj
    void parsejson(String resposne) {
        Log.d("mailbox", resposne);
        try {
            // The list is disabled while it is being rebuilt, and enabled again below once items
            // arrive.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        //try to parse string into json obj
        try {
            JSONObject jsonObj = new JSONObject(resposne );
            if(jsonObj!=null) {

                // getJSONArray throws when the "inbox" key is absent, which lands in the
                // JSONException handler below.
                JSONArray feedArray = jsonObj.getJSONArray("inbox");
                if(feedArray.length()==0)
                {
                    // Warning type 1 marks an empty result; the list was cleared above and is not
                    // re-enabled, because nothing is added to it.
                    warning.show(getResources().getString(R.string.no_message), getString(R.string.no_data_description), 1);

                }
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    FeedItem_inbox item = new FeedItem_inbox();
                    item.setId(feedObj.getInt("user_id"));
                    if (feedObj.has("path")) {
                        imagePath = feedObj.getString("path");
                        item.setImge(imagePath);
                    }
                    item.setName(feedObj.getString("subject"));
                    item.setStatus(feedObj.getString("message"));
                    item.setTimeStamp(feedObj.getString("date"));
                    item.setsenderemail(feedObj.getString("sender_email"));
                    item.setcon_id(feedObj.getString("conversation_id"));
                    // A JSON null sender is stored as a Java null url instead of the text "null"
                    // that getString would give.
                    item.setUrl(feedObj.isNull("sender") ? null : feedObj
                            .getString("sender"));
                    //remove tags from string
                    String newhtml = (item.getStatus().replaceAll("[\n\r]", "")).replaceAll("<(.*?)\\>", "").replaceAll("<(.*?)\\\n", "").replaceFirst("(.*?)\\>", "").replaceAll("&nbsp;", "").replaceAll("&amp;","");
                    // The message preview is flattened to plain text: line breaks are removed,
                    // complete tags stripped, then a tag cut off at a line end and a leading
                    // fragment up to the first '>' are dropped. For example "<p>Hi&nbsp;there</p>"
                    // becomes "Hithere", because the entity is removed rather than replaced with a
                    // space.
                    item.setStatus(newhtml);
                    //Adding item to list
                    feedItemInboxes.add(item);
                }
                if(!feedItemInboxes.isEmpty()) {

                    try {
                        // Clearing the recycled view pool discards cached row holders, so every
                        // row is bound again from the new items and none is reused from the old
                        // ones.
                        listView.getRecycledViewPool().clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        } catch (JSONException e)
        {
            // The spinner is hidden here as well, because the response listener may not have
            // reached that step for this response.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Runs after a parse failure too, so items parsed before a bad element are still handed to
        // the adapter and the list is unlocked.
        if(!feedItemInboxes.isEmpty()) {
            listAdapter.set_items(feedItemInboxes);
            listView.setEnabled(true);
            layout.setScrollEnabled(true);
        }
        // Stops the swipe spinner in every outcome, including an empty inbox and a JSON error.
        swipeRefreshLayout.setRefreshing(false);

    }

    //method to make http request for inbox data
    void connect_to_server()
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String resposne) {
                // The list is enabled before parsing; parsejson may disable it again while it
                // rebuilds the items.
                listView.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (resposne != null)
                parsejson(resposne );
                Log.d("volly", "Register Response: " + resposne.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Re-enables the list and its scrolling only when it still holds earlier items,
                // leaving an empty list disabled.
                if(!feedItemInboxes.isEmpty()) {
                    listView.setEnabled(true);
                    layout.setScrollEnabled(true);
                }
                Log.d("volly", "Registration Error: " + error.getMessage());
                // Type 2 is the network-failure notice, as opposed to type 1 for an empty result.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("tag", "inbox");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // 5000 ms initial timeout with one retry and backoff multiplier 1.0: Volley adds timeout ×
        // multiplier, so the retry waits 5000 + 5000 = 10000 ms, giving roughly 15 s before the
        // error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
    //initilize variables
    void intili()
    {
        root = (LinearLayout)findViewById(R.id.root);
        // Anchored in the root layout, with this activity as callback so that retry() handles the
        // notice's retry action.
        warning = new Warning(this,root,this);
         listView = (RecyclerView)findViewById(R.id.inboxlist);
        nmi =(ImageView)findViewById(R.id.nomessage) ;
        no_result=(TextView)findViewById(R.id.no_resultTextView);
        empty=(TextView)findViewById(R.id.txtnomessage);
        no_result.setTypeface(headerTypeface);
       empty.setTypeface(headerTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mailbox));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //initilize feedItems
        feedItemInboxes = new ArrayList<>();

        //initilize compose and set animation

        compose = (FloatingActionButton)findViewById(R.id.fab_compose);
        // The button starts hidden without animation, then a main-thread Handler shows it 300 ms
        // later with animation.
        compose.hide(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                compose.show(true);
                compose.setShowAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom));
                compose.setHideAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom));

            }
        },300);
        compose.setOnClickListener(new View.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(View v)
                                       {
                                           //intent to open compose activity
                                           Intent i = new Intent(getApplicationContext(), compose.class);
                                           // The MAIL_INTENT extra tells the compose activity that
                                           // it was opened from the mailbox.
                                           i.putExtra("MAIL_INTENT","MAIL_INTENT");

                                           startActivity(i);
                                       }
                                   }

        );
        listAdapter= new inbox_recycle_adapter(this, feedItemInboxes, auth_key);
        // The layout manager has to be set before the adapter is attached, or the RecyclerView
        // cannot lay out its rows.
        listView.setLayoutManager(layout);
        listAdapter.set_items(feedItemInboxes);
        try {
            // swapAdapter with true also drops any views held for a previous adapter; exceptions
            // from it are ignored.
            listView.swapAdapter(listAdapter,true);
        }
        catch (Exception e)
        {}

    }
    //handle menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The search item does nothing here because its SearchView handles input itself; every
        // other item, including the toolbar's up arrow, goes to the default branch.
        switch (item.getItemId())
        {

            case R.id.search:
            {}
            break;
            default:
                if (INTENT_STUDENT_MODULE != null)
                {
                    //load main activity on upbutton pressed
                    Intent i2 = new Intent(this, UserHomeActivity.class);
                    // CLEAR_TOP reuses an existing home activity and closes the activities stacked
                    // above it, this one included.
                    i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i2.putExtra("help", "help");
                    // The home screen receives the modules tab's resource id as a string.
                    i2.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                    startActivity(i2);
                    overridePendingTransition(R.anim.in, R.anim.out);

                }
                else {
                    finish();
                }

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        //load main activity on back pressed
        if (INTENT_STUDENT_MODULE != null)
        {
            Intent i2 = new Intent(this, UserHomeActivity.class);
            i2.putExtra("help", "help");
            i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i2.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i2);
            overridePendingTransition(R.anim.in, R.anim.out);

        }
        else {
            finish();
        }
        // The superclass back handling runs after either branch, once the home activity has been
        // started or finish has been called.
        super.onBackPressed();
    }
    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        // The SearchView comes from the search item's action view in the toolbar menu, and this
        // activity receives its query events.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);

    }
    // search view querytext on submit
    @Override
    public boolean onQueryTextSubmit(String query) {
        // filiter returns true when nothing matches. For example, a query such as "zzz" with no
        // match shows no_result and hides the list. An empty query always hides no_result, but the
        // list stays hidden if filiter still reports no match.
        boolean is_empty = listAdapter.filiter(query);
        if(is_empty)
        {
           no_result.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            no_result.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if(query.length()==0)
        {
            no_result.setVisibility(View.GONE);
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }
    // search view querytext on change
    @Override
    public boolean onQueryTextChange(String newText) {

        // The same filtering as on submit, so the list narrows on each keystroke.
        boolean is_empty = listAdapter.filiter(newText);
        if(is_empty)
        {
           no_result.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            no_result.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if(newText.length()==0)
        {
            no_result.setVisibility(View.GONE);
        }
        return false;
    }

    //refresh on swipe listener

    @Override
    public void onRefresh()
    {
        // The list and scrolling are locked for the refresh, and the last notice is taken away;
        // parsejson turns them back on only if items arrive, and a failed request if the list
        // still holds its earlier items.
        listView.setEnabled(false);
        layout.setScrollEnabled(false);
        warning.remove();
      connect_to_server();

    }
    @Override
    public void retry()
    {
        warning.remove();
        progressBar.setVisibility(View.VISIBLE);
        connect_to_server();
    }
}
