/*
 * Holds one batch as five string fields, each read and written through its own getter and setter
 * with no checks, so any field stays null until it is set.
 */
package adapter;

/**
 * One batch of a student for the exams module: its id, name, course, academic year and status.
 */
public class StudentBatchesModel {
    /**
     * The id is kept as text, so callers compare and pass it on as a String, not a number.
     */
    private String id;
    private String name;
    private String course;
    private String acedamic;
    private String status;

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

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getAcedamic() {
        return acedamic;
    }

    public void setAcedamic(String acedamic) {
        this.acedamic = acedamic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
