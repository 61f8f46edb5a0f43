/*
 * Fetches the complaints from the server and lists them. onCreate reads the auth key from
 * preferences, takes the uid from the extras or else from the local user database, binds an
 * adapter over complaint_array and then calls connetserver, which posts the tag "complaints" with
 * that uid and an Authorization-Key header. On a reply parse_data refills the shared list and
 * notifies the adapter; a network error or an empty result shows the Warning banner, whose retry
 * callback removes it and repeats the request. The home menu item always opens the modules tab of
 * the home screen.
 */
package menu_items;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

/**
 * Lists the complaints that concern the signed-in user, or the user whose uid the caller passes.
 * Back and up follow the caller's extras: "Intent" or "module" simply close this screen,
 * "INTENT_STUDENT_MODULE" returns to the modules tab of the home screen.
 */
public class complaint extends AppCompatActivity implements Warning.callback {
    ListView listView;
    complaint_adapter adapter;
    /**
     * This is the same list object the adapter was given, so parse_data changes it in place and
     * calls notifyDataSetChanged; giving the field a new list would leave the adapter showing the
     * old one.
     */
    ArrayList<complaint_model> complaint_array;
    /**
     * Shown when a request starts and hidden in both the success and the error listener.
     */
    ProgressBar progressBar;
    private String uid, auth_key;
    private String module, intent, INTENT_STUDENT_MODULE;
    private LinearLayout root;
    private Warning warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint);

        root = (LinearLayout) findViewById(R.id.root);
        // The activity is both the host and the retry callback of the banner, so the banner's
        // retry reaches retry() below.
        warning = new Warning(complaint.this, root, complaint.this);

        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // With no key saved this is "", and the request is still sent with an empty header.
        auth_key = prefs.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.complaints));

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            uid = extra.getString("uid");
            module = extra.getString("module");
            intent = extra.getString("Intent");
            INTENT_STUDENT_MODULE = extra.getString("INTENT_STUDENT_MODULE");
        }
        // Without a uid extra the signed-in user's own uid is used.
        if (uid == null) {
            SQLiteHandler db = new SQLiteHandler(complaint.this);
            HashMap<String, String> user = db.getUserDetails();
            uid = user.get("uid");
            db.close();
        }

        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        complaint_array = new ArrayList<>();
        adapter = new complaint_adapter(complaint.this, complaint_array);
        listView.setAdapter(adapter);

        connetserver();
    }

    private void connetserver() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("data", response);
                        parse_data(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // uid stays null if the local database holds none, so an empty string is sent in
                // its place.
                params.put("uid", uid == null ? "" : uid);
                params.put("tag", "complaints");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects {"error":false,"complaints":[{"id","title","description","date","created_by","status"}]}.
     */
    void parse_data(String s) {
        try {
            JSONObject object = new JSONObject(s);
            // getJSONArray throws when the key is missing, for instance on an error reply; the
            // catch then leaves the earlier rows in place and shows no banner.
            JSONArray array = object.getJSONArray("complaints");
            // Clearing first makes a repeated request replace the rows instead of appending to
            // them.
            complaint_array.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                complaint_model m = new complaint_model();
                m.set_values(ob.getString("title"), ob.getString("description"),
                        ob.getString("date"), ob.getString("created_by"), ob.getString("status"));
                complaint_array.add(m);
            }
            // An empty array leaves the list empty and shows the "no complaints" banner instead.
            if (array.length() == 0) {
                warning.show(getString(R.string.no_complaints), getString(R.string.no_data_description), 1);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void go_back() {
        // The first matching extra wins: a caller that sets both module and INTENT_STUDENT_MODULE
        // gets a plain finish, not the home screen.
        if (intent != null || module != null) {
            finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent homeIntent = new Intent(complaint.this, UserHomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing home screen in the
            // task, and the FRAGMENT extra then names the tab to show.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only this path sends "help"; the home menu item below opens the same tab without it.
            homeIntent.putExtra("help", "help");
            // The tab's resource id travels as text, so the receiver must parse it back to an int.
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent homeIntent = new Intent(complaint.this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            go_back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        go_back();
    }

    @Override
    public void retry() {
        // The current banner is removed before the new request, whose outcome may show one again.
        warning.remove();
        connetserver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the homeMenu item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
}
