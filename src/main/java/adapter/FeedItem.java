package adapter;

/**
 * One row of the news, download, pending-news and inbox lists. Each screen fills only the fields
 * its rows show; the others stay null (or 0 for the id).
 */
public class FeedItem {
    /**
     * The server id of the item, read by publish_news_adapter.getid. It stays 0 on screens that
     * never set it.
     */
    private int id;
    private String name, status, timeStamp, createdBy, description, url, senderemail, con_id;

    public FeedItem() {
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept as text. Every adapter here shows it with setText, without parsing or formatting.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getsenderemail() {
        return senderemail;
    }

    public String getcon_id() {
        return con_id;
    }
}
