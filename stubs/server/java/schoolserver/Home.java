/*
 * Part of the school server's stand-in: the home screen's feed, the module list and the settings tab.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static schoolserver.Accounts.failed;

class Home {

    static void register(final SchoolServer server) {
        // The modules an admin of type 6 may use, as listed for that user; none listed gives none.
        server.on("getModules", call -> {
            JSONObject listing = server.find("user_modules", "uid", call.user().getString("uid"));
            return new JSONObject().put("modules", listing == null ? new JSONArray() : listing.getJSONArray("modules"));
        });

        // The signed-in user's account as the settings tab shows it.
        server.on("setting", call -> {
            JSONObject user = call.user();
            JSONObject account = account(server, user);
            String name = user.getString("name");
            int space = name.indexOf(' ');
            JSONObject reply = new JSONObject()
                    .put("username", account.getString("username"))
                    .put("name", name)
                    .put("email", user.getString("email"))
                    .put("registration_date", user.getString("created_at"))
                    .put("last_visit", account.optString("last_visit", user.getString("created_at")))
                    .put("active", account.optString("active", "Active"))
                    .put("first_name", space < 0 ? name : name.substring(0, space))
                    .put("last_name", space < 0 ? "" : name.substring(space + 1));
            if (user.has("image")) {
                reply.put("image", user.getString("image"));
            }
            return reply;
        });

        // A new username and email, refused when blank, malformed or used by another account.
        server.on("change_profile", call -> {
            JSONObject user = call.user();
            String username = call.param("username").trim();
            String email = call.param("email").trim();
            JSONObject errors = new JSONObject();
            if (username.isEmpty()) {
                errors.put("username", new JSONArray().put("The username cannot be blank"));
            } else {
                JSONObject other = server.find("accounts", "username", username);
                if (other != null && !other.getString("uid").equals(user.getString("uid"))) {
                    errors.put("username", new JSONArray().put("This username is already taken"));
                }
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                errors.put("email", new JSONArray().put("The email address is not valid"));
            } else {
                JSONObject other = server.find("users", "email", email);
                if (other != null && other != user) {
                    errors.put("email", new JSONArray().put("This email is used by another account"));
                }
            }
            if (errors.length() > 0) {
                return new JSONObject().put("status", "error").put("errors", errors);
            }
            account(server, user).put("username", username);
            user.put("email", email);
            return new JSONObject().put("status", "success");
        });

        // A new password, given with the old one and typed twice.
        server.on("change_password", call -> {
            JSONObject user = call.user();
            String password = call.param("password");
            JSONObject errors = new JSONObject();
            if (!user.getString("password").equals(call.param("oldPassword"))) {
                errors.put("oldPassword", new JSONArray().put("The old password is wrong"));
            }
            if (!password.equals(call.param("verifyPassword"))) {
                errors.put("verifyPassword", new JSONArray().put("The passwords do not match"));
            } else if (password.length() < 6) {
                errors.put("verifyPassword", new JSONArray().put("The new password needs at least 6 characters"));
            }
            if (errors.length() > 0) {
                return new JSONObject().put("status", "error").put("errors", errors);
            }
            user.put("password", password);
            return new JSONObject().put("status", "success");
        });

        // The user's new profile photo, a multipart upload; it is served at a new address each time.
        server.on("upload_profile_pic", call -> {
            JSONObject user = call.user();
            byte[] image = call.files.get("image");
            if (image == null || image.length == 0) {
                return failed("No image was uploaded");
            }
            int version = user.optInt("image_version") + 1;
            user.put("image_version", version);
            user.put("image", server.store("profile_" + user.getString("uid") + "_" + version + ".jpg", image));
            return Accounts.ok().put("image", user.getString("image"));
        });
    }

    /** The user's account record (username, last visit, status), made from the email when there is none. */
    private static JSONObject account(SchoolServer server, JSONObject user) throws Exception {
        JSONObject account = server.find("accounts", "uid", user.getString("uid"));
        if (account == null) {
            String email = user.getString("email");
            account = new JSONObject().put("uid", user.getString("uid")).put("username", email.substring(0, email.indexOf('@')));
            server.list("accounts").put(account);
        }
        return account;
    }
}
