/*
 * Lists the batches the server returns for the current user, one StudentBatchesModel row each, in
 * a RecyclerView. onCreate reads user_type and uid from the SQLiteHandler user details and the
 * auth key from the SHARE_KEY preferences. It reads the intent's student_id (only when user_type
 * is "1") and the module and INTENT_STUDENT_MODULE extras, then calls connect_server. The POST
 * response's "batches" array fills items and the adapter is notified; failures show a Warning
 * whose retry repeats the request. In both onOptionsItemSelected and onBackPressed, module and
 * INTENT_STUDENT_MODULE decide whether leaving just finishes or reopens UserHomeActivity.
 */
package exams;

import Database.SQLiteHandler;

import adapter.StudentBatchAdapter;
import adapter.StudentBatchesModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class StudentBatch extends AppCompatActivity implements Warning.callback {
    RecyclerView recyclerView;
    StudentBatchAdapter adapter;
    ArrayList<StudentBatchesModel> items;
    ProgressBar progressBar;
    String user_type;
    /**
     * student_id starts as an empty string and is replaced from the intent only when user_type is
     * "1"; the adapter receives whatever value it holds when it is constructed.
     */
    String uid, student_id = "";
    /**
     * Only whether this extra is non-null matters; when it is set and module is not, leaving the
     * screen opens the dashboard instead of simply finishing.
     */
    private String INTENT_STUDENT_MODULE;
    /**
     * A non-null module wins over INTENT_STUDENT_MODULE in both exit paths and just finishes the
     * activity.
     */
    private String module;
    private String auth_key;
    /**
     * Read from the MODE preferences under ID, an empty string by default.
     */
    private String studentId;
    private Warning warning;
    //root layout
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycleview);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.batches));
        //getting userdetails
        SQLiteHandler sqliteHandler = new SQLiteHandler(this);
        // The user details are read once and the handler is closed right after; user_type and uid
        // come from this stored map, not from the intent.
        HashMap<String, String> user = sqliteHandler.getUserDetails();
        user_type = user.get("user_type");
        sqliteHandler.close();
        SharedPreferences share = getSharedPreferences("MODE", Context.MODE_PRIVATE);
        studentId = share.getString("ID", "");
        Log.e("user_type", user_type);
        // equals is called on user_type directly, so the stored details must contain it; only the
        // value "1" makes the screen read student_id from the intent.
        if (user_type.equals("1")) {
            student_id = getIntent().getStringExtra("student_id");
        }
        uid = user.get("uid");

        // getExtras() is dereferenced directly, so this activity must be started with at least one
        // extra, or this line throws.
        INTENT_STUDENT_MODULE = getIntent().getExtras().getString("INTENT_STUDENT_MODULE");
        module = getIntent().getStringExtra("module");
        //recyclerview init
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // uid and student_id are passed before the request is made, so the adapter gets the values
        // decided in onCreate.
        adapter = new StudentBatchAdapter(items, this, uid, student_id);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //making connection to server
        connect_server();
    }

    /**
     * Builds one POST request to appconfig.api_url and queues it on the shared appcontroller
     * queue; rows are added only when the response listener runs later.
     */
    private void connect_server() {
        //volley
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("response", "=" + response);
                    //stopping progress visibility
                    progressBar.setVisibility(View.GONE);
                    //getting jsobobject
                    JSONObject json = new JSONObject(response);
                    //getting the array with batches key
                    JSONArray jArray = json.getJSONArray("batches");
                    // An empty list shows the no_data warning, and the loop then adds nothing.
                    if (jArray.length() == 0) {
                        warning.show(getString(R.string.no_data),
                                getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        //Getting each object from array
                        JSONObject json_data = (JSONObject) jArray.get(i);
                        //Getting fields from object
                        StudentBatchesModel model = new StudentBatchesModel();
                        // All five keys are required in each entry; a missing one throws, stops
                        // the loop, and leaves the rows added before it in items.
                        model.setId(json_data.getString("id"));
                        model.setName(json_data.getString("name"));
                        model.setCourse(json_data.getString("course"));
                        model.setAcedamic(json_data.getString("academic_yr"));
                        model.setStatus(json_data.getString("status"));
                        //adding data to list
                        items.add(model);
                    }
                    //loop complete
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                // Called after the try/catch, so rows parsed before a failure are still displayed.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including an error status from the server, ends here and shows
                // the network warning with a retry action.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            //passing params to  server
            @Override
            protected HashMap<String, String> getParams() {
                // "level" is the fixed string "1" here; student_id is sent only for user_type "1",
                // matching the branch in onCreate that read it.
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "exams");
                params.put("uid", uid);
                params.put("level", "1");
                if (user_type.equals("1")) {
                    params.put("student_id", student_id);
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // Each request carries the stored key under Authorization-Key, an empty string
                // when none was saved.
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // homeMenu reopens UserHomeActivity on tab_modules. Any other item, such as the up arrow,
        // takes the same choice as onBackPressed: finish when module is set, open the dashboard
        // when only INTENT_STUDENT_MODULE is set, finish otherwise.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (module != null) {
            finish();
        }else if (INTENT_STUDENT_MODULE != null) {
            //launching student dashboard activity
            Intent student_dashboard = new Intent(StudentBatch.this, UserHomeActivity.class);
            //launching the dashboard activity
            student_dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The "help" extra is added only on this route, not on the homeMenu route above.
            student_dashboard.putExtra("help", "help");
            student_dashboard.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(student_dashboard);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and by default already finishes the activity; the
        // branches below then add the dashboard launch when INTENT_STUDENT_MODULE is set and
        // module is not.
        super.onBackPressed();
        if (module != null) {
            finish();
        }else if (INTENT_STUDENT_MODULE != null) {
            //launching student dashboard activity
            Intent student_dashboard = new Intent(StudentBatch.this, UserHomeActivity.class);
            //launching the dashboard activity
            student_dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            student_dashboard.putExtra("help", "help");
            student_dashboard.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(student_dashboard);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        MenuInflater inflater = getMenuInflater();
        // home_menu supplies the homeMenu item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public void retry() {
        // Removes the shown warning, then sends the same request again; existing rows in items are
        // kept and new ones are appended.
        warning.remove();
        connect_server();
    }
}
