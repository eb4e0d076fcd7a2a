package com.evlavik.megadateapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by appLaunchActivity at launch; nothing binds to it or sends it work.
 */
public class AppReceiver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
