/*
 * Shows a profile header with name and email above a two-tab pager. The header is first filled
 * from the locally stored user record and then refreshed from a POST to the API. onCreateView
 * reads the stored user, the fragment arguments and the saved auth key, then calls intilise, which
 * binds the views and builds the pager adapter from the argument values, so the arguments must be
 * read first. onStart shows the stored details and calls connetserver. Volley passes the reply to
 * onResponse, which hides the spinner, reveals the root layout and hands the text to parse_data.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.ParentProfileAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.omar.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

public class profile_parent_fragment extends Fragment
{
    CircularImageView profile_pic;
    TextView name;
    TextView email;
    ProgressBar progressBar, profile_pic_progress;
    LinearLayout root;
    /**
     * Sent as the Authorization-Key header on each profile request; read from the SHARE_KEY
     * preferences and empty when nothing is stored there.
     */
    private String auth_key;
    Dialog dialog;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface descriptionTypeface;
    /**
     * Taken from the fragment arguments and handed to ParentProfileAdapter; student_id is also the
     * id posted when the user type is not "1".
     */
    private String student_id, module;
    private String full_name;
    private String mail;
    private String type,batch_id;
    private FontTypeface typefaces;
    /**
     * Read from the local user record; decides whether onStart shows the stored details and which
     * parameters getParams sends.
     */
    private String user_type;
    String  uid;
    private Context context;
    private SQLiteHandler db;
    private String db_userId;
    /**
     * Stored name and email, used both for the first header text and to skip label updates when
     * the server returns the same values.
     */
    private String name_;
    private String email_;
    Toolbar toolbar;
    private Typeface subheaderTypeface;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_parent_fragment, container, false);

        //initializing the context
        context = getActivity();

        //initializing the typefaces
        typefaces = new FontTypeface(getActivity());
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();

        //initializing the database
        db = new SQLiteHandler(getActivity());

        //fetching the details of the user from the database
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");

        //closing the database
        db.close();

        // Arguments are optional; without them student_id, module, type and batch_id stay null and
        // are passed on as null to the adapter and the request.
        if (getArguments() != null)
        {
            student_id = getArguments().getString("student_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
            batch_id = getArguments().getString("batch_id");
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

        // Stored details are shown only for user type "1"; other types keep the layout text until
        // parse_data fills the labels from the server.
        if (user_type.equals("1") && name_ != null) {

            //showing the stored details of the user
            name.setText(name_);
            email.setText(email_);
        }

        //fetching the profile from the server
        connetserver();
    }

    /**
     * Queues a POST to appconfig.api_url on the shared appcontroller queue. The listeners run once
     * it finishes, so onStart returns before the header is refreshed, and each onStart queues a
     * new request.
     */
    private void connetserver() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("responzz", response);
                // Both outcomes hide the spinner and reveal the root layout, so after a failure
                // the screen still shows whatever onStart put in the labels.
                progressBar.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this to build the POST body. User type "1" sends its own uid with
                // type "1"; any other type sends the student_id argument with type "3". Every
                // request carries tag=profile.
                Map<String, String> map = new HashMap<>();
                if (user_type.equals("1")) {
                    map.put("uid", uid);
                    map.put("type", "1");
                } else {
                    map.put("id", student_id);
                    map.put("type", "3");
                }
                map.put("tag", "profile");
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
     * Expects a JSON object with string fields name and email. getString throws on a missing key
     * and the catch below swallows it, so a reply without name changes neither label, while one
     * without email still updates the name first.
     */
    public void parse_data(String response)
    {
        try
        {
            JSONObject profile = new JSONObject(response);

            //name
            if(!TextUtils.isEmpty(profile.getString("name")))
            {
                // A label is written only when the server value differs from the stored one. For
                // example, stored "A" and server "A" leaves the label as onStart set it, while
                // server "B" replaces it with "B".
                if(!profile.getString("name").equals(name_)) {
                    name.setText(profile.getString("name"));
                }
            }

            //email
            if(!TextUtils.isEmpty(profile.getString("email")))
            {
                if(!profile.getString("email").equals(email_)) {
                    email.setText(profile.getString("email"));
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
        // Must run before onStart and before any response arrives, since both use the views bound
        // here.
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);

        name.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);

        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);

        root = (LinearLayout) view.findViewById(R.id.root);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Two tabs are added here, so getTabCount passes 2 to the adapter as its count.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.student)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The argument values are captured at construction, which is why onCreateView reads them
        // before calling intilise.
        final PagerAdapter pagerAdapter = new ParentProfileAdapter (getChildFragmentManager(), tabLayout.getTabCount() ,student_id,module,type, batch_id);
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

}
