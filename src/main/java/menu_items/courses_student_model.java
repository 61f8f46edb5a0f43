/*
 * Holds one course row for a student: year, course, batch and status, set together.
 */
package menu_items;

public class courses_student_model {
    public String year, course, status, batch;

    public void set_values(String year, String course, String batch, String status) {
        this.year = year;
        this.batch = batch;
        this.course = course;
        this.status = status;
    }
}
