/*
 * Lists the pending exam results cached on the device. The results are a JSON array stored in the
 * "data" shared preferences under "pending". onCreateView clears the row list and inflates the
 * RecyclerView. setuprecycler then parses the cached text into exam_items rows and attaches the
 * nested adapter. Each row shows only a subject and a date. An empty array produces one
 * placeholder row instead.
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

public class fragment_pending extends android.support.v4.app.Fragment {

    ArrayList<String> names = new ArrayList<>();
    ArrayList<exam_items> feedItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // feedItems is a field, so it outlives a destroyed view; without clearing it, each rebuild
        // of the view would append the same rows again.
        feedItems.clear();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.exam_recycler_student, container, false);
        setuprecycler(recyclerView);
        return recyclerView;
    }

    private void setuprecycler(RecyclerView view) {
        SharedPreferences  sharedPreferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        // When nothing is stored, the default text "null" is not a JSON array, so parsing throws,
        // the exception is caught, and the list stays empty.
        parsejson(sharedPreferences.getString("pending","null"));
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(new Simplestringrecyclerviewadaper(getActivity(),feedItems));
    }

    void parsejson(String response)
    {
        Log.d("news",response);
        try {
            JSONArray news = new JSONArray(response);
            if(news!=null) {
                for(int i=0;i<news.length();i++)
                {
                    // getString throws if "group_name" or "date" is missing; the catch below stops
                    // the loop, so rows added before the bad entry stay in the list.
                    JSONObject feedObj = (JSONObject) news.get(i);
                    exam_items item = new exam_items();
                    item.setSubject(feedObj.getString("group_name"));
                    item.setDate(feedObj.getString("date"));

                    feedItems.add(item);
                }
                // A zero-length array (for example "[]") yields a single row whose subject is the
                // "no pending results" string and whose date is empty, so the list never appears
                // blank.
                if(news.length()==0)
                {
                    exam_items item = new exam_items();
                    item.setSubject(getString(R.string.No_Pending_Exam_Results));
                    item.setDate("");
                    feedItems.add(item);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each exam_items row to a feed_exam_student view, reusing the row layout that other
     * result lists use but showing only subject and date.
     */
    public static class Simplestringrecyclerviewadaper extends RecyclerView.Adapter<Simplestringrecyclerviewadaper.ViewHolder>
    {
        private List<exam_items> items;
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public Simplestringrecyclerviewadaper(Context  context, List<exam_items> item)
        {
            // Resolves the theme's selectableItemBackground attribute once into a resource id;
            // onCreateViewHolder applies that id to every new row so taps get the theme's press
            // feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            items = item;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_exam_student, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            holder.subject_name.setText(items.get(position).getSubject());
            holder.date_published.setText(items.get(position).getDate());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView subject_name;
            public final TextView exam_title;
            public final TextView date_published;
            public final TextView avg_mark;
            public final TextView remark;
            public  final TextView mark;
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
                // The shared layout also has title, average, remark and mark fields; they are
                // hidden here so only the subject and date take space.
                exam_title.setVisibility(View.GONE);
                avg_mark.setVisibility(View.GONE);
                remark.setVisibility(View.GONE);
                mark.setVisibility(View.GONE);

            }

            @Override
            public String toString() {
                return super.toString() + " '" + subject_name.getText();
            }
        }
    }
}
