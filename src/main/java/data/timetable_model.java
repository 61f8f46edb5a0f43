/*
 * Holds the five text fields of one timetable slot, each read and replaced through its own getter
 * and setter with no check or conversion.
 */
package data;

/**
 * One hour of a day's timetable. batch and course name the class taught, employee the teacher.
 */
public class timetable_model {
    /**
     * Every field starts as the empty string, so a getter returns "" rather than null for a value
     * never set; a setter given null does store null.
     */
    private String time = "";
    private String subject = "";
    private String batch = "";
    private String course = "";
    private String employee = "";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }
}
