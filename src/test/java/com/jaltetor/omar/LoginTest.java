/*
 * Drives the login screen, and from it the forgot-password form, against the test server. The
 * tests cover field checks made before any request, errors the server sends back, a stopped
 * server, the wait for a push token and the routing of a bus account. fill builds a fresh login
 * activity, types both fields and taps the button, then leaves waiting for the answer to the
 * caller. snackbarText finds the snackbar's text view under the window's decor view, so the tests
 * can read its message.
 */
package com.jaltetor.omar;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import transport.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * No waiting is done here: the screen is returned right after the click, and any check on the
     * server's answer must await it.
     */
    private login fill(String email, String password) {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        EditText emailField = screen.findViewById(R.id.email);
        emailField.setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        shadowOf(screen).setCurrentFocus(emailField);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        // With both fields empty only the email gets an error. The second click, with the email
        // filled in, is what reports the password, so the email is checked first.
        login screen = fill("", "");
        EditText email = screen.findViewById(R.id.email);
        EditText password = screen.findViewById(R.id.password);
        assertEquals(screen.getString(R.string.enter_username), email.getError().toString());

        email.setText("parent@school.example");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.enter_password), password.getError().toString());
        // Neither click started a screen, because validation stopped the request.
        assertNull(started(screen));
    }

    @Test
    public void aSignedInUserReachesHomeAndStaysSignedIn() throws Exception {
        Activity home = signIn("teacher@school.example", "teacher123");
        assertTrue(home instanceof UserHomeActivity);

        // A second login screen finds the stored session, forwards straight to UserHomeActivity
        // and finishes itself.
        login again = Robolectric.buildActivity(login.class).setup().get();
        assertEquals(UserHomeActivity.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theLoginWaitsForThePushToken() throws Exception {
        login screen = fill("parent@school.example", "parent123");
        // The login's answer is in once its auth key is stored; with no push token yet it waits.
        await(() -> !screen.getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "").isEmpty());
        // Although the auth key is stored, no screen has been started, and messageTextView1 stays
        // visible while the token is awaited.
        assertNull(started(screen));
        assertEquals(TextView.VISIBLE, screen.findViewById(R.id.messageTextView1).getVisibility());

        pushToken();
        await(() -> started(screen) != null);
        assertEquals(UserHomeActivity.class.getName(), started(screen).getComponent().getClassName());
        // Taking the intent here empties the shadow's queue, which is what lets the null check
        // below catch any second start.
        assertEquals(shadowOf(screen).getNextStartedActivity().getStringExtra("uid"), "1");

        // A later token, while the screen is still up, signs in nothing a second time.
        pushToken();
        // The wait ends on a new start or after one second, whichever comes first; only a second
        // sign-in would make started non-null.
        long end = System.currentTimeMillis() + 1000;
        await(() -> started(screen) != null || System.currentTimeMillis() > end);
        assertNull(started(screen));
    }

    @Test
    public void aBusDeviceGoesToItsRoute() throws Exception {
        assertTrue(signIn("bus@school.example", "bus123") instanceof dashboard);
    }

    @Test
    public void theServersErrorsShowOnTheirFields() throws Exception {
        // The server's messages land on the field they concern: a wrong password on the password
        // field, an unknown email on the email field.
        login screen = fill("teacher@school.example", "wrong");
        EditText password = screen.findViewById(R.id.password);
        await(() -> password.getError() != null);
        assertEquals("The password is wrong", password.getError().toString());

        login unknown = fill("nobody@school.example", "x");
        EditText email = unknown.findViewById(R.id.email);
        await(() -> email.getError() != null);
        assertEquals("No account uses this email", email.getError().toString());
        assertNull(started(unknown));
    }

    @Test
    public void noServerShowsNoNetwork() throws Exception {
        // The server is stopped before the screen is built, so the sign-in request cannot reach
        // it.
        server.stop();
        login screen = fill("teacher@school.example", "teacher123");
        String expected = screen.getString(R.string.no_network_connection);
        await(() -> snackbarText(screen) != null);
        assertEquals(expected, snackbarText(screen));
        assertNull(started(screen));
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbarText(Activity screen) {
        // The snackbar is attached under the decor view, so it is looked up by the design
        // library's snackbar_text id; null means none is showing.
        TextView text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void forgotPasswordResetsAKnownAccountAndRefusesAnEmptyEmail() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        screen.findViewById(R.id.forgot_password).performClick();
        // The forgot_password link starts Forget_Password, which is opened from the intent it
        // recorded.
        Forget_Password form = open(Forget_Password.class, shadowOf(screen).getNextStartedActivity());
        EditText email = form.findViewById(R.id.email);

        form.findViewById(R.id.submit).performClick();
        // An empty email is refused on the field before any request is made.
        assertEquals(form.getString(R.string.enter_email), email.getError().toString());

        email.setText("student@school.example");
        form.findViewById(R.id.submit).performClick();
        await(() -> snackbarText(form) != null);
        assertEquals("A new password has been sent to student@school.example", snackbarText(form));
        // The reset changes the stored password of the seeded user with uid 2.
        assertNotEquals("student123", server.find("users", "uid", "2").getString("password"));
    }
}
