/*
 * Shows the user a batch and date picker and then opens attendance_take. onCreate reads the saved
 * auth key and the local user, binds the views and posts an "attendance_batch" request. It then
 * prepares the date picker. The response arrives later and fills two parallel lists: batch names
 * shown in the spinner, and batch ids. It also sets no_data when no batch came back. Submitting
 * passes three values onward: the selected name, the id at the same position and the date in
 * yyyy-MM-dd form.
 */
package utilites;

import Database.SQLiteHandler;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

public class attendances_entry extends AppCompatActivity implements View.OnClickListener {
    SQLiteHandler db;
    HashMap<String, String> user;
    Spinner batch, day;
    Button sent;
    /**
     * Parallel to ids. Spinner position i shows batch_list[i] and maps to ids[i]. Both lists are
     * filled only by parse_data.
     */
    ArrayList<String> batch_list = new ArrayList<>();
    ArrayList<String> ids = new ArrayList<>();
    SimpleDateFormat dateFormat, server_date_format;
    DatePickerDialog date_dialog;
    EditText select_day;
    /**
     * Date in the server's yyyy-MM-dd form. set_date gives it today's value at start-up, so it
     * holds a value before the user can click anything.
     */
    String timestamp_data;
    private Typeface tagTypeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private FontTypeface typefaces;
    private String auth_key;
    private ImageView closeImageView;
    private TextView header_select_batch;
    private TextView header_take_attendance;
    private String module;
    private String INTENT_TEACHER_PROFILE;
    /**
     * True only after parse_data found no batch. While it is true, every click except close shows
     * a warning toast. It keeps Java's default false until parse_data runs.
     */
    private boolean no_data;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty string stands in when nothing was saved under AUTH_KEY. The value is later sent
        // as the Authorization-Key header.
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY", "");

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        db = new SQLiteHandler(getApplicationContext());
        // Loaded before connect_server, because that request's getParams reads uid from this map.
        user = db.getUserDetails();
        setContentView(R.layout.attendance_entry);

        // The launching intent must carry extras, since getString is called on this bundle
        // directly.
        Bundle bundle = getIntent().getExtras();
        INTENT_TEACHER_PROFILE = bundle.getString("INTENT_TEACHER_PROFILE");
        module = bundle.getString("module");

        // Views must be bound first: set_date writes to select_day and sent, and parse_data later
        // sets the adapter on batch.
        intiltise();
        connect_server();
        set_date();
    }

    private void connect_server() {
        // Volley delivers the response on the main thread, where parse_data fills the spinner. On
        // an error only a log line is written, so the spinner gets no adapter and no_data stays
        // false.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("oko", response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("oko", "ok");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                String uid = user.get("uid");
                Log.e("oko", "ok_requested");

                // The server receives the user's uid and the fixed tag "attendance_batch". It is
                // expected to answer with JSON holding a "batches" array of objects that have id
                // and name.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "attendance_batch");

                return params;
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
     * For a reply such as {"batches":[{"id":"7","name":"A"}]}, this ends with batch_list ["A"],
     * ids ["7"] and no_data false. An empty array or unparsable text leaves one placeholder entry
     * and sets no_data.
     */
    void parse_data(String data) {
        no_data = false;

        try {
            JSONObject json_object = new JSONObject(data);
            JSONArray arr = json_object.getJSONArray("batches");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject batch_data = (JSONObject) arr.get(i);
                Log.e("test", batch_data.getString("id"));
                // The id is added before the name is read. If a name is missing, ids ends one
                // entry longer than batch_list, but earlier positions stay aligned. The catch
                // stops the loop at the first bad entry and keeps what was already added.
                ids.add(batch_data.getString("id"));
                batch_list.add(batch_data.getString("name"));
                Log.e("okok", "oko" + batch_data.getString("name"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("okok", "error");
        }

        // The placeholder keeps the spinner from being empty. It has no matching id, and no_data
        // blocks submitting it.
        if (batch_list.size() == 0) {
            batch_list.add(getResources().getString(R.string.select_batch));
            no_data = true;
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, batch_list);
        batch.setAdapter(arrayAdapter);
    }

    void set_date() {
        // The first format is only for display in select_day. The second is the form stored in
        // timestamp_data and sent onward.
        dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.US);
        server_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Runs after intiltise, so this replaces the description typeface set there with the
        // default.
        select_day.setTypeface(null);

        final Calendar calendar = Calendar.getInstance();
        date_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar's own months. So a picked month of 2 is
                // stored as March and formatted as "03" in the server form.
                calendar.set(year, monthOfYear, dayOfMonth);
                select_day.setText(dateFormat.format(calendar.getTime()));
                timestamp_data = server_date_format.format(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // The field shows the "today" label rather than a formatted date. timestamp_data still
        // gets the real current date, so submitting without picking sends today.
        select_day.setText(getString(R.string.today));
        timestamp_data = server_date_format.format(calendar.getTime());
        // The submit listener is attached here rather than in intiltise, after timestamp_data has
        // a value.
        sent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Close always finishes the screen, and nothing below runs for it.
        if(v.getId()==R.id.closeImageView)
        {
            finish();
            return;
        }

            if (!no_data) {
                if (v == select_day)
                    date_dialog.show();
                else if (v == sent) {
                    // A spinner position outside ids makes ids.get throw. The catch then shows
                    // check_inputs instead of opening the next screen.
                    try {
                        Intent i = new Intent(getApplicationContext(), attendance_take.class);
                        i.putExtra("batch",String.valueOf(batch.getSelectedItem()));
                        i.putExtra("timestamp", timestamp_data);
                        // The batch id is looked up by spinner position, relying on ids and
                        // batch_list sharing an order.
                        i.putExtra("batch_id",String.valueOf(ids.get(batch.getSelectedItemPosition())));
                        startActivity(i);
                    } catch (Exception ex) {
                        Toast.makeText(this, getString(R.string.check_inputs),Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached for the day and submit clicks alike. Log.e throws on a null message, so
                // timestamp_data must be set before any click.
                Log.e("data", timestamp_data);
            }else{
                Toast.makeText(this, getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
            }

    }

    void sent_server() {

        Log.e("data", String.valueOf(batch.getSelectedItem() + timestamp_data));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Intent i = new Intent(getApplicationContext(), attendance_take.class);
                i.putExtra("batch",String.valueOf(batch.getSelectedItem()));
                i.putExtra("timestamp", timestamp_data);
                startActivity(i);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent i = new Intent(getApplicationContext(), attendance_take.class);
                i.putExtra("batch",String.valueOf(batch.getSelectedItem()));
                i.putExtra("timestamp", timestamp_data);
                startActivity(i);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                String uid = user.get("uid");

                Map<String, String> params = new HashMap<>();
                params.put("date", timestamp_data);
                params.put("uid", uid);
                params.put("batch",String.valueOf(batch.getSelectedItem()));

                return params;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Binds the views and applies fonts. It wires click handling for close and the date field
     * only; submit is wired in set_date.
     */
    void intiltise() {
        batch = (Spinner) findViewById(R.id.batch_drop_down);
        select_day = (EditText) findViewById(R.id.day);
        sent = (Button) findViewById(R.id.submit);
        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        header_select_batch = (TextView) findViewById(R.id.header_select_batch);
        header_take_attendance = (TextView) findViewById(R.id.header_take_attendance);

        header_select_batch.setTypeface(headerTypeface);
        header_take_attendance.setTypeface(headerTypeface);
        select_day.setTypeface(descriptionTypeface);
        sent.setTypeface(subheaderTypeface);

        closeImageView.setOnClickListener(this);
        select_day.setOnClickListener(this);
    }
}
