/*
 * Exercises news, events, mail, pushed messages and the home feed end to end: tests sign in, tap
 * into screens, fill forms, then check the views and the lists the test server holds. Navigation
 * follows real intents, since next takes the intent a screen started and opens that class by name.
 * Mail tests sign in as one user, act, sign out through the settings tab and sign in as the other
 * to check the far side of an exchange. Some tests replace a server endpoint with server.on to
 * feed odd answers, and RecyclerView rows are reached through row, which forces a tall layout
 * first.
 */
package com.jaltetor.omar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.messaging.RemoteMessage;
import com.roughike.bottombar.BottomBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import adapter.FeedItem;
import adapter.inbox_adapter;
import data.event_model;
import fcm.MyFirebaseMessagingService;
import fcm.landing_page;
import fragments.event_calender;
import fragments.news;
import mailbox.mailbox_2;
import utilites.add_event;
import utilites.inbox_intent;
import utilites.news_intent;
import utilites.publish_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, events, mail, pushed messages and the home feed, through the app's screens. */
public class NewsMailTest extends AppTest {

    /** Signs in and taps a tile of the home screen's module grid; gives the screen it opens. */
    private Activity tile(String email, String password, int tile) throws Exception {
        // The tile sits inside the home screen's fragment, so the test waits until the view exists
        // before clicking it.
        Activity home = signIn(email, password);
        await(() -> home.findViewById(tile) != null);
        home.findViewById(tile).performClick();
        return next(home);
    }

