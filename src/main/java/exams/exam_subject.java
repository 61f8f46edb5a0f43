/*
 * Shows the subjects scheduled for one exam group of a batch. onCreate gathers the inputs first:
 * the auth key from shared preferences, the user type from the local SQLite user record, and the
 * batch, user and exam group ids from the launching intent. It then binds the list adapter to the
 * shared items list and calls connect_server. That method posts to the API; its response listener
 * fills the course, batch and examination header views and appends one exam_subject_model per
 * scheduled subject, while its error listener shows a network warning. The Warning callback retry
 * clears that warning and posts again.
 */
package exams;

import Database.SQLiteHandler;

import adapter.exam_subject_adapter;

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

/**
 * Implements Warning.callback so that the warning panel, shown on an empty result or a network
 * error, can call retry on this activity.
 */
public class exam_subject extends AppCompatActivity implements Warning.callback {
    RecyclerView recyclerView;
    /**
     * Backing list shared by reference with the adapter; connect_server appends to it and then
     * notifies the adapter, so it must not be replaced after onCreate.
     */
    ArrayList<exam_subject_model> items;
    exam_subject_adapter adapter;
    TextView subject, course, batch, examination;
    TextView header_course, header_batch, header_examination, subject_header;
    /**
     * Intent extras read in onCreate; they are handed to the adapter and also sent as form params
     * in the server request.
     */
    String batch_id;
    String uid;
    String user_type;
    /**
     * Sent as the Authorization-Key header on every request; read from the "SHARE_KEY"
     * preferences, and empty when no key was stored.
     */
    private String auth_key;

    ProgressBar progressBar;
    String exam_group_id;

    private LinearLayout root;
    private Warning warning;

    // font configurations
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private FontTypeface typefaces;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        setContentView(R.layout.listview);

        root = (LinearLayout) findViewById(R.id.root);
        // Warning is built on the root layout with this activity as its callback, so it must exist
        // before connect_server, whose listeners call warning.show.
        warning = new Warning(this, root, this);

        SharedPreferences pref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Scheduled_Subjects);

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        // Decides the request tag in getParams: "1" and "2" ask for "exam_schedules", and any
        // other value asks for "exams"; it must be set before the request is built.
        user_type = user.get("user_type");

        batch_id = getIntent().getStringExtra("batch_id");
        uid = getIntent().getStringExtra("uid");
        exam_group_id = getIntent().getStringExtra("exam_group_id");
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter is created with the still-empty list plus the batch, exam group and user ids
        // read just above, so those extras must be read first.
        adapter = new exam_subject_adapter(items, batch_id, exam_group_id, uid, this);

        course = (TextView) findViewById(R.id.course);
        batch = (TextView) findViewById(R.id.batch);
        examination = (TextView) findViewById(R.id.examination);
        subject = (TextView) findViewById(R.id.subject);

        header_course = (TextView) findViewById(R.id.course_header);
        header_batch = (TextView) findViewById(R.id.batch_header);
        header_examination = (TextView) findViewById(R.id.examination_header);
        subject_header = (TextView) findViewById(R.id.subject_header);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        examination.setTypeface(descriptionTypeface);

        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        header_examination.setTypeface(headerTypeface);

        subject = (TextView) findViewById(R.id.subject);


        // The subject row and its header stay hidden on this screen; only the course, batch and
        // examination headers are filled from the response.
        subject.setVisibility(View.GONE);
        subject_header.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs last because its listeners update the progress bar, the header views and the
        // adapter wired above.
        connect_server();

    }

    /**
     * Builds a POST to appconfig.api_url and queues it on the app-wide Volley queue; the response
     * and error listeners run later on the main thread and are the only places the progress bar is
     * hidden.
     */
    private void connect_server() {
        final StringRequest request = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Examz.. ", response);
                    progressBar.setVisibility(View.GONE);

                    JSONObject json = new JSONObject(response);
                    // Both "scheduled_subjects" and "header" must be present; a missing key throws
                    // and sends the rest of the parse into the catch block below.
                    JSONArray array = json.getJSONArray("scheduled_subjects");
                    JSONObject header = json.getJSONObject("header");
                    course.setText(header.getString("course"));
                    batch.setText(header.getString("batch"));
                    examination.setText(header.getString("examination"));

                    // An empty array only raises the no-data warning; the loop then adds nothing
                    // and the list stays empty.
                    if (array.length() == 0) {
                        warning.show(getString(R.string.no_scheduled_subjects_found),
                                getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject boject = (JSONObject) array.get(i);
                        // Every field is read with getString, so an entry missing any of its six
                        // keys throws; rows added before it stay in the list, e.g. a failure on
                        // the third entry leaves two rows.
                        exam_subject_model model = new exam_subject_model();
                        model.setId(boject.getString("exam_id"));
                        model.setTitle(boject.getString("subject"));
                        model.setStart_time(boject.getString("start_time"));
                        model.setEnd_time(boject.getString("end_time"));
                        model.setMax_mark(boject.getString("max_mark"));
                        model.setMin_mark(boject.getString("min_mark"));
                        items.add(model);
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after the try/catch, so rows added before a parse failure are still shown.
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);

                // Network or HTTP failures reach only this listener; the warning's retry action
                // re-enters connect_server through retry.
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                if (user_type.equals("2") || user_type.equals("1"))
                    params.put("tag", "exam_schedules");
                else params.put("tag", "exams");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "2");
                params.put("exam_group_id", exam_group_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        appcontroller.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            // Home item: finishes this screen and brings UserHomeActivity to the front with
            // FLAG_ACTIVITY_CLEAR_TOP, passing the modules tab id as a decimal string in the
            // "FRAGMENT" extra.
            Intent in = new Intent(this, UserHomeActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(in);

            overridePendingTransition(R.anim.in, R.anim.out);

        }
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }

}
