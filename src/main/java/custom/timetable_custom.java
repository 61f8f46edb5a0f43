/*
 * Loads a timetable from the app's API and shows it one weekday per tab. onCreate reads the auth
 * key and the mode and ids passed by the opening screen, then calls connect_to_server, whose
 * answer goes to parsejson. parsejson fills three parallel lists per day and adds one tab per day;
 * selecting a tab calls show_day, which builds a fresh adapter from that day's entries. Network
 * failure and an empty or refused answer both go through Warning, whose retry callback clears the
 * notice and asks again.
 */
package custom;

import adapter.timetablecustom_Adapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import data.timetable_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.TimeTableModel;
import support.Warning;

/**
 * Shows the timetable that timetable_entry_admin chose: a classroom's, a batch's (cohort), a
 * subject's in a batch, or a teacher's. Each day of the week is a tab listing its hours; an hour
 * with electives opens them in a dialog.
 */
public class timetable_custom extends AppCompatActivity implements Warning.callback, TabLayout.OnTabSelectedListener {
    /**
     * Sent as the Authorization-Key header; the empty string when no key is saved.
     */
    private String auth_key;
    /**
     * Taken from the intent extras; any the opener did not pass stay null and are left out of the
     * request.
     */
    private String mode, classroom_id, batch_id, subject_id, teacher_id;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private TextView no_classes;
    private ProgressBar progressBar;
    private LinearLayout root;
    private Warning warning;
    /**
     * Kept in step: position n of each list belongs to the tab at position n.
     */
    private ArrayList<String> days = new ArrayList<>();
    /**
     * One list of hour rows per day, in the server's order.
     */
    private ArrayList<ArrayList<timetable_model>> day_hours = new ArrayList<>();
    /**
     * Per day, a map from an hour's time string to its electives; hours without electives have no
     * entry.
     */
    private ArrayList<HashMap<String, ArrayList<TimeTableModel>>> day_electives = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_custom);

        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");

        // Without extras every field stays null, and the request still goes out with an empty
        // mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("mode");
            classroom_id = extras.getString("classroom_id");
            batch_id = extras.getString("batch_id");
            subject_id = extras.getString("subject_id");
            teacher_id = extras.getString("teacher_id");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.timetable));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        tabLayout = (TabLayout) findViewById(R.id.days_tab);
        recyclerView = (RecyclerView) findViewById(R.id.timetable_list);
        no_classes = (TextView) findViewById(R.id.no_classes);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tabLayout.addOnTabSelectedListener(this);

        // The request starts only after the views and the tab listener are ready, since its answer
        // fills them.
        connect_to_server();
    }

    /**
     * Asks for the timetable with the tag "timetable", the mode and the ids the mode needs.
     */
    void connect_to_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.d("timetable", response);
                parsejson(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.d("timetable", "Error: " + error.getMessage());
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "timetable");
                // The mode is always sent, as an empty string if none was passed; each id is sent
                // only when present.
                params.put("mode", mode != null ? mode : "");
                if (classroom_id != null)
                    params.put("classroom_id", classroom_id);
                if (batch_id != null)
                    params.put("batch_id", batch_id);
                if (subject_id != null)
                    params.put("subject_id", subject_id);
                if (teacher_id != null)
                    params.put("teacher_id", teacher_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // A 17-second timeout and no retries; after a failure the user repeats the request through
        // the warning's retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects {"error":false,"timetable":[{"day","hours":[{"time","subject","batch","course",
     * "employee","electives":[{"teacher_name","subject_name"}]}]}]}. Electives are keyed by the
     * hour's time, as the adapter looks them up.
     */
    void parsejson(String response) {
        // Everything from an earlier answer is dropped first, so a retry starts from empty lists,
        // no tabs and no rows on screen.
        days.clear();
        day_hours.clear();
        day_electives.clear();
        tabLayout.removeAllTabs();
        recyclerView.setAdapter(null);
        int hour_count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A refusal shows the server's message and stops before any tab is built.
            if (jsonObject.getBoolean("error")) {
                warning.show(getString(R.string.no_timetable), jsonObject.getString("message"), 1);
                return;
            }
            JSONArray timetable = jsonObject.getJSONArray("timetable");
            for (int i = 0; i < timetable.length(); i++) {
                JSONObject day = timetable.getJSONObject(i);
                JSONArray hours = day.getJSONArray("hours");
                ArrayList<timetable_model> models = new ArrayList<>();
                HashMap<String, ArrayList<TimeTableModel>> electives = new HashMap<>();
                for (int j = 0; j < hours.length(); j++) {
                    JSONObject hour = hours.getJSONObject(j);
                    timetable_model model = new timetable_model();
                    model.setTime(hour.getString("time"));
                    model.setSubject(hour.getString("subject"));
                    model.setBatch(hour.getString("batch"));
                    model.setCourse(hour.getString("course"));
                    model.setEmployee(hour.getString("employee"));
                    models.add(model);

                    JSONArray hour_electives = hour.getJSONArray("electives");
                    if (hour_electives.length() > 0) {
                        ArrayList<TimeTableModel> list = new ArrayList<>();
                        for (int k = 0; k < hour_electives.length(); k++) {
                            JSONObject elective = hour_electives.getJSONObject(k);
                            TimeTableModel timeTableModel = new TimeTableModel();
                            timeTableModel.setTeacherName(elective.getString("teacher_name"));
                            timeTableModel.setSubjectName(elective.getString("subject_name"));
                            list.add(timeTableModel);
                        }
                        // The key is the hour's time as given, so two hours of one day with the
                        // same time share one entry, and the later list replaces the earlier.
                        electives.put(model.getTime(), list);
                    }
                }
                // hour_count totals rows across all days, so days with no hours still get tabs as
                // long as some day has at least one; for example counts of 0, 3 and 2 give 5 and
                // three tabs.
                hour_count += models.size();
                days.add(day.getString("day"));
                day_hours.add(models);
                day_electives.add(electives);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.unable_fetch_data),
                    Toast.LENGTH_SHORT).show();
        }

        // Reached also when parsing failed on the first day, so a broken answer shows both the
        // toast and the no-timetable notice.
        if (hour_count == 0) {
            warning.show(getString(R.string.no_timetable), getString(R.string.no_data_description), 1);
            return;
        }

        // The first tab added is selected, so the timetable opens on its first day.
        for (String day : days) {
            // Tabs are added only after all three lists are complete, because adding the first tab
            // already selects it and calls show_day(0).
            tabLayout.addTab(tabLayout.newTab().setText(day));
        }
    }

    /**
     * Each day gets a new adapter, so no row keeps what another day's hour showed.
     */
    private void show_day(int position) {
        // Guards against a tab position with no stored day, which returns without changing the
        // list.
        if (position < 0 || position >= day_hours.size()) {
            return;
        }
        // The adapter gets its own copies of the day's list and map, so changes it makes leave the
        // stored day intact for the next time the tab is chosen.
        ArrayList<timetable_model> hours = new ArrayList<>(day_hours.get(position));
        timetablecustom_Adapter adapter = new timetablecustom_Adapter(hours, this,
                new HashMap<>(day_electives.get(position)));
        recyclerView.setAdapter(adapter);
        // A day that came back with no hours shows the no-classes text instead of an empty list.
        no_classes.setVisibility(hours.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        show_day(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // Called by Warning's retry action; the notice is removed before the new request so the
        // progress bar and results are visible.
        warning.remove();
        connect_to_server();
    }
}
