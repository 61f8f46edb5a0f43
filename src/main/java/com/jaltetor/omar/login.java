/*
 * Runs the login screen. It applies the saved language, skips straight to UserHomeActivity when
 * the session is already logged in, checks the two fields, and posts the credentials to
 * appconfig.api_url with Volley. A successful response fills the profile fields and writes the
 * auth key, username, image and role ids to SharedPreferences. Type "5" users then register the
 * hardware id through sent_device_id, which leads to dashboard or routes_list. Other users send a
 * stored device id through store_server, or wait for a "registrationComplete" broadcast while
 * iserror_flag is set; store_db then saves the user and opens the home screen. The later requests
 * read uid and auth_key from fields set by the login response, so they only make sense after it.
 */
package com.jaltetor.omar;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.victor.loading.rotate.RotateLoading;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

import transport.dashboard;
import transport.routes_list;

public class login extends Activity {

    private Button btnLogin;
    private EditText inputEmail;
    private EditText inputPassword;
    /**
     * Status line under the spinner; showDialog, hideDialog, store_server and sent_device_id
     * change its text and visibility.
     */
    TextView messageTextView1;
    /**
     * Colour applied as a span over the whole text of every field error this screen sets.
     */
    int errorMessageColor = Color.WHITE;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Profile values copied from the login response and written to the local database by store_db;
     * android_id is the Settings.Secure ANDROID_ID sent with add_device and passed on to the
     * transport screens.
     */
    String uid, name, user_email, created_at, android_id;
    /**
     * email holds the trimmed field text at click time; id and teacher_id hold the role id for
     * types "2" and "3".
     */
    private String email, id, teacher_id;
    /**
     * Set only when login succeeded but no device id was stored yet; the receiver built in
     * onCreate checks it, clears it and then registers the device.
     */
    Boolean iserror_flag = false;
    String user_type;
    TextView version, forgot_password;
    /**
     * auth_key comes from the login response and is sent as both a form field and an
     * Authorization-Key header by the later requests; superuser is read only for type "6".
     */
    private String auth_key, superuser;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * user_image keeps its previous value, "" at first, when a response has no "image" key.
     */
    private String message, user_image = "";
    /**
     * Anchor view for every Snackbar on this screen.
     */
    private CoordinatorLayout coordinatorLayout;
    RotateLoading loading;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * Used by the login click to hide the soft keyboard before validating.
     */
    private InputMethodManager inputManager;
    private TextView messageTextView;
    /**
     * Kept in a field so the try-again button's listener can dismiss the same dialog.
     */
    private Dialog dialog;


