/*
 * Part of the school server's stand-in: profiles, student and teacher lists, batches and courses.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static schoolserver.Accounts.failed;

class Profiles {

    /** The details each profile screen reads; a detail the school left blank is sent empty. */
    static final String[] STUDENT_FIELDS = {"email", "dob", "gender", "pincode", "address_line1", "address_line2",
            "city", "state", "country", "national_student_id", "religion", "phone1", "phone2", "admission_date",
            "blood_group", "birth_palce", "language", "category", "nationality", "primary_contact", "emergency_contact"};
    static final String[] PARENT_FIELDS = {"email", "dob", "education", "income", "moblie_no", "office_phone_1",
            "office_phone_2", "office_address_1", "office_address_2", "city", "state", "country", "occuption"};
    static final String[] TEACHER_FIELDS = {"email", "teacher_no", "joining_date", "gender", "dob", "department",
            "category", "grade", "title", "qualification", "experience", "experience_details", "position",
            "marital_status", "children_count", "father", "mother", "husband_name", "blood_group", "nationality",
            "home_address_1", "home_address_2", "home_city", "home_state", "home_country", "home_pin_code",
            "office_address_line1", "office_address_line2", "office_city", "office_state", "office_country",
            "office_pin_code", "office_phone1", "office_phone2", "mobile_phone", "home_phone", "fax"};

    static void register(final SchoolServer server) {
        // type 1: the signed-in user's own profile; 2 a student, 3 a parent, 4 a teacher, by id.
        server.on("profile", call -> {
            JSONObject user = call.user();
            String type = call.param("type");
            String kind;
            JSONObject person;
            if (type.equals("1")) {
                String userType = user.getString("type");
                kind = userType.equals("1") ? "parents" : userType.equals("2") ? "students" : userType.equals("3") ? "teachers" : "";
                person = server.find(kind, "uid", user.getString("uid"));
            } else {
                kind = type.equals("2") ? "students" : type.equals("3") ? "parents" : type.equals("4") ? "teachers" : "";
                person = server.find(kind, "id", call.param("id"));
            }
            if (person == null) {
                return failed("No such profile");
            }
            return profile(server, kind, person);
        });

        // A parent's children (by parent_id, or the parent whose account uid names), or a batch's students.
        server.on("students_list", call -> {
            JSONObject user = call.user();
            String parentId = call.param("parent_id");
            String batchId = call.param("batch_id");
            if (parentId.isEmpty() && batchId.isEmpty()) {
                String uid = call.param("uid").isEmpty() ? user.getString("uid") : call.param("uid");
                JSONObject parent = server.find("parents", "uid", uid);
                parentId = parent == null ? "" : parent.getString("id");
            }
            JSONArray students = new JSONArray();
            JSONArray all = server.list("students");
            for (int i = 0; i < all.length(); i++) {
                JSONObject student = all.getJSONObject(i);
                boolean listed = parentId.isEmpty() ? batchId.equals(student.optString("batch_id"))
                        : parentId.equals(student.optString("parent_id"));
                if (listed) {
                    JSONObject row = new JSONObject().put("id", student.getInt("id")).put("name", student.getString("name"));
                    String image = image(server, student, null);
                    if (image != null) {
                        row.put("path", image);
                    }
                    students.put(row);
                }
            }
            return new JSONObject().put("students", students);
        });

        server.on("teachers_list", call -> {
            call.user();
            JSONArray teachers = new JSONArray();
            JSONArray all = server.list("teachers");
            for (int i = 0; i < all.length(); i++) {
                JSONObject teacher = all.getJSONObject(i);
                JSONObject row = new JSONObject().put("id", teacher.getInt("id")).put("name", teacher.getString("name"));
                String image = image(server, teacher, null);
                if (image != null) {
                    row.put("image", image);
                }
                teachers.put(row);
            }
            return new JSONObject().put("teachers", teachers);
        });

        // Every academic year, course and batch, under the names course_select reads.
        server.on("get_all_courses", call -> {
            call.user();
            JSONArray years = new JSONArray();
            JSONArray courses = new JSONArray();
            JSONArray batches = new JSONArray();
            JSONArray all = server.list("academic_years");
            for (int i = 0; i < all.length(); i++) {
                JSONObject year = all.getJSONObject(i);
                years.put(new JSONObject().put("id", year.getString("id")).put("name", year.getString("name")));
            }
            all = server.list("courses");
            for (int i = 0; i < all.length(); i++) {
                JSONObject course = all.getJSONObject(i);
                courses.put(new JSONObject().put("id", course.getString("id")).put("name", course.getString("name"))
                        .put("acedamic_id", course.getString("academic_year_id")));
            }
            all = server.list("batches");
            for (int i = 0; i < all.length(); i++) {
                JSONObject batch = all.getJSONObject(i);
                batches.put(new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                        .put("course_id", batch.getString("course_id")));
            }
            return new JSONObject().put("acedamic_year", years).put("courses", courses).put("batches", batches);
        });

        // A teacher's batches: the class the teacher tutors and those where the teacher has a subject.
        server.on("get_course_list", call -> {
            JSONObject teacher = teacher(server, call);
            JSONArray courses = new JSONArray();
            JSONArray all = server.list("batches");
            for (int i = 0; teacher != null && i < all.length(); i++) {
                JSONObject batch = all.getJSONObject(i);
                if (tutors(teacher, batch) || teaches(server, teacher, batch)) {
                    courses.put(new JSONObject().put("id", batch.getInt("id")).put("name", batch.getString("name")));
                }
            }
            return new JSONObject().put("courses", courses);
        });

        // myClass: the batches the teacher is class teacher of; tutorClass: the others where the teacher has a subject.
        server.on("teacher_batches", call -> {
            JSONObject teacher = teacher(server, call);
            JSONArray myClass = new JSONArray();
            JSONArray tutorClass = new JSONArray();
            JSONArray all = server.list("batches");
            for (int i = 0; teacher != null && i < all.length(); i++) {
                JSONObject batch = all.getJSONObject(i);
                JSONObject tutor = server.find("teachers", "id", batch.optString("tutor_id"));
                JSONObject row = new JSONObject().put("id", batch.getString("id")).put("name", batch.getString("name"))
                        .put("class_teacher", tutor == null ? "" : tutor.getString("name"));
                if (tutors(teacher, batch)) {
                    myClass.put(row);
                } else if (teaches(server, teacher, batch)) {
                    tutorClass.put(row);
                }
            }
            return new JSONObject().put("myClass", myClass).put("tutorClass", tutorClass);
        });

        // A student's courses: the current year's (in progress) and the earlier years' with their results.
        server.on("courses", call -> {
            JSONObject user = call.user();
            JSONObject student = call.param("id").isEmpty()
                    ? server.find("students", "uid", call.param("uid").isEmpty() ? user.getString("uid") : call.param("uid"))
                    : server.find("students", "id", call.param("id"));
            if (student == null) {
                return failed("No such student");
            }
            JSONObject batch = server.find("batches", "id", student.getString("batch_id"));
            JSONObject course = server.find("courses", "id", batch.getString("course_id"));
            JSONObject year = server.find("academic_years", "id", course.getString("academic_year_id"));
            JSONObject header = new JSONObject().put("name", student.getString("name"))
                    .put("course_student", course.getString("name")).put("batch_student", batch.getString("name"))
                    .put("admission_no", student.getString("admission_no"));
            String image = image(server, student, null);
            if (image != null) {
                header.put("image", image);
            }
            JSONArray data = new JSONArray().put(new JSONObject().put("year", year.getString("name"))
                    .put("courses", course.getString("name")).put("batch", batch.getString("name")).put("status_id", "0"));
            JSONArray history = server.list("course_history");
            for (int i = 0; i < history.length(); i++) {
                JSONObject past = history.getJSONObject(i);
                if (past.getString("student_id").equals(student.getString("id"))) {
                    data.put(new JSONObject().put("year", past.getString("year")).put("courses", past.getString("course"))
                            .put("batch", past.getString("batch")).put("status_id", past.getString("status_id")));
                }
            }
            return new JSONObject().put("header", header).put("data", data);
        });
    }

    /** The profile of a student, parent or teacher: the header the profile screens show and each detail. */
    static JSONObject profile(SchoolServer server, String kind, JSONObject person) throws Exception {
        String[] fields = kind.equals("students") ? STUDENT_FIELDS : kind.equals("parents") ? PARENT_FIELDS : TEACHER_FIELDS;
        String key = kind.equals("students") ? "student_id" : kind.equals("parents") ? "parent_id" : "teacher_id";
        JSONObject details = server.find(kind.substring(0, kind.length() - 1) + "_profiles", key, person.getString("id"));
        if (details == null) {
            details = new JSONObject();
        }
        JSONObject reply = new JSONObject().put("error", false).put("name", person.getString("name"));
        for (String field : fields) {
            reply.put(field, details.optString(field));
        }
        JSONObject user = person.has("uid") ? server.find("users", "uid", person.getString("uid")) : null;
        if (user != null) {
            reply.put("email", user.getString("email"));
        }
        String image = image(server, person, details);
        if (image != null) {
            reply.put("image", image);
        }
        if (kind.equals("students")) {
            reply.put("admission_no", person.getString("admission_no"));
            JSONArray parents = new JSONArray();
            JSONObject parent = server.find("parents", "id", person.optString("parent_id"));
            if (parent != null) {
                parents.put(new JSONObject().put("id", parent.getString("id")).put("name", parent.getString("name"))
                        .put("relation", details.optString("relation")));
            }
            reply.put("parents", parents);
        }
        return reply;
    }

    /**
     * The person's photo: the one the account uploaded, else the one on the profile, else a student's photo
     * where the attendance replies find it, or null.
     */
    static String image(SchoolServer server, JSONObject person, JSONObject details) throws Exception {
        JSONObject user = person.has("uid") ? server.find("users", "uid", person.optString("uid")) : null;
        if (user != null && user.has("image")) {
            return user.optString("image");
        }
        if (details != null && details.has("image")) {
            return details.optString("image");
        }
        String photo = person == server.find("students", "id", person.optString("id")) ? AttendanceExams.photo(server, person.getString("id")) : "";
        return photo.isEmpty() ? null : photo;
    }

    /** The teacher whose account the call's uid names (the signed-in user when none is sent), or null. */
    static JSONObject teacher(SchoolServer server, SchoolServer.Call call) throws Exception {
        JSONObject user = call.user();
        return server.find("teachers", "uid", call.param("uid").isEmpty() ? user.getString("uid") : call.param("uid"));
    }

    static boolean tutors(JSONObject teacher, JSONObject batch) throws Exception {
        return teacher.getString("id").equals(batch.optString("tutor_id"));
    }

    static boolean teaches(SchoolServer server, JSONObject teacher, JSONObject batch) throws Exception {
        JSONArray subjects = server.list("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = subjects.getJSONObject(i);
            if (subject.optString("batch_id").equals(batch.getString("id"))
                    && subject.optString("teacher_id").equals(teacher.getString("id"))) {
                return true;
            }
        }
        return false;
    }
}
