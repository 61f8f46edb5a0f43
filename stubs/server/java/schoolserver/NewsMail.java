/*
 * Part of the school server's stand-in: news, events, mail and the home feed made of them.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static schoolserver.Accounts.failed;
import static schoolserver.Accounts.isAdmin;

class NewsMail {

    /** How the store keeps dates and times. */
    static final String STORED = "yyyy-MM-dd HH:mm";
    /** How the calendar reads an event's start and end. */
    static final String CALENDAR = "yyyy MMM dd hh mm a";

    static void register(final SchoolServer server) {

        // The published news, newest first.
        server.on("news", call -> {
            call.user();
            JSONArray news = new JSONArray();
            for (JSONObject item : newest(server.list("news"), "date")) {
                if ("published".equals(item.optString("status"))) {
                    news.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                            .put("created_by", name(server, item.getString("created_by_uid")))
                            .put("text", item.getString("text")).put("date", item.getString("date")));
                }
            }
            return new JSONObject().put("news", news);
        });

        // An admin writes a news item; it waits for publishing.
        server.on("add_news", call -> {
            JSONObject user = call.user();
            if (!isAdmin(user)) {
                return failed("Only an admin can write news");
            }
            if (call.param("title").trim().isEmpty() || call.param("content").trim().isEmpty()) {
                return failed("A news item needs a title and a text");
            }
            server.list("news").put(new JSONObject().put("id", String.valueOf(server.nextId("news")))
                    .put("title", call.param("title").trim()).put("text", call.param("content").trim())
                    .put("created_by_uid", user.getString("uid")).put("date", now()).put("status", "pending"));
            return Accounts.ok().put("message", "The news item waits for publishing");
        });

        server.on("pending_news", call -> {
            if (!isAdmin(call.user())) {
                return failed("Only an admin can publish news");
            }
            JSONArray news = new JSONArray();
            for (JSONObject item : newest(server.list("news"), "date")) {
                if ("pending".equals(item.optString("status"))) {
                    news.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                            .put("content", item.getString("text")).put("created_at", item.getString("date")));
                }
            }
            return new JSONObject().put("news", news);
        });

        // Publishing puts a pending item in the news list, dated now.
        server.on("publish_news", call -> {
            if (!isAdmin(call.user())) {
                return failed("Only an admin can publish news");
            }
            JSONObject item = server.find("news", "id", call.param("news_id"));
            if (item == null || !"pending".equals(item.optString("status"))) {
                return failed("No pending news item has this id");
            }
            item.put("status", "published").put("date", now());
            return Accounts.ok();
        });

        // Every event of the school, with its start and end as the calendar reads them.
        server.on("events", call -> {
            call.user();
            JSONArray events = new JSONArray();
            for (JSONObject event : newest(server.list("events"), "start")) {
                events.put(new JSONObject().put("id", event.getInt("id")).put("title", event.getString("title"))
                        .put("startdate", convert(event.getString("start"), CALENDAR))
                        .put("enddate", convert(event.getString("end"), CALENDAR))
                        .put("description", event.getString("description")));
            }
            return new JSONObject().put("events", events);
        });

        // An admin adds an event of whole days: start_date and end_date as yyyy-MM-dd.
        server.on("add_event", call -> {
            if (!isAdmin(call.user())) {
                return failed("Only an admin can add events");
            }
            String title = call.param("title").trim();
            Date start = parse(call.param("start_date") + " 00:00");
            Date end = parse((call.param("end_date").isEmpty() ? call.param("start_date") : call.param("end_date")) + " 23:59");
            if (title.isEmpty()) {
                return failed("An event needs a title");
            }
            if (start == null || end == null) {
                return failed("The dates must be given as yyyy-MM-dd");
            }
            if (end.before(start)) {
                return failed("The event ends before it starts");
            }
            server.list("events").put(new JSONObject().put("id", String.valueOf(server.nextId("events")))
                    .put("title", title).put("start", format(start, STORED)).put("end", format(end, STORED))
                    .put("description", call.param("description").trim()));
            return Accounts.ok().put("message", "The event was added");
        });

        // The mail the user received, newest first.
        server.on("inbox", call -> {
            JSONObject user = call.user();
            JSONArray inbox = new JSONArray();
            for (JSONObject mail : received(server, user)) {
                JSONObject sender = server.find("users", "uid", mail.getString("from_uid"));
                JSONObject row = new JSONObject().put("user_id", sender.getInt("uid"))
                        .put("subject", mail.getString("subject")).put("message", mail.getString("message"))
                        .put("date", mail.getString("date")).put("sender_email", sender.getString("email"))
                        .put("conversation_id", mail.getString("conversation_id"))
                        .put("sender", sender.getString("name"));
                if (sender.has("image")) {
                    row.put("path", sender.getString("image"));
                }
                inbox.put(row);
            }
            return new JSONObject().put("inbox", inbox);
        });

        // A mail goes to the inbox of the account its "to" names; with a conversation_id it is a
        // reply and stays in that conversation.
        server.on("add_mail", call -> {
            JSONObject user = call.user();
            JSONObject to = server.find("users", "email", call.param("to").trim());
            if (to == null) {
                return sendError("No account uses the address " + call.param("to").trim());
            }
            if (call.param("subject").trim().isEmpty() || call.param("compose").trim().isEmpty()) {
                return sendError("A mail needs a subject and a message");
            }
            String conversation = call.param("conversation_id");
            if (conversation.isEmpty()) {
                conversation = String.valueOf(nextConversation(server));
            }
            server.list("mail").put(new JSONObject().put("id", String.valueOf(server.nextId("mail")))
                    .put("conversation_id", conversation).put("from_uid", user.getString("uid"))
                    .put("to_uid", to.getString("uid")).put("subject", call.param("subject").trim())
                    .put("message", call.param("compose")).put("date", now()));
            return new JSONObject().put("status", "success");
        });

        // The home feed: the latest news, mail (its text without markup) and events together, newest
        // first, ten a page.
        server.on("dashboard", call -> {
            JSONObject user = call.user();
            List<JSONObject> feed = new ArrayList<>();
            for (JSONObject item : newest(server.list("news"), "date")) {
                if ("published".equals(item.optString("status"))) {
                    feed.add(new JSONObject().put("id", item.getString("id")).put("tag", "news")
                            .put("title", item.getString("title")).put("message", item.getString("text"))
                            .put("date", item.getString("date"))
                            .put("created_by", name(server, item.getString("created_by_uid"))));
                }
            }
            for (JSONObject mail : received(server, user)) {
                JSONObject sender = server.find("users", "uid", mail.getString("from_uid"));
                JSONObject row = new JSONObject().put("id", mail.getString("conversation_id")).put("tag", "inbox")
                        .put("title", mail.getString("subject"))
                        .put("message", mail.getString("message").replaceAll("<[^>]*>", ""))
                        .put("date", mail.getString("date")).put("sender_name", sender.getString("name"))
                        .put("sender_email", sender.getString("email"));
                if (sender.has("image")) {
                    row.put("image", sender.getString("image"));
                }
                feed.add(row);
            }
            for (JSONObject event : newest(server.list("events"), "start")) {
                feed.add(new JSONObject().put("id", event.getString("id")).put("tag", "event")
                        .put("title", event.getString("title")).put("message", event.getString("description"))
                        .put("date", event.getString("start").substring(0, 10))
                        .put("time", convert(event.getString("start"), "hh:mm a") + " - "
                                + convert(event.getString("end"), "hh:mm a")));
            }
            feed.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            int page = Math.max(1, parseInt(call.param("page_id")));
            JSONArray response = new JSONArray();
            for (int i = (page - 1) * 10; i < Math.min(feed.size(), page * 10); i++) {
                response.put(feed.get(i));
            }
            return new JSONObject().put("response", response);
        });
    }

    /** A refused mail, as compose reads it. */
    static JSONObject sendError(String message) throws Exception {
        return new JSONObject().put("status", "error").put("response", message);
    }

    static String name(SchoolServer server, String uid) {
        JSONObject user = server.find("users", "uid", uid);
        return user == null ? "" : user.optString("name");
    }

    /** The mail sent to the user, newest first. */
    static List<JSONObject> received(SchoolServer server, JSONObject user) throws Exception {
        List<JSONObject> mails = new ArrayList<>();
        for (JSONObject mail : newest(server.list("mail"), "date")) {
            if (user.getString("uid").equals(mail.getString("to_uid"))) {
                mails.add(mail);
            }
        }
        return mails;
    }

    static int nextConversation(SchoolServer server) throws Exception {
        int max = 0;
        JSONArray mails = server.list("mail");
        for (int i = 0; i < mails.length(); i++) {
            max = Math.max(max, mails.getJSONObject(i).optInt("conversation_id"));
        }
        return max + 1;
    }

    /** The objects of an array, the latest by a stored date field first (later added first on a tie). */
    static List<JSONObject> newest(JSONArray items, String field) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = items.length() - 1; i >= 0; i--) {
            list.add(items.getJSONObject(i));
        }
        list.sort((a, b) -> b.optString(field).compareTo(a.optString(field)));
        return list;
    }

    static String now() {
        return format(new Date(), STORED);
    }

    static Date parse(String stored) {
        SimpleDateFormat format = new SimpleDateFormat(STORED, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(stored);
        } catch (Exception e) {
            return null;
        }
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    static String convert(String stored, String pattern) {
        return format(parse(stored), pattern);
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
