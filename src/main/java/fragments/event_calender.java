/*
 * Shows the user's events on a month calendar, with a list of the events on the selected day.
 * onCreate reads the user from SQLite and the super-mode id and auth key from preferences, sets up
 * the toolbar, list and buttons, and posts the "events" request. It then reads the intent extras
 * and registers the calendar listener. parsejson keeps every event in static_array, puts today's
 * events into arrayList (which the adapter shows) and adds one calendar marker per event, carrying
 * the event id. onDayClick reads the markers of the clicked day and refills arrayList by matching
 * those ids against static_array.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.events_adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.github.clans.fab.FloatingActionButton;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import data.event_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

import utilites.add_event;

/**
 * Handles clicks for the next, previous and add buttons, and acts as the Warning callback for
 * retrying the request.
 */
public class event_calender extends AppCompatActivity implements View.OnClickListener, Warning.callback {

    private static final String TAG = "MainActivity";
    private CompactCalendarView compactCalendarView;
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    /**
     * Used only to log the clicked day.
     */
    private SimpleDateFormat dateFormatForDisplaying =
            new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.US);
    /**
     * Day-only pattern: comparing two dates formatted with it ignores the time of day.
     */
    private SimpleDateFormat dateFormatchecking =
            new SimpleDateFormat("dd-M-yyyy", Locale.US);
    /**
     * Month title pattern: the full month name, then " , ", then the year.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM , yyyy", Locale.US);
    private boolean shouldShow = false;
    /**
     * Parses both the server's "startdate" and the notification "date" extra. The text must be
     * year, short month name, day, 12-hour hour, minute and AM/PM marker, separated by spaces,
     * with English month names.
     */
    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy MMM dd hh mm a",Locale.US);
    private String uId;
    private String user_type,INTENT_STUDENT_MODULE,INTENT_STUDENT_DASHBOARD;
    ImageView next, previous;
    TextView title_date, no_events;
    ListView listView;
    private Date date1;
    events_adapter adapter;
    ArrayList<String> events_lists = new ArrayList<>();
    /**
     * The list bound to the adapter: today's events after parsing, or the clicked day's events
     * after a tap.
     */
    ArrayList<event_model> arrayList = new ArrayList<>();
    /**
     * Every parsed event, used by onDayClick to look up events by id.
     */
    ArrayList<event_model> static_array = new ArrayList<>();
    private boolean clicked = false;
    HashMap<String, String> user;
    private String auth_key,SUPER_ID;
    private Toolbar toolbar;
    private Warning warning;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);

        root=(LinearLayout)findViewById(R.id.root);
        warning=new Warning(this,root,this);

        //get userinfo
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uId = user.get("uid");
        db.close();

        //get for super mode
        SharedPreferences shared = getSharedPreferences("SUPER_MODE", Context.MODE_PRIVATE);
        // Empty string when no super-mode id is stored; the add-button check below compares it
        // with "0".
        SUPER_ID = (shared.getString("SUPER_ID", ""));


        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);

        //get SharedPreferences here
        SharedPreferences shared1 = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = shared1.getString("AUTH_KEY", "");

        //Toolbar configuration
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.events));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listview);
        next = (ImageView) findViewById(R.id.next_button);
        previous = (ImageView) findViewById(R.id.prev_button);
        title_date = (TextView) findViewById(R.id.date_title);
        no_events = (TextView) findViewById(R.id.no_events);
        FloatingActionButton add_event=(FloatingActionButton)findViewById(R.id.add_event);
        add_event.setOnClickListener(this);
        // The add button stays visible only for an admin (user_type "4", or "6", whose login stores
        // SUPER_ID) when SUPER_ID is not "0".
        if(!(user_type.equals("4")||user_type.equals("6"))||SUPER_ID.equals("0")){
            add_event.setVisibility(View.GONE);
        }

        // The adapter shares arrayList, so later changes only need notifyDataSetChanged.
        adapter = new events_adapter(event_calender.this, arrayList);
        listView.setAdapter(adapter);

        Calendar calendar = Calendar.getInstance();
        // Sets the initial month title; onMonthScroll keeps it current as the user pages.
        title_date.setText(dateFormatForMonth.format(calendar.getTime()));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        // Sent before the extras are read, which is fine because the request only needs uId and
        // the auth key.
        connect_server();

        Bundle extras =getIntent().getExtras();
        // For a notification launch, the "date" extra is parsed with dateFormat and the calendar
        // is moved to that day. If parsing fails, the calendar stays on the current date.
        if(extras!=null){
            String NOTIFICATION=extras.getString("NOTIFICATION");
                  if(NOTIFICATION!=null){
                     String header=extras.getString("header");
                      String date=extras.getString("date");
                      Log.e("date",extras.getString("date"));
                      String content=extras.getString("content");
                      Date dates=new Date();
                      try {
                           dates = dateFormat.parse(extras.getString("date"));
                          Log.e("date1",dates+"");
                          compactCalendarView.setCurrentDate(dates);
                          compactCalendarView.invalidate();
                      } catch (ParseException e) {
                          e.printStackTrace();
                      }
                  }
            INTENT_STUDENT_MODULE=extras.getString("INTENT_STUDENT_MODULE");
            INTENT_STUDENT_DASHBOARD=extras.getString("INTENT_STUDENT_DASHBOARD");
        }

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The calendar returns the markers on the tapped day. Each marker's data is the id
                // string set in parsejson, so matching it against static_array finds the full
                // event models.
                List<Event> bookingsFromMap = compactCalendarView.getEvents(dateClicked);
                 Log.d(TAG, "inside onclick " + dateFormatForDisplaying.format(dateClicked));
                if (bookingsFromMap != null) {
                    arrayList.clear();
                    no_events.setVisibility(View.GONE);
                    Log.d(TAG, bookingsFromMap.toString());
                    for (Event booking : bookingsFromMap) {
                        // The data was set from getString("id"), while model.id comes from
                        // String.valueOf(getInt("id")), so a numeric id 7 gives "7" on both sides
                        // and they match.
                        String id = (String) booking.getData();

                        for (event_model model : static_array) {
                            if (model.id.equals(id)) {
                                arrayList.add(model);
                            }
                        }
                    }

                    // The empty-state text is shown when the tapped day has no matching events.
                    if (arrayList.size() == 0) {
                        no_events.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                title_date.setText(dateFormatForMonth.format(firstDayOfNewMonth));

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uId = user.get("uid");
        db.close();

    }

    /**
     * Posts the events request through the app's shared Volley queue.
     */
    void connect_server() {

        // No retry policy is set here, so Volley's default timeout and retry apply. Neither
        // listener clears arrayList or static_array; each response is added to what is already
        // there.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    parsejson(response);
                }
                Log.d("volly", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // Only uid and tag are sent, whatever the user type.
                params.put("uid", uId);
                params.put("tag", "events");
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

    /**
     * Expects an "events" array whose entries have "id", "title", "startdate", "enddate" and
     * "description". If an entry is missing a key, the exception stops the loop: the earlier
     * entries stay in static_array and arrayList, but no markers are added, because addEvents runs
     * only after the loop.
     */
    void parsejson(String response) {
        Log.d("news", response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject != null) {
                JSONArray feedArray = jsonObject.getJSONArray("events");
                if (feedArray.length() == 0) {

                    no_events.setVisibility(View.VISIBLE);
                }
                List<Event> events = new ArrayList<Event>();
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);

                    event_model item = new event_model(String.valueOf(feedObj.getInt("id")), feedObj.getString("title"),
                            feedObj.getString("startdate"), feedObj.getString("enddate"), feedObj.getString("description"));

                    static_array.add(item);

                    // If startdate does not parse, date stays at the current moment, so the marker
                    // lands on today. The entry is still not added to arrayList, because the
                    // exception skips the comparison.
                    Date date = new Date();
                    try {
                        date = dateFormat.parse(feedObj.getString("startdate"));
                        Calendar calendar = Calendar.getInstance();
                        // Today and the start date are both formatted as day-month-year strings.
                        // An event later today therefore matches and is listed when the screen
                        // opens.
                        String date_ = dateFormatchecking.format(calendar.getTime());
                        String date_1 = dateFormatchecking.format(date.getTime());
                        if (date_.equals(date_1)) {
                            arrayList.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // The marker stores the id string as its data, which onDayClick later matches
                    // against static_array.
                    Event event = new Event(Color.argb(255, 169, 68, 65), date.getTime(), feedObj.getString("id"));
                    events.add(event);
                }


                // All markers are added in one call after the loop, then the calendar is redrawn.
                compactCalendarView.addEvents(events);
                compactCalendarView.invalidate();
            }

        } catch (JSONException e) {

            Toast.makeText(getApplicationContext(), "Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
        // Runs after both a successful parse and a JSON failure. The empty-state text is hidden
        // and the adapter notified only when some event matched; otherwise the visibility set
        // above stays.
        if (arrayList.size() != 0) {
            no_events.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        // Any view other than next and previous is the add button. This activity finishes before
        // add_event starts, so returning from add_event does not come back to this screen.
        if (view == next) {
            compactCalendarView.showNextMonth();
        } else if (view == previous) {
            compactCalendarView.showPreviousMonth();
        }else{
            Intent i=new Intent(getApplicationContext(),add_event.class);
            finish();
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
         // Runs for any menu item. INTENT_STUDENT_MODULE wins if both flags are set; the dashboard
         // flag opens the home tab, and otherwise the modules tab opens.
         if(INTENT_STUDENT_MODULE!=null){
             Log.e("hello","1");
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if(INTENT_STUDENT_DASHBOARD!=null){
             Log.e("hello","2");
             Intent homeIntent = new Intent(this, UserHomeActivity.class);
             homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             homeIntent.putExtra("help", "help");
             homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
             startActivity(homeIntent);
             overridePendingTransition(R.anim.in, R.anim.out);
         }else{
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Makes the same choice as the menu handler, then super.onBackPressed finishes this
        // activity.
        if(INTENT_STUDENT_MODULE!=null){
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else if(INTENT_STUDENT_DASHBOARD!=null){
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }else{
            Intent homeIntent = new Intent(this, UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("help", "help");
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Removes the current warning so a repeated failure shows a new one, then resends the
        // request.
        warning.remove();
        connect_server();
    }

}
