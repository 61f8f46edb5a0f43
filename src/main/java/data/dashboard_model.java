package data;

/**
 * One row of the home feed: a news item, an inbox mail or an event, told apart by its tag.
 */
public class dashboard_model {

    /**
     * All fields are null until their setter runs. The getters never supply a default, so a row of
     * one tag leaves the other tags' fields null.
     */
    private String id, title, message, date, created_by, tag, timing, name, image, senderEmail;

    /**
     * The no-argument constructor lets a row be built field by field, with only the setters that
     * suit its tag.
     */
    public dashboard_model() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * "news", "inbox" or "event".
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The time of an event.
     */
    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    /**
     * The sender of a mail.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The address of the sender's photo.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * This is set only where a caller sets it, so rows of other tags leave it null.
     */
    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }
}
