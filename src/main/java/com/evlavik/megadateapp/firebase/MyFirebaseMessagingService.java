/*
 * Handles each incoming Firebase Cloud Messaging message. It logs any data payload, then, only
 * when a notification payload is present, shows its title and body through the
 * MyNotificationManager singleton, using the channel-based path on API 26 and later. If Helper
 * reports the app running and both strings are non-empty, it reads the "activeInChat" flag from
 * the "myPref" preferences and, when the flag is set, starts inChatController again.
 */
package com.evlavik.megadateapp.firebase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlavik.megadateapp.helper.Helper;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.sipActivities.SipApplication;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    SipApplication application;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        application = (SipApplication) getApplicationContext();

        // This activity becomes the notification singleton's context only when this is the first
        // call to getInstance.
        Activity mCurrentActivity = application.getmCurrentActivity();


        if (remoteMessage.getData().size() > 0) {
            Log.e("NOTIFICATION", remoteMessage.getData().toString());
        }

        // Only a notification payload is shown; a data-only message carries none and ends here.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();


        if (Build.VERSION.SDK_INT >= 26) {
            MyNotificationManager.getInstance(mCurrentActivity).displayNotificationNew(title, body);
        } else {
            MyNotificationManager.getInstance(mCurrentActivity).displayNotification(title, body);
        }

        if (Helper.isAppRunning(this, "com.evlavik.megadateapp")) {


            if (!title.isEmpty() && !body.isEmpty()) {
                SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                Boolean activeChat = preferences.getBoolean("activeInChat", false);

                // The in-chat screen is active, so reopen it
                if (activeChat) {

                    Intent intent = new Intent(mCurrentActivity, inChatController.class);
                    // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }


            }


        } else {
            Log.e("TAG", "App is not running");
        }


    }
}
