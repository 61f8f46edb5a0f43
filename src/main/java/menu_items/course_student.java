/*
 * Shows one student's header, with name, photo, course and batch, and admission number, above a
 * list of course rows fetched from the server. onCreate reads the auth key, the stored user row
 * and the launch extras, then posts a courses request through the app's shared request queue.
 * parse_data fills the header views and appends one courses_student_model per data entry to the
 * list the adapter wraps. Network errors and an empty data array are reported through the Warning
 * layout, whose retry callback sends the request again. Up and back navigation either finish this
 * screen or return to the home screen's modules tab, depending on which extra was supplied.
 */
package menu_items;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class course_student extends AppCompatActivity implements Warning.callback {
    ListView listView;
    adapter_courses_student adapter;
    ProgressBar progressBar;
    String uid;
    TextView name, course_batch, admission_no, empty;
    CircularImageView profile_pic;
    // warning layout
    private Warning warning;
    private LinearLayout root;

    // for module
    private String INTENT_STUDENT_MODULE;

    private String  user_type, id, auth_key;
    /**
     * parse_data appends to this same list, which the adapter wraps, and then notifies the
     * adapter.
     */
    ArrayList<courses_student_model> models = new ArrayList<>();
    String module;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    private FontTypeface typefaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_student);

        // warning layout
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this,root,this);

        // applying typefaces
        typefaces = new FontTypeface(this);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        // getting auth key from sharedpref
        SharedPreferences share_preference = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = share_preference.getString("AUTH_KEY", "");

        // user_type comes from the stored user row; the uid read here is replaced below by the
        // launch extra.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.courses));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        empty = (TextView) findViewById(R.id.empty);


        profile_pic = (CircularImageView) findViewById(R.id.profile);


        Intent i = getIntent();
        Bundle extra = i.getExtras();

        // Bundle.getString returns null for a missing key, so uid becomes null if the caller did
        // not pass it. When id is null, it is left out of the request.
        uid = extra.getString("uid");
        id = extra.getString("id");

        // These two extras decide what up and back navigation do; module takes precedence when
        // both are set.
        module = extra.getString("module");
        INTENT_STUDENT_MODULE = extra.getString("INTENT_STUDENT_MODULE");

        name = (TextView) findViewById(R.id.name);
        course_batch = (TextView) findViewById(R.id.course_batch);
        admission_no = (TextView) findViewById(R.id.admissionno);

        name.setTypeface(headerTypeface);
        course_batch.setTypeface(subheaderTypeface);
        admission_no.setTypeface(subheaderTypeface);

        // The adapter wraps models directly, so rows added later appear after
        // notifyDataSetChanged.
        adapter = new adapter_courses_student(this, models);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);


        connetserver();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With module set the screen just closes. With INTENT_STUDENT_MODULE it reopens the home
        // activity with CLEAR_TOP, asking for the modules tab. With neither, only the default
        // handling runs.
        if (module != null) {
            finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            // The tab is passed as its resource id converted to a string.
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts tag courses with uid, plus id when one was passed, and sends the stored key as the
     * Authorization-Key header.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden before parsing, so it disappears even if parsing
                // fails.
                progressBar.setVisibility(View.GONE);
                Log.e("data", response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // show warning
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                // Both branches send uid and tag; id is added only when it is non-null.
                if (id == null) {
                    map.put("uid", uid);
                    map.put("tag", "courses");
                } else {
                    map.put("uid", uid);
                    map.put("id", id);
                    map.put("tag", "courses");
                }

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        // Queued on the application-wide queue from appcontroller rather than on a queue created
        // for this screen.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    void parse_data(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // The header must carry name, course_student, batch_student and admission_no. If any
            // is missing, getString throws and the catch skips the rest, so no rows are added.
            JSONObject header_item = object.getJSONObject("header");

            name.setText(header_item.getString("name"));
            // image is optional. Without it the profile view keeps its layout image; with it Glide
            // shows profile_head until loading ends.
            if (header_item.has("image"))
                Glide.with(this).load(header_item.getString("image")).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);

            // Example: course_student Math and batch_student A give the line "Math | A".
            course_batch.setText(header_item.getString("course_student") + " | " + header_item.getString("batch_student"));
            admission_no.setText(getString(R.string.admission_no)+" : "+header_item.getString("admission_no"));
            JSONArray array = object.getJSONArray("data");


            // An empty array shows the no-courses warning, and the loop below then adds nothing.
            if(array.length() == 0) {
                warning.show(getResources().getString(R.string.no_courses),getString(R.string.no_data_description), 1);
            }

            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);

                courses_student_model model = new courses_student_model();

                // Argument order matters: set_values takes year, course, batch, status, so
                // status_id is passed last.
                model.set_values(item.getString("year"), item.getString("courses"), item.getString("batch"), item.getString("status_id"));

                models.add(model);

            }

            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and normally finishes this activity already; the branches
        // below act on top of that.
        super.onBackPressed();
        if (module != null) {
            finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    // callback to retry once click on retry button
    @Override
    public void retry() {

        // first hide the warning layout
        warning.remove();

        // Resends the request with the same uid, id and key read in onCreate.
        connetserver();

    }
}
