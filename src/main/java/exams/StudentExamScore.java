/*
 * Shows one student's results for an exam group, one row per subject, in a RecyclerView backed by
 * adapter.StudentScoreAdapter. onCreate reads the auth key and fonts, gets user_type from
 * SQLiteHandler, and hides the subject header row. It takes batch_id, uid, student_id and
 * exam_group_id from the intent, then calls connect_server. The POST response fills the course,
 * batch and examination header fields and turns each "scores" entry into an ExamScoreModel
 * appended to items, after which the adapter is notified. Network failures show a Warning whose
 * retry removes it and sends the request again.
 */
package exams;

import Database.SQLiteHandler;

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

public class StudentExamScore extends AppCompatActivity implements Warning.callback {
    String batch_id;
    String uid;
    /**
     * The empty-string default is overwritten in onCreate by the intent extra, which is null when
     * absent; it is sent only when user_type is "1".
     */
    private String student_id="";
    /**
     * Replaced in onCreate by the value from SQLiteHandler; getParams calls equals on it, so that
     * value must be non-null.
     */
    private String user_type="";
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ArrayList<ExamScoreModel> items;
    adapter.StudentScoreAdapter adapter;
    TextView subject, examination, batch, course;
    TextView header_course, header_batch, header_examination, subject_header;
    /**
     * Holds the exam_group_id extra and is sent back under that same key.
     */
    String exam_id;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * Hidden in onCreate; onResponse fills course, batch and examination but never the subject
     * field.
     */
    LinearLayout subject_layout;
    private String auth_key;
    private Warning warning;
    //root layout
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auth key and fonts do not need the view hierarchy, so they are read before
        // setContentView.
        SharedPreferences sharedPrefrences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPrefrences.getString("AUTH_KEY", "");
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        setContentView(R.layout.listview);
        SQLiteHandler sqLiteHandler = new SQLiteHandler(this);
        HashMap<String, String> hashMap = sqLiteHandler.getUserDetails();
        user_type = hashMap.get("user_type");
        sqLiteHandler.close();
        // root has to be looked up after setContentView, and the Warning needs it as its
        // container.
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        subject_layout = (LinearLayout) findViewById(R.id.subject_layout);
        subject_layout.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.scores));
        batch_id = getIntent().getStringExtra("batch_id");
        uid = getIntent().getStringExtra("uid");
        student_id = getIntent().getStringExtra("student_id");
        // The id arrives as the exam_group_id extra; a missing extra leaves exam_id null.
        exam_id = getIntent().getStringExtra("exam_group_id");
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

        // Label views here use the header face, while the value views above use the description
        // face.
        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        header_examination.setTypeface(headerTypeface);
        subject_header.setTypeface(headerTypeface);

        //recyclerview init
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // This adapter receives only the list and the activity, no uid or auth key.
        adapter = new adapter.StudentScoreAdapter(items, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //volley
        connect_server();
    }

    /**
     * Builds one POST request and queues it on the shared appcontroller queue; the rows appear
     * only when the response listener runs later.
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
                    // Both "scores" and "header" are required; a missing one throws, the catch
                    // hides the progress bar, and items stays unchanged.
                    JSONObject jsonObject = json.getJSONObject("header");
                    //setting header
                    course.setText(jsonObject.getString("course"));
                    batch.setText(jsonObject.getString("batch"));
                    examination.setText(jsonObject.getString("examination"));
                    // With no entries, the header texts are still set, the warning is shown, and
                    // the loop adds nothing.
                    if (jArray.length()==0){
                        warning.show("No scores found",
                                getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        //Getting each object from array
                        JSONObject json_data = (JSONObject) jArray.get(i);
                        //Getting fields from object
                        ExamScoreModel model = new ExamScoreModel();
                        // Each entry's "subject" becomes the model's name and "result" its status;
                        // these and "remark" are required, so a missing one throws and ends the
                        // loop, keeping the rows added before it.
                        model.setName(json_data.getString("subject"));
                        model.setStatus(json_data.getString("result"));
                        model.setRemark(json_data.getString("remark"));
                        // class_average, mark and grade are optional; an absent key just skips
                        // that setter.
                        if (json_data.has("class_average")) {
                            model.setClass_average(json_data.getString("class_average"));
                        }
                        if (json_data.has("mark")) {
                            model.setMark(json_data.getString("mark"));
                        }
                        if (json_data.has("grade")) {
                            model.setGrade(json_data.getString("grade"));
                        }
                        //adding data to list
                        items.add(model);
                    }
                    //loop complete
                } catch (Exception e) {
                    // Parse failures are only printed, with no warning, so any rows parsed before
                    // the failure remain visible.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Runs after both the normal path and the catch, so the adapter always redraws
                // from the current items.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Any Volley error, including an error status from the server, shows the network
                // warning whose retry reissues the request.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            //passing params
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                Log.e("inputs",uid+" "+batch_id+" "+exam_id);
                // Both branches send the same five fields, with "level" fixed at "3"; user_type
                // "1" adds student_id on top.
                if (user_type.equals("1")) {
                    params.put("tag", "exams");
                    params.put("student_id", student_id);
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    params.put("level", "3");
                    params.put("exam_group_id", exam_id);
                }else {
                    params.put("tag", "exams");
                    params.put("uid", uid);
                    params.put("batch_id", batch_id);
                    params.put("level", "3");
                    params.put("exam_group_id", exam_id);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // Every request carries the stored key under Authorization-Key, an empty string
                // when none was saved.
                map.put("Authorization-Key",auth_key);
                return map;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // homeMenu finishes this screen and brings UserHomeActivity forward with
        // FLAG_ACTIVITY_CLEAR_TOP, passing the tab_modules id as a string in the FRAGMENT extra.
        if(item.getItemId() == R.id.homeMenu){
            finish();
            Intent intent=new Intent(this,UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in,R.anim.out);
        }

        // Reached for every selected item, homeMenu included, so the toolbar up arrow also goes
        // through onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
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
    public void retry() {
        // Removes the shown warning and reissues the request; rows already in items are kept and
        // new ones are appended.
        warning.remove();
        connect_server();
    }
}
