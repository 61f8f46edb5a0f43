/*
 * Settings screen for the signed-in user. It shows account details, lets some user types replace
 * their profile photo, switches the app language, and offers sign-out, help, about, share, rating
 * and privacy actions. onCreateView reads the auth key and the cached user row, then instilise
 * binds views and listeners. Each onStart shows the cached photo URL and posts a "setting"
 * request, and parse_data writes the reply into the labels, the local database and the cached URL.
 * A photo goes from the pick dialog through a permission check, camera or gallery,
 * onActivityResult, orientation correction and a square crop to upload_Asy, and fileuri is shared
 * by every step of that path.
 */
package upload_documents;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.roughike.bottombar.BottomBar;
import com.soundcloud.android.crop.Crop;
import com.jaltetor.omar.R;
import com.jaltetor.omar.aboutus;
import com.jaltetor.omar.help;
import com.jaltetor.omar.login;

import fcm.NotificationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import menu_items.change_password;
import menu_items.change_profile;

import org.json.JSONObject;

import support.FontTypeface;

public class setting_module_fragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the combined storage-and-camera permission request.
     * onRequestPermissionsResult switches on it, so it must differ from SINGLE_REQUEST.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * Index of the language picked in the radio dialog, 0 to 3 in list order.
     * showRadioButtonDialog resets it to -1, which the OK handler's switch ignores.
     */
    public int language_id = 1;


    /**
     * Request codes passed to startActivityForResult. onActivityResult tells capture results from
     * gallery picks by these values.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

    private SessionManager session;
    private NotificationUtils notificationUtils;
    /**
     * Uri of the temp JPEG that the camera writes. exitinferface and rotateImage read and
     * overwrite it, Crop uses it as both source and destination, and upload_Asy sends its path. It
     * is reassigned before each capture and each gallery copy.
     */
    Uri fileuri;

    /**
     * Opened in onCreateView to read the cached user row. parse_data reuses it to store a changed
     * name and email.
     */
    private SQLiteHandler db;
    /**
     * Values from the local user row. uid goes into every server request here, and user_type
     * decides who may change the photo and which bottom bar tabs get retitled.
     */
    private String uid, user_type,name_,email_,db_userId;

    private Context context;
    TextView username, name, email,
            registrationdate, lastvisit, status;
    String module, firstname, lastname;

    CircularImageView profile_pic;
    ImageView edit_pic_View;
    ImageView username_edit,password_edit;
    private FontTypeface typeface;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    TextView privacy;
    Dialog dialog;
    private TextView camera, gallery, change_language;
    private RadioButton rb;
    private RelativeLayout signOutView,helpView,shareView,aboutUsView;
    ProgressBar progressBar, progressBar_profile;
    String  launage;
    LinearLayout layoutroot;
    /**
     * Shown while the logout request runs; both logoutUser callbacks hide it.
     */
    private ProgressDialog pdialog_1;
    private TextView rate_1,notify,password_text,helpTextView,aboutUsTextView,shareTextView;

    /**
     * auth_key goes into the Authorization-Key header of both requests. user_image is the photo
     * URL cached in preferences, which parse_data compares with the server's URL. language holds
     * the session language code used to preselect a radio button.
     */
    private String auth_key, language = "",user_image = "";
    /**
     * Filled by parse_data from the server reply. USERNAME, together with firstname and lastname,
     * is passed to the profile editor, so all three are null until the first reply arrives.
     */
    private String mail, USERNAME, full_name = "", new_image;

    /**
     * Request code for the storage-only permission request that comes before a gallery pick.
     */
    private static final int SINGLE_REQUEST = 124;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.change_settings_fragment, container, false);

        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        // The context comes from the parent view, so this fragment expects a non-null container.
        // The network callbacks later use this context for their toasts.
        context = container.getContext();

        notificationUtils = new NotificationUtils(getActivity());

        db = new SQLiteHandler(getActivity());
        // The map holds the row's values keyed by column name. The handler is closed after
        // reading, but the reference is kept for parse_data's updateNameEmail call.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");
        db.close();


        // Typefaces are loaded before instilise runs, because instilise applies them to the
        // labels.
        typeface=new FontTypeface(getActivity());
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
        tagTypeface=typeface.getTagTypeface();


        session = new SessionManager(getActivity());

        // When the session is no longer logged in, a logout request is posted, but the view is
        // still built and returned. The switch to the login screen happens only when that request
        // succeeds.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        // Must run after the user fields and typefaces are set, because it reads name_, email_,
        // user_type and the typefaces.
        instilise(view);


        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so the language dialog preselects the current choice after a
        // switch.
        language = session.get_language();

        // The URL stored by the last parse_data run shows at once, before the settings reply
        // arrives.
        user_image = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", "");
        if (user_image != null) {
            // For any other user type, or when the URL is empty, no photo is loaded here and the
            // photo progress bar keeps its current state.
            if (("2".equals(user_type) || "3".equals(user_type))
                    && !user_image.equals("")) {
                Glide.with(getActivity()).load(user_image)
                        .placeholder(R.drawable.profile_head).dontAnimate()
                        .into(profile_pic);
                progressBar_profile.setVisibility(View.GONE);
            }
        }
        // Runs on every start, so returning from the profile or password screens reloads the
        // server values.
        connetserver();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. camera and gallery are the views of the dialog built in
        // showpickdialog, so those branches fire only from that dialog.
        if (v == profile_pic) {
            showpickdialog();
        } else if (v == camera) {
            // The dialog is closed first, because the permission check may launch the camera or
            // show a snackbar straight away.
            dialog.dismiss();
            checkMultiplePermission();
        } else if (v == gallery) {
            dialog.dismiss();
            checkSinglePermission();
        } else if (v == rate_1) {
            // The web store page is tried first, and the market: scheme is used when no app can
            // handle it. The flags keep the store out of this app's back stack and open it as a
            // separate document.
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        } else if (v == username_edit) {

            // The extras come from the last settings reply. If that reply has not arrived yet,
            // USERNAME, first_name and last_name are sent as null.
            Intent intent = new Intent(getActivity(), change_profile.class);
            intent.putExtra("uid", uid);
            intent.putExtra("user_type", user_type);
            intent.putExtra("module", "setting");
            intent.putExtra("USERNAME", USERNAME);
            intent.putExtra("first_name", firstname);
            intent.putExtra("last_name", lastname);
            startActivity(intent);
        } else if (v == password_edit) {

            Intent intent = new Intent(getActivity(), change_password.class);
            intent.putExtra("uid", uid);
            intent.putExtra("module", "setting");
            startActivity(intent);
        } else if (v == change_language)
        {
            showRadioButtonDialog();

        } else if (v == privacy) {
            load_web();

        } else if (v == signOutView){
            // Kept in a field so the logout callbacks can hide it when the request ends.
            pdialog_1= new ProgressDialog(getActivity());
            pdialog_1.setMessage(getString(R.string.logging_off));
            pdialog_1.show();

            logoutUser();
        } else if(v == helpView){
            Intent i=new Intent(getActivity(),help.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);

        } else if(v == aboutUsView) {
            Intent intent = new Intent(getActivity(), aboutus.class);
            startActivity(intent);

        } else if(v == shareView) {
            try {
                // Opens a plain-text share through a chooser. Any failure to start it is
                // swallowed.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Open-School");

                // The body is a localized invitation followed by the app's store page URL, built
                // from the package name.
                String sAux = "\n"+ getString(R.string.let_remmoned_this_app) +"\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Choose one"));
            } catch(Exception e) {
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // At this point the camera app has written the full image to fileuri. exitinferface reads
        // the EXIF orientation from that file and, for a rotated shot, rewrites the file upright
        // through rotateImage, so its return value is not needed here.
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap temp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileuri);
                exitinferface(temp);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Input and output are the same uri, so the cropped square replaces the temp file. The
            // crop result comes back through this method with Crop.REQUEST_CROP.
            Crop.of(fileuri, fileuri).asSquare().start(getContext(),this, Crop.REQUEST_CROP);
        }


        try {
            // The three request checks are separate ifs, each matching its own code. A finished
            // crop starts upload_Asy with the temp file path, uid and auth key. isAdded skips the
            // upload once the fragment is detached, and any exception here shows the no-network
            // toast.
            if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK && isAdded()) {
                upload_Asy upload_asy = new upload_Asy(getActivity(), fileuri.getPath(), appconfig.api_url, uid, auth_key);
                upload_asy.execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                File temp = getOutputMediaFile();
                // fileuri must point at the temp file before exitinferface runs, because the
                // orientation is read from the file at fileuri. The picked file is copied there
                // first, so that its EXIF orientation is what exitinferface reads.
                fileuri = Uri.fromFile(temp);
                // Copies the picked stream in 8192-byte chunks until read returns -1.
                InputStream picked = getActivity().getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                for (int read; (read = picked.read(buffer)) != -1; ) {
                    fileOutputStream.write(buffer, 0, read);
                }
                picked.close();
                fileOutputStream.close();
                // The bitmap is decoded from the picked uri and turned upright by exitinferface.
                // It is then written over the temp file as JPEG at quality 70, replacing the raw
                // copy.
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                selectedImage = exitinferface(selectedImage);
                fileOutputStream = new FileOutputStream(temp);
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getOutputMediaFile returns the same path on every call, so this uri names the file
            // just written, and the crop replaces it in place.
            fileuri = Uri.fromFile(getOutputMediaFile());
            Crop.of(fileuri, fileuri).asSquare().start(getContext(),this, Crop.REQUEST_CROP);
        }
    }

    /**
     * Builds a fixed temp.jpg path in a folder under the public Pictures directory, creating the
     * folder on first use. Every call returns the same path, so each new photo overwrites the last
     * one. It returns null when the folder cannot be created.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "openschool");
        File mediaFile = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("sry", "Oops! Failed create openschool directory");
                return null;
            }
        }
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "temp.jpg");
        return mediaFile;
    }

    /**
     * The orientation is read from the file at fileuri, not from the bitmap, so fileuri must
     * already point at a file that carries the photo's EXIF tags. Only the 90, 180 and 270 degree
     * tags lead to rotateImage. Normal, undefined and mirrored values, and any exception while
     * reading, return the input bitmap unchanged. For example, a ROTATE_180 tag calls
     * rotateImage(bitmap, 180) and returns its result.
     */
    Bitmap exitinferface(Bitmap bitmap) {
        Bitmap temp = bitmap;
        try {
            Log.e("file", fileuri.getPath().toString());
            ExifInterface exif = new ExifInterface(fileuri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    temp = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    temp = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    temp = rotateImage(bitmap, 270);
                    break;

            }
        } catch (Exception e) {

        }
        return temp;
    }

    /**
     * The returned bitmap comes from ExifUtil.rotateBitmap, given the file path and the bitmap. It
     * is then written over the file at fileuri as JPEG at quality 80. Bitmap.compress writes no
     * EXIF tags, so later readers of that file find no orientation to apply again.
     */
    public Bitmap rotateImage(Bitmap bitmap, float angle) {
        Bitmap temp;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        temp = ExifUtil.rotateBitmap(fileuri.getPath(),
                bitmap);

        try {
            FileOutputStream out = new FileOutputStream(fileuri.getPath());
            temp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;

    }

    /**
     * Builds a new dialog on each call, and its camera and gallery views replace the fields, so
     * onClick's identity checks match the dialog now showing. The dialog field is what those
     * branches dismiss.
     */
    void showpickdialog() {
        dialog = new Dialog(getActivity());
        dialog.setTitle("Profile photo");
        dialog.setContentView(R.layout.pickdialog);
        camera = (TextView) dialog.findViewById(R.id.camera);
        gallery = (TextView) dialog.findViewById(R.id.gallery);

        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        dialog.show();

    }

    /**
     * Binds the views once per inflation. name and email start with the local database values and
     * are overwritten by parse_data. username, registration date, last visit and status stay empty
     * until the reply arrives.
     */
    private void instilise(View view) {
        profile_pic = (CircularImageView) view.findViewById(R.id.profile_pic);
        edit_pic_View=(ImageView)view.findViewById(R.id.edit_pic_View);
        // Only user types 2 and 3 get a clickable photo and the edit icon. For other types
        // profile_pic has no listener, so the picker cannot be reached. A null type counts as
        // another type.
        if ("2".equals(user_type) || "3".equals(user_type)) {
            profile_pic.setOnClickListener(this);
            edit_pic_View.setVisibility(View.VISIBLE);
        }


        username = (TextView) view.findViewById(R.id.username);
        username.setTypeface(typeface.getDescriptionTypeface());

        name = (TextView) view.findViewById(R.id.name);
        name.setTypeface(typeface.getHeaderTypeface());

        email = (TextView) view.findViewById(R.id.email);
        email.setTypeface(typeface.getSubheaderTypeface());

        name.setText(name_);
        email.setText(email_);

        change_language = (TextView) view.findViewById(R.id.language);
        change_language.setTypeface(headerTypeface);

        registrationdate = (TextView) view.findViewById(R.id.registration_date);
        registrationdate.setTypeface(typeface.getDescriptionTypeface());


        username_edit = (ImageView) view.findViewById(R.id.edit_username);
        password_edit = (ImageView) view.findViewById(R.id.edit_password);


        privacy=(TextView)view.findViewById(R.id.privacy);
        privacy.setTypeface(headerTypeface);

        signOutView=(RelativeLayout)view.findViewById(R.id.signOutView);
        helpView=(RelativeLayout)view.findViewById(R.id.helpView);

        aboutUsView=(RelativeLayout)view.findViewById(R.id.aboutUsView);
        shareView=(RelativeLayout)view.findViewById(R.id.shareView);

        // Hidden by parse_data or by the request's error listener. layoutroot is made visible only
        // by parse_data.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        lastvisit = (TextView) view.findViewById(R.id.last_visit);
        lastvisit.setTypeface(typeface.getDescriptionTypeface());

        status = (TextView) view.findViewById(R.id.status);
        status.setTypeface(typeface.getDescriptionTypeface());

        progressBar_profile = (ProgressBar) view.findViewById(R.id.profile_pic_progress);
        layoutroot = (LinearLayout) view.findViewById(R.id.root);

        rate_1 = (TextView) view.findViewById(R.id.rate_1);
        rate_1.setTypeface(headerTypeface);

        password_text=(TextView)view.findViewById(R.id.passwordLabel);
        password_text.setTypeface(descriptionTypeface);

        helpTextView=(TextView)view.findViewById(R.id.helpTextView);
        helpTextView.setTypeface(headerTypeface);

        aboutUsTextView=(TextView)view.findViewById(R.id.aboutUsTextView);
        aboutUsTextView.setTypeface(headerTypeface);

        shareTextView=(TextView)view.findViewById(R.id.shareTextView);
        shareTextView.setTypeface(headerTypeface);

        notify=(TextView)view.findViewById(R.id.notify);
        notify.setTypeface(headerTypeface);

        TextView generalSettings=(TextView)view.findViewById(R.id.generalSettings);
        generalSettings.setTypeface(headerTypeface);

        TextView regDateTextView=(TextView)view.findViewById(R.id.regDateTextView);
        regDateTextView.setTypeface(headerTypeface);

        TextView lastVisitTextView=(TextView)view.findViewById(R.id.lastVisitTextView);
        lastVisitTextView.setTypeface(headerTypeface);

        TextView status1=(TextView)view.findViewById(R.id.status1);
        status1.setTypeface(headerTypeface);

        TextView signOutTextView=(TextView)view.findViewById(R.id.signOutTextView);
        signOutTextView.setTypeface(headerTypeface);

        TextView appVersion=(TextView)view.findViewById(R.id.appVersionTextView);
        appVersion.setTypeface(descriptionTypeface);




        // Click listeners are set last, after all the views above have been found.
        rate_1.setOnClickListener(this);
        username_edit.setOnClickListener(this);
        password_edit.setOnClickListener(this);
        change_language.setOnClickListener(this);
        privacy.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);



    }

    /**
     * Posts the form fields uid and tag setting to appconfig.api_url with the Authorization-Key
     * header, creating a new Volley queue on each call. Volley delivers the reply on the main
     * thread, where parse_data updates the views.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("settings", response);
                        parse_data(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner is hidden but layoutroot keeps its visibility.
                        // The toast is shown only while the fragment still has an activity.
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (getActivity() != null) {
                                Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    }

                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("tag", "setting");
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity().getBaseContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Expects a JSON object with username, name, email, registration_date, last_visit, active,
     * first_name and last_name, and optionally image. getString throws on a missing key, which
     * skips every field after it. For example, without last_visit the username, email and
     * registration date are set, but status, first and last names and the name label are not.
     */
    void parse_data(String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
            username.setText(object.getString("username"));
            USERNAME = object.getString("username");
            full_name = object.getString("name");
            mail = object.getString("email");
            // The local row is updated only when the server name differs from the cached one. A
            // changed email with an unchanged name leaves the row as it is.
            if ((!full_name.equals(name_)))
                db.updateNameEmail(full_name, mail, db_userId);
            email.setText(object.getString("email"));
            registrationdate.setText(object.getString("registration_date"));
            lastvisit.setText(object.getString("last_visit"));
            // Active and Inactive map to localized labels; any other value leaves status
            // untouched.
            if (object.getString("active").equals("Active")) {

                status.setText(getResources().getString(R.string.active));
            } else if (object.getString("active").equals("Inactive")) {
                status.setText(getResources().getString(R.string.inactive));
            }

            firstname = object.getString("first_name");
            lastname = object.getString("last_name");
            // A different image URL is loaded into the photo and saved to preferences, so the next
            // onStart shows it before the request returns. An equal URL skips both steps. Unlike
            // onStart, this load does not check the user type.
            if (object.has("image")) {
                new_image = object.getString("image");
                if (user_image != null) {
                    if (!new_image.equals(user_image)) {
                        Glide.with(getActivity()).load(new_image)
                                .placeholder(R.drawable.profile_head).dontAnimate()
                                .into(profile_pic);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit();
                        editor.putString("IMAGE_URL", new_image);
                        editor.commit();
                    }
                }
            }
            name.setText(full_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both a successful parse and a parse failure, so the screen is revealed either
        // way.
        progressBar.setVisibility(View.GONE);
        layoutroot.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one radio button per language, with ids 0 to 3 in list order, so a checked id equals
     * the index that the OK handler maps to a language code. The current language is checked
     * before the listener is attached, so preselection leaves language_id at -1 and pressing OK
     * without a new choice changes nothing.
     */
    private void showRadioButtonDialog() {


        // The current locale is only logged.
        Locale current = getResources().getConfiguration().locale;
        String current_language=String.valueOf(current);
        Log.e("current_language",current_language);
        language_id = -1;


        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.select_language));
        String[] lauanage = {"English", "Spanish", "French", "Arabic"};
        View v = View.inflate(getActivity(), R.layout.lauguage, null);

        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            stringList.add(lauanage[i]);
        }

        RadioGroup rg = (RadioGroup) v.findViewById(R.id.radio_group);

        for (int i = 0; i < stringList.size(); i++) {
            rb = new RadioButton(getActivity());
            rb.setText(stringList.get(i));
            // The id set here is the checkedId the listener receives. For example, Spanish gets id
            // 1, which the OK handler maps to es.
            rb.setId(i);
            rg.addView(rb);

        }

       // A session code other than en, es, fr or ar leaves every button unchecked.
       if (language.equals("en")){
            rb = (RadioButton) rg.getChildAt(0);
            rb.setChecked(true);

        } else if (language.equals("es")){
            rb = (RadioButton) rg.getChildAt(1);
            rb.setChecked(true);
        } else if (language.equals("fr")){
            rb = (RadioButton)rg.getChildAt(2);
            rb.setChecked(true);
        } else if (language.equals("ar")){
            rb = (RadioButton)rg.getChildAt(3);
            rb.setChecked(true);

        }

        rg.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                        Log.e("checked", "change");
                        set_language_id(checkedId);

                    }


                }
        );

        dialog.setView(v);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("checked", "onclick");
                Log.e("lauague_id", "" + language_id);

                // Values 0 to 3 map to en, es, fr and ar. The value -1, kept when no new button
                // was checked, matches no case.
                switch (language_id) {
                    case 0:
                        configlocalea("en");
                        break;
                    case 1:
                        configlocalea("es");
                        break;
                    case 2:
                        configlocalea("fr");
                        break;
                    case 3:
                        configlocalea("ar");
                        break;
                }


            }
        });
        // Cancel only closes the dialog. language_id keeps whatever was checked until the next
        // open resets it.
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }


    /**
     * Sets the application resources' locale, stores the code in the session, and replaces this
     * fragment in frame_container with a new instance, so its views inflate with the new strings.
     * The commit is scheduled rather than run at once, so this fragment is still attached when it
     * retitles the bottom bar below.
     */
    private void configlocalea(String languagecode) {
        Log.e("changes", "language");
        Resources res = getActivity().getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The Locale is built from the lowercased code, while the session stores the code exactly
        // as passed.
        conf.locale = new Locale(languagecode.toLowerCase());
        res.updateConfiguration(conf, dm);

        SessionManager sessionManager = new SessionManager(getActivity());
        sessionManager.set_language(languagecode);


        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(R.id.frame_container, new setting_module_fragment());
        tr.commit();

        BottomBar bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);

        // For types 1 to 3, tabs 0, 1 and 2 get home, notifications and profile, and the current
        // tab gets settings. For types 4 and 6, tabs 0 and 1 and the current tab are retitled. Any
        // other type keeps its old titles.
        if (user_type.equals("1") || user_type.equals("2") || user_type.equals("3")) {
            bottomBar.getTabAtPosition(0).setTitle(getResources().getString(R.string.home));
            bottomBar.getCurrentTab().setTitle(getResources().getString(R.string.settings));
            bottomBar.getTabAtPosition(1).setTitle(getResources().getString(R.string.notifications));
            bottomBar.getTabAtPosition(2).setTitle(getResources().getString(R.string.profile));
        } else if (user_type.equals("4") || user_type.equals("6")) {
            bottomBar.getCurrentTab().setTitle(getResources().getString(R.string.settings));
            bottomBar.getTabAtPosition(0).setTitle(getResources().getString(R.string.home));
            bottomBar.getTabAtPosition(1).setTitle(getResources().getString(R.string.notifications));
        }


    }

    /**
     * Called by the radio group listener; the OK handler reads the stored value.
     */
    public void set_language_id(int id) {
        this.language_id = id;
    }

    /**
     * Opens the privacy page in whichever app handles web links.
     */
    public void load_web() {
        Intent brower_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/privacy/"));
        startActivity(brower_intent);
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals GRANTED only when
     * both are granted. For example, 0 + 0 = 0 launches the camera, while 0 + -1 = -1 goes to the
     * request branch.
     */
    private void checkMultiplePermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat
                .checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {


            // When the system advises a rationale for either permission, a snackbar asks first and
            // its ENABLE action makes the request; otherwise the request is made at once. Requests
            // are made only on API 23 and above.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {

                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{android.Manifest.permission
                                            .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                }
            }
        } else {
            // fileuri is set before launch, so the camera writes the full-size image to that file
            // and onActivityResult reads the same file.
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tempfile = getOutputMediaFile();
            fileuri = Uri.fromFile(tempfile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
            startActivityForResult(camera, CAMERA);
        }
    }

    /**
     * Follows the same flow as checkMultiplePermission, for storage alone. Once storage is
     * granted, the system picker opens for any image type, and its uri comes back under GALLERY.
     */
    private void checkSinglePermission() {

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{android.Manifest.permission
                                            .READ_EXTERNAL_STORAGE}, SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission
                            .READ_EXTERNAL_STORAGE}, SINGLE_REQUEST);
                }
            }
        } else {
            Intent gallery_pick = new Intent(Intent.ACTION_PICK);
            gallery_pick.setType("image/*");
            startActivityForResult(gallery_pick, GALLERY);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A request that was interrupted arrives with an empty grantResults array and does nothing
        // here.
        switch (requestCode) {

            case PERMISSIONS_MULTIPLE_REQUEST:
                Log.e("calling", "calling..");

                if (grantResults.length > 0) {
                    // Result indexes follow the order of the requested array: storage at 0 and
                    // camera at 1.
                    boolean cameraPermission = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    // With both permissions granted, the capture starts exactly as in
                    // checkMultiplePermission; otherwise a snackbar offers to ask again.
                    if (cameraPermission && readExternalFile) {
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File tempfile = getOutputMediaFile();
                        fileuri = Uri.fromFile(tempfile);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                        startActivityForResult(camera, CAMERA);
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{android.Manifest.permission
                                                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                                        }
                                    }
                                }).show();
                    }
                }
                break;

            case SINGLE_REQUEST:
                if (grantResults.length > 0) {
                    // Granted storage opens the picker; a denial shows the snackbar whose action
                    // asks again.
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (readExternalFile) {
                        Intent gallery_pick = new Intent(Intent.ACTION_PICK);
                        gallery_pick.setType("image/*");
                        startActivityForResult(gallery_pick, GALLERY);
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{android.Manifest.permission
                                                    .READ_EXTERNAL_STORAGE}, SINGLE_REQUEST);
                                        }
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Posts a logout for this uid and device, queued through appcontroller under the tag
     * req_login. Local sign-out happens only in the success listener, which does not inspect the
     * reply body. On an error the session stays logged in, and only the dialog and a toast react.
     */
    public void logoutUser() {

        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Clearing the cached photo URL keeps the next signed-in user from seeing
                        // this user's photo in onStart.
                        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences1.edit();
                        editor.clear();
                        editor.commit();

                        session.setLogin(false, "error", user_type);
                        session.clearall();
                        // no progress dialog exists when logout was triggered from onCreateView
                        if (pdialog_1 != null) {
                            pdialog_1.hide();
                        }
                        notificationUtils.clearNotifications();
                        // The login screen starts and this activity finishes, so pressing back
                        // does not return here.
                        Intent intent = new Intent(getActivity(), login.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pdialog_1 != null) {
                    pdialog_1.hide();
                }
                try {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {

                } catch (Exception e) {

                }

                Log.e("", "Login Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The device id is read when Volley builds the request body; a missing value is
                // sent as the string error.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("device_id", Context.MODE_PRIVATE);
                Map<String, String> params = new HashMap<>();
                params.put("tag", "logout");
                params.put("uid", uid);
                params.put("device_id", sharedPreferences.getString("device_id", "error"));
                return params;
            }

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }


        };

        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
