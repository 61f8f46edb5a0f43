/*
 * Fills a ListView with StationModel rows, one name label per stop. The typeface is looked up once
 * in the constructor. getView creates the inflater on first use and inflates station_item only
 * when no recycled row is given. It always rewrites the name, so a reused row shows the stop at
 * its new position.
 */
package transport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.ArrayList;

import support.FontTypeface;

/**
 * List adapter for the stops of a route section; each row shows the stop's name.
 */
public class StationListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<StationModel> stations;
    private final Typeface subheaderTypeface;

    public StationListAdapter(Activity activity, ArrayList<StationModel> stations) {
        this.activity = activity;
        this.stations = stations;
        subheaderTypeface = new FontTypeface(activity).getSubheaderTypeface();
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change if stops are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.station_item, parent, false);

        // Looked up on every call, because a recycled row still holds its old name.
        TextView name = (TextView) convertView.findViewById(R.id.station_name);
        name.setTypeface(subheaderTypeface);
        name.setText(stations.get(position).getStation_name());
        return convertView;
    }
}
