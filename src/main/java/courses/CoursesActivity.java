package courses;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

/**
 * A teacher's courses in two tabs: position 0 is CourseFirstFragment (my class) and position 1 is
 * CourseSecondFragment (tutor classes).
 */
public class CoursesActivity extends AppCompatActivity {

    /**
     * Null unless the screen was opened from the modules grid. This decides where goBack() leads.
     */
    private String INTENT_TEACHER_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.courses));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set only when opened from the modules grid; the academic tab of the profile sends
        // uid and teacher_id instead.
        INTENT_TEACHER_PROFILE = getIntent().getStringExtra("INTENT_TEACHER_PROFILE");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my_class)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tutor_classes)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Both tabs are added above, so the pager gets one page per tab.
        final PagerAdapter adapter = new PageAdapterCourses(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping moves the tab indicator, and the listener below moves the pager when a tab is
        // tapped. Together they keep both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * From the modules grid, goes back to the home screen on its modules tab; otherwise closes and
     * returns to the screen that opened it.
     */
    private void goBack() {
        if (INTENT_TEACHER_PROFILE != null) {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP closes any screens stacked above an existing home screen instead of
            // stacking another one on top.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            // The tab id is sent as text in the "FRAGMENT" extra.
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            finish();
            // Called after startActivity and finish so that the custom animation replaces the
            // default one.
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
    }

    /**
     * The back key and the Up arrow both go through goBack().
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
