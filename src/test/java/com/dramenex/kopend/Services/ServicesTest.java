/*
 * Starts the two messaging services directly with the intents the messaging library sends and
 * checks their effects. For a push, the notification posted under id 0 must show a fixed title,
 * the message text and a tap intent that opens the home screen. For a token refresh, the token,
 * the id and a flag must be saved in the RefreshToken preferences.
 */
package com.dramenex.kopend.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dramenex.kopend.Activities.MainActivity;
import com.dramenex.kopend.AppTestBase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestBase {

    private static Notification push(String key, String value) {
        // Each push starts a new service with a single extra and runs one start command.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(key, value)).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        // Only the notification with id 0 is read; if none was posted, text() fails on it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushMessageNotifiesItsTitleAndOpensHome() {
        Notification n = push("title", "Goal!");
        // The title stays the same whatever the message carries.
        assertEquals("Club Fans", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Goal!", text(n));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void pushWithoutDataShowsTheNotificationBody() {
        // When there is no title extra, the body from the notification key is shown instead.
        assertEquals("Half time", text(push("gcm.notification.body", "Half time")));
    }

    @Test
    public void tokenRefreshStoresTheTokenAndId() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RefreshToken", Context.MODE_PRIVATE);
        // The flag is saved as the string "true", not as a boolean.
        assertEquals("true", prefs.getString("tokenExist", null));
        // The saved values are compared with what the instance-id client returns now.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("refreshToken", null));
        assertEquals(FirebaseInstanceId.getInstance().getId(), prefs.getString("id", null));
    }
}
