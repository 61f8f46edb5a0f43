/*
 * Lets the signed-in user file a leave request with the server at appconfig.api_url. On start it
 * posts the get_leave_types tag, keeps the returned JSON array and fills the spinner with the
 * names in the same order, so a spinner position is also an index into that array. Tapping apply
 * turns the chosen position into a leave type id and a half-day code, then posts add_leave with
 * the form fields. Success opens the leaves list, while a rejection puts each server message on
 * its field or in a toast. Both requests carry the stored auth key in an Authorization-Key header.
 */
package menu_items;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.omar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * One instance handles the touches on both date fields, the apply button, the half-day box and the
 * warning's retry, and onTouch tells the date fields apart by comparing views.
 */
public class leave_apply extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, Warning.callback {
    Spinner leave_types;
    EditText startdate_text, enddate_text, reason;
    ProgressBar progressBar;
    DatePickerDialog startdate, enddate;
    HashMap<String, String> hashMap = new HashMap<>();
    ArrayList<String> leave_array = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * Raw leave types from the last successful load. It stays null until a load succeeds, and
     * onClick reads the id at the spinner's position from it.
     */
    JSONArray array;
    CheckBox ishalfday;
    RadioButton afternoonhalf, morninghalf;
    RadioGroup radioGroup;
    /**
     * Both date fields hold text in this pattern, and applyLeave sends that text unchanged;
     * Locale.US keeps the month abbreviations in English whatever the device locale.
     */
    SimpleDateFormat view_date = new SimpleDateFormat("dd MMM , yyyy", Locale.US);
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private String auth_key;
    private FontTypeface typefaces;
    private Warning warning;
    private LinearLayout root;
    private InputMethodManager inputManager;
    Button apply;
    /**
     * Colour of the error text span.
     */
    private int errorMessageColor = Color.WHITE;
    /**
     * Set by onClick just before applyLeave, and read later when the add_leave request builds its
     * parameters.
     */
    private String leave_type_id = "";
    /**
     * Half-day code sent as half: 0 for a full day, 1 for the morning half, and 2 for the other
     * choice.
     */
    String half;
    /**
     * Guards applyLeave against a second submission.
     */
    private boolean clicked = false;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_apply);
        root = (LinearLayout) findViewById(R.id.root);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        warning = new Warning(this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        // Read once here and sent as the Authorization-Key header by both requests.
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.apply_leave));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Callers must start this screen with a uid extra. It is sent with both requests and
        // handed back to leaves whenever this screen exits.
        uid = extras.getString("uid");
        intilise();
    }

    private void intilise() {

        // One Calendar serves both date listeners as scratch for formatting the picked day. Each
        // dialog's starting day is read from it only here, when the screen opens, so neither
        // dialog later opens at the other's chosen date.
        final Calendar calendar = Calendar.getInstance();
        leave_types = (Spinner) findViewById(R.id.leave_types);
        startdate_text = (EditText) findViewById(R.id.startdate);
        // TYPE_NULL stops the keyboard from editing the field, so dates only come in through the
        // dialogs.
        startdate_text.setInputType(InputType.TYPE_NULL);
        enddate_text = (EditText) findViewById(R.id.enddate);
        enddate_text.setInputType(InputType.TYPE_NULL);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        reason = (EditText) findViewById(R.id.reason);
        startdate_text.setOnTouchListener(this);
        enddate_text.setOnTouchListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, leave_array);
        apply = (Button) findViewById(R.id.apply);

        leave_types.setAdapter(adapter);
        ishalfday = (CheckBox) findViewById(R.id.halfday);
        afternoonhalf = (RadioButton) findViewById(R.id.afternoon_half);
        morninghalf = (RadioButton) findViewById(R.id.morning_half);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        startdate_text.setTypeface(descriptionTypeface);
        enddate_text.setTypeface(descriptionTypeface);
        reason.setTypeface(descriptionTypeface);
        apply.setTypeface(descriptionTypeface);
        ishalfday.setTypeface(descriptionTypeface);
        afternoonhalf.setTypeface(descriptionTypeface);
        morninghalf.setTypeface(descriptionTypeface);
        // Loads the types as soon as the spinner has its adapter. Until the reply arrives the list
        // is empty and a tap on apply fails inside onClick.
        connent_server();
        apply.setOnClickListener(this);
        ishalfday.setOnCheckedChangeListener(this);
        startdate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                startdate_text.setText(view_date.format(calendar.getTime()));
                // Clears any server error that applyLeave placed on this field earlier.
                startdate_text.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        enddate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                enddate_text.setText(view_date.format(calendar.getTime()));
                enddate_text.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched field's window token is used, as no view may hold focus yet. onTouch returns
        // false, so the touch still reaches the EditText.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (v == startdate_text) {
            startdate.show();
        }
        if (v == enddate_text) {
            enddate.show();
        }
        return false;
    }

    /**
     * Shows the loader and posts get_leave_types for uid. A reply goes to parse_data; a failure
     * shows the no-network warning, whose retry calls this method again.
     */
    private void connent_server() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressBar.setVisibility(View.GONE);
                Log.e("data", s);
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
            protected HashMap<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tag", "get_leave_types");
                hashMap.put("uid", uid);
                return hashMap;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Each call builds a new RequestQueue, while applyLeave uses the app-wide queue from
        // appcontroller.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    void parse_data(String s) {
        try {
            // The whole array is kept so onClick can read each type's id, while only the names go
            // to the adapter. A reply without leave_types throws here, so the exception is only
            // printed and the earlier list stays in place.
            array = new JSONObject(s).getJSONArray("leave_types");
            Log.e("size", "" + array.length());
            // A retry loads the types again, so the names of the earlier load are dropped first.
            leave_array.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Names go in array order, which is the index match that onClick relies on.
                leave_array.add(item.getString("name"));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The loader stays on until a reply, a failure or the catch below hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Reset on every tap so that a cleared half-day box sends 0.
        half = "0";
        try {
            // If no types have loaded, array is null; if the spinner is empty, its position is -1.
            // In both cases an exception reaches the catch below, which hides the loader and sends
            // nothing.
            leave_type_id = array.getJSONObject(leave_types.getSelectedItemPosition()).getString("id");
            Log.e("reason", reason.getText().toString());
            Log.e("endate", startdate_text.getText().toString());
            if (ishalfday.isChecked()) {
                // onCheckedChanged checks the morning button whenever the box is ticked, so the
                // else branch means the other button was chosen, which sends 2.
                if (morninghalf.isChecked()) {
                    half = "1";
                } else {
                    half = "2";
                }
            }
            applyLeave();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Posts add_leave once per tap cycle. The response listener either navigates to leaves or
     * spreads the server's validation messages over the form.
     */
    private void applyLeave() {
        // This flag blocks a second submission while one is in flight. It is cleared when the
        // server rejects the request or the request fails; a success navigates away.
        if (!clicked) {
            clicked = true;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("flag", response);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Opens leaves with INTENT_TEACHER_PROFILE set, so back and up on that
                        // screen go to the home screen. This activity is not finished here.
                        if (jsonObject.getString("status").equals("success")) {
                            Intent i = new Intent(getApplicationContext(), leaves.class);
                            i.putExtra("uid", uid);
                            i.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                            Toast.makeText(getApplicationContext(), getString(R.string.Leave_Add_Succesfully), Toast.LENGTH_SHORT).show();
                            startActivity(i);
                        } else {
                            clicked = false;
                            // errors holds a JSON object encoded as a string, keyed by field name,
                            // and each value is an array whose first message is shown. If the key
                            // is missing, the JSONException is only printed; clicked is already
                            // reset, so the user can submit again.
                            String errors = jsonObject.getString("errors");
                            String error;
                            JSONObject errorArray = new JSONObject(errors);
                            // is_half_day and leave_type_id have no input field to mark, so their
                            // messages appear as long toasts.
                            if (errorArray.has("is_half_day")) {
                                error = errorArray.getJSONArray("is_half_day").get(0).toString();
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                            }
                            if (errorArray.has("leave_type_id")) {
                                error = errorArray.getJSONArray("leave_type_id").get(0).toString();
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

                            }
                            if (errorArray.has("start_date")) {
                                // Fields request focus in the order start date, end date, reason,
                                // so the last failing field keeps focus. For example, errors on
                                // start_date and reason leave focus on reason.
                                startdate_text.requestFocus();
                                error = errorArray.getJSONArray("start_date").get(0).toString();
                                // The span covers the whole message, so the error popup text is
                                // drawn in errorMessageColor.
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                                ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                                startdate_text.setError(ssbuilder);
                            }
                            if (errorArray.has("end_date")) {
                                enddate_text.requestFocus();
                                error = errorArray.getJSONArray("end_date").get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                                ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                                enddate_text.setError(ssbuilder);
                            }
                            if (errorArray.has("reason")) {
                                reason.requestFocus();
                                error = errorArray.getJSONArray("reason").get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                                ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                                reason.setError(ssbuilder);
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Reset so the user can tap apply again. The warning's retry only reloads
                    // leave types and does not resend the leave.
                    clicked = false;
                    progressBar.setVisibility(View.GONE);
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                    volleyError.printStackTrace();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("tag", "add_leave");
                    params.put("uid", uid);
                    params.put("leave_type_id", leave_type_id);

                    params.put("reason", reason.getText().toString());
                    params.put("start_date", startdate_text.getText().toString());
                    params.put("end_date", enddate_text.getText().toString());
                    params.put("ishalfday", ishalfday.isChecked() ? "1" : "0");
                    Log.e("half", ishalfday.isChecked() ? "1" : "0");
                    params.put("half", half);

                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        Log.e("values ", "key " + key + " value " + value);
                    }
                    return params;
                }

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization-Key", auth_key);
                    return headers;
                }
            };
            // no retries, so a slow server does not get the leave submitted twice
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    17000,
                    0, 1.0f));
            // Queued on the app-wide queue from appcontroller.
            appcontroller.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ishalfday.isChecked()) {
            radioGroup.setVisibility(View.VISIBLE);
            morninghalf.setChecked(true);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i = new Intent(this, leaves.class);
        i.putExtra("uid", uid);
        startActivity(i);
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, leaves.class);
        i.putExtra("uid", uid);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    @Override
    public void retry() {
        warning.remove();
        connent_server();
    }
}
