/*
 * Supplies the course fragments to a ViewPager: position 0 gets a new CourseFirstFragment,
 * position 1 a new CourseSecondFragment.
 */
package courses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PageAdapterCourses extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PageAdapterCourses(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new CourseFirstFragment();
            case 1:
                return new CourseSecondFragment();
            default:
                // Any other position returns null, so getCount must not exceed 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
