/*
 * Part of the school server's stand-in: attendance and exams.
 *
 * Attendance is kept per batch, day and student in "class_attendance"; a day with no record yet lists
 * every student present except those with a leave that day ("student_leaves"). Exams are exam groups
 * of a batch ("exam_groups"), each with a subject exam per scheduled subject ("exam_schedules") and the
 * students' marks ("exam_scores"); students see marks only once their group's results are published.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import static schoolserver.Accounts.failed;
import static schoolserver.Accounts.isAdmin;
import static schoolserver.Accounts.ok;

class AttendanceExams {

    static void register(final SchoolServer server) throws IOException {
        // The students' photos beside the seed are served like uploaded files.
        JSONArray photos = server.db.optJSONArray("student_photos");
        for (int i = 0; photos != null && i < photos.length(); i++) {
            String file = photos.optJSONObject(i).optString("file");
            server.store(file, Files.readAllBytes(new File(new File(SchoolServer.SEED).getParentFile(), "photos/" + file).toPath()));
        }

        // ---------------------------------------------------------------- attendance

        // The batches whose attendance the user takes: a teacher's own classes, or all for an admin.
        server.on("attendance_batch", call -> {
            JSONObject user = call.user();
            JSONArray batches = new JSONArray();
            JSONObject teacher = teacherOf(server, user);
            JSONArray all = server.list("batches");
            for (int i = 0; i < all.length(); i++) {
                JSONObject batch = all.getJSONObject(i);
                if (isAdmin(user) || teacher != null && teacher.getString("id").equals(batch.optString("tutor_id"))) {
                    batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name")));
                }
            }
            return ok().put("batches", batches);
        });

        // The batch's students on a day, with their marks as stored, or present unless on leave.
        server.on("attendance_students", call -> {
            call.user();
            JSONObject batch = batchOf(server, call);
            String refused = refuseAttendance(batch, call.param("date"));
            if (refused != null) {
                return failed(refused);
            }
            JSONArray students = new JSONArray();
            for (JSONObject student : studentsOf(server, batch.getString("id"))) {
                String id = student.getString("id");
                JSONObject leave = leaveOn(server, id, call.param("date"));
                JSONObject mark = attendanceOn(server, id, call.param("date"));
                JSONObject row = new JSONObject()
                        .put("id", Integer.parseInt(id))
                        .put("name", student.getString("name"))
                        .put("image", photo(server, id))
                        .put("roll_no", student.optString("roll_no"))
                        .put("present", mark != null ? mark.getBoolean("present") : leave == null)
                        .put("late", mark != null && mark.getBoolean("late"))
                        .put("leave", leave != null);
                if (leave != null) {
                    row.put("leave_type", leave.getString("type")).put("reason", leave.getString("reason"));
                }
                students.put(row);
            }
            return ok().put("students", students);
        });

        // Keeps the day's marks of the batch's students, replacing any taken before for that day.
        server.on("add_attendance", call -> {
            JSONObject user = call.user();
            JSONObject batch = batchOf(server, call);
            String date = call.param("date");
            String refused = refuseAttendance(batch, date);
            if (refused != null) {
                return failed(refused);
            }
            JSONArray marks = new JSONArray(call.param("attendance").isEmpty() ? "[]" : call.param("attendance"));
            if (marks.length() == 0) {
                return failed("No students were marked");
            }
            for (int i = 0; i < marks.length(); i++) {
                JSONObject student = server.find("students", "id", marks.getJSONObject(i).get("id"));
                if (student == null || !student.getString("batch_id").equals(batch.getString("id"))) {
                    return failed("A marked student is not in " + batch.getString("name"));
                }
            }
            JSONArray records = server.list("class_attendance");
            for (int i = 0; i < marks.length(); i++) {
                JSONObject mark = marks.getJSONObject(i);
                JSONObject record = attendanceOn(server, mark.get("id").toString(), date);
                if (record == null) {
                    record = new JSONObject().put("batch_id", batch.getString("id")).put("date", date)
                            .put("student_id", mark.get("id").toString());
                    records.put(record);
                }
                record.put("present", mark.getBoolean("present")).put("late", mark.getBoolean("present") && mark.getBoolean("late"))
                        .put("taken_by", user.getString("uid"));
            }
            return ok().put("message", "Attendance of " + batch.getString("name") + " saved for " + display(date));
        });

        // A student's working days (days their batch's attendance was taken), absences and header.
        server.on("attendance_student", call -> {
            call.user();
            JSONObject student = server.find("students", "id", call.param("id"));
            if (student == null) {
                return failed("No such student");
            }
            TreeSet<String> days = new TreeSet<>();
            JSONArray report = new JSONArray();
            JSONArray records = server.list("class_attendance");
            List<JSONObject> absences = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.getString("student_id").equals(student.getString("id"))) {
                    days.add(record.getString("date"));
                    if (!record.getBoolean("present")) {
                        absences.add(record);
                    }
                }
            }
            absences.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            for (JSONObject absence : absences) {
                JSONObject leave = leaveOn(server, student.getString("id"), absence.getString("date"));
                report.put(new JSONObject()
                        .put("id", student.getString("id") + "-" + absence.getString("date"))
                        .put("type", leave != null ? leave.getString("type") : "Absent")
                        .put("date", display(absence.getString("date")))
                        .put("reason", leave != null ? leave.getString("reason") : ""));
            }
            JSONObject batch = server.find("batches", "id", student.getString("batch_id"));
            JSONObject course = server.find("courses", "id", batch.getString("course_id"));
            JSONObject profile = new JSONObject()
                    .put("admission", student.getString("admission_no"))
                    .put("name", student.getString("name"))
                    .put("working_days", String.valueOf(days.size()))
                    .put("leaves", String.valueOf(absences.size()))
                    .put("course_batch", course.getString("name") + " | " + batch.getString("name"));
            String image = photo(server, student.getString("id"));
            if (!image.isEmpty()) {
                profile.put("image", image);
            }
            return ok().put("profile", profile).put("report", report);
        });

        // ---------------------------------------------------------------- exams

        // One tag, told apart by level and by what the screen sends: no level is a student's summary
        // (sent without a key, by uid); level 1 a student's batches, or a batch's exam groups for
        // staff; level 2 a batch's exam groups for a student or parent, or a group's timetable for
        // staff; level 3 the scores of one subject exam, or one student's results of a group.
        server.on("exams", call -> {
            String level = call.param("level");
            if (level.isEmpty()) {
                return summary(server, call);
            }
            JSONObject user = call.user();
            switch (level) {
                case "1":
                    return call.params.containsKey("batch_id") ? groups(server, call, false) : studentBatches(server, call, user);
                case "2":
                    return call.params.containsKey("exam_group_id") ? schedule(server, call, user) : groups(server, call, true);
                case "3":
                    return call.params.containsKey("exam_id") ? examScores(server, call) : studentScores(server, call, user);
                default:
                    return failed("Unknown level " + level);
            }
        });

        // A group's timetable as students and parents ask for it.
        server.on("exam_schedules", call -> schedule(server, call, call.user()));
    }

    // -------------------------------------------------------------------- exams

    /** exams.StudentBatch: the batches of the signed-in student, or of the parent's child named. */
    private static JSONObject studentBatches(SchoolServer server, SchoolServer.Call call, JSONObject user) throws Exception {
        JSONObject student = studentOf(server, user, call.param("student_id"));
        JSONArray batches = new JSONArray();
        if (student == null) {
            return failed("No such student").put("batches", batches);
        }
        JSONObject batch = server.find("batches", "id", student.getString("batch_id"));
        JSONObject course = server.find("courses", "id", batch.getString("course_id"));
        JSONObject year = server.find("academic_years", "id", course.getString("academic_year_id"));
        batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                .put("course", course.getString("name")).put("academic_yr", year.getString("name"))
                .put("status", "Current"));
        return ok().put("batches", batches);
    }

    /** exams.exam_group: a batch's exam groups; students and parents read result_published as "1"/"0". */
    private static JSONObject groups(SchoolServer server, SchoolServer.Call call, boolean forStudent) throws Exception {
        JSONObject batch = server.find("batches", "id", call.param("batch_id"));
        if (batch == null) {
            return failed("No such batch");
        }
        JSONArray groups = new JSONArray();
        JSONArray all = server.list("exam_groups");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = all.getJSONObject(i);
            if (!group.getString("batch_id").equals(batch.getString("id"))) {
                continue;
            }
            boolean results = group.getBoolean("result_published");
            JSONObject row = new JSONObject().put("exam_group_id", group.getString("id")).put("name", group.getString("name"));
            if (forStudent) {
                row.put("result_published", results ? "1" : "0");
            } else {
                row.put("result_published", results ? "Yes" : "No")
                        .put("is_published", group.getBoolean("date_published") ? "Yes" : "No")
                        .put("exam_type", group.getString("exam_type"))
                        .put("exam_date", group.getString("exam_date"));
            }
            groups.put(row);
        }
        return ok().put("header", header(server, batch, null)).put("exam_groups", groups);
    }

    /** exams.exam_subject: a group's subject exams; students see them once the dates are published. */
    private static JSONObject schedule(SchoolServer server, SchoolServer.Call call, JSONObject user) throws Exception {
        JSONObject group = server.find("exam_groups", "id", call.param("exam_group_id"));
        if (group == null) {
            return failed("No such exam group");
        }
        boolean hidden = ("1".equals(user.getString("type")) || "2".equals(user.getString("type")))
                && !group.getBoolean("date_published");
        JSONArray subjects = new JSONArray();
        for (JSONObject exam : examsOf(server, group.getString("id"))) {
            if (!hidden) {
                subjects.put(new JSONObject().put("exam_id", exam.getString("id"))
                        .put("subject", subjectName(server, exam))
                        .put("start_time", exam.getString("start_time")).put("end_time", exam.getString("end_time"))
                        .put("max_mark", exam.getString("max_mark")).put("min_mark", exam.getString("min_mark")));
            }
        }
        JSONObject batch = server.find("batches", "id", group.getString("batch_id"));
        return ok().put("header", header(server, batch, group)).put("scheduled_subjects", subjects);
    }

    /** exams.ExamScore: every student of the batch in one subject exam, marked or not yet. */
    private static JSONObject examScores(SchoolServer server, SchoolServer.Call call) throws Exception {
        JSONObject exam = server.find("exam_schedules", "id", call.param("exam_id"));
        if (exam == null) {
            return failed("No such exam");
        }
        JSONObject group = server.find("exam_groups", "id", exam.getString("exam_group_id"));
        JSONObject batch = server.find("batches", "id", group.getString("batch_id"));
        JSONArray scores = new JSONArray();
        for (JSONObject student : studentsOf(server, batch.getString("id"))) {
            JSONObject score = scoreOf(server, exam.getString("id"), student.getString("id"));
            JSONObject row = new JSONObject().put("student_id", student.getString("id"))
                    .put("student_name", student.getString("name"))
                    .put("remark", score == null ? "" : score.getString("remark"));
            if (score != null) {
                row.put("mark", score.getString("mark")).put("grade", score.optString("grade", "No Grades"));
            }
            String image = photo(server, student.getString("id"));
            if (!image.isEmpty()) {
                row.put("image", image);
            }
            scores.put(row);
        }
        return ok().put("header", header(server, batch, group).put("subject", subjectName(server, exam))).put("scores", scores);
    }

    /** exams.StudentExamScore: one student's results in a group, once they are published. */
    private static JSONObject studentScores(SchoolServer server, SchoolServer.Call call, JSONObject user) throws Exception {
        JSONObject group = server.find("exam_groups", "id", call.param("exam_group_id"));
        JSONObject student = studentOf(server, user, call.param("student_id"));
        if (group == null || student == null) {
            return failed("No such result");
        }
        JSONArray scores = new JSONArray();
        if (group.getBoolean("result_published") && group.getString("batch_id").equals(student.getString("batch_id"))) {
            for (JSONObject exam : examsOf(server, group.getString("id"))) {
                JSONObject score = scoreOf(server, exam.getString("id"), student.getString("id"));
                if (score != null) {
                    scores.put(new JSONObject().put("subject", subjectName(server, exam))
                            .put("result", passed(exam, score) ? "Passed" : "Failed")
                            .put("remark", score.getString("remark"))
                            .put("mark", score.getString("mark") + " / " + exam.getString("max_mark"))
                            .put("grade", score.optString("grade", "No Grades"))
                            .put("class_average", average(server, exam)));
                }
            }
        }
        JSONObject batch = server.find("batches", "id", group.getString("batch_id"));
        return ok().put("header", header(server, batch, group)).put("scores", scores);
    }

    /** exams.exam_student: a student's passed and failed subject exams and those still pending. */
    private static JSONObject summary(SchoolServer server, SchoolServer.Call call) throws Exception {
        JSONObject student = call.param("uid").isEmpty() ? null : server.find("students", "uid", call.param("uid"));
        if (student == null) {
            return failed("No student has this uid");
        }
        JSONArray pass = new JSONArray();
        JSONArray fail = new JSONArray();
        JSONArray pending = new JSONArray();
        JSONArray groups = server.list("exam_groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (!group.getString("batch_id").equals(student.getString("batch_id"))) {
                continue;
            }
            for (JSONObject exam : examsOf(server, group.getString("id"))) {
                JSONObject score = scoreOf(server, exam.getString("id"), student.getString("id"));
                if (!group.getBoolean("result_published") || score == null) {
                    pending.put(new JSONObject().put("group_name", group.getString("name") + " - " + subjectName(server, exam))
                            .put("date", exam.getString("start_time").substring(0, 10)));
                    continue;
                }
                JSONObject row = new JSONObject().put("subject_name", subjectName(server, exam))
                        .put("group_name", group.getString("name"))
                        .put("marks", score.getString("mark") + " / " + exam.getString("max_mark"))
                        .put("remarks", score.getString("remark"))
                        .put("date", group.optString("result_date"))
                        .put("averge", average(server, exam));
                (passed(exam, score) ? pass : fail).put(row);
            }
        }
        return ok().put("header", new JSONObject().put("passed", pass.length()).put("failed", fail.length())
                .put("pending", pending.length())).put("pass", pass).put("fail", fail).put("pending", pending);
    }

    private static JSONObject header(SchoolServer server, JSONObject batch, JSONObject group) throws Exception {
        JSONObject course = server.find("courses", "id", batch.getString("course_id"));
        JSONObject header = new JSONObject().put("course", course.getString("name")).put("batch", batch.getString("name"));
        if (group != null) {
            header.put("examination", group.getString("name"));
        }
        return header;
    }

    private static List<JSONObject> examsOf(SchoolServer server, String groupId) throws Exception {
        List<JSONObject> exams = new ArrayList<>();
        JSONArray all = server.list("exam_schedules");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("exam_group_id").equals(groupId)) {
                exams.add(all.getJSONObject(i));
            }
        }
        return exams;
    }

    private static JSONObject scoreOf(SchoolServer server, String examId, String studentId) throws Exception {
        JSONArray all = server.list("exam_scores");
        for (int i = 0; i < all.length(); i++) {
            JSONObject score = all.getJSONObject(i);
            if (score.getString("exam_id").equals(examId) && score.getString("student_id").equals(studentId)) {
                return score;
            }
        }
        return null;
    }

    private static boolean passed(JSONObject exam, JSONObject score) throws Exception {
        return Double.parseDouble(score.getString("mark")) >= Double.parseDouble(exam.getString("min_mark"));
    }

    /** The average mark of the exam's scored students, e.g. "75" or "51.5". */
    private static String average(SchoolServer server, JSONObject exam) throws Exception {
        double sum = 0;
        int n = 0;
        JSONArray all = server.list("exam_scores");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("exam_id").equals(exam.getString("id"))) {
                sum += Double.parseDouble(all.getJSONObject(i).getString("mark"));
                n++;
            }
        }
        double average = n == 0 ? 0 : sum / n;
        return average == Math.rint(average) ? String.valueOf((long) average) : String.format(Locale.US, "%.1f", average);
    }

    private static String subjectName(SchoolServer server, JSONObject exam) throws Exception {
        JSONObject subject = server.find("subjects", "id", exam.getString("subject_id"));
        return subject == null ? "" : subject.getString("name");
    }

    // -------------------------------------------------------------------- attendance

    /** Why the batch's attendance cannot be taken on that day, or null when it can. */
    private static String refuseAttendance(JSONObject batch, String date) throws Exception {
        if (batch == null) {
            return "Choose a batch";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            return "The day " + date + " is not a date";
        }
        return null;
    }

    /** The batch a call names by batch_id, or by its name when a screen sends no id. */
    private static JSONObject batchOf(SchoolServer server, SchoolServer.Call call) throws Exception {
        return call.params.containsKey("batch_id") ? server.find("batches", "id", call.param("batch_id"))
                : server.find("batches", "name", call.param("batch"));
    }

    private static JSONObject attendanceOn(SchoolServer server, String studentId, String date) throws Exception {
        JSONArray all = server.list("class_attendance");
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            if (record.getString("student_id").equals(studentId) && record.getString("date").equals(date)) {
                return record;
            }
        }
        return null;
    }

    private static JSONObject leaveOn(SchoolServer server, String studentId, String date) throws Exception {
        JSONArray all = server.list("student_leaves");
        for (int i = 0; i < all.length(); i++) {
            JSONObject leave = all.getJSONObject(i);
            if (leave.getString("student_id").equals(studentId) && leave.getString("date").equals(date)) {
                return leave;
            }
        }
        return null;
    }

    /** "2025-03-04" as "04 Mar 2025". */
    private static String display(String date) throws Exception {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // -------------------------------------------------------------------- people

    /** The students of a batch by roll number. */
    private static List<JSONObject> studentsOf(SchoolServer server, String batchId) throws Exception {
        List<JSONObject> students = new ArrayList<>();
        JSONArray all = server.list("students");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("batch_id").equals(batchId)) {
                students.add(all.getJSONObject(i));
            }
        }
        students.sort((a, b) -> Integer.compare(a.optInt("roll_no"), b.optInt("roll_no")));
        return students;
    }

    /** The signed-in student, or the student a parent or staff names. */
    private static JSONObject studentOf(SchoolServer server, JSONObject user, String studentId) throws Exception {
        if ("2".equals(user.getString("type"))) {
            return server.find("students", "uid", user.getString("uid"));
        }
        return server.find("students", "id", studentId);
    }

    private static JSONObject teacherOf(SchoolServer server, JSONObject user) throws Exception {
        return "3".equals(user.getString("type")) ? server.find("teachers", "uid", user.getString("uid")) : null;
    }

    static String photo(SchoolServer server, String studentId) throws Exception {
        JSONObject photo = server.find("student_photos", "student_id", studentId);
        return photo == null ? "" : server.url("/files/" + photo.getString("file"));
    }

}
