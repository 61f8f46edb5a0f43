/*
 * Part of the school server's stand-in: the bus device's routes, stops and attendance.
 * A route has two sections (to school, then home); each section has its stops and the students who
 * board or leave the bus there. In section 1 the students board at their stops ("entry" by stop) and
 * all leave at school ("exit" at once); in section 2 they all board at school and leave at their stops.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.Accounts.failed;

class Transport {

    static void register(final SchoolServer server) {
        // A device without a route takes a free one.
        server.on("assign_device", call -> {
            call.user();
            JSONObject route = server.find("routes", "id", call.param("route_id"));
            if (route == null) {
                return failed("Choose a route");
            }
            JSONObject holder = server.find("devices", "route_id", route.getString("id"));
            if (holder != null && !holder.getString("device_id").equals(call.param("device_id"))) {
                return failed("This route already has a bus");
            }
            JSONObject device = server.find("devices", "device_id", call.param("device_id"));
            if (device == null) {
                device = new JSONObject().put("device_id", call.param("device_id"));
                server.list("devices").put(device);
            }
            device.put("route_id", route.getString("id"));
            return Accounts.ok();
        });

        server.on("route_title", call -> {
            call.user();
            JSONObject route = route(server, call);
            return route == null ? failed("This device has no route") : Accounts.ok().put("route_name", route.getString("name"));
        });

        // Entry in section 1 and exit in section 2 go by stop: the section's stops. The other two go
        // at once at school: every student of the section.
        server.on("station_list", call -> {
            call.user();
            JSONObject route = route(server, call);
            String section = call.param("section_id"), mode = call.param("mode");
            if (route == null || section(server, route, section) == null) {
                return failed("This device has no such section");
            }
            if (!mode.equals("entry") && !mode.equals("exit")) {
                return failed("Unknown mode");
            }
            if (mode.equals("entry") == section.equals("1")) {
                JSONArray stops = new JSONArray();
                for (JSONObject stop : stops(server, route, section, null)) {
                    stops.put(new JSONObject().put("id", stop.getString("id")).put("stop_name", stop.getString("stop_name")));
                }
                return Accounts.ok().put("station_list", stops);
            }
            return students(server, route, section, mode, "");
        });

        server.on("station_students_list", call -> {
            call.user();
            JSONObject route = route(server, call);
            if (route == null || stops(server, route, call.param("section_id"), call.param("station_id")).length == 0) {
                return failed("This section has no such stop");
            }
            return students(server, route, call.param("section_id"), call.param("mode"), call.param("station_id"));
        });

        // The students who rode, for today, the section, the mode and the stop; a new submit replaces it.
        server.on("add_route_attendance", call -> {
            call.user();
            JSONObject route = route(server, call);
            if (route == null) {
                return failed("This device has no route");
            }
            JSONArray present = new JSONArray();
            JSONArray sent = new JSONObject(call.param("student_ids")).getJSONArray("students");
            for (int i = 0; i < sent.length(); i++) {
                String id = String.valueOf(sent.getJSONObject(i).get("student_id"));
                if (server.find("students", "id", id) == null) {
                    return failed("Unknown student " + id);
                }
                present.put(id);
            }
            JSONObject record = attendance(server, route, call.param("section_id"), call.param("mode"), call.param("station_id"));
            if (record == null) {
                record = new JSONObject().put("date", LocalDate.now().toString()).put("route_id", route.getString("id"))
                        .put("section_id", call.param("section_id")).put("mode", call.param("mode"))
                        .put("station_id", call.param("station_id"));
                server.list("route_attendance").put(record);
            }
            record.put("student_ids", present).put("uid", call.param("uid"));
            return Accounts.ok();
        });
    }

    /** The route of the device the call names, or null. */
    static JSONObject route(SchoolServer server, SchoolServer.Call call) {
        JSONObject device = server.find("devices", "device_id", call.param("device_id"));
        return device == null ? null : server.find("routes", "id", device.optString("route_id"));
    }

    static JSONObject section(SchoolServer server, JSONObject route, String section) throws Exception {
        JSONArray sections = server.list("route_sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject item = sections.getJSONObject(i);
            if (item.getString("route_id").equals(route.getString("id")) && item.getString("section_id").equals(section)) {
                return item;
            }
        }
        return null;
    }

    /** The stops of a route's section, or only the one with that id when stop is not null. */
    static JSONObject[] stops(SchoolServer server, JSONObject route, String section, String stop) throws Exception {
        JSONArray all = server.list("route_stops");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("route_id").equals(route.getString("id")) && item.getString("section_id").equals(section)
                    && (stop == null || item.getString("id").equals(stop))) {
                found.add(item);
            }
        }
        return found.toArray(new JSONObject[0]);
    }

    static JSONObject attendance(SchoolServer server, JSONObject route, String section, String mode, String stop) throws Exception {
        JSONArray all = server.list("route_attendance");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("date").equals(LocalDate.now().toString()) && item.getString("route_id").equals(route.getString("id"))
                    && item.getString("section_id").equals(section) && item.getString("mode").equals(mode)
                    && item.getString("station_id").equals(stop)) {
                return item;
            }
        }
        return null;
    }

    /** The students of one stop, or of every stop of the section when stop is "", each with isPresent. */
    static JSONObject students(SchoolServer server, JSONObject route, String section, String mode, String stop) throws Exception {
        JSONObject record = attendance(server, route, section, mode, stop);
        List<String> present = new ArrayList<>();
        for (int i = 0; record != null && i < record.getJSONArray("student_ids").length(); i++) {
            present.add(record.getJSONArray("student_ids").getString(i));
        }
        JSONArray students = new JSONArray();
        for (JSONObject item : stops(server, route, section, stop.isEmpty() ? null : stop)) {
            JSONArray ids = item.getJSONArray("student_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject student = server.find("students", "id", ids.getString(i));
                JSONObject row = new JSONObject().put("id", student.getString("id")).put("name", student.getString("name"))
                        .put("uid", student.optString("uid")).put("isPresent", present.contains(student.getString("id")));
                String image = Profiles.image(server, student, null);
                if (image != null) {
                    row.put("image", image);
                }
                students.put(row);
            }
        }
        return Accounts.ok().put("students", students);
    }
}
