/*
 * Shows one student's profile: on view creation it reads the logged-in user from the local SQLite
 * store, the fragment arguments and two shared preference files, binds and styles the layout's
 * views, then posts a profile request through the app's Volley queue. The JSON reply fills the
 * detail fields, turns non-empty phone numbers into tappable call targets and appends one
 * clickable row per parent to student_layout. Taps on phone rows go through the CALL_PHONE
 * permission check before a call is placed. Taps on parent rows open CommonProfileActivity unless
 * user_type is "1". The last tapped view is kept in view_id so the permission result, which
 * arrives later, knows which number to dial.
 */
package fragments;

import Database.SQLiteHandler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.CommonProfileActivity;
import com.jaltetor.omar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

public class StudentProfileFragment extends Fragment implements View.OnClickListener
{
    /**
     * Source of the four typefaces below, which are loaded in onCreateView before initialise
     * applies them to the views.
     */
    private FontTypeface typefaces;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;

    private SharedPreferences prefs;

    /**
     * Value views filled by parseProfileJson; the two phone views also act as click targets for
     * placing calls.
     */
    private TextView nationalstudent_id,nationality,zipCodeTextView,phoneNumberTextView,phone2TextView,admission_date,dob,blood_group,
            birthplace,email,city,state,country,gender,religion,
            language,category,address1TextView,address2TextView,message_label, primary_contact, emergency_contact;

    /**
     * auth_key goes out as the request header, student_id is sent when user_type is not "2", and
     * batch_id is passed on to CommonProfileActivity.
     */
    private String auth_key, student_id, user_type, batch_id;
    /**
     * uid identifies the logged-in user and is the request parameter when user_type is "2".
     */
    private String uid,module,studentId;

    /**
     * Container that parseProfileJson appends one TextView per parent to.
     */
    private LinearLayout student_layout;

    // Request code for the call permission
    private static final int SINGLE_REQUEST = 125;
    private TextView textview1, textview2, textview3;
    private String type;
    /**
     * Each flag becomes true only when the matching phone number in the reply is non-empty;
     * onClick, checkSinglePermission and the permission callback all check it before dialing.
     */
    boolean flag1 = false, flag2 = false;

    /**
     * Numbers to dial, stored together with their flags; they stay empty until a reply with phone
     * values arrives.
     */
    private String number1 = "";
    private String number2 = "";

    /**
     * Last clicked view, read after the permission dialog closes; onSaveInstanceState stores only
     * its id.
     */
    private View view_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragement_view = inflater.inflate(R.layout.fragment_student_profile, container, false);


        // The handle is closed right after the user details are read, since nothing else here uses
        // the database.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        // Must come before initialise, which applies these typefaces; running it later would style
        // views with null typefaces.
        typefaces = new FontTypeface(getActivity());
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        // Without arguments, student_id, module, batch_id and type stay null.
        if (getArguments()!=null)
        {
            student_id = getArguments().getString("student_id");
            module=getArguments().getString("module");
            batch_id =getArguments().getString("batch_id");
            type=getArguments().getString("type");
        }

