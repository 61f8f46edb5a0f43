/*
 * Shows a searchable list of students fetched from the server and opens a per-student screen
 * chosen by the "module" extra. onCreate reads the intent extras, the stored auth key and the
 * local user record, then connetserver posts a "students_list" request whose response parse_data
 * turns into list_student_model rows for list_student_adapter. A tap passes the row index to
 * startactivity, which picks the target activity and extras from module. A failed request shows a
 * Warning whose retry callback removes it and sends the request again. Back and toolbar navigation
 * either return to UserHomeActivity's modules tab or finish, depending on module and
 * INTENT_STUDENT_MODULE.
 */
package menu_items;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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
import com.jaltetor.omar.CommonProfileActivity;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import exams.StudentBatch;

import fee.fee_2;

import fragments.downloads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class student_list extends AppCompatActivity implements AdapterView.OnItemClickListener, Warning.callback, SearchView.OnQueryTextListener {
    /**
     * Created in onCreate over models; parse_data hands models to it again through set_items after
     * every response.
     */
    list_student_adapter adapter;
    /**
     * Rows from every parsed response; startactivity reads the student id by clicked position, so
     * this list must line up with the rows the adapter shows.
     */
    ArrayList<list_student_model> models = new ArrayList<>();
    private ListView listView;
    /**
     * uid is the "uid" extra, sent in the request body and forwarded to most next screens;
     * batch_id is the "course_id" extra, forwarded only to the profile screen.
     */
    private String uid, batch_id;
    /**
     * Kept as a field so getParams can read "course_id" again when the request body is built.
     */
    Bundle extras;
    /**
     * Local user record from SQLiteHandler; its "user_type" decides whether a batch id is sent,
     * and its "uid" is what the attendance screen receives.
     */
    HashMap<String, String> user;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    TextView empty;
    /**
     * imagePath ends up holding the last "path" seen while parsing; auth_key comes from the
     * SHARE_KEY preferences and is an empty string when none is stored.
     */
    private String userType, imagePath = "", auth_key;
    private FontTypeface typefaces;
    private LinearLayout root;
    private Warning warning;
    /**
     * Only tested for null, and only when module is null, to choose between returning home and
     * finishing.
     */
    private String INTENT_STUDENT_MODULE;
    ProgressBar progressBar;
    /**
     * Selects the target in startactivity and the back behaviour; startactivity calls equals on it
     * directly, so a tap needs the "module" extra to be present.
     */
    String module;
    private TextView no_resultTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_list);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(student_list.this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();

        // Read before the request is queued below, since getHeaders sends this key.
        SharedPreferences sp = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = sp.getString("AUTH_KEY", "");
        this.extras = getIntent().getExtras();

        user = new HashMap<>();
        SQLiteHandler db = new SQLiteHandler(this);
        user = db.getUserDetails();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.students));

        Bundle extras = getIntent().getExtras();

        // Every value comes from the launching intent, so getExtras() must return a bundle; keys
        // that are absent simply leave the field null.
        uid = extras.getString("uid");
        batch_id = extras.getString("course_id");
        module = extras.getString("module");
        userType = extras.getString("userType");
        INTENT_STUDENT_MODULE = extras.getString("INTENT_STUDENT_MODULE");

        // The request is queued before the views and adapter below are looked up; its callbacks
        // use progressBar, empty and adapter, so a response must not be handled until onCreate has
        // assigned them.
        connetserver();
        adapter = new list_student_adapter(this, models, auth_key);
        listView = (ListView) findViewById(R.id.listview);
        no_resultTextView = findViewById(R.id.no_resultTextView);
        progressBar = findViewById(R.id.progressBar);
        empty = (TextView) findViewById(R.id.empty);
        empty.setTypeface(headerTypeface);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    /**
     * Posts to appconfig.api_url through the shared appcontroller queue. Success hides the
     * progress bar and gives the raw body to parse_data; failure hides it and shows a network
     * warning whose callback is this activity.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("data", s);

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
            protected Map<String, String> getParams() {
                Log.e("data", uid + extras.getString("course_id") + user.get("user_type"));
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                // The body always carries uid and tag "students_list"; batch_id, taken from the
                // "course_id" extra, is added only for user_type "3", "4" or "6". user_type must
                // exist in the stored details because equals is called on it directly.
                if (user.get("user_type").equals("3") || user.get("user_type").equals("4") || user.get("user_type").equals("6"))
                    map.put("batch_id", extras.getString("course_id"));
                map.put("tag", "students_list");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The key travels in a custom Authorization-Key header; with nothing stored it is
                // sent as an empty string.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Expects an object whose "students" array holds elements with an int "id", a string "name"
     * and an optional "path". Each element becomes one model appended to models; earlier entries
     * are not cleared, so a second successful call adds its rows after the first set.
     */
    void parse_data(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("students");

            // An empty array reveals the empty label; nothing in this class hides it again.
            if(jsonArray.length() == 0) {
                empty.setVisibility(View.VISIBLE);
            }

            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                list_student_model model = new list_student_model();
                // Without "path" the model's image path is simply left unset.
                if (jsonObject1.has("path")) {
                    imagePath = jsonObject1.getString("path");
                    model.setImagePath(imagePath);
                }

                // getInt and getString throw when id or name is missing or of the wrong type, and
                // the catch ends the loop there. Example: with three students where the second has
                // no "name", only the first reaches models.
                model.setId(jsonObject1.getInt("id"));
                model.setName(jsonObject1.getString("name"));

                models.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the adapter still receives models when the body was not JSON or
        // parsing stopped partway.
        adapter.set_items(models);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a row of the adapter. The adapter filters models itself, in place, so that
        // row is the same index in models.
        startactivity(position);
    }

    @Override
    public void onBackPressed() {

        // Each of the eight PARENT_ values opens the home modules tab; any other non-null module
        // finishes. With no module, a present INTENT_STUDENT_MODULE goes home the same way, and
        // otherwise the screen finishes.
        if (module != null) {
            if (module.equals("PARENT_DOWNLOADS")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                // The home branches never call finish; FLAG_ACTIVITY_CLEAR_TOP removes this screen
                // only when a UserHomeActivity already sits beneath it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                // The tab id is sent as a decimal string, not as an int extra.
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_ATTENDANCE")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_FEE")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_EXAM")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_TIMETABLE")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_COURSE")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_LOGS")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (module.equals("PARENT_STUDENTS")) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else {
                finish();
            }

        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help","help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }else{
            finish();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing to do here; typing in the SearchView reaches the query listener methods below.
        if (item.getItemId() ==R.id.search) {
            // handled by the SearchView's query listener
        } else  if (item.getItemId() ==R.id.homeMenu) {

            // Finishes first, then opens the home modules tab, without the "help" extra that the
            // back path adds.
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            // Any other item, such as the up arrow enabled in onCreate, follows the same rules as
            // onBackPressed.
            if (module != null) {
                if (module.equals("PARENT_DOWNLOADS")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_ATTENDANCE")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_FEE")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_EXAM")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_TIMETABLE")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_COURSE")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_LOGS")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else if (module.equals("PARENT_STUDENTS")) {
                    Intent intent = new Intent(this, UserHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("help","help");
                    intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                } else {
                    finish();
                }

            } else if (INTENT_STUDENT_MODULE != null) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help","help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);

            }else{
                finish();
            }
        }
        // The superclass runs for every item after the handling above, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * position indexes models directly, so it must be a valid index. Each branch pairs a module
     * value with its PARENT_ counterpart and opens the same screen, though the extra names differ
     * per target. Example: module "PARENT_LOGS" and a row with id 42 open log with studentId "42".
     * A module that matches no branch makes the tap do nothing.
     */
    public void startactivity(int position) {


        if (module.equals("mainactivity_fee") || module.equals("PARENT_FEE")) {
            Intent intent = new Intent(this, fee_2.class);

            intent.putExtra("uid", uid);
            // fee_2 receives the single student id as a string under the plural key "studentIds".
            intent.putExtra("studentIds", String.valueOf(models.get(position).getId()));
            intent.putExtra("module", "parent_module");
            startActivity(intent);

        } else if (module.equals("mainactivity_log") || module.equals("PARENT_LOGS")) {
            Intent intent = new Intent(this, log.class);
            intent.putExtra("uid", uid);
            intent.putExtra("studentId", String.valueOf(models.get(position).getId()));
            intent.putExtra("success3", "success3");
            intent.putExtra("module", "parent_module");

            startActivity(intent);

        } else if (module.equals("mainactivity_course") || module.equals("PARENT_COURSE")) {

            Intent intent = new Intent(this, course_student.class);
            intent.putExtra("id", "" + models.get(position).getId());
            intent.putExtra("uid", uid);
            intent.putExtra("module", "parent_module");
            startActivity(intent);

        } else if (module.equals("mainactivity_students") || module.equals("list_courses") || module.equals("courses_teacher") || module.equals("PARENT_STUDENTS")) {

            Intent intent = new Intent(this, CommonProfileActivity.class);


            // The profile screen gets the student id as both "uid" and "id", while this screen's
            // uid moves to OTHER_UID; type is fixed at "2" and module is passed through unchanged.
            intent.putExtra("uid", "" + models.get(position).getId());
            intent.putExtra("batch_id", batch_id);
            intent.putExtra("id", "" + models.get(position).getId());
            intent.putExtra("OTHER_UID", uid);
            intent.putExtra("module", module);
            intent.putExtra("type", "2");
            intent.putExtra("userType", userType);

            startActivity(intent);

        } else if (module.equals("attendance_student") || module.equals("PARENT_ATTENDANCE")) {

            Intent intent = new Intent(this, student_attendance.class);
            // Attendance takes the uid from the local user record rather than from the "uid"
            // extra.
            intent.putExtra("uid", user.get("uid"));
            intent.putExtra("id", "" + models.get(position).getId());
            intent.putExtra("student3", "student3");
            intent.putExtra("module", "parent_attendance");


            startActivity(intent);

        } else if (module.equals("exams") || module.equals("PARENT_EXAM")) {
            Intent intent = new Intent(this, StudentBatch.class);

            intent.putExtra("student_id", "" + models.get(position).getId());
            intent.putExtra("module", "parent_exam");
            intent.putExtra("uid", uid);
            startActivity(intent);

        } else if (module.equals("timetable") || module.equals("PARENT_TIMETABLE")) {
            // no per-student screen for the timetable
        } else if (module.equals("downloads") || module.equals("PARENT_DOWNLOADS")) {

            Intent intent = new Intent(this, downloads.class);
            // The downloads screen receives the student id under "uid".
            intent.putExtra("uid", "" + models.get(position).getId());
            intent.putExtra("DOWNLOAD_INTENT", "DOWNLOAD_INTENT");
            intent.putExtra("module", module);


            startActivity(intent);

        }

    }

    @Override
    public void retry() {

        // Reached through Warning.callback. The progress bar hidden by the failed request is not
        // shown again while the new request runs.
        warning.remove();
        connetserver();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_home_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);

        // The menu must give R.id.search a support SearchView as its action view, otherwise the
        // cast or the listener call below fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A true result from filiter is treated as no match, so the message replaces the list;
        // false shows the list and hides the message.
        boolean check=adapter.filiter(s);
        if(check){
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // For an empty query only the message is hidden; the list keeps whatever visibility the
        // branch above gave it.
        if(s.length()==0){
            no_resultTextView.setVisibility(View.GONE);

            }


        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Same logic as onQueryTextSubmit, run on every text change so the visibility follows each
        // edit.
        boolean check=adapter.filiter(s);
        if(check){
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if(s.length()==0){
            no_resultTextView.setVisibility(View.GONE);

        }
        // Returning false leaves the SearchView's default handling of text changes in place.
        return false;
    }
}
