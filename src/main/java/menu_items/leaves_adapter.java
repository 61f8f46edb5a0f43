/*
 * Turns a list of leaves_model records into leave_item rows for a list view. The constructor
 * resolves the header, subheader and description typefaces once from FontTypeface. getView applies
 * them to each row's text views, then picks the footer background and status text from the
 * record's status_id.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.List;

import support.FontTypeface;

public class leaves_adapter extends BaseAdapter {
    List<leaves_model> models;
    Activity activity;
    LayoutInflater inflater;
    /**
     * The typefaces are looked up in the constructor, so each getView call reuses the same three
     * objects instead of asking FontTypeface again for every row.
     */
    private final FontTypeface typeface;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface;

    public leaves_adapter(Activity activity, List<leaves_model> models) {
        this.activity = activity;
        this.models = models;
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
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
        // The inflater is fetched from the activity on the first getView call and kept in the
        // field for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        leaves_model item = models.get(position);
        // A fresh row is inflated on every call, so views hidden for one record, such as
        // random_layout for a pending leave, start from the layout's defaults for the next record.
        View v = inflater.inflate(R.layout.leave_item, null);

        // define the font face for the leave;
        TextView leave_type = (TextView) v.findViewById(R.id.leave_type);
        TextView leave_reason = (TextView) v.findViewById(R.id.reason);
        TextView leave_enddate = (TextView) v.findViewById(R.id.leave_enddate);
        TextView leave_startdate = (TextView) v.findViewById(R.id.leave_startdate);
        TextView leave_status = (TextView) v.findViewById(R.id.leave_status);
        TextView header_reason = (TextView) v.findViewById(R.id.header_reason);
        TextView header_from = (TextView) v.findViewById(R.id.header_from);
        TextView header_to = (TextView) v.findViewById(R.id.header_to);
        TextView remarks_label = (TextView) v.findViewById(R.id.remarks_label);
        TextView remarks = (TextView) v.findViewById(R.id.remarks);
        LinearLayout random_layout = (LinearLayout) v.findViewById(R.id.random_layout);
        leave_type.setTypeface(headerTypeface);
        leave_enddate.setTypeface(descriptionTypeface);
        leave_reason.setTypeface(descriptionTypeface);
        leave_startdate.setTypeface(descriptionTypeface);
        leave_status.setTypeface(subheaderTypeface);
        header_reason.setTypeface(subheaderTypeface);
        header_from.setTypeface(subheaderTypeface);
        header_to.setTypeface(subheaderTypeface);
        remarks_label.setTypeface(subheaderTypeface);
        remarks.setTypeface(descriptionTypeface);
        // The chain below uses status_id alone to choose the footer drawable. The status text is
        // replaced by a localized string only when status also equals the matching English word.
        // For example, status_id "2" with status "Rejected" gets R.string.rejected and
        // footer_declined. Status_id "2" with status "rejected" still gets footer_declined, but
        // leave_status keeps the layout's own text.
        LinearLayout footer = (LinearLayout) v.findViewById(R.id.footer);

        // set footer background color reference to the status
        if (item.status_id.equals("1")) {
            if (item.status.equals("Approved")) {
                leave_status.setText(activity.getResources().getString(R.string.approved));
            }
            footer.setBackgroundResource(R.drawable.footer_appoved);
            remarks.setText(item.remarks);
        } else if (item.status_id.equals("0")) {
            if (item.status.equals("Pending")) {
                leave_status.setText(activity.getResources().getString(R.string.pending));
            }
            footer.setBackgroundResource(R.drawable.footer_pending);
            // Pending leaves hide random_layout and leave remarks unset, while the approved,
            // rejected and cancelled branches fill remarks from the record.
            random_layout.setVisibility(View.GONE);
        } else if (item.status_id.equals("2")) {
            if (item.status.equals("Rejected")) {
                leave_status.setText(activity.getResources().getString(R.string.rejected));
            }
            footer.setBackgroundResource(R.drawable.footer_declined);
            remarks.setText(item.remarks);
        } else if (item.status_id.equals("3")) {
            if (item.status.equals("Cancelled")) {
                leave_status.setText(activity.getResources().getString(R.string.cancelled));
            }
            footer.setBackgroundResource(R.drawable.footer_canceled);

            //show remarks
            remarks.setText(item.remarks);
        }
        // A status_id outside "0" to "3" matches no branch, so the footer and status keep the
        // layout defaults, but these four fields are still filled for every record.
        leave_type.setText(item.leave_type);
        leave_enddate.setText(item.enddate);
        leave_reason.setText(item.reason);
        leave_startdate.setText(item.startdate);
        return v;
    }
}
