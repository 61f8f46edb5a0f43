/*
 * Collects an event's fields, checks them and posts them to the API. onCreate loads uid from the
 * local database and the auth key from preferences, styles the form and builds two date pickers
 * that write yyyy-MM-dd text into the date fields. A submit click runs validate, which clears
 * earlier errors and marks the first bad field; if every field passes, it calls send, guarded by
 * the clicked flag. send's callbacks dismiss the progress dialog and reset the flag. On success
 * the server message is toasted and back_to_calendar runs, which the back and up actions also use.
 */
package utilites;

import Database.SQLiteHandler;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import fragments.event_calender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * Form for an admin to add an event: title, start date, end date and description, posted with
 * the tag "add_event" (dates as yyyy-MM-dd). The server answers {"error":bool,"message":"..."}.
 * The calendar finished itself before opening this screen, so leaving starts it again.
 */
public class add_event extends AppCompatActivity implements View.OnClickListener {
    private EditText title_, start_date_, end_date_, description_;
    private Button submit;
    private DatePickerDialog start_picker, end_picker;
    private ProgressDialog pdialog;
    private String uid, auth_key;
    /**
     * Set while a request is in flight. validate sends nothing while it is true, so repeated taps
     * post one event; both Volley callbacks set it back to false.
     */
    private boolean clicked = false;
    /**
     * One formatter both writes the picked dates and parses the typed ones, so the two always use
     * the same pattern; Locale.US fixes the digits regardless of the device language.
     */
    private final SimpleDateFormat server_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event);

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = shared.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add_event));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Strict parsing: a day or month out of range, such as a 31st in a 30-day month, makes
        // parse fail instead of rolling over into the next month.
        server_date.setLenient(false);

        title_ = (EditText) findViewById(R.id.event_title);
        start_date_ = (EditText) findViewById(R.id.event_start_date);
        end_date_ = (EditText) findViewById(R.id.event_end_date);
        description_ = (EditText) findViewById(R.id.event_description);
        submit = (Button) findViewById(R.id.submit);

        FontTypeface typefaces = new FontTypeface(this);
        Typeface descriptionTypeface = typefaces.getDescriptionTypeface();
        title_.setTypeface(descriptionTypeface);
        start_date_.setTypeface(descriptionTypeface);
        end_date_.setTypeface(descriptionTypeface);
        description_.setTypeface(descriptionTypeface);
        submit.setTypeface(typefaces.getSubheaderTypeface());

        Calendar calendar = Calendar.getInstance();
        // Both pickers open on today's date. Each writes its choice into its own field and clears
        // that field's error.
        start_picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                start_date_.setText(format(year, monthOfYear, dayOfMonth));
                start_date_.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        end_picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                end_date_.setText(format(year, monthOfYear, dayOfMonth));
                end_date_.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.please_wait));
        pdialog.setCanceledOnTouchOutside(false);

        start_date_.setOnClickListener(this);
        end_date_.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * month is zero-based as DatePicker reports it and Calendar.set expects it: picking March
     * gives 2, which formats as 03. The time of day from getInstance is kept, but the pattern
     * prints only the date.
     */
    private String format(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return server_date.format(c.getTime());
    }

    /**
     * Returns the date typed or picked in the field, or null when it is not a yyyy-MM-dd date.
     */
    private Date parse(String text) {
        try {
            return server_date.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because one listener serves the two date fields and the
        // button.
        if (v == start_date_) {
            start_picker.show();
        } else if (v == end_date_) {
            end_picker.show();
        } else if (v == submit) {
            validate();
        }
    }

    private void validate() {
        String title = title_.getText().toString().trim();
        String start = start_date_.getText().toString().trim();
        String end = end_date_.getText().toString().trim();
        String description = description_.getText().toString().trim();

        // Errors of an earlier attempt go; the first field still wrong gets its error again.
        title_.setError(null);
        start_date_.setError(null);
        end_date_.setError(null);

        // An event without an end date ends on the day it starts.
        if (TextUtils.isEmpty(end)) {
            end = start;
        }
        // The checks run in order and stop at the first failure, so only one field shows an error
        // per attempt; focus moves only for a blank title.
        if (TextUtils.isEmpty(title)) {
            title_.requestFocus();
            title_.setError(getString(R.string.event_title_blank));
        } else if (TextUtils.isEmpty(start)) {
            start_date_.setError(getString(R.string.event_start_date_blank));
        } else if (parse(start) == null) {
            start_date_.setError(getString(R.string.invalid_date));
        } else if (parse(end) == null) {
            end_date_.setError(getString(R.string.invalid_date));
        } else if (parse(end).before(parse(start))) {
            end_date_.setError(getString(R.string.end_date_before_start));
        } else if (!clicked) {
            clicked = true;
            pdialog.show();
            // The trimmed texts are sent; end holds the defaulted value when its field was blank.
            send(title, start, end, description);
        }
    }

    private void send(final String title, final String start, final String end, final String description) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed and the flag cleared before parsing, so a reply that is
                // not valid JSON still frees the form for another try.
                pdialog.dismiss();
                clicked = false;
                Log.d("add_event", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both branches show the server's message; only error false leaves the form.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        back_to_calendar();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Covers replies that are not JSON or that lack error or message.
                    Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                clicked = false;
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "add_event error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "add_event");
                params.put("title", title);
                params.put("start_date", start);
                params.put("end_date", end);
                params.put("description", description);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // A 17000 ms timeout with zero retries: Volley never resends this POST after a timeout, so
        // the user must submit again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(17000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Starts the calendar again (it loads the events afresh, the new one included) and closes
     * this form.
     */
    private void back_to_calendar() {
        Intent i = new Intent(add_event.this, event_calender.class);
        i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        startActivity(i);
        // finish after startActivity closes this form, so it is not left under the restarted
        // calendar.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back: both restart the calendar instead of just finishing.
            back_to_calendar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts the calendar, even while a request is still running.
        back_to_calendar();
    }
}
