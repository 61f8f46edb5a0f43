/*
 * Backs a ListView of list_student_model entries, showing each entry's picture (loaded with Glide)
 * and name, and supports case-insensitive name search. set_items keeps a separate full copy in
 * temp_array, and filiter rebuilds the displayed list from that copy. set_items must therefore run
 * before any search, or filtering empties the list. The displayed list is the caller's own List
 * object and is cleared and refilled in place.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.omar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import menu_items.list_student_model;

import support.FontTypeface;

public class TeacherListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;
    List<list_student_model> models;
    String auth_key;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final ArrayList<list_student_model> temp_array;

    public TeacherListAdapter(Activity activity, List<list_student_model> model, String auth_key){
        this.activity = activity;
        this.models = model;
        this.auth_key = auth_key;
        temp_array = new ArrayList<>();

        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView call and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused when one is passed in. Picture and name are set on every call,
        // so no stale content survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.student_list_item, null);
        }

        list_student_model item = models.get(position);
        ImageView stampImage = (ImageView)convertView.findViewById(R.id.stampImage);
        Glide.with(activity).load(item.getImagePath()).placeholder(R.drawable.profile_head).dontAnimate().into(stampImage);

        TextView name = (TextView)convertView.findViewById(R.id.name);
        name.setTypeface(headerTypeface);
        name.setText(item.getName());

        return convertView;
    }

    /**
     * Example: with temp_array holding "Ali" and "Sara", the text "AL" lowercases to "al" and
     * keeps only "Ali", while empty text restores both. Returns true when nothing matched, so the
     * caller can show an empty state.
     */
    public boolean filiter(String text) {
        String charText = text.toLowerCase(Locale.getDefault());
        Log.e("list",charText);
        // Clearing first works because temp_array is a separate list, changed only by set_items.
        models.clear();
        if (charText.length() == 0) {
            models.addAll(temp_array);
        } else {
            for (list_student_model wp : temp_array) {
                // Every stored item must have a non-null name, or this throws during the search.
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    models.add(wp);
                }
            }
        }

        boolean is_empty;
        if(models.size() == 0) {
            is_empty = true;
        }
        else {
            is_empty = false;
        }
        notifyDataSetChanged();
        return is_empty;
    }

    /**
     * Only replaces the search source. The displayed list is untouched and no notify happens, so
     * nothing on screen changes until the next filiter call.
     */
    public void set_items(List<list_student_model> items) {
        temp_array.clear();
        temp_array.addAll(items);
    }
}
