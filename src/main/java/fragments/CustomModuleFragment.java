/*
 * Builds a dashboard grid that holds only the modules the server enables for this user. On create
 * it reads uid and user_type from local SQLite and the auth key from shared preferences, then
 * POSTs uid with tag "getModules" and an Authorization-Key header through the app's Volley queue.
 * parse_data reads the response's "modules" array of ids and, for each id, appends labels to
 * titles, icons to images_dashboard and label-to-launch-code pairs to modules; the grid adapter
 * shares those same lists and is refreshed afterwards. A tap looks up the tapped label's launch
 * code and start_intent opens that screen. Network and parse failures show a Warning banner, whose
 * retry callback removes it and sends the request again.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import custom.timetable_entry_admin;

import custom_user.adapter_grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.course_select;
import menu_items.teacher_list;

import org.json.JSONArray;
import org.json.JSONObject;

import support.ModuleFontTypeFace;
import support.Warning;

/**
 * Implementing Warning.callback lets the Warning banner built in onCreateView call retry on this
 * fragment.
 */
public class CustomModuleFragment extends Fragment implements Warning.callback{


    private String uid, auth_key, user_type, studentId;

    private Typeface headerTypeface, subheaderTypeface;
    private ModuleFontTypeFace typeFace;

    /**
     * Adapter that pairs titles and images_dashboard by position to draw each grid cell.
     */
    adapter_grid adapterViewAndroid;
    ProgressBar progressBar;
    GridView androidGridView;
    /**
     * Maps a card's display label to the launch code handled by start_intent (1 to 9). These are
     * not the server's module ids; the lookup relies on every label being distinct.
     */
    HashMap<String,Integer> modules;
    private LinearLayout root;
    private Warning warning;

