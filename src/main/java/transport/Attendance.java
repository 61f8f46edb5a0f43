/*
 * Runs the transport attendance screen: it fetches a student list for a device, section, mode and
 * optional station from the API, shows it with search, and posts back the students whose status is
 * "1". onCreate reads the auth key and intent extras, intili builds the views and the list the
 * adapter is built on, and connect_to_server fetches the list and passes the response to
 * parsejson. Submission builds its payload from temp, the full unfiltered copy of the list. After
 * a successful submission or a confirmed exit, the screen opens either the dashboard or the
 * station picker, chosen by one mode and section test.
 */
package transport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

import static support.AppConstants.AUTH_KEY;
import static support.AppConstants.AUTH_TAG;
import static support.AppConstants.NUMBER_OF_RETRY;
import static support.AppConstants.RETRY_TIME;
import static support.AppConstants.SHARE_KEY;

public class Attendance extends AppCompatActivity implements SearchView.OnQueryTextListener,Warning.callback {
    private String auth_key;
    String device_id;
    private TextView no_resultTextView;
    private List<bus_attendance_model> temp;
    private List<bus_attendance_model> feedItemInboxes;
    String mode;
    String section_id;
    private HashMap<String, String> user;
    /**
     * Layout manager given to the RecyclerView in intili; scrolling is enabled on it after each
     * parse.
     */
    customLinear_layout layout = new customLinear_layout(this);
    String uid;
    ProgressDialog pDialog;
    /**
     * Sent as the station_id parameter in both the student-list request and the submission.
     */
    String station_id = "";

