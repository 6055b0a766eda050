/*
 * Shows a system notification for each incoming Firebase message, titled with the app name;
 * tapping it opens MainActivity. The text comes from the data payload's "title" entry when the
 * message carries any data, and otherwise from the notification body.
 */
package com.dramenex.kopend.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dramenex.kopend.Activities.MainActivity;
import com.dramenex.kopend.R;



/** *MyFirebaseMessagingService.java*
 * This Class occurs whenever the client receives a message, it is used to display notification
 * in the task bar. Push notifications are handled by the Firebase Library.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {

        String Appname = getResources().getString(R.string.app_name);


        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


        if (message.getData().size() > 0) {
            builder.setContentTitle(Appname);
            // If the data map has no "title" key, the content text is null.
            builder.setContentText(message.getData().get("title"));
        } else {
            builder.setContentTitle(Appname);
            builder.setContentText(message.getNotification().getBody());
        }


        builder.setSmallIcon(R.drawable.noti_icon);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is reused for every message, so a new notification replaces the one still showing.
        manager.notify(0, builder.build());
    }
}
