/*
 * Opens the file-upload form: it reads the stored auth key and the user's uid and type, binds the
 * form views, then requests the form's input data from the API. The request is a Volley POST with
 * tag file_upload_inputs, the uid and level "1", plus the Authorization-Key header. The reply is
 * parsed into a JSONObject inside onResponse, and nothing further is done with it there.
 */
package upload_documents;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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

import org.json.JSONObject;

public class FileUploadActivity extends AppCompatActivity {
    private TextView messageTextView, fileNameTextView;
    private EditText titleEditText;
    private Button chooseButton;
    private Spinner categorySpinner, placeHolderSpinner, courseSpinner, batchSpinner;
    private String uid, auth_key, user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);
        // The auth key comes from the same SHARE_KEY preferences used elsewhere and is sent as the
        // Authorization-Key header.
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY", "");
        // User details are read from the local SQLite store once, and the handler is closed right
        // after the uid and user_type are taken from the map.
        SQLiteHandler sqLiteHandler = new SQLiteHandler(this);
        HashMap<String, String> userDetails = sqLiteHandler.getUserDetails();
        uid = userDetails.get("uid");
        user_type = userDetails.get("user_type");
        sqLiteHandler.close();
        // Views are bound before the request is queued, so they exist by the time the asynchronous
        // reply arrives.
        initialise();
        getSpinnerData();
    }

    private void initialise() {
        titleEditText = (EditText) findViewById(R.id.title);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        placeHolderSpinner = (Spinner) findViewById(R.id.spinner_placeholder);
        courseSpinner = (Spinner) findViewById(R.id.spinner_course);
        batchSpinner = (Spinner) findViewById(R.id.spinner_batch);
        fileNameTextView = (TextView) findViewById(R.id.filename_view);
        messageTextView = (TextView) findViewById(R.id.condition_message);
        chooseButton = (Button) findViewById(R.id.browse_button);
    }

    private void getSpinnerData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception while parsing, including a non-JSON body, is caught and only
                    // printed.
                    JSONObject jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    // Network errors are received here, but the body is empty, so the user sees no
                    // message.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tag", "file_upload_inputs");
                hashMap.put("uid", uid);
                hashMap.put("level", "1");
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // The request is queued without a tag, unlike the station loader.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
}
