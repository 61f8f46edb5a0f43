/*
 * Shows the per-student scores of one exam for a batch. onCreate reads batch_id, uid and exam_id
 * from the launching intent and the stored AUTH_KEY, sets up the header TextViews and a
 * RecyclerView whose ExamScoreAdapter shares the items list, then calls connect_server.
 * connect_server posts a Volley request to appconfig.api_url. On success, the listener fills the
 * header from the "header" object, appends one ExamScoreModel per "scores" entry to items, and
 * notifies the adapter. On a network error a Warning is shown, and its retry callback removes it
 * and calls connect_server again, so the request can run more than once on the same screen.
 */
package exams;

import adapter.ExamScoreAdapter;

import android.content.Context;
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

public class ExamScore extends AppCompatActivity implements Warning.callback {
    String batch_id;
    String uid;
    String exam_id;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter; onResponse only appends to it, so new rows
     * appear only after notifyDataSetChanged.
     */
    ArrayList<ExamScoreModel> items;
    ExamScoreAdapter adapter;
    TextView subject, examination, batch, course;
    TextView header_course, header_batch, header_examination, subject_header;
    /**
     * Placed inside root with this activity as its callback, so the retry action of a shown
     * warning lands in retry() below.
     */
    private Warning warning;
    //root layout
    private LinearLayout root;
    /**
     * Read once in onCreate from the SHARE_KEY preferences, an empty string when nothing is
     * stored; it is sent as the Authorization-Key header and also handed to the adapter.
     */
    private String auth_key;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting view
        setContentView(R.layout.listview);
        // setContentView must run before this line, since findViewById only finds views in the
        // inflated layout, and Warning needs root before it can be shown.
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        SharedPreferences sharedPrefrences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPrefrences.getString("AUTH_KEY", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.scores));
        
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        
        // Extras are read without checks; a missing extra leaves its field null, and that null is
        // what getParams later puts into the request body.
        batch_id = getIntent().getStringExtra("batch_id");
        uid = getIntent().getStringExtra("uid");
        exam_id = getIntent().getStringExtra("exam_id");
        //getting field
        course = (TextView) findViewById(R.id.course);
        batch = (TextView) findViewById(R.id.batch);
        examination = (TextView) findViewById(R.id.examination);
        subject = (TextView) findViewById(R.id.subject);
        header_course = (TextView) findViewById(R.id.course_header);
        header_batch = (TextView) findViewById(R.id.batch_header);
        header_examination = (TextView) findViewById(R.id.examination_header);
        subject_header = (TextView) findViewById(R.id.subject_header);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //changing font
        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        examination.setTypeface(descriptionTypeface);
        subject.setTypeface(descriptionTypeface);
        // Label views get the subheader face while the value views above get the description face.
        header_course.setTypeface(subheaderTypeface);
        header_batch.setTypeface(subheaderTypeface);
        header_examination.setTypeface(subheaderTypeface);
        subject_header.setTypeface(subheaderTypeface);
        //recyclerview init
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter is built over the still empty items list before any request is made, and
        // also receives uid and auth_key.
        adapter = new ExamScoreAdapter(items, this, uid, auth_key);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //volley
        connect_server();
    }

    /**
     * Builds one POST request and hands it to the shared appcontroller queue; the result arrives
     * later through the listeners below, so onCreate returns before any score is shown.
     */
    private void connect_server() {

        //connecting to server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("response=", "=" + response);
                    //stoping progressbar
                    progressBar.setVisibility(View.GONE);
                    //making json object from response
                    JSONObject json = new JSONObject(response);
                    //getting JSONArray
                    JSONArray jArray = json.getJSONArray("scores");
                    // Both keys are required: if "scores" or "header" is absent, the getter throws
                    // JSONException, the catch below hides the progress bar, and items is left
                    // unchanged.
                    JSONObject jsonObject = json.getJSONObject("header");
                    //setting header
                    course.setText(jsonObject.getString("course"));
                    batch.setText(jsonObject.getString("batch"));
                    examination.setText(jsonObject.getString("examination"));
                    subject.setText(jsonObject.getString("subject"));
                    // An empty array still leaves the header texts set; the warning is shown over
                    // them and the loop below adds nothing.
                    if (jArray.length()==0){
                        warning.show("No scores found",
                                getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        //Getting each object from array
                        JSONObject json_data = (JSONObject) jArray.get(i);
                        //Getting fields from object
                        ExamScoreModel model = new ExamScoreModel();
                        // student_id, student_name and remark are required in each entry; a
                        // missing one throws and ends the loop, keeping the rows already added
                        // before it.
                        model.setId(json_data.getString("student_id"));
                        model.setName(json_data.getString("student_name"));
                        model.setRemark(json_data.getString("remark"));
                        // mark, grade and image are optional: an absent key just leaves that
                        // setter uncalled instead of failing the entry.
                        if(json_data.has("mark")) {
                            model.setMark(json_data.getString("mark"));
                        }
                        if(json_data.has("grade")) {
                            model.setGrade(json_data.getString("grade"));
                        }
                        if (json_data.has("image")){
                            model.setImage(json_data.getString("image"));
                        }
                        //adding data to list
                        items.add(model);
                    }
                    //loop complete
                } catch (Exception e) {
                    // Parse failures are only printed and no warning is shown, so the user sees
                    // whatever rows were parsed before the failure.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after both the normal path and the catch, so rows added before an exception
                // are still displayed.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Any Volley error, including an error status from the server, shows the network
                // warning; its retry action leads back to connect_server.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            //passing params
            @Override
            protected HashMap<String, String> getParams() {
                // Form fields of the POST body; "level" is the fixed string "3", and uid, batch_id
                // and exam_id come from the intent.
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "exams");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "3");
                params.put("exam_id", exam_id);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the stored key under Authorization-Key, or an empty string
                // when none was saved.
                HashMap<String, String> map = new HashMap<>();
                map.put("Authorization-Key",auth_key);
                return map;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        MenuInflater inflater = getMenuInflater();
        // home_menu supplies the homeMenu item checked in onOptionsItemSelected.
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For homeMenu the activity finishes and brings UserHomeActivity forward with
        // FLAG_ACTIVITY_CLEAR_TOP, passing the tab_modules id as a string in the FRAGMENT extra.
        if(item.getItemId() == R.id.homeMenu){
            finish();
            Intent intent=new Intent(this,UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }
        // Reached for every selected item, homeMenu included, so the toolbar up arrow also ends in
        // onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // The current warning is removed before the same request is sent again; rows already in
        // items are kept and any new ones are appended after them.
        warning.remove();
        connect_server();
    }
}
