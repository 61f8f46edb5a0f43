/*
 * Loads a list of students from the server into a ListView and, for some user types, opens a
 * profile when a row is tapped. onCreateView reads the auth key from shared preferences and the
 * user id and type from the local SQLite store, takes optional fragment arguments, queues a POST
 * request, then binds the adapter to the shared models list. The response reaches parse_data,
 * which appends one model per JSON item and notifies the adapter. onItemClick reads the tapped
 * model by position and starts CommonProfileActivity with its id.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.omar.CommonProfileActivity;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import menu_items.list_student_adapter;
import menu_items.list_student_model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentChildrenFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Backing list shared with the adapter; parse_data only appends to it, and onItemClick indexes
     * it by the tapped row position.
     */
    ArrayList<list_student_model>models=new ArrayList<list_student_model>();
    list_student_adapter adapter;
    /**
     * uId and user_type come from the local user record; student_id, module, type and batch_id
     * come from the fragment arguments; imagePath is overwritten for each parsed item.
     */
    private String auth_key,student_id,module,uId,imagePath,type,batch_id,user_type;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_parent_children, container, false);
        // The auth key defaults to "" when nothing is stored, and that value is still sent as the
        // request header.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key=sharedPreferences.getString("AUTH_KEY","");
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uId=user.get("uid");
        user_type=user.get("user_type");
        db.close();
        // Arguments are optional; without them student_id, module, type and batch_id stay null and
        // are sent as such where getParams uses them.
        if(getArguments()!=null){

            student_id=getArguments().getString("student_id");
            module=getArguments().getString("module");
            type=getArguments().getString("type");
            batch_id=getArguments().getString("batch_id");
        }
        // The request is queued before the adapter is created, but Volley delivers responses on
        // the main thread after onCreateView has returned, so parse_data finds adapter and empty
        // already assigned.
        connetserver();
        adapter=new list_student_adapter(getActivity(),models,auth_key);
        empty=(TextView)view.findViewById(R.id.empty);
        ListView listView=(ListView)view.findViewById(R.id.listview);
        empty=(TextView)view.findViewById(R.id.empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }
    /**
     * Builds a form-encoded POST to the shared API URL and queues it on the app-wide Volley queue;
     * success goes to parse_data, failure shows a toast.
     */
    private void connetserver(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("data",response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error may arrive after the fragment is detached, when getActivity() would be
                // null, so the toast is shown only while it is added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(
            ) {
                Map<String, String> params = new HashMap<String, String>();
                // The body depends on the stored user type: "1" sends its own uid, "2" sends the
                // student_id argument as parent_id, and any other type sends batch_id, uid and
                // parent_id; every branch uses tag students_list.
                if(user_type.equals("1")) {

                    params.put("uid", uId);
                    params.put("tag","students_list");
                }
                else if(user_type.equals("2")) {
                    params.put("parent_id", student_id);
                    params.put("tag","students_list");
                }
                else{
                    params.put("batch_id",batch_id);
                    params.put("uid",uId);
                    params.put("parent_id",student_id);
                    params.put("tag","students_list");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the stored auth key in the Authorization-Key header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Expects an object whose "students" array holds items with int "id", string "name" and
     * optional "path"; any JSON error is caught and printed, leaving models as far as parsing got.
     */
    void parse_data(String response){

        try{

            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray=jsonObject.getJSONArray("students");
            // An empty array reveals the empty-state view; a non-empty one leaves its visibility
            // unchanged.
            if (jsonArray.length()==0)
                empty.setVisibility(View.VISIBLE);
            for(int i=0;i<jsonArray.length();i++){

                JSONObject object=jsonArray.getJSONObject(i);
                list_student_model listUserModel;
                listUserModel=new list_student_model();
                // Items without "path" keep the model's default image path.
                if(object.has("path")){

                    imagePath=object.getString("path");
                    listUserModel.setImagePath(imagePath);
                }
                 listUserModel.setId(object.getInt("id"));
                 listUserModel.setName(object.getString("name"));
                  models.add(listUserModel);
            }
              adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile of the tapped student, passing its id as a string, the batch_id argument,
     * module PARENT_STUDENTS and type "2".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // parents and teachers do not open the profile
        if(user_type.equals("2")||user_type.equals("3")){

        }
        else{
            Intent intent = new Intent(getActivity(),CommonProfileActivity.class);
            Log.e("idi", String.valueOf(models.get(i).id));
            intent.putExtra("id",""+models.get(i).id);
            intent.putExtra("batch_id",batch_id);
            intent.putExtra("module","PARENT_STUDENTS");
            intent.putExtra("type","2");
            startActivity(intent);
        }
    }
}