        // Falls back to an empty string when no key is stored, so the header is always present.
        auth_key=getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY","");
        studentId=getActivity().getSharedPreferences("MODE",Context.MODE_PRIVATE).getString("ID","");
        initialise(fragement_view);
        // A fragment rebuilt while the call permission dialog showed gets back the tapped number.
        if (savedInstanceState != null)
        {
            // With no saved id the lookup gets View.NO_ID and finds no view. Parent rows are only
            // added after the server replies, so at this point only ids from the inflated layout,
            // such as the phone views, can be found.
            view_id = fragement_view.findViewById(savedInstanceState.getInt("view_id", View.NO_ID));
        }
        // Sent after initialise so the reply handlers find every view already bound.
        connetserver();
        return fragement_view;
    }

    /**
     * Posts the profile request to appconfig.api_url with form parameters from getParams and the
     * auth header from getHeaders. Volley delivers the reply or error on the main thread, where it
     * updates views directly.
     */
    private void connetserver()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e("data", response);
                        try
                        {
                            // parseProfileJson catches its own exceptions, so a malformed reply
                            // leaves fields unset instead of crashing.
                            parseProfileJson(response);
                        }
                        catch (NullPointerException e){}
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A reply can arrive after the fragment is detached; returning early keeps
                        // the Toast from getting a null context.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {

                // Example: user_type "2" sends {uid, type=1, tag=profile}; any other value sends
                // {id=student_id, type=2, tag=profile}. If user_type is null, equals throws before
                // any put, and the catch returns an empty map.
                Map<String, String> params = new HashMap<>();
                try {
                    if (user_type.equals("2")) {
                        params.put("uid", uid);
                        params.put("type", "1");
                        params.put("tag", "profile");
                    } else {
                        params.put("id", student_id);
                        params.put("type", "2");
                        params.put("tag", "profile");
                    }
                }catch (NullPointerException e){}
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Sends the stored auth key, or an empty string when none was saved.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Queued on the app-wide singleton queue, which runs the request off the main thread.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Binds every view by id and sets its typeface: section headings use the header face, field
     * labels the subheader face and values the description face. Must run after the typefaces are
     * loaded.
     */
    private void initialise(View view_object)
    {
        admission_date = (TextView)view_object.findViewById(R.id.admissiondate);
        dob = (TextView)view_object.findViewById(R.id.dob);
        blood_group = (TextView)view_object.findViewById(R.id.blood_group);
        birthplace = (TextView)view_object.findViewById(R.id.birthPalce);
        email = (TextView)view_object.findViewById(R.id.email);
        city = (TextView)view_object.findViewById(R.id.city);
        state = (TextView)view_object.findViewById(R.id.state);
        country = (TextView)view_object.findViewById(R.id.country);
        gender= (TextView)view_object.findViewById(R.id.gender);
        language = (TextView)view_object.findViewById(R.id.language);
        religion = (TextView)view_object.findViewById(R.id.religion);
        category= (TextView)view_object.findViewById(R.id.studentcategory);
        nationality= (TextView)view_object.findViewById(R.id.nationality);
        student_layout = (LinearLayout)view_object.findViewById(R.id.student_layout);
        zipCodeTextView = (TextView)view_object.findViewById(R.id.zipCodeTextView);
        phoneNumberTextView = (TextView)view_object.findViewById(R.id.phoneNumberTextView);
        phone2TextView = (TextView)view_object.findViewById(R.id.phone2TextView);
        address1TextView = (TextView)view_object.findViewById(R.id.address1TextView);
        address2TextView = (TextView)view_object.findViewById(R.id.address2TextView);
        nationalstudent_id = (TextView)view_object.findViewById(R.id.nationalstudentid);
        message_label = (TextView)view_object.findViewById(R.id.message_label);
        message_label.setTypeface(descriptionTypeface);
        textview1 = (TextView) view_object.findViewById(R.id.textview1);
        textview1.setTypeface(headerTypeface);
        textview2 = (TextView) view_object.findViewById(R.id.textview2);
        textview2.setTypeface(subheaderTypeface);
        textview3 = (TextView) view_object.findViewById(R.id.textview3);
        textview3.setTypeface(subheaderTypeface);

        primary_contact = (TextView) view_object.findViewById(R.id.primary_contact);
        primary_contact.setTypeface(descriptionTypeface);
        emergency_contact = (TextView) view_object.findViewById(R.id.emergency_contact);
        emergency_contact.setTypeface(descriptionTypeface);

        TextView labels=(TextView)view_object.findViewById(R.id.labels);
        labels.setTypeface(headerTypeface);
        TextView labels1=(TextView)view_object.findViewById(R.id.labels1);
        labels1.setTypeface(subheaderTypeface);
        TextView labels2=(TextView)view_object.findViewById(R.id.labels2);
        labels2.setTypeface(subheaderTypeface);
        TextView labels3=(TextView)view_object.findViewById(R.id.labels3);
        labels3.setTypeface(subheaderTypeface);
        TextView labels4=(TextView)view_object.findViewById(R.id.labels4);
        labels4.setTypeface(subheaderTypeface);
        TextView labels5=(TextView)view_object.findViewById(R.id.labels5);
        labels5.setTypeface(subheaderTypeface);
        TextView labels6=(TextView)view_object.findViewById(R.id.labels6);
        labels6.setTypeface(subheaderTypeface);
        TextView labels7=(TextView)view_object.findViewById(R.id.labels7);
        labels7.setTypeface(subheaderTypeface);
        TextView labels8=(TextView)view_object.findViewById(R.id.labels8);
        labels8.setTypeface(subheaderTypeface);
        TextView labels9=(TextView)view_object.findViewById(R.id.labels9);
        labels9.setTypeface(subheaderTypeface);
        TextView labels10=(TextView)view_object.findViewById(R.id.labels10);
        labels10.setTypeface(subheaderTypeface);
        TextView labels11=(TextView)view_object.findViewById(R.id.labels11);
        labels11.setTypeface(headerTypeface);
        TextView labels12=(TextView)view_object.findViewById(R.id.labels12);
        labels12.setTypeface(subheaderTypeface);
        TextView labels13=(TextView)view_object.findViewById(R.id.labels13);
        labels13.setTypeface(subheaderTypeface);
        TextView labels14=(TextView)view_object.findViewById(R.id.labels14);
        labels14.setTypeface(subheaderTypeface);
        TextView labels15=(TextView)view_object.findViewById(R.id.labels15);
        labels15.setTypeface(subheaderTypeface);
        TextView labels16=(TextView)view_object.findViewById(R.id.labels16);
        labels16.setTypeface(subheaderTypeface);
        TextView labels17=(TextView)view_object.findViewById(R.id.labels17);
        labels17.setTypeface(subheaderTypeface);
        TextView labels18=(TextView)view_object.findViewById(R.id.labels18);
        labels18.setTypeface(subheaderTypeface);
        TextView labels19=(TextView)view_object.findViewById(R.id.labels19);
        labels19.setTypeface(subheaderTypeface);
        TextView labels20=(TextView)view_object.findViewById(R.id.labels20);
        labels20.setTypeface(subheaderTypeface);
        TextView guardianlabels=(TextView)view_object.findViewById(R.id.guardianLabel);
        guardianlabels.setTypeface(headerTypeface);
        admission_date.setTypeface(descriptionTypeface);
        dob.setTypeface(descriptionTypeface);
        blood_group.setTypeface(descriptionTypeface);
        birthplace.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);
        city.setTypeface(descriptionTypeface);
        state.setTypeface(descriptionTypeface);
        country.setTypeface(descriptionTypeface);
        gender.setTypeface(descriptionTypeface);
        language.setTypeface(descriptionTypeface);
        religion.setTypeface(descriptionTypeface);
        category.setTypeface(descriptionTypeface);
        nationality.setTypeface(descriptionTypeface);
        zipCodeTextView.setTypeface(descriptionTypeface);
        phoneNumberTextView.setTypeface(descriptionTypeface);
        phone2TextView.setTypeface(descriptionTypeface);
        address1TextView.setTypeface(descriptionTypeface);
        address2TextView.setTypeface(descriptionTypeface);
        nationalstudent_id.setTypeface(descriptionTypeface);

        // Only the phone views are registered here; parent rows register themselves as they are
        // created in parseProfileJson.
        phoneNumberTextView.setOnClickListener(this);
        phone2TextView.setOnClickListener(this);
    }
    /**
     * getString throws JSONException when a key is absent, which jumps to the catch and skips
     * everything after it. Example: a reply without "religion" fills email through
     * national_student_id but leaves religion, phones, the later fields and all parent rows
     * untouched. Empty values are skipped so the layout's default text stays visible.
     */
    private void parseProfileJson(String profile_json)
    {
        try
        {
            Log.e("profile_json",profile_json);


            JSONObject profileJson = new JSONObject(profile_json);
            if(!TextUtils.isEmpty(profileJson.getString("email")))
                email.setText(profileJson.getString("email"));

            if(!TextUtils.isEmpty(profileJson.getString("dob")))
                dob.setText(profileJson.getString("dob"));

            if(!TextUtils.isEmpty(profileJson.getString("gender")))
                gender.setText(profileJson.getString("gender"));

            if(!TextUtils.isEmpty(profileJson.getString("pincode")))
                zipCodeTextView.setText(profileJson.getString("pincode"));

            if(!TextUtils.isEmpty(profileJson.getString("address_line1")))
                address1TextView.setText(profileJson.getString("address_line1"));

            if(!TextUtils.isEmpty(profileJson.getString("address_line2")))
                address2TextView.setText(profileJson.getString("address_line2"));

            if(!TextUtils.isEmpty(profileJson.getString("city")))
                city.setText(profileJson.getString("city"));

            if(!TextUtils.isEmpty(profileJson.getString("state")))
                state.setText(profileJson.getString("state"));

            if(!TextUtils.isEmpty(profileJson.getString("country")))
                country.setText(profileJson.getString("country"));

            if(!TextUtils.isEmpty(profileJson.getString("national_student_id")))
                nationalstudent_id.setText(profileJson.getString("national_student_id"));

            if(!TextUtils.isEmpty(profileJson.getString("religion")))
                religion.setText(profileJson.getString("religion"));

            if(!TextUtils.isEmpty(profileJson.getString("phone1")))
            {
                // Flag, text and stored number are set together, so a tap can dial only a number
                // that is actually shown.
                flag1 = true;
                phoneNumberTextView.setText(profileJson.getString("phone1"));
                number1 = profileJson.getString("phone1");

                // setCompoundDrawables uses the drawable's own bounds, so they are set explicitly
                // to 60 by 60 pixels; the icon goes on the right side.
                Drawable img = getActivity().getResources().getDrawable( R.drawable.call_icon );
                img.setBounds(0, 0, 60, 60);
                phoneNumberTextView.setCompoundDrawables(null, null, img, null);
            }

            if(!TextUtils.isEmpty(profileJson.getString("phone2")))
            {
                // Same handling as phone1, guarded by flag2 and number2.
                phone2TextView.setText(profileJson.getString("phone2"));
                flag2 = true;
                number2 = profileJson.getString("phone2");

                Drawable img = getActivity().getResources().getDrawable( R.drawable.call_icon );
                img.setBounds(0, 0, 60, 60);
                phone2TextView.setCompoundDrawables(null, null, img, null);
            }

            if(!TextUtils.isEmpty(profileJson.getString("admission_date")))
                admission_date.setText(profileJson.getString("admission_date"));

            if(!TextUtils.isEmpty(profileJson.getString("blood_group")))
                blood_group.setText(profileJson.getString("blood_group"));

            if(!TextUtils.isEmpty(profileJson.getString("birth_palce")))
                birthplace.setText(profileJson.getString("birth_palce"));

            if(!TextUtils.isEmpty(profileJson.getString("language")))
                language.setText(profileJson.getString("language"));

            if(!TextUtils.isEmpty(profileJson.getString("category")))
                category.setText(profileJson.getString("category"));

            if(!TextUtils.isEmpty(profileJson.getString("nationality")))
                nationality.setText(profileJson.getString("nationality"));

            if(!TextUtils.isEmpty(profileJson.getString("primary_contact")))
                primary_contact.setText(profileJson.getString("primary_contact"));

            if(!TextUtils.isEmpty(profileJson.getString("emergency_contact")))
            {
                // The literal "Not Assigned" is replaced by the app's not_assigned string
                // resource; any other value is shown as received.
                if(profileJson.getString("emergency_contact").equals("Not Assigned"))
                {
                    emergency_contact.setText(getString(R.string.not_assigned));
                }
                else
                {
                    emergency_contact.setText(profileJson.getString("emergency_contact"));
                }
            }


            // "parents" is required: if it is absent the parse ends here, so neither the message
            // label nor any rows are updated.
            JSONArray parents = profileJson.getJSONArray("parents");

            // The message label is shown only when the array is empty and hidden once there is at
            // least one parent.
            if (parents.length() == 0)
            {
                message_label.setVisibility(View.VISIBLE);
            }
            else
            {
                message_label.setVisibility(View.GONE);
            }

            // Each parent becomes a TextView row. Example:
            // {"id":"17","name":"A","relation":"Father"} gives a view with id 17 and the text "A (
            // Father )". A non-numeric id throws in parseInt, which ends the loop but keeps the
            // rows already added.
            for (int i = 0; i < parents.length(); i++)
            {
                JSONObject row = parents.getJSONObject(i);
                TextView student_ = new TextView(getActivity());
                // The parent id becomes the view id; onClick reads it back as the "id" extra for
                // CommonProfileActivity.
                int id = Integer.parseInt(row.getString("id"));
                student_.setId(id);

                student_.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_see_more, 0, 0, 0);
                student_.setGravity(Gravity.CENTER);

                // An empty relation shows the name alone, without brackets.
                if(!row.getString("relation").equals(""))
                    student_.setText(row.getString("name")+" ( "+row.getString("relation")+" )");
                else
                    student_.setText(row.getString("name"));

                // The fragment itself handles the tap, so onClick sends every parent row to the
                // profile branch.
                student_.setOnClickListener(this);
                student_.setTextColor(Color.parseColor("#428BCA"));
                student_.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                student_layout.addView(student_);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the id is stored, since a View cannot go in the Bundle; onCreateView looks the view
        // up again by this id.
        super.onSaveInstanceState(outState);
        if (view_id != null)
        {
            outState.putInt("view_id", view_id.getId());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Stored before any branch so the permission callback can tell which phone view started
        // the request.
        view_id = v;
        // Phone views dial only when their flag is set, so tapping a phone view with no number
        // does nothing.
        if (v.getId() == R.id.phoneNumberTextView)
        {
            if(flag1)
            {
                checkSinglePermission(v);
            }
        }
        else if (v.getId() == R.id.phone2TextView)
        {
            if(flag2)
            {
                checkSinglePermission(v);
            }
        }
        else if ((v.getId() == R.id.phoneNumberTextView) || (v.getId() == R.id.phone2TextView))
        {

        }
        else if (!user_type.equals("1"))
        {
            // Parent rows open the shared profile screen. Example: tapping the row with id 17
            // sends id "17", module "student_profile", the batch_id from the arguments and type
            // "3".
            Intent intent = new Intent(getActivity(), CommonProfileActivity.class);
            intent.putExtra("id", v.getId() + "");
            intent.putExtra("module", "student_profile" );
            intent.putExtra("batch_id", batch_id);
            intent.putExtra("type","3");
            startActivity(intent);

        }
    }

    /**
     * ACTION_CALL dials at once without showing the dialer, which requires CALL_PHONE;
     * checkSinglePermission and the permission callback confirm it before calling this.
     */
    private void makeCall(String number)
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    /**
     * Three outcomes: with permission granted, the tapped view's number is dialed; if it was
     * denied before and the system suggests a rationale, an indefinite Snackbar offers an ENABLE
     * action that asks again; otherwise the permission is requested straight away.
     * requestPermissions is the fragment's own method, so the result comes back to this fragment's
     * onRequestPermissionsResult.
     */
    private void checkSinglePermission(View v)
    {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Fragment.requestPermissions is only called on API 23 and up,
                                // where runtime permissions exist.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            SINGLE_REQUEST);
                            }
                        });
                snackbar.show();

            } else {

                // Call permission has not been granted yet. Request it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            SINGLE_REQUEST);
            }
        }
        else
        {

            // Flags are checked again so a phone view without a number never dials.
            if (v.getId() == R.id.phoneNumberTextView)
            {
                if(flag1)
                {
                    makeCall(number1);
                }
            }
            else if (v.getId() == R.id.phone2TextView)
            {
                if(flag2)
                {
                    makeCall(number2);
                }
            }

        }

    }
    /**
     * Handles only SINGLE_REQUEST. An empty grantResults, which the platform sends when the
     * request is interrupted, is ignored. Since only CALL_PHONE is requested, grantResults[0] is
     * its result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case SINGLE_REQUEST: {

                if (grantResults.length > 0)
                {
                    boolean phonecall = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (phonecall)
                    {
                        // view_id was set in the last onClick before the permission request, or
                        // restored when the fragment was rebuilt.
                        if (view_id.getId() == R.id.phoneNumberTextView)
                        {
                            if(flag1)
                            {
                                makeCall(number1);
                            }
                        }
                        else if (view_id.getId() == R.id.phone2TextView)
                        {
                            if(flag2)
                            {
                                makeCall(number2);
                            }
                        }
                    }
                    else
                    {
                        // On denial the Snackbar offers ENABLE again, which repeats the request
                        // and comes back through this same method.
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                                    SINGLE_REQUEST);
                                    }
                                });
                        snackbar.show();
                    }
                }
            }
        }
    }
}
