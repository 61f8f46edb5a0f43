/*
 * Screen for composing and sending a mail message. onCreate reads the stored auth key and the
 * local user record, and shows the user's email as the sender. When the launching intent has
 * extras, it prefills To, Subject, Body and a conversation id from them. The Send menu item checks
 * the three fields, blocks repeat taps with the clicked flag, shows a progress dialog and calls
 * send(), which posts the form through Volley; each callback resets the flag and hides the dialog.
 * Back and other menu items return to UserHomeActivity when the screen was opened from the
 * dashboard, and otherwise finish.
 */
package com.jaltetor.omar;

import Database.SQLiteHandler;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class compose extends AppCompatActivity implements Warning.callback {
    private EditText to_, subject_, compose_;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private TextView from_label, to_label;
    private String auth_key, con_id,user_type;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private ProgressDialog pdialog;
    /**
     * Guards against duplicate sends: it is set true before send() and reset to false in every
     * response and error path, so a tap while a request is pending does nothing.
     */
    private boolean clicked = false;
    /**
     * Read from the launching intent's extras and null when absent; INTENT_MAIL_DASHBOARD being
     * non-null decides that leaving the screen opens UserHomeActivity instead of just finishing.
     */
    private String INTENT_MAIL_DASHBOARD,MAIL_INTENT;
    private LinearLayout root;
    private Warning warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);

        // Keeps the soft keyboard hidden on entry, even though the subject field requests focus
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();


        //SharedPreferences
        SharedPreferences app_preferences = getSharedPreferences("SHARE_KEY",
                Context.MODE_PRIVATE);

        // Falls back to an empty string when no key is stored; the value is sent unchanged as the
        // Authorization-Key header.
        auth_key = app_preferences.getString("AUTH_KEY", "");

        db = new SQLiteHandler(this);
        TextView from = (TextView) findViewById(R.id.from);
        // The returned map supplies the email for the From label, and the uid and email for the
        // request parameters.
        user = db.getUserDetails();
        user_type=user.get("user_type");
        from.setText(user.get("email"));


        to_ = (EditText) findViewById(R.id.to);
        subject_ = (EditText) findViewById(R.id.subject);
        subject_.requestFocus();
        compose_ = (EditText) findViewById(R.id.compose);
        from_label = (TextView) findViewById(R.id.from_label);
        to_label = (TextView) findViewById(R.id.to_label);

        to_label.setTypeface(subheaderTypeface);
        from_label.setTypeface(subheaderTypeface);
        subject_.setTypeface(descriptionTypeface);
        compose_.setTypeface(descriptionTypeface);

        Intent i = getIntent();
        // Fields are prefilled only when extras exist; otherwise con_id stays null and getParams
        // leaves out conversation_id.
        if (i.getExtras() != null) {
            con_id = i.getStringExtra("con_id");
            String sender = i.getStringExtra("sender_email");
            to_.setText(sender);
            subject_.setText(i.getStringExtra("subject"));
            String compose = i.getStringExtra("compose");
            compose_.setText(compose);
            INTENT_MAIL_DASHBOARD = i.getStringExtra("INTENT_MAIL_DASHBOARD");
            MAIL_INTENT = i.getStringExtra("MAIL_INTENT");
        }


        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.sending));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.compose_mail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.send) {

            // All three fields must be non-empty; TextUtils.isEmpty checks only length, so text
            // made only of spaces passes.
            if (!TextUtils.isEmpty(to_.getText().toString()) && !TextUtils.isEmpty(subject_.getText().toString()) && !TextUtils.isEmpty(compose_.getText().toString())) {

                if(!clicked){
                    clicked=true;
                    pdialog.show();
                    // Stops a touch outside the dialog from dismissing it while the request is in
                    // flight.
                    pdialog.setCanceledOnTouchOutside(false);
                    send();
                }

            }else{
                Toast.makeText(this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
            }
        }else{

            // Any item other than send, including the up arrow, acts like back. From the dashboard
            // it opens UserHomeActivity with CLEAR_TOP and passes the tab_home id as a string in
            // FRAGMENT; both other branches just finish.
            if (INTENT_MAIL_DASHBOARD!=null){
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }else if (MAIL_INTENT!=null){
                finish();
            }else
                finish();
        }

        // The superclass result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }


    public void send(){
        Log.e("called","called");
        // Builds a POST to appconfig.api_url; the body comes from getParams and the auth header
        // from getHeaders below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject status = new JSONObject(response);


                    Log.e("mail_response",response);

                    // A status of "success" clears the form, "error" shows the server's "response"
                    // text, and any other value shows a generic error. A missing key or a body
                    // that is not JSON throws and lands in the catch.
                    if(status.getString("status").equals("success"))
                    {
                        Toast.makeText(getApplicationContext(),getString(R.string.sent_successfully),Toast.LENGTH_SHORT).show();
                       clearDatas();
                        clicked=false;

                    }
                    else if(status.getString("status").equals("error")){
                        Toast.makeText(getApplicationContext(),status.getString("response"),Toast.LENGTH_SHORT).show();
                        clicked=false;
                    }
                    else{
                        Toast.makeText(getApplicationContext(),getString(R.string.error_sending),Toast.LENGTH_SHORT).show();
                        clicked=false;
                    }

                } catch (Exception e) {
                    // Parse failures are reported as a send error and re-enable sending.
                    Toast.makeText(getApplicationContext(),getString(R.string.error_sending),Toast.LENGTH_SHORT).show();
                    clicked=false;
                }
                // Runs after every branch above, so the dialog never stays up once a response
                // arrives.
                pdialog.hide();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called on network failures and timeouts; the form is left intact so the user can
                // resend.
                pdialog.hide();
                clicked=false;
                Toast.makeText(compose.this,getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to mail url
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", user.get("uid"));
                params.put("tag", "add_mail");
                params.put("from", user.get("email"));
                // The conversation id is sent only when it is non-empty, so a compose opened
                // without extras posts without it.
                if (!TextUtils.isEmpty(con_id))
                    params.put("conversation_id", con_id);

                params.put("to", to_.getText().toString());
                params.put("subject",subject_.getText().toString());
                params.put("compose", compose_.getText().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Uses the auth_key read in onCreate, which may be an empty string.
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                17000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set above gives a 17000 ms timeout with zero retries, so a timed-out
        // send is never resent automatically; the request goes to the shared queue held by the
        // appcontroller singleton.
        appcontroller.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Called only after a successful send, so failed sends keep the user's text.
     */
    private void clearDatas(){
        to_.setText("");
        subject_.setText("");
        compose_.setText("");
    }

    @Override
    public void onBackPressed() {

        // Uses the same branching as the menu handler, and then super.onBackPressed also runs,
        // which finishes this activity in every case.
        if (INTENT_MAIL_DASHBOARD!=null){
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if (MAIL_INTENT!=null){
            finish();
        }else
            finish();
        super.onBackPressed();
    }


    @Override
    public void retry() {
        // Only removes the warning view; it does not retry the send.
        warning.remove();

    }
}
