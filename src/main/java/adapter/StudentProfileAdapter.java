/*
 * Builds the two pages of a student profile ViewPager. Position 0 is a StudentProfileFragment and
 * position 1 a StudentAcademicFragment. Each is created new, with student_id, module and type in
 * its arguments Bundle. getCount returns the tab count passed by the caller, and positions other
 * than 0 and 1 yield null.
 */
package adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.StudentAcademicFragment;
import fragments.StudentProfileFragment;

public class StudentProfileAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    String student_id,module,type,batch_id;

    public StudentProfileAdapter(FragmentManager fm, int NumOfTabs, String student_id,String module,String type,String batch_id ) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.student_id = student_id;
        this.module = module;
        this.type = type;
        this.batch_id = batch_id;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                StudentProfileFragment tab1 = new StudentProfileFragment();
                Bundle args1 = new Bundle();
                args1.putString("student_id",student_id);
                args1.putString("module",module);
                // Here the profile tab receives batch_id and the academic tab does not, the
                // reverse of ParentProfileAdapter.
                args1.putString("batch_id",batch_id);
                args1.putString("type",type);
                tab1.setArguments(args1);
                return tab1;
            case 1:
                StudentAcademicFragment tab2 = new StudentAcademicFragment();
                Bundle args2 = new Bundle();
                args2.putString("student_id",student_id);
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
