/*
 * Copies the notification payload into string fields with set_values. It then picks a destination
 * screen and starts it: get_intent picks it when a session is logged in, and otherwise the login
 * screen is started. set_values must run before get_intent, because get_intent only copies those
 * fields into the outgoing extras. Each screen receives the payload under its own key names, so
 * the same message can arrive as "content" on one screen and as "message" on another.
 */
package fcm;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;
import com.jaltetor.omar.login;

import java.util.HashMap;

import fragments.event_calender;

import utilites.inbox_intent;
import utilites.news_intent;

/**
 * Launched from a notification tap, this activity only routes: it reads the extras carried by the
 * notification and starts the screen for the module named in the "tag" extra, or the login screen
 * when no session exists. It never sets a layout and finishes once it has started that screen.
 */
public class activity extends Activity {

    /**
     * Shared payload fields. set_values fills them from the incoming extras, and get_intent reads
     * them back, so they carry no value until onCreate has called set_values.
     */
    String title, message, timestamp, sender_name, sender_email, con_id;
    private Intent i;
    private SessionManager session;
    private String user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reads the stored user's "user_type" from the local database and closes the handle right
        // after the single read.
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        db.close();

        session = new SessionManager(activity.this);

        Intent intent = getIntent();
        // Fills the payload fields before the session check, so they are ready whichever branch
        // runs.
        set_values(intent);

        if(session.isLoggedIn()){

            // The "tag" extra selects the destination; for example "inbox" yields an inbox_intent
            // carrying the sender name, sender email and conversation id.
            i = get_intent(intent.getExtras().getString("tag"));

            Log.e("tag", intent.getExtras().getString("tag"));

        }else{
            // Without a session the payload is dropped: the login screen is started with no
            // extras.
            i = new Intent(activity.this, login.class);

        }

        // Starting the target and then finishing keeps this routing screen off the back stack, so
        // Back from the target does not return here.
        startActivity(i);
        finish();
    }

    /**
     * Bundle.getString returns null for a key that is absent, so a notification lacking, say,
     * "sender_email" leaves that field null. The payload key "conversion_id" is stored as con_id.
     */
    private void set_values(Intent intent){

        title=intent.getExtras().getString("title");
        message=intent.getExtras().getString("message");
        timestamp=intent.getExtras().getString("timestamp");
        sender_name=intent.getExtras().getString("sender_name");
        sender_email=intent.getExtras().getString("sender_email");
        con_id=intent.getExtras().getString("conversion_id");
    }


    /**
     * Compares module against fixed names in order and uses the first match. Any name not listed,
     * including "timetable" and "update", ends at UserHomeActivity with the raw module name, so
     * those two explicit branches behave exactly like the fallback.
     */
    Intent get_intent(String module){

        Intent intent;

        if (module.equals("news")) {

            // The news screen gets the title as "header", the timestamp as "date", the message as
            // "content", and the "NOTIFICATION_INTENT" marker.
            intent=new Intent(getApplicationContext(),news_intent.class);

            intent.putExtra("header", title);
            intent.putExtra("date",timestamp);
            intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
            intent.putExtra("content", message);

        } else if (module.equals("inbox")) {

            // Inbox gets the same four extras as news, plus the sender name as "from", the sender
            // email and the conversation id as "con_id".
            intent = new Intent(getApplicationContext(), inbox_intent.class);
            intent.putExtra("header", title);
            intent.putExtra("NOTIFICATION_INTENT","NOTIFICATION_INTENT");
            intent.putExtra("date",timestamp);
            intent.putExtra("content", message);
            intent.putExtra("from",sender_name);
            intent.putExtra("sender_email",sender_email);
            intent.putExtra("con_id",con_id);

        } else if (module.equals("downloads")) {

            // landing_page takes the message under "message" rather than "content". Its "module"
            // extra is a localized string resource, not the tag. The exams, complaints,
            // attendance, logs, leaves and transport branches repeat this shape and differ only in
            // that resource.
            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.downloads));

        } else if (module.equals("events")) {

            // Events use the marker key "NOTIFICATION" rather than "NOTIFICATION_INTENT", and pass
            // the raw tag as "module".
            intent=new Intent(getApplicationContext(),event_calender.class);

            intent.putExtra("module",module);
            intent.putExtra("NOTIFICATION", "NOTIFICATION");
            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("content", message);

        } else if(module.equals("timetable")){

            intent=new Intent(getApplicationContext(),UserHomeActivity.class);
            intent.putExtra("module", module);

        }else if(module.equals("exams")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.exam));


        }else if(module.equals("complaints")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.complaint));

        }else if(module.equals("student_attendance")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.attendance));

        }else if(module.equals("logs")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.logs));

        }else if(module.equals("leaves")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.leaves));

        }
        else if(module.equals("transport")){

            intent = new Intent(getApplicationContext(), landing_page.class);

            intent.putExtra("header", title);
            intent.putExtra("date", timestamp);
            intent.putExtra("message", message);
            intent.putExtra("module", getResources().getString(R.string.transport_attendance));

        }
        else if(module.equals("update")){

            intent = new Intent(getApplicationContext(), UserHomeActivity.class);
            intent.putExtra("module", module);
        }


        else{
            // Fallback for every unrecognised tag: the home screen receives only the module name.
            intent = new Intent(getApplicationContext(), UserHomeActivity.class);
            intent.putExtra("module", module);
        }


        return intent;
    }





}
