package fee;

import java.io.Serializable;

/**
 * One invoice of the fee list. It is Serializable because the whole list is passed to
 * FeeDetails as an intent extra. particulars holds the invoice's line items as JSON array text.
 */
public class fee_model implements Serializable {

    /**
     * Every field is a public String, amounts included, so sums need parsing first. particulars
     * must be parsed as JSON before its items can be read.
     */
    public String invoice_id, receipt, fee_category, amount, balance, status_id, amount_payable,
            payments_details, adjustments, duedate, start_date, subtotal, discount, tax, currency,
            status, particulars, last_payment_date;

    /**
     * The arguments come in the order of the server's keys: id, recipient, category, amount,
     * balance, is_paid, amount_payable, payment_details, adjustments, duedate, start_date,
     * subtotal, discount, tax, currency, status, particular and last_payment_date.
     */
    public void set_values(String invoice_id, String receipt, String fee_category, String amount,
                           String balance, String status_id, String amount_payable,
                           String payments_details, String adjustments, String duedate,
                           String start_date, String subtotal, String discount, String tax,
                           String currency, String status, String particulars,
                           String last_payment_date) {
        // The eighteen parameters are all Strings, so a swapped pair still compiles. By position,
        // receipt takes the recipient key, status_id takes is_paid, payments_details takes
        // payment_details and particulars takes particular.
        this.invoice_id = invoice_id;
        this.receipt = receipt;
        this.fee_category = fee_category;
        this.amount = amount;
        this.balance = balance;
        this.status_id = status_id;
        this.amount_payable = amount_payable;
        this.payments_details = payments_details;
        this.adjustments = adjustments;
        this.duedate = duedate;
        this.start_date = start_date;
        this.subtotal = subtotal;
        this.discount = discount;
        this.tax = tax;
        this.currency = currency;
        this.status = status;
        this.particulars = particulars;
        this.last_payment_date = last_payment_date;
    }
}
