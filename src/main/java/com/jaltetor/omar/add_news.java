/*
 * Posts a news item written by an admin to the app's API. onCreate loads the user's uid from the
 * local SQLite store and the auth key from shared preferences, and wires up the form. onClick
 * checks both fields and calls send, which queues one Volley POST with the fields as form
 * parameters and the key as a header. The clicked flag is shared between onClick and the two
 * response listeners: it is set before the request goes out and cleared in either listener, so
 * only one post is pending at a time.
 */
package com.jaltetor.omar;

import Database.SQLiteHandler;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * Form for an admin to write a news item: a title and a text, posted with the tag "add_news".
 * The server keeps the item pending until it is published, and answers
 * {"error":bool,"message":"..."}. On success the screen closes back to the news list.
 */
public class add_news extends AppCompatActivity implements View.OnClickListener {
    private EditText title_, content_;
    private Button submit;
    private ProgressDialog pdialog;
    /**
     * Read once in onCreate and reused by getParams and getHeaders when the request is built;
     * auth_key is the empty string if no key was saved.
     */
    private String uid, auth_key;
    /**
     * True from the moment a post is queued until its answer or error arrives; onClick ignores
     * taps while it is set.
     */
    private boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_news);

        // The handler is closed straight after reading, since only the uid is needed from the
        // stored user.
        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

        SharedPreferences shared = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = shared.getString("AUTH_KEY", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FontTypeface typefaces = new FontTypeface(this);
        Typeface subheaderTypeface = typefaces.getSubheaderTypeface();
        Typeface descriptionTypeface = typefaces.getDescriptionTypeface();

        TextView title_label = (TextView) findViewById(R.id.news_title_label);
        TextView content_label = (TextView) findViewById(R.id.news_content_label);
        title_ = (EditText) findViewById(R.id.news_title);
        content_ = (EditText) findViewById(R.id.news_content);
        submit = (Button) findViewById(R.id.submit);

        title_label.setTypeface(subheaderTypeface);
        content_label.setTypeface(subheaderTypeface);
        title_.setTypeface(descriptionTypeface);
        content_.setTypeface(descriptionTypeface);
        submit.setTypeface(subheaderTypeface);

        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.please_wait));
        // A tap beside the dialog does not close it, so the spinner stays up until a listener
        // dismisses it.
        pdialog.setCanceledOnTouchOutside(false);

        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so a field holding only spaces counts as empty; for example "
        // " becomes "" and fails the check below.
        String title = title_.getText().toString().trim();
        String content = content_.getText().toString().trim();

        // Errors from an earlier tap are cleared first, so only the field failing now shows one.
        title_.setError(null);
        content_.setError(null);

        // Stops at the first empty field, which gets the error and the focus.
        if (TextUtils.isEmpty(title)) {
            title_.requestFocus();
            title_.setError(getString(R.string.news_title_blank));
        } else if (TextUtils.isEmpty(content)) {
            content_.requestFocus();
            content_.setError(getString(R.string.news_content_blank));
        } else if (!clicked) {
            clicked = true;
            pdialog.show();
            send(title, content);
        }
    }

    private void send(final String title, final String content) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissing and clearing the flag first means every outcome below, including a
                // parse failure, leaves the form ready for another try.
                pdialog.dismiss();
                clicked = false;
                Log.d("add_news", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        // The news list is still under this screen, and it reloads on start.
                        finish();
                    } else {
                        // On a server-side refusal the screen stays open with the typed text, so
                        // the admin can change it and submit again.
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
                Log.d("volly", "add_news error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The server chooses the action by the tag value; uid is the one read from the
                // stored user in onCreate.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "add_news");
                params.put("title", title);
                params.put("content", content);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // A news post is not repeated by Volley, so a slow answer cannot create it twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(17000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the form without posting, the same as back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
