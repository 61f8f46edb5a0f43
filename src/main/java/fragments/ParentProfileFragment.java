/*
 * Shows a parent's profile and lets the user phone the listed numbers. onCreateView reads the auth
 * key from shared preferences and the user's uid and type from the local database, binds and
 * styles the views, then posts a profile request. The response goes to parse_data, which fills
 * each non-empty field. For each phone number it stores the value, sets that number's flag and
 * adds a call icon. A tap on a number records the view in view_id and checks CALL_PHONE, then
 * either dials at once or asks for the permission, and the result handler dials the same number.
 */
package fragments;

import Database.SQLiteHandler;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import support.FontTypeface;

/**
 * A simple {@link Fragment} subclass.
 */
public class ParentProfileFragment extends Fragment implements  View.OnClickListener {

    /**
     * Read from the local user record: "1" makes the profile request by uid, and any other value
     * makes it by student_id.
     */
    private String user_type;
    private String uId;
    /**
     * Taken from the fragment arguments; it is null when no arguments were passed.
     */
    private String student_id;
    private String module;
    private String type;
    /**
     * Sent as the Authorization-Key header; it is an empty string when no key was stored.
     */
    private String auth_key;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface;
    private Typeface descriptionTypeface, tagTypeface;
    /**
     * The number view tapped last; it is kept while the permission request is open and saved by
     * id, so the result handler knows which number to dial.
     */
    private View view_id;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
     * ignores any other code.
     */
    private static final int SINGLE_REQUEST = 125;
    /**
     * Set true in parse_data when the matching number (mobile, office 1, office 2) is non-empty;
     * until then taps on that number are ignored.
     */
    boolean flag1=false;
    boolean flag2=false;
    boolean flag3=false;
    private TextView moblie_no,occuption,income,education,country,state,city,office_address_1,office_address_2,office_no_1,office_no_2,dob;
    /**
     * Raw numbers kept for dialling; they stay empty until parse_data finds them, and the flags
     * stop an empty one from being dialled.
     */
    private String moblie_no_="";
    private String office_phone_1_="";
    private String office_phone_2_="";
    public ParentProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_parent_profile, container, false);
        typeface=new FontTypeface(getActivity());
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
        tagTypeface=typeface.getTagTypeface();

        SharedPreferences prefs_auth=getActivity().getSharedPreferences("SHARE_KEY",getActivity().MODE_PRIVATE);
        auth_key=prefs_auth.getString("AUTH_KEY","");
        SQLiteHandler db = new SQLiteHandler(getActivity());
        // The database is opened only to read these two values and is closed right after.
        HashMap<String, String> user = db.getUserDetails();
        user_type=user.get("user_type");
        uId=user.get("uid");
        db.close();
        if(getArguments()!=null){
            student_id=getArguments().getString("student_id");
            module=getArguments().getString("module");
            type=getArguments().getString("type");
        }
        // Views must be bound before view_id is restored and before the request is sent, since
        // parse_data writes into them.
        initialise(view);
        // A fragment rebuilt while the call permission dialog showed gets back the tapped number.
        if(savedInstanceState!=null){
            view_id=view.findViewById(savedInstanceState.getInt("view_id",View.NO_ID));
        }
        // The request is asynchronous, so the view is returned at once and filled in when the
        // response arrives.
        connetserver();
        return view;
    }

    /**
     * Binds the twelve value views, two headers and twelve labels and applies the typefaces. Only
     * the three phone views are registered for clicks, so the rest of the profile does not respond
     * to taps.
     */
    private void initialise(View view) {

        dob=(TextView) view.findViewById(R.id.dob);
        dob.setTypeface(descriptionTypeface);

        education=(TextView) view.findViewById(R.id.education);
        education.setTypeface(descriptionTypeface);

        occuption=(TextView) view.findViewById(R.id.occuption);
        occuption.setTypeface(descriptionTypeface);

        income=(TextView) view.findViewById(R.id.income);
        income.setTypeface(descriptionTypeface);

        moblie_no=(TextView) view.findViewById(R.id.moblie_no);
        moblie_no.setTypeface(descriptionTypeface);



        office_no_1=(TextView) view.findViewById(R.id.office_no_1);
        office_no_1.setTypeface(descriptionTypeface);


        office_no_2=(TextView) view.findViewById(R.id.office_no_2);
        office_no_2.setTypeface(descriptionTypeface);

        office_address_1=(TextView) view.findViewById(R.id.office_address_1);
        office_address_1.setTypeface(descriptionTypeface);


        office_address_2=(TextView) view.findViewById(R.id.office_address_2);
        office_address_2.setTypeface(descriptionTypeface);
        city=(TextView) view.findViewById(R.id.city);
        city.setTypeface(descriptionTypeface);

        state=(TextView) view.findViewById(R.id.state);
        state.setTypeface(descriptionTypeface);
        country=(TextView) view.findViewById(R.id.country);
        country.setTypeface(descriptionTypeface);




        TextView header1=(TextView)view.findViewById(R.id.header1);
        TextView header2=(TextView)view.findViewById(R.id.header2);

        TextView label1=(TextView)view.findViewById(R.id.label1);
        TextView label2=(TextView)view.findViewById(R.id.label2);
        TextView label3=(TextView)view.findViewById(R.id.label3);
        TextView label4=(TextView)view.findViewById(R.id.label4);
        TextView label5=(TextView)view.findViewById(R.id.label5);
        TextView label6=(TextView)view.findViewById(R.id.label6);
        TextView label7=(TextView)view.findViewById(R.id.label7);
        TextView label8=(TextView)view.findViewById(R.id.label8);
        TextView label9=(TextView)view.findViewById(R.id.label9);
        TextView label10=(TextView)view.findViewById(R.id.label10);
        TextView label11=(TextView)view.findViewById(R.id.label11);
        TextView label12=(TextView)view.findViewById(R.id.label12);

        header1.setTypeface(headerTypeface);
        header2.setTypeface(headerTypeface);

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

        moblie_no.setOnClickListener(this);
        office_no_1.setOnClickListener(this);
        office_no_2.setOnClickListener(this);


    }

    /**
     * Builds a POST to the API url, with body and headers supplied through the overrides below,
     * then queues it on the shared request queue.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("respon",response);
                // Hands the raw body to parse_data, which expects one JSON object of profile
                // fields.
                parse_data(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Example: user_type "1" with uid "42" sends uid=42, type=1, tag=profile, while
                // any other type with student_id "42" sends id=42, type=3, tag=profile.
                if(user_type.equals("1")) {
                    params.put("uid", uId);
                    params.put("type","1");
                }else {
                    params.put("id", student_id);
                    params.put("type","3");
                }
                params.put("tag","profile");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String > headers=new HashMap<String, String>();
                // The stored auth key goes out on every profile request under this header name.
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Reads each field by key and writes it only when non-empty, so an empty value leaves the
     * layout's own text in place. getString throws when a key is absent, which jumps to the catch
     * and leaves every later field in this order unset.
     */
    public void parse_data(String response){
        try{
            JSONObject respObj = new JSONObject(response);

            if(!TextUtils.isEmpty(respObj.getString("dob")))
                dob.setText(respObj.getString("dob"));

            if(!TextUtils.isEmpty(respObj.getString("education")))
                education.setText(respObj.getString("education"));

            if(!TextUtils.isEmpty(respObj.getString("income")))
                income.setText(respObj.getString("income"));

            if(!TextUtils.isEmpty(respObj.getString("moblie_no"))){
                moblie_no.setText(respObj.getString("moblie_no"));
                // The flag and the stored number are set together, so a later tap dials exactly
                // the number shown.
                flag1=true;
                moblie_no_=respObj.getString("moblie_no");
                // setCompoundDrawables uses the drawable's own bounds, so they are set to 60x60
                // pixels first; the icon goes on the right-hand side of the number.
                Drawable img = getActivity().getResources().getDrawable( R.drawable.call_icon );
                img.setBounds( 0, 0, 60, 60 );
                moblie_no.setCompoundDrawables( null, null, img, null );
            }

            if(!TextUtils.isEmpty(respObj.getString("office_phone_1"))){
                office_no_1.setText(respObj.getString("office_phone_1"));
                flag2=true;
                office_phone_1_=respObj.getString("office_phone_1");
                Drawable img = getActivity().getResources().getDrawable( R.drawable.call_icon );
                img.setBounds( 0, 0, 60, 60 );
                office_no_1.setCompoundDrawables( null, null, img, null );
            }

            if(!TextUtils.isEmpty(respObj.getString("office_phone_2"))) {
                office_no_2.setText(respObj.getString("office_phone_2"));
                flag3=true;
                office_phone_2_=respObj.getString("office_phone_2");
                Drawable img = getActivity().getResources().getDrawable( R.drawable.call_icon );
                img.setBounds( 0, 0, 60, 60 );
                office_no_2.setCompoundDrawables( null, null, img, null );

            }

            if(!TextUtils.isEmpty(respObj.getString("office_address_1")))
                office_address_1.setText(respObj.getString("office_address_1"));

            if(!TextUtils.isEmpty(respObj.getString("office_address_2")))
                office_address_2.setText(respObj.getString("office_address_2"));

            if(!TextUtils.isEmpty(respObj.getString("city")))
                city.setText(respObj.getString("city"));

            if(!TextUtils.isEmpty(respObj.getString("state")))
                state.setText(respObj.getString("state"));

            if(!TextUtils.isEmpty(respObj.getString("country")))
                country.setText(respObj.getString("country"));


            if(!TextUtils.isEmpty(respObj.getString("occuption")))
                occuption.setText(respObj.getString("occuption"));


        }catch (Exception e){
            // A parse failure is only logged; fields written before it keep their values.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tapped view is stored by its id because a View cannot go into a Bundle; onCreateView
        // looks it up again from that id.
        super.onSaveInstanceState(outState);
        // With no tap yet nothing is stored, so the lookup in onCreateView uses View.NO_ID, which
        // finds no view.
        if(view_id!=null){
            outState.putInt("view_id",view_id.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Recorded before the permission check so the result handler, which receives no view, can
        // tell which number was tapped.
        view_id=v;
        // A tap on a number that parse_data has not filled does nothing.
        if(v.getId()==R.id.moblie_no){
            if(flag1){
                checkSinglePermission(v);

            }
        }else if (v.getId()==R.id.office_no_1){
            if(flag2){
                checkSinglePermission(v);
            }
        }else if(v.getId()==R.id.office_no_2){
            if(flag3){
                checkSinglePermission(v);
            }
        }
    }






    /**
     * Dials at once when CALL_PHONE is already granted; otherwise it asks for the permission and
     * leaves the call to onRequestPermissionsResult. Example: a first tap without permission goes
     * straight to the system dialog, but after a denial the rationale check is true, so a Snackbar
     * offers an ENABLE action that asks again.
     */
    private void checkSinglePermission(View view) {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fragment's own requestPermissions is used, so the result
                                // comes back to this fragment's onRequestPermissionsResult; it is
                                // only called from API 23 on.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission
                                            .CALL_PHONE}, SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                }
            }
        } else {


            // The flags are checked again so that only a number parse_data filled is dialled.
            if(view.getId()==R.id.moblie_no){
                if(flag1){
                    makeCall(moblie_no_);
                }
            }else if (view.getId()==R.id.office_no_1){
                if(flag2){
                    makeCall(office_phone_1_);
                }
            }else if(view.getId()==R.id.office_no_2){
                if(flag3){
                    makeCall(office_phone_2_);
                }
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Example: if the user denies, grantResults[0] is PERMISSION_DENIED and a Snackbar offers
        // to ask again; an empty array, as when the request is interrupted, does nothing.
        boolean allowed = false;
        switch (requestCode) {
            case SINGLE_REQUEST:
                if (grantResults.length > 0) {
                    // Only the first result is read because this code requests exactly one
                    // permission, CALL_PHONE.
                    allowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (allowed) {


                        // view_id was set in onClick before any request, or restored when the
                        // fragment was rebuilt, so it names the number the user tapped.
                        if(view_id.getId()==R.id.moblie_no){
                            if(flag1){
                                makeCall(moblie_no_);
                            }
                        }else if (view_id.getId()==R.id.office_no_1){
                            if(flag2){
                                makeCall(office_phone_1_);
                            }
                        }else if(view_id.getId()==R.id.office_no_2){
                            if(flag3){
                                makeCall(office_phone_2_);
                            }
                        }


                    } else {
                        // The ENABLE action asks again with the same code, so a later grant comes
                        // back here and dials.
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                "Please Grant Permissions to make call",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission
                                                    .CALL_PHONE}, SINGLE_REQUEST);
                                        }
                                    }
                                }).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_CALL places the call without a confirm screen, which is why CALL_PHONE is needed; the
     * number is appended to "tel:" as it is.
     */
    private void makeCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }
}
