/*
 * Loads the signed-in user's dashboard feed with one POST request and shows it in a RecyclerView,
 * with pull-to-refresh and a warning panel for network failure or an empty feed. onCreateView
 * reads the auth key from shared preferences and the uid from SQLite, wires the list to the shared
 * feedItemInboxes list and then calls connect_to_server. The response goes to parsejson, which
 * empties and refills that list in place before notifying the adapter. onRefresh and retry, the
 * Warning callback, both clear the warning and request again; onRefresh also locks the list and
 * its scrolling until parsejson or the error listener unlocks them.
 */
package com.jaltetor.omar;

import Database.SQLiteHandler;

import adapter.dashboard_adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import data.dashboard_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
        ,Warning.callback{


    // Loading indicator
    AVLoadingIndicatorView progressBar;


    /**
     * The adapter is given this list at construction, so parsejson clears and refills this same
     * instance rather than assigning a new one, then calls notifyDataSetChanged.
     */
    private ArrayList<dashboard_model> feedItemInboxes;
    dashboard_adapter listAdapter;
    RecyclerView recyclerView;


    private SwipeRefreshLayout swipeRefreshLayout;
    private String uid, user_type;
    /**
     * Sent as the Authorization-Key header on every request; it is an empty string when no key was
     * stored under "AUTH_KEY".
     */
    private String auth_key;
    private Warning warning;
    private LinearLayout root;
    /**
     * The list's layout manager, built in onCreateView once the activity is there; its scroll lock
     * is turned off during a refresh and back on once items arrive.
     */
    customLinear_layout layout;



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootview = inflater.inflate(R.layout.dashboard_fragment, container, false);
        root=(LinearLayout)rootview.findViewById(R.id.root);
        // The warning panel is drawn inside root and reports retry presses back to this fragment
        // through the callback.
        warning=new Warning(getActivity(),root,this);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.recycleview);

        SharedPreferences pref = getActivity()
                .getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);

        progressBar = (AVLoadingIndicatorView)rootview.findViewById(R.id.progressBar);
        auth_key = pref.getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getActivity());

        HashMap<String, String> user = db.getUserDetails();

        uid = user.get("uid");
        user_type = user.get("user_type");

        db.close();


        layout = new customLinear_layout(getActivity());

        swipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.refresh_layout);



        // Swipe Refresh layout
        swipeRefreshLayout.setOnRefreshListener(this);


        feedItemInboxes = new ArrayList<dashboard_model>();


        listAdapter = new dashboard_adapter(getActivity(), feedItemInboxes);
        recyclerView.setLayoutManager(layout);

        recyclerView.setAdapter(listAdapter);


        // The first load starts as soon as the view is built; the spinner shows until one of the
        // two listeners hides it.
        connect_to_server();


        return rootview;

    }


    /**
     * Builds a POST to appconfig.api_url with a form body of uid, tag "dashboard" and page_id "1",
     * plus the auth header, and queues it through the app-wide request queue. Each call queues a
     * new request, and no earlier one is cancelled.
     */
    void connect_to_server()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Like the error callback, only touches the UI while the fragment is attached.
                if (!isAdded()) return;

                progressBar.setVisibility(View.GONE);
                recyclerView.setEnabled(true);

                // A non-null body is handed to parsejson, which replaces the list contents and
                // stops the refresh spinner.
                if(response != null) {
                    parsejson(response);

                }
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs only while the fragment is attached, because getString and the views need
                // it. It undoes everything a refresh locked, then shows the no-network warning,
                // passing 2 where the empty-feed case passes 1.
                if(isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setEnabled(true);
                    layout.setScrollEnabled(true);
                    warning.show(getString(R.string.no_network_connection),
                            getString(R.string.no_network_description),2);

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to dashboard url
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", uid);
                params.put("tag", "dashboard");
                // Only page 1 is ever requested, so the feed never loads further pages.
                params.put("page_id", "1");
                return params;
            }

            @Override

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Old items are cleared first, and the list is disabled while it briefly holds nothing. A body
     * that is not JSON or has no "response" array falls into the catch, which notifies the adapter
     * of the now empty list and stops both spinners.
     */
    void parsejson(String responce)
    {
        try{
            if (!feedItemInboxes.isEmpty()) {
                recyclerView.setEnabled(false);
                feedItemInboxes.clear();
            }
        }catch(Exception e){}
        Log.d("mailbox", responce);
        try{
            JSONObject inbox = new JSONObject(responce);
            if (inbox != null) {
                JSONArray feedArray = inbox.getJSONArray("response");
                // For "response": [], the no-feeds warning is shown, the loop below runs zero
                // times and the list stays empty and disabled.
                if(feedArray.length() == 0){
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    feedItemInboxes.clear();
                    warning.show(getString(R.string.no_feeds),
                            getString(R.string.no_data_description),1);

                }
                // Every element needs id, title, message, date and tag. If one lacks a key,
                // getString throws, the loop stops, and the items already added stay and are shown
                // through the catch's notify.
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    dashboard_model item = new dashboard_model();
                    item.setId(feedObj.getString("id"));
                    item.setTitle(feedObj.getString("title"));
                    item.setMessage(feedObj.getString("message"));
                    item.setDate(feedObj.getString("date"));
                    if (feedObj.has("created_by"))
                    item.setCreated_by(feedObj.getString("created_by"));
                    item.setTag(feedObj.getString("tag"));

                    // Items tagged "event" also require "time", and items tagged "inbox" require
                    // "sender_name"; any other tag needs only the base keys.
                    if (feedObj.getString("tag").equals("event"))
                    {
                        item.setTiming(feedObj.getString("time"));

                    }

                    if(feedObj.getString("tag").equals("inbox"))
                    {
                        item.setName(feedObj.getString("sender_name"));
                        // Without braces, this check guards only the setImage call below;
                        // sender_email has its own has() check.
                        if (feedObj.has("image"))


                        item.setImage(feedObj.getString("image"));

                        if(feedObj.has("sender_email")){
                            Log.e("sender_email1",feedObj.getString("sender_email"));
                            item.setSenderEmail(feedObj.getString("sender_email"));

                        }}





                    feedItemInboxes.add(item);
                }

                // notify data changes to list adapater
                listAdapter.notifyDataSetChanged();
            }
        }
        catch(JSONException e)
        {
            // On a parse failure the list may hold only the items added before the bad element, or
            // nothing at all.
            listAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();

        }

        // Re-enables the list and the scrolling that onRefresh() turned off, but only when there is
        // something to scroll.
        if(!feedItemInboxes.isEmpty()) {
            recyclerView.setEnabled(true);
            layout.setScrollEnabled(true); }

        // The pull-to-refresh animation stops on every path through parsejson, including an empty
        // or failed parse.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void retry() {
        // Unlike onRefresh, retry does not lock the list or its scrolling before requesting again.
        warning.remove();
        connect_to_server();
    }



    @Override
    public void onRefresh() {
        // The lock is lifted only when parsejson ends with items or the error listener runs. For
        // example, a refresh that returns an empty array leaves the list disabled and unscrollable
        // until a later load brings items.
        recyclerView.setEnabled(false);
        layout.setScrollEnabled(false);
        warning.remove();
        connect_to_server();
    }
}
