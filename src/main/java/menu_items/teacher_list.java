/*
 * Fetches the teacher list from the server, shows it in a ListView and filters it as the user
 * types. onCreate reads the auth key from preferences and uid and INTENT_ADMIN_MODULE from the
 * intent, wires the adapter to the shared models list, then calls connetserver. The response goes
 * to parse_data, which rebuilds models and refreshes the adapter; a network failure shows the
 * Warning, whose retry sends the request again. Search text passes through search to the adapter's
 * filiter. Back navigation depends on whether INTENT_ADMIN_MODULE was passed: with it the home
 * screen opens, without it the activity just finishes.
 */
package menu_items;

import adapter.TeacherListAdapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Lists the school's teachers with a search by name; a tapped teacher opens that teacher's
 * profile. Opened from the admin module grids, so back returns to the modules tab.
 */
public class teacher_list extends AppCompatActivity implements AdapterView.OnItemClickListener, Warning.callback, SearchView.OnQueryTextListener {
    TeacherListAdapter adapter;
    /**
     * Shared with the adapter: parse_data refills this same list and onItemClick reads from it by
     * position.
     */
    ArrayList<list_student_model> models = new ArrayList<>();
    private ListView listView;
    private String uid, auth_key, INTENT_ADMIN_MODULE;
    private Typeface headerTypeface;
    private TextView empty, no_resultTextView;
    private ProgressBar progressBar;
    private LinearLayout root;
    private Warning warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_list);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(teacher_list.this, root, this);
        headerTypeface = new FontTypeface(this).getHeaderTypeface();

        SharedPreferences sp = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // An empty string when no key is stored; it is sent unchanged as the Authorization-Key
        // header.
        auth_key = sp.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.teachers));

        // Both extras stay null when the intent carries none; getParams then sends an empty uid,
        // and go_back simply finishes.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uid = extras.getString("uid");
            INTENT_ADMIN_MODULE = extras.getString("INTENT_ADMIN_MODULE");
        }

        adapter = new TeacherListAdapter(this, models, auth_key);
        listView = (ListView) findViewById(R.id.listview);
        no_resultTextView = (TextView) findViewById(R.id.no_resultTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        empty = (TextView) findViewById(R.id.empty);
        empty.setTypeface(headerTypeface);
        no_resultTextView.setTypeface(headerTypeface);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The list is loaded once per creation; retry is the only other caller.
        connetserver();
    }

    private void connetserver() {
        // The spinner is hidden in both the success and the error callback, so it never stays up
        // after a reply or a failure.
        progressBar.setVisibility(View.VISIBLE);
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
                Map<String, String> map = new HashMap<>();
                // A missing uid goes out as an empty string, so the map never holds a null value.
                map.put("uid", uid == null ? "" : uid);
                map.put("tag", "teachers_list");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects {"teachers":[{"id":int,"name":string,"image"?:string}, ...]}.
     */
    void parse_data(String s) {
        // Cleared first so that a retry replaces the rows instead of appending to them.
        models.clear();
        try {
            JSONArray jsonArray = new JSONObject(s).getJSONArray("teachers");
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject teacher = jsonArray.getJSONObject(k);
                list_student_model model = new list_student_model();
                model.setId(teacher.getInt("id"));
                model.setName(teacher.getString("name"));
                // image is optional; without it the model's image path stays null.
                if (teacher.has("image")) {
                    model.setImagePath(teacher.getString("image"));
                }
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty label shows only when no teacher was parsed, including when the reply could
        // not be read at all.
        empty.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.set_items(models);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CommonProfileActivity.class);
        // The id is passed as a string extra under teacher_id.
        intent.putExtra("teacher_id", String.valueOf(models.get(position).getId()));
        intent.putExtra("module", "teachers_list");
        // "4" is the profile type of a teacher, as profile_teacher_fragment asks for it.
        intent.putExtra("type", "4");
        startActivity(intent);
    }

    private void go_back() {
        if (INTENT_ADMIN_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP brings an existing home activity forward and removes the activities above
            // it, instead of stacking a new home on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            finish();
            // Called after startActivity and finish so that the custom in/out animations replace
            // the default transition.
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        go_back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // handled by the SearchView's query listener
            return true;
        } else if (item.getItemId() == R.id.homeMenu) {
            // Unlike go_back, the home menu item always returns to the modules tab, whether or not
            // INTENT_ADMIN_MODULE was passed.
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            go_back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        warning.remove();
        connetserver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_home_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        // MenuItemCompat returns the support-library SearchView set as this item's action view;
        // the listener routes each keystroke and each submit to search.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    private void search(String s) {
        // When filiter returns true for a non-empty query, the no-result label replaces the list.
        // An empty query always shows the list, whatever filiter returns.
        boolean nothing = adapter.filiter(s);
        if (nothing && s.length() > 0) {
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        search(s);
        // Returning false leaves the SearchView's default submit handling in place; the filtering
        // has already run.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        search(s);
        return false;
    }
}
