package menu_items;

/**
 * One absence of a student: its id, the kind of absence, the day and the reason given.
 */
public class attendance_student_model {
    public String id;
    public String type;
    public String date;
    public String reason;

    /**
     * This fills all four fields at once, since there is no constructor with arguments.
     */
    public void set_values(String id, String type, String date, String reason) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.reason = reason;
    }
}
