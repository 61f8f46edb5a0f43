/*
 * Shows a profile header with name, admission number and profile picture above a two-tab pager.
 * The header comes first from the stored user record and the saved image URL, then from a POST to
 * the API. onCreateView reads the stored user, the fragment arguments and the auth key, then
 * intilise binds the views and builds the pager adapter from those arguments. onStart shows the
 * stored name and picture for user type "2" and calls connetserver, whose reply goes through
 * parse_data. parse_data compares the server image with user_image, which onStart loaded, and for
 * user type "2" saves a changed URL to the IMAGE_MODE preferences so the next onStart can show it
 * at once.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.StudentProfileAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

public class profile_student_fragment extends Fragment implements View.OnClickListener
{
    CircularImageView profile_pic;
    TextView name;
    TextView admission_no;
    ProgressBar progressBar, profile_pic_progress;
    LinearLayout root;
    private String auth_key;
    Dialog dialog;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface descriptionTypeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    /**
     * Fragment arguments passed to StudentProfileAdapter; student_id is also the id posted when
     * the user type is not "2".
     */
    private String student_id,module;
    private Typeface tagTypeface;
    private String type,batch_id;
    private FontTypeface typefaces;
    private String user_type;
    String  uid;
    /**
     * Replaced in onStart by the URL saved in the IMAGE_MODE preferences, or an empty string if
     * none is saved; parse_data and showDialog read it after that.
     */
    private String user_image = " ";
    /**
     * Image URL from the latest response; compared with user_image to decide whether to reload the
     * picture and save the URL.
     */
    private String new_image = " ";
    private Context context;
    private SQLiteHandler db;
    private String db_userId;
    private String name_;
    private String email_;
    Toolbar toolbar;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_student_fragment, container, false);

        //initializing the context
        context = getActivity();

        //initializing the database
        db = new SQLiteHandler(getActivity());

        //fetching the details of the user from the database
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");

        //closing the database
        db.close();

        //initializing the typefaces
        typefaces = new FontTypeface(getActivity());
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        // Arguments are optional; without them student_id, module, batch_id and type stay null and
        // are passed on as null to the adapter and the request.
        if (getArguments() != null)
        {
            student_id = getArguments().getString("student_id");
            Log.e("idi2", "" + student_id);
            module = getArguments().getString("module");
            batch_id = getArguments().getString("batch_id");
            type = getArguments().getString("type");
        }

        //fetching the auth key from the preferences and storing it in the variable
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");

        //initialization of the root layout
        root = (LinearLayout) view.findViewById(R.id.root);

        //function for the initializaion of the views
        intilise(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //taking the user image and storing it in the variable
        user_image = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", "");

        // Only user type "2" gets the stored name and saved picture right away; other types wait
        // for the server reply.
        if (user_type.equals("2"))
        {
            //showing the stored name of the user
            name.setText(name_);

            //show the stored profile pic
            if(user_image != null && !user_image.equals("")) {
                // Skipped when no URL is saved, leaving the layout's own image; dontAnimate drops
                // Glide's transition, and the placeholder shows while the image loads.
                Glide.with(getActivity()).load(user_image).dontAnimate().placeholder(R.drawable.profile_head).into(profile_pic);
            }
        }

        //fetching the profile from the server
        connetserver();
    }

    /**
     * Queues a POST to appconfig.api_url on the shared appcontroller queue; the listeners run
     * after onStart has returned, and each onStart sends a fresh request.
     */
    private void connetserver()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String response) {
                Log.e("data",response);
                progressBar.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Unlike success, a failure hides the root layout as well as the spinner, so the
                // screen shows neither header nor tabs.
                root.setVisibility(View.GONE);

                // Any exception from building the toast, such as getActivity() returning null once
                // the fragment is detached, is swallowed so it does not leave the Volley callback.
                try {
                    Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
                } catch (Exception e)
                {}
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // User type "2" sends its own uid with type "1"; other types send the student_id
                // argument with type "2". If user_type is null, equals throws before any entry is
                // added, and the catch returns an empty map.
                Map<String, String> map = new HashMap<>();
                try {
                    if (user_type.equals("2")) {
                        map.put("uid", uid);
                        map.put("type", "1");
                        map.put("tag", "profile");
                    } else {
                        map.put("id", student_id);
                        map.put("type", "2");
                        map.put("tag", "profile");
                    }
                } catch (NullPointerException e)
                {}

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Attached to every request, even when the stored key is empty.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects name, admission_no and optionally image. getString throws on a missing name or
     * admission_no, and the catch skips everything after that point, so the fields are applied in
     * order: name, then admission number, then picture.
     */
    public void parse_data(String response)
    {
        try
        {
            //json object
            JSONObject profile = new JSONObject(response);
            //name
            Log.e("name", profile.getString("name"));
            if (!TextUtils.isEmpty(profile.getString("name"))) {

                // When the server name is non-empty the label is always written: with the server
                // value if it differs, otherwise with the stored name.
                if (!profile.getString("name").equals(name_)) {
                    name.setText(profile.getString("name"));
                }

                else {
                    name.setText(name_);
                }
            }

            //admission no
            if (!TextUtils.isEmpty(profile.getString("admission_no"))) {
                // The prefix comes from the admission_no string resource; a value of 1024 shows as
                // that label followed by " : 1024".
                admission_no.setText(getString(R.string.admission_no) + " : " +profile.getString("admission_no"));
            }

            //profile pic
            if (profile.has("image")) {

                //fetching the image url for the image variable
                new_image = profile.getString("image");

                // Example: saved URL empty and server URL present means they differ, so the new
                // image loads and, for user type "2", the URL is saved; the next onStart then
                // loads it from the preferences before the request returns.
                if (!new_image.equals(user_image))
                {
                    //loading the image from the url to the imageview for the profile picture
                    Glide.with(getActivity()).load(new_image).dontAnimate().placeholder(R.drawable.profile_head).into(profile_pic);

                    //saving the image url to the preferences, which hold the user's own photo only
                    if (user_type.equals("2")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit();
                        editor.putString("IMAGE_URL", new_image);
                        // commit writes the preference synchronously on this thread, unlike apply.
                        editor.commit();
                    }
                }

                else
                {
                    // When the URLs match, user type "2" already has the picture from onStart, so
                    // only other types load it here.
                    if (!user_type.equals("2")) {
                        Glide.with(getActivity()).load(user_image).dontAnimate().placeholder(R.drawable.profile_head).into(profile_pic);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //function for the initializaion of the views
    private void intilise(View view)
    {
        //the id of the profile image will go here
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);

        //initialize the text views
        name = (TextView) view.findViewById(R.id.name);
        admission_no = (TextView) view.findViewById(R.id.admissionno);

        //setting the typeface of the text views
        name.setTypeface(headerTypeface);
        admission_no.setTypeface(subheaderTypeface);


        //initialize the progress bar
        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);

        //initialize the root layout
        root = (LinearLayout) view.findViewById(R.id.root);

        //initialize the progress bar and the tabs
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The picture uses this fragment as its click listener, so taps arrive in onClick.
        profile_pic.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        // Two tabs are added here, so getTabCount passes 2 to the adapter as its count.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.academic)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The argument values are captured at construction, which is why onCreateView reads them
        // before calling intilise.
        final PagerAdapter pagerAdapter = new StudentProfileAdapter (getChildFragmentManager(), tabLayout.getTabCount(),student_id,module,type, batch_id);
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the tab indicator through this listener, and the tab listener below moves
        // the pager on taps, keeping the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //function to show the full profile image in a dialog
    private void showDialog() {
        // The popup shows user_image, the URL read from the preferences in onStart, not new_image;
        // with no saved URL the popup keeps its layout image.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.image_popup_layout);
        // Lets a touch outside close the dialog as well as the close button.
        dialog.setCanceledOnTouchOutside(true);
        ImageView popup_image = (ImageView) dialog.findViewById(R.id.popup_image);
        if(user_image != null && !user_image.equals("")) {
            Glide.with(getActivity()).load(user_image).dontAnimate().placeholder(R.drawable.user_icon).into(popup_image);
        }
        ImageButton close = (ImageButton) dialog.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background leaves only the popup layout visible, without the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    //function to implement the click listeners on the layout views
    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id; the profile picture is the only view given this
        // listener in intilise.
        switch (v.getId())
        {
            case R.id.profile:
            {
            }
            break;
        }
    }
}
