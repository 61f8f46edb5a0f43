package com.jaltetor.omar;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import fragments.AdminModuleFragment;
import fragments.CustomModuleFragment;
import fragments.ParentModuleFragment;
import fragments.StudentModuleFragment;
import fragments.TeacherModuleFragment;

import java.util.HashMap;
import java.util.Locale;

import menu_items.profile_parent_fragment;
import menu_items.profile_student_fragment;
import menu_items.profile_teacher_fragment;

import upload_documents.setting_module_fragment;

/**
 * The signed-in home screen: a bottom bar of tabs over one fragment container. The tabs are home
 * (the module grid of the user's type), notifications (the feed), profile (types 1 to 3 only) and
 * settings, in the order setting_module_fragment retitles them by position.
 *
 * A screen brings this one back with the extra "FRAGMENT", String.valueOf of a tab id, to open that
 * tab; without it the first tab opens. The extras "help", "module" and "uid" are accepted and
 * change nothing.
 */
public class UserHomeActivity extends AppCompatActivity {

    private BottomBar bottomBar;
    private String user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // login applies the saved language only when it runs; this keeps it when the app is
        // started again straight into this screen.
        SessionManager sessionManager = new SessionManager(this);
        String language = sessionManager.get_language();
        // The comparison is exact and case-sensitive, while configlocalea lowercases. So "EN" is
        // still applied, as locale en.
        if (!language.equals("en")) {
            configlocalea(language);
        }

        // The locale is set before the layout is inflated, so the layout's strings come out in
        // that language.
        setContentView(R.layout.activity_user_home);

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // user_type is read once. The tab set here and every fragment choice in displayView depend
        // on it.
        user_type = user.get("user_type");
        db.close();

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        // Parents, students and teachers have a profile tab; admins do not.
        if (user_type.equals("1") || user_type.equals("2") || user_type.equals("3")) {
            // Types 1 to 3 get the profile tab set. Every other type, including 4 and 6, gets the
            // plain set.
            bottomBar.setItems(R.xml.bottombar_tabs_profile);
        } else {
            bottomBar.setItems(R.xml.bottombar_tabs);
        }

        // The requested tab is chosen before the listener is set, so only that tab's fragment is
        // made: setting the listener reports the current tab at once.
        int requested = requested_tab(getIntent());
        if (requested != 0) {
            bottomBar.selectTabWithId(requested);
        }

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                displayView(tabId);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later calls to getIntent return these extras instead of the first
        // intent's.
        setIntent(intent);

        int requested = requested_tab(intent);
        // A missing or unknown tab leaves the current tab as it is.
        if (requested != 0) {
            bottomBar.selectTabWithId(requested);
        }
    }

    /**
     * The tab id carried by the "FRAGMENT" extra, or 0 when there is none or this user has no such
     * tab.
     */
    private int requested_tab(Intent intent) {
        if (intent == null) {
            return 0;
        }
        String fragment = intent.getStringExtra("FRAGMENT");
        if (fragment == null) {
            return 0;
        }
        try {
            // A value that is not a number, for example "abc", is logged and gives 0. Resource ids
            // are never 0, so 0 can mean none.
            int tabId = Integer.parseInt(fragment);
            // An id that this user's bar lacks gives 0. For example, a profile tab request for
            // type 4 does nothing.
            if (bottomBar.getTabWithId(tabId) != null) {
                return tabId;
            }
        } catch (NumberFormatException e) {
            Log.e("UserHomeActivity", "Unknown tab " + fragment);
        }
        return 0;
    }

    /**
     * Shows the fragment of the selected tab in R.id.frame_container.
     */
    private void displayView(int tabId) {
        Fragment fragment = null;

        // Only types 1, 2, 3, 4 and 6 get a module screen. Any other type gets no fragment and
        // only the log below.
        if (tabId == R.id.tab_modules) {
            if (user_type.equals("1")) {
                fragment = new ParentModuleFragment();
            } else if (user_type.equals("2")) {
                fragment = new StudentModuleFragment();
            } else if (user_type.equals("3")) {
                fragment = new TeacherModuleFragment();
            } else if (user_type.equals("4")) {
                fragment = new AdminModuleFragment();
            } else if (user_type.equals("6")) {
                fragment = new CustomModuleFragment();
            }
        } else if (tabId == R.id.tab_home) {
            fragment = new DashboardFragment();
        } else if (tabId == R.id.tab_profile) {
            // Without arguments each profile fragment shows the signed-in user's own profile.
            if (user_type.equals("1")) {
                fragment = new profile_parent_fragment();
            } else if (user_type.equals("2")) {
                fragment = new profile_student_fragment();
            } else if (user_type.equals("3")) {
                fragment = new profile_teacher_fragment();
            }
        } else if (tabId == R.id.tab_settings) {
            fragment = new setting_module_fragment();
        }

        // With no fragment the previous tab's screen stays shown.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace drops the previous tab's fragment, so each tab selection builds its screen
            // anew.
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
        } else {
            Log.e("UserHomeActivity", "No screen for tab " + tabId + " and user type " + user_type);
        }
    }

    private void configlocalea(String language) {
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // This changes the application's resources, so every screen created afterwards uses this
        // language.
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }
}
