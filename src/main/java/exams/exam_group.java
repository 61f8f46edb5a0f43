/*
 * Shows the exam groups of one batch in a list and loads them with a single authenticated POST to
 * the API when the screen is created. onCreate reads the user's type from the local SQLite user
 * record, the auth key from shared preferences and the uid, batch_id and student_id from the
 * launching intent, then hands the list and those ids to exam_group_adapter. connect_server fills
 * that same list from the JSON reply and notifies the adapter. Network failures and empty results
 * are reported through the Warning view, whose retry callback clears the warning and sends the
 * request again. The user type decides both the level parameter and which fields each model
 * receives.
 */
package exams;

import Database.SQLiteHandler;

import adapter.exam_group_adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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

public class exam_group extends AppCompatActivity implements Warning.callback {
    exam_group_adapter adapter;
    /**
     * Shared with the adapter, which was built around this same list, so rows appear only after
     * items are added here and notifyDataSetChanged runs.
     */
    ArrayList<exam_group_model> items;
    String uid;
    /**
     * Read from the stored user record; "1" and "2" get the level 2 request and models with fewer
     * fields, and any other value gets the detailed fields.
     */
    String user_type;
    String batch_id;
    private String student_id = "";
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView course, batch, header_course, header_batch, examination, subject, examination_header, subject_header;
    /**
     * Sent as the Authorization-Key header; it is an empty string when no key was stored.
     */
    private String auth_key;
    private FontTypeface typefaces;
    private Warning warning;
    private LinearLayout root;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        root = findViewById(R.id.root);
        // The Warning is attached to the root layout and reports back to this activity's retry.
        warning = new Warning(this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.exams);

        SQLiteHandler db = new SQLiteHandler(this);

        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        // These extras are read once here and reused by the adapter and by every request,
        // including retries.
        student_id = getIntent().getStringExtra("student_id");
        batch_id = getIntent().getStringExtra("batch_id");
        uid = getIntent().getStringExtra("uid");
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        course = (TextView) findViewById(R.id.course);
        batch = (TextView) findViewById(R.id.batch);
        header_course = (TextView) findViewById(R.id.course_header);
        header_batch = (TextView) findViewById(R.id.batch_header);

        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);


        examination = (TextView) findViewById(R.id.examination);
        subject = (TextView) findViewById(R.id.subject);
        examination_header = (TextView) findViewById(R.id.examination_header);
        subject_header = (TextView) findViewById(R.id.subject_header);
        // Only the course and batch header lines are used on this screen; the examination and
        // subject lines of the layout are hidden.
        examination.setVisibility(View.GONE);
        subject.setVisibility(View.GONE);
        examination_header.setVisibility(View.GONE);
        subject_header.setVisibility(View.GONE);


        // The adapter receives the still empty list and the ids before any data arrives;
        // connect_server fills the list afterwards.
        adapter = new exam_group_adapter(items, batch_id, uid, this, student_id);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        connect_server();
    }

    private void connect_server() {
        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response=", response);
                    // The progress bar is hidden both on success and on a parse failure, so it
                    // disappears once any reply arrives.
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject header = jsonObject.getJSONObject("header");
                    course.setText(header.getString("course"));
                    batch.setText(header.getString("batch"));
                    // The local name root shadows the root layout field inside this listener.
                    JSONArray root = jsonObject.getJSONArray("exam_groups");
                    // An empty array shows the no-exams warning with type 1; the loop then runs
                    // zero times and the list stays as it was.
                    if (root.length() == 0) {
                        warning.show(getString(R.string.no_exams_found), getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject item = (JSONObject) root.get(i);
                        exam_group_model model = new exam_group_model();
                        model.setId(item.getString("exam_group_id"));
                        model.setName(item.getString("name"));
                        // result_published is stored as the raw server value for every user type;
                        // the sentence forms below are built only for other users.
                        model.setExam_status(item.getString("result_published"));
                        // For example, a user_type of "3" gets exam_type, both status sentences
                        // and exam_date, while "1" gets only id, name and the raw status.
                        if (!user_type.equals("2") && !user_type.equals("1")) {
                            model.setType(item.getString("exam_type"));
                            // Any value other than exactly "Yes" counts as not published.
                            if (item.getString("is_published").equals("Yes")) {
                                model.setIs_date("Exam date is Published");
                            } else
                                model.setIs_date("Exam date is not Published");
                            if (item.getString("result_published").equals("Yes")) {
                                model.setIs_exam("Exam Result is Published");
                            } else model.setIs_exam("Exam Result is not Published");
                            model.setDate(item.getString("exam_date"));
                        }
                        // Items are appended, not replaced.
                        exam_group.this.items.add(model);
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON stops the loop; models added before the
                    // failure stay in the list and are shown by the notify below.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after success and after a caught exception alike, so the list reflects
                // whatever was parsed.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including timeouts and server error codes, shows the
                // no-network warning with type 2, and its retry goes through retry below.
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                // The form body has tag fixed to exams, plus uid, batch_id and a level chosen from
                // user_type.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tag", "exams");
                hashMap.put("uid", uid);
                hashMap.put("batch_id", batch_id);
                // user types "1" and "2" request level 2, everyone else level 1
                if (user_type.equals("2") ||  user_type.equals("1"))
                {
                    hashMap.put("level","2");

                }else{
                    hashMap.put("level","1");

                }

                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the stored key under Authorization-Key.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen and opens UserHomeActivity; CLEAR_TOP drops activities
        // above an existing instance, and the FRAGMENT extra carries the tab_modules id as text.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        // This runs for every menu item, including the toolbar up arrow, and also after the home
        // branch above.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void retry() {
        // The warning is removed before resending so that a new failure can show a fresh one;
        // retried results are added to the existing list.
        warning.remove();
        connect_server();
    }
}
