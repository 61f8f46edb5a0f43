package exams;

/**
 * One score row: either a student's score in one subject exam, or one subject of a student's
 * exam group. Mark, grade, image and class average stay null when the server does not send them,
 * and the adapters hide their blocks in that case.
 */
public class ExamScoreModel {
    /**
     * Every field is a String, mark and class average included. Any arithmetic or ordering must
     * parse them first and allow for null.
     */
    private String id;
    private String name;
    private String remark;
    /**
     * Nothing here ties mark to grade. Either may be set while the other stays null.
     */
    private String mark;
    private String grade;
    private String image;
    private String status;
    private String class_average;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClass_average() {
        return class_average;
    }

    public void setClass_average(String class_average) {
        this.class_average = class_average;
    }
}
