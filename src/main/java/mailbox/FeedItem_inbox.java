/*
 * Holds one inbox message as seven strings and an int id, each read and replaced through its
 * getter and setter with no conversion.
 */
package mailbox;

/**
 * One inbox message: the subject is kept as name, the plain message as status, the sender's name
 * as url and the sender's avatar address as imge.
 */
public class FeedItem_inbox {
    /**
     * id is the only numeric field and is 0 until set, while every string field starts null.
     */
    private int id;
    private String imge;
    private String name;
    private String status;
    /**
     * The time is kept as the text received, so sorting messages by it compares strings unless a
     * caller parses it first.
     */
    private String timeStamp;
    private String senderemail;
    /**
     * con_id and senderemail are reached only through getcon_id, setcon_id, getsenderemail and
     * setsenderemail, which keep the field's lower case.
     */
    private String con_id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImge() {
        return imge;
    }

    public void setImge(String imge) {
        this.imge = imge;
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

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getsenderemail() {
        return senderemail;
    }

    public void setsenderemail(String senderemail) {
        this.senderemail = senderemail;
    }

    public String getcon_id() {
        return con_id;
    }

    public void setcon_id(String con_id) {
        this.con_id = con_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
