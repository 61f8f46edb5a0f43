/*
 * Shows a profile header (name, email and circular picture) above a two-tab pager built from
 * TeacherProfileAdapter. onCreateView reads the stored user row from SQLiteHandler, the fragment
 * arguments and the saved auth key, then binds the views through intilise. onStart shows the
 * locally known values and posts a profile request on the shared Volley queue. The response goes
 * to parse_data, which overwrites only the values that differ from the local ones and stores the
 * image URL under the "IMAGE_MODE" preferences. When user_type is "3", the stored user's uid is
 * sent; for any other type, the request uses teacher_id.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.TeacherProfileAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

/**
 * Implements View.OnClickListener because intilise registers this fragment as the profile
 * picture's click listener.
 */
public class profile_teacher_fragment extends Fragment implements View.OnClickListener {
    private View view;
    private SQLiteHandler db;
    private FontTypeface typefaces;
    private Typeface subheaderTypeface, descriptionTypeface;
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    LinearLayout root;
    android.support.v7.widget.Toolbar toolbar;
    private String full_name, mail;
    String uid;
    TextView name, email;
    CircularImageView profile_pic;
    ProgressBar progressBar, profile_pic_progress;
    Dialog dialog;
    private String user_type;
    private String db_userId;
    private String name_, email_;
    private String auth_key;
    private String user_image;
    private String new_image = "";
    /**
     * These come from the fragment arguments and stay null when none are passed. All three go to
     * the pager adapter, and teacher_id is also the request id for user types other than "3".
     */
    private String teacher_id, module, type;
    private String studentId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain root, profile, name, email, tabs, viewpager and both
        // progress bars, because intilise calls methods on most of these lookups without null
        // checks.
        view = inflater.inflate(R.layout.profile_parent_fragment, container, false);
        context = getActivity();
        typefaces = new FontTypeface(getActivity());
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();

        db = new SQLiteHandler(getActivity());
        // A single snapshot of the local user row. Its name, email and type are compared later
        // against the server response in parse_data.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");

        db.close();
        // The arguments must be read before intilise runs, because the pager adapter is built
        // there from teacher_id, module and type.
        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
        Log.e("idi2", "" + teacher_id);
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // Falls back to an empty string when no key is saved. The value is sent unchanged in the
        // Authorization-Key header.
        auth_key = prefs.getString("AUTH_KEY", "");
        root = (LinearLayout)view.findViewById(R.id.root);
        intilise(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment re-reads the cached URL and sends a
        // fresh request.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
        user_image = mPrefs.getString("IMAGE_URL", "");
        // Only for user_type "3" are the header values filled from the local row. Other types keep
        // the layout defaults until the response arrives.
        if (user_type.equals("3")) {
            name.setText(name_);
            email.setText(email_);
            // An empty URL skips Glide, so the layout's own image stays in place.
            if (user_image != null && !user_image.equals("")) {
                Glide.with(getActivity()).load(user_image)
                        .placeholder(R.drawable.profile_head)
                        .dontAnimate()
                        .into(profile_pic);
            }
        }

        // The request is sent after the local values are shown, so parse_data can compare the
        // server values against name_, email_ and user_image.
        connetserver();
    }

    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("responzz", response);
                        // Both callbacks hide the spinner and reveal root. The page therefore
                        // appears even when the request fails, showing only the locally known
                        // values.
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
                // Own profile by uid, otherwise the given teacher's profile by id
                Map<String, String> map = new HashMap<>();
                // Example: user_type "3" with uid "u1" sends uid=u1, type=1, tag=profile. Any
                // other type sends id=teacher_id, type=4, tag=profile.
                if (user_type.equals("3")) {
                    map.put("uid", uid);
                    map.put("type", "1");
                    map.put("tag", "profile");
                } else {
                    map.put("id", teacher_id);
                    map.put("type", "4");
                    map.put("tag", "profile");
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Authorization-Key", auth_key);
                return map;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    public void parse_data(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getString throws when a key is absent, and the catch block then skips everything
            // after it. For example, a response without "email" still updates the name but leaves
            // the picture untouched.
            if (!TextUtils.isEmpty(jsonObject.getString("name"))) {
                // Text is written only when it differs from the local copy. An equal value leaves
                // whatever onStart already put in the view.
                if (!jsonObject.getString("name").equals(name_))
                    name.setText(jsonObject.getString("name"));
            }
            if (!TextUtils.isEmpty(jsonObject.getString("email"))) {
                if (!jsonObject.getString("email").equals(email_))
                    email.setText(jsonObject.getString("email"));
            }
            // The server image URL is written to the IMAGE_MODE cache whenever it changes, for the
            // teacher's own profile only. That key is the same one onStart reads for her image.
            if (jsonObject.has("image")) {
                new_image = jsonObject.getString("image");
                // Example: the cache holds "a.jpg" and the server returns "b.jpg". The fragment
                // then loads "b.jpg", and for user_type "3" it saves "b.jpg", so the next onStart
                // shows it without waiting.
                if (!new_image.equals(user_image)) {
                    Glide.with(getActivity()).load(new_image)
                            .placeholder(R.drawable.profile_head)
                            .dontAnimate()
                            .into(profile_pic);
                    if (user_type.equals("3")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit();
                        editor.putString("IMAGE_URL", new_image);
                        editor.commit();
                    }
                } else {
                    // When the URLs match, onStart has already loaded the image for user_type "3",
                    // so only the other types load it here.
                    if (!user_type.equals("3")) {
                        Glide.with(getActivity()).load(user_image)
                                .placeholder(R.drawable.profile_head)
                                .dontAnimate()
                                .into(profile_pic);
                    }
                }
            }

        } catch (Exception e) {
            // Parse or view errors are only printed. The screen keeps what was already shown.
            e.printStackTrace();
        }
    }

    /**
     * Binds the header views and builds the tabs. It runs after the arguments are read, so the
     * adapter receives their values.
     */
    private void intilise(View view) {
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);
        name.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);
        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);
        root = (LinearLayout)view.findViewById(R.id.root);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        profile_pic.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Both tabs are added before the adapter is created, so getTabCount passes 2 as the page
        // count.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.academic)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final PagerAdapter adapter = new TeacherProfileAdapter
                (getChildFragmentManager(), tabLayout.getTabCount(), teacher_id, module, type);
        viewPager.setAdapter(adapter);
        // Together with the tab listener below, this keeps the pager and tabs in step both ways:
        // swiping selects the matching tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

    private void showDialog() {
        // Popup showing the cached profile image
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.image_popup_layout);

        ImageView image;
        image = (ImageView) dialog.findViewById(R.id.popup_image);
        Bitmap bitmap;
        // The bitmap cache is keyed by teacher_id when one was passed and by uid otherwise. On a
        // cache miss, the user_icon drawable is shown as the background.
        if (teacher_id != null) {
            bitmap = appcontroller.getInstance().getLruBitmapCache().get(teacher_id);
        } else {
            bitmap = appcontroller.getInstance().getLruBitmapCache().get(uid);
        }
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {

            image.setBackgroundResource(R.drawable.user_icon);
        }
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets only the popup layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile:
                break;
        }
    }
}