    /** Opens the screen the activity started. */
    private static Activity next(Activity from) throws Exception {
        // The intent is taken off the shadow's queue, so a later next on the same screen reads the
        // following start.
        await(() -> started(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // asSubclass throws ClassCastException if the started component is not an Activity.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Signs out from the home screen's settings tab. */
    private void signOut() throws Exception {
        // A fresh UserHomeActivity is built on the stored session, rather than reusing the screen
        // the test holds.
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
        ((BottomBar) home.findViewById(R.id.bottomBar)).selectTabWithId(R.id.tab_settings);
        await(() -> home.findViewById(R.id.signOutView) != null);
        home.findViewById(R.id.signOutView).performClick();
        await(() -> started(home) != null);
        // Signing out has to lead to the login screen.
        assertEquals(login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lets the main looper run its frames, so that views lay out what they were told of. */
    private static void frames() {
        // idleFor moves the main looper's clock 600 ms forward and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lays a list out on a tall screen, so that all its rows are made. */
    private static void layOut(View list) {
        // Both dimensions are EXACTLY 480 by 4000 pixels, tall enough for every row of these short
        // lists to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static View row(RecyclerView list, int position) {
        layOut(list);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so a row past
        // the bound ones throws NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aNewsItemIsWrittenPublishedAndListedAndARowShowsItsOwnCreator() throws Exception {
        Activity list = tile("admin@school.example", "admin123", R.id.card_news);
        list.findViewById(R.id.compose).performClick();
        // The compose button starts add_news, and submitting it finishes that form.
        add_news form = (add_news) next(list);
        type(form, R.id.news_title, "Winter concert");
        type(form, R.id.news_content, "The choir sings on Friday.");
        form.findViewById(R.id.submit).performClick();
        await(form::isFinishing);

        list.findViewById(R.id.publish).performClick();
        publish_news pending = (publish_news) next(list);
        ListView pendingRows = pending.findViewById(R.id.newslist);
        // Two pending rows: the seeded one plus the one just written.
        await(() -> pendingRows.getAdapter().getCount() == 2);
        // populateItems makes the ListView's child views, so a row can be found by its text and
        // its publish button tapped.
        shadowOf(pendingRows).populateItems();
        shadowOf(pendingRows).findItemContainingText("Winter concert").findViewById(R.id.publish).performClick();
        // Publishing removes the row from the pending list, leaving the seeded one.
        await(() -> pendingRows.getAdapter().getCount() == 1);

        // The up button starts the news list through an intent, which next then opens.
        shadowOf(pending).clickMenuItem(android.R.id.home);
        news published = (news) next(pending);
        ListView rows = published.findViewById(R.id.newslist);
        // Three published items: the two seeded ones plus the new one, listed newest first, so it
        // is at index 0.
        await(() -> rows.getAdapter().getCount() == 3);
        assertEquals("Winter concert", ((FeedItem) rows.getAdapter().getItem(0)).getName());

        shadowOf(rows).populateItems();
        // Row 1 is a seeded item whose creator differs from the signed-in admin, so the poster
        // shown must come from the row itself.
        shadowOf(rows).performItemClick(1);
        news_intent item = (news_intent) next(published);
        assertEquals("Sports day", text(item.getWindow().getDecorView(), R.id.header));
        assertEquals("Office Desk", text(item.getWindow().getDecorView(), R.id.posted_by));
    }

    @Test
    public void publishingKeepsARowTheServerRefuses() throws Exception {
        signIn("admin@school.example", "admin123");
        publish_news pending = open(publish_news.class, new Intent(RuntimeEnvironment.getApplication(), publish_news.class));
        ListView rows = pending.findViewById(R.id.newslist);
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();

        // Another admin has published it meanwhile: the server refuses, and the row stays.
        server.find("news", "id", "3").put("status", "published");
        // Clearing old toasts makes the await below react only to this click's answer.
        ShadowToast.reset();
        rows.getChildAt(0).findViewById(R.id.publish).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No pending news item has this id", ShadowToast.getTextOfLatestToast());
        // After the refusal the row stays in the list.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void addNewsRefusesAnEmptyText() throws Exception {
        Activity list = tile("admin@school.example", "admin123", R.id.card_news);
        list.findViewById(R.id.compose).performClick();
        add_news form = (add_news) next(list);
        type(form, R.id.news_title, "Winter concert");
        form.findViewById(R.id.submit).performClick();
        // The blank content is refused on the form itself, so the server still holds its three
        // seeded news items.
        assertEquals(form.getString(R.string.news_content_blank),
                ((EditText) form.findViewById(R.id.news_content)).getError().toString());
        assertEquals(3, server.list("news").length());
    }

    /** Taps a day of the month the calendar shows, once drawn, as a finger would. */
    private static void tap(CompactCalendarView calendar, Calendar day) {
        // The view is drawn once onto an off-screen bitmap of its own size before any touch is
        // sent.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a Monday-first grid: DAY_OF_WEEK runs Sunday=1 to Saturday=7, and
        // (dow+5)%7 maps Monday to 0 and Sunday to 6. For a month starting on a Wednesday (4), the
        // offset is 2, so day 10 is cell 11: column 4, row 1.
        int cell = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The x coordinate is the centre of the column; getWidth()/7 is integer division, so any
        // remainder pixels are dropped.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7);
        // Row r is hit at (r + 1.5) row heights, which leaves one row height above the first week
        // and then moves half a row to its centre.
        float y = (cell / 7 + 1.5f) * calendar.getHeightPerDay();
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down at the same point, giving a tap rather than a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The titles of the events a day's list shows. */
    private static java.util.List<String> titles(ListView day) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < day.getAdapter().getCount(); i++) {
            // The adapter's items are event_model objects, and their title field is read directly.
            titles.add(((event_model) day.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void anEventAddedIsShownOnItsDay() throws Exception {
        Activity calendar = tile("admin@school.example", "admin123", R.id.card_events);
        calendar.findViewById(R.id.add_event).performClick();
        add_event form = (add_event) next(calendar);
        Calendar today = Calendar.getInstance();
        // Today's date, written as yyyy-MM-dd with a US locale, is both start and end, so the
        // event falls on today only.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
        type(form, R.id.event_title, "Winter concert");
        type(form, R.id.event_start_date, date);
        type(form, R.id.event_end_date, date);
        type(form, R.id.event_description, "In the main hall.");
        form.findViewById(R.id.submit).performClick();

        // Submitting starts event_calender, which the test then opens.
        event_calender shown = (event_calender) next(form);
        ListView day = shown.findViewById(R.id.listview);
        await(() -> titles(day).contains("Winter concert"));

        CompactCalendarView month = shown.findViewById(R.id.compactcalendar_view);
        Calendar other = (Calendar) today.clone();
        // Day 1 is used unless today is the 1st, in which case day 2 is used, so the tap always
        // lands on another day of the same month.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        tap(month, other);
        assertEquals(0, day.getAdapter().getCount());
        // A day with no events shows an empty list and the no_events view.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.no_events).getVisibility());
        tap(month, today);
        assertTrue(titles(day).contains("Winter concert"));

        // The heading shows month and year, e.g. "March , 2027".
        SimpleDateFormat title = new SimpleDateFormat("MMMM , yyyy", Locale.US);
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        // Only month and year reach the heading, so the day is fixed at 1 before stepping one
        // month ahead.
        next.add(Calendar.MONTH, 1);
        shown.findViewById(R.id.next_button).performClick();
        assertEquals(title.format(next.getTime()), text(shown.getWindow().getDecorView(), R.id.date_title));
        shown.findViewById(R.id.prev_button).performClick();
        // Going back one month restores today's heading.
        assertEquals(title.format(today.getTime()), text(shown.getWindow().getDecorView(), R.id.date_title));
    }

    @Test
    public void addEventRefusesAnEmptyTitle() throws Exception {
        Activity calendar = tile("admin@school.example", "admin123", R.id.card_events);
        calendar.findViewById(R.id.add_event).performClick();
        add_event form = (add_event) next(calendar);
        type(form, R.id.event_start_date, "2027-03-01");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.event_title_blank),
                ((EditText) form.findViewById(R.id.event_title)).getError().toString());
        // The title check stops the request, so the server keeps its two seeded events.
        assertEquals(2, server.list("events").length());
    }

    /** Fills compose and sends, waiting for the screen's answer. */
    private static void send(compose mail, String to, String subject, String text) throws Exception {
        // A null recipient leaves the to field as the screen filled it, as for a reply.
        if (to != null) {
            type(mail, R.id.to, to);
        }
        type(mail, R.id.subject, subject);
        type(mail, R.id.compose, text);
        // Clearing old toasts makes the await react only to this send's answer.
        ShadowToast.reset();
        shadowOf(mail).clickMenuItem(R.id.send);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mail.getString(R.string.sent_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOfficeAdminsSuperuserFlagLetsItWriteNewsAndAddEvents() throws Exception {
        signIn("office@school.example", "office123");
        // Both screens are opened with the INTENT_STUDENT_MODULE extra; the office admin must
        // still see the news menu and the add_event button.
        Intent fromGrid = new Intent().putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
        assertEquals(View.VISIBLE, open(news.class, fromGrid).findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, open(event_calender.class, fromGrid).findViewById(R.id.add_event).getVisibility());
    }

    @Test
    public void mailSentTwiceFromOneScreenReachesTheRecipientsInboxWhichSearchesBySubject() throws Exception {
        Activity outbox = tile("teacher@school.example", "teacher123", R.id.card_mailbax);
        outbox.findViewById(R.id.fab_compose).performClick();
        compose mail = (compose) next(outbox);
        // Both sends come from one compose screen, and the second must succeed too.
        send(mail, "parent@school.example", "Field trip", "We visit the museum on Tuesday.");
        send(mail, "parent@school.example", "Field trip lunch", "Bring a packed lunch.");
        signOut();

        Activity inbox = tile("parent@school.example", "parent123", R.id.card_mailbax);
        RecyclerView rows = inbox.findViewById(R.id.inboxlist);
        // Three rows: the seeded message plus the two just sent; the later send, "Field trip
        // lunch", comes first.
        await(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Field trip lunch", text(row(rows, 0), R.id.name));
        assertEquals("Helen Brook", text(row(rows, 0), R.id.senderemail));

        SearchView search = (SearchView) ((Toolbar) inbox.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // With submit false the query is not submitted, yet the list is already cut to the one
        // seeded message about homework.
        search.setQuery("homework", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Marco's homework", text(row(rows, 0), R.id.name));
    }

    @Test
    public void aForwardKeepsItsSubjectAndAReplyStaysInItsConversation() throws Exception {
        Activity inbox = tile("parent@school.example", "parent123", R.id.card_mailbax);
        RecyclerView rows = inbox.findViewById(R.id.inboxlist);
        // The parent starts with one seeded message.
        await(() -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        inbox_intent message = (inbox_intent) next(inbox);

        shadowOf(message).clickMenuItem(R.id.forward);
        compose forward = (compose) next(message);
        // A forward copies the message's subject.
        assertEquals("Marco's homework", ((EditText) forward.findViewById(R.id.subject)).getText().toString());

        shadowOf(message).clickMenuItem(R.id.replay);
        compose reply = (compose) next(message);
        // A reply fills the to field with the sender's address, which is why send below passes
        // null.
        assertEquals("teacher@school.example", ((EditText) reply.findViewById(R.id.to)).getText().toString());
        send(reply, null, "Re: Marco's homework", "Thank you!");
        signOut();

        Activity teacher = tile("teacher@school.example", "teacher123", R.id.card_mailbax);
        RecyclerView teacherRows = teacher.findViewById(R.id.inboxlist);
        await(() -> teacherRows.getAdapter().getItemCount() == 1);
        assertEquals("Re: Marco's homework", text(row(teacherRows, 0), R.id.name));
        // con_id shows that the reply joined conversation 1 rather than starting a new one.
        assertEquals("1", text(row(teacherRows, 0), R.id.con_id));
    }

    @Test
    public void composeRefusesAnEmptySubject() throws Exception {
        Activity inbox = tile("teacher@school.example", "teacher123", R.id.card_mailbax);
        inbox.findViewById(R.id.fab_compose).performClick();
        compose mail = (compose) next(inbox);
        type(mail, R.id.to, "parent@school.example");
        type(mail, R.id.compose, "No subject here.");
        shadowOf(mail).clickMenuItem(R.id.send);
        // No toast reset happens first; the check_inputs toast appears straight from the click,
        // without waiting for the server.
        assertEquals(mail.getString(R.string.check_inputs), ShadowToast.getTextOfLatestToast());
        // The server's mail list still holds only its seeded message.
        assertEquals(1, server.list("mail").length());
    }

    @Test
    public void composeShowsAReplyItCannotReadAndSendsAgain() throws Exception {
        Activity inbox = tile("teacher@school.example", "teacher123", R.id.card_mailbax);
        inbox.findViewById(R.id.fab_compose).performClick();
        compose mail = (compose) next(inbox);
        // From here every add_mail answer has status "error".
        server.on("add_mail", call -> new JSONObject().put("status", "error"));
        type(mail, R.id.to, "parent@school.example");
        type(mail, R.id.subject, "Field trip");
        type(mail, R.id.compose, "We visit the museum on Tuesday.");
        // Two rounds prove that, after an answer it cannot read, the screen still lets the user
        // send again and answers again.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            shadowOf(mail).clickMenuItem(R.id.send);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(mail.getString(R.string.error_sending), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anInboxRowWithABlankSenderNameIsShown() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        FeedItem item = new FeedItem();
        item.setName(" ");
        // The login screen only supplies a Context; the adapter is built with one item whose name
        // is a single space.
        View row = new inbox_adapter(screen, Collections.singletonList(item)).getView(0, null, null);
        assertEquals(" ", text(row, R.id.name));
    }

    /** The push service hands the app a message, as it does on a device. */
    private static void push(String tag, String title, String message) {
        Bundle data = new Bundle();
        data.putString("from", "school");
        data.putString("tag", tag);
        data.putString("title", title);
        data.putString("message", message);
        // The timestamp is sent as a string in the form "yyyy MMM dd hh mm a".
        data.putString("timestamp", "2026 Dec 18 06 00 PM");
        // onMessageReceived is called directly on the service Robolectric sets up, with a
        // RemoteMessage built from the bundle.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static StatusBarNotification[] notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists the notifications currently posted to the manager.
        return shadowOf(manager).getActiveNotifications();
    }

    /** Taps the notification with that title; gives the screen its router opens, which it opens once. */
    private static Activity tapNotification(String title) throws Exception {
        Intent tap = null;
        for (StatusBarNotification shown : notifications()) {
            // When several share the title, the last one wins; with none, tap stays null.
            if (title.equals(shown.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
                // getSavedIntent gives the intent inside the notification's PendingIntent, which
                // the router activity is opened with.
                tap = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
            }
        }
        fcm.activity router = open(fcm.activity.class, tap);
        Activity screen = next(router);
        // After starting one screen, the router starts nothing else.
        assertNull(started(router));
        return screen;
    }

    @Test
    public void aPushedMessageOpensItsScreenOnceAndSignOutClearsIt() throws Exception {
        signIn("parent@school.example", "parent123");
        push("news", "Snow day", "The school is closed tomorrow.");
        // The "news" tag routes to news_intent, showing the pushed title as its header.
        news_intent item = (news_intent) tapNotification("Snow day");
        assertEquals("Snow day", text(item.getWindow().getDecorView(), R.id.header));

        push("exams", "Results are out", "The term results are published.");
        // Any other tag, such as "exams", routes to landing_page, titled by the tag and showing
        // the message.
        landing_page page = (landing_page) tapNotification("Results are out");
        assertEquals(page.getString(R.string.exam), page.getSupportActionBar().getTitle());
        assertEquals("The term results are published.", text(page.getWindow().getDecorView(), R.id.message));
        // Tapping a notification leaves both posted.
        assertEquals(2, notifications().length);

        signOut();
        // Signing out removes every posted notification.
        assertEquals(0, notifications().length);
    }

    @Test
    public void theHomeFeedShowsTheLatestItemsAndARowOpensItsScreen() throws Exception {
        Activity home = signIn("parent@school.example", "parent123");
        ((BottomBar) home.findViewById(R.id.bottomBar)).selectTabWithId(R.id.tab_home);
        await(() -> home.findViewById(R.id.recycleview) != null);
        RecyclerView feed = home.findViewById(R.id.recycleview);
        // The seeded feed has five items, with the newest at row 0.
        await(() -> feed.getAdapter().getItemCount() == 5);
        assertEquals("Science fair", text(row(feed, 0), R.id.title));

        View mail = row(feed, 2);
        assertEquals("Marco's homework", text(mail, R.id.title));
        assertEquals("Marco did well in his maths homework this week.", text(mail, R.id.message));
        // The mail row's inboxLayout opens the message in inbox_intent.
        mail.findViewById(R.id.inboxLayout).performClick();
        inbox_intent message = (inbox_intent) next(home);
        assertEquals("Helen Brook", text(message.getWindow().getDecorView(), R.id.from));

        shadowOf(message).clickMenuItem(R.id.replay);
        send((compose) next(message), null, "Re: Marco's homework", "Thank you!");
        // The last mail the server stored belongs to conversation 1.
        assertEquals("1", server.list("mail").getJSONObject(server.list("mail").length() - 1).getString("conversation_id"));
    }

    @Test
    public void aRefreshOfTheHomeFeedShowsItsAnswerAndLeavesTheListUsable() throws Exception {
        UserHomeActivity home = (UserHomeActivity) signIn("parent@school.example", "parent123");
        BottomBar bar = home.findViewById(R.id.bottomBar);
        bar.selectTabWithId(R.id.tab_home);
        await(() -> home.findViewById(R.id.recycleview) != null);
        RecyclerView feed = home.findViewById(R.id.recycleview);
        await(() -> feed.getAdapter().getItemCount() == 5);
        assertEquals("Science fair", text(row(feed, 0), R.id.title));
        DashboardFragment fragment = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        SwipeRefreshLayout swipe = home.findViewById(R.id.refresh_layout);

        // A swipe locks the list's scrolling until the answer is in.
        swipe.setRefreshing(true);
        // setRefreshing(true) is set first so the swipe's state matches a real pull, and onRefresh
        // is then called directly.
        fragment.onRefresh();
        assertFalse(feed.getLayoutManager().canScrollVertically());
        // The test goes on only once the swipe has stopped refreshing, that is, once the answer is
        // in.
        await(() -> !swipe.isRefreshing());
        assertTrue(feed.isEnabled());
        // After the answer the list is enabled and scrolls again.
        assertTrue(feed.getLayoutManager().canScrollVertically());

        // An answer whose second item is cut short shows the first one.
        server.on("dashboard", call -> new JSONObject().put("response", new JSONArray()
                .put(new JSONObject().put("id", "9").put("tag", "event").put("title", "Carol concert").put("message", "In the main hall.")
                        .put("date", "2026-12-19").put("time", "06:00 PM - 07:00 PM"))
                .put(new JSONObject().put("id", "10").put("title", "No tag"))));
        // The second item lacks tag, message, date and time.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        await(() -> !swipe.isRefreshing());
        // Despite the incomplete second item, the first is shown at row 0.
        assertEquals("Carol concert", text(row(feed, 0), R.id.title));

        // An empty answer that comes after the user has left the tab is let be.
        server.on("dashboard", call -> new JSONObject().put("response", new JSONArray()));
        // No swipe state is set this time; the answer comes only after the tab has changed.
        fragment.onRefresh();
        bar.selectTabWithId(R.id.tab_modules);
        // executePendingTransactions makes the tab switch happen now, before the answer can
        // arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1000;
        // Only the clock ends this wait; the test passes if nothing throws during that second.
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aRefreshedInboxShowsItsAnswer() throws Exception {
        mailbox_2 inbox = (mailbox_2) tile("parent@school.example", "parent123", R.id.card_mailbax);
        RecyclerView rows = inbox.findViewById(R.id.inboxlist);
        await(() -> rows.getAdapter().getItemCount() == 1);
        SwipeRefreshLayout swipe = inbox.findViewById(R.id.refresh_layout);

        // The last message is gone: no row is left.
        frames();
        // Before the refresh, one row is showing.
        assertEquals(1, rows.getChildCount());
        server.on("inbox", call -> new JSONObject().put("inbox", new JSONArray()));
        swipe.setRefreshing(true);
        inbox.onRefresh();
        await(() -> !swipe.isRefreshing());
        frames();
        // After the empty answer and a round of frames, no row is left.
        assertEquals(0, rows.getChildCount());

        // A message comes in: the next refresh takes the no-message notice away.
        server.on("inbox", call -> new JSONObject().put("inbox", new JSONArray().put(new JSONObject().put("user_id", 3)
                .put("subject", "Field trip").put("message", "On Tuesday.").put("date", "2026-12-19 09:00")
                .put("sender_email", "teacher@school.example").put("conversation_id", "2").put("sender", "Helen Brook"))));
        swipe.setRefreshing(true);
        inbox.onRefresh();
        await(() -> !swipe.isRefreshing());
        // The root view, which holds the no-message notice, is GONE once the answer carries a
        // message.
        assertEquals(View.GONE, inbox.findViewById(R.id.root).getVisibility());
    }
}
