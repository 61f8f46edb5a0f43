/*
 * Shows the log entries recorded for one student, fetched from the server with tag log. onCreate
 * gathers the user id and type from the local SQLite store, a saved student id and the auth key
 * from shared preferences, and other student ids from the launching intent. connetserver then
 * sends one POST whose student_id depends on the user type. parse_data turns each returned entry
 * into a log_model in log_array, which log_adapter displays. A Warning reports failures or an
 * empty log, and its retry callback repeats the request.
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
import android.widget.TextView;
import android.widget.Toast;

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

public class log extends AppCompatActivity implements Warning.callback {
    ListView listView;
    String uid, user_type, module;
    log_adapter adapter;
    ArrayList<log_model> log_array;
    TextView empty;
    private String success1;
    private String success2;
    private String success3, INTENT_STUDENT_MODULE;
    private String student_id, saved_student_id, studentId;
    private String auth_key;
    ProgressBar progressBar;
    private LinearLayout root;
    private Warning warning;
    /**
     * The field starts as an empty string, but onCreate overwrites it with the "Intent" extra,
     * which is null when the caller did not send it. The navigation checks test it for null.
     */
    private String intent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);

        // sq lite
        SQLiteHandler db = new SQLiteHandler(log.this);
        // The user details are read once and the database is closed straight away; only uid and
        // user_type are kept.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(log.this, root, log.this);

        SharedPreferences pref = log.this.getSharedPreferences("MODE",
                MODE_PRIVATE);
        // This student id is stored under ID in the MODE preferences. It is the id sent when
        // user_type is "2", and it is empty if none was saved.
        saved_student_id = pref.getString("ID", "");

        SharedPreferences prefs = log.this.getSharedPreferences(
                "SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.logs));

        Intent i = getIntent();
        // getExtras must be non-null. Only one of student_id, studentId or the saved id is used
        // per request, as chosen in getParams.
        Bundle extra = i.getExtras();
        student_id = extra.getString("student_id");
        INTENT_STUDENT_MODULE = extra.getString("INTENT_STUDENT_MODULE");
        success1 = extra.getString("success1");
        success2 = extra.getString("success2");
        success3 = extra.getString("success3");

        studentId = extra.getString("studentId");
        module = extra.getString("module");
        intent = getIntent().getExtras().getString("Intent");

        listView = (ListView) findViewById(R.id.listview);
        empty = (TextView) findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        log_array = new ArrayList<>();
        adapter = new log_adapter(log.this, log_array);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        connetserver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apart from the home item, any menu item, including the up arrow, runs the checks below
        // in order: an "Intent" extra, then module, then INTENT_STUDENT_MODULE. If none is
        // present, nothing in this method closes the activity.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent INTENT = new Intent(log.this, UserHomeActivity.class);
            INTENT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if(intent !=null){
            finish();
        } else if (module != null) {
            finish();
        }  else if (INTENT_STUDENT_MODULE != null) {
            // Opens the home screen on the modules tab with the help extra; CLEAR_TOP removes
            // activities above an existing UserHomeActivity.
            Intent INTENT_STUDENT_MODULE = new Intent(log.this, UserHomeActivity.class);
            INTENT_STUDENT_MODULE.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT_STUDENT_MODULE.putExtra("help", "help");
            INTENT_STUDENT_MODULE.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT_STUDENT_MODULE);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    private void connetserver() {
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
                // Failures are reported both by the warning, which offers retry, and by a short
                // toast.
                Toast.makeText(log.this.getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The student id sent depends on user_type: "2" sends the id saved in preferences,
                // "1" sends the studentId extra, and any other value sends the student_id extra.
                // For example, user_type "1" with studentId "15" posts uid, student_id=15 and
                // tag=log.
                if (user_type.equals("2")) {
                    params.put("uid", uid);
                    params.put("student_id", saved_student_id);
                    params.put("tag", "log");
                } else if(user_type.equals("1")){
                    params.put("uid", uid);
                    params.put("student_id", studentId);
                    params.put("tag", "log");
                }else {
                    params.put("uid", uid);
                    params.put("student_id", student_id);
                    params.put("tag", "log");
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the key read from the SHARE_KEY preferences in onCreate.
                headers.put("Authorization-Key", log.this.auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strRequest);
    }

    void parse_data(String s) {
        JSONObject object;
        try {
            object = new JSONObject(s);
            // Each entry must have created_by, comment, date and category as strings. A missing
            // key throws, and the catch below only prints the stack trace, so no warning appears
            // for an unreadable response.
            JSONArray array = object.getJSONArray("log");
            Log.e("size", array.length() + "");
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                log_model m = new log_model();
                m.setvalues(ob.getString("created_by"), ob.getString("comment"), ob.getString("date"), ob.getString("category"));
                log_array.add(m);
            }
            // The empty check runs after the loop. An empty array shows the no-logs warning with
            // kind 1, and the adapter is still refreshed.
            if(array.length()==0){
                warning.show(getString(R.string.no_logs),getString(R.string.no_data_description),1);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and by default finishes the activity. The checks after it
        // decide whether the home screen is opened too.
        super.onBackPressed();
        if(intent != null){
            finish();
        } else if (module != null) {
            finish();
        }  else if (INTENT_STUDENT_MODULE != null) {
            Intent INTENT_STUDENT_MODULE = new Intent(log.this, UserHomeActivity.class);
            INTENT_STUDENT_MODULE.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            INTENT_STUDENT_MODULE.putExtra("help", "help");
            INTENT_STUDENT_MODULE.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(INTENT_STUDENT_MODULE);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    @Override
    public void retry() {
        // Invoked through Warning.callback; the shown warning is removed, and the same request,
        // built from the current fields, is sent again.
        warning.remove();
        connetserver();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
}
