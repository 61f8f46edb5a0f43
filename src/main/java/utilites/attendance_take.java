/*
 * Lists a batch's students for one day with the present and late marks the server holds, lets the
 * user switch those marks, and posts them back. onCreate gathers the auth key, the stored user's
 * uid, and the batch and day from the intent, then builds the views and asks the server. parsejson
 * fills feedItemAttendances, which the adapter's getView reads by position and create_json turns
 * into the array that submit_attendance sends. Both requests name the batch through put_batch, so
 * the fetch and the submit use the same key. A failed fetch shows a warning whose retry runs
 * connect_to_server again.
 */
package utilites;

import Database.SQLiteHandler;

import adapter.attendance_adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

import data.FeedItem_attendance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

import static support.AppConstants.AUTH_KEY;
import static support.AppConstants.AUTH_TAG;
import static support.AppConstants.NUMBER_OF_RETRY;
import static support.AppConstants.RETRY_TIME;
import static support.AppConstants.SHARE_KEY;

/**
 * Takes a batch's attendance for one day. The students of the batch are listed with their present
 * and late marks as the server has them for that day (a student on leave shows the leave and its
 * reason), and the marks are sent back with submit.
 */
public class attendance_take extends AppCompatActivity implements Warning.callback {
    /**
     * Sent as the AUTH_TAG header of both requests and handed to the adapter; it is an empty
     * string when the preference is missing.
     */
    private String auth_key;
    /**
     * The signed-in user's uid from SQLiteHandler, sent with both requests; a null uid is sent as
     * an empty string.
     */
    private String uid;
    /**
     * The display name of the batch; it is also the server's key for the batch whenever batch_id
     * is null.
     */
    private String batch;
    /**
     * When it is not null, put_batch sends it in place of the batch name.
     */
    private String batch_id;
    /**
     * The day in the server form "yyyy-MM-dd".
     */
    private String timestamp;
    /**
     * Filled by parsejson and read both by the adapter's getView override, by position, and by
     * create_json; each change to it is followed by notifyDataSetChanged.
     */
    private List<FeedItem_attendance> feedItemAttendances;
    private attendance_adapter listAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    private Button submit;
    private LinearLayout root;
    /**
     * Shows the no-students and no-network messages inside root; its retry comes back through
     * retry().
     */
    private Warning warning;
    /**
     * Shown only while a submit is pending.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_take);

        SharedPreferences prefs = getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        // With the empty default, a missing key sends an empty auth header instead of failing
        // here.
        auth_key = prefs.getString(AUTH_KEY, "");

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        // The database is closed as soon as the uid is read, because nothing else here uses it.
        db.close();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            batch = extras.getString("batch");
            timestamp = extras.getString("timestamp");
            // Not every caller sends the id; the batch name is then sent in its place.
            batch_id = extras.getString("batch_id");
        }
        SimpleDateFormat server_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // With no day given, today in the server format is used, so the date parameter and the
        // header are never null.
        if (timestamp == null || timestamp.isEmpty()) {
            timestamp = server_date_format.format(Calendar.getInstance().getTime());
        }

        // intilise must run before connect_to_server, which uses the progress bar, the list and
        // the adapter that intilise creates. The key and uid read above must be set first, because
        // the adapter receives auth_key and the requests read uid.
        intilise();
        connect_to_server();
    }

    /**
     * Sets up the toolbar, the fonts, the header texts, the submit dialog, the list with its
     * adapter, and the submit button.
     */
    void intilise() {
        FontTypeface typefaces = new FontTypeface(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
        // line above.
        getSupportActionBar().setTitle(getString(R.string.take_attendance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        listView = (ListView) findViewById(R.id.attendance_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        submit = (Button) findViewById(R.id.submit_attendance);

        TextView batch_name = (TextView) findViewById(R.id.batch_name);
        TextView attendance_date = (TextView) findViewById(R.id.attendance_date);
        batch_name.setTypeface(typefaces.getHeaderTypeface());
        attendance_date.setTypeface(typefaces.getSubheaderTypeface());
        submit.setTypeface(typefaces.getSubheaderTypeface());
        // If the batch extra is missing, the header is empty instead of showing the text null.
        batch_name.setText(batch != null ? batch : "");
        attendance_date.setText(display_date(timestamp));

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.submitting_attendance));
        // Because the dialog is not cancelable, the back key cannot dismiss it while a submit is
        // pending; only the submit's reply or its error listener closes it.
        pDialog.setCancelable(false);

        feedItemAttendances = new ArrayList<>();
        // getView is wrapped so that every row, new or recycled, gets radio listeners bound to the
        // item now at its position. setOnClickListener replaces any listener left over from the
        // row's earlier item.
        listAdapter = new attendance_adapter(this, feedItemAttendances, auth_key) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                bind_marks(row, feedItemAttendances.get(position));
                return row;
            }
        };
        listView.setAdapter(listAdapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit_attendance();
            }
        });
    }

    /**
     * "2024-03-04" is shown as "Mon, March 04, 2024"; a day that does not parse is shown as sent.
     */
    private String display_date(String day) {
        try {
            SimpleDateFormat server_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.US);
            return dateFormat.format(server_date_format.parse(day));
        } catch (ParseException e) {
            return day;
        }
    }

    /**
     * The present and late buttons of a row switch the marks of its student: a student marked late
     * is also present, and a student no longer present is no longer late.
     */
    private void bind_marks(View row, final FeedItem_attendance item) {
        final RadioButton present = (RadioButton) row.findViewById(R.id.present);
        final RadioButton late = (RadioButton) row.findViewById(R.id.late);
        present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: present and late are both true; a click on present makes present false,
                // and the rule below clears late, so both buttons end unchecked.
                item.present_ = !item.present_;
                if (!item.present_) {
                    item.late_ = false;
                }
                // Both buttons are set from the item after every click. A click on a RadioButton
                // on its own only ever checks it, and a change to one mark can change the other.
                present.setChecked(item.present_);
                late.setChecked(item.late_);
            }
        });
        late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an absent student has present false and late false; a click on late
                // makes late true and the rule below sets present true, so both buttons end
                // checked.
                item.late_ = !item.late_;
                if (item.late_) {
                    item.present_ = true;
                }
                present.setChecked(item.present_);
                late.setChecked(item.late_);
            }
        });
    }

    /**
     * Asks for the batch's students and their marks on the day (tag "attendance_students"). The
     * list is cleared first, so a retry does not repeat rows.
     */
    void connect_to_server() {
        // Clearing and notifying before the request makes the old rows disappear at once, so the
        // reply's rows replace them instead of joining them.
        progressBar.setVisibility(View.VISIBLE);
        feedItemAttendances.clear();
        listAdapter.notifyDataSetChanged();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The progress bar is hidden on both the reply path and the error path.
                progressBar.setVisibility(View.GONE);
                Log.d("attendance", "Students: " + response);
                // Volley delivers replies on the main thread, so parsejson can change the list and
                // the adapter directly.
                parsejson(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.d("attendance", "Error: " + error.getMessage());
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so timestamp and the
                // batch keys are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("tag", "attendance_students");
                put_batch(params);
                params.put("date", timestamp);
                params.put("uid", uid != null ? uid : "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put(AUTH_TAG, auth_key);
                return headers;
            }
        };

        // Unlike the submit request, this request sets no retry policy of its own.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Adds batch_id when it is known and batch otherwise, never both; a null batch is sent as an
     * empty string. Example: an intent carrying batch_id sends only batch_id.
     */
    private void put_batch(Map<String, String> params) {
        if (batch_id != null) {
            params.put("batch_id", batch_id);
        } else {
            params.put("batch", batch != null ? batch : "");
        }
    }

    /**
     * Expects {"error":false,"students":[{"id","name","image","roll_no","present","late","leave",
     * "leave_type","reason"}]}. The leave type and reason are kept only for a student on leave.
     */
    void parsejson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An error reply shows the server's message and returns before any row is added;
            // connect_to_server has already cleared the list.
            if (jsonObject.getBoolean("error")) {
                warning.show(getString(R.string.no_students), jsonObject.getString("message"), 1);
                return;
            }
            JSONArray students = jsonObject.getJSONArray("students");
            // An empty array shows the no-data warning, but the method goes on, so the adapter is
            // still notified of the empty list.
            if (students.length() == 0) {
                warning.show(getString(R.string.no_students),
                        getString(R.string.no_data_description), 1);
            }
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                FeedItem_attendance item = new FeedItem_attendance();
                // getInt, getString and getBoolean throw JSONException when a key is missing or
                // has the wrong type, which ends the loop; rows added before that stay in the
                // list.
                item.setId(student.getInt("id"));
                item.setName(student.getString("name"));
                String image = student.getString("image");
                // No photo: the adapter shows the name's first letter.
                item.setImage(image.isEmpty() ? null : image);
                item.setTimeStamp(student.getString("roll_no"));
                item.present_ = student.getBoolean("present");
                item.late_ = student.getBoolean("late");
                // The leave fields are read only when leave is true, so a student not on leave
                // needs no leave_type or reason keys. The leave type goes into late_note, and an
                // empty reason becomes the on_leave text.
                if (student.getBoolean("leave")) {
                    item.late_note = student.getString("leave_type");
                    String reason = student.getString("reason");
                    item.setReason(reason.isEmpty() ? getString(R.string.on_leave) : reason);
                }
                feedItemAttendances.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.unable_fetch_data),
                    Toast.LENGTH_SHORT).show();
        }
        // This is reached after a full parse, after an empty array and after a parse failure, so
        // the list view always shows whatever rows were added.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * [{"id":7,"present":true,"late":false},...] for every listed student.
     */
    String create_json() {
        // Example: two listed students, the first present and not late and the second absent, give
        // two objects in list order, each holding id, present and late.
        JSONArray array = new JSONArray();
        try {
            for (FeedItem_attendance item : feedItemAttendances) {
                JSONObject student = new JSONObject();
                student.put("id", item.getId());
                student.put("present", item.present_);
                student.put("late", item.late_);
                array.put(student);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only logged, so the returned array can hold fewer students than the
        // list.
        return array.toString();
    }

    /**
     * Sends the day's marks (tag "add_attendance"); the server's message is shown and, when it
     * accepts them, the screen closes.
     */
    void submit_attendance() {
        // With no rows, nothing is sent and the not-success message is shown.
        if (feedItemAttendances.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.attenadance_submit_not_success),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The JSON is built once, at click time, and captured, so marks changed while the request
        // is pending are not sent.
        final String attendance = create_json();
        if (!pDialog.isShowing())
            pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Log.d("attendance", "Submit: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    // Only an error of false closes the screen. With true, the message is shown
                    // for longer and the marks stay editable for another submit.
                    if (!error) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // An unreadable reply leaves the screen open; the dialog has already been
                    // dismissed above.
                    Toast.makeText(getApplicationContext(), getString(R.string.unable_fetch_data),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed on failure too, which lets the user submit again.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection),
                        Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "add_attendance");
                put_batch(params);
                params.put("date", timestamp);
                params.put("uid", uid != null ? uid : "");
                // All the marks travel as one form field that holds the JSON array text.
                params.put("attendance", attendance);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put(AUTH_TAG, auth_key);
                return headers;
            }
        };
        // No retry, so a slow server never records the same day twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIME, NUMBER_OF_RETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // The warning view is removed first, and the fetch then restarts with its progress bar.
        warning.remove();
        connect_to_server();
    }
}
