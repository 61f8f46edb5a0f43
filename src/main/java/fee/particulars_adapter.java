/*
 * Binds fee_particulars_model entries into fee_particulars rows for a RecyclerView: six value
 * views get the entry's name, description, unit price, discount, tax and amount. Each of the
 * twelve text views, values and labels alike, is given the description typeface once, when its
 * holder is created.
 */
package fee;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.omar.R;

import java.util.ArrayList;

import support.FontTypeface;

public class particulars_adapter extends RecyclerView.Adapter<particulars_adapter.viewholder> {

    ArrayList<fee_particulars_model> items;
    Activity activity;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final FontTypeface typefaces;

    /**
     * Keeps the caller's list by reference; getItemCount reads its current size.
     */
    public particulars_adapter(ArrayList<fee_particulars_model> items, Activity activity){
        this.items=items;
        this.activity=activity;

        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();


        Log.e("Called","adapter"+items.size());

    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, because RecyclerView attaches item
        // views itself.
        View v= LayoutInflater.from(activity).inflate(R.layout.fee_particulars,parent,false);
        viewholder holder=new viewholder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {

        // Every bind overwrites all six value views, so a recycled holder shows no text left over
        // from its previous row.
        holder.title.setText(items.get(position).getName());
        holder.description.setText(items.get(position).getdiscription());
        holder.unit_price.setText(items.get(position).getUnit_price());
        holder.discount.setText(items.get(position).getDiscount());
        holder.tax.setText(items.get(position).getTax());
        holder.amount.setText(items.get(position).getAmount());

        Log.e("Called","adapter");

    }

    /**
     * Inner, non-static class so it can read the adapter's descriptionTypeface. Fonts are set here
     * once per holder rather than on every bind.
     */
    class viewholder extends RecyclerView.ViewHolder{

        TextView title,description,unit_price,discount,tax,amount,label1,label2,label3,label4,label5,label6;

        public viewholder(View itemView) {
            super(itemView);

            title=(TextView)itemView.findViewById(R.id.name);
            description=(TextView)itemView.findViewById(R.id.discription);
            unit_price=(TextView)itemView.findViewById(R.id.unit_price);
            discount=(TextView)itemView.findViewById(R.id.discount);
            tax=(TextView)itemView.findViewById(R.id.tax);
            amount=(TextView)itemView.findViewById(R.id.amount);

            label1=(TextView)itemView.findViewById(R.id.label1);
            label2=(TextView)itemView.findViewById(R.id.label2);
            label3=(TextView)itemView.findViewById(R.id.label3);
            label4=(TextView)itemView.findViewById(R.id.label4);
            label5=(TextView)itemView.findViewById(R.id.label5);
            label6=(TextView)itemView.findViewById(R.id.label6);


            title.setTypeface(descriptionTypeface);
            description.setTypeface(descriptionTypeface);
            unit_price.setTypeface(descriptionTypeface);
            discount.setTypeface(descriptionTypeface);
            tax.setTypeface(descriptionTypeface);
            amount.setTypeface(descriptionTypeface);


            label1.setTypeface(descriptionTypeface);
            label2.setTypeface(descriptionTypeface);
            label3.setTypeface(descriptionTypeface);
            label4.setTypeface(descriptionTypeface);
            label5.setTypeface(descriptionTypeface);
            label6.setTypeface(descriptionTypeface);



        }
    }
}
