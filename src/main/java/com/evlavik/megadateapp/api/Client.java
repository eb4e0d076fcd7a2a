/*
 * Builds the Retrofit instance for the API with a cookie jar stored in SharedPreferences, so
 * cookies outlive the process. The base URL comes from the system property "megadate.api.url", or
 * from a built-in default.
 */
package com.evlavik.megadateapp.api;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {
    public static Retrofit retrofit = null;
    public static final String BASE_URL = System.getProperty("megadate.api.url", "https://api.voicebox.example/v1/");

    /**
     * A new cookie jar and OkHttpClient are built on each call, but only the first call's client
     * is kept inside the cached retrofit.
     */
    public static Retrofit getClient(Context context){
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

        OkHttpClient okClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();

        if (retrofit == null){


            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient).build();
        }
        return retrofit;
    }
}
