/*
 * Supplies the pages for the batches screen: position 0 creates first_fragment and position 1
 * creates second_fragment. The page count is whatever tab count the caller passed in.
 */
package exams;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class page_adapter_exam extends FragmentStatePagerAdapter {
    /**
     * Set once from the caller's tab count; getCount reports it, so it must match the positions
     * getItem can build.
     */
    int mNumOfTabs;

    public page_adapter_exam(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new first_fragment();
            case 1:
                return new second_fragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
