/*
 * Holds six display strings for one exam result row, each returned exactly as it was last set.
 */
package exams;

/**
 * One row of the passed, failed or pending tab of exam_student. The mark, remarks, date and
 * average already carry their labels.
 */
public class exam_items {
    /**
     * No field has an initial value, so a getter returns null for anything not yet set, unlike
     * timetable_model whose fields start empty.
     */
    private String subject;
    private String exam_title;
    private String mark;
    private String remarks;
    private String date;
    private String averge;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExam_title() {
        return exam_title;
    }

    public void setExam_title(String exam_title) {
        this.exam_title = exam_title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the text last passed to setAverge, label included; no number is parsed or averaged
     * here.
     */
    public String getAverge() {
        return averge;
    }

    public void setAverge(String averge) {
        this.averge = averge;
    }
}
