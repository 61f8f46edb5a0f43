/*
 * Builds an admin screen for choosing which timetable to open: by classroom, cohort, subject or
 * teacher. onCreate sends four POST requests to the same API URL that differ only in their type
 * parameter, and each success callback stores the raw JSON in a field and fills the first (or
 * only) spinner of its section. Choosing in a parent spinner rebuilds the next spinner's list by
 * re-parsing that stored JSON. Each submit button looks the chosen names up again to find an id
 * and passes it to timetable_custom with a mode extra. Index 0 of every list is a prompt string,
 * so position 0 means nothing chosen.
 */
package custom;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * Acts as the listener for both clicks and spinner selections and dispatches on view id. The four
 * sections are ExpandableLayout panels, and opening one through its header hides the other three.
 */
public class timetable_entry_admin extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Single spinner for the classroom section. It has no selection listener, so it is read only
     * when its submit button is pressed.
     */
    Spinner  spinner_classroom;
    /**
     * Collapsible panels, one per lookup mode, shown or hidden by tapping the matching header
     * text.
     */
    ExpandableLayout cohorts,teachers,classroom,subject;
    TextView text_classroom,text_teachers,text_cohort,text_subject;
    /**
     * Arrow icons beside each header. They turn to 180 degrees when their panel opens and back to
     * 360 (the same as 0) when it closes.
     */
    ImageView v_cohorts,v_subject,v_classroom,v_teachers;
    /**
     * Chained spinners. Cohort runs academic year, then course (cohort_batch), then batch
     * (cohort_cohort). Subject runs academic year, then batch, then subject. Teacher runs
     * department, then teacher.
     */
    Spinner cohort_acedamic,cohort_batch,cohort_cohort,teacher_department,teacher_teacher,subject_acedamic,subject_batch,subject_subject;
    /**
     * Backing lists handed to the adapters; each fill method adds its prompt string first, which
     * is why every handler treats position 0 as no choice. array_cohort_course holds course names
     * and array_cohort_cohort holds batch names.
     */
    ArrayList<String> array_cohort_adacamic,array_cohort_cohort,array_cohort_course,array_classroom,array_teacher_department,array_teacher_teacher,array_subject_acedamic,array_subject_batch,array_subject_subject;
    /**
     * A new adapter is created on every refill instead of notifying the old one of the change.
     */
    ArrayAdapter<String> adapter_cohort_cohort,adapter_cohort_course,adapter_cohort_acedamic,adapter_classroom,adapter_teacher_department,adapter_teacher_teacher,adapter_subject_acedamic,adapter_subject_batch,adapter_subject_subject;
    private FontTypeface typeface;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    Button submit_classroom,submit_cohort,submit_teacher,submit_subject;
    /**
     * extend is the form container and progress the loading indicator; the subject request's
     * outcome, success or error, switches between them.
     */
    LinearLayout extend;
    ProgressBar progress;
    /**
     * Sent as the Authorization-Key header on all four requests.
     */
    private String auth_key;
    /**
     * Raw response bodies, kept so later selections and submits can re-parse them; json_response
     * holds the cohort data.
     */
    String json_subject,json_teacher,json_classroom,json_response;
    /**
     * auth_key is set before any request is queued so getHeaders has it. instilise must run before
     * the fetches because it finds the views and creates the lists that the response callbacks
     * fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_custom_entry);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        // Reads AUTH_KEY from the private SHARE_KEY preferences; a missing key yields an empty
        // string, which is sent as is.
        SharedPreferences mpref = getApplicationContext().getSharedPreferences("SHARE_KEY",
                MODE_PRIVATE);
        auth_key = mpref.getString("AUTH_KEY","");
        instilise();

        // The four requests are queued back to back and may finish in any order. Each callback
        // touches only its own section, except that the subject callback alone reveals the form.
        fetch_data_server_cohort();
        fetch_data_server_classroom();
        fetch_data_server_teachers();
        fetch_data_server_subject();
    }
    /**
     * Animates the arrow from 0 to 180 degrees over 500 ms. The start value is fixed at 0 whatever
     * the view's current rotation, so the view jumps to 0 before turning.
     */
    public void rotate_icon(ImageView v){
        float rotationAngle = 0;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v,"rotation",rotationAngle,180);
        anim.setDuration(500);
        anim.start();
    }
    /**
     * Binds the views, attaches listeners and creates the empty backing lists. Toolbar up
     * navigation is enabled, and pressing it lands in onOptionsItemSelected.
     */
    void instilise(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.timetable));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        v_cohorts = (ImageView) findViewById(R.id.expand_cohorts);
        v_subject = (ImageView) findViewById(R.id.expand_subject);
        v_classroom = (ImageView) findViewById(R.id.expand_classroom);
        v_teachers = (ImageView) findViewById(R.id.expand_teachers);

        text_classroom = (TextView) findViewById(R.id.header_classroom_text);
        text_teachers = (TextView) findViewById(R.id.header_teachers_text);
        text_cohort = (TextView) findViewById(R.id.header_cohort_text);
        text_subject = (TextView) findViewById(R.id.header_subject_text);

        text_classroom.setTypeface(headerTypeface);
        text_teachers.setTypeface(headerTypeface);
        text_cohort.setTypeface(headerTypeface);
        text_subject.setTypeface(headerTypeface);

        teachers = (ExpandableLayout) findViewById(R.id.teachers);
        cohorts = (ExpandableLayout) findViewById(R.id.cohort);
        classroom = (ExpandableLayout) findViewById(R.id.classroom);
        subject = (ExpandableLayout) findViewById(R.id.subject);

        extend = (LinearLayout) findViewById(R.id.extend_layout);
        progress = (ProgressBar) findViewById(R.id.progress);

        // The panel containers are registered too, but onClick has no case for their ids, so their
        // clicks reach the default branch and do nothing.
        teachers.setOnClickListener(this);
        cohorts.setOnClickListener(this);
        classroom.setOnClickListener(this);
        subject.setOnClickListener(this);

        cohort_acedamic = (Spinner) findViewById(R.id.cohort_spinner1);
        cohort_batch = (Spinner) findViewById(R.id.cohort_spinner2);
        cohort_cohort = (Spinner) findViewById(R.id.cohort_spinner3);

        spinner_classroom = (Spinner) findViewById(R.id.spinner_classroom);

        teacher_department = (Spinner) findViewById(R.id.spinner1_teacher);
        teacher_teacher = (Spinner) findViewById(R.id.spinner2_teacher);

        subject_acedamic = (Spinner) findViewById(R.id.subject_spinner1);
        subject_batch = (Spinner) findViewById(R.id.subject_spinner2);
        subject_subject = (Spinner) findViewById(R.id.subject_spinner3);

        submit_cohort = (Button) findViewById(R.id.cohort_button);
        submit_classroom = (Button) findViewById(R.id.submit_classroom);
        submit_teacher = (Button) findViewById(R.id.teacher_button);
        submit_subject = (Button) findViewById(R.id.subject_button);

        submit_cohort.setOnClickListener(this);
        submit_classroom.setOnClickListener(this);
        submit_teacher.setOnClickListener(this);
        submit_subject.setOnClickListener(this);

        // Only parent spinners get a selection listener. The last spinner of each chain is read
        // only when its submit button is pressed.
        cohort_acedamic.setOnItemSelectedListener(this);
        cohort_batch.setOnItemSelectedListener(this);
        teacher_department.setOnItemSelectedListener(this);
        subject_acedamic.setOnItemSelectedListener(this);
        subject_batch.setOnItemSelectedListener(this);

        // Created before any request is sent, so the response callbacks, which Volley runs later
        // on the main thread, find them non-null.
        array_cohort_adacamic = new ArrayList<>();
        array_cohort_cohort = new ArrayList<>();
        array_cohort_course = new ArrayList<>();
        array_classroom = new ArrayList<>();
        array_teacher_department = new ArrayList<>();
        array_teacher_teacher = new ArrayList<>();
        array_subject_acedamic = new ArrayList<>();
        array_subject_batch = new ArrayList<>();
        array_subject_subject = new ArrayList<>();

        text_classroom.setOnClickListener(this);
        text_cohort.setOnClickListener(this);
        text_subject.setOnClickListener(this);
        text_teachers.setOnClickListener(this);
    }
    /**
     * Handles the four submit buttons and the four header toggles. Each submit checks that no
     * spinner in its chain is on the prompt and resolves the chosen names to ids from the stored
     * JSON. It then starts timetable_custom with a mode of classroom, cohort, subject or teachers,
     * plus the id extras that mode needs.
     */
    @Override
    public void onClick(View v) {
        // The surrounding try turns any runtime failure into the same check-inputs toast, such as
        // an index past the end of a list or a split result with too few parts.
        try {
            String batch_id,teacher_id,array[],classroom_id;
            switch (v.getId()) {
                case R.id.submit_classroom:
                    // The selected position indexes array_classroom directly because the adapter
                    // was built on that list.
                    if (spinner_classroom.getSelectedItemPosition() != 0) {
                        // get_classroom_id maps the displayed name back to its classroom_id, or to
                        // the text "null" when no entry matches.
                        classroom_id = get_classroom_id(array_classroom.get(spinner_classroom
                                .getSelectedItemPosition()));
                        Intent intent = new Intent(this,timetable_custom.class);
                        intent.putExtra("mode","classroom");
                        intent.putExtra("classroom_id",classroom_id);
                        startActivity(intent);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.check_inputs),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.cohort_button:
                    // True when any of the three cohort spinners still shows its prompt; all three
                    // must be past position 0 to continue.
                    Boolean spinner = (cohort_acedamic.getSelectedItemPosition() == 0) ||
                            (cohort_batch.getSelectedItemPosition() ==0) || (cohort_cohort
                            .getSelectedItemPosition() == 0);
                    if (spinner == false){
                        // get_cohort_batch_id repeats the position checks and walks the academic,
                        // course and batch names down to batch_id. It returns the text "null" when
                        // nothing matches.
                        batch_id = get_cohort_batch_id();
                        Log.e("batch_id",batch_id);
                        Intent intent = new Intent(this,timetable_custom.class);
                        intent.putExtra("mode","cohort");
                        intent.putExtra("batch_id",batch_id);
                        startActivity(intent);

                    }else{
                        Toast.makeText(this,getResources().getString(R.string.check_inputs),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.subject_button:
                    Boolean spinner_ = (subject_acedamic.getSelectedItemPosition() == 0) ||
                            (subject_batch.getSelectedItemPosition() ==0) || (subject_subject
                            .getSelectedItemPosition() == 0);
                    if (spinner_ == false) {
                        // Passes the displayed names at the selected positions. For a subject with
                        // subject_id 12 under a batch with batch_id 5, the result is "12#5".
                        String ids = get_subject_id(array_subject_acedamic.get(subject_acedamic
                                        .getSelectedItemPosition()),
                                array_subject_batch.get(subject_batch.getSelectedItemPosition()), array_subject_subject.get
                                        (subject_subject.getSelectedItemPosition()));
                        // "12#5" splits into ["12","5"]. A "null" result splits into one element,
                        // so array[1] throws and the outer catch shows the check-inputs toast
                        // instead of starting the activity.
                        array = ids.split("#");
                        Intent intent = new Intent(this,timetable_custom.class);
                        intent.putExtra("mode","subject");
                        intent.putExtra("subject_id",String.valueOf(array[0]));
                        intent.putExtra("batch_id",String.valueOf(array[1]));
                         Log.e("ids",array[0]+" "+array[1]);
                        startActivity(intent);

                    }else {
                        Toast.makeText(this,getResources().getString(R.string.check_inputs),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.teacher_button:
                    // Both department and teacher must be chosen, because the teacher lookup uses
                    // the department to pick the right teacher list.
                    Boolean teacher_ = (teacher_department.getSelectedItemPosition() == 0) ||
                            (teacher_teacher.getSelectedItemPosition() ==0);
                    if (teacher_ == false) {
                        teacher_id = get_teachers_timetable(array_teacher_department.get
                                        (teacher_department.getSelectedItemPosition()),
                                array_teacher_teacher.get(teacher_teacher.getSelectedItemPosition()));
                        Intent intent = new Intent(this,timetable_custom.class);
                        intent.putExtra("mode","teachers");
                        intent.putExtra("teacher_id",teacher_id);
                        startActivity(intent);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.check_inputs),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Header taps behave as an accordion. Opening a panel hides the other three and
                // snaps their arrows to 0 without animation. Tapping the header of an open panel
                // only closes it and animates its arrow back.
                case R.id.header_classroom_text:
                    if (!classroom.isOpened()){
                        rotate_icon(v_classroom);
                        classroom.show();
                        cohorts.hide();
                        subject.hide();
                        teachers.hide();
                        reset_view_angle(v_cohorts,v_subject,v_teachers);
                    }else{
                        classroom.hide();
                        return_icon(v_classroom);
                    }
                    break;
                case R.id.header_cohort_text:
                    if (!cohorts.isOpened()){
                        rotate_icon(v_cohorts);
                        cohorts.show();
                        teachers.hide();
                        subject.hide();
                        classroom.hide();
                        reset_view_angle(v_teachers,v_subject,v_classroom);
                    }else{
                        cohorts.hide();
                        return_icon(v_cohorts);
                    }
                    break;
                case R.id.header_subject_text:
                    if (!subject.isOpened()){
                        rotate_icon(v_subject);
                        subject.show();
                        cohorts.hide();
                        teachers.hide();
                        classroom.hide();
                        reset_view_angle(v_cohorts,v_teachers,v_classroom);
                    }else{
                        subject.hide();
                        return_icon(v_subject);
                    }
                    break;
                case R.id.header_teachers_text:
                    if(!teachers.isOpened()){
                        rotate_icon(v_teachers);
                        teachers.show();
                        cohorts.hide();
                        subject.hide();
                        classroom.hide();
                        reset_view_angle(v_cohorts,v_subject,v_classroom);
                    }else{
                        teachers.hide();
                        return_icon(v_teachers);
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            Toast.makeText(this,getResources().getString(R.string.check_inputs),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sets rotation at once, with no animation. It is applied to arrows whose panels are closed
     * because another panel opened.
     */
    public void reset_view_angle(ImageView v1,ImageView v2,ImageView v3){
        v1.setRotation(0);
        v2.setRotation(0);
        v3.setRotation(0);
    }
    /**
     * Animates 180 to 360 over 500 ms. The arrow ends at the same orientation as 0 while turning
     * on in the same direction as rotate_icon.
     */
    public void return_icon(ImageView v){
        float rotationAngle = 180;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", rotationAngle, 360);
        anim.setDuration(500);
        anim.start();
    }
    /**
     * Requests the cohort tree. The code reads it as data[] entries holding academic_name and
     * course[]. Each course holds course_name and batch[], and each batch holds batch_name and
     * batch_id.
     */
    void fetch_data_server_cohort(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        // Stored before parsing because cohort_set_course, cohort_set_cohort and
                        // get_cohort_batch_id re-read this field later.
                        json_response = response;
                        cohort_setacedamic_list();
                    }
                }, new Response.ErrorListener() {
            // On failure nothing is shown, and the academic spinner of the cohort section gets no
            // adapter.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the type value differs between the four requests.
                params.put("tag", "entry_timetable");
                params.put("type", "cohort");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // 17-second timeout, zero retries and a backoff multiplier of 1, so each request gets a
        // single attempt; all four requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Fills the cohort section's academic-year spinner with the prompt and then each academic_name
     * in response order. It appends without clearing, so each call adds to what is already there.
     * A parse failure leaves only the prompt or a partial list, and the adapter is bound either
     * way.
     */
    public void cohort_setacedamic_list(){
        array_cohort_adacamic.add(getResources().getString(R.string.select_Academic_year));
        try{
            JSONObject jsonObject = new JSONObject(json_response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i=0;i<jsonArray.length();i++){
                JSONObject item = (JSONObject) jsonArray.get(i);
                array_cohort_adacamic.add(item.getString("academic_name"));
            }
        }catch (Exception e){

        }
        // Binding an adapter makes the spinner report its initial position 0 to onItemSelected,
        // which builds the course list holding only its prompt.
        adapter_cohort_acedamic = new ArrayAdapter<String >(getApplicationContext(),
                android.R.layout.simple_list_item_1,array_cohort_adacamic){
            // Styles the closed spinner view with the description colour and typeface. Dropdown
            // rows come from getDropDownView, which is not overridden here.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        cohort_acedamic.setAdapter(adapter_cohort_acedamic);

    }
    /**
     * After the prompt, appends the course_name of every course under each data entry whose
     * academic_name equals the argument. Callers clear the list first. When the argument is the
     * prompt text nothing matches, so only the prompt remains.
     */
    public void cohort_set_course(String acedamic){
        array_cohort_course.add(getResources().getString(R.string.select_course));
        try {
            JSONObject jsonObject = new JSONObject(json_response);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject object = (JSONObject) item.get(i);
                if (object.getString("academic_name").equals(acedamic)) {
                    JSONArray courses = object.getJSONArray("course");
                    for (int j = 0; j<courses.length();j++){
                        JSONObject item_course = (JSONObject) courses.get(j);
                        array_cohort_course.add(item_course.getString("course_name"));
                    }
                }
            }
        }catch (Exception e){

        }
        // A fresh adapter starts at position 0, the prompt, so the user must choose a course
        // again.
        adapter_cohort_course = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                array_cohort_course){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        cohort_batch.setAdapter(adapter_cohort_course);
    }
    /**
     * Rebuilds the child list whenever a parent spinner changes. Child and grandchild lists are
     * cleared before refilling so names from the previous parent do not remain. The child spinner
     * is made visible once the parent is past its prompt.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.cohort_spinner1:
                if (cohort_acedamic.getSelectedItemPosition() != 0){
                    cohort_batch.setVisibility(View.VISIBLE);
                }
                // Both descendant lists are cleared because their names belonged to the previously
                // chosen academic year.
                array_cohort_course.clear();
                array_cohort_cohort.clear();
                // Example: with data years A and B the list is [prompt, A, B]. Choosing position 2
                // passes "B", and the course list becomes the prompt plus B's courses.
                cohort_set_course(array_cohort_adacamic.get(position).toString());
                break;
            case R.id.cohort_spinner2:
                if (cohort_batch.getSelectedItemPosition() != 0){
                    cohort_cohort.setVisibility(View.VISIBLE);
                }
                array_cohort_cohort.clear();
                // Needs both the year name and the course name, because a course name is matched
                // only inside the chosen year.
                cohort_set_cohort(array_cohort_adacamic.get(cohort_acedamic.
                        getSelectedItemPosition()),array_cohort_course.get(position));
                break;
            case R.id.subject_spinner1:
                if (subject_acedamic.getSelectedItemPosition() != 0){
                    subject_batch.setVisibility(View.VISIBLE);
                }
                array_subject_batch.clear();
                array_subject_subject.clear();
                // Uses the selected position, the same value as position here, to pick the year
                // name whose batches are listed next.
                subject_set_batch(array_subject_acedamic.get(subject_acedamic
                        .getSelectedItemPosition()));
                break;
            case R.id.subject_spinner2:
                if (subject_batch.getSelectedItemPosition() != 0){
                    subject_subject.setVisibility(View.VISIBLE);
                }
                array_subject_subject.clear();
                // The subject list depends on both the chosen year and the chosen batch name.
                subject_set_subject(array_subject_acedamic.
                        get(subject_acedamic.getSelectedItemPosition()),
                        array_subject_batch.get(subject_batch.getSelectedItemPosition()));
                break;
            case R.id.spinner1_teacher:
                if (teacher_department.getSelectedItemPosition() != 0){
                    teacher_teacher.setVisibility(View.VISIBLE);
                }
                array_teacher_teacher.clear();
                // The department name alone decides which teachers are listed.
                set_teacher_teacher(array_teacher_department.
                        get(teacher_department.getSelectedItemPosition()));
                break;

        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * After the prompt, collects the batch_name values under the course named course inside the
     * year named acedamic. If either argument is a prompt text nothing matches and only the prompt
     * is listed.
     */
    public void cohort_set_cohort(String acedamic,String course){
        array_cohort_cohort.add(getResources().getString(R.string.select_cohort));
        try {
            JSONObject jsonObject = new JSONObject(json_response);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject acedamic_ = (JSONObject) item.get(i);
                if (acedamic_.getString("academic_name").equals(acedamic)) {
                    JSONArray course_ = acedamic_.getJSONArray("course");
                    for (int j = 0; j<course_.length();j++){
                        JSONObject course_item = (JSONObject) course_.get(j);
                        if (course_item.getString("course_name").equals(course)){
                            JSONArray batches = course_item.getJSONArray("batch");
                            for (int k = 0;k<batches.length();k++){
                                JSONObject item_batch = (JSONObject) batches.get(k);
                                array_cohort_cohort.add(item_batch.getString("batch_name"));
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        adapter_cohort_cohort = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                array_cohort_cohort){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        cohort_cohort.setAdapter(adapter_cohort_cohort);
    }
    /**
     * Requests the classroom list, read as data[] entries holding classroom_name and classroom_id.
     * Errors are ignored, so a failure leaves the classroom spinner without an adapter.
     */
    void fetch_data_server_classroom(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        // Kept for get_classroom_id, which re-parses it on submit.
                        json_classroom = response;
                        classroom_set(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "entry_timetable");
                params.put("type", "classroom");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Unlike the other fill methods it clears its own list first, so calling it again replaces the
     * entries instead of appending.
     */
    public void classroom_set(String response){
        array_classroom.clear();
        array_classroom.add(getResources().getString(R.string.select_classroom));
        try{
            JSONObject jsonObject = new JSONObject(response);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i=0;i<item.length();i++){
                JSONObject object = (JSONObject) item.get(i);
                array_classroom.add(object.getString("classroom_name"));
            }
        }catch (Exception e){

        }
        adapter_classroom = new ArrayAdapter<String >(getApplicationContext(),
                android.R.layout.simple_list_item_1,array_classroom){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        spinner_classroom.setAdapter(adapter_classroom);
    }
    /**
     * Requests the teacher tree, read as data[] entries holding department_name and teacher[].
     * Each teacher holds teacher_name and teacher_id.
     */
    private void fetch_data_server_teachers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("teacher",response);
                        json_teacher = response;
                        set_teacher_department(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "entry_timetable");
                params.put("type", "teachers");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Lists the teachers of the first department whose name matches, after the prompt. The break
     * stops at that department, so a repeated department name later in data is ignored.
     */
    public void set_teacher_teacher(String department){
        array_teacher_teacher.add(getResources().getString(R.string.select_teacher));
        try {
            JSONObject jsonObject = new JSONObject(json_teacher);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject department_ = (JSONObject) item.get(i);
                if (department_.getString("department_name").equals(department)) {
                    JSONArray items = department_.getJSONArray("teacher");
                    for (int j = 0; j<items.length();j++){
                        JSONObject obj = (JSONObject) items.get(j);
                        array_teacher_teacher.add(obj.getString("teacher_name"));
                    }
                    break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        adapter_teacher_teacher = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, array_teacher_teacher){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        teacher_teacher.setAdapter(adapter_teacher_teacher);
    }
    /**
     * Lists every department_name after the prompt; like the cohort year list it appends without
     * clearing.
     */
    public void set_teacher_department(String response){
        array_teacher_department.add(getResources().getString(R.string.select_department));
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject department = (JSONObject) item.get(i);
                array_teacher_department.add(department.getString("department_name"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        adapter_teacher_department = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, array_teacher_department){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        teacher_department.setAdapter(adapter_teacher_department);
    }
    /**
     * Requests the subject tree, read as data[] entries holding academic_name and batch[]. Each
     * batch holds batch_name, batch_id and subject[], and each subject holds subject_name and
     * subject_id.
     */
    void fetch_data_server_subject(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag",response);
                        json_subject = response;
                        subject_setacedamic_list();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the only error handler that reports anything. It also reveals the form,
                // so the screen leaves its loading state whether or not this request succeeds,
                // even if other requests are still pending.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_in_connecting),Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                extend.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "entry_timetable");
                params.put("type", "subject");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(17000, 0, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Fills the subject section's year spinner and ends the loading state. On a parse failure it
     * shows a toast and hides progress, yet it still binds an adapter holding just the prompt and
     * still shows the form.
     */
    public void subject_setacedamic_list(){
        array_subject_acedamic.add(getResources().getString(R.string.select_Academic_year));
        try{
            JSONObject jsonObject = new JSONObject(json_subject);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject item = (JSONObject) jsonArray.get(i);
                array_subject_acedamic.add(item.getString("academic_name"));
            }
        }catch (Exception e){
            progress.setVisibility(View.GONE);
            Toast.makeText(this,getResources().getString(R.string.error_in_fetching_data),Toast.LENGTH_SHORT).show();
        }
        adapter_subject_acedamic = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                array_subject_acedamic){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };

        subject_acedamic.setAdapter(adapter_subject_acedamic);
        // The form is revealed only here or in the subject error handler, so the other three
        // sections may still be empty when it appears.
        extend.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }
    /**
     * In the subject data, batches sit directly under the year, with no course level as in the
     * cohort tree. Batches are gathered from every year entry whose name matches.
     */
    public void subject_set_batch(String acedamic){
        array_subject_batch.add(getResources().getString(R.string.select_batch));
        try {
            JSONObject jsonObject = new JSONObject(json_subject);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject object = (JSONObject) item.get(i);
                if (object.getString("academic_name").equals(acedamic)) {
                    JSONArray batches = object.getJSONArray("batch");
                    for (int j = 0; j<batches.length();j++){
                        JSONObject item_batch = (JSONObject) batches.get(j);
                        array_subject_batch.add(item_batch.getString("batch_name"));
                    }
                }
            }
        }catch (Exception e){

        }
        adapter_subject_batch = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                array_subject_batch){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        subject_batch.setAdapter(adapter_subject_batch);
    }
    /**
     * Walks the year, then the batch, then the subjects, listing each subject_name after the
     * prompt. A prompt text as either argument leaves only the prompt.
     */
    public void subject_set_subject(String acedamic,String batch){
        array_subject_subject.add(getResources().getString(R.string.select_subject));
        try {
            JSONObject jsonObject = new JSONObject(json_subject);
            JSONArray item = jsonObject.getJSONArray("data");
            for (int i = 0;i<item.length();i++){
                JSONObject acedamic_ = (JSONObject) item.get(i);
                if (acedamic_.getString("academic_name").equals(acedamic)) {
                    JSONArray batch_ = acedamic_.getJSONArray("batch");
                    for (int j = 0; j<batch_.length();j++){
                        JSONObject batch_item = (JSONObject) batch_.get(j);
                        if (batch_item.getString("batch_name").equals(batch)){
                            JSONArray subjects = batch_item.getJSONArray("subject");
                            for (int k = 0;k<subjects.length();k++){
                                JSONObject item_subject = (JSONObject) subjects.get(k);
                                array_subject_subject.add(item_subject.getString("subject_name"));
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        adapter_subject_subject = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                array_subject_subject){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view =super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(getResources().getColor(R.color.description_text_color));
                text.setTypeface(descriptionTypeface);
                return view;
            }
        };
        subject_subject.setAdapter(adapter_subject_subject);
    }
    /**
     * Returns the batch_id for the chosen year, course and batch names, or the text "null" if any
     * spinner is on its prompt or nothing matches. A parse error is only printed and also leaves
     * "null".
     */
    public String get_cohort_batch_id(){
        String batch_id = "null";
        String acedamic,course,batch;
        if ((cohort_acedamic.getSelectedItemPosition() == 0) || (cohort_batch
                .getSelectedItemPosition() == 0) || (cohort_cohort.getSelectedItemPosition() == 0)){
            Toast.makeText(this,getResources().getString(R.string.check_inputs),
                    Toast.LENGTH_SHORT).show();
        }else{
            // Names are read from the backing lists at the selected positions. They line up with
            // the JSON because those lists were built from this same stored response.
            acedamic = array_cohort_adacamic.get(cohort_acedamic.getSelectedItemPosition());
            course = array_cohort_course.get(cohort_batch.getSelectedItemPosition());
            batch = array_cohort_cohort.get(cohort_cohort.getSelectedItemPosition());
            try {
                JSONObject jsonObject = new JSONObject(json_response);
                JSONArray item = jsonObject.getJSONArray("data");
                for (int i = 0;i<item.length();i++){
                    JSONObject acedamic_ = (JSONObject) item.get(i);
                    if (acedamic_.getString("academic_name").equals(acedamic)) {
                        JSONArray course_ = acedamic_.getJSONArray("course");
                        for (int j = 0; j<course_.length();j++){
                            JSONObject course_item = (JSONObject) course_.get(j);
                            if (course_item.getString("course_name").equals(course)){
                                JSONArray batches = course_item.getJSONArray("batch");
                                for (int k = 0;k<batches.length();k++){
                                    JSONObject item_batch = (JSONObject) batches.get(k);
                                    // The first matching batch wins and is returned at once.
                                    if (batch.equals(item_batch.getString("batch_name"))){
                                        batch_id = item_batch.getString("batch_id");
                                        return batch_id;
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return batch_id;
    }
    /**
     * The argument is the displayed name. Returns the classroom_id of the first data entry with
     * that classroom_name, or "null" when the prompt is selected, nothing matches or parsing
     * fails.
     */
    public String get_classroom_id(String classroom){
        String classroom_id="null";
        if (spinner_classroom.getSelectedItemPosition() == 0){
            Toast.makeText(this,getResources().getString(R.string.check_inputs),Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json_classroom);
                JSONArray item = jsonObject.getJSONArray("data");
                for (int i = 0; i < item.length(); i++) {
                    JSONObject object = (JSONObject) item.get(i);
                    if (object.getString("classroom_name").equals(classroom)) {
                        classroom_id = object.getString("classroom_id");
                        return classroom_id;
                    }
                }
            } catch (Exception e) {

            }
        }
        return classroom_id;
    }
    // Returns "subject_id#batch_id", or "null" when nothing matches
    public String get_subject_id(String acedamic,String batch,String subject) {
        // No early return on a match, so if several entries share the same year, batch and subject
        // names, the ids of the last one checked win.
        String subject_id = "null";
        if ((subject_acedamic.getSelectedItemPosition() == 0) || (subject_batch
                .getSelectedItemPosition() == 0) || (subject_subject.getSelectedItemPosition() == 0)) {
            Toast.makeText(this, getResources().getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json_subject);
                JSONArray item = jsonObject.getJSONArray("data");
                for (int i = 0; i < item.length(); i++) {
                    JSONObject acedamic_ = (JSONObject) item.get(i);
                    if (acedamic_.getString("academic_name").equals(acedamic)) {
                        JSONArray batch_ = acedamic_.getJSONArray("batch");
                        for (int j = 0; j < batch_.length(); j++) {
                            JSONObject batch_item = (JSONObject) batch_.get(j);
                            if (batch_item.getString("batch_name").equals(batch)) {
                                JSONArray subjects = batch_item.getJSONArray("subject");
                                for (int k = 0; k < subjects.length(); k++) {
                                    JSONObject item_subject = (JSONObject) subjects.get(k);
                                    if (item_subject.getString("subject_name").equals(subject)) {
                                        // Joins both ids with '#' so onClick can split them into
                                        // separate extras; batch_id comes from the enclosing batch
                                        // entry.
                                        subject_id=item_subject.getString("subject_id")+"#"+
                                                batch_item.getString("batch_id");
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subject_id;
    }
    /**
     * Returns the teacher_id for the named teacher within the named department, or "null" when
     * either spinner is on its prompt or nothing matches.
     */
    String get_teachers_timetable(String department,String teacher){
        String teacher_id = "null";
        if ((teacher_department.getSelectedItemPosition() == 0) || (teacher_teacher
                .getSelectedItemPosition() ==0)){
            Toast.makeText(this,getResources().getString(R.string.check_inputs),
                    Toast.LENGTH_SHORT).show();
        }else{
            try {
                JSONObject jsonObject = new JSONObject(json_teacher);
                JSONArray item = jsonObject.getJSONArray("data");
                for (int i = 0;i<item.length();i++){
                    JSONObject department_ = (JSONObject) item.get(i);
                    if (department_.getString("department_name").equals(department)) {
                        JSONArray items = department_.getJSONArray("teacher");
                        for (int j = 0; j<items.length();j++){
                            JSONObject obj = (JSONObject) items.get(j);
                            // No early return, so a later teacher with the same name in that
                            // department overwrites the id.
                            if (obj.getString("teacher_name").equals(teacher)){
                                teacher_id = obj.getString("teacher_id");
                            }
                        }
                        // Stops after the first matching department, as set_teacher_teacher does,
                        // so the lookup and the displayed list come from the same entry.
                        break;
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return teacher_id;
    }

    /**
     * Any menu item, including the toolbar up arrow, returns to UserHomeActivity. CLEAR_TOP
     * removes activities above an existing instance. FRAGMENT carries the modules tab's resource
     * id as a string.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent homeIntent = new Intent(timetable_entry_admin.this, UserHomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("help","help");
        homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(homeIntent);
        overridePendingTransition(R.anim.in, R.anim.out);
        return super.onOptionsItemSelected(item);
    }
    /**
     * super.onBackPressed finishes this activity first, then the home activity is started with the
     * same extras and transition as the up action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent(timetable_entry_admin.this, UserHomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("help","help");
        homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(homeIntent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }
}
