/*
 * Displays one news item taken from intent extras: header, date, content and the creator's name in
 * italics. Leaving works the same way from the up arrow and from back. It goes to the home tab
 * when INTENT_STUDENT_DASHBOARD was given, to the modules tab when NOTIFICATION_INTENT was given,
 * and otherwise to news with CLEAR_TOP.
 */
package utilites;

import Database.SQLiteHandler;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.util.HashMap;

import fragments.news;

import support.FontTypeface;
import support.Warning;

public class news_intent extends AppCompatActivity {
    private LinearLayout root;

    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, italicTypeface;
    private Warning warning;
    private String user_type;

    private String NOTIFICATION_INTENT;
    /**
     * Null unless the launching intent carried this extra. When set, it takes precedence over
     * NOTIFICATION_INTENT.
     */
    private String INTENT_STUDENT_DASHBOARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_intent);

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        db.close();

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        italicTypeface = typefaces.getItalicTypeface();

        TextView header = (TextView) findViewById(R.id.header);
        TextView date = (TextView) findViewById(R.id.date);
        TextView content = (TextView) findViewById(R.id.content);
        TextView posted_by = (TextView) findViewById(R.id.posted_by);

        posted_by.setTypeface(italicTypeface);
        header.setTypeface(headerTypeface);
        date.setTypeface(descriptionTypeface);
        content.setTypeface(descriptionTypeface);

        // The launching intent must carry extras, since getString is called on getExtras()
        // directly.
        NOTIFICATION_INTENT = getIntent().getExtras().getString("NOTIFICATION_INTENT");

        // Lets long content scroll inside its TextView.
        content.setMovementMethod(new ScrollingMovementMethod());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.news));

        final Intent intent = getIntent();
        header.setText(intent.getStringExtra("header"));
        date.setText(intent.getStringExtra("date"));

        content.setText(intent.getStringExtra("content"));
        // The created_by extra fills the italic "posted by" line.
        posted_by.setText(intent.getStringExtra("created_by"));

        INTENT_STUDENT_DASHBOARD = intent.getStringExtra("INTENT_STUDENT_DASHBOARD");
    }

    @Override
    protected void onStart() {
        super.onStart();
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item selected here takes this same path. It checks the dashboard extra before the
        // notification extra.
        if (INTENT_STUDENT_DASHBOARD != null) {
            final Intent homeIntent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP closes screens above an existing UserHomeActivity in the task instead of
            // stacking another copy.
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
            // Neither extra was given, so it returns to news and clears whatever sits above it.
            Intent i = new Intent(this, news.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes this screen. The chosen navigation intent is still started
        // afterwards, since finishing does not stop this method from running.
        super.onBackPressed();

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
            Intent i = new Intent(this, news.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


    }
}
