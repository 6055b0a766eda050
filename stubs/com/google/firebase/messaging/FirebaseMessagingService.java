// Stand-in for Firebase Cloud Messaging's service, a push service that can't be had here: a
// MESSAGING_EVENT intent started at the app's service becomes a RemoteMessage for
// onMessageReceived(). Extras named "gcm.notification.<field>" form the notification part, the
// other string extras the data part.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        String body = null;
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = String.valueOf(extras.get(key));
                if (key.equals(NOTIFICATION_PREFIX + "body")) {
                    body = value;
                } else if (!key.startsWith(NOTIFICATION_PREFIX)) {
                    data.put(key, value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(data, body == null ? null : new RemoteMessage.Notification(body)));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
