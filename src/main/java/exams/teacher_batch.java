/*
 * Hosts the teacher's batches screen. It has two tabs, "my class" and "tutor classes", over a
 * ViewPager whose pages come from page_adapter_exam. Tab taps and page swipes are kept in step in
 * both directions. Both back and the toolbar's up action use the launch extra
 * INTENT_TEACHER_PROFILE. When it is present they reopen UserHomeActivity on its modules tab;
 * otherwise they just finish.
 */
package exams;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

public class teacher_batch extends AppCompatActivity {

    FragmentPagerAdapter adapterViewPager;
    private String INTENT_TEACHER_PROFILE;
    private String module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_batches);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.batches));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Only whether this extra is non-null matters: it decides where back and up navigation go.
        INTENT_TEACHER_PROFILE = bundle.getString("INTENT_TEACHER_PROFILE");
        module = bundle.getString("module");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.my_class)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tutor_classes)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The tab count (two, added just above) becomes the pager's page count, so each tab has
        // exactly one page.
        final PagerAdapter adapter = new page_adapter_exam(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes move the tab indicator, and the listener below turns tab taps into page changes;
        // both are needed to keep the two in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

    @Override
    public void onBackPressed() {
        // Coming from the teacher profile, CLEAR_TOP brings the existing home activity forward and
        // removes the screens above it. The FRAGMENT extra carries tab_modules' id as a string.
        if(INTENT_TEACHER_PROFILE!=null) {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else
        {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Every menu item, including the toolbar's up arrow, takes the same route as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if(INTENT_TEACHER_PROFILE!=null) {
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        else
        {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
