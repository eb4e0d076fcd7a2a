// Stand-in for com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor (the
// PersistentCookieJar library): keeps cookies in the SharedPreferences file "CookiePersistence",
// one entry per cookie, so they survive a restart of the app.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    // Each entry is the cookie in Set-Cookie form, read back against a URL of its own domain and
    // path (the key up to "|").
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String url = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            Cookie cookie = Cookie.parse(HttpUrl.get(url), (String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.identity(cookie), cookie.toString());
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.identity(cookie));
        }
        editor.apply();
    }
}
