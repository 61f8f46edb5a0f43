/*
 * Transport dashboard screen that shows today's date and this device's route name, and opens the
 * attendance flow for one of four choices: entry or exit for section 1 or 2. onCreate sets up
 * views and fonts, fixes device_id and uid, then calls connectServer. connectServer posts a
 * route_title request and writes the returned route_name into the header when the reply arrives.
 * onClick passes device_id, uid, section_id and mode to the next screen, while the logout icon and
 * the back button both go through show_alert, which opens login only after confirmation.
 */
package transport;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;
import com.jaltetor.omar.login;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class dashboard extends AppCompatActivity implements View.OnClickListener {
    private FontTypeface typeface;
    private Typeface headerTypeface,descriptionTypeface,subheaderTypeface;
    String device_id, uid;
    /**
     * Sent as the Authorization-Key header; it is an empty string when no key was saved under
     * AUTH_KEY.
     */
    private String auth_key;
    Toolbar toolbar;
    TextView entry_1,entry_2,exit_1,exit_2;
    private Calendar calendar;
    private String formattedDate;
    private TextView date1,date2,route_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_transport);
        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; the value read here is replaced further down.
        device_id = getIntent().getExtras().getString("device_id");

        calendar = Calendar.getInstance();
        // The pattern gives a two-digit day, the month's short name in the default locale and a
        // four-digit year; the same text fills both date views.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = df.format(calendar.getTime());


        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

        TextView sticker1 = (TextView) findViewById(R.id.sticker1);
        TextView sticker2 = (TextView) findViewById(R.id.sticker2);
        route_name = (TextView) findViewById(R.id.route_name);
        date1 = (TextView) findViewById(R.id.date1);
        date2 = (TextView) findViewById(R.id.date2);

        date1.setText(formattedDate);
        date2.setText(formattedDate);



        sticker1.setTypeface(headerTypeface);
        route_name.setTypeface(headerTypeface);
        sticker2.setTypeface(headerTypeface);
        date1.setTypeface(subheaderTypeface);
        date2.setTypeface(subheaderTypeface);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView logout = (ImageView) toolbar.findViewById(R.id.logout);
        logout.setOnClickListener(this);

        entry_1 = (TextView) findViewById(R.id.enter_1);
        entry_2 = (TextView) findViewById(R.id.enter_2);
        exit_1 = (TextView) findViewById(R.id.exit_1);
        exit_2 = (TextView) findViewById(R.id.exit_2);

        entry_1.setTypeface(subheaderTypeface);
        entry_2.setTypeface(subheaderTypeface);
        exit_1.setTypeface(subheaderTypeface);
        exit_2.setTypeface(subheaderTypeface);

        // Overwrites the extra read earlier, so connectServer and every launched screen receive
        // this device's ANDROID_ID.
        device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Set before connectServer queues its request, whose parameters include uid.
        uid =  getIntent().getExtras().getString("uid");
        connectServer();
        entry_1.setOnClickListener(this);
        entry_2.setOnClickListener(this);
        exit_1.setOnClickListener(this);
        exit_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // enter_1 and exit_2 lead to station selection, while enter_2 and exit_1 go straight to
        // Attendance; each passes its section number, and "entry" or "exit" as mode.
        switch (v.getId()){
            case R.id.enter_1:
                intent = new Intent(getApplicationContext(),stations_select.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("section_id", "1");
                intent.putExtra("mode","entry");
                intent.putExtra("uid",uid);
                break;
            case R.id.enter_2:
                intent = new Intent(getApplicationContext(),Attendance.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("section_id", "2");
                intent.putExtra("mode","entry");
                intent.putExtra("uid",uid);
                break;
            case R.id.exit_1:
                intent = new Intent(getApplicationContext(),Attendance.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("section_id", "1");
                intent.putExtra("mode","exit");
                intent.putExtra("uid",uid);
                break;
            case R.id.exit_2:
                intent = new Intent(getApplicationContext(),stations_select.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("section_id", "2");
                intent.putExtra("mode","exit");
                intent.putExtra("uid",uid);
                break;
            case R.id.logout:
                show_alert();
                break;
        }
        // Only the logout case leaves intent null, and only these five views are registered with
        // this listener, so startActivity never receives null here.
        if(v.getId() != R.id.logout) {
            startActivity(intent);
        }
    }

    public void show_alert() {

        // OK starts the login screen without finishing this one; Cancel has an empty listener, so
        // the dialog just closes.
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.confirmation)).setMessage(getResources().getString(R.string.logout_message))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), login.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of closing the dashboard, because the default
        // back handling is never called.
        show_alert();
    }

    public void connectServer() {
        // Posts form parameters to appconfig.api_url through the shared appcontroller queue; the
        // callbacks run later, after onCreate has returned.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("data",response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object with a route_name string; otherwise the
                    // JSONException is printed and the route header keeps its layout text.
                    route_name.setText(jObj.getString("route_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; route_name stays unchanged and no
                // retry is made.
                Log.e("", "Login Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Built when the request is sent, so the parameters carry the uid and device_id
                // values held at that moment.
                params.put("tag", "route_title");
                params.put("uid", uid);
                params.put("device_id", device_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };


        appcontroller.getInstance().addToRequestQueue(strReq);
    }


}
