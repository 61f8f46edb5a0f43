/*
 * Binds a list of FeedItem_attendance records to attendance rows in a ListView, one row per list
 * entry. getView reuses a recycled row when one is passed in and looks up its child views. It
 * applies the fonts read once in the constructor. It then fills the name, the roll number text,
 * the photo or letter avatar, the present and late radio buttons and the optional leave section
 * from the item at that position. The list is held by reference in a public field, so changes made
 * to it elsewhere show up on the next getView call.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import appcontrollers.appcontroller;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.jaltetor.omar.R;

import data.FeedItem_attendance;

import java.util.List;

import support.FontTypeface;

public class attendance_adapter extends BaseAdapter implements View.OnClickListener {

  
    public int position_parent;
    /**
     * Backing list. getCount, getItem, getid and getView all index into it directly, so a position
     * outside its size throws IndexOutOfBoundsException.
     */
    public List<FeedItem_attendance> feedItemAttendances;

    private Activity activity;
    private LayoutInflater inflater;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    ListView listView;
    /**
     * Holds only the item of the most recent getView call. It is overwritten on every bind, so
     * afterwards it does not stand for any particular row.
     */
    FeedItem_attendance item;
    ViewGroup parent;
    String auth_key;

    public attendance_adapter(Activity activity,List<FeedItem_attendance> feedItemAttendances, String auth_key) {
        this.activity = activity;
        this.feedItemAttendances = feedItemAttendances;
        this.auth_key=auth_key;

        // Fonts are resolved once here and reused for every row, not looked up on each getView
        // call.
        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
    }

    @Override
    public int getCount() {
        return feedItemAttendances.size();
    }

    @Override
    public FeedItem_attendance getItem(int location) {
        return feedItemAttendances.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not the item's own id; getid returns the item's id instead.
        return position;
    }
    public void setpresent(int location){
        feedItemAttendances.get(location).setName("okok");
    }

    public int getid(int location){
     return   feedItemAttendances.get(location).getId();
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on the first call and cached for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView keeps whatever its previous row set on it. That is why each
        // checked state and visibility below is set in both directions.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.attendance_feed, null);

        final TextView name = (TextView) convertView.findViewById(R.id.name);
        final LinearLayout layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
        final LinearLayout layout_2 = (LinearLayout) convertView.findViewById(R.id.layout_2);
        final TextView timestamp = (TextView) convertView.findViewById(R.id.rollno);
        final  ImageView stampImage = (ImageView) convertView.findViewById(R.id.stampImage);
        final TextView leaveTypeLabel = (TextView)convertView.findViewById(R.id.leaveTypeLabel);
        final TextView leaveType_note=(TextView)convertView.findViewById(R.id.leaveType_note);
        final TextView reasonLabel=(TextView)convertView.findViewById(R.id.reasonLabel);
        final TextView reason_note=(TextView)convertView.findViewById(R.id.reason_note);
        final RadioButton present=(RadioButton)convertView.findViewById(R.id.present);
        final RadioButton late=(RadioButton)convertView.findViewById(R.id.late);


        // typefaces for name, rollno, reason, leave type and the radio buttons
        name.setTypeface(headerTypeface);

        timestamp.setTypeface(subheaderTypeface);
        reason_note.setTypeface(subheaderTypeface);
        leaveType_note.setTypeface(subheaderTypeface);
        present.setTypeface(subheaderTypeface);
        late.setTypeface(subheaderTypeface);

        item = feedItemAttendances.get(position);

        Log.e("Id=",item.getId()+"");
        appcontroller.getInstance().getLruBitmapCache().getBitmap(String.valueOf(feedItemAttendances.get(position).getId()));
        name.setText(item.getName());



        // Glide loads the photo asynchronously and shows profile_head until it arrives.
        // dontAnimate turns off the transition when the image lands.
        Glide.with(activity)
                .load(item.getImage())
                .placeholder(R.drawable.profile_head)
                .dontAnimate()
                .into(stampImage);
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // An empty or null name makes substring(0, 1) throw. The catch swallows that, so the row
        // still binds, just without a letter avatar.
        try {
            Log.e("data", item.getName().substring(0, 1).toUpperCase());
            // Example: the name " maria " trims to "maria", and its first letter "m" is
            // upper-cased to "M" as the color key. Every name starting with M therefore gets the
            // same color. The drawable draws "m", and its toUpperCase config renders it as M.
            int color1 = generator.getColor(item.getName().trim().substring(0, 1).toUpperCase());
            final TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(item.getName().trim().substring(0, 1), color1);
            // A student without a photo shows the letter; clearing stops Glide's placeholder from
            // replacing it later.
            if (item.getImage() == null) {
                Glide.clear(stampImage);
                stampImage.setImageDrawable(drawable);
            }

        }
        catch (Exception r)
        {

        }





        timestamp.setText(item.getTimeStamp());
        // Both branches are needed because a recycled row may arrive with this button already
        // checked by an earlier item.
        if(item.present_==true)
        {
            present.setChecked(true);
        }
        else
        {
            present.setChecked(false);
        }

        if(item.late_==true)
        {
            late.setChecked(true);
        }
        else
        {
            late.setChecked(false);
        }

        // Hide leave type and reason when there is no reason
        if (item.getReason().isEmpty()) {
            layout_1.setVisibility(View.GONE);
            layout_2.setVisibility(View.GONE);
        } else {
            layout_1.setVisibility(View.VISIBLE);
            layout_2.setVisibility(View.VISIBLE);
        }


        // getReason must not be null, because isEmpty is called on it above. A null late_note
        // prints as "null" after the colon by Java string concatenation. These texts are set even
        // when their layouts are hidden.
        reason_note.setText(": "+item.getReason());
        leaveType_note.setText(": "+item.late_note);

        return convertView;
    }

    @Override
    public void onClick(View v) {


    }
}
