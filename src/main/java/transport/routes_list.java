/*
 * Lets the user pick a route for this device and submit the assignment to the server. onCreate
 * builds the screen from a JSON string passed in the "data" extra. parse_json reads its routes
 * array, and addRadioButtons shows each unassigned route as a radio button whose view id is the
 * route id, and each assigned route as plain text. Checking a button stores its id in route_id.
 * Any menu item other than up sends an assign_device request, and a network failure shows a
 * Warning whose retry callback resends it. The up button and a successful submit both end in
 * show_alert, whose OK opens the login screen.
 */
package transport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jaltetor.omar.login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class routes_list extends AppCompatActivity implements Warning.callback{
    /**
     * Set only when the data extra parses with error false; addRadioButtons reads it by index.
     */
    JSONArray routes;
    String device_id, uid;
    private FontTypeface typeface;
    private Typeface headerTypeface,descriptionTypeface,subheaderTypeface;
    private Warning warning;
    private LinearLayout root;
    ProgressDialog pDialog;
    /**
     * route_id stays empty until a radio button is checked, so submitting before choosing sends an
     * empty route_id.
     */
    String route_id = "",auth_key;
    private TextView header1,header2,message1,message2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routes_list);
        typeface = new FontTypeface(this);
        root = (LinearLayout) findViewById(R.id.root);
        // This activity is both the host and the Warning callback, so the Warning's retry action
        // reaches retry() below.
        warning = new Warning(this, root, this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.configuring_routes));

        header1 = (TextView) findViewById(R.id.header1);
        header2 = (TextView) findViewById(R.id.header2);
        message1 = (TextView) findViewById(R.id.message1);
        message2 = (TextView) findViewById(R.id.message2);

        header1.setTypeface(headerTypeface);
        header2.setTypeface(headerTypeface);

        message1.setTypeface(descriptionTypeface);
        message2.setTypeface(descriptionTypeface);

        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.Select_Route));
        // Builds the route lists before uid and device_id are read; this order works because
        // parse_json only creates views, and both fields are set before any submit can run.
        parse_json(getIntent().getExtras().getString("data"));
        uid = getIntent().getExtras().getString("uid");
        device_id = getIntent().getExtras().getString("device_id");
        Log.e("data",getIntent().getExtras().getString("data"));
    }
    public void addRadioButtons(int number) {
        try {
                // unassigned routes become selectable radio buttons
                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setPadding(20, 20, 0, 0);
                radioGroup.setOrientation(LinearLayout.VERTICAL);
                for (int row = 0; row < number; row++) {
                // number is routes.length(), so every index is in range; each element must be a
                // JSON object with a boolean assigned, an id and a name, or the exception ends the
                // whole method.
                JSONObject route = (JSONObject) routes.get(row);
                if (!(route.getBoolean("assigned"))) {
                    // Any unassigned route hides message1 (no routes to choose).
                    message1.setVisibility(View.GONE);
                    final RadioButton rdbtn = new RadioButton(this);
                    // The route id becomes the button's view id so the checked-change listener can
                    // recover it. An id that is not a decimal integer throws
                    // NumberFormatException, which is caught below, stops adding buttons and skips
                    // attaching the group.
                    rdbtn.setId(Integer.parseInt(route.getString("id")));
                    rdbtn.setText(route.getString("name"));
                    radioGroup.addView(rdbtn);
                }
                }
                ((ViewGroup) findViewById(R.id.radiogroup)).addView(radioGroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId is the route id set above; for example, checking the button for a
                    // route with id "7" stores "7".
                    route_id = String.valueOf(checkedId);
                    Log.e("route_id",""+checkedId);
                }
            });
                // already assigned routes are listed as plain text
                LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
                // Second pass over the same array for assigned routes only. Any assigned route
                // hides message2 (no assigned routes).
                for (int row = 0; row < number; row++) {
                    JSONObject route = (JSONObject) routes.get(row);
                    if (route.getBoolean("assigned")) {
                        message2.setVisibility(View.GONE);

                        TextView valueTV = new TextView(this);
                        valueTV.setPadding(20, 20, 0, 0);
                        valueTV.setText(route.getString("name"));
                        valueTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearlayout.addView(valueTV);
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void parse_json(String data) {
        try {
            // Expects an object with a boolean error and, when error is false, a routes array; if
            // error is true, no views are built and both messages stay as the layout sets them.
            JSONObject jobj = new JSONObject(data);
            Log.e("length",""+jobj);
            boolean error = jobj.getBoolean("error");
            if (!error) {
                routes = jobj.getJSONArray("routes");
                addRadioButtons(routes.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {

            // The up arrow asks to log out, and errorcode 1 adds a Cancel button; every other menu
            // item, such as the submit entry, sends the assignment.
            show_alert(getResources().getString(R.string.logout_msg), 1);
        } else {
            submit_routes();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit_routes() {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // The progress dialog is shown before the request is queued; the error paths below dismiss
        // it.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("login", "Login Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Success shows the confirmation alert with errorcode 0, so OK, which
                        // opens login, is its only button.
                        show_alert(getResources().getString(R.string.transport_alert_one), 0);
                    } else {
                        // A reply with error true only shows a toast; the user stays on this
                        // screen and can submit again.
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                        hideDialog();
                    }
                } catch (JSONException e) {
                    // JSON error
                    hideDialog();
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to fetch the data.", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());
                // On network failure the Warning is shown; its retry action calls retry(), which
                // removes it and submits again with the current route_id.
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent, so route_id reflects the last checked button at
                // that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "assign_device");
                params.put("device_id", device_id);
                params.put("uid", uid);
                params.put("route_id", route_id);
                Log.e("device_id",device_id+"  "+uid+"  "+route_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // The guards make repeated calls harmless: showDialog on a showing dialog or hideDialog on
        // a dismissed one does nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * OK always opens login; errorcode 1 also adds a Cancel button whose null listener just closes
     * the dialog, and any other code leaves OK as the only button.
     */
    public void show_alert(String msg, int errorcode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alert)).setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), login.class);
                        startActivity(intent);
                    }
                }).setIcon(getResources().getDrawable(R.drawable.alert_exclamation_mark));
        if (errorcode == 1) {
            alert.setNegativeButton(android.R.string.cancel, null);
        }
        alert.show();
    }


    @Override
    public void retry() {
        // Called through Warning.callback; the warning is removed before the same request is sent
        // again.
        warning.remove();
        submit_routes();
    }
}
