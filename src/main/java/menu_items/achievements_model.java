package menu_items;

/**
 * One achievement row; file_path is the address of the document named by doc_title.
 */
public class achievements_model {
    /**
     * The fields are public and have no setters. The constructor takes five Strings in declaration
     * order, so a swapped argument still compiles.
     */
    public String title;
    public String description;
    public String date;
    public String doc_title;
    public String file_path;

    public achievements_model(String title, String description, String date, String doc_title, String file_path) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.doc_title = doc_title;
        this.file_path = file_path;
    }
}
