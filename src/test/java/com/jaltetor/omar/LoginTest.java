package com.jaltetor.omar;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        EditText email = screen.findViewById(R.id.email);
        EditText password = screen.findViewById(R.id.password);
        shadowOf(screen).setCurrentFocus(email);

        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.enter_username), email.getError().toString());

        email.setText("parent@school.example");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.enter_password), password.getError().toString());
        assertNull(started(screen));
    }
}
