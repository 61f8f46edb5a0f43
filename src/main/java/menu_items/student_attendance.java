/*
 * Shows a student's attendance: a header with name, admission number, course batch, working days
 * and leaves, above a list of report entries. onCreate reads the auth key, the local user row and
 * the intent extras, binds the views and shows cached values for user_type "2". It then posts an
 * "attendance_student" request keyed by id. parse_data fills the header, refreshes the picture and
 * its cached URL, and appends report rows to models, which the list adapter reads. loadImage
 * fetches bitmaps on a background task and rounds them before display. Network failures show a
 * Warning whose retry callback resends the request.
 */
package menu_items;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Implements Warning.callback so that the warning shown on a network failure can call retry.
 */
public class student_attendance extends AppCompatActivity implements Warning.callback {
    private LinearLayout root;
    private Warning warning;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, tagTypeface, descriptionTypeface;
    Typeface bold;
    ProgressBar progressBar;
    private SQLiteHandler db;
    String uid;
    TextView name, courseBatchTextView, admno, working_days, leaves, no_leaves, textView3, textView2;
    private String user_type, auth_key, db_userId;
    private String name_, email_;
    ImageView profile_pic;
    private Bitmap theBitmap;
    private String user_image;
    private String new_image = "";
    /**
     * The same list object is handed to the adapter. parse_data appends to it and then notifies
     * the adapter, so the rows appear without rebuilding the adapter.
     */
    ArrayList<attendance_student_model> models = new ArrayList<>();
    attendance_student_adapter adapter;
    private String intent = "";
    String module;
    /**
     * Starts as the "ID" value from the "MODE" preferences and is replaced by the "id" extra when
     * one is present. It is the only request parameter besides the tag.
     */
    private String id = "";
    private String id1;
    private String INTENT_STUDENT_MODULE;
    private String student1, student2, student3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_student);
        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this, root, this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SharedPreferences pref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");
        SharedPreferences prefs = getSharedPreferences("MODE", MODE_PRIVATE);
        id = prefs.getString("ID", "");
        db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");
        db.close();
        Intent i = getIntent();
        // The activity expects to be started with extras. getExtras returns null otherwise, and
        // the next line would then throw.
        Bundle extra = i.getExtras();
        if (extra.getString("id") != null) {
            id = extra.getString("id");
        }
        // Replaces the uid from the local database with the extra, which is null if the extra was
        // not passed.
        uid = extra.getString("uid");

        id1 = extra.getString("ID");
        module = extra.getString("module");
        // These three extras decide where onOptionsItemSelected and onBackPressed navigate, and
        // they are checked in this order.
        intent = getIntent().getExtras().getString("Intent");
        INTENT_STUDENT_MODULE = extra.getString("INTENT_STUDENT_MODULE");
        student1 = extra.getString("student1");
        student2 = extra.getString("student2");
        student3 = extra.getString("student3");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.attendance));
        courseBatchTextView = (TextView) findViewById(R.id.textTextView);
        admno = (TextView) findViewById(R.id.admo);
        name = (TextView) findViewById(R.id.name);
        working_days = (TextView) findViewById(R.id.working_days);
        leaves = (TextView) findViewById(R.id.leaves_);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        no_leaves = (TextView) findViewById(R.id.leaves_taken);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        admno.setTypeface(subheaderTypeface);
        textView2.setTypeface(subheaderTypeface);
        textView3.setTypeface(subheaderTypeface);
        name.setTypeface(headerTypeface);
        working_days.setTypeface(subheaderTypeface);
        leaves.setTypeface(subheaderTypeface);
        courseBatchTextView.setTypeface(subheaderTypeface);
        no_leaves.setTypeface(descriptionTypeface);
        SharedPreferences mPrefs = getSharedPreferences("IMAGE_MODE", MODE_PRIVATE);
        user_image = mPrefs.getString("IMAGE_URL", "");
        // For user_type "2", the local name and cached image are shown before the response
        // arrives.
        if (user_type.equals("2")) {
            name.setText(name_);
            if (user_image != null && !user_image.equals("")) {
                loadImage(user_image);
            }
        }
        // Volley posts the response to the main thread after onCreate returns, so the adapter
        // below is already set when parse_data calls notifyDataSetChanged.
        connetserver();
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new attendance_student_adapter(this, models);
        listView.setAdapter(adapter);
    }

    /**
     * get() blocks the worker thread until Glide finishes. The result goes into the theBitmap
     * field, which onPostExecute then reads on the UI thread.
     */
    private void loadImage(final String images) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (Looper.myLooper() == null) {
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                    }
                    theBitmap = Glide.with(student_attendance.this).
                            load(images).
                            asBitmap().
                            into(-1, -1).
                            get();
                } catch (final ExecutionException e) {
                    Log.e("TAG", "" + e.getMessage());
                } catch (final InterruptedException e) {
                    Log.e("TAG", "" + e.getMessage());
                } catch (final RuntimeException e) {
                    Log.e("TAG", "" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                if (null != theBitmap) {
                    // The full bitmap should be available here
                    profile_pic.setImageBitmap(getRoundedCornerBitmap(theBitmap));
                    Log.d("TAG", "Image loaded");

                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item's id is not checked. An "Intent" extra simply finishes the activity with the
        // in/out animation. A module alone also finishes it. INTENT_STUDENT_MODULE alone reopens
        // UserHomeActivity with FLAG_ACTIVITY_CLEAR_TOP on the modules tab. If none of these is
        // set, only the superclass handles the item.
        if (this.intent != null) {
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (module != null) {
            finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            // The target tab's resource id is passed as a string.
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }

        return super.onOptionsItemSelected(item);
    }

    private void connetserver() {
        // The spinner is shown on every send, including the ones made from retry.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.e("response", response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);


                // The warning's retry action leads back to retry, which sends the request again.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // id is an empty string when neither the preference nor the extra supplied one.
                map.put("id", id);
                map.put("tag", "attendance_student");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    void parse_data(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The response must hold a "profile" object and a "report" array. Any missing key
            // throws and stops parsing at that point, leaving the fields set before it in place.
            JSONObject profile_detail = jsonObject.getJSONObject("profile");

            admno.setText(getString(R.string.admission_no) + "  :  " + profile_detail.getString("admission"));
            // Example: the local name is "A" and the server returns "B", so "B" is shown. When
            // both are "A", the local value is written.
            if (!profile_detail.getString("name").equals(name_))
                name.setText(profile_detail.getString("name"));
            else
                name.setText(name_);
            working_days.setText(profile_detail.getString("working_days"));
            leaves.setText(profile_detail.getString("leaves"));
            if (profile_detail.has("image")) {
                new_image = profile_detail.getString("image");
                // A changed URL is loaded and saved to "IMAGE_MODE" for any user type. An
                // unchanged URL is reloaded only for types other than "2", because onCreate
                // already loaded it for "2".
                if (!new_image.equals(user_image)) {

                    loadImage(new_image);
                    SharedPreferences.Editor editor = getSharedPreferences("IMAGE_MODE", MODE_PRIVATE).edit();
                    editor.putString("IMAGE_URL", new_image);
                    editor.commit();
                } else {
                    if (!user_type.equals("2"))
                        loadImage(user_image);
                }
            }
            courseBatchTextView.setText(profile_detail.getString("course_batch"));
            JSONArray report = jsonObject.getJSONArray("report");
            Log.e("size", "" + report.length());
            // An empty report shows the leaves_taken message, and the list stays empty.
            if (report.length() == 0)
                no_leaves.setVisibility(View.VISIBLE);
            for (int i = 0; i < report.length(); i++) {
                JSONObject jsonObject1 = report.getJSONObject(i);
                attendance_student_model mm = new attendance_student_model();
                // Each report entry needs id, type, date and reason, or the loop stops at that
                // entry with the earlier rows already added.
                mm.set_values(jsonObject1.getString("id"), jsonObject1.getString
                        ("type"), jsonObject1.getString("date"), jsonObject1.getString("reason"));
                models.add(mm);
            }
            // A single notify after the loop refreshes the list once for all added rows.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first. The branches after it still run, so the
        // INTENT_STUDENT_MODULE case starts UserHomeActivity while this activity closes.
        super.onBackPressed();
        if (this.intent != null) {
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (module != null) {
            finish();
        } else if (INTENT_STUDENT_MODULE != null) {

            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * Draws a filled rounded rectangle with a 90px corner radius into a new ARGB_8888 bitmap, then
     * paints the source over it with SRC_IN so that only pixels inside that shape are kept.
     * Example: a 180x180 source becomes a full circle, while larger images only get rounded
     * corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 90;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so the area outside the rounded corners stays
        // see-through after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void retry() {
        // The warning is removed before resending, so a second failure does not stack another one
        // on top.
        warning.remove();
        connetserver();
    }
}
