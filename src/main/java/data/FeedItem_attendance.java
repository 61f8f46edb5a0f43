package data;

/**
 * One student of a batch on the day attendance is taken. The roll number is kept as timeStamp;
 * reason and late_note (the leave type) are set only for a student on leave.
 */
public class FeedItem_attendance {
    private int id;
    private String name;
    private String image;
    private String timeStamp;
    /**
     * Never null: it starts as "" and the setter turns null into "".
     */
    private String reason = "";
    /**
     * Both flags start false until the screen sets them.
     */
    public boolean present_;
    public boolean late_;
    public String late_note = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Stores "" for null, so callers can read the reason without a null check.
     */
    public void setReason(String reason) {
        this.reason = reason == null ? "" : reason;
    }
}
