/*
 * Supplies the cells of a module grid from two parallel lists, a title and a drawable resource per
 * position. Item ids are the positions and getItem returns the title, so a click handler can read
 * either. Views are recycled: a cell handed back by the grid is refilled rather than inflated
 * again.
 */
package custom_user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.ArrayList;

import support.ModuleFontTypeFace;

/**
 * Grid adapter for the server-configured dashboard: one cell per module title with its icon at
 * the same position. The cells take no clicks themselves, so the grid's item click listener
 * receives them.
 */
public class adapter_grid extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> titles;
    private ArrayList<Integer> images;
    private final Typeface subheaderTypeface;

    public adapter_grid(Activity activity, ArrayList<String> titles, ArrayList<Integer> images) {
        this.activity = activity;
        this.titles = titles;
        this.images = images;
        // The typeface is loaded once here and reused for every cell.
        subheaderTypeface = new ModuleFontTypeFace(activity).getSubheaderTypeface();
    }

    @Override
    public int getCount() {
        // The cell count follows titles alone; images may be shorter.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.grid_module_item, parent, false);

        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_image);
        TextView title = (TextView) convertView.findViewById(R.id.grid_text);
        title.setTypeface(subheaderTypeface);
        title.setText(titles.get(position));
        // A position with no image keeps whatever icon its view already shows, the layout's own or
        // one left by a recycled cell.
        if (position < images.size()) {
            icon.setImageResource(images.get(position));
        }
        return convertView;
    }
}
