package data;

/**
 * One event of the calendar: its id, title, start and end dates as the server sends them, and
 * its description. The fields are read directly by the calendar screen and its list adapter.
 */
public class event_model {
    /**
     * All five fields are Strings. The constructor's argument order is the only thing keeping date
     * apart from end_date.
     */
    public String id;
    public String title;
    public String date;
    public String end_date;
    public String description;

    public event_model(String id, String title, String date, String end_date, String description) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.end_date = end_date;
        this.description = description;
    }
}
