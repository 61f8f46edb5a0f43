/*
 * Lists the classes a teacher tutors, taken from the "tutorClass" array of the server reply,
 * following the same flow as CourseFirstFragment. onCreateView reads the user id from the local
 * database and closes it, intili builds the warning panel, list and adapter around one shared
 * ArrayList, and connect_to_server posts the request. On success parsejson turns each JSON object
 * into a teacher_exam_model and appends it. On an empty array or a network error a Warning is
 * shown, whose retry callback, like swipe refresh, clears the list and requests again.
 */
package courses;

import Database.SQLiteHandler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.R;

import exams.teacher_exam_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

@SuppressWarnings("unchecked")
public class CourseSecondFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, Warning.callback {

    private RecyclerView listView;

    private ProgressBar progressBar;

    private CourseTeacherAdapter listAdapter;

    private ArrayList<teacher_exam_model> feedItems;

    private ImageView empty;

    private TextView txt_empty;

    String uid;

    private LinearLayout root;

    private String auth_key;

    private Warning warning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty string is the default when no key was ever stored.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE)
                .getString("AUTH_KEY", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_exam, container,
                false);
        txt_empty = (TextView) view.findViewById(R.id.no_data);

        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> map = db.getUserDetails();
        // uid is read before intili and connect_to_server, since the adapter takes it when built
        // and getParams posts it.
        uid = map.get("uid");
        // The handler is closed right away because only the user details are needed from it.
        db.close();

        intili(view);
        connect_to_server();
        return view;
    }

    void parsejson(String response) {
        Log.d("mailbox", response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject != null) {
                // A missing key throws JSONException, handled in the catch below.
                JSONArray feedArray = jsonObject.getJSONArray("tutorClass");

                // Type 1 marks the empty-data case, while onErrorResponse passes type 2 for a
                // network failure.
                if (feedArray.length() == 0) {
                    warning.show("No Data Available",
                            getString(R.string.no_data_description), 1);
                }
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    teacher_exam_model item = new teacher_exam_model();
                    item.setName(feedObj.getString("name"));
                    item.setId(feedObj.getString("id"));
                    item.setClass_teacher(feedObj.getString("class_teacher"));

                    // Appending to feedItems changes the adapter's data directly, since the
                    // adapter holds this list; the notify below makes the RecyclerView redraw.
                    feedItems.add(item);
                }
                // notify data changes to list adapater
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // On a parse failure no warning is shown, and rows added before the failing object
            // stay in feedItems without a notify.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    void connect_to_server() {

        try {
            // Rows from a previous load are removed so a refresh does not append duplicates. Any
            // exception here is swallowed and the request is still sent.
            if (!feedItems.isEmpty()) {
                listView.setEnabled(false);
                feedItems.clear();
            }
        } catch (Exception e) {
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The list was disabled when old rows were cleared, and onRefresh made it
                // unclickable, so both are restored before parsing.
                listView.setEnabled(true);
                listView.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    parsejson(response);
                }


                Log.d("volly", "Register Response: " + response.toString());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley may deliver the error after the fragment has been detached, when
                // getString would fail, so the callback returns early then.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                warning.show(
                        getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the API url
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                // The reply is read for a "tutorClass" array; CourseFirstFragment sends this same
                // tag and reads "myClass" instead.
                params.put("tag", "teacher_batches");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // auth_key comes from onCreate; with no stored key an empty value is sent.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    void intili(View v) {

        root = (LinearLayout) v.findViewById(R.id.root);
        warning = new Warning(getActivity(), root, this);

        listView = (RecyclerView) v.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // feedItems is created here and handed to the adapter, so replacing it with a new list
        // later would leave the adapter showing the old one.
        feedItems = new ArrayList<teacher_exam_model>();
        listAdapter = new CourseTeacherAdapter(
                feedItems, getActivity(), uid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(listAdapter);

        listView.setAdapter(listAdapter);

    }

    @Override
    public void onRefresh() {
        // Clickability is restored in onResponse.
        listView.setClickable(false);
        connect_to_server();
    }

    @Override
    public void retry() {
        // The warning panel is removed before the new request so it does not stay over the
        // reloaded list.
        warning.remove();
        connect_to_server();
    }

}
