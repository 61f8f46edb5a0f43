package support;

/**
 * One elective of a timetable hour: the teacher and the subject taught.
 */
public class TimeTableModel {
    /**
     * Both names stay null until set. Anything showing them must allow for null.
     */
    private String teacherName;
    private String subjectName;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
