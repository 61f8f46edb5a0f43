/*
 * Shows one teacher's profile. onCreateView reads the logged-in user's uid and user_type from
 * SQLiteHandler, the teacher_id from the fragment arguments and an auth key from shared
 * preferences, then binds and styles the layout's text views and posts a profile request through
 * the app's Volley queue. The JSON reply goes to parse_data, which fills each field whose value is
 * non-empty. For the four phone numbers it also stores the number, sets a flag and adds a call
 * icon. Tapping a phone row that has a number records the view in view_id and passes through the
 * CALL_PHONE runtime permission check; the call is placed at once or later from
 * onRequestPermissionsResult, which relies on view_id, kept across recreation by
 * onSaveInstanceState.
 */
package fragments;

import Database.SQLiteHandler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

/**
 * The fragment is itself the click listener for all four phone rows, so onClick must tell them
 * apart by view id.
 */
public class TeacherProfileFragment extends Fragment implements View.OnClickListener{

    private SharedPreferences prefs;
    /**
     * The font helper is built on each view creation; the four typefaces are taken from it once so
     * initialise can apply them to every view.
     */
    private FontTypeface typeface;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;


    /**
     * Sent as the Authorization-Key header; it is an empty string when nothing was saved under
     * AUTH_KEY in the SHARE_KEY preferences.
     */
    private String auth_key;
    private TextView teacherno,joining_date,gender,dob,nationality,marital_status;
    private TextView qualification,home_address_1,home_address_2,office_address_1,office_address_2;
    private TextView homePincode,homeState,homeCity,officeCity,officeState,officePincode;
    private TextView office_phone_1,office_phone_2,mobilePhone,homePhone;
    private TextView mothername,fathername,departmentTextView,positionTextView;
    private TextView category;
    private TextView gradeTextView,jobTitleTextView,totalExperianceTextView,experianceDetailTextView,childrenCountTextView,spouseNameTextView;
    private TextView bloodGroupTextView,faxTextView,emailTextView;
    private TextView name, homeCountry, officeCountry;
    /**
     * flag1 to flag4 guard office phone 1, office phone 2, mobile phone and home phone in that
     * order. Each turns true only when parse_data receives a non-empty number, so taps made before
     * the reply arrives, or on rows without a number, do nothing. They are never set back to
     * false.
     */
    boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false;
    /**
     * The numbers makeCall dials, kept apart from the TextViews' text; each starts empty and is
     * only set together with its matching flag.
     */
    private String office_phone1 = "", office_phone2 = "", mobile_phone = "",
            home_phone = "";
    /**
     * uid and user_type come from the locally stored user and decide in getParams which id the
     * profile request carries.
     */
    private String uid;
    private String user_type,teacher_id;
    private String module,type;

