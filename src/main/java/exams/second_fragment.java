/*
 * Fetches the teacher's tutor classes from the server and lists them. onCreateView reads the auth
 * key from preferences and the user id from the local SQLite user record. It then calls intili to
 * build the views and adapter, and starts the request. connect_to_server posts the uid with the
 * tag "teacher_batches" and the auth header. On success, parsejson appends teacher_exam_model rows
 * to feedItemInboxes, the list the adapter shares, and notifies it. Warning shows a banner when no
 * data comes back or the network fails. Its retry callback, like onRefresh, sends the request
 * again.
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

public class second_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Warning.callback {

    private RecyclerView listView;
    private ProgressBar progressBar;
    private ArrayList<teacher_exam_model> feedItemInboxes;
    private exam_teacher_adapter listAdapter;
    String uid;
    private String auth_key;
    private LinearLayout root;
    private Warning warning;
    private TextView txt_empty;
    private ImageView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_exam, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY", "");

        txt_empty = (TextView) view.findViewById(R.id.no_data);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        // uid must be read before intili, because the adapter receives uid when intili constructs
        // it.
        uid = user.get("uid");
        // intili has to run before connect_to_server, which relies on feedItemInboxes,
        // listAdapter, listView and warning already existing.
        intili(view);
        connect_to_server();
        return view;
    }

    void parsejson(String response) {
        Log.d("mailbox", response);
        try {
            JSONObject inbox = new JSONObject(response);
            if (inbox != null) {
                // getJSONArray throws when "tutorClass" is absent; the catch then only hides the
                // progress bar, leaving the list empty.
                JSONArray feedArray = inbox.getJSONArray("tutorClass");
                // An empty array shows the "No Data Available" banner; the loop then adds nothing
                // and the adapter is notified of an empty list.
                if (feedArray.length() == 0) {
                    warning.show("No Data Available", getString(R.string.no_data_description), 1);
                }
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);

                    teacher_exam_model item = new teacher_exam_model();
                    item.setName(feedObj.getString("name"));
                    item.setId(feedObj.getString("id"));
                    item.setClass_teacher(feedObj.getString("class_teacher"));
                    feedItemInboxes.add(item);

                }
                // Rows are appended to the same list object the adapter holds, so this
                // notification is what makes them appear.
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    void connect_to_server() {

        try {
            // On a refetch, old rows are dropped first and the list is disabled until the response
            // arrives, so stale entries are never mixed with new ones.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }


        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Volley may deliver the response after the fragment has been detached; returning
                // early avoids touching views and calling getString without a host.
                if (!isAdded()) return;

                // Re-enables the list and restores the clickability that onRefresh turned off
                // before the request.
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
                // The same detached-fragment guard as in onResponse; otherwise any failure hides
                // the progress bar and shows the no-network banner with a retry.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());

            }
        }) {

            // Sent as the POST form body; the server picks the action from "tag" and the teacher
            // from "uid".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "teacher_batches");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // The request goes on the app-wide Volley queue, which runs the listeners above on the
        // main thread.
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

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


    /**
     * Turns off list clicks until onResponse turns them back on, then refetches, which also clears
     * the current rows.
     */
    @Override
    public void onRefresh() {
        listView.setClickable(false);
        connect_to_server();
    }

    /**
     * Removes the banner before refetching, so a fresh failure or empty result can show it again.
     */
    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
