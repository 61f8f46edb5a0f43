/*
 * Part of the school server's stand-in: signing in, the push token, the bus device and the password reset.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

class Accounts {

    static void register(final SchoolServer server) {
        server.on("login", call -> {
            JSONObject user = server.find("users", "email", call.param("email").trim());
            if (user == null) {
                return errors("email", "No account uses this email");
            }
            if (!user.getString("password").equals(call.param("password"))) {
                return errors("password", "The password is wrong");
            }
            JSONObject reply = new JSONObject()
                    .put("name", user.getString("name"))
                    .put("email", user.getString("email"))
                    .put("created_at", user.getString("created_at"))
                    .put("type", user.getString("type"))
                    .put("auth_key", server.newKey(user.getString("uid")));
            for (String optional : new String[]{"id", "superuser", "image"}) {
                if (user.has(optional)) {
                    reply.put(optional, user.get(optional));
                }
            }
            return new JSONObject().put("error", false).put("uid", user.getString("uid")).put("user", reply);
        });

        server.on("register_device", call -> {
            call.user().put("device_id", call.param("device_id"));
            return ok();
        });

        server.on("logout", call -> {
            call.user();
            server.sessions.remove(call.authKey);
            return ok();
        });

        // A bus device: once it has a route it is approved; until then it gets the routes to choose from.
        server.on("add_device", call -> {
            call.user();
            JSONObject device = server.find("devices", "device_id", call.param("device_id"));
            if (device == null) {
                device = new JSONObject().put("device_id", call.param("device_id"));
                server.list("devices").put(device);
            }
            if (device.has("route_id")) {
                return ok().put("approved", true);
            }
            JSONArray routes = new JSONArray();
            JSONArray all = server.list("routes");
            for (int i = 0; i < all.length(); i++) {
                JSONObject route = all.getJSONObject(i);
                routes.put(new JSONObject().put("id", route.getString("id")).put("name", route.getString("name"))
                        .put("assigned", server.find("devices", "route_id", route.getString("id")) != null));
            }
            return ok().put("routes", routes);
        });

        // The account's password is replaced by a new one, which goes out by mail.
        server.on("forgot_password", call -> {
            JSONObject user = server.find("users", "email", call.param("email").trim());
            if (user == null) {
                return failed("No account uses this email");
            }
            String password = Integer.toString(100000 + new Random().nextInt(900000));
            user.put("password", password);
            server.list("sent_mail").put(new JSONObject().put("to", user.getString("email"))
                    .put("subject", "Your new password").put("message", "Your new password is " + password));
            return ok().put("message", "A new password has been sent to " + user.getString("email"));
        });
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("error", false);
    }

    /** A refused call with its message. */
    static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }

    static boolean isAdmin(JSONObject user) {
        return "4".equals(user.optString("type")) || "6".equals(user.optString("type"));
    }

    /** A failed call whose "errors" names the field at fault, as the forms read it. */
    static JSONObject errors(String field, String message) throws Exception {
        return new JSONObject().put("error", true)
                .put("errors", new JSONObject().put(field, new JSONArray().put(message)));
    }
}
