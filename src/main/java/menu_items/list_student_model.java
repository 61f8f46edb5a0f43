package menu_items;

/**
 * One row of a student, teacher or batch list: the server id, the name shown and filtered on, and
 * an optional photo address.
 */
public class list_student_model {
    public int id;
    private String name;
    private String imagePath;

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

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Stays null when the server sends no image for the row. Readers of getImagePath must allow
     * for that.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
