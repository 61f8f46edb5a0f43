package com.jaltetor.omar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import fcm.MyFirebaseInstanceIDService;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the app's tests: the school server, the device id and the push token. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected SchoolServer server;

    /**
     * Each test gets a fresh school server and a fixed Android id, so the device id the app reads
     * is the same on every run.
     */
    @Before
    public void startHost() throws Exception {
        server = SchoolServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "bus-device-north");
    }

    /**
     * Stopped after every test, so no server outlives its test.
     */
    @After
    public void stopHost() {
        server.stop();
    }

    /** The push service hands the app its token, as it does on a device. */
    protected void pushToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    /** Signs in through the login screen as a seeded user and opens the screen that login starts. */
    protected Activity signIn(String email, String password) throws Exception {
        // The token is in place before the login screen is built and its request sent.
        pushToken();
        login screen = Robolectric.buildActivity(login.class).setup().get();
        EditText emailField = screen.findViewById(R.id.email);
        emailField.setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        shadowOf(screen).setCurrentFocus(emailField);
        screen.findViewById(R.id.btnLogin).performClick();
        // Login answers through the server, so this waits until the login screen has started its
        // next screen.
        await(() -> started(screen) != null);
        // Takes the intent that started() only peeked at.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper, where Volley posts the server's answers, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds. The 20 ms sleep lets the network threads answer between
        // passes of the looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next screen the activity started, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Starts the screen an intent names, as Android would. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window into target/screenshots/NAME.png and gives the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap refuses a zero width or height, so a window not yet laid out still
        // gives a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
