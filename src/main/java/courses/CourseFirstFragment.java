/*
 * Shows, in a vertical list, the classes a teacher is linked to, loaded from the "myClass" array
 * of the server reply. When the view is created it reads the user id from the local database,
 * builds the warning panel, list and adapter in intili, then posts a request through the shared
 * Volley queue. The reply is parsed into teacher_exam_model items appended to a list the adapter
 * shares. A network error or empty result is shown through Warning, whose retry callback, like a
 * swipe refresh, clears the list and asks again.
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
public class CourseFirstFragment extends Fragment implements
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
		// The stored key is sent as the Authorization-Key header on each request this fragment
		// makes, so it is read here before onCreateView starts the first request.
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
		// uid must be set before intili, because the adapter receives it when built, and before
		// connect_to_server, whose getParams posts it.
		uid = map.get("uid");

		// intili runs first so feedItems, listView, progressBar and warning exist when the request
		// and its callbacks use them.
		intili(view);
		connect_to_server();
		return view;
	}

	void parsejson(String response) {
		Log.d("mailbox", response);
		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject != null) {
				// getJSONArray throws JSONException when the key is missing, which falls to the
				// catch below.
				JSONArray feedArray = jsonObject.getJSONArray("myClass");

				// An empty array still reaches notifyDataSetChanged, so the list shows no rows
				// while the type 1 warning is displayed.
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

					// If a later object lacks one of the three fields, items already added stay in
					// the list, but the notify below is skipped by the exception.
					feedItems.add(item);
				}
				// notify data changes to list adapater
				listAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			progressBar.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	

	void connect_to_server() {

		try {
			// Clearing before the new request keeps a refresh from appending a second copy of the
			// rows; the list stays disabled until onResponse or onErrorResponse enables it again.
			// Any exception here is swallowed and the request is still sent.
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
						// getString needs the fragment to be attached, so a reply arriving after
						// it has left its activity is dropped.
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
				// The tag selects the server action; CourseSecondFragment posts the same tag and
				// reads a different array from the reply.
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

		appcontroller.getInstance().addToRequestQueue(strReq);
	}

	void intili(View v) {

		root = (LinearLayout) v.findViewById(R.id.root);
		warning = new Warning(getActivity(), root, this);

		listView = (RecyclerView) v.findViewById(R.id.recyclerview);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		feedItems = new ArrayList<teacher_exam_model>();
		// The adapter holds this same list, so later add and clear calls on feedItems change
		// what it shows.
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
		// onResponse makes the list clickable again once the new data arrives.
		listView.setClickable(false);
		connect_to_server();
	}

	@Override
	public void retry() {
		// The panel left by a failed or empty load is removed before the new request is sent.
		warning.remove();
		connect_to_server();
	}

}
