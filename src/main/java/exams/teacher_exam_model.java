package exams;

/**
 * One batch (class) of a teacher, as listed under "myClass" or "tutorClass" by the
 * teacher_batches call: its id, its name and its class teacher.
 */
public class teacher_exam_model {
    /**
     * The same model serves both lists. Which list a row came from is not recorded in it.
     */
    private String id;
    private String name;
    private String class_teacher;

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

    public String getClass_teacher() {
        return class_teacher;
    }

    public void setClass_teacher(String class_teacher) {
        this.class_teacher = class_teacher;
    }
}
