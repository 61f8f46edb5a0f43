/*
 * Shows a teacher's leave history, fetched from appconfig.api_url with the leaves_teacher tag.
 * onCreate reads the local user's type from SQLiteHandler and reads the uid, teacher_id and
 * INTENT_TEACHER_PROFILE extras, then posts the request. A user of type 3 is identified by the uid
 * extra and any other user by teacher_id. parse_data turns each returned item into a leaves_model
 * for leaves_adapter and shows a no-data warning when the list is empty. Back and up either go to
 * the home screen or just close, depending on whether INTENT_TEACHER_PROFILE was passed.
 */
package menu_items;

import Database.SQLiteHandler;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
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
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class leaves extends AppCompatActivity implements Warning.callback {
    ListView listView;
    leaves_adapter adapter;
    String uid;
    ProgressBar progressBar;
    private FloatingActionButton createFloatButton;
    List<leaves_model> models = new ArrayList<>();
    TextView no_data;
    private FontTypeface typeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private String auth_key;
    private Warning warning;
    private LinearLayout root;
    private String teacher_id;
    private String user_type;
    private String uId;
    private String INTENT_TEACHER_PROFILE;
    private String module;

    private String remarks = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaves);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        // The local user record supplies user_type, which chooses the request key in
        // connent_server.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new leaves_adapter(this, models);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        no_data = (TextView) findViewById(R.id.no_data);
        no_data.setTypeface(subheaderTypeface);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.leaves));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView.setAdapter(adapter);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The screen needs extras. A key the caller did not put is read as null, and
        // connent_server uses only one of uid and teacher_id.
        uid = extras.getString("uid");
        teacher_id = extras.getString("teacher_id");
        module = extras.getString("module");
        // leave_apply sets this after a successful submission. Whether it is non-null decides
        // where back and up lead.
        INTENT_TEACHER_PROFILE = extras.getString("INTENT_TEACHER_PROFILE");
        createFloatButton = (FloatingActionButton) findViewById(R.id.fab_compose);
        createFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes, and leave_apply starts a fresh leaves when it exits, so
                // the two screens swap rather than stack.
                Intent i = new Intent(getApplicationContext(), leave_apply.class);
                i.putExtra("uid", uid);
                startActivity(i);
                finish();
            }
        });
        connent_server();
    }

    /**
     * This method never shows the loader; it only hides it on a reply or a failure. The warning's
     * retry calls this method again.
     */
    private void connent_server() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                parse_data(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                // Type 3 sends the uid extra under uid; any other type sends teacher_id under id.
                if (user_type.equals("3")) {
                    hashMap.put("uid", uid);
                } else {
                    hashMap.put("id", teacher_id);
                }
                hashMap.put("tag", "leaves_teacher");
                return hashMap;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    void parse_data(String s) {
        Log.e("leaves", s);
        try {
            JSONArray array = new JSONObject(s).getJSONArray("leaves");
            Log.e("size", "" + array.length());
            // An empty array shows the no-data warning with type 1, and the list stays empty.
            if (array.length() == 0) {
                warning.show(getResources().getString(R.string.no_data), getString(R.string.no_data_description), 1);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                leaves_model model = new leaves_model();
                // remarks is reset for each item, so an item with neither key shows none. When both
                // keys are present, cancel_reason wins because it is read last.
                remarks = "";
                if (item.has("response")) {
                    remarks = item.getString("response");
                }
                if (item.has("cancel_reason")) {
                    remarks = item.getString("cancel_reason");
                }
                // Every key read here is required. A missing key throws, the catch stops the loop,
                // and items already added stay in the list.
                model.set_values(
                        item.getString("leave_type"),
                        item.getString("is_half_day"),
                        item.getString("status"),
                        item.getString("reason"),
                        item.getString("startdate"),
                        item.getString("enddate"),
                        item.getString("status_value"),
                        remarks
                );
                models.add(model);
                // The adapter is notified after each item, so items added before a failing item
                // are still shown.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the flag present, the home screen is brought forward with CLEAR_TOP, and the
        // FRAGMENT extra carries the id of the modules tab as a string.
        if (INTENT_TEACHER_PROFILE != null) {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (INTENT_TEACHER_PROFILE != null) {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        // super runs after this method's own handling; in the finish branch it closes the screen
        // as well.
        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Called by the Warning banner after a failed load. It removes the banner and fetches the
        // leaves again.
        warning.remove();
        connent_server();
    }
}
