/*
 * Shows the courses, titled as batches, that the server returns for a user id, and opens
 * student_list for the course the user taps. onCreate reads the saved auth key and the launching
 * intent's extras, then queues a POST with tag get_course_list. parse_data appends each returned
 * course to models and refreshes the BatchListAdapter that shares that list. A Warning attached to
 * the root layout reports empty, failed or unreadable responses, and its retry callback removes
 * the warning and sends the request again. Back and up navigation depend on which extras started
 * the activity.
 */
package menu_items;

import adapter.BatchListAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class list_courses extends AppCompatActivity implements AdapterView.OnItemClickListener, Warning.callback {
    /**
     * This list is shared with BatchListAdapter. parse_data adds to it and onItemClick reads from
     * it by position, so indexes match the rows shown.
     */
    ArrayList<list_student_model> models = new ArrayList<>();
    private BatchListAdapter adapter;
    ListView listview;
    private Warning warning;
    Bundle extras;
    private String uid, userType, module, INTENT_TEACHER_PROFILE;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface;
    private TextView txt_empty;
    private String auth_key;
    private LinearLayout root;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_course);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(list_courses.this, root, list_courses.this);

        // get fonts assets
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();

        txt_empty = (TextView) findViewById(R.id.no_data);

        SharedPreferences prefs = list_courses.this.getSharedPreferences(
                "SHARE_KEY", Context.MODE_PRIVATE);
        // The key is sent as the Authorization-Key header on every request, and is an empty string
        // if nothing was saved under AUTH_KEY.
        auth_key = prefs.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.batches));

        extras = getIntent().getExtras();
        // The launching intent must carry extras. uid is sent to the server, while module and
        // INTENT_TEACHER_PROFILE only steer navigation.
        userType = extras.getString("userType");
        module = extras.getString("module");
        uid = extras.getString("uid");

        // The request is queued before the adapter is created below. This works because Volley
        // posts responses to the main thread, so onResponse cannot run until onCreate has
        // returned.
        connect_to_server();

        INTENT_TEACHER_PROFILE = extras.getString("INTENT_TEACHER_PROFILE");

        txt_empty.setTypeface(subheaderTypeface);
        adapter = new BatchListAdapter(list_courses.this, models, auth_key);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    // connect to server
    private void connect_to_server() {
        // A POST, so getParams is sent as a form body.
        StringRequest strRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bar is hidden on both success and failure, since either
                        // outcome ends the single request.
                        progressBar.setVisibility(View.GONE);
                        parse_data(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Network failures show the warning with kind 2, the same value parse_data uses
                // for unreadable responses; kind 1 is used for an empty list.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "get_course_list");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", list_courses.this.auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strRequest);
    }

    // Parse the received data;
    void parse_data(String response) {
        Log.e("data", response);
        try {
            JSONObject object = new JSONObject(response);
            // The response must be a JSON object holding a courses array of objects, each with an
            // integer id and a string name. A missing key throws and lands in the catch below.
            JSONArray array = object.getJSONArray("courses");
            // An empty array shows the no-data warning and still reaches the loop, which adds
            // nothing, and then the adapter refresh.
            if(array.length() == 0){
                warning.show(getResources().getString(R.string.no_data),getString(R.string.no_data_description),1);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                list_student_model model = new list_student_model();
                model.setId(obj.getInt("id"));
                model.setName(obj.getString("name"));

                // Rows are appended, not replaced, so each successful response adds to what is
                // already listed.
                models.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            warning.show(getString(R.string.error_in_fetching_data), getString(R.string.no_network_description), 2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("id = ",models.get(position).getId()+"");
        Intent INTENT = new Intent(list_courses.this, student_list.class);
        INTENT.putExtra("module", "courses_teacher");
        // The course id is passed as a string, for example id 7 becomes "7". It is sent together
        // with a fixed module value for student_list.
        INTENT.putExtra("course_id",models.get(position).getId()+"");
        INTENT.putExtra("uid", extras.getString("uid"));
        INTENT.putExtra("userType", userType);
        startActivity(INTENT);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item returns to UserHomeActivity on the modules tab, with CLEAR_TOP removing
        // activities above an existing instance. Any other item, including the toolbar's up arrow,
        // goes through the module and INTENT_TEACHER_PROFILE checks in that order.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent INTENT = new Intent(list_courses.this, UserHomeActivity.class);
            INTENT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (module != null) {
            finish();
        } else if (INTENT_TEACHER_PROFILE != null) {
            // When the activity was started from the teacher profile, the home screen is opened
            // with an extra help value instead of this branch calling finish.
            Intent INTENT_TEACHER_PROFILE = new Intent(list_courses.this, UserHomeActivity.class);
            INTENT_TEACHER_PROFILE.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT_TEACHER_PROFILE.putExtra("help", "help");
            INTENT_TEACHER_PROFILE.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT_TEACHER_PROFILE);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and by default finishes the activity. The branches below
        // only decide whether the home screen is opened as well.
        super.onBackPressed();
        if (module != null) {
            finish();
        } else if (INTENT_TEACHER_PROFILE != null) {
            Intent INTENT_TEACHER_PROFILE = new Intent(list_courses.this, UserHomeActivity.class);
            INTENT_TEACHER_PROFILE.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT_TEACHER_PROFILE.putExtra("help", "help");
            INTENT_TEACHER_PROFILE.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT_TEACHER_PROFILE);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
    }

    @Override
    public void retry() {
        // Called through the Warning.callback interface; the current warning is removed before the
        // request is sent again.
        warning.remove();
        connect_to_server();
    }
}
