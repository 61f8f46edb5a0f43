/*
 * Lists the batches a teacher is linked to, fetched from the server. onCreateView reads the auth
 * key from preferences and the uid from the local SQLite user record. intili then wires the
 * warning panel, the progress bar and the RecyclerView to a list shared with exam_teacher_adapter,
 * and connect_to_server posts a "teacher_batches" request. parsejson turns the response into
 * teacher_exam_model rows; onRefresh and the Warning retry both re-run connect_to_server, which
 * first empties the list.
 */
package exams;

import Database.SQLiteHandler;

import adapter.exam_teacher_adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

public class first_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Warning.callback {

    /**
     * Owned here and shared by reference with the adapter, so it is cleared and refilled rather
     * than replaced.
     */
    private ArrayList<teacher_exam_model> feedItemInboxes;
    private RecyclerView listView;
    private ProgressBar progressBar;
    private exam_teacher_adapter listAdapter;
    /**
     * Set from the local user record before intili runs, because the adapter is constructed with
     * it.
     */
    String uid;
    private ImageView empty;
    private TextView txt_empty;
    private String auth_key;
    private LinearLayout root;
    private Warning warning;

    public first_fragment() {

        //    Empty Constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycleview_exam, container, false);
        SharedPreferences pref = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = pref.getString("AUTH_KEY", "");

        txt_empty = (TextView) view.findViewById(R.id.no_data);
        // SqLite database handler
        SQLiteHandler db = new SQLiteHandler(getActivity());

        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        // Order matters: uid is read above so the adapter receives it, and intili must run before
        // connect_to_server because that method touches the list, the views and the warning.
        intili(view);
        connect_to_server();
        return view;
    }

    /**
     * Expects an object holding a "myClass" array; each entry becomes one teacher_exam_model built
     * from its name, id and class_teacher strings. An empty array shows the no-data warning and
     * leaves the list empty. A missing key ends the parse in the catch block, which only hides the
     * progress bar.
     */
    void parsejson(String response) {
        Log.d("mailbox", response);
        try {
            JSONObject inbox = new JSONObject(response);
            if (inbox != null) {
                JSONArray feedArray = inbox.getJSONArray("myClass");
                if (feedArray.length() == 0)
                    warning.show(getResources().getString(R.string.no_data),
                            getString(R.string.no_data_description), 1);
                for (int i = 0; i < feedArray.length(); i++) {

                    JSONObject feedObj = (JSONObject) feedArray.get(i);

                    teacher_exam_model fitem = new teacher_exam_model();

                    fitem.setName(feedObj.getString("name"));
                    fitem.setId(feedObj.getString("id"));
                    fitem.setClass_teacher(feedObj.getString("class_teacher"));

                    feedItemInboxes.add(fitem);
                }
                listAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);

            e.printStackTrace();
        }

    }

    /**
     * On a reload, existing rows are cleared and the list is disabled until a reply arrives, so
     * stale rows are neither shown nor tapped during the request.
     */
    void connect_to_server() {
        try {
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Volley can deliver after the fragment is detached; without this check, getString
                // and other fragment calls would throw IllegalStateException.
                if (!isAdded()) return;
                listView.setEnabled(true);
                listView.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if (response != null)
                    parsejson(response);
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the response path, because resources are unavailable once the
                // fragment is no longer added.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Re-enables the list before showing the network warning, whose retry action calls
                // retry below.
                warning.show(getString(R.string.no_network_connection),
                        getString(R.string.no_network_description), 2);

                Log.d("volly", "Registration Error: " + error.getMessage());
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // we are going to send all these params to server

                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "teacher_batches");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Creates the list and the adapter that holds it, so it must run before any server call
     * touches either.
     */
    void intili(View v) {
        root = (LinearLayout) v.findViewById(R.id.root);
        warning = new Warning(getActivity(), root, this);
        listView = (RecyclerView) v.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        feedItemInboxes = new ArrayList<>();
        listAdapter = new exam_teacher_adapter(feedItemInboxes, getActivity(), uid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(listAdapter);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onRefresh() {
        listView.setClickable(false);
        connect_to_server();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
