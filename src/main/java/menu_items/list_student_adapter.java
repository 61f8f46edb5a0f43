/*
 * Lists student_list_item rows, each showing a photo loaded by Glide and a name, and filters them
 * by name. models is the list the caller passes in and is edited in place. temp_array holds the
 * full set given to set_items, and filiter rebuilds models from that copy and refreshes the view.
 */
package menu_items;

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

import support.FontTypeface;

public class list_student_adapter extends BaseAdapter {
    List<list_student_model> models;
    LayoutInflater inflater;
    Activity activity;
    /**
     * This is the master copy for filtering. It stays empty until set_items is called, and
     * filtering before that empties models.
     */
    private final ArrayList<list_student_model> temp_array;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface;
    String auth_key;

    public list_student_adapter(Activity activity, List<list_student_model> model, String auth_key) {
        this.activity = activity;
        this.models = model;
        temp_array = new ArrayList<>();
        this.auth_key = auth_key;
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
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
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are reused when the list view hands back convertView, so the image and the name are
        // set on every call. Glide shows profile_head until the path loads, and dontAnimate skips
        // the transition.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.student_list_item, null);
        }

        // get item from lists
        list_student_model item = models.get(position);

        // set data to fields
        ImageView stampImage = (ImageView) convertView.findViewById(R.id.stampImage);

        // load the image to imageview
        Glide.with(activity)
                .load(models.get(position).getImagePath())
                .placeholder(R.drawable.profile_head)
                .dontAnimate()
                .into(stampImage);

        Log.e("img_path", models.get(position).getImagePath()+models.get(position).getName()+models.size());

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setTypeface(headerTypeface);
        name.setText(item.getName());
        return convertView;
    }

    public boolean filiter(String str) {
        // Matching is a case-insensitive substring test in the default locale. With names "Alpha"
        // and "Beta", the query "AL" becomes "al" and keeps only "Alpha", while an empty query
        // restores every name.
        String text = str.toString().toLowerCase(Locale.getDefault());
        Log.e("list", text);
        models.clear();
        if (text.length() == 0) {
            models.addAll(temp_array);
        } else {
            for (list_student_model wp : temp_array) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    models.add(wp);
                }
            }
        }
        // The return value tells the caller whether nothing matched, so it can show its own empty
        // state.
        boolean is_empty;
        if (models.size() == 0) {
            is_empty = true;
        } else {
            is_empty = false;
        }
        notifyDataSetChanged();
        return is_empty;
    }

    public void set_items(List<list_student_model> items) {
        temp_array.clear();
        temp_array.addAll(items);
    }
}
