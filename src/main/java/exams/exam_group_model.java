package exams;

/**
 * One exam group of a batch. The exam status is the raw result_published value; is_date and
 * is_exam hold the readable "published" texts built by exam_group.
 */
public class exam_group_model {
    /**
     * All fields are null until set, and every one is a String, the date included.
     */
    private String id;
    private String name;
    /**
     * exam_status and the two display texts are set separately. Nothing here keeps them in
     * agreement.
     */
    private String exam_status;
    private String type;
    private String is_date;
    private String is_exam;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExam_status() {
        return exam_status;
    }

    public void setExam_status(String exam_status) {
        this.exam_status = exam_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_date() {
        return is_date;
    }

    public void setIs_date(String is_date) {
        this.is_date = is_date;
    }

    /**
     * The result publication text set with setIs_exam.
     */
    public String getIs_exam_published() {
        return is_exam;
    }

    public void setIs_exam(String is_exam) {
        this.is_exam = is_exam;
    }

    /**
     * The date is kept as given, and no format is checked here.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
