/*
 * A plain holder whose public fields complaint_adapter reads directly. set_values fills all five
 * in one call, in the order title, description, date, author, status.
 */
package menu_items;

/**
 * One complaint row as the server sends it.
 */
public class complaint_model {
    public String title;
    public String description;
    public String date;
    public String created_by;
    public String status;

    public void set_values(String title, String description, String date, String created_by, String status) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.created_by = created_by;
        this.status = status;
    }
}
