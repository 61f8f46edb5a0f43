package com.jaltetor.omar;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: the school server's stand-in on this machine, then the launcher screen in Robolectric,
 * whose screen is written to target/screenshots/start.png. The README's start command runs it.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        pushToken();
        // setup() takes the launcher through create, start and resume, so it is laid out before
        // the screenshot.
        login screen = Robolectric.buildActivity(login.class).setup().get();
        await(() -> true);
        System.out.println("Screenshot: " + screenshot(screen, "start").getPath());
    }
}
