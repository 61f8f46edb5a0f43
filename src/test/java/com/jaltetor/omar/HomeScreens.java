package com.jaltetor.omar;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import Database.SessionManager;

import static org.robolectric.Shadows.shadowOf;

/** The home screen's tests: signing in as one user after another, the tab shown and the bar's titles. */
public abstract class HomeScreens extends AppTest {

    /**
     * Signs in through the login screen as a seeded user, after the previous one (if any) has left,
     * and gives the home screen. The login screen is then closed, as Android closes it, so that it
     * no longer hears the push token of the next sign-in.
     */
    UserHomeActivity home(String email, String password) throws Exception {
        // Marks the session signed out first, or the login screen would find the last user's
        // session and go straight to the home screen.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        // The login holds a signed-in user until a push token arrives, so one is given before the
        // tap.
        pushToken();
        ActivityController<login> controller = Robolectric.buildActivity(login.class).setup();
        login screen = controller.get();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.email));
        screen.findViewById(R.id.btnLogin).performClick();
        await(() -> started(screen) != null);
        controller.pause().stop().destroy();
        UserHomeActivity home = open(UserHomeActivity.class, shadowOf(screen).getNextStartedActivity());
        // The home screen puts its first fragment in after it starts, so callers would otherwise
        // read null.
        await(() -> shown(home) != null);
        return home;
    }

    static Fragment shown(UserHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The text each tab of the bar shows under its icon, from left to right. */
    static List<String> titles(UserHomeActivity home) {
        BottomBar bar = home.findViewById(R.id.bottomBar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup tab = bar.getTabAtPosition(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                // A tab holds an icon and a text view; only text views are read, so an untitled
                // tab adds nothing.
                if (tab.getChildAt(j) instanceof TextView) {
                    titles.add(((TextView) tab.getChildAt(j)).getText().toString());
                }
            }
        }
        return titles;
    }

}
