package exams;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the exam summary: each fragment is shown in the order it was added, under the title
 * given with it, which TabLayout.setupWithViewPager reads through getPageTitle.
 */
public class adaper_pager extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public adaper_pager(FragmentManager fm) {
        super(fm);
    }

    /**
     * Fragments and titles are added in pairs, so both lists keep the same length. Index i of one
     * matches index i of the other.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This relies on that pairing. A position past the added pages throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
