/*
 * Part of the school server's stand-in: fees, leaves, logs, achievements, downloads, complaints, timetables and the upload form.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static schoolserver.Accounts.failed;
import static schoolserver.Accounts.isAdmin;

class Records {

    /** The leave form posts its dates as they are shown, e.g. "05 Mar , 2024". */
    static final String LEAVE_DATE = "dd MMM , yyyy";
    static final String[] LEAVE_STATUS = {"Pending", "Approved", "Rejected", "Cancelled"};
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};

    static void register(final SchoolServer server) {
        // The seeded downloads' and achievements' files are served where their replies point.
        for (String array : new String[]{"downloads", "achievements"}) {
            JSONArray items = server.db.optJSONArray(array);
            for (int i = 0; items != null && i < items.length(); i++) {
                String file = items.optJSONObject(i).optString("file");
                if (!file.isEmpty()) {
                    server.store(file, (items.optJSONObject(i).optString("title") + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }

        // A student's invoices.
        server.on("fee", call -> {
            call.user();
            JSONObject student = server.find("students", "id", call.param("id"));
            if (student == null) {
                return failed("No such student").put("fee", new JSONArray());
            }
            JSONArray fee = new JSONArray();
            JSONArray invoices = server.list("invoices");
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                if (!invoice.getString("student_id").equals(student.getString("id"))) {
                    continue;
                }
                JSONObject row = new JSONObject(invoice.toString());
                row.remove("student_id");
                // The totals are the sums of the invoice's particulars.
                double subtotal = 0, discount = 0, tax = 0;
                JSONArray particular = row.getJSONArray("particular");
                for (int j = 0; j < particular.length(); j++) {
                    JSONObject line = particular.getJSONObject(j);
                    subtotal += line.getDouble("unit_price");
                    discount += line.getDouble("discount");
                    tax += line.getDouble("tax");
                    line.put("amount", money(line.getDouble("unit_price") - line.getDouble("discount") + line.getDouble("tax")));
                }
                double amount = subtotal - discount + tax + invoice.getDouble("adjustments");
                double balance = invoice.getString("status").equals("Cancelled") ? 0 : amount - invoice.getDouble("paid");
                row.put("recipient", student.getString("name"))
                        .put("subtotal", money(subtotal)).put("discount", money(discount)).put("tax", money(tax))
                        .put("amount", money(amount)).put("balance", money(balance)).put("amount_payable", money(balance))
                        .put("is_paid", invoice.getString("status").equals("Paid") ? "1" : "0")
                        .put("payment_details", money(invoice.getDouble("paid")) + " paid");
                row.remove("paid");
                fee.put(row);
            }
            return Accounts.ok().put("fee", fee);
        });

        server.on("get_leave_types", call -> {
            call.user();
            JSONArray types = new JSONArray();
            JSONArray all = server.list("leave_types");
            for (int i = 0; i < all.length(); i++) {
                types.put(new JSONObject().put("id", all.getJSONObject(i).getString("id"))
                        .put("name", all.getJSONObject(i).getString("name")));
            }
            return new JSONObject().put("leave_types", types);
        });

        // A teacher's own leaves by uid, or any teacher's by id.
        server.on("leaves_teacher", call -> {
            call.user();
            JSONObject teacher = call.params.containsKey("uid")
                    ? server.find("teachers", "uid", call.param("uid")) : server.find("teachers", "id", call.param("id"));
            JSONArray leaves = new JSONArray();
            JSONArray all = server.list("leaves");
            for (int i = 0; teacher != null && i < all.length(); i++) {
                JSONObject leave = all.getJSONObject(i);
                if (!leave.getString("teacher_id").equals(teacher.getString("id"))) {
                    continue;
                }
                JSONObject row = new JSONObject()
                        .put("leave_type", server.find("leave_types", "id", leave.getString("leave_type_id")).getString("name"))
                        .put("is_half_day", leave.getString("is_half_day"))
                        .put("status_value", leave.getString("status_value"))
                        .put("status", LEAVE_STATUS[leave.getInt("status_value")])
                        .put("reason", leave.getString("reason"))
                        .put("startdate", leave.getString("start_date"))
                        .put("enddate", leave.getString("end_date"));
                for (String remark : new String[]{"response", "cancel_reason"}) {
                    if (leave.has(remark)) {
                        row.put(remark, leave.getString(remark));
                    }
                }
                leaves.put(row);
            }
            return new JSONObject().put("leaves", leaves);
        });

        // A teacher applies for leave; each field at fault is named in "errors" as the form reads it.
        server.on("add_leave", call -> {
            call.user();
            JSONObject teacher = server.find("teachers", "uid", call.param("uid"));
            JSONObject errors = new JSONObject();
            if (teacher == null) {
                errors.put("leave_type_id", new JSONArray().put("Only a teacher can apply for leave"));
            } else if (server.find("leave_types", "id", call.param("leave_type_id")) == null) {
                errors.put("leave_type_id", new JSONArray().put("Choose a leave type"));
            }
            Date start = date(call.param("start_date"));
            Date end = date(call.param("end_date"));
            if (start == null) {
                errors.put("start_date", new JSONArray().put("Choose the first day of the leave"));
            }
            if (end == null) {
                errors.put("end_date", new JSONArray().put("Choose the last day of the leave"));
            } else if (start != null && end.before(start)) {
                errors.put("end_date", new JSONArray().put("The last day cannot be before the first day"));
            }
            if (call.param("reason").trim().isEmpty()) {
                errors.put("reason", new JSONArray().put("Give a reason"));
            }
            boolean halfDay = call.param("ishalfday").equals("1");
            if (errors.length() > 0) {
                return new JSONObject().put("status", "error").put("errors", errors);
            }
            server.list("leaves").put(new JSONObject().put("id", server.nextId("leaves"))
                    .put("teacher_id", teacher.getString("id"))
                    .put("leave_type_id", call.param("leave_type_id"))
                    .put("is_half_day", halfDay ? "1" : "0")
                    .put("half", halfDay ? call.param("half") : "0")
                    .put("reason", call.param("reason").trim())
                    .put("start_date", call.param("start_date"))
                    .put("end_date", call.param("end_date"))
                    .put("status_value", "0"));
            return new JSONObject().put("status", "success");
        });

        // A student's log entries.
        server.on("log", call -> {
            call.user();
            JSONObject student = server.find("students", "id", call.param("student_id"));
            JSONArray log = new JSONArray();
            if (student == null) {
                return failed("No such student");
            }
            JSONArray all = server.list("logs");
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (entry.getString("student_id").equals(student.getString("id"))) {
                    log.put(new JSONObject().put("category", entry.getString("category"))
                            .put("comment", entry.getString("comment")).put("date", entry.getString("date"))
                            .put("created_by", teacherName(server, entry.getString("teacher_id"))));
                }
            }
            return Accounts.ok().put("log", log);
        });

        // A student's (type 1) or a teacher's (type 2) achievements.
        server.on("achievements", call -> {
            call.user();
            String owner = call.param("type").equals("2") ? "teacher_id" : "student_id";
            JSONArray achievements = new JSONArray();
            JSONArray all = server.list("achievements");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (!call.param("id").isEmpty() && item.optString(owner).equals(call.param("id"))) {
                    achievements.put(new JSONObject().put("title", item.getString("title"))
                            .put("description", item.getString("description")).put("date", item.getString("date"))
                            .put("doc_title", item.optString("doc_title"))
                            .put("file_path", item.optString("file").isEmpty() ? "" : server.url("/files/" + item.getString("file"))));
                }
            }
            return Accounts.ok().put("achievements", achievements);
        });

        // The files shared with the user's batches, or for a parent with the child's batch; staff see them all.
        server.on("downloads", call -> {
            JSONObject user = call.user();
            String type = user.getString("type");
            String batch = null;
            if (type.equals("1")) {
                JSONObject child = server.find("students", "id", call.param("id"));
                if (child == null) {
                    return failed("No such student");
                }
                batch = child.getString("batch_id");
            } else if (type.equals("2")) {
                batch = server.find("students", "uid", user.getString("uid")).getString("batch_id");
            }
            JSONArray downloads = new JSONArray();
            JSONArray all = server.list("downloads");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (batch != null && item.has("batch_id") && !item.getString("batch_id").equals(batch)) {
                    continue;
                }
                JSONObject row = new JSONObject().put("title", item.getString("title"))
                        .put("created_at", item.getString("created_at"))
                        .put("created_by", teacherName(server, item.getString("teacher_id")))
                        .put("url", item.has("file") ? server.url("/files/" + item.getString("file")) : JSONObject.NULL);
                if (item.has("description")) {
                    row.put("description", item.getString("description"));
                }
                downloads.put(row);
            }
            return Accounts.ok().put("downloads", downloads);
        });

        // The complaints about a student (a parent's children, a student) or a teacher; admins see all.
        server.on("complaints", call -> {
            JSONObject viewer = call.user();
            JSONObject user = call.param("uid").isEmpty() ? viewer : server.find("users", "uid", call.param("uid"));
            if (user == null || !(isAdmin(viewer) || user.getString("uid").equals(viewer.getString("uid")))) {
                return failed("Not allowed");
            }
            JSONArray complaints = new JSONArray();
            JSONArray all = server.list("complaints");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (concerns(server, user, item)) {
                    complaints.put(new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
                            .put("description", item.getString("description")).put("date", item.getString("date"))
                            .put("created_by", server.find("users", "uid", item.getString("filed_by")).getString("name"))
                            .put("status", item.getString("status")));
                }
            }
            return Accounts.ok().put("complaints", complaints);
        });

        // The admin's choices for a timetable: batches by year and course, classrooms, teachers by department, subjects by batch.
        server.on("entry_timetable", call -> {
            if (!isAdmin(call.user())) {
                return failed("Only an admin can choose a timetable");
            }
            JSONArray data = new JSONArray();
            String type = call.param("type");
            if (type.equals("classroom")) {
                JSONArray rooms = server.list("classrooms");
                for (int i = 0; i < rooms.length(); i++) {
                    data.put(new JSONObject().put("classroom_name", rooms.getJSONObject(i).getString("name"))
                            .put("classroom_id", rooms.getJSONObject(i).getString("id")));
                }
            } else if (type.equals("teachers")) {
                JSONArray departments = server.list("departments");
                for (int i = 0; i < departments.length(); i++) {
                    JSONObject department = departments.getJSONObject(i);
                    JSONArray teachers = new JSONArray();
                    JSONArray ids = department.getJSONArray("teacher_ids");
                    for (int j = 0; j < ids.length(); j++) {
                        teachers.put(new JSONObject().put("teacher_name", teacherName(server, ids.getString(j)))
                                .put("teacher_id", ids.getString(j)));
                    }
                    data.put(new JSONObject().put("department_name", department.getString("name")).put("teacher", teachers));
                }
            } else if (type.equals("cohort") || type.equals("subject")) {
                JSONArray years = server.list("academic_years");
                for (int i = 0; i < years.length(); i++) {
                    JSONObject year = years.getJSONObject(i);
                    JSONArray courses = new JSONArray();
                    JSONArray batches = new JSONArray();
                    JSONArray allCourses = server.list("courses");
                    for (int j = 0; j < allCourses.length(); j++) {
                        JSONObject course = allCourses.getJSONObject(j);
                        if (!course.getString("academic_year_id").equals(year.getString("id"))) {
                            continue;
                        }
                        JSONArray courseBatches = new JSONArray();
                        JSONArray allBatches = server.list("batches");
                        for (int k = 0; k < allBatches.length(); k++) {
                            JSONObject batch = allBatches.getJSONObject(k);
                            if (batch.getString("course_id").equals(course.getString("id"))) {
                                courseBatches.put(new JSONObject().put("batch_name", batch.getString("name"))
                                        .put("batch_id", batch.getString("id")));
                                batches.put(new JSONObject().put("batch_name", batch.getString("name"))
                                        .put("batch_id", batch.getString("id"))
                                        .put("subject", subjects(server, batch.getString("id"))));
                            }
                        }
                        courses.put(new JSONObject().put("course_name", course.getString("name")).put("batch", courseBatches));
                    }
                    data.put(new JSONObject().put("academic_name", year.getString("name"))
                            .put(type.equals("cohort") ? "course" : "batch", type.equals("cohort") ? courses : batches));
                }
            } else {
                return failed("Unknown type " + type);
            }
            return Accounts.ok().put("data", data);
        });

        // The week's hours of a classroom, a batch, a subject in a batch or a teacher, day by day.
        server.on("timetable", call -> {
            call.user();
            String mode = call.param("mode");
            String field;
            String id;
            String array;
            if (mode.equals("classroom")) {
                field = "classroom_id";
                array = "classrooms";
            } else if (mode.equals("cohort")) {
                field = "batch_id";
                array = "batches";
            } else if (mode.equals("subject")) {
                field = "subject_id";
                array = "subjects";
            } else if (mode.equals("teachers")) {
                field = "teacher_id";
                array = "teachers";
            } else {
                return failed("Unknown timetable " + mode);
            }
            id = call.param(field);
            if (server.find(array, "id", id) == null
                    || (mode.equals("subject") && !server.find("subjects", "id", id).getString("batch_id").equals(call.param("batch_id")))) {
                return failed("No such " + field.replace("_id", ""));
            }
            JSONArray timetable = new JSONArray();
            JSONArray hours = server.list("timetable");
            for (String day : DAYS) {
                JSONArray dayHours = new JSONArray();
                for (int i = 0; i < hours.length(); i++) {
                    JSONObject hour = hours.getJSONObject(i);
                    if (hour.getString("day").equals(day) && (id.equals(hour.optString(field)) || elective(hour, field, id))) {
                        dayHours.put(hour(server, hour));
                    }
                }
                timetable.put(new JSONObject().put("day", day).put("hours", dayHours));
            }
            return Accounts.ok().put("timetable", timetable);
        });

        // The upload form's choices (it asks for level 1): the categories, the places a document goes and the courses.
        server.on("file_upload_inputs", call -> {
            JSONObject user = call.user();
            if (!user.getString("uid").equals(call.param("uid"))) {
                return failed("Not allowed");
            }
            JSONObject reply = Accounts.ok();
            for (String[] pair : new String[][]{{"category", "document_categories"}, {"placeholder", "document_placeholders"}, {"course", "courses"}}) {
                JSONArray items = new JSONArray();
                JSONArray all = server.list(pair[1]);
                for (int i = 0; i < all.length(); i++) {
                    items.put(named(all.getJSONObject(i)));
                }
                reply.put(pair[0], items);
            }
            return reply;
        });
    }

    /** Parents see their children, students themselves, staff everyone. */
    static boolean maySee(SchoolServer server, JSONObject user, JSONObject student) {
        String type = user.optString("type");
        if (type.equals("1")) {
            JSONObject parent = server.find("parents", "uid", user.optString("uid"));
            return parent != null && parent.optString("id").equals(student.optString("parent_id"));
        }
        if (type.equals("2")) {
            return user.optString("uid").equals(student.optString("uid"));
        }
        return type.equals("3") || isAdmin(user);
    }

    /** Whether a complaint is about the user, or for a parent about one of the children. */
    static boolean concerns(SchoolServer server, JSONObject user, JSONObject complaint) {
        if (isAdmin(user)) {
            return true;
        }
        if (complaint.has("teacher_id")) {
            JSONObject teacher = server.find("teachers", "id", complaint.optString("teacher_id"));
            return teacher != null && user.optString("uid").equals(teacher.optString("uid"));
        }
        JSONObject student = server.find("students", "id", complaint.optString("student_id"));
        return student != null && !user.optString("type").equals("3") && maySee(server, user, student);
    }

    static String teacherName(SchoolServer server, String id) {
        JSONObject teacher = server.find("teachers", "id", id);
        return teacher == null ? "School office" : teacher.optString("name");
    }

    static JSONArray subjects(SchoolServer server, String batchId) throws Exception {
        JSONArray subjects = new JSONArray();
        JSONArray all = server.list("subjects");
        for (int i = 0; i < all.length(); i++) {
            JSONObject subject = all.getJSONObject(i);
            if (subject.getString("batch_id").equals(batchId)) {
                subjects.put(new JSONObject().put("subject_name", subject.getString("name")).put("subject_id", subject.getString("id")));
            }
        }
        return subjects;
    }

    static boolean elective(JSONObject hour, String field, String id) {
        JSONArray electives = hour.optJSONArray("electives");
        for (int i = 0; electives != null && i < electives.length(); i++) {
            if (id.equals(electives.optJSONObject(i).optString(field))) {
                return true;
            }
        }
        return false;
    }

    /** One hour as timetable_custom reads it; an hour of electives lists each subject with its teacher. */
    static JSONObject hour(SchoolServer server, JSONObject hour) throws Exception {
        JSONObject batch = server.find("batches", "id", hour.getString("batch_id"));
        JSONObject subject = server.find("subjects", "id", hour.optString("subject_id"));
        JSONObject row = new JSONObject().put("time", hour.getString("time"))
                .put("subject", subject == null ? "Electives" : subject.getString("name"))
                .put("batch", batch.getString("name"))
                .put("course", server.find("courses", "id", batch.getString("course_id")).getString("name"))
                .put("employee", hour.has("teacher_id") ? teacherName(server, hour.getString("teacher_id")) : "");
        JSONArray electives = new JSONArray();
        JSONArray all = hour.optJSONArray("electives");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject elective = all.getJSONObject(i);
            electives.put(new JSONObject().put("teacher_name", teacherName(server, elective.getString("teacher_id")))
                    .put("subject_name", server.find("subjects", "id", elective.getString("subject_id")).getString("name")));
        }
        return row.put("electives", electives);
    }

    static JSONObject named(JSONObject item) throws Exception {
        return new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(LEAVE_DATE, Locale.US);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
