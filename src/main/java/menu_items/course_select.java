/*
 * Lets the user pick an academic year, then a course, then a batch from three linked spinners, and
 * opens the screen named by the "intent" extra for the chosen batch. One POST request loads all
 * years, courses and batches as JSON arrays. These arrays are kept in fields and first fill the
 * three name lists unfiltered. Choosing a year rebuilds the course list for that year and then the
 * batch list for the selected course, while choosing a course rebuilds only the batches. Parallel
 * id lists tie each spinner position to a server id, and the no_data flag blocks the button while
 * a list shows only its placeholder.
 */
package menu_items;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.omar.R;

import exams.exam_group;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

import utilites.attendance_take;

/**
 * Acts as the listener for all three spinners and both clickable views, so each callback checks
 * which view fired before acting.
 */
public class course_select extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    Spinner acedamic, course, batch;
    Button view;
    String intent;
    private ImageView closeImageView;
    /**
     * Name lists shown by the spinners; the adapters wrap these same objects, so they are changed
     * in place and followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList<String> acedamic_list = new ArrayList<>();
    ArrayList<String> course_list = new ArrayList<>();
    ArrayList<String> batch_list = new ArrayList<>();
    /**
     * Server ids parallel to course_list and batch_list: index n holds the id of the entry at
     * spinner position n. They stay empty while the matching name list holds only its placeholder.
     */
    ArrayList<String> course_id = new ArrayList<>();
    ArrayList<String> batch_id = new ArrayList<>();
    /**
     * Full server arrays, kept unfiltered so every new selection can be filtered again from the
     * complete data.
     */
    JSONArray acedamic_json;
    JSONArray course_json;
    JSONArray batch_json;
    ArrayAdapter adapter_ace;
    ArrayAdapter adapter_course;
    ArrayAdapter adapter_batches;
    private FontTypeface typeface;
    private String auth_key, userType, module;
    private Typeface  headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * Set by set_spinner when it put a placeholder into the course or batch list; onClick refuses
     * to continue while it is true. It starts false and is reset only at the start of set_spinner.
     */
    boolean no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply fonts
        typeface = new FontTypeface(this);
        // getting typefaces
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.select_course_layout);

        // getting auth key from sharedpref
        SharedPreferences share_preference = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // With no stored key this is an empty string, which is still sent as the Authorization-Key
        // header.
        auth_key = share_preference.getString("AUTH_KEY", "");

        acedamic = (Spinner) findViewById(R.id.acedamic_year);
        course = (Spinner) findViewById(R.id.course);
        batch = (Spinner) findViewById(R.id.batch);
        view = (Button) findViewById(R.id.view);
        closeImageView = (ImageView) findViewById(R.id.closeImageView);

        TextView label1TextView = (TextView) findViewById(R.id.label1TextView);
        TextView label2TextView = (TextView) findViewById(R.id.label2TextView);
        TextView label3TextView = (TextView) findViewById(R.id.label3TextView);
        TextView label4TextView = (TextView) findViewById(R.id.label4TextView);

        label1TextView.setTypeface(headerTypeface);
        label2TextView.setTypeface(subheaderTypeface);
        label3TextView.setTypeface(subheaderTypeface);
        label4TextView.setTypeface(subheaderTypeface);

        view.setTypeface(subheaderTypeface);

        // Each extra is null when the caller did not set it.
        intent = getIntent().getStringExtra("intent");
        userType = getIntent().getStringExtra("userType");
        module = getIntent().getStringExtra("module");

        // Any other value, or no value, leaves the button with the text from the layout.
        if (intent != null) {
            // get intent for setting button label
            if (intent.equals("timetable")) {
                view.setText(getResources().getString(R.string.view_timetable));
            } else if (intent.equals("attendance_admin")) {
                view.setText(getResources().getString(R.string.take_attendance));
            } else if (intent.equals("exams")) {
                view.setText(getResources().getString(R.string.ok));
            }

        }

        // No separate dropdown resource is set, so simple_list_item_1 is used both for the closed
        // spinner and its dropdown rows.
        adapter_ace = new ArrayAdapter(this, android.R.layout.simple_list_item_1, acedamic_list);
        adapter_course = new ArrayAdapter(this, android.R.layout.simple_list_item_1, course_list);
        adapter_batches = new ArrayAdapter(this, android.R.layout.simple_list_item_1, batch_list);

        acedamic.setAdapter(adapter_ace);
        course.setAdapter(adapter_course);
        batch.setAdapter(adapter_batches);

        acedamic.setOnItemSelectedListener(this);
        course.setOnItemSelectedListener(this);
        batch.setOnItemSelectedListener(this);

        closeImageView.setOnClickListener(this);
        view.setOnClickListener(this);

        // Loading starts at once; until the response arrives the three spinners have no items.
        connect_server();


    }

    /**
     * Fetches every year, course and batch in one POST and fills the name lists in server order,
     * so position i in acedamic_list matches index i in acedamic_json. A new RequestQueue is
     * created on every call.
     */
    private void connect_server() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    acedamic_json = jsonObject.getJSONArray("acedamic_year");
                    Log.e("acedamic_json", acedamic_json.toString());
                    course_json = jsonObject.getJSONArray("courses");
                    Log.e("course_json", course_json.toString());
                    batch_json = jsonObject.getJSONArray("batches");
                    Log.e("batch_json", batch_json.toString());

                    // The year list is built only here and never filtered, which keeps its order
                    // aligned with acedamic_json for the position lookup in set_spinner.
                    for (int i = 0; i < acedamic_json.length(); i++) {
                        acedamic_list.add(acedamic_json.getJSONObject(i).getString("name"));
                    }

                    for (int i = 0; i < course_json.length(); i++) {
                        course_list.add(course_json.getJSONObject(i).getString("name"));
                    }

                    for (int i = 0; i < batch_json.length(); i++) {
                        batch_list.add(batch_json.getJSONObject(i).getString("name"));
                    }


                } catch (Exception ex) {
                    // A missing key or malformed body stops parsing at that point; lists filled
                    // before the failure keep their entries.
                    ex.printStackTrace();
                }

                // Kept outside the try so the spinners redraw even after a parse failure.
                adapter_ace.notifyDataSetChanged();
                adapter_batches.notifyDataSetChanged();
                adapter_course.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors only show a toast; nothing sends the request again.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_in_connecting), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Only the tag field is sent in the POST body.
                hashMap.put("tag", "get_all_courses");
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * level 2 = acedamic , level 1 = course
     **/


    void set_spinner(int level) {
        // Level 2 rebuilds the course list for the selected year and empties the batches; level 1
        // rebuilds the batches for the selected course. Any other level changes no list, but the
        // placeholder checks below still run.
        no_data = false;
        try {
            if (level == 2) {

                // Each id list is cleared together with its name list so positions stay aligned.
                batch_list.clear();
                course_list.clear();
                course_id.clear();
                batch_id.clear();

                // The year is looked up by spinner position, which works only because
                // acedamic_list mirrors acedamic_json order.
                String id = acedamic_json.getJSONObject(acedamic.getSelectedItemPosition()).getString("id");
                for (int i = 0; i < course_json.length(); i++) {
                    // Ids are compared as strings, so a course matches only when its acedamic_id
                    // text equals the year's id text exactly, e.g. "3" matches "3".
                    if (course_json.getJSONObject(i).getString("acedamic_id").equals(id)) {
                        String temp_id = course_json.getJSONObject(i).getString("id");

                        // The batches are filled by level 1, which onItemSelected runs next for
                        // the selected course.
                        course_list.add(course_json.getJSONObject(i).getString("name"));
                        course_id.add(temp_id);
                    }
                }
            } else if (level == 1) {
                batch_list.clear();
                batch_id.clear();
                // If course_list holds only its placeholder, course_id is empty and get throws
                // IndexOutOfBoundsException. The catch swallows it, and the batch list falls back
                // to its placeholder below.
                String id = course_id.get(course.getSelectedItemPosition());
                Log.e("data", id);

                for (int i = 0; i < batch_json.length(); i++) {
                    if (id.equals(batch_json.getJSONObject(i).getString("course_id"))) {
                        batch_list.add(batch_json.getJSONObject(i).getString("name"));
                        batch_id.add(batch_json.getJSONObject(i).getString("id"));

                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Placeholders keep a spinner from being empty but have no id entry, so no_data marks the
        // current choice as unusable. Example: a year with no courses leaves course_list as
        // [select_course] and course_id as [], and the button then shows please_check_input.
        if (batch_list.size() == 0) {
            batch_list.add(getResources().getString(R.string.select_cohort));
            no_data = true;
        }


        if (course_list.size() == 0) {
            course_list.add(getResources().getString(R.string.select_course));
            no_data = true;
        }

        // All three adapters are refreshed, even though the year list is never changed here.
        adapter_ace.notifyDataSetChanged();
        adapter_batches.notifyDataSetChanged();
        adapter_course.notifyDataSetChanged();
    }

    /**
     * Only the year and course spinners drive filtering; a batch selection is read later in
     * onClick.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilding the course list may keep the course selection, which then fires no listener,
        // so the batches are narrowed to the selected course here too.
        if (parent == acedamic) {
            Log.e("data", "ok");
            // Level 2 must run before level 1, because level 1 reads course_id, which level 2
            // rebuilds.
            set_spinner(2);
            set_spinner(1);
        } else if (parent == course) {
            Log.e("data", "1");

            set_spinner(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The view button proceeds only when no_data is false, then starts the screen chosen by the
     * intent extra with the selected batch's id; the close image finishes this activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view) {

            if (!no_data) {
                try {
                    // A null intent extra throws here. The catch below turns that, and a batch
                    // position with no id, into the batch_cant_be_null toast.
                    if (!intent.equals("timetable")) {
                        if (intent.equals("attendance_admin")) {
                            // Locale.US keeps the date in ASCII digits whatever the device locale
                            // is; the date is today's date on the device clock.
                            SimpleDateFormat server_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Calendar calendar = Calendar.getInstance();
                            String timestamp_data = server_date_format.format(calendar.getTime());
                            Intent i = new Intent(getApplicationContext(), attendance_take.class);
                            // The batch name is passed as shown in the spinner, together with its
                            // id from batch_id at the same position.
                            i.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                            i.putExtra("timestamp", timestamp_data);
                            i.putExtra("batch_id", batch_id.get(batch.getSelectedItemPosition()).toString());
                            startActivity(i);
                        } else  if (intent.equals("exams")) {
                            Bundle extras = getIntent().getExtras();
                            // This local Intent shadows the intent field for the rest of this
                            // branch.
                            Intent intent = new Intent(this, exam_group.class);
                            // uid is forwarded from the extras this activity was launched with.
                            intent.putExtra("uid",extras.getString("uid"));
                            intent.putExtra("batch_id", batch_id.get(batch.getSelectedItemPosition()).toString());
                            startActivity(intent);
                        } else {
                            Bundle extras = getIntent().getExtras();
                            // Any other non-null intent value lands here and opens student_list
                            // with module list_courses.
                            Intent i = new Intent(this, student_list.class);
                            i.putExtra("uid",extras.getString("uid"));
                            i.putExtra("module", "list_courses");
                            i.putExtra("userType", userType);
                            // The value sent under course_id is the id in batch_id at the selected
                            // batch position.
                            i.putExtra("course_id", batch_id.get(batch.getSelectedItemPosition()).toString());
                            Log.e("batch_id", batch_id.get(batch.getSelectedItemPosition()).toString());
                            startActivity(i);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.batch_cant_be_null), Toast.LENGTH_LONG).show();

                }
            } else {
                // Shown when the course or batch spinner holds only a placeholder.
                Toast.makeText(this, getResources().getString(R.string.please_check_input), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.closeImageView) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three branches call finish(), so any menu item closes this screen.
        if (module != null) {
            finish();
        } else if (intent != null) {
            finish();
        } else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