    /**
     * Returns the inflated layout straight away; the profile fields fill in later, when the
     * network reply is parsed.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_teacher_profile, container, false);
        typeface = new FontTypeface(getActivity());
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        // The local database is opened only to read the stored user and is closed again before any
        // network work starts.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        // Arguments are optional; without them teacher_id, module and type stay null.
        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }
        auth_key = getActivity().getSharedPreferences("SHARE_KEY",Context.MODE_PRIVATE).getString("AUTH_KEY","");
        // Views must be bound before the request is sent, because parse_data writes straight into
        // these fields when the reply arrives.
        initialise(v);
        // A fragment rebuilt while the call permission dialog showed gets back the tapped row.
        if (savedInstanceState != null) {
            // findViewById(View.NO_ID) returns null, so when no id was saved view_id simply stays
            // unset.
            view_id = v.findViewById(savedInstanceState.getInt("view_id", View.NO_ID));
        }
        // Runs on every view creation, so each rotation or return from the back stack fetches the
        // profile again.
        connetserver();

        return v;
    }

    /**
     * Value fields get the description face, head1 to head5 the header face and label1 to label36
     * the subheader face. Every id looked up here must exist in fragment_teacher_profile, since
     * each lookup result is used at once and a missing id ends in a NullPointerException.
     */
    private void initialise(View v) {
        teacherno = (TextView) v.findViewById(R.id.teacherno);
        teacherno.setTypeface(descriptionTypeface);
        joining_date = (TextView) v.findViewById(R.id.joiningdate);
        joining_date.setTypeface(descriptionTypeface);
        gender = (TextView) v.findViewById(R.id.gender);
        gender.setTypeface(descriptionTypeface);
        dob = (TextView) v.findViewById(R.id.dob);
        dob.setTypeface(descriptionTypeface);

        departmentTextView= (TextView) v.findViewById(R.id.departmentTextView);
        departmentTextView.setTypeface(descriptionTypeface);
        positionTextView= (TextView) v.findViewById(R.id.positionTextView);
        positionTextView.setTypeface(descriptionTypeface);
        category = (TextView) v.findViewById(R.id.category);
        category.setTypeface(descriptionTypeface);
        gradeTextView = (TextView) v.findViewById(R.id.gradeTextView);
        gradeTextView.setTypeface(descriptionTypeface);
        jobTitleTextView = (TextView) v.findViewById(R.id.jobTitleTextView);
        jobTitleTextView.setTypeface(descriptionTypeface);
        qualification = (TextView) v.findViewById(R.id.qualification);
        qualification.setTypeface(descriptionTypeface);
        totalExperianceTextView = (TextView) v.findViewById(R.id.totalExperianceTextView);
        totalExperianceTextView.setTypeface(descriptionTypeface);
        experianceDetailTextView = (TextView) v.findViewById(R.id.experianceDetailTextView);
        experianceDetailTextView.setTypeface(descriptionTypeface);
        childrenCountTextView = (TextView) v.findViewById(R.id.childrenCountTextView);
        childrenCountTextView.setTypeface(descriptionTypeface);
        spouseNameTextView = (TextView) v.findViewById(R.id.spouseNameTextView);
        spouseNameTextView.setTypeface(descriptionTypeface);
        bloodGroupTextView = (TextView) v.findViewById(R.id.bloodGroupTextView);
        bloodGroupTextView.setTypeface(descriptionTypeface);

        mothername = (TextView) v.findViewById(R.id.mother_name);
        mothername.setTypeface(descriptionTypeface);
        fathername = (TextView) v.findViewById(R.id.father_name);
        fathername.setTypeface(descriptionTypeface);


        marital_status = (TextView) v.findViewById(R.id.marital_status);
        marital_status.setTypeface(descriptionTypeface);
        nationality = (TextView) v.findViewById(R.id.nationality);
        nationality.setTypeface(descriptionTypeface);
        home_address_1 = (TextView) v.findViewById(R.id.home_address_1);
        home_address_1.setTypeface(descriptionTypeface);
        home_address_2 = (TextView) v.findViewById(R.id.home_address_2);
        home_address_2.setTypeface(descriptionTypeface);
        homeCity = (TextView) v.findViewById(R.id.homeCity);
        homeCity.setTypeface(descriptionTypeface);
        homeState = (TextView) v.findViewById(R.id.homeState);
        homeState.setTypeface(descriptionTypeface);
        homeCountry = (TextView) v.findViewById(R.id.homeCountry);
        homeCountry.setTypeface(descriptionTypeface);
        homePincode = (TextView) v.findViewById(R.id.homePincode);
        homePincode.setTypeface(descriptionTypeface);


        office_address_1 = (TextView) v.findViewById(R.id.office_address_1);
        office_address_1.setTypeface(descriptionTypeface);
        office_address_2 = (TextView) v.findViewById(R.id.office_address_2);
        office_address_2.setTypeface(descriptionTypeface);
        officeCity = (TextView) v.findViewById(R.id.officeCity);
        officeCity.setTypeface(descriptionTypeface);
        officeState = (TextView) v.findViewById(R.id.officeState);
        officeState.setTypeface(descriptionTypeface);
        officeCountry = (TextView) v.findViewById(R.id.officeCountry);
        officeCountry.setTypeface(descriptionTypeface);
        officePincode = (TextView) v.findViewById(R.id.officePincode);
        officePincode.setTypeface(descriptionTypeface);

        office_phone_1 = (TextView) v.findViewById(R.id.office_phone_1);
        office_phone_1.setTypeface(descriptionTypeface);
        office_phone_2 = (TextView) v.findViewById(R.id.office_phone_2);
        office_phone_2.setTypeface(descriptionTypeface);
        mobilePhone = (TextView) v.findViewById(R.id.mobilePhone);
        mobilePhone.setTypeface(descriptionTypeface);
        homePhone = (TextView) v.findViewById(R.id.homePhone);
        homePhone.setTypeface(descriptionTypeface);
        faxTextView = (TextView) v.findViewById(R.id.faxTextView);
        faxTextView.setTypeface(descriptionTypeface);
        // Only the four phone rows are clickable; whether a tap does anything is decided
        // afterwards by their flags in onClick.
        office_phone_1.setOnClickListener(this);
        office_phone_2.setOnClickListener(this);
        mobilePhone.setOnClickListener(this);
        homePhone.setOnClickListener(this);

        // Headings and labels are only styled, never updated, so they stay local variables and not
        // fields.
        TextView head1 = (TextView) v.findViewById(R.id.head1);
        TextView head2 = (TextView) v.findViewById(R.id.head2);
        TextView head3 = (TextView) v.findViewById(R.id.head3);
        TextView head4 = (TextView) v.findViewById(R.id.head4);
        TextView head5 = (TextView) v.findViewById(R.id.head5);


        TextView label1 = (TextView) v.findViewById(R.id.label1);
        TextView label2 = (TextView) v.findViewById(R.id.label2);
        TextView label3 = (TextView) v.findViewById(R.id.label3);
        TextView label4 = (TextView) v.findViewById(R.id.label4);
        TextView label5 = (TextView) v.findViewById(R.id.label5);
        TextView label6 = (TextView) v.findViewById(R.id.label6);
        TextView label7 = (TextView) v.findViewById(R.id.label7);
        TextView label8 = (TextView) v.findViewById(R.id.label8);
        TextView label9 = (TextView) v.findViewById(R.id.label9);
        TextView label10 = (TextView) v.findViewById(R.id.label10);
        TextView label11 = (TextView) v.findViewById(R.id.label11);
        TextView label12 = (TextView) v.findViewById(R.id.label12);
        TextView label13 = (TextView) v.findViewById(R.id.label13);
        TextView label14 = (TextView) v.findViewById(R.id.label14);
        TextView label15 = (TextView) v.findViewById(R.id.label15);
        TextView label16 = (TextView) v.findViewById(R.id.label16);
        TextView label17 = (TextView) v.findViewById(R.id.label17);
        TextView label18 = (TextView) v.findViewById(R.id.label18);
        TextView label19 = (TextView) v.findViewById(R.id.label19);
        TextView label20 = (TextView) v.findViewById(R.id.label20);
        TextView label21 = (TextView) v.findViewById(R.id.label21);
        TextView label22 = (TextView) v.findViewById(R.id.label22);
        TextView label23 = (TextView) v.findViewById(R.id.label23);
        TextView label24 = (TextView) v.findViewById(R.id.label24);
        TextView label25 = (TextView) v.findViewById(R.id.label25);
        TextView label26 = (TextView) v.findViewById(R.id.label26);
        TextView label27 = (TextView) v.findViewById(R.id.label27);
        TextView label28 = (TextView) v.findViewById(R.id.label28);
        TextView label29 = (TextView) v.findViewById(R.id.label29);
        TextView label30 = (TextView) v.findViewById(R.id.label30);
        TextView label31 = (TextView) v.findViewById(R.id.label31);
        TextView label32 = (TextView) v.findViewById(R.id.label32);
        TextView label33 = (TextView) v.findViewById(R.id.label33);
        TextView label34 = (TextView) v.findViewById(R.id.label34);
        TextView label35 = (TextView) v.findViewById(R.id.label35);
        TextView label36 = (TextView) v.findViewById(R.id.label36);

        head1.setTypeface(headerTypeface);
        head2.setTypeface(headerTypeface);
        head3.setTypeface(headerTypeface);
        head4.setTypeface(headerTypeface);
        head5.setTypeface(headerTypeface);

        label1.setTypeface(subheaderTypeface);
        label2.setTypeface(subheaderTypeface);
        label3.setTypeface(subheaderTypeface);
        label4.setTypeface(subheaderTypeface);
        label5.setTypeface(subheaderTypeface);
        label6.setTypeface(subheaderTypeface);
        label7.setTypeface(subheaderTypeface);
        label8.setTypeface(subheaderTypeface);
        label9.setTypeface(subheaderTypeface);
        label10.setTypeface(subheaderTypeface);
        label11.setTypeface(subheaderTypeface);
        label12.setTypeface(subheaderTypeface);
        label13.setTypeface(subheaderTypeface);
        label14.setTypeface(subheaderTypeface);
        label15.setTypeface(subheaderTypeface);
        label16.setTypeface(subheaderTypeface);
        label17.setTypeface(subheaderTypeface);
        label18.setTypeface(subheaderTypeface);
        label19.setTypeface(subheaderTypeface);
        label20.setTypeface(subheaderTypeface);
        label21.setTypeface(subheaderTypeface);
        label22.setTypeface(subheaderTypeface);
        label23.setTypeface(subheaderTypeface);
        label24.setTypeface(subheaderTypeface);
        label25.setTypeface(subheaderTypeface);
        label26.setTypeface(subheaderTypeface);
        label27.setTypeface(subheaderTypeface);
        label28.setTypeface(subheaderTypeface);
        label29.setTypeface(subheaderTypeface);
        label30.setTypeface(subheaderTypeface);
        label31.setTypeface(subheaderTypeface);
        label32.setTypeface(subheaderTypeface);
        label33.setTypeface(subheaderTypeface);
        label34.setTypeface(subheaderTypeface);
        label35.setTypeface(subheaderTypeface);
        label36.setTypeface(subheaderTypeface);

    }

