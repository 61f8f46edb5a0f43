/*
 * Lets a user edit their username and email and sends them to the server as a change_profile
 * request. onCreate loads the local user record for its id and email, reads the authorization key
 * and the intent extras, shows the first and last names as plain text, and pre-fills the two
 * editable fields. onClick trims the inputs into fields and calls connect_server only when both
 * are non-empty. On success, connect_server stores the new email locally, closes this screen and
 * restarts UserHomeActivity on the settings tab. Per-field server errors are attached to the
 * matching inputs.
 */
package menu_items;

import Database.SQLiteHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.jaltetor.omar.UserHomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class change_profile extends AppCompatActivity implements View.OnClickListener {
    TextView first_name,last_name;
    EditText username,email;

    private TextView header_firstname,header_lastname,header_username,header_email;
    private String USERNAME;
    /**
     * Map returned by getUserDetails. Only its "id" and "email" entries are read here.
     */
    private HashMap<String,String> user;
    String uid,module;
    Button send;

    /**
     * Trimmed inputs written by onClick. getParams sends them, and the success handler writes
     * eMail to the local database.
     */
    private String newUsername,eMail;
    private SQLiteHandler db;
    /**
     * Identifies the local user row whose email is replaced after a successful update.
     */
    private String db_id;
    ProgressDialog progressDialog;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface;
    private FontTypeface typefaces;
    private String auth_key,user_type;
    private int errorMessageColor=Color.WHITE;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();

        //getting user data from database
        db = new SQLiteHandler(getApplicationContext());
        // The id is kept for the later email update, and the email pre-fills the email field
        // below.
        user = db.getUserDetails();
        db_id= user.get("id");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage( getString(R.string.loading));
        db.close();

        // All findViewById calls must come after this line, since they search the layout it sets.
        setContentView(R.layout.change_profile);

        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.update_profile));


        first_name=(TextView)findViewById(R.id.firstname);
        last_name=(TextView)findViewById(R.id.lastname);

        Intent i = getIntent();
        Bundle extra = i.getExtras();
        // The launching intent must carry extras. The uid found there is sent to the server, and
        // user_type is checked after a successful update.
        uid = extra.getString("uid");
        user_type = extra.getString("user_type");
        module=extra.getString("module");
        USERNAME=extra.getString("USERNAME");

        // The first and last names are only displayed in read-only TextViews and are never part of
        // the request.
        String name =extra.getString("first_name");
        first_name.setText(name);
        name =extra.getString("last_name");
        last_name.setText(name);

        username=(EditText)findViewById(R.id.username);
        email=(EditText)findViewById(R.id.email);

        header_firstname=(TextView)findViewById(R.id.header_firstname);
        header_lastname=(TextView)findViewById(R.id.header_lastname);
        header_username=(TextView)findViewById(R.id.header_username);
        header_email=(TextView)findViewById(R.id.header_email);

        send=(Button)findViewById(R.id.send);

        header_firstname.setTypeface(headerTypeface);
        header_lastname.setTypeface(headerTypeface);
        header_username.setTypeface(headerTypeface);
        header_email.setTypeface(headerTypeface);

        first_name.setTypeface(descriptionTypeface);
        last_name.setTypeface(descriptionTypeface);
        username.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);

        send.setTypeface(headerTypeface);
        // The username comes from the intent extra, while the email comes from the local database
        // record.
        username.setText(USERNAME);
        email.setText(user.get("email"));

        send.setOnClickListener(this);

    }

    public void connect_server() {
        Log.e("called","ok");
        progressDialog.show();
        // The dialog cannot be dismissed while the request runs; each response path dismisses it
        // itself.
        progressDialog.setCancelable(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("server ",response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        progressDialog.dismiss();
                        // The locally stored email is replaced with the value just accepted by the
                        // server, keyed by db_id, so later screens read the new address.
                        db.updateEmail(eMail,db_id);
                        Toast.makeText(getApplicationContext(), getString(R.string.Profile_updated_Successfully), Toast.LENGTH_SHORT).show();
                        finish();

                        if (user_type.equals("2")) {

                            Intent i = new Intent(getApplicationContext(), UserHomeActivity.class);
                            // NEW_TASK combined with CLEAR_TASK empties the existing task before
                            // the home activity starts, so the back button does not return to the
                            // old screens.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The tab to open is passed as the decimal string of its resource id,
                            // made with String.valueOf.
                            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_settings));
                            startActivity(i);
                            overridePendingTransition(R.anim.in, R.anim.out);

                        }

                        else {

                            Intent i = new Intent(getApplicationContext(), UserHomeActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_settings));
                            startActivity(i);
                            overridePendingTransition(R.anim.in, R.anim.out);

                        }

                    }
                    else
                    {
                        progressDialog.dismiss();

                        // "errors" is read as a string and parsed again as an object that maps
                        // field names to arrays of messages; the first message of each is shown.
                        String errors = jsonObject.getString("errors");
                        JSONObject errorArray = new JSONObject(errors);

                        // The email and username checks are independent. If both fields are
                        // rejected, both get errors and focus ends on username, because that check
                        // runs last.
                        if(errorArray.has("email")) {
                            email.requestFocus();
                            JSONArray model = errorArray.getJSONArray("email");
                            Log.e("email", model.get(0).toString());
                            String emailError=model.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(emailError);
                            // The span covers the whole message, from index 0 to its length.
                            ssbuilder.setSpan(fgcspan, 0, emailError.length(), 0);
                            email.setError(ssbuilder);

                        }

                        if (errorArray.has("username")) {
                            username.requestFocus();
                            JSONArray model = errorArray.getJSONArray("username");
                            Log.e("username", model.get(0).toString());
                            String usernameError=model.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(usernameError);
                            ssbuilder.setSpan(fgcspan, 0, usernameError.length(), 0);
                            username.setError(ssbuilder);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply closes the dialog and tells the user, as a failed request
                    // does.
                    e.printStackTrace();
                    // This catch also covers an empty message array, because get(0) on an empty
                    // array throws JSONException.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the same error_updating message as a malformed
                // reply, and the inputs keep their values.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                HashMap<String,String> params = new HashMap<>();
                // Only the uid, the new username and the new email are sent along with the tag.
                params.put("tag","change_profile");
                params.put("uid", uid);
                params.put("username", newUsername);
                params.put("email", eMail);


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The key read from SHARE_KEY preferences in onCreate authorizes the request.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {

        // Trimming means input made only of spaces counts as empty and is rejected below. For
        // example, " bob " is sent as "bob".
        newUsername=username.getText().toString().trim();
        eMail=email.getText().toString().trim();



        // Username is checked before email, so when both are blank only the username field gets an
        // error.
        if(newUsername.isEmpty())
        {
            username.requestFocus();
            String errorUsername = getResources().getString(R.string.username_blank);
            fgcspan = new ForegroundColorSpan(errorMessageColor);
            ssbuilder = new SpannableStringBuilder(errorUsername);
            ssbuilder.setSpan(fgcspan, 0, errorUsername.length(), 0);
            username.setError(ssbuilder);

        }
        else if(eMail.isEmpty())
        {
            email.requestFocus();
            String errorEmail = getResources().getString(R.string.email_blank);
            fgcspan = new ForegroundColorSpan(errorMessageColor);
            ssbuilder = new SpannableStringBuilder(errorEmail);
            ssbuilder.setSpan(fgcspan, 0, errorEmail.length(), 0);
            email.setError(ssbuilder);
        }
        else if(!(eMail).isEmpty()&&!(newUsername).isEmpty()){
             connect_server();
        }
    }

    /**
     * Any menu item, including the up arrow, closes the screen without sending anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
