/*
 * Shows the stops returned by the server for one device, section and mode, and passes the chosen
 * stop on to Attendance. onCreate reads the intent extras and the stored auth key, wires an empty
 * list to the adapter and calls load_stations. The Volley reply fills two things in the same
 * order: jsonArray, which is kept as a field, and arrayList, which backs the visible rows. Because
 * the order matches, onItemClick can use a row position to index jsonArray directly. A failed or
 * empty load shows a Warning, and its retry() callback issues the request again.
 */
package transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class stations_select extends AppCompatActivity implements AdapterView.OnItemClickListener,Warning.callback {
    private StationListAdapter adapter;
    /**
     * These values come from the launching intent and are sent again, both in the request body and
     * in the extras passed to the next screen.
     */
    String device_id,mode,section_id,uid,auth_key;
    private ArrayAdapter<String> arrayAdapter;
    ArrayList<String> stations;
    private Warning warning;
    ListView recyclerView;
    ArrayList<StationModel> arrayList;
    ProgressDialog pDialog;
    /**
     * Holds the raw station_list from the last reply. onItemClick reads it by row position, so it
     * must stay in the same order as arrayList.
     */
    JSONArray jsonArray;
    private LinearLayout root;
    private Typeface headerTypeface, subheaderTypeface;
    private FontTypeface typeface;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stations);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        // The auth key stored under SHARE_KEY is sent as the Authorization-Key header on the
        // station request.
        SharedPreferences sp = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sp.getString("AUTH_KEY", "");
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.Select_Station));
        recyclerView=(ListView)findViewById(R.id.stations);
        // getExtras() is dereferenced without a check, so the launching intent must carry extras
        // with device_id, section_id, mode and uid.
        device_id=getIntent().getExtras().getString("device_id");
        // The section_id extra is sent back to the server and to Attendance under the same key.
        section_id=getIntent().getExtras().getString("section_id");
        mode=getIntent().getExtras().getString("mode");
        uid=getIntent().getExtras().getString("uid");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading_stations));
        stations = new ArrayList<String>();
        arrayList=new ArrayList<>();
        // The adapter holds the same arrayList instance that the response handler appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter=new StationListAdapter(stations_select.this, arrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        load_stations();
    }
    // Loads the station list for the selected device and section
    private void load_stations(){
        String tag_string_req = "req_login";
        showDialog();
        // This is a form-encoded POST to the shared API URL. getParams supplies tag station_list
        // plus device_id, section_id and mode, and getHeaders adds the auth key.
        StringRequest strReq = new StringRequest(Request.Method.POST,appconfig.api_url , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("login", "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    jsonArray=jObj.getJSONArray("station_list");
                    // An empty array shows the no-routes warning with kind 1 and leaves the list
                    // empty. The loop below then runs zero times.
                    if(jsonArray.length()==0)warning.show(getResources().getString(R.string.no_routes_found),getString(R.string.no_data_description),1);
                    for(int i=0;i<jsonArray.length();i++){
                        StationModel model=new StationModel();
                        JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                        // The stop name goes into stations and into the model. If an entry lacks
                        // "id", its name is already in stations but its model is never added to
                        // arrayList.
                        stations.add(jsonObject.getString("stop_name"));
                        model.setStation_id(jsonObject.getString("id"));
                        model.setStation_name(jsonObject.getString("stop_name"));
                        arrayList.add(model);
                    }
                    hideDialog();
                } catch (JSONException e) {
                    hideDialog();
                    e.printStackTrace();
                    // A malformed reply stops the loop at the bad entry. Earlier entries stay in
                    // arrayList, so if the third entry fails, two rows still show.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_fetch_data), Toast.LENGTH_LONG).show();
                }
                // This runs after both the success path and the parse-failure path, so any partly
                // filled list is still drawn.
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Network Error: " + error.getMessage());
                // Network failures show warning kind 2. The Warning can then call back into
                // retry().
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "station_list");
                params.put("device_id", device_id);
                params.put("section_id", section_id);
                params.put("mode", mode);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    //////dialog
    private void showDialog() {
        // The isShowing guards let showDialog and hideDialog be called repeatedly, for example
        // hideDialog from both the success and error paths, without double show or dismiss.
        if (!pDialog.isShowing())pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        JSONObject jsonObject = null;
        try {
            // The row position indexes jsonArray because both lists were built in one loop over
            // the same reply.
            jsonObject = (JSONObject) jsonArray.get(position);
            Log.e("stadion_id",jsonObject.getString("id"));
            // finish() drops this screen from the back stack. The startActivity below still runs
            // on this instance.
            finish();
            Intent intent=new Intent(getApplicationContext(), Attendance.class);
            intent.putExtra("station_id",jsonObject.getString("id"));
            intent.putExtra("section_id",section_id);
            intent.putExtra("device_id",device_id);
            intent.putExtra("mode",mode);
            intent.putExtra("uid",uid);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow enabled in onCreate, closes this screen and
        // opens the dashboard with the uid.
        finish();
        Intent intent=new Intent(this, dashboard.class);
        intent.putExtra("uid",uid);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // The warning view is removed first, then a new request is sent, which shows the progress
        // dialog again.
        warning.remove();
        load_stations();
    }
}
