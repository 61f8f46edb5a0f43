/*
 * Shows a profile screen for a person chosen elsewhere in the app. onCreate reads the signed-in
 * user's uid and user_type from the local SQLite store and the ids, module, batch and type from
 * the launching intent's extras. It then calls displayView, which uses the "module" extra to pick
 * one of three profile fragments, hands it the relevant ids as arguments and places it in the
 * profile container. The fields must be filled in onCreate before displayView runs, because
 * displayView reads them.
 */
package com.jaltetor.omar;

import Database.SQLiteHandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.HashMap;

import menu_items.profile_parent_fragment;
import menu_items.profile_student_fragment;
import menu_items.profile_teacher_fragment;

public class CommonProfileActivity extends AppCompatActivity {
    /**
     * Set once in onCreate; displayView reads module, teacher_id, student_id, batch_id and type,
     * and any of them is null when its extra was not sent.
     */
    private String uid, user_type,teacher_id,student_id,module,batch_id,type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_profile);

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());

        HashMap<String, String> user = db.getUserDetails();

        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        Intent i= getIntent();
        // The launching intent must carry extras with at least "module", because displayView calls
        // equals on module.
        Bundle extra=i.getExtras();

        teacher_id = extra.getString("teacher_id");
        // The student id arrives under the extra key "id" but is forwarded to the fragments under
        // "student_id".
        student_id = extra.getString("id");
        module = extra.getString("module");
       batch_id = extra.getString("batch_id");
        type=extra.getString("type");


    displayView();

    }


    private void displayView() {

        Fragment fragment = null;
        // The module string picks the fragment: "student_profile" goes to the parent fragment,
        // three list modules go to the student fragment, and "teachers_list" goes to the teacher
        // fragment; any other value leaves fragment null.
        if (module.equals("student_profile")) {
            fragment = new profile_parent_fragment();
            Bundle bundle = new Bundle();


        bundle.putString("student_id", student_id);
            bundle.putString("module", module);
            bundle.putString("batch_id", batch_id);
            bundle.putString("type", type);
            fragment.setArguments(bundle);

        }
            else if (module.equals("PARENT_STUDENTS")||module.equals("courses_teacher")||module.equals("list_courses") ){
                fragment = new profile_student_fragment();

            Log.e("idi1", "" + student_id);

                Bundle bundle = new Bundle();


            bundle.putString("student_id", student_id);
                bundle.putString("batch_id", batch_id);
                bundle.putString("module", module);
                bundle.putString("type", type);
                fragment.setArguments(bundle);

            }

        else if (module.equals("teachers_list")) {
                // Only this branch forwards teacher_id, and it sends no student or batch id.
                fragment = new profile_teacher_fragment();
                Bundle bundle = new Bundle();


               bundle.putString("teacher_id", teacher_id);
                bundle.putString("module", module);
                bundle.putString("type", type);
                fragment.setArguments(bundle);

        }










        // replace removes whatever is currently in profile_container; when no module matched, the
        // container stays as inflated and the only trace is the log line.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.profile_container, fragment).commit();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }
}
