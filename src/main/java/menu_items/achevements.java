/*
 * Lists achievements for a teacher or a student, fetched from the server when the activity is
 * created. onCreate collects the auth key, the user type from the local database, the saved
 * teacher and student ids from two preference files and any ids passed in the intent. It then
 * attaches the ListView adapter over achievments_array and calls connetserver. The request
 * parameters depend on user_type, and parse_data turns the response into list items. Errors and
 * empty results show a Warning whose retry callback repeats the request. Back and up navigation go
 * to the home modules tab when the activity was opened from a teacher profile or a student module;
 * otherwise the activity finishes.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.achievements_adapter;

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

public class achevements extends AppCompatActivity implements Warning.callback
{
    ListView listView;
    TextView empty;
    ProgressBar progressBar;
    private String auth_key;
    String uid;
    /**
     * Shared with the adapter; parse_data appends to it and then notifies the adapter.
     */
    ArrayList<achievements_model> achievments_array;
    achievements_adapter  adapter;
    private String user_type;
    private String student_id;
    private String teacher_id;
    String module;
    private String uId;
    private String saved_teacher_id;
    private String saved_student_id;
    private String INTENT_TEACHER_PROFILE;
    private String INTENT_STUDENT_MODULE;
    private Warning warning;
    private LinearLayout root;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements);
        root = (LinearLayout)findViewById(R.id.root);
        warning = new Warning(this,root,this);
        //get authentication key
        SharedPreferences keyPrefs = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key= keyPrefs.getString("AUTH_KEY","");
        // get user id from database
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        // getParams calls equals on this value, so it must be non-null by the time the request is
        // built.
        user_type=user.get("user_type");
        db.close();
        //get teacher id
        SharedPreferences teacherPrefs = getSharedPreferences("TEACHER_MODE",MODE_PRIVATE);
        // Used for user type "3"; it is an empty string when no teacher id was saved.
        saved_teacher_id=teacherPrefs.getString("TEACHER_ID","");
        //get student id
        SharedPreferences studentPrefs = getSharedPreferences("MODE",MODE_PRIVATE);
        // Used for user type "2"; it is an empty string when no student id was saved.
        saved_student_id=studentPrefs.getString("ID","");
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.achievement));
        Intent i = getIntent();
        Bundle extra = i.getExtras();
        if (extra != null)
        {
            uid=extra.getString("uid");
            teacher_id=extra.getString("teacher_id");
            student_id=extra.getString("student_id");
            INTENT_TEACHER_PROFILE=extra.getString("INTENT_TEACHER_PROFILE");
            INTENT_STUDENT_MODULE=extra.getString("INTENT_STUDENT_MODULE");
            module=extra.getString("module");

        }
        // intilize variable
        listView=(ListView)findViewById(R.id.listview);
        empty=(TextView)findViewById(R.id.empty);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        achievments_array=new ArrayList<>();
        adapter =new achievements_adapter(this,achievments_array);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The list is fetched only once, here; after that, only retry() sends the request again.
        connetserver();
    }

    //handle menu item selection

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home item finishes this activity and opens the home modules tab whatever the
            // intent extras were.
            case R.id.homeMenu:
            {
                finish();
                Intent homeIntent = new Intent(this, UserHomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                startActivity(homeIntent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
            break;
            default:
                // Any other item, such as the up arrow, navigates the same way as onBackPressed.
                if(INTENT_TEACHER_PROFILE!=null)
                {
                    Intent homeIntent = new Intent(this, UserHomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra("help","help");
                    homeIntent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                    startActivity(homeIntent);
                    overridePendingTransition(R.anim.in, R.anim.out);

                }
                else if(INTENT_STUDENT_MODULE!=null)
                {
                    Intent homeIntent = new Intent(this, UserHomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra("help","help");
                    homeIntent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
                    startActivity(homeIntent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                }
                else
                {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    // make http request

    private void connetserver()
    {
        // The spinner is shown on every call, which covers retries as well as the first load.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest s = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // Chooses whose achievements to request: type "3" sends the saved teacher id with
                // type 2, and type "2" sends the saved student id with type 1. Types "4" and "6"
                // use the ids from the intent; if both ids are present, the student id wins
                // because it is written last. For example, teacher_id "7" and student_id "12" give
                // id=12 and type=1. Any other user type sends only the tag.
                if(user_type.equals("3"))
                {
                    params.put("id", saved_teacher_id );
                    params.put("type", "2" );
                }
                else if(user_type.equals("2"))
                {
                    params.put("id", saved_student_id );
                    params.put("type", "1" );
                }
                else if(user_type.equals("4")||user_type.equals("6"))
                {
                    if(teacher_id!=null)
                    {
                        params.put("id", teacher_id );
                        params.put("type", "2" );
                    }
                    if(student_id!=null)
                    {
                        params.put("id", student_id );
                        params.put("type", "1" );
                    }
                }
                params.put("tag", "achievements");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(s);

    }
    //parse data
    void parse_data(String str)
    {
        try
        {
            JSONObject jobj = new JSONObject(str);
            // Throws when the "achievements" key is absent; the catch below then shows the fetch
            // error.
            JSONArray jarray = jobj.getJSONArray("achievements");
            Log.e("size", "" + jarray.length());
            for (int i = 0; i < jarray.length(); i++)
            {
                JSONObject curr = jarray.getJSONObject(i);
                // Each element must have title, description, date, doc_title and file_path; a
                // missing key throws and stops the loop.
                achievements_model achevents = new achievements_model(curr.getString("title"), curr.getString("description"),curr.getString("date"),curr.getString("doc_title"),curr.getString("file_path"));
                // Items are appended to whatever the list already holds; the list is never cleared
                // before a new response is parsed.
                achievments_array.add(achevents);
            }
            if(jarray.length()==0)
            {
                // Type 1 is the empty-result notice, shown when the server returns an empty array.
                warning.show(getResources().getString(R.string.no_achievements), getString(R.string.no_data_description), 1);

            }
            adapter.notifyDataSetChanged();



        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while parsing, whether malformed JSON or a missing key, is reported with
            // the fetching-error notice and the retry option.
            warning.show(getString(R.string.error_in_fetching_data), getString(R.string.no_network_description), 2);
        }

    }
    @Override
    public void onBackPressed()
    {
        // The superclass call runs first; the home activity is then started in the profile or
        // module cases.
        super.onBackPressed();
        if(INTENT_TEACHER_PROFILE!=null)
        {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help","help");
            homeIntent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }
        else if(INTENT_STUDENT_MODULE!=null)
        {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help","help");
            homeIntent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else
        {
            finish();
        }


    }
    @Override
    public void retry()
    {
        // connetserver shows the spinner again on its own, so retry only has to clear the notice.
        warning.remove();
        connetserver();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true displays the home menu, whose home item is handled in
        // onOptionsItemSelected.
        return true;
    }
}
