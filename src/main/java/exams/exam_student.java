/*
 * Shows one user's exam results as a pie chart of passed, failed and pending counts above a tabbed
 * pager of three result lists. onCreate sends a single POST with the uid from the intent.
 * parsejson reads the counts and the three result arrays from the reply, saves the arrays to the
 * data preferences, builds the pager and tabs, and then calls intilise_chart, which configures the
 * chart and finally feeds it through setdata. Slices and tabs share the order passed, failed,
 * pending, so tapping a slice moves the pager to the matching tab. The pager exists only after a
 * reply has been parsed.
 */
package exams;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class exam_student extends AppCompatActivity implements OnChartValueSelectedListener {
    ProgressBar progressBar;
    String uid;
    /**
     * Counts from the reply header, held until intilise_chart passes them to setdata.
     */
    int passed, failed, pending;
    /**
     * Assigned in parsejson; onValueSelected uses it, and this works because the chart listener is
     * registered only after it is set.
     */
    private ViewPager pager;
    ArrayList<String> datas = new ArrayList<>();
    private PieChart pieChart;
    TextView textView;
    NestedScrollView mNestedScrollView;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_student);
        pieChart = findViewById(R.id.chart);
        textView = findViewById(R.id.text);
        mNestedScrollView = findViewById(R.id.scrollView);
        appBarLayout = findViewById(R.id.appbarlayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.exam));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() is used directly, so the launching intent must carry extras that include a
        // uid.
        uid = getIntent().getExtras().getString("uid");
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        connect_server();
    }

    private void setdata(int pass, int fail, int pending) {
        // Each Entry pairs a count with its x index; indexes 0, 1 and 2 line up with the labels
        // below, the colours and the pager tabs.
        ArrayList<Entry> yvals = new ArrayList<Entry>();
        yvals.add(new Entry(pass, 0));
        yvals.add(new Entry(fail, 1));
        yvals.add(new Entry(pending, 2));
        ArrayList<String> xvalues = new ArrayList<String>();
        xvalues.add(getString(R.string.passed));
        xvalues.add(getString(R.string.Failed));
        xvalues.add(getString(R.string.pending));
        PieDataSet dataSet = new PieDataSet(yvals, getString(R.string.exam_result));
        // Colours are applied to slices in entry order: first passed, then failed, then pending.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#1AADCF"));
        colors.add(Color.parseColor("#394B59"));
        colors.add(Color.parseColor("#E46C0B"));

        dataSet.setColors(colors);
        // A selected slice moves outward by 5 dp.
        dataSet.setSelectionShift(5f);
        // Slice values are formatted by the project's valueformatter.
        dataSet.setValueFormatter(new valueformatter());
        PieData data = new PieData(xvalues, dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // This is the only place on the success path that hides the progress bar, so a reply that
        // fails to parse leaves it showing.
        progressBar.setVisibility(View.GONE);
    }

    private SpannableString generateCenterSpannableText() {
        SpannableString centerText = new SpannableString(getString(R.string.exam));
        // The first five characters are drawn 1.7 times larger and the rest at 0.8 times; setSpan
        // needs the exam string to have at least five characters.
        centerText.setSpan(new RelativeSizeSpan(1.7f), 0, 5, 0);
        centerText.setSpan(new RelativeSizeSpan(.8f), 5, centerText.length(), 0);
        centerText.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), centerText.length(), centerText.length(), 0);
        return centerText;
    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The app bar collapses and the pager scrolls to the tab whose index equals the tapped
        // slice's x index; for example, the failed slice (index 1) opens the Failed tab.
        appBarLayout.setExpanded(false);
        pager.setCurrentItem(e.getXIndex(), true);
        Log.e("ok", e.getXIndex() + "");
    }

    @Override
    public void onNothingSelected() {
    }

    void connect_server() {
        // The request carries only uid and tag, and its listener hands the body to parsejson.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
               parsejson(response);
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the spinner is hidden and a short toast is shown; nothing
                // retries the request.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "exams");
                return params;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    void parsejson(String response) {
        JSONArray feedArray_pass, feedArray_fail, feedArray_pending;

        Log.d("news", response);
        try {
            JSONObject news = new JSONObject(response);
            // A constructor that returns always yields an object, so control reaches this block
            // whenever the reply is valid JSON.
            if (news != null) {
                JSONObject header = news.getJSONObject("header");
                // getInt and getJSONArray throw JSONException on a missing or mistyped key, which
                // skips the pager and the chart entirely.
                passed = header.getInt("passed");
                failed = header.getInt("failed");
                pending = header.getInt("pending");
                feedArray_pass = news.getJSONArray("pass");
                feedArray_fail = news.getJSONArray("fail");
                feedArray_pending = news.getJSONArray("pending");
                // the result fragments read their lists from these preferences
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("passed", feedArray_pass.toString());
                editor.putString("failed", feedArray_fail.toString());
                editor.putString("pending", feedArray_pending.toString());
                // commit writes synchronously before the pager is built, so the stored arrays are
                // in place before any fragment is attached.
                editor.commit();
                // Fragments are added in the same order as the chart entries, so each tab index
                // matches a slice index.
                adaper_pager adapter = new adaper_pager(getSupportFragmentManager());
                adapter.addFragment(new fragment_passed(), getString(R.string.passed));
                adapter.addFragment(new fragment_fail(), getString(R.string.Failed));
                adapter.addFragment(new fragment_pending(), getString(R.string.pending));
                pager =  findViewById(R.id.pager);
                pager.setAdapter(adapter);
                TabLayout tabLayout =  findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(pager);
                // The chart is configured only after the pager exists.
                intilise_chart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void intilise_chart() {
        // Tapping highlights a slice and calls onValueSelected; highlightValues(null) clears any
        // earlier highlight.
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setTouchEnabled(true);
        pieChart.setExtraRightOffset(50f);
        pieChart.setExtraBottomOffset(20f);
        pieChart.highlightValues(null);
        pieChart.setExtraTopOffset(40f);
        pieChart.setDrawSliceText(false);
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setCenterText(generateCenterSpannableText());
        // The hole covers 40% of the radius, and the translucent ring extends to 50% at alpha 110
        // of 255.
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(50f);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawCenterText(true);
        pieChart.setDescription("");
        pieChart.highlightValues(null);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setCenterTextSize(10f);
        pieChart.setOnChartValueSelectedListener(this);
        // The slices grow in over 1400 ms with an ease-in-out curve.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend legend = pieChart.getLegend();
        // The legend is drawn to the right of the chart, with spacing of 5 between entries and
        // text size 12.
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(5f);
        legend.setYEntrySpace(5f);
        legend.setYOffset(5f);
        legend.setTextSize(12f);
        // The data is set last, after all styling and the animation request.
        setdata(passed, failed, pending);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Defers to the default handling; no item is handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
