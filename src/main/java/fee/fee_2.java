/*
 * Shows a student's fee invoices. onCreate resolves the student id, the user's uid and an auth
 * key, posts a "fee" request, and wires the fee list into fee_adapter. The response is parsed into
 * fee_model rows appended to the fees list that the adapter shares, and the adapter is then
 * notified. Warning's retry callback removes the warning and refetches. Back navigation depends on
 * which of the "Intent", "module" or "INTENT_STUDENT_MODULE" extras the caller supplied.
 */
package fee;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.jaltetor.omar.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

public class fee_2 extends AppCompatActivity implements AdapterView.OnItemClickListener, Warning.callback {

    /**
     * The same list instance is handed to fee_adapter, so rows appended by parse_data appear once
     * notifyDataSetChanged runs.
     */
    ArrayList<fee_model> fees=new ArrayList<>();
    fee_adapter adapter;
    private String studentID;
    private String INTENT_STUDENT_MODULE;
    ListView listview;

    String uid;
    String module;
    /**
     * Only written by onItemClick, which records the last tapped row.
     */
    int position=0;

    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private FontTypeface typefaces;

    TextView empty;
    private String auth_key;
    private Warning warning;
    private LinearLayout root;
    ProgressBar progressBar;
    private String user_type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee);

        root = (LinearLayout) findViewById(R.id.root);

        warning = new Warning(fee_2.this, root, this);
        typefaces = new FontTypeface(fee_2.this);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();


        SharedPreferences pref1=getSharedPreferences("SHARE_KEY",MODE_PRIVATE);
         // An empty string is stored when no key is saved; it is sent unchanged as the
         // Authorization-Key header.
         auth_key =pref1.getString("AUTH_KEY","");
        final SharedPreferences pref;
        pref = getSharedPreferences("MODE", Context.MODE_PRIVATE);
        // The stored id is used only when it is non-empty. A "studentIds" extra, read below,
        // overrides it.
        if(!pref.getString("ID","").equals(""))
            studentID=pref.getString("ID", "");


        SQLiteHandler db = new SQLiteHandler(fee_2.this);
        HashMap<String, String> user = db.getUserDetails();
        db.close();
        uid=user.get("uid");
        user_type=user.get("user_type");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.fees));

        Intent i = getIntent();
        // getExtras is dereferenced directly, so this screen expects to be started with extras.
        Bundle b = i.getExtras();

        if(b.getString("studentIds")!=null)
            studentID = b.getString("studentIds");

        module =b.getString("module");
        INTENT_STUDENT_MODULE =b.getString("INTENT_STUDENT_MODULE");
        // Overwrites the field's "" default; if the "Intent" extra is absent, getString stores
        // null here.
        intent = getIntent().getExtras().getString("Intent");
        // The request is queued before the adapter and views are looked up. onCreate runs on the
        // main thread, and Volley delivers the response there, so the response listener cannot run
        // until this method has finished assigning them.
        connetserver();
        adapter=new fee_adapter(fee_2.this,fees);
        listview=(ListView)findViewById(R.id.listview);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        listview.setAdapter(adapter);
        empty=(TextView)findViewById(R.id.empty);
        listview.setOnItemClickListener(this);
   }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Declared with a "" default, but onCreate always reassigns it from the extras, so only the
     * extra decides whether it is null.
     */
    private String intent="";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home menu item finishes this screen and reopens UserHomeActivity on the modules tab,
        // with CLEAR_TOP so the existing home instance is reused.
        if(item.getItemId()==R.id.homeMenu){
            finish();
            Intent i=new Intent(fee_2.this, UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else {

            // Any other item, such as the toolbar up arrow, follows the same order as
            // onBackPressed: "Intent" extra present, then module, then INTENT_STUDENT_MODULE,
            // which reopens home with the "help" extra.
            if(intent!=null)
                finish();
            else if(module!=null){
        finish();

    }else if (INTENT_STUDENT_MODULE!=null){
        Intent i=new Intent(fee_2.this, UserHomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("help", "help");
        i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
        startActivity(i);
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the shared list before each fetch so a retry does not duplicate rows; any exception
     * from clearing is ignored.
     */
    private void connetserver() {
        try{
            if(!fees.isEmpty())
                fees.clear();
        }catch (Exception e){

        }



        // POSTs to the common API endpoint. Both outcomes hide the progress bar first; success
        // hands the raw body to parse_data, and failure shows the network warning with type 2.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.GONE);
                parse_data(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);


            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The form fields are the user's uid, the student id as "id", and the fixed tag
                // "fee".
                params.put("uid", uid);
                params.put("id", studentID);
                params.put("tag", "fee");



                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization-Key",auth_key);

                return params;
            }

        };


        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }






    /**
     * Expects a JSON object holding a "fee" array. Each element must carry every listed key,
     * because getString throws on a missing key. The "particular" array is stored as its JSON
     * text. Any exception jumps to the catch, which shows the fetch-error warning and skips
     * notifyDataSetChanged, although rows appended before the failure remain in fees.
     */
    void parse_data(String response){


        Log.e("feeee = ", response);
        try {

            JSONObject object=new JSONObject(response);

            JSONArray array=object.getJSONArray("fee");
// An empty array shows the no-data warning with type 1. The loop then runs zero times and the
// adapter is still notified.
if(array.length()==0){
    warning.show("No Data Available", getString(R.string.no_data_description), 1);
}
            for(int i=0;i<array.length();i++){

                JSONObject object1=array.getJSONObject(i);
                fee_model model=new fee_model();

                model.set_values(object1.getString("id"), object1.getString("recipient"), object1.getString("category"),
                        object1.getString("amount"), object1.getString("balance"), object1.getString("is_paid")
                        , object1.getString("amount_payable"), object1.getString("payment_details"), object1.getString("adjustments"), object1.getString("duedate"),object1.getString("start_date"),
                        object1.getString("subtotal"), object1.getString("discount"), object1.getString("tax"), object1.getString("currency"), object1.getString("status"), object1.getJSONArray("particular").toString(), object1.getString("last_payment_date"));

                fees.add(model);
                Log.e("array " , object1.getJSONArray("particular").toString());
            }

            // Notifies once after the whole batch rather than per row.
            adapter.notifyDataSetChanged();


        }catch (Exception e){
            e.printStackTrace();
            warning.show(getString(R.string.error_in_fetching_data), getString(R.string.no_network_description), 2);
        }




    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The branches below decide whether the
        // home screen is additionally opened when only INTENT_STUDENT_MODULE was supplied.
        super.onBackPressed();
           if(intent!=null)
            finish();
        else if(module!=null){
            finish();
        }else if (INTENT_STUDENT_MODULE!=null){
            Intent i=new Intent(fee_2.this, UserHomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("help", "help");
            i.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(i);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        this.position=position;


        Log.e("ok",""+position);

    }


    @Override
    public void retry() {
        warning.remove();
        connetserver();
    }
}
