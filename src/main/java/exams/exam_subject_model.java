/*
 * Holds one exam subject's schedule and mark limits as six strings, each returned exactly as last
 * set.
 */
package exams;

/**
 * One scheduled subject of an exam group: the exam id, the subject title, its times and its
 * maximum and minimum marks.
 */
public class exam_subject_model {
    private String id;
    private String title;
    /**
     * The times are kept in whatever form the setter received, with no check that end_time comes
     * after start_time.
     */
    private String start_time;
    private String end_time;
    /**
     * Both mark limits are text, so nothing here makes sure min_mark is below max_mark or that
     * either is numeric; a caller comparing a score with them must parse them first.
     */
    private String max_mark;
    private String min_mark;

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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getMax_mark() {
        return max_mark;
    }

    public void setMax_mark(String max_mark) {
        this.max_mark = max_mark;
    }

    public String getMin_mark() {
        return min_mark;
    }

    public void setMin_mark(String min_mark) {
        this.min_mark = min_mark;
    }
}