    private ImageView empty;
    private TextView txt_empty;
    private RecyclerView listView;
    private bus_student_list_adapter listAdapter;
    private LinearLayout root;
    private ProgressBar progressBar;
    private Warning warning ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport);
        SharedPreferences sp1 = getSharedPreferences(SHARE_KEY, MODE_PRIVATE);
        auth_key = sp1.getString(AUTH_KEY, "");

        uid = getIntent().getExtras().getString("uid");
        mode = getIntent().getExtras().getString("mode");

        station_id = getIntent().getExtras().getString("station_id");

        try{
            // When the extra is absent, station_id is null and isEmpty throws; the catch sets an
            // empty string so the field always holds a string.
            if(station_id.isEmpty())
            {

            }
        }catch(Exception e)
        {
            station_id ="";

        }
        section_id = getIntent().getExtras().getString("section_id");
        device_id = getIntent().getExtras().getString("device_id");
        // intili must run first, because connect_to_server uses the progress bar, list, adapter
        // and warning panel that it creates.
        intili();
        connect_to_server();
    }

    /**
     * Turns the response's "students" array into models and appends them to feedItemInboxes, the
     * list the adapter was built on, so notifyDataSetChanged shows them. isPresent true becomes
     * status "1" and false becomes "0"; the image is optional. An empty array shows the no-data
     * panel (type 1, no retry button).
     */
    void parsejson(String response) {
        Log.d("students", response);
        try {
            JSONObject inbox = new JSONObject(response);
            if (inbox != null) {
                JSONArray feedArray = inbox.getJSONArray("students");
                if(feedArray.length() == 0)
                {
                    warning.show(getResources().getString(R.string.no_students),
                            getString(R.string.no_data_description),1);
                }
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    bus_attendance_model item = new bus_attendance_model();
                    // The id arrives as a string and is converted to an int, for example "42"
                    // becomes 42.
                    item.setId(Integer.valueOf(feedObj.getString("id")));
                    item.setName(feedObj.getString("name"));
                    item.uid = feedObj.getString("uid");
                    if (feedObj.has("image")) {
                        item.image = feedObj.getString("image");
                    }
                    if (feedObj.getBoolean("isPresent")) {
                        item.setStatus("1");
                    } else {
                        item.setStatus("0");
                    }
                    feedItemInboxes.add(item);
                }
                // notify data changes to list adapater
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {

            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_fetch_data), Toast.LENGTH_SHORT).show();
        }

        // Runs even after a parse error, so the adapter gets whatever items were added before the
        // failure. temp keeps the whole list, which a search narrows feedItemInboxes from.
        temp = new ArrayList<>(feedItemInboxes);
        listAdapter.set_items(feedItemInboxes);
        // Scrolling on the custom layout manager is switched on once the list has been filled.
        layout.setScrollEnabled(true);


    }

    /**
     * Fetches the list for the current extras. Items from an earlier load are cleared first, so a
     * retry does not append duplicates. In that case the list stays disabled until a response or
     * an error arrives.
     */
    void connect_to_server() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            if(!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
            }
        } catch (Exception e) {

        }
        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // the submission request.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                listView.setEnabled(true);
                listView.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    parsejson(response);
                }
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);

                // Type 2 keeps the retry button, and a tap on it comes back through retry() to
                // fetch the list again.
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description),2);
                Log.d("volly", "Registration Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the api url
                Map<String, String> params = new HashMap<>();
                // && binds tighter than ||, so this reads as (exit and section 1) or (entry and
                // section 2). For example, mode "exit" with section "1" asks for station_list
                // without a station id, while mode "entry" with section "1" asks for
                // station_students_list for station_id.
                if (mode.equals("exit") && section_id.equals("1") || mode.equals("entry") && section_id.equals("2")) {

                    params.put("tag", "station_list");
                    params.put("device_id", device_id);
                    params.put("section_id", section_id);
                    params.put("mode", mode);
                } else {

                    params.put("section_id", section_id);
                    params.put("mode", mode);
                    params.put("device_id", device_id);
                    params.put("station_id", station_id);

                    params.put("tag", "station_students_list");

                }
                Log.e("datas", params.toString());
                return params;

            }





            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                // The stored auth key is sent under the header name from AppConstants.
                headers.put(AUTH_TAG, auth_key);
                return headers;
            }

        };


        // The fetch goes through the shared app controller queue, as the submission does.
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    void intili() {

        root  = (LinearLayout)findViewById(R.id.root);
        // The warning panel is drawn into root and reports retry taps to this activity.
        warning = new Warning(this,root,this);
        listView = (RecyclerView) findViewById(R.id.inboxlist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        no_resultTextView = (TextView) findViewById(R.id.no_resultTextView);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.submitting_attendance));
        getSupportActionBar().setTitle(getResources().getString(R.string.attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feedItemInboxes = new ArrayList<>();
        temp = new ArrayList<>();
        // The adapter is built on feedItemInboxes; parsejson adds to that same list, calls
        // notifyDataSetChanged and also passes the list through set_items.
        listAdapter = new bus_student_list_adapter(this, feedItemInboxes);
        listView.setLayoutManager(layout);
        listView.setAdapter(listAdapter);

        listView.setAdapter(listAdapter);

    }


    /**
     * The submit item posts the attendance. The home arrow asks for confirmation first, and the
     * screen it then opens is chosen by the same mode and section test as the fetch.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.submit) {
            sent_students_attendance();
        } else if (item.getItemId() == android.R.id.home) {

            if (mode.equals("exit") && section_id.equals("1") || mode.equals("entry") && section_id.equals("2")) {
                show_alert1();
            } else {
                show_alert2();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so back never leaves the screen directly; it always goes through a
     * confirmation dialog.
     */
    public void onBackPressed() {
        if (mode.equals("exit") && section_id.equals("1") || mode.equals("entry") && section_id.equals("2")) {
            show_alert1();
        } else {
            show_alert2();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transport, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Both query callbacks below filter through the adapter.
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {

        // A true result from filiter is treated as no match: the list is hidden and the no-result
        // text is shown. An empty query always hides that text.
        boolean filiter = listAdapter.filiter(query);
        if (filiter) {
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (query.length() == 0) {
            no_resultTextView.setVisibility(View.GONE);
        }



        // Returning false leaves SearchView to run its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filters on every keystroke, with the same handling as a submitted query.
        boolean filiter = listAdapter.filiter(newText);
        if (filiter) {
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (newText.length() == 0) {
            no_resultTextView.setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * Builds the submission payload from temp, the full list, so students hidden by an active
     * search are still sent. Only entries with status "1" are included, each as an object with
     * student_id. For example, ids 5, 6 and 7 with statuses "1", "0" and "1" give
     * {"students":[{"student_id":5},{"student_id":7}]}. Any exception is swallowed and whatever
     * was built so far is returned.
     */
    public String create_json() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < temp.size(); i++) {
                bus_attendance_model model = temp.get(i);
                if (model.status.equals("1")) {
                    JSONObject student = new JSONObject();
                    student.put("student_id", model.id);
                    jsonArray.put(student);
                }

            }

            jsonObject.put("students", jsonArray);
            Log.e("result", jsonObject.toString());

        }catch(Exception e)
        {

        }


        return jsonObject.toString();

    }

    /**
     * Posts the payload with the tag add_route_attendance. If temp is empty, nothing is sent and a
     * not-successful toast is shown. On success the screen opens the dashboard or the station
     * picker, using the same mode and section test as the fetch. On error the dialog closes and a
     * network toast appears.
     */
    private void sent_students_attendance() {
        String tag_string_req = "req_login";
        if (temp.size() != 0) {
            // Built once here; the getParams override below reads this captured value.
            String students_list = create_json();
            showDialog();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    appconfig.api_url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("login", " Response: " + response.toString());
                    hideDialog();

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.attendance_submit_success), Toast.LENGTH_SHORT).show();

                    if (mode.equals("exit") && section_id.equals("1") || mode.equals("entry") && section_id.equals("2")) {
                        Intent i = new Intent(getApplicationContext(), dashboard.class);
                        i.putExtra("uid", uid);
                        startActivity(i);

                    } else {
                        Intent intent = new Intent(getApplicationContext(), stations_select.class);
                        intent.putExtra("device_id", device_id);
                        intent.putExtra("section_id", section_id);
                        intent.putExtra("mode", mode);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("", "Login Error: " + error.getMessage());

                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to the api url
                    Map<String, String> params = new HashMap<>();
                    params.put("tag", "add_route_attendance");
                    params.put("device_id", device_id);
                    params.put("section_id", section_id);
                    params.put("mode", mode);
                    params.put("uid", uid);
                    params.put("station_id", station_id);
                    params.put("student_ids", students_list);
                    Log.e("students", params.toString());
                    return params;
                }

                @Override
                public Map<String,String> getHeaders() throws AuthFailureError {
                    HashMap<String,String> headers = new HashMap<String,String>();
                    headers.put(AUTH_TAG, auth_key);


                    return headers;
                }

            };
            // A 17000 ms timeout with zero retries, so a slow submission fails once instead of
            // being posted a second time.
            strReq.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIME,NUMBER_OF_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.attenadance_submit_not_success), Toast.LENGTH_SHORT).show();

        }
    }


    private void showDialog() {
        // The isShowing checks here and in hideDialog keep show and dismiss from being called
        // twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Exit confirmation used when the mode and section test is true. Confirming finishes this
     * screen and opens the dashboard with uid; cancel only closes the dialog.
     */
    @SuppressLint("NewApi")
    public void show_alert1() {
    new AlertDialog.Builder(Attendance.this).setTitle(getResources().getString(R.string.confirmation)).
                setMessage(getResources().getString(R.string.do_you_want_cancel)).
                setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent i = new Intent(getApplicationContext(), dashboard.class);
                i.putExtra("uid", uid);
                startActivity(i);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        })
                .show();


    }

    /**
     * Exit confirmation for all other cases. Confirming finishes this screen and opens the station
     * picker with device_id, section_id, mode and uid; cancel only closes the dialog.
     */
    public void show_alert2() {
        new AlertDialog.Builder(Attendance.this).setTitle(getResources().getString(R.string.confirmation)).setMessage(getResources().getString(R.string.do_you_want_cancel))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), stations_select.class);
                        intent.putExtra("device_id", device_id);
                        intent.putExtra("section_id", section_id);
                        intent.putExtra("mode", mode);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                }).setIcon(R.drawable.alert_exclamation_mark)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })                .show();
    }

    /**
     * Called by the warning panel's retry button: it hides the panel, then fetches the list again,
     * which clears any old items first.
     */
    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
