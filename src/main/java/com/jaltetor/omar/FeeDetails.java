/*
 * Shows the details of one fee invoice. onCreate takes the ArrayList of fee_model passed in the
 * "array" extra and looks up the entry whose invoice_id matches the "invoice_id" extra. It keeps
 * that entry and parses its particulars string into particulars_array. initialise then fills and
 * styles the header and value text views, and get_particulars turns particulars_array into rows of
 * the RecyclerView. particulars_array is filled during the lookup and read later, so initialise
 * must run after the search. The toolbar menu either returns to UserHomeActivity or just closes
 * this screen.
 */
package com.jaltetor.omar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import fee.fee_model;
import fee.fee_particulars_model;
import fee.particulars_adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

import transport.customLinear_layout;

public class FeeDetails extends AppCompatActivity {

    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    private String _id,array;
    /**
     * The invoice matched in onCreate; it stays null when no entry's invoice_id equals _id.
     */
    private fee_model item_;

    RecyclerView particulars;
    ArrayList<fee_particulars_model> fee_particulars;
    particulars_adapter adapter;
    /**
     * Parsed from the matched invoice's particulars string; initialise logs its length and
     * get_particulars reads its rows.
     */
    JSONArray particulars_array;
    ArrayList<fee_model> fees;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        particulars = (RecyclerView) findViewById(R.id.fee_particulars);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.fees_details));

        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();


        Bundle extras = getIntent().getExtras();
        // The extra must hold an ArrayList of fee_model; the cast is unchecked, so another list
        // type only fails later, when items are read as fee_model.
        fees = (ArrayList<fee_model>) this.getIntent().getSerializableExtra("array");
        _id= extras.getString("invoice_id");





        // A linear search in which break keeps the first match; later entries with the same
        // invoice_id are ignored. _id must be non-null because equals is called on it.
        for (fee_model item : fees) {


            if (_id.equals(item.invoice_id)) {
                item_ = item;

                // If particulars is not a JSON array text, the exception is only printed and
                // particulars_array keeps its previous value, which is null on first creation.
                try {

                    particulars_array = new JSONArray(item.particulars);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            }
        }
        // A JSONException here comes from get_particulars when a particulars row lacks a key; it
        // is only printed, so the text fields stay filled but no adapter is attached.
        try {
            initialise(item_);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up every view by id, sets the description typeface on headings and values and the
     * header typeface on label1, label2 and labels, and copies the invoice fields into the views.
     * The four totals captions get the currency in brackets: if R.string.total is "Total" and
     * currency is "USD", the caption reads "Total(USD)".
     */
    public void initialise (fee_model item) throws JSONException{

        TextView invoice_id = (TextView) findViewById(R.id.invoice_id);
        TextView label1 = (TextView) findViewById(R.id.label1);
        TextView label2 = (TextView) findViewById(R.id.label2);
        TextView receipt = (TextView) findViewById(R.id.recipient);
        TextView invoice_date = (TextView) findViewById(R.id.invoice_date);
        TextView invoice_amount = (TextView) findViewById(R.id.invoice_amount);
        TextView adjustments = (TextView) findViewById(R.id.adjustments);
        TextView payments_details = (TextView) findViewById(R.id.payment_details);
        TextView amount_payable = (TextView) findViewById(R.id.amount_payable);
        TextView due_date = (TextView) findViewById(R.id.due_date);
        TextView status = (TextView) findViewById(R.id.status);
        TextView subtotal = (TextView) findViewById(R.id.subtotal);
        TextView discount = (TextView) findViewById(R.id.discount);
        TextView tax = (TextView) findViewById(R.id.tax);
        TextView total = (TextView) findViewById(R.id.total);


        TextView total_view = (TextView) findViewById(R.id.total_view);
        TextView tax_view = (TextView) findViewById(R.id.tax_view);
        TextView discount_view = (TextView) findViewById(R.id.discount_view);
        TextView subtotal_view = (TextView) findViewById(R.id.subtotal_view);

        TextView head_invoice_id = (TextView) findViewById(R.id.head_invoice_id);
        TextView head_recipient = (TextView) findViewById(R.id.head_recipient);
        TextView head_invoice_date = (TextView) findViewById(R.id.head_invoice_date);
        TextView head_invoice_amount = (TextView) findViewById(R.id.head_invoice_amount);
        TextView head_adjustments = (TextView) findViewById(R.id.head_adjustments);
        TextView head_payment_details = (TextView) findViewById(R.id.head_payment_details);
        TextView head_amount_payable = (TextView) findViewById(R.id.head_amount_payable);
        TextView head_due_date = (TextView) findViewById(R.id.head_due_date);
        TextView head_status = (TextView) findViewById(R.id.head_status);
        TextView head_last_payment = (TextView) findViewById(R.id.head_last_payment);
        TextView last_payment_date= (TextView)findViewById(R.id.last_payment_date);

        TextView labels = (TextView) findViewById(R.id.labels);


        head_invoice_id.setTypeface(descriptionTypeface);
        head_recipient.setTypeface(descriptionTypeface);
        head_invoice_date.setTypeface(descriptionTypeface);
        head_invoice_amount.setTypeface(descriptionTypeface);
        head_adjustments.setTypeface(descriptionTypeface);
        head_payment_details.setTypeface(descriptionTypeface);
        head_amount_payable.setTypeface(descriptionTypeface);
        head_due_date.setTypeface(descriptionTypeface);
        head_status.setTypeface(descriptionTypeface);
        labels.setTypeface(headerTypeface);
        head_last_payment.setTypeface(descriptionTypeface);
        last_payment_date.setTypeface(descriptionTypeface);

        total_view.setText(getResources().getString(R.string.total) + "(" + item.currency + ")");
        tax_view.setText(getResources().getString(R.string.tax) + "(" + item.currency + ")");
        discount_view.setText(getResources().getString(R.string.discount) + "(" + item.currency + ")");
        subtotal_view.setText(getResources().getString(R.string.Subtotal) + "(" + item.currency + ")");


        invoice_id.setText(item.invoice_id);
        receipt.setText(item.receipt);
        invoice_date.setText(item.start_date);
        invoice_amount.setText(item.amount);
        adjustments.setText(item.adjustments);
        payments_details.setText(item.payments_details);
        amount_payable.setText(item.amount_payable);
        due_date.setText(item.duedate);
        last_payment_date.setText(item.last_payment_date);

        // A status_id of "1" colours the status with bg_login and "0" colours it red; any other
        // value keeps the colour from the layout.
        if (item.status_id.equals("1"))


        {
            status.setTextColor(getResources().getColor(R.color.bg_login));


        }
        else if (item.status_id.equals("0")){
            status.setTextColor(getResources().getColor(R.color.red));
        }
        status.setText(item.status);
        subtotal.setText(item.subtotal);
        discount.setText(item.discount);
        tax.setText(item.tax);
        // The total shows item.amount, the same value as the invoice amount; nothing is computed
        // from subtotal, discount and tax.
        total.setText(item.amount);

        invoice_id.setTypeface(descriptionTypeface);
        receipt.setTypeface(descriptionTypeface);
        invoice_date.setTypeface(descriptionTypeface);
        invoice_amount.setTypeface(descriptionTypeface);
        adjustments.setTypeface(descriptionTypeface);
        payments_details.setTypeface(descriptionTypeface);
        amount_payable.setTypeface(descriptionTypeface);
        due_date.setTypeface(descriptionTypeface);
        status.setTypeface(descriptionTypeface);
        subtotal.setTypeface(descriptionTypeface);
        discount.setTypeface(descriptionTypeface);
        tax.setTypeface(descriptionTypeface);
        total.setTypeface(descriptionTypeface);
        label1.setTypeface(headerTypeface);
        label2.setTypeface(headerTypeface);
        total_view.setTypeface(descriptionTypeface);
        tax_view.setTypeface(descriptionTypeface);
        discount_view.setTypeface(descriptionTypeface);
        subtotal_view.setTypeface(descriptionTypeface);



        Log.e("json_array",""+ particulars_array.length());

        // Runs last, so the rows are built from the particulars_array set during the search in
        // onCreate.
        get_particulars();



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home menu item closes this screen and starts UserHomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing instance. It passes
        // the id of tab_modules, as a string, under "FRAGMENT". Every other item, the up arrow
        // included, only finishes this activity.
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent homeIntent = new Intent(this,UserHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(homeIntent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    /**
     * Builds a fresh row list on each call. Every row object needs name, description, unit_price,
     * discount, amount and tax; a missing key throws before the adapter and layout manager below
     * are attached.
     */
    public void get_particulars() throws JSONException{
        fee_particulars = new ArrayList<fee_particulars_model>();

        for (int i = 0; i < particulars_array.length(); i++) {
            fee_particulars_model item = new fee_particulars_model();
            JSONObject jsonObject = (JSONObject) particulars_array.get(i);

            item.setName(jsonObject.getString("name"));
            item.setdiscription(jsonObject.getString("description"));
            item.setUnit_price(jsonObject.getString("unit_price"));
            item.setDiscount(jsonObject.getString("discount"));
            item.setAmount(jsonObject.getString("amount"));
            item.setTax(jsonObject.getString("tax"));

            fee_particulars.add(item);
        }

         // A new adapter and a new layout manager are attached on every call, replacing any from
         // an earlier call.
         adapter = new particulars_adapter(fee_particulars, this);

        customLinear_layout layout = new customLinear_layout(this);

        particulars.setLayoutManager(layout);
        particulars.setAdapter(adapter);
        Log.e("size",""+ fee_particulars.size());
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true makes the inflated home_menu visible in the action bar.
        return true;
    }
}
