/*
 * Provides the two tabs of a teacher profile pager. Position 0 is a TeacherProfileFragment and
 * position 1 a TeacherAcademicFragment. Both get the same teacher_id, module and type in a new
 * arguments Bundle, so the two pages always describe the same teacher. The tab count comes from
 * the constructor, and only positions 0 and 1 yield a page.
 */
package adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.TeacherAcademicFragment;
import fragments.TeacherProfileFragment;

public class TeacherProfileAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    String teacher_id,module,type;

    public TeacherProfileAdapter(FragmentManager fm, int NumOfTabs, String teacher_id, String module, String type ) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.teacher_id = teacher_id;
        this.module = module;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                TeacherProfileFragment tab1 = new TeacherProfileFragment();
                Bundle args1 = new Bundle();
                args1.putString("teacher_id",teacher_id);
                args1.putString("module",module);
                args1.putString("type",type);
                tab1.setArguments(args1);
                return tab1;
            case 1:
                TeacherAcademicFragment tab2 = new TeacherAcademicFragment();
                Bundle args2 = new Bundle();
                args2.putString("teacher_id",teacher_id);
                args2.putString("module",module);
                args2.putString("type",type);
                tab2.setArguments(args2);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
