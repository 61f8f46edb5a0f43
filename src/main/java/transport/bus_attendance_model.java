package transport;

/**
 * One student on the bus list. status is "1" when the student is marked present and "0" when not.
 */
public class bus_attendance_model {
    public int id;
    public String name;
    public String uid;
    public String image;
    /**
     * Starts at "0", so a student counts as absent until marked "1".
     */
    public String status = "0";

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
