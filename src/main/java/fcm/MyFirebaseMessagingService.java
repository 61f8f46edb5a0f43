package fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the school's pushed messages: each message's data (title, message, timestamp, tag and,
 * for mail, sender_name, sender_email and conversion_id) becomes a notification, whose tap opens
 * fcm.activity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with data fields are handled. A message carrying no data posts no
        // notification.
        if (remoteMessage.getData().size() > 0) {
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.showNotificationMessage(remoteMessage.getData());
        }
    }
}
