/*
 * Shows the student's failed exam results from locally stored data, with no network call.
 * setuprecycler reads a JSON array string from the "failed" key of the "data" preferences.
 * parsejson turns each entry into an exam_items with labelled mark, remark, date and average
 * texts, and the nested adapter binds those items to feed_exam_student rows. An empty array yields
 * a single placeholder row.
 */
package exams;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_fail extends Fragment {
    ArrayList<String> names = new ArrayList<>();
    /**
     * Kept across view recreation of the same fragment instance, hence the clear in onCreateView.
     */
    ArrayList<exam_items>feedItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this clear, returning to the fragment would append the stored results a second
        // time.
        feedItems.clear();
        RecyclerView recyclerView = (RecyclerView) inflater
                .inflate(R.layout.exam_recycler_student, container, false);
        setuprecycler(recyclerView);
        return recyclerView;
    }

    private void setuprecycler(RecyclerView view) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // The stored value must be a JSON array string; when the key is absent, the default "null"
        // reaches new JSONArray, which throws. The exception is caught and the list stays empty,
        // with no placeholder row.
        String data = sharedPref.getString("failed", "null");
        // Parsing finishes before the adapter is attached, so the adapter sees the full list and
        // no notifyDataSetChanged call is needed.
        parsejson(data);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(new Simplestringrecyclerviewadaper(getActivity(), feedItems));
    }

    /**
     * Each entry needs subject_name, group_name, marks, remarks, date and averge; a missing key
     * throws and stops the loop, keeping rows already added. The display text is built here, e.g.
     * marks "45" becomes the mark label, a line break, then 45.
     */
    void parsejson(String data) {
        Log.d("news", data);
        try {
            JSONArray feedArray = new JSONArray(data);
            if (feedArray != null) {
                for (int i = 0; i < feedArray.length(); i++) {

                    JSONObject feedObj = (JSONObject) feedArray.get(i);

                    exam_items feeditems = new exam_items();
                    feeditems.setSubject(feedObj.getString("subject_name"));
                    feeditems.setExam_title(feedObj.getString("group_name"));
                    feeditems.setMark(getString(R.string.mark)+"\n"+feedObj.getString("marks"));
                    feeditems.setRemarks(getString(R.string.remark)+" "+feedObj.getString("remarks"));
                    feeditems.setDate(getString(R.string.result_published)+feedObj.getString("date"));
                    feeditems.setAverge(getString(R.string.class_average)+"  "+feedObj.getString("averge"));
                    feedItems.add(feeditems);
                }
                // An empty array becomes a single placeholder row holding only the
                // R.string.no_exam_failed text.
                if(feedArray.length()==0){
                    exam_items feeditems = new exam_items();
                    feeditems.setSubject(getString(R.string.no_exam_failed));
                    feeditems.setExam_title("");
                    feeditems.setMark("");
                    feeditems.setRemarks("");
                    feeditems.setDate("");
                    feeditems.setAverge("");
                    feedItems.add(feeditems);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the items list by reference and
     * creates one feed_exam_student row per entry.
     */
    public static class Simplestringrecyclerviewadaper
            extends RecyclerView.Adapter<Simplestringrecyclerviewadaper.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<exam_items> items;

        public Simplestringrecyclerviewadaper(Context context, List<exam_items> itemlist) {
            // Resolves the theme's selectableItemBackground to a resource id once, so each
            // inflated row can reuse it as its pressed-state background.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            items = itemlist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_exam_student, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.subject_name.setText(items.get(position).getSubject());
            holder.exam_title.setText(items.get(position).getExam_title());
            holder.mark.setText(items.get(position).getMark());
            holder.remark.setText(items.get(position).getRemarks());
            holder.date_published.setText(items.get(position).getDate());
            holder.avg_mark.setText(items.get(position).getAverge());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView subject_name;
            public final TextView mark;
            public final TextView date_published;
            public final TextView remark;
            public final TextView exam_title;
            public final TextView avg_mark;

            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                subject_name = (TextView) view.findViewById(R.id.subject_name);
                exam_title = (TextView) view.findViewById(R.id.exam_title);
                avg_mark = (TextView) view.findViewById(R.id.avg_mark);
                remark = (TextView) view.findViewById(R.id.exam_remark);
                date_published = (TextView) view.findViewById(R.id.date_published);
                mark = (TextView) view.findViewById(R.id.mark);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + subject_name.getText();
            }
        }
    }
}
