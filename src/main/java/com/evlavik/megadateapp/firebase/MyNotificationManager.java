/*
 * Posts chat notifications and refreshes an open chat when a message arrives. A lazily created
 * singleton keeps the context from the first getInstance call. displayNotificationNew builds a
 * high-importance channel notification for API 26 and later, and displayNotification builds a
 * NotificationCompat one for older releases. Both read the "activeChat" flag from "myPref" to
 * choose what a tap opens (inChatController when set, chatController otherwise), post under
 * notification ID 1, and then call updateRecyclerView on an open inChatController.
 */
package com.evlavik.megadateapp.firebase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.sipActivities.SipApplication;

public class MyNotificationManager {
    /**
     * Set once by the constructor and held through the static mInstance, so the context the first
     * caller passed stays referenced for the life of the process.
     */
    private Context mCtx;
    private static MyNotificationManager mInstance;

    private MyNotificationManager(Context mCtx) {

        this.mCtx = mCtx;

    }


    /**
     * Synchronized so two threads calling first at the same time cannot build two instances; the
     * context argument of every later call is ignored.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    //if android oreo or newer
    public void displayNotificationNew(String title, String body) {

        // Channel ID my_channel_01 is also given to displayNotification's builder; creating an
        // existing channel again keeps the importance it was first given.
        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "name", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);


        SipApplication application = (SipApplication) mCtx.getApplicationContext();


        Notification notification;

        SharedPreferences preferences = mCtx.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        Boolean activeChat = preferences.getBoolean("activeChat", false);


        Intent intent = null;
        if (activeChat) {
            intent = new Intent(mCtx, inChatController.class);

        } else {
            intent = new Intent(mCtx, chatController.class);

        }


        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates the pending intent already
        // made for the same target activity instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Built with the current activity as context rather than mCtx; setAutoCancel removes the
        // notification once it is tapped.
        notification = new Notification.Builder(application.getmCurrentActivity())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.notification_icon)
                .setChannelId("my_channel_01")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .build();


        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify, or API 26 and later drop a notification posted to
        // it.
        notificationManager.createNotificationChannel(notificationChannel);

        // The fixed ID 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notification);


        // activeChat is true while inChatController is resumed, and it is then the current
        // activity (mCtx is whichever activity was current at the first message). A flag left
        // behind with another screen current refreshes nothing.
        if (activeChat && application.getmCurrentActivity() instanceof inChatController) {
            ((inChatController) application.getmCurrentActivity()).updateRecyclerView();
        }


    }


    //if android is older than oreo
    public void displayNotification(String title, String body) {


        // On releases before API 26 the channel ID passed here has no effect.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mCtx, "my_channel_01")
                        .setSmallIcon(R.drawable.notification_icon)

                        .setContentTitle(title)
                        .setContentText(body).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Intent notificationIntent = null;

        SharedPreferences preferences = mCtx.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        Boolean activeChat = preferences.getBoolean("activeChat", false);

        if (activeChat) {
            notificationIntent = new Intent(mCtx, inChatController.class);

        } else {
            notificationIntent = new Intent(mCtx, chatController.class);

        }


        PendingIntent contentIntent = PendingIntent.getActivity(mCtx,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and then nothing is posted.
        if (manager != null) {
            // Uses the same ID 1 as the channel path, so only the latest message stays shown.
            manager.notify(1, mBuilder.build());
        }

        // Refreshes the open chat, which is the current activity, as displayNotificationNew does.
        Activity current = ((SipApplication) mCtx.getApplicationContext()).getmCurrentActivity();
        if (activeChat && current instanceof inChatController) {
            ((inChatController) current).updateRecyclerView();
        }

    }


}
