/*
 * Builds one list row per fee_model, choosing the "paid" layout when the status is exactly "Paid"
 * and the "unpaid" layout for every other status. In both layouts the status-header text view is
 * found by id header_unpaid. Each layout has a details view that opens FeeDetails with the whole
 * list and the row's invoice id, so FeeDetails can locate the selected invoice. Fonts are loaded
 * once in the constructor and applied per row.
 */
package fee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.omar.FeeDetails;
import com.jaltetor.omar.R;

import java.util.ArrayList;

import support.FontTypeface;

public class fee_adapter extends BaseAdapter {


    /**
     * Holds the activity's list by reference; getCount reads its live size, so appended rows show
     * up after the activity notifies the adapter.
     */
    ArrayList<fee_model> fee_models;
    LayoutInflater inflater;
    Activity activity;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    private final FontTypeface typefaces;

    public fee_adapter(Activity activity,ArrayList<fee_model> fee_models) {

        this.activity=activity;
        this.fee_models=fee_models;
        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return fee_models.size();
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
        // convertView is never reused, so every call inflates and populates a fresh row.
        final fee_model item=fee_models.get(position);
        String status=item.status;
        View view;

        // The inflater is created lazily on the first getView call and kept afterwards.
        if(inflater==null)
            inflater= (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

            Log.e("status",status);
            // Case-sensitive match: a status such as "paid" falls through to the unpaid layout.
            if(status.equals("Paid")) {
                view = inflater.inflate(R.layout.paid, parent, false);

                TextView invoice = (TextView)view. findViewById(R.id.invoice_id);
                TextView recipient = (TextView)view. findViewById(R.id.recipient);
                TextView category = (TextView) view.findViewById(R.id.category);
                TextView amount = (TextView) view.findViewById(R.id.amount);
                TextView total_amount = (TextView)view. findViewById(R.id.total_amount);
                TextView header_paid=(TextView)view.findViewById(R.id.header_unpaid);
                TextView header_invoice=(TextView)view.findViewById(R.id.header_invoice);
                 TextView header_recipient=(TextView)view.findViewById(R.id.header_recipient);
                TextView header_category=(TextView)view.findViewById(R.id.header_category);
                TextView header_amounts=(TextView)view.findViewById(R.id.header_amounts);
                TextView details=(TextView)view.findViewById(R.id.details);
                TextView invoice_date=(TextView)view.findViewById(R.id.invoice_date);

                invoice_date.setText(item.start_date);

                invoice.setText(item.invoice_id);
                recipient.setText(item.receipt);
                category.setText(item.fee_category);
                // On a paid row, amount is shown with the currency prefix (for example "USD 500")
                // and total_amount as the bare value "500".
                amount.setText(item.currency+" "+item.amount);
                total_amount.setText(item.amount);





                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i=new Intent(activity, FeeDetails.class);
                        // The ArrayList goes through the Serializable putExtra overload, so every
                        // fee_model in it is serialized along with the invoice id used to pick one
                        // out.
                        i.putExtra("array",fee_models);
                        i.putExtra("invoice_id",item.invoice_id);
                        activity.startActivity(i);

                    }
                });


                header_paid.setTypeface(headerTypeface);

                header_invoice.setTypeface(subheaderTypeface);
                header_recipient.setTypeface(subheaderTypeface);
                header_category.setTypeface(subheaderTypeface);
                header_amounts.setTypeface(subheaderTypeface);

                invoice.setTypeface(descriptionTypeface);
                recipient.setTypeface(descriptionTypeface);
                category.setTypeface(descriptionTypeface);
                amount.setTypeface(descriptionTypeface);
                total_amount.setTypeface(descriptionTypeface);
            }

            else{

                    view = inflater.inflate(R.layout.unpaid, parent, false);


                TextView invoice = (TextView)view. findViewById(R.id.invoice_id);
                TextView recipient = (TextView)view. findViewById(R.id.recipient);
                TextView category = (TextView) view.findViewById(R.id.category);
                TextView amount = (TextView) view.findViewById(R.id.amount);
                TextView balance = (TextView)view. findViewById(R.id.balance);
                TextView amount_paid = (TextView) view.findViewById(R.id.amount_paid);
                TextView header_paid=(TextView)view.findViewById(R.id.header_unpaid);
                TextView header_balance=(TextView)view.findViewById(R.id.header_balance);
                    TextView header_invoice=(TextView)view.findViewById(R.id.header_invoice);
                    TextView header_recipient=(TextView)view.findViewById(R.id.header_recipient);
                    TextView header_category=(TextView)view.findViewById(R.id.header_category);
                    TextView header_amount=(TextView)view.findViewById(R.id.header_amount);
                    TextView header_amounts=(TextView)view.findViewById(R.id.header_amounts);
                TextView details=(TextView)view.findViewById(R.id.details);
                    TextView invoice_date=(TextView)view.findViewById(R.id.invoice_date);

                    // Only "Unpaid" and "Cancelled" change the header text; any other status keeps
                    // the text set in the layout.
                    if(status.equals("Unpaid")){
                        header_paid.setText(activity.getResources().getString(R.string.unpaid));
                        }
                    else if(status.equals("Cancelled")){
                        header_paid.setText(activity.getResources().getString(R.string.cancelled));
                    }

                    invoice_date.setText(item.start_date);
                invoice.setText(item.invoice_id);
                recipient.setText(item.receipt);
                category.setText(item.fee_category);
                // Here the currency prefix moves to balance, amount is shown bare, and amount_paid
                // shows the payment_details text from the server.
                amount.setText(item.amount);
                balance.setText(item.currency+" "+item.balance);
                amount_paid.setText(item.payments_details);




                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Built with the application context, while the paid branch uses the
                        // activity. Both are started through activity.startActivity, so no
                        // new-task flag is needed.
                        Intent i=new Intent(activity.getApplicationContext(),FeeDetails.class);

                        i.putExtra("array",fee_models);
                        i.putExtra("invoice_id",item.invoice_id);

                        activity.startActivity(i);

                    }
                });

                header_paid.setTypeface(headerTypeface);

                    invoice.setTypeface(descriptionTypeface);
                    recipient.setTypeface(descriptionTypeface);
                    category.setTypeface(descriptionTypeface);
                    amount.setTypeface(descriptionTypeface);
                    balance.setTypeface(descriptionTypeface);
                    amount_paid.setTypeface(descriptionTypeface);

                    header_balance.setTypeface(subheaderTypeface);
                    header_invoice.setTypeface(subheaderTypeface);
                    header_recipient.setTypeface(subheaderTypeface);
                    header_category.setTypeface(subheaderTypeface);
                    header_amount.setTypeface(subheaderTypeface);
                    header_amounts.setTypeface(subheaderTypeface);
            }



        return view;
    }
}
