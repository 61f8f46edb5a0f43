/*
 * One screen with an email field and a submit button. onClick hides the keyboard, then trims and
 * checks the email. reset_password then POSTs the tag forgot_password with the email to
 * appconfig.api_url through the shared Volley queue. showProgress(true) runs before the request is
 * queued, and showProgress(false) runs in both the response and the error callback. The reply is
 * parsed as JSON, and its message or a fallback text is shown in a Snackbar on the root
 * CoordinatorLayout.
 */
package com.jaltetor.omar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * Asks the server to reset the password of the account with the typed email. The server's answer,
 * {"error": bool, "message": text}, is shown as it comes.
 */
public class Forget_Password extends AppCompatActivity implements View.OnClickListener {

    private EditText inputEmail;
    private Button submit;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * This is fetched once in onCreate and used on every tap to hide the keyboard.
     */
    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.forgot_password_title));

        FontTypeface typeface = new FontTypeface(this);
        Typeface headerTypeface = typeface.getHeaderTypeface();
        Typeface descriptionTypeface = typeface.getDescriptionTypeface();

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);
        TextView description = (TextView) findViewById(R.id.description);
        inputEmail = (EditText) findViewById(R.id.email);
        submit = (Button) findViewById(R.id.submit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        description.setTypeface(descriptionTypeface);
        inputEmail.setTypeface(descriptionTypeface);
        submit.setTypeface(headerTypeface);

        // Only the submit button is registered, so onClick does not need to check which view was
        // tapped.
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getCurrentFocus can be null when no view has focus. Hiding the keyboard needs a focused
        // view's window token, so the step is skipped in that case.
        View focus = getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Trimming makes a whitespace-only entry count as empty. For example, "  " becomes "", the
        // field shows an error and no request is sent. Spaces around a real address are also never
        // sent.
        String email = inputEmail.getText().toString().trim();
        if (email.isEmpty()) {
            inputEmail.requestFocus();
            inputEmail.setError(getString(R.string.enter_email));
        } else {
            reset_password(email);
        }
    }

    private void reset_password(final String email) {
        // Requests from this screen are queued under this name instead of appcontroller's default
        // tag.
        String tag_string_req = "req_forgot_password";

        showProgress(true);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The progress is stopped before parsing, so the button is enabled again even when
                // the reply cannot be parsed.
                showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean and getString throw JSONException when the key is missing or has
                    // the wrong type. Such a reply, for example {"error":false} without a message,
                    // ends in the catch block and shows unexpected_response.
                    boolean error = jObj.getBoolean("error");
                    String message = jObj.getString("message");
                    // After a reset the field is cleared; after a refusal it keeps the email so it
                    // can be corrected.
                    if (!error) {
                        inputEmail.setText("");
                    }
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(coordinatorLayout, getString(R.string.unexpected_response),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("forgot_password", "Error: " + error.getMessage());
                showProgress(false);
                // Volley reports timeouts and HTTP error statuses here as well as lost
                // connections, and all of them show the same no_network_connection text.
                Snackbar.make(coordinatorLayout, getString(R.string.no_network_connection),
                        Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "forgot_password");
                params.put("email", email);
                return params;
            }
        };

        // The request is added to the single app-wide queue that appcontroller creates on first
        // use.
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * The button is disabled while a request runs, so one tap sends one request.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        submit.setEnabled(!show);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes this screen, which returns to whichever screen
        // opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