    /**
     * Sets up fonts, status bar colour, language, views, listeners and the auto-login redirect;
     * the language must be applied before setContentView so the layout is inflated after the
     * configuration update.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typefaces are loaded once here and then assigned to views after the layout is inflated.
        typeface = new FontTypeface(login.this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        setting_broadcast_receiver();

        SessionManager sessionManager = new SessionManager(login.this);
        // Read once and used twice: for the locale below and for right alignment of the fields
        // when it is "ar".
        final String temp_lag = sessionManager.get_language();

        Log.e("test", temp_lag);

        // "en" leaves the device configuration untouched; any other code, such as "ar", is pushed
        // into the resources.
        if (!temp_lag.equals("en")) {
            configlocalea(temp_lag);
        }


        setContentView(R.layout.login);

        // This assignment replaces the receiver built in setting_broadcast_receiver() a few lines
        // above. onResume always runs after onCreate, so this receiver is the one registered for
        // "registrationComplete". Only a login waiting for a device id (iserror_flag) reacts, and
        // only once: it sends the broadcast's "token" extra straight to store_server, and store_db
        // later saves that token with the user.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (iserror_flag) {
                    iserror_flag = false;
                    token = intent.getStringExtra("token");
                    store_server(token);
                }

            }
        };


        // Read on every onCreate; this value, not the push token, is the device id sent by
        // sent_device_id.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        version = (TextView) findViewById(R.id.version);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);
        loading = (RotateLoading) findViewById(R.id.rotateloading);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        messageTextView1 = (TextView) findViewById(R.id.messageTextView1);
        TextView header1 = (TextView) findViewById(R.id.header1);
        TextView header2 = (TextView) findViewById(R.id.header2);


        // setting up typeface
        header2.setTypeface(subheaderTypeface);
        inputEmail.setTypeface(headerTypeface);
        inputPassword.setTypeface(headerTypeface);
        version.setTypeface(descriptionTypeface);
        forgot_password.setTypeface(descriptionTypeface);
        messageTextView1.setTypeface(descriptionTypeface);

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Session manager
        session = new SessionManager(this);

        // Check if user is already logged in or not
        if (session.isLoggedIn()) {
            // user already logged in
            String type = session.getUserType();
            // Only types "1", "2", "3", "4" and "6" are redirected; a stored type "5" session
            // stays on this screen. finish() does not return from onCreate, so the setup below
            // still runs.
            if (type.equals("2") || type.equals("1") || type.equals("3") || type.equals("4") || type.equals("6")) {
                Intent intent = new Intent(login.this,
                        UserHomeActivity.class);
                intent.putExtra("module", "login");
                startActivity(intent);
                finish();
            }
        }

        // Arabic input is right-aligned to match the text direction.
        if (temp_lag.equals("ar")) {
            inputEmail.setGravity(Gravity.RIGHT);
            inputPassword.setGravity(Gravity.RIGHT);

        }


        // Login button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);


                // Both values are trimmed, so input made only of spaces counts as empty.
                email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();


                // Checks run in order: an empty email shows its error and stops there, and the
                // password is checked only once the email is filled. A 14-character message gets a
                // span from 0 to 14.
                if (email.isEmpty()) {

                    inputEmail.requestFocus();
                    String error_username = getResources().getString(R.string.enter_username);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(
                            error_username
                    );
                    ssbuilder.setSpan(fgcspan, 0, error_username.length(), 0);
                    inputEmail.setError(ssbuilder);
                } else if (password.isEmpty()) {
                    inputPassword.requestFocus();
                    String error_password = getResources().getString(R.string.enter_password);
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(
                            error_password
                    );
                    ssbuilder.setSpan(fgcspan, 0, error_password.length(), 0);
                    inputPassword.setError(ssbuilder);
                } else if (!email.isEmpty() && !password.isEmpty()) {
                    // login user
                    checkLogin(email, password);
                }


            }

        });

        // Opens Forget_Password with a custom slide transition; this activity stays in the back
        // stack.
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Forget_Password.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
            }
        });

    }

    /**
     * Changes the locale on the application Resources' configuration in place and pushes it back.
     * The code is lowercased first, so "AR" becomes "ar".
     */
    private void configlocalea(String language) {
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * function to verify login details with the server
     */
    private void checkLogin(final String email, final String password) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";


        // The spinner starts here. On success it is stopped later by store_db, by the error paths
        // of store_server, or at the end of sent_device_id. While a deferred device id is pending
        // it keeps running until the broadcast arrives.
        showDialog();

        // Every request in this class posts form fields to the same URL; the "tag" field picks the
        // server action: login, register_device or add_device.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // the response carries the auth key, so its body is not logged
                Log.d("login", "Login Response received");

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Read as text and compared with "false". On Android, getString also turns a
                    // JSON boolean into its text, so both forms match, unlike sent_device_id,
                    // which uses getBoolean.
                    String error = jObj.getString("error");

                    // Check for error node in json
                    if (error.equals("false")) {

                        // uid sits at the top level while the other profile fields are inside
                        // "user"; any missing key throws JSONException and ends in the catch
                        // below.
                        uid = jObj.getString("uid");
                        Log.e("saran", uid);

                        JSONObject user = jObj.getJSONObject("user");
                        name = user.getString("name");
                        user_email = user.getString("email");
                        created_at = user.getString("created_at");
                        user_type = user.getString("type");
                        auth_key = user.getString("auth_key");


                        // commit writes synchronously, so the key and username are on disk before
                        // any later request or screen reads them.
                        SharedPreferences.Editor editor = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).edit();
                        editor.putString("AUTH_KEY", auth_key);
                        editor.putString("USERNAME", email);
                        editor.commit();


                        // Optional field; only present images overwrite IMAGE_MODE's IMAGE_URL.
                        if (user.has("image")) {
                            user_image = user.getString("image");
                            SharedPreferences.Editor editor1 = getSharedPreferences("IMAGE_MODE", MODE_PRIVATE).edit();
                            editor1.putString("IMAGE_URL", user_image);
                            editor1.commit();
                        }

                        // Each role stores its extra value in its own preferences file: "2" under
                        // MODE/ID, "3" under TEACHER_MODE/TEACHER_ID, "6" under
                        // SUPER_MODE/SUPER_ID.
                        if (user_type.equals("2")) {
                            id = user.getString("id");
                            Log.e("hello", id);
                            SharedPreferences.Editor editor_id = getSharedPreferences("MODE", MODE_PRIVATE).edit();
                            editor_id.putString("ID", id);
                            editor_id.commit();
                        }

                        if (user_type.equals("3")) {
                            teacher_id = user.getString("id");
                            Log.e("hello", teacher_id);
                            SharedPreferences.Editor editor_id = getSharedPreferences("TEACHER_MODE", MODE_PRIVATE).edit();
                            editor_id.putString("TEACHER_ID", teacher_id);
                            editor_id.commit();
                        }

                        if (user_type.equals("6")) {
                            superuser = user.getString("superuser");
                            SharedPreferences.Editor editor_id = getSharedPreferences("SUPER_MODE", MODE_PRIVATE).edit();
                            editor_id.putString("SUPER_ID", superuser);
                            editor_id.commit();
                        }


                        // Type "5" registers the ANDROID_ID; every other type needs a device id
                        // saved under the default "error", which means none was saved yet. In that
                        // case the flag defers registration to the broadcast receiver.
                        if (user_type.equals("5")) {
                            sent_device_id();
                        } else {
                            SharedPreferences prefs = getSharedPreferences("device_id", Context.MODE_PRIVATE);
                            String dev_id = prefs.getString("device_id", "error");

                            if (!dev_id.equals("error")) {
                                store_server(dev_id);

                            } else {
                                iserror_flag = true;
                            }
                        }


                    } else {

                        // The offline dialog appears only when both "offline" and "message" are
                        // present; processing then goes on to read "errors".
                        if (jObj.has("offline")) {
                            if (jObj.has("message")) {
                                message = jObj.getString("message");
                                showOfflineDialog(message);
                            }
                        }

                        // "errors" is read as text and parsed again. Each key maps to an array,
                        // and only its first entry is shown. For example, {"email":["Invalid
                        // email"]} puts "Invalid email" on the email field.
                        String errors = jObj.getString("errors");

                        JSONObject jObj1 = new JSONObject(errors);
                        if (jObj1.has("email")) {

                            inputEmail.requestFocus();
                            JSONArray ar = jObj1.getJSONArray("email");
                            Log.e("email", ar.get(0).toString());
                            String err = ar.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
                                    err
                            );
                            ssbuilder.setSpan(fgcspan, 0, err.length(), 0);
                            inputEmail.setError(ssbuilder);
                        }
                        // Email and password errors can both be set; focus ends on the password
                        // field because it is requested last.
                        if (jObj1.has("password")) {
                            inputPassword.requestFocus();
                            JSONArray ar = jObj1.getJSONArray("password");
                            Log.e("password", ar.get(0).toString());
                            String err = ar.get(0).toString();
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(errorMessageColor);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
                                    err
                            );
                            ssbuilder.setSpan(fgcspan, 0, err.length(), 0);
                            inputPassword.setError(ssbuilder);
                        }
                        // General messages go to a Snackbar that stays until its CANCEL action is
                        // pressed.
                        if (jObj1.has("message")) {
                            JSONArray ar = jObj1.getJSONArray("message");
                            Log.e("message", ar.get(0).toString());
                            final String err = ar.get(0).toString();
                            /** Snackbar*/

                            Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("CANCEL", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Snackbar snackbar1 = Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_INDEFINITE);
                                            snackbar1.dismiss();

                                        }
                                    })
                                    .show();


                        }
                        // The spinner stops here only for a server-reported failure; the success
                        // branch leaves it running for the device step.
                        hideDialog();
                    }
                } catch (JSONException e) {
                    // JSON error
                    hideDialog();

                    // Invalid JSON or any missing key lands here, and the parser's message is
                    // shown in a Snackbar.
                    e.printStackTrace();
                    /** Snackbar*/
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Json error: " + e.getMessage(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including HTTP error codes, is shown as the no-network
                // message.
                Log.e("", "Login Error: " + error.getMessage());
                /** Snackbar*/
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.no_network_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                hideDialog();
            }
        }) {

            // Sends the values captured as final parameters, not the fields, so later edits to the
            // inputs do not change this request.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "login");
                params.put("email", email);
                params.put("password", password);

                return params;
            }

        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    private void showDialog() {
        // The spinner and the "authenticating" text show together; the device steps later swap the
        // text to "configuring" without stopping the spinner.
        loading.start();
        messageTextView1.setVisibility(View.VISIBLE);
        messageTextView1.setText(getResources().getString(R.string.authenticating));
    }

    private void hideDialog() {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so nothing shifts.
        loading.stop();
        messageTextView1.setVisibility(View.INVISIBLE);

    }

    /**
     * store data to local database
     */
    private void store_db() {
        // Clears the table first, so the local database holds only the user who just logged in.
        db.deleteUsers();
        Log.e("insert", name);
        // token is whatever the "registrationComplete" receiver in onCreate last stored in the
        // field.
        db.addUser(name, user_email, uid, created_at, token, user_type);
        // Marks the session logged in with uid and type, so the next onCreate takes the redirect
        // branch.
        session.setLogin(true, uid, user_type);
        hideDialog();

        // Same type list as the redirect in onCreate; any other type stays on this screen after
        // being saved.
        if (user_type.equals("2") || user_type.equals("1") || user_type.equals("3") || user_type.equals("4") || user_type.equals("6")) {
            Intent intent = new Intent(login.this,
                    UserHomeActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
            finish();
        }

    }

    String token;

    @Override
    protected void onResume() {
        super.onResume();
        //register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        //unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }


    String regid;

    /**
     * store device id to server
     */
    public void store_server(final String dev_id) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";


        // Only the status text changes; the spinner started by checkLogin keeps running.
        messageTextView1.setText(getResources().getString(R.string.configuring));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The body is only logged and never parsed, so any successful HTTP response leads
                // to store_db.
                Log.e("data", response);


                store_db();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());

                // On failure the spinner stops, but nothing is saved and the session stays logged
                // out.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();

                // uid and auth_key come from the fields set by the login response; dev_id is
                // either the stored id or the broadcast token.
                params.put("tag", "register_device");
                params.put("uid", uid);
                params.put("device_id", dev_id);
                params.put("auth_key", auth_key);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same auth key goes in this header and in the form body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    @Override
    public void onBackPressed() {

        // Sends the user to the home screen instead of finishing, so this activity stays in its
        // task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

    }


    /**
     * function to register device id in server
     */
    private void sent_device_id() {

        // Tag used to cancel the request
        String tag_string_req = "req_login";


        // Only the status text changes; the spinner keeps running until the end of the response
        // handler.
        messageTextView1.setText(getResources().getString(R.string.configuring));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("georgeKutty ", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean accepts a JSON boolean or the strings "true" and "false";
                    // anything else throws and goes to the catch.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (error == false) {
                        // A non-null "approved" decides between the dashboard and the not-approved
                        // message. When it is absent or null, the response must carry a "routes"
                        // array instead.
                        if (!jObj.isNull("approved")) {
                            boolean approved = jObj.getBoolean("approved");
                            if (approved) {
                                // device active continue to dashboard
                                Intent intent = new Intent(login.this.getApplicationContext(), dashboard.class);
                                intent.putExtra("uid", uid);
                                intent.putExtra("device_id", android_id);
                                startActivity(intent);

                            } else {

                                /** Snackbar*/

                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, getResources().getString(R.string.no_approve), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }

                        } else {

                            // A missing "routes" key throws JSONException; an empty array shows
                            // the no-routes message and stays here.
                            JSONArray routes = jObj.getJSONArray("routes");
                            if (routes.length() == 0) {

                                /** Snackbar*/
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, getResources().getString(R.string.no_routes_found), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            } else {


                                Intent intent = new Intent(login.this.getApplicationContext(), routes_list.class);
                                // The whole raw response is passed on, so routes_list reads the
                                // routes from the same JSON text.
                                intent.putExtra("data", response);
                                intent.putExtra("device_id", android_id);
                                intent.putExtra("uid", uid);
                                startActivity(intent);

                            }


                        }


                    } else {

                        /** Snackbar*/
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "error", Snackbar.LENGTH_LONG);
                        snackbar.show();

                        hideDialog();
                    }
                } catch (JSONException e) {
                    // JSON error
                    hideDialog();

                    e.printStackTrace();
                    /** Snackbar*/
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Json error: " + e.getMessage(), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Runs after every path of this listener, including the catch, so the spinner also
                // stops after navigating to another screen.
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getResources().getString(R.string.error_login), Snackbar.LENGTH_LONG);
                snackbar.show();

                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // The hardware ANDROID_ID is registered here, not a push token.
                params.put("tag", "add_device");
                params.put("device_id", android_id);
                params.put("uid", uid);
                params.put("auth_key", auth_key);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    BroadcastReceiver broadcastReceiver;

    /**
     * Builds a receiver that, while a login is waiting, looks up the stored device_id and sends it
     * with store_server. Unlike the receiver assigned in onCreate, it leaves iserror_flag set.
     */
    private void setting_broadcast_receiver() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("broadcast_received", "oko");


                if (iserror_flag) {
                    SharedPreferences prefs = getSharedPreferences("device_id", Context.MODE_PRIVATE);
                    String dev_id = prefs.getString("device_id", "error");

                    if (!dev_id.equals("error")) {
                        store_server(dev_id);

                    }
                }


            }
        };

    }

    private void showOfflineDialog(String msg) {

        // Full-screen themed dialog with its own layout; its message comes from the login
        // response's "message" field.
        dialog = new Dialog(login.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.activity_server_offline);
        messageTextView = (TextView) dialog.findViewById(R.id.messageTextViews);
        messageTextView.setText(msg);
        Button tryAgainButton = (Button) dialog.findViewById(R.id.tryAgainButton);
        // Try again only dismisses the dialog; it does not send the login again.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own background show instead of the
        // theme's.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
