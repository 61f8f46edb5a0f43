/*
 * Exercises the settings tab and the screens it opens: account details, profile and password
 * forms, language choice, help and about pages, outside intents, sign-out and profile photo
 * upload. Most tests sign in through home, open the tab with settings, act on its views and follow
 * the next started intent into the screen it names. The photo tests stage a picture the way a
 * gallery or camera would, hand back the crop screen's result, then compare the server's stored
 * file with what was written. post and fetch talk to the server over HTTP directly, checking what
 * it accepts after sign-out and what it serves after an upload.
 */
package com.jaltetor.omar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Database.SQLiteHandler;
import Database.SessionManager;
import appcontrollers.appconfig;
import menu_items.change_password;
import menu_items.change_profile;
import support.AppConstants;
import upload_documents.setting_module_fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on HomeScreens, which supplies home, shown and titles along with the server and waiting
 * helpers used here.
 */
public class SettingsTest extends HomeScreens {

    /** Opens the settings tab and gives its view once the server's account reply is shown. */
    static View settings(UserHomeActivity home) throws Exception {
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_settings).performClick();
        // Polls until the shown fragment is the settings one, has a view, and its root is visible;
        // reading earlier would find unfilled fields.
        await(() -> shown(home) instanceof setting_module_fragment && shown(home).getView() != null
                && shown(home).getView().findViewById(R.id.root).getVisibility() == View.VISIBLE);
        return shown(home).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Null when the field shows no error, so assertEquals can compare against an expected message
     * or against null.
     */
    static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void theAccountViewShowsTheServersAccount() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        View view = settings(home);
        assertEquals("laura.diaz", text(view, R.id.username));
        assertEquals("Laura Diaz", text(view, R.id.name));
        assertEquals("parent@school.example", text(view, R.id.email));
        assertEquals("2024-09-01 08:00:00", text(view, R.id.registration_date));
        assertEquals("2025-03-02 17:40:00", text(view, R.id.last_visit));
        assertEquals(home.getString(R.string.active), text(view, R.id.status));
        // A parent has no photo to change.
        assertEquals(View.GONE, view.findViewById(R.id.edit_pic_View).getVisibility());
        // A parent gets neither the edit icon nor a click listener on the picture, so tapping it
        // does nothing.
        assertFalse(view.findViewById(R.id.profile_pic).hasOnClickListeners());
    }

    @Test
    public void theSettingsViewIsBuiltWithNoOneSignedIn() throws Exception {
        // Nobody has signed in: the session is logged out and the local user table is empty.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Hosted in a bare AppCompatActivity, so the fragment runs without the home screen or any
        // signed-in account.
        setting_module_fragment settings = new setting_module_fragment();
        // commitNow attaches the fragment synchronously, so getView is already set on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View view = settings.getView();
        assertEquals(View.GONE, view.findViewById(R.id.edit_pic_View).getVisibility());
        // The progress bar must still hide with no user, showing the fragment finishes its load
        // path without an account.
        await(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void theProfileFormRefusesEmptyFields() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        settings(home).findViewById(R.id.edit_username).performClick();
        change_profile form = open(change_profile.class, shadowOf(home).getNextStartedActivity());
        EditText username = form.findViewById(R.id.username);
        EditText email = form.findViewById(R.id.email);

        // A single space counts as blank, so the username check ignores whitespace.
        username.setText(" ");
        form.findViewById(R.id.send).performClick();
        assertEquals(form.getString(R.string.username_blank), error(username));

        username.setText("laura.d");
        email.setText("");
        form.findViewById(R.id.send).performClick();
        assertEquals(form.getString(R.string.email_blank), error(email));
        // An always-true condition only gives queued work a turn before started is checked,
        // showing the refused form sent nothing.
        await(() -> true);
        assertNull(started(form));

        // A reply the form cannot read ends the wait and says the profile was not updated.
        server.on("change_profile", call -> "not a reply");
        // With change_profile answering plain text, the form cannot parse the reply.
        email.setText("laura@school.example");
        form.findViewById(R.id.send).performClick();
        // The wait dialog must be showing right after the click; the test then waits for it to
        // close before reading the toast.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        await(() -> !wait.isShowing());
        assertEquals(form.getString(R.string.error_updating), ShadowToast.getTextOfLatestToast());
        assertNull(started(form));
    }

    @Test
    public void aNewUsernameAndEmailAreSavedOrTheServersErrorsShown() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        settings(home).findViewById(R.id.edit_username).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        change_profile form = open(change_profile.class, intent);
        EditText username = form.findViewById(R.id.username);
        EditText email = form.findViewById(R.id.email);
        // The form is prefilled from the signed-in account, including the first name it does not
        // let the user edit here.
        assertEquals("laura.diaz", username.getText().toString());
        assertEquals("parent@school.example", email.getText().toString());
        assertEquals("Laura", ((TextView) form.findViewById(R.id.firstname)).getText().toString());

        // Another account's username and email are refused by the server.
        username.setText("helen.brook");
        email.setText("teacher@school.example");
        form.findViewById(R.id.send).performClick();
        // Both messages come back from one server reply, so the test waits until both fields show
        // an error.
        await(() -> error(email) != null && error(username) != null);
        assertEquals("This email is used by another account", error(email));
        assertEquals("This username is already taken", error(username));

        username.setText("laura.d");
        email.setText("laura@school.example");
        form.findViewById(R.id.send).performClick();
        await(() -> started(form) != null);
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(String.valueOf(R.id.tab_settings), back.getStringExtra("FRAGMENT"));
        // The new email is also written to the local user table, not only to the server.
        assertEquals("laura@school.example", new SQLiteHandler(form).getUserDetails().get("email"));

        // Reopening home from the returned intent shows the new values once the settings tab
        // reloads.
        View view = settings(open(UserHomeActivity.class, back));
        assertEquals("laura.d", text(view, R.id.username));
        assertEquals("laura@school.example", text(view, R.id.email));
    }

    @Test
    public void thePasswordFormChecksItsFields() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        settings(home).findViewById(R.id.edit_password).performClick();
        change_password form = open(change_password.class, shadowOf(home).getNextStartedActivity());
        EditText old = form.findViewById(R.id.old_password);
        EditText fresh = form.findViewById(R.id.newPassword);
        EditText retype = form.findViewById(R.id.retype_password);
        View submit = form.findViewById(R.id.submit);

        // Each submit flags only the first field that fails, in the order old, new, retype;
        // filling one moves the error to the next.
        submit.performClick();
        assertEquals(form.getString(R.string.enter_old_password), error(old));
        old.setText("parent123");
        submit.performClick();
        assertEquals(form.getString(R.string.enter_new_password), error(fresh));
        fresh.setText("newpass1");
        submit.performClick();
        assertEquals(form.getString(R.string.enter_password), error(retype));
        retype.setText("newpass2");
        submit.performClick();
        assertEquals(form.getString(R.string.password_mismatch), error(retype));
        await(() -> true);
        // No submit passed the local checks, so the form stays open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void theServerChecksTheOldPasswordThenTheNewOneSignsIn() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        settings(home).findViewById(R.id.edit_password).performClick();
        change_password form = open(change_password.class, shadowOf(home).getNextStartedActivity());
        EditText old = form.findViewById(R.id.old_password);
        EditText retype = form.findViewById(R.id.retype_password);
        ((EditText) form.findViewById(R.id.newPassword)).setText("abc");
        retype.setText("abc");
        old.setText("wrong");
        // A wrong old password and a three-letter new one: the server answers both, on the old
        // field and on the retype field.
        form.findViewById(R.id.submit).performClick();
        await(() -> error(old) != null);
        assertEquals("The old password is wrong", error(old));
        assertEquals("The new password needs at least 6 characters", error(retype));

        ((EditText) form.findViewById(R.id.newPassword)).setText("newpass1");
        retype.setText("newpass1");
        old.setText("parent123");
        form.findViewById(R.id.submit).performClick();
        // A successful change finishes the form.
        await(form::isFinishing);

        // Signing in again with the new password shows the server stored it.
        assertTrue(home("parent@school.example", "newpass1") instanceof UserHomeActivity);
    }

    @Test
    public void aLanguageRetitlesTheScreenAndTheBar() throws Exception {
        UserHomeActivity home = home("parent@school.example", "parent123");
        View view = settings(home);
        view.findViewById(R.id.language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup languages = dialog.findViewById(R.id.radio_group);
        // The current language is the first radio, so it starts checked.
        assertTrue(((RadioButton) languages.getChildAt(0)).isChecked());
        // Child 1 is the language whose titles are asserted below.
        languages.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab's view is rebuilt after the change, so a different view object means the new
        // strings are bound.
        await(() -> shown(home).getView() != view);

        assertEquals(List.of("Inicio", "Notificaciones", "Perfil", "Ajustes"), titles(home));
        assertEquals("Ajustes generales", text(shown(home).getView(), R.id.generalSettings));
        // The choice is kept in the session, which is why the home screen started below still
        // shows it.
        assertEquals("es", new SessionManager(home).get_language());

        // Started again straight into the home screen, the app keeps the language.
        UserHomeActivity again = open(UserHomeActivity.class, new Intent(home, UserHomeActivity.class).putExtra("module", "login"));
        assertEquals("Inicio", titles(again).get(0));
    }

    @Test
    public void helpAndAboutShowTheirPages() throws Exception {
        UserHomeActivity home = home("student@school.example", "student123");
        View view = settings(home);
        view.findViewById(R.id.helpView).performClick();
        help helpPage = open(help.class, shadowOf(home).getNextStartedActivity());
        // The web view loads the constant's address, and the action bar title comes from the
        // string resource.
        assertEquals(AppConstants.HELP_LINK, shadowOf((WebView) helpPage.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(helpPage.getString(R.string.help), helpPage.getSupportActionBar().getTitle());

        view.findViewById(R.id.aboutUsView).performClick();
        aboutus about = open(aboutus.class, shadowOf(home).getNextStartedActivity());
        assertEquals(AppConstants.ABOUT_US, shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.about_us), about.getSupportActionBar().getTitle());
    }

    @Test
    public void privacyRateAndShareSendTheirIntents() throws Exception {
        UserHomeActivity home = home("teacher@school.example", "teacher123");
        View view = settings(home);
        view.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Privacy is an ACTION_VIEW of a fixed address, opened outside the app.
        assertEquals("http://company.example/privacy/", privacy.getDataString());

        view.findViewById(R.id.rate_1).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.jaltetor.omar", rate.getDataString());

        view.findViewById(R.id.shareView).performClick();
        // Share wraps its ACTION_SEND in a chooser, so the send intent is read back from
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds both the recommendation string and the store address of this app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.let_remmoned_this_app)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.jaltetor.omar"));
    }

    @Test
    public void signingOutReturnsToLoginWithTheSessionCleared() throws Exception {
        UserHomeActivity home = home("student@school.example", "student123");
        View view = settings(home);
        // The auth key is read before sign-out, so the same key can be tried again afterwards.
        String key = home.getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        // 200 shows the key is accepted while the user is signed in.
        assertEquals(200, post("tag=setting&uid=2", key));

        view.findViewById(R.id.signOutView).performClick();
        await(() -> started(home) != null);
        assertEquals(login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(new SessionManager(home).isLoggedIn());
        // After sign-out the server answers 401 to the same key, so signing out also ends the key
        // on the server.
        assertEquals(401, post("tag=setting&uid=2", key));

        // A fresh login screen neither redirects nor finishes, since the session was cleared.
        login again = open(login.class, new Intent(home, login.class));
        assertNull(started(again));
        assertFalse(again.isFinishing());
    }

    /** Posts a form to the server as the app does, with an auth key, and gives the HTTP status. */
    static int post(String form, String key) throws Exception {
        // Uses appconfig.api_url, the same address the app posts to.
        HttpURLConnection connection = (HttpURLConnection) new URL(appconfig.api_url).openConnection();
        // setDoOutput makes the connection send a body, and writing to it turns the request into a
        // POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization-Key", key);
        // Closing the stream before getResponseCode sends the whole form first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode gives the status even for a 401, whereas reading the body of an error
        // reply would throw.
        return connection.getResponseCode();
    }

    /** Writes a small picture, as the camera or the gallery app would. */
    static void picture(OutputStream out) throws Exception {
        // A 40 by 30 red JPEG at quality 90 is small but real, so the app can decode and crop it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The try closes the caller's stream, so callers pass a fresh one and need not close it.
        try (OutputStream stream = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    /**
     * Hands back the crop screen's result for the photo the settings tab staged, waits for the upload,
     * accepts its dialog and gives the settings tab of the home screen it opens.
     */
    View cropAndUpload(UserHomeActivity home) throws Exception {
        // The crop screen must be the next activity started for a result.
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // RESULT_OK with an empty intent stands for a finished crop and lets the upload start.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Polls until the latest alert is the upload-complete one, since another dialog may be the
        // latest before it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Upload Completed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The camera or gallery and the crop screen were started before; the home screen comes last.
        await(() -> started(home) != null && started(home).getComponent() != null
                && started(home).getComponent().getClassName().equals(UserHomeActivity.class.getName())
                || shadowOf(home).getNextStartedActivity() == null);
        // While the home start is not next, each poll above pops one earlier start through its
        // second branch, so this read takes the intent the accepted dialog started.
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(String.valueOf(R.id.tab_settings), back.getStringExtra("FRAGMENT"));
        return settings(open(UserHomeActivity.class, back));
    }

    /**
     * The device's media store, as far as a camera request needs it: Android hands it the file the
     * app names for the picture and gives the camera the content address it answers for that file.
     */
    public static class MediaHost extends ContentProvider {
        /**
         * Content addresses handed out so far, mapped to the files named for them; the camera test
         * writes its picture into the file for the capture's output address.
         */
        final Map<Uri, File> files = new HashMap<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ids count up from 1 by map size, so each call gets a new address as long as entries
            // are never removed.
            Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
            // arg is the file path the caller names for the picture.
            files.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every address is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole body at a URL, used to check that the server serves an uploaded file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aStudentsPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        UserHomeActivity home = home("student@school.example", "student123");
        View view = settings(home);
        // A student, unlike a parent, is offered the photo edit.
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_pic_View).getVisibility());
        // The permission is granted before the tap, so the gallery choice starts the picker rather
        // than asking for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        view.findViewById(R.id.profile_pic).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.gallery).performClick();

        // ACTION_PICK is started for a result, which receiveResult then answers with the staged
        // file's uri.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Written in the app's cache directory so the result carries a readable file uri.
        File photo = new File(home.getCacheDir(), "picked.jpg");
        picture(new FileOutputStream(photo));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        cropAndUpload(home);
        String image = home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", "");
        assertEquals(server.url("/files/profile_2_1.jpg"), image);
        // A non-empty body shows the server serves the uploaded photo at the saved address.
        assertTrue(fetch(image).length > 0);
    }

    @Test
    public void aTeachersPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
        // Registered under the media store's authority before home opens, so the capture's output
        // address is one MediaHost hands out.
        MediaHost media = Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
        UserHomeActivity home = home("teacher@school.example", "teacher123");
        View view = settings(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        view.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();

        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output address comes from MediaHost, so its files map gives the file the picture
        // must be written to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new FileOutputStream(media.files.get(output)));
        // The camera result carries no data; the picture already sits at the output address.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        cropAndUpload(home);
        String image = home.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", "");
        assertEquals(server.url("/files/profile_3_1.jpg"), image);
        // The server's file must match, byte for byte, the picture written at the output address.
        assertArrayEquals(Files.readAllBytes(media.files.get(output).toPath()), fetch(image));
    }
}
