package fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jaltetor.omar.R;

import java.util.Map;

/**
 * Shows the school's pushed messages in the notification bar and clears them. A tap on a
 * notification opens fcm.activity, which routes to the screen of the message's tag.
 */
public class NotificationUtils {

    /**
     * Every notification uses this channel. From Android O on, a notification on a channel that
     * was never created is not shown.
     */
    private static final String CHANNEL_ID = "school_messages";

    /**
     * The keys of a pushed message that fcm.activity reads from its extras.
     */
    private static final String[] MESSAGE_KEYS = {"title", "message", "timestamp", "sender_name",
            "sender_email", "conversion_id", "tag"};

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Posts one notification for a pushed message, given as the message's data: title, message,
     * timestamp, tag and, for mail, sender_name, sender_email and conversion_id.
     */
    public void showNotificationMessage(Map<String, String> data) {
        String title = data.get("title");
        String message = data.get("message");
        // A message with neither a title nor a text posts nothing. Either one alone is enough.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            return;
        }

        Intent intent = new Intent(mContext, activity.class);
        // Only the listed keys are copied, and only when present. fcm.activity reads a missing key
        // as a null extra.
        for (String key : MESSAGE_KEYS) {
            if (data.containsKey(key)) {
                intent.putExtra(key, data.get(key));
            }
        }
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP reuses
        // an open fcm.activity and drops the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification gets its own request code, so the extras of an earlier one are not
        // replaced by a later one.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, and from API 31 every PendingIntent must state
        // its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, flags);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted and no error is raised.
        if (notificationManager == null) {
            return;
        }
        // Creating a channel whose id already exists keeps the user's settings for it, so this may
        // run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The notification uses the same id as the request code. Two messages in the same
        // millisecond share it, and the later replaces the earlier.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Removes every notification this app has shown, e.g. when the user signs out.
     */
    public void clearNotifications() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
