/*
 * Saves and loads a set of cookie strings under the "cookies" key of the app's default shared
 * preferences. Loading yields a new empty set when none is stored, and saving commits
 * synchronously and returns whether the write succeeded.
 */
package com.evlavik.megadateapp.cookies;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashSet;

public class methods {
    public static HashSet<String> getCookies(Context context) {
        return (HashSet<String>) PreferenceManager.getDefaultSharedPreferences(context).getStringSet("cookies", new HashSet<String>());
    }

    public static boolean setCookies(Context context, HashSet<String> cookies) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("cookies", cookies).commit();
    }
}
