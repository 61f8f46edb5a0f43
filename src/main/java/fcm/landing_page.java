package fcm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaltetor.omar.R;

import support.FontTypeface;

/**
 * Shows one pushed notification of a module that has no screen of its own for a single message
 * (downloads, exams, complaints, attendance, logs, leaves, transport). The extra "module" is the
 * module's name, already in the user's language, and is the title; "header", "date" and
 * "message" are the notification's.
 */
public class landing_page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);

        // module is null when the caller sends no such extra. The title then falls back to the
        // generic notifications text.
        String module = getIntent().getStringExtra("module");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar here is not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(module != null ? module : getString(R.string.notifications));

        FontTypeface typefaces = new FontTypeface(this);
        Typeface headerTypeface = typefaces.getHeaderTypeface();
        Typeface descriptionTypeface = typefaces.getDescriptionTypeface();

        TextView header = (TextView) findViewById(R.id.header);
        TextView date = (TextView) findViewById(R.id.date);
        TextView message = (TextView) findViewById(R.id.message);

        header.setTypeface(headerTypeface);
        date.setTypeface(descriptionTypeface);
        message.setTypeface(descriptionTypeface);

        // A missing header, date or message extra leaves its view empty, since setText(null) shows
        // nothing.
        header.setText(getIntent().getStringExtra("header"));
        date.setText(getIntent().getStringExtra("date"));
        message.setText(getIntent().getStringExtra("message"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen, returning to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