    /**
     * titles and images_dashboard are parallel lists: index i of each describes the same grid
     * cell, so they must always be appended together and in the same order. ids keeps the server's
     * module ids in the order received.
     */
    ArrayList<Integer> ids=new ArrayList<>();
    ArrayList<String> titles=new ArrayList<>();
    ArrayList<Integer> images_dashboard=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.dashboard_custom, container,false);

        root = (LinearLayout) view.findViewById(R.id.root);
        warning = new Warning(getActivity(), root, this);

        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();

        SQLiteHandler db=new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid=user.get("uid");
        user_type=user.get("user_type");
        db.close();
        studentId = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("ID", "");
        // Sent as the Authorization-Key header; it is an empty string when nothing is stored under
        // "AUTH_KEY".
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");


        intilise_custom_user(view);

        return view;
    }



    /**
     * The request is queued first, but Volley delivers its response on the main thread only after
     * this method returns, so adapterViewAndroid and the grid are already set up when parse_data
     * runs.
     */
    public void intilise_custom_user(View view){

        progressBar= (ProgressBar) view.findViewById(R.id.progress_bar);


        get_data_dashboard_server();


        // The adapter keeps the very list objects parse_data appends to, so notifyDataSetChanged
        // is enough to show new cells without creating a new adapter.
        adapterViewAndroid=new adapter_grid(getActivity(),titles,images_dashboard);


        androidGridView=(GridView)view. findViewById(R.id.grid_view_image_text);
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);





        androidGridView.setAdapter(adapterViewAndroid);
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Log.e("hashmap",modules.toString());
                // Position i indexes titles; that label is looked up in modules to get the launch
                // code, which start_intent switches on.
                start_intent(modules.get(titles.get(i)));
            }
        });


    }
    void get_data_dashboard_server(){
        // A fresh map is made for each request, including every retry.
        modules=new HashMap<>();



        StringRequest stringRequest=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden on both success and error, so it never stays visible
                // after a reply.
                progressBar.setVisibility(View.GONE);

                parse_data(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Sent as form fields of the POST body: the user's uid and the "getModules" action
                // tag.
                Map<String,String> params=new HashMap<String, String>();
                params.put("uid",uid);
                params.put("tag","getModules");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);

                return headers;
            }
        };
        // Added to the app-wide request queue held by appcontroller.
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Expects JSON like {"modules":[1,5]}: id 1 adds News, Mailbox and Events with launch codes 1,
     * 2 and 3, and id 5 adds Exam with code 6, giving four cells.
     */
    void parse_data(String response){
        Log.e("response"," "+response);

        JSONArray modules=null;
        JSONObject object=null;
        try{

            object=new JSONObject(response);
            modules = object.getJSONArray("modules");
            Log.e("size", ""+modules.length());

            for(int i=0;i<modules.length();i++){
                // Each element goes through toString before parseInt, so both 5 and "5" are
                // accepted; a non-numeric entry throws and is caught below. Cells added for
                // earlier entries remain.
                int id = Integer.parseInt(modules.get(i).toString());
                ids.add(id);
                set_titles_values(id);
                set_images_array(id);
            }
            // An empty list leaves the grid empty and shows a no-data warning instead.
            if(modules.length()==0){
                warning.show(getResources().getString(R.string.custom_warning_message), getString(R.string.no_data_description), 1);
            }

        }catch (Exception e){
            e.printStackTrace();
            warning.show(getString(R.string.data_error), getString(R.string.unable_fetch_data), 1);
        }


        // Runs after both success and failure, so any cells added before an exception are still
        // drawn.
        adapterViewAndroid.notifyDataSetChanged();




    }
    /**
     * val is a launch code taken from the modules map, not a server id. It is unboxed for the
     * switch, and any code outside 1 to 9 does nothing. Each case starts its screen with extras
     * and the same slide animation used by the admin dashboard.
     */
    public void start_intent(Integer val) {

        Intent i;
        String title;
        title = getString(R.string.news);


        switch (val) {

            case 1:
                i=new Intent(getActivity(),news.class);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case 2:
                i=new Intent(getActivity(),mailbox_2.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 3:
                i=new Intent(getActivity(),event_calender.class);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 4:
                // Codes 4, 6 and 7 all open course_select and are told apart by the "intent"
                // extra: "student_list", "exams" and "attendance_admin".
                i=new Intent(getActivity(),course_select.class);
                i.putExtra("intent","student_list");
                i.putExtra("uid",uid);
                i.putExtra("userType",user_type);
                i.putExtra("module","mainactivity_students");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 5:

                i=new Intent(getActivity(),teacher_list.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_ADMIN_MODULE","INTENT_ADMIN_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 6:
                i=new Intent(getActivity(), course_select.class);
                i.putExtra("uid",uid);
                i.putExtra("intent","exams");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 7:
                i=new Intent(getActivity(),course_select.class);
                i.putExtra("intent","attendance_admin");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 8:
                i=new Intent(getActivity(), timetable_entry_admin.class);
                i.putExtra("module","timetable");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case 9:
                i=new Intent(getActivity(),downloads.class);
                i.putExtra("uid",uid);
                i.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

        }


    }


    /**
     * Turns one server module id into one or more labels plus their launch codes. Server id 1
     * expands to three cells (news, mailbox, events); ids 2, 3, 5, 6, 7 and 14 give one cell each;
     * any other id adds nothing.
     */
    void set_titles_values(int id){
        switch (id){
            case 1:
                titles.add(getResources().getString(R.string.news));
                titles.add(getResources().getString(R.string.mailbox));
                titles.add(getResources().getString(R.string.events));
                modules.put(getResources().getString(R.string.news),1);
                modules.put(getResources().getString(R.string.mailbox),2);
                modules.put(getResources().getString(R.string.events),3);
                break;
            case 2:
                titles.add(getResources().getString(R.string.students));
                modules.put(getResources().getString(R.string.students),4);
                break;

            case 3:
                titles.add(getResources().getString(R.string.teachers));
                modules.put(getResources().getString(R.string.teachers),5);
                break;
            case 5:
                titles.add(getResources().getString(R.string.exam));
                modules.put(getResources().getString(R.string.exam),6);
                break;
            case 6:
                titles.add(getResources().getString(R.string.attendance));
                modules.put(getResources().getString(R.string.attendance),7);
                break;
            case 7:
                titles.add(getResources().getString(R.string.timetable));
                modules.put(getResources().getString(R.string.timetable),8);
                break;

            case 14:
                titles.add(getResources().getString(R.string.downloads));
                modules.put(getResources().getString(R.string.downloads),9);
                break;

        }
    }
    /**
     * Must have exactly the same cases, in the same order within each case, as set_titles_values,
     * so that each icon lands at the same index as its label. For example, id 1 adds three icons
     * to match its three titles.
     */
    void set_images_array(int id){
        switch (id){
            case 1:
                images_dashboard.add(R.drawable.news);
                images_dashboard.add(R.drawable.inbox);
                images_dashboard.add(R.drawable.events);
                break;
            case 2:
                images_dashboard.add(R.drawable.ic_student_reading);
                break;
            case 3:
                images_dashboard.add(R.drawable.ic_teacher_admin);
                break;
            case 5:
                images_dashboard.add(R.drawable.exam_v2);
                break;
            case 6:
                images_dashboard.add(R.drawable.attendance_icon);
                break;
            case 7:
                images_dashboard.add(R.drawable.timetable);
                break;
            case 14:
                images_dashboard.add(R.drawable.download_v2);
                break;
        }
    }


    @Override
    public void retry() {
        warning.remove();
        get_data_dashboard_server();
    }
}