    /**
     * Posts a form-encoded profile request to appconfig.api_url. Volley calls getParams and
     * getHeaders when it sends, then delivers the reply or the error on the main thread, where the
     * views may be touched.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("data", response);
                        // Passes the raw body on unchanged; if it is not valid JSON, parse_data
                        // catches the exception and no view changes.
                        parse_data(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request can finish after the fragment has been detached; without this check
                // getActivity would be null and getString would throw.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.no_network_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this while encoding the POST body, so it reads user_type, uid and
            // teacher_id as they are at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Every request carries tag=profile; the remaining keys depend on who is viewing.
                params.put("tag", "profile");

                // user_type "3" asks by the logged-in uid with type 1 and ignores teacher_id; any
                // other user type asks for the teacher_id from the arguments with type 4. For
                // example user_type "2" with teacher_id "17" sends tag=profile, id=17, type=4.
                if (user_type.equals("3")) {
                    params.put("uid", uid);
                    params.put("type", "1");
                } else {
                    params.put("id", teacher_id);
                    params.put("type", "4");
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Read only when the request is sent, so auth_key must already be set before
                // connetserver runs, which onCreateView ensures by its order of steps.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Reads a flat JSON object key by key, in this fixed order. getString throws when a key is
     * absent, and the single catch then skips every key after it: a reply without gender leaves
     * gender and all later fields at their layout text. An empty value only leaves its own view
     * untouched. A JSON null comes through getString as the text null, which is not empty and is
     * therefore shown.
     */
    public void parse_data(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(jsonObject.getString("teacher_no")))
                teacherno.setText(jsonObject.getString("teacher_no"));
            if (!TextUtils.isEmpty(jsonObject.getString("joining_date")))
                joining_date.setText(jsonObject.getString("joining_date"));
            if (!TextUtils.isEmpty(jsonObject.getString("gender")))
                gender.setText(jsonObject.getString("gender"));
            if (!TextUtils.isEmpty(jsonObject.getString("dob")))
                dob.setText(jsonObject.getString("dob"));
            if (!TextUtils.isEmpty(jsonObject.getString("department")))
                departmentTextView.setText(jsonObject.getString("department"));
            if (!TextUtils.isEmpty(jsonObject.getString("category")))
                category.setText(jsonObject.getString("category"));
            if (!TextUtils.isEmpty(jsonObject.getString("grade")))
               gradeTextView.setText(jsonObject.getString("grade"));
            if (!TextUtils.isEmpty(jsonObject.getString("title")))
                jobTitleTextView.setText(jsonObject.getString("title"));
            if (!TextUtils.isEmpty(jsonObject.getString("qualification")))
                qualification.setText(jsonObject.getString("qualification"));
            if (!TextUtils.isEmpty(jsonObject.getString("experience")))
                totalExperianceTextView.setText(jsonObject.getString("experience"));
            if (!TextUtils.isEmpty(jsonObject.getString("experience_details")))
                experianceDetailTextView.setText(jsonObject.getString("experience_details"));
            if (!TextUtils.isEmpty(jsonObject.getString("position")))
                positionTextView.setText(jsonObject.getString("position"));
            if (!TextUtils.isEmpty(jsonObject.getString("marital_status")))
                marital_status.setText(jsonObject.getString("marital_status"));
            if (!TextUtils.isEmpty(jsonObject.getString("children_count")))
                childrenCountTextView.setText(jsonObject.getString("children_count"));
            if (!TextUtils.isEmpty(jsonObject.getString("father")))
                fathername.setText(jsonObject.getString("father"));
            if (!TextUtils.isEmpty(jsonObject.getString("mother")))
                mothername.setText(jsonObject.getString("mother"));
            if (!TextUtils.isEmpty(jsonObject.getString("husband_name")))
                spouseNameTextView.setText(jsonObject.getString("husband_name"));
            if (!TextUtils.isEmpty(jsonObject.getString("blood_group")))
                bloodGroupTextView.setText(jsonObject.getString("blood_group"));
            if (!TextUtils.isEmpty(jsonObject.getString("nationality")))
                nationality.setText(jsonObject.getString("nationality"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_address_1")))
                home_address_1.setText(jsonObject.getString("home_address_1"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_address_2")))
                home_address_2.setText(jsonObject.getString("home_address_2"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_city")))
                homeCity.setText(jsonObject.getString("home_city"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_state")))
                homeState.setText(jsonObject.getString("home_state"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_country")))
                homeCountry.setText(jsonObject.getString("home_country"));
            if (!TextUtils.isEmpty(jsonObject.getString("home_pin_code")))
                homePincode.setText(jsonObject.getString("home_pin_code"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_address_line1")))
                office_address_1.setText(jsonObject.getString("office_address_line1"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_address_line2")))
                office_address_2.setText(jsonObject.getString("office_address_line2"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_city")))
                officeCity.setText(jsonObject.getString("office_city"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_state")))
                officeState.setText(jsonObject.getString("office_state"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_country")))
                officeCountry.setText(jsonObject.getString("office_country"));
            if (!TextUtils.isEmpty(jsonObject.getString("office_pin_code")))
                officePincode.setText(jsonObject.getString("office_pin_code"));
            // Phone rows do more than show text: the number is copied into office_phone1 and flag1
            // is set so a later tap can dial it, and a call icon marks the row as tappable.
            if (!TextUtils.isEmpty(jsonObject.getString("office_phone1"))) {
                office_phone_1.setText(jsonObject.getString("office_phone1"));
                flag1 = true;
                office_phone1 = jsonObject.getString("office_phone1");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                // setCompoundDrawables draws with the drawable's own bounds, so without this 60 by
                // 60 pixel box the icon would not appear; it goes in the right slot, after the
                // number.
                img.setBounds(0, 0, 60, 60);
                office_phone_1.setCompoundDrawables(null, null, img, null);

            }
            // Same steps as office phone 1, here for office phone 2 with flag2 and office_phone2.
            if (!TextUtils.isEmpty(jsonObject.getString("office_phone2")))
            {
                office_phone_2.setText(jsonObject.getString("office_phone2"));
                flag2 = true;
                office_phone2 = jsonObject.getString("office_phone2");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 60, 60);
                office_phone_2.setCompoundDrawables(null, null, img, null);

            }
            // Same steps again for the mobile number, setting flag3 and mobile_phone.
            if (!TextUtils.isEmpty(jsonObject.getString("mobile_phone"))) {
                mobilePhone.setText(jsonObject.getString("mobile_phone"));
                flag3 = true;
                mobile_phone = jsonObject.getString("mobile_phone");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 60, 60);
                mobilePhone.setCompoundDrawables(null, null, img, null);

            }
            // Same steps for the home number, setting flag4 and home_phone.
            if (!TextUtils.isEmpty(jsonObject.getString("home_phone"))) {
                homePhone.setText(jsonObject.getString("home_phone"));
                flag4 = true;
                home_phone = jsonObject.getString("home_phone");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 60, 60);
                homePhone.setCompoundDrawables(null, null, img, null);

            }
            // Fax is display only, with no flag or icon, because it is not one of the clickable
            // rows.
            if (!TextUtils.isEmpty(jsonObject.getString("fax")))
                faxTextView.setText(jsonObject.getString("fax"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The phone row tapped last. onRequestPermissionsResult receives no view, so this field is how
     * it knows which number to dial once permission arrives.
     */
    View view_id;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id can be put in a Bundle; onCreateView turns it back into the matching view of
        // the new layout.
        if (view_id != null) {
            outState.putInt("view_id", view_id.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Stored before the flag check, so view_id holds the row even when the tap leads to a
        // permission request and not straight to a call.
        view_id = view;
        // Each branch checks its own flag, so a row whose number never arrived or was empty starts
        // no permission request.
        if (view.getId() == R.id.office_phone_1) {
            if (flag1) {
                checkSinglePermission(view);

            }

        } else if (view.getId() == R.id.office_phone_2) {

            if (flag2) {
                checkSinglePermission(view);
            }
        } else if (view.getId() == R.id.mobilePhone) {

            if (flag3) {
                checkSinglePermission(view);
            }
        } else if (view.getId() == R.id.homePhone) {
            if (flag4) {
                checkSinglePermission(view);
            }
        }
    }

    /**
     * Request code shared by every requestPermissions call in this class and matched in
     * onRequestPermissionsResult to recognise the CALL_PHONE result.
     */
    private static final int SINGLE_REQUEST = 125;

    /**
     * When CALL_PHONE is already granted it dials at once, choosing the number from the view's id.
     * Otherwise it starts the request and leaves dialling to onRequestPermissionsResult. If the
     * system says a rationale should be shown, an indefinite Snackbar with an ENABLE action
     * appears first, and the request only starts when ENABLE is tapped.
     */
    private void checkSinglePermission(final View view) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Runtime permission requests exist only from API 23 (Android
                                // 6.0); below that nothing is requested here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The fragment's own requestPermissions is used, not the
                                    // activity's, so the result is routed back to this fragment's
                                    // onRequestPermissionsResult.
                                    requestPermissions(
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            SINGLE_REQUEST);
                }
            }
        } else {
            // Permission already held: dial the number that belongs to the tapped row, guarded
            // again by that row's flag.
            if (view.getId() == R.id.office_phone_1) {
                if (flag1) {
                    makeCall(office_phone1);
                }

            } else if (view.getId() == R.id.office_phone_2) {

                if (flag2) {
                    makeCall(office_phone2);
                }
            } else if (view.getId() == R.id.mobilePhone) {

                if (flag3) {
                    makeCall(mobile_phone);
                }
            } else if (view.getId() == R.id.homePhone) {
                if (flag4) {
                    makeCall(home_phone);
                }
            }
        }
    }

    /**
     * Finishes a call that had to wait for the permission dialog, using view_id to pick the
     * number; results for any other request code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SINGLE_REQUEST: {
                // An empty grantResults means the request was interrupted before the user
                // answered; it is treated as no answer and nothing happens.
                if (grantResults.length > 0) {
                    // Only CALL_PHONE was requested, so the first result is the only one.
                    boolean phonecall = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // On denial an indefinite Snackbar offers ENABLE, which requests again under
                    // the same request code, so its result also comes back to this method.
                    if (phonecall) {
                        // view_id is the row from the last onClick, or the one restored from the
                        // saved id when the fragment was rebuilt while the dialog showed. After
                        // such a rebuild the flags only become true again once the refetched
                        // profile has been parsed, and until then no call is made.
                        if (view_id.getId() == R.id.office_phone_1) {
                            if (flag1) {
                                makeCall(office_phone1);
                            }

                        } else if (view_id.getId() == R.id.office_phone_2) {

                            if (flag2) {
                                makeCall(office_phone2);
                            }
                        } else if (view_id.getId() == R.id.mobilePhone) {

                            if (flag3) {
                                makeCall(mobile_phone);
                            }
                        } else if (view_id.getId() == R.id.homePhone) {
                            if (flag4) {
                                makeCall(home_phone);
                            }
                        }
                    } else
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                "Please Grant Permissions to make call",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    SINGLE_REQUEST);
                                        }
                                    }
                                }).show();
                }
            }
        }

    }

    /**
     * ACTION_CALL places the call directly without stopping at the dialer, which is why both paths
     * that reach this method have confirmed CALL_PHONE first. For example a mobile_phone of 12345
     * becomes the URI tel:12345.
     */
    private void makeCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

}
