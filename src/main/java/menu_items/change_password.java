/*
 * Collects the old password and the new one typed twice, checks them on the device, and posts them
 * to the server as a change_password request. onCreate reads the stored authorization key and the
 * uid extra, sets up the fields and makes the activity the submit listener. onClick trims the
 * three inputs into fields and, once all are non-empty and the two new values match, calls
 * connect_server, which sends them with the key as a header. On success the server reply closes
 * the screen; on failure its per-field errors are attached to the matching inputs.
 */
package menu_items;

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
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class change_password extends AppCompatActivity implements View.OnClickListener {
    Button submit;
    private String auth_key;
    EditText oldpassword,newpassword,retypepassword;
    ProgressDialog progressDialog;

    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * Trimmed copies of the three inputs. onClick writes them, and connect_server and the
     * request's getParams read them when the request body is built.
     */
    private String oldpassword1,newpassword1,retypepassword1;
    String uid,module;

    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface;
    private FontTypeface typefaces;
    /**
     * Each error text is wrapped in a ForegroundColorSpan of this color before it goes to
     * setError, so every error popup on this screen shows white text.
     */
    private int errorMessageColor=Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);


        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();


        // The key stored under AUTH_KEY is sent as the Authorization-Key header on the request.
        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");

        Intent i = getIntent();
        Bundle extra = i.getExtras();
        // The launching intent must carry extras, and the uid found there is the one sent to the
        // server.
        uid = extra.getString("uid");
        module=extra.getString("module");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow ends up in onOptionsItemSelected, which finishes on any item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.change_password));


        // The dialog is built once here and shown for each request; connect_server makes it
        // non-cancelable so the user waits for the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Changing your password...");

        oldpassword=(EditText)findViewById(R.id.old_password);
        newpassword=(EditText)findViewById(R.id.newPassword);
        retypepassword=(EditText)findViewById(R.id.retype_password);

        submit=(Button)findViewById(R.id.submit);
        oldpassword.setTypeface(descriptionTypeface);
        newpassword.setTypeface(descriptionTypeface);
        retypepassword.setTypeface(descriptionTypeface);
        submit.setTypeface(headerTypeface);

        submit.setOnClickListener(this);
    }

    public void connect_server() {
        // Compares and sends the trimmed values saved in onClick, so onClick must run first to
        // fill them.
        if(newpassword1.equals(retypepassword1))
        {

            // Every path out of the request, whether success, server error, bad JSON or network
            // failure, dismisses this dialog.
            progressDialog.show();
            progressDialog.setCancelable(false);
            // The POST body carries a tag naming the operation along with the fields.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("server",response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any status other than "success" is handled as a validation failure. Its
                        // "errors" value is JSON text mapping field names to arrays of messages.
                        if (object.getString("status").equals("success")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.password_change_successfully), Toast.LENGTH_SHORT).show();
                            finish();


                        } else {

                            // The errors value is read as a string and then parsed a second time
                            // as an object.
                            String errors = object.getString("errors");
                            JSONObject errorArray = new JSONObject(errors);

                            // The two checks are independent. If both keys are present, both
                            // fields get errors and focus ends on oldpassword, because that check
                            // runs second.
                            if(errorArray.has("verifyPassword")) {

                                retypepassword.requestFocus();
                                JSONArray model = errorArray.getJSONArray("verifyPassword");
                                Log.e("password", model.get(0).toString());
                                String verifyPasswordError=model.get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(verifyPasswordError);
                                // The span covers the whole message, from index 0 to its length.
                                ssbuilder.setSpan(fgcspan, 0, verifyPasswordError.length(), 0);
                                retypepassword.setError(ssbuilder);

                            }

                            if (errorArray.has("oldPassword")) {
                                oldpassword.requestFocus();
                                JSONArray model = errorArray.getJSONArray("oldPassword");
                                Log.e("password", model.get(0).toString());
                                String passwordError = model.get(0).toString();
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(passwordError);
                                ssbuilder.setSpan(fgcspan, 0, passwordError.length(), 0);
                                oldpassword.setError(ssbuilder);
                            }
                        }
                    } catch (JSONException e) {
                        // This catch is reached when the reply is not JSON, lacks "status" or
                        // "errors", or carries an empty message array, because get(0) on an empty
                        // array throws JSONException.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                // A network or HTTP failure only closes the dialog. The typed values stay in the
                // fields for another attempt.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            })
            {
                @Override
                protected Map<String,String> getParams(){
                    HashMap<String,String> params = new HashMap<>();
                    params.put("tag","change_password");
                    params.put("uid", uid);
                    params.put("oldPassword", oldpassword1);
                    params.put("password", newpassword1);
                    params.put("verifyPassword", retypepassword1);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization-Key", auth_key);
                    return headers;
                }
            };

            // The request goes onto the app-wide queue. Volley delivers the response to the main
            // thread, so the callbacks can touch the views directly.
            appcontroller.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onClick(View v) {

        // Trimming means input made only of spaces counts as empty. For example, "  abc " is
        // stored and sent as "abc".
        oldpassword1=oldpassword.getText().toString().trim();
        newpassword1=newpassword.getText().toString().trim();
        retypepassword1=retypepassword.getText().toString().trim();
        // The fields are checked in order and only the first empty one gets an error. For example,
        // with the old password filled and the new one blank, only newpassword is flagged and the
        // retype field is not checked.
        if(oldpassword1.isEmpty())
        {
            oldpassword.requestFocus();
            String errorOldPassword = getResources().getString(R.string.enter_old_password);
            fgcspan = new ForegroundColorSpan(errorMessageColor);
            ssbuilder = new SpannableStringBuilder(errorOldPassword);
            ssbuilder.setSpan(fgcspan, 0, errorOldPassword.length(), 0);
            oldpassword.setError(ssbuilder);

        }
        else if(newpassword1.isEmpty())
        {
            newpassword.requestFocus();
            String errorPassword = getResources().getString(R.string.enter_new_password);
            fgcspan = new ForegroundColorSpan(errorMessageColor);
            ssbuilder = new SpannableStringBuilder(errorPassword);
            ssbuilder.setSpan(fgcspan, 0, errorPassword.length(), 0);
            newpassword.setError(ssbuilder);
        }
        else if(retypepassword1.isEmpty())
        {
            retypepassword.requestFocus();
            String errorPassword = getResources().getString(R.string.enter_password);
            fgcspan = new ForegroundColorSpan(errorMessageColor);
            ssbuilder = new SpannableStringBuilder(errorPassword);
            ssbuilder.setSpan(fgcspan, 0, errorPassword.length(), 0);
            retypepassword.setError(ssbuilder);
        }
        else if(!(oldpassword1.isEmpty())&&!(newpassword1.isEmpty())&&!(retypepassword1.isEmpty())){
            // A mismatch is reported on the device without sending anything. For example, "abc1"
            // against "abc2" puts the password_mismatch text on the retype field.
            if (!(newpassword1.equals(retypepassword1))) {
                retypepassword.requestFocus();
                String errorPassword = getResources().getString(R.string.password_mismatch);
                fgcspan = new ForegroundColorSpan(errorMessageColor);
                ssbuilder = new SpannableStringBuilder(errorPassword);
                ssbuilder.setSpan(fgcspan, 0, errorPassword.length(), 0);
                retypepassword.setError(ssbuilder);
            } else {
                connect_server();

            }
        }


    }


    /**
     * Any menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
