/*
 * Builds a Retrofit client for the given base URL that parses JSON with Gson and hands each
 * callback to a Handler on the main looper, then returns the ApiInterface bound to that client.
 */
package com.dormenix.playlistmx.Rests;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static ApiInterface createAPI(String apiUrl) {
        // Callbacks run on the main looper, where they may touch the activity.
        Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build();
        return retrofit.create(ApiInterface.class);
    }

}
