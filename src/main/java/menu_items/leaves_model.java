package menu_items;

/**
 * One leave request. status is the server's label ("Approved", "Pending", ...) and status_id its
 * code: "0" pending, "1" approved, "2" rejected, "3" cancelled.
 */
public class leaves_model {
    public String leave_type;
    public String is_half_day;
    public String status;
    public String reason;
    public String startdate;
    public String enddate;
    public String status_id;
    public String remarks;

    /**
     * All eight arguments are strings in field order. A swap, such as startdate with enddate or
     * status with status_id, still compiles and stores the wrong value.
     */
    public void set_values(String leave_type, String is_half_day, String status, String reason, String startdate, String enddate, String status_id, String remarks) {
        this.leave_type = leave_type;
        this.is_half_day = is_half_day;
        this.status = status;
        this.reason = reason;
        this.startdate = startdate;
        this.enddate = enddate;
        this.status_id = status_id;
        this.remarks = remarks;
    }
}
