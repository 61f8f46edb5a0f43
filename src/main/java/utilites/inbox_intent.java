/*
 * Displays one mailbox message passed in through intent extras: header, sender, date and
 * scrollable content. The action bar menu can forward the message, reply to it or start a new one,
 * each by opening compose with different extras. The up arrow and back both leave by the same
 * rule. They go to the home tab when INTENT_STUDENT_DASHBOARD was given, to the modules tab when
 * NOTIFICATION_INTENT was given, and otherwise to mailbox_2.
 */
package utilites;

import Database.SQLiteHandler;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;
import com.jaltetor.omar.compose;

import java.util.HashMap;

import mailbox.mailbox_2;

import support.FontTypeface;

public class inbox_intent extends AppCompatActivity {
    TextView from, header, date, content;
    Intent intent;
    private String user_type, uid;
    private String sender_email;
    private String INTENT_STUDENT_DASHBOARD;
    /**
     * Non-null only when the launching intent carried this extra. It selects the modules tab on
     * leaving, unless INTENT_STUDENT_DASHBOARD is also set.
     */
    private String NOTIFICATION_INTENT;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_intent);

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        //get the user uid and type from the local database
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        header = (TextView) findViewById(R.id.header);
        from = (TextView) findViewById(R.id.from);
        date = (TextView) findViewById(R.id.date);
        content = (TextView) findViewById(R.id.content);

        header.setTypeface(subheaderTypeface);
        from.setTypeface(headerTypeface);
        date.setTypeface(descriptionTypeface);
        content.setTypeface(descriptionTypeface);

        // Lets long message text scroll inside the TextView itself.
        content.setMovementMethod(new ScrollingMovementMethod());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, so the getSupportActionBar calls that follow
        // have a bar to act on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.mailbox));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //get the intent extra data
        intent = getIntent();

        // The launching intent must carry extras, since getString is called on getExtras()
        // directly.
        NOTIFICATION_INTENT = intent.getExtras().getString("NOTIFICATION_INTENT");

        header.setText(intent.getStringExtra("header"));
        from.setText(intent.getStringExtra("from"));
        date.setText(intent.getStringExtra("date"));
        content.setText(intent.getStringExtra("content"));

        // When no sender_email extra is present, the field stays null and a reply passes null
        // onward.
        if (intent.getStringExtra("sender_email") != null)
            sender_email = intent.getStringExtra("sender_email");

        INTENT_STUDENT_DASHBOARD = intent.getStringExtra("INTENT_STUDENT_DASHBOARD");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the same stored intent as onCreate, so the value is the same each time the screen
        // starts.
        NOTIFICATION_INTENT = intent.getStringExtra("NOTIFICATION_INTENT");
        //get the user uid and type from the local database
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Forward reuses the header as the subject and the content as the body. It passes an empty
        // con_id.
        if (item.getItemId() == R.id.forward) {
            Intent i = new Intent(this, compose.class);
            i.putExtra("subject", intent.getStringExtra("header"));
            i.putExtra("compose", intent.getStringExtra("content"));
            i.putExtra("con_id", "");
            startActivity(i);
        } else if (item.getItemId() == R.id.replay) {
            Intent i = new Intent(this, compose.class);
            i.putExtra("to", intent.getStringExtra("header"));
            i.putExtra("compose", "");
            i.putExtra("con_id", intent.getStringExtra("con_id"));
            i.putExtra("sender_email", sender_email);
            startActivity(i);

        } else if (item.getItemId() == R.id.compose) {
            Intent i = new Intent(this, compose.class);
            startActivity(i);
        } else {

            // Any other item, including the up arrow, leaves the screen. The dashboard extra is
            // checked first, so when both extras are set the home tab wins.
            if (INTENT_STUDENT_DASHBOARD != null) {
                final Intent homeIntent = new Intent(this, UserHomeActivity.class);
                // CLEAR_TOP closes any screens above an existing UserHomeActivity in the task,
                // instead of stacking a new copy on top of them.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("help", "help");
                homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
                startActivity(homeIntent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else if (NOTIFICATION_INTENT != null) {
                final Intent homeIntent = new Intent(this, UserHomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("help", "help");
                homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
                startActivity(homeIntent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else {
                Intent i = new Intent(this, mailbox_2.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        // The parent's result is returned after this method has already started any navigation
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mail_menu, menu);
        // Returning true makes the inflated mail_menu show in the action bar.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back uses the same three destinations as the up arrow. super then finishes this screen
        // after the new one is started.
        if (INTENT_STUDENT_DASHBOARD != null) {
            final Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (NOTIFICATION_INTENT != null) {
            final Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            Intent i = new Intent(this, mailbox_2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onBackPressed();
    }
}
