/*
 * Retrofit description of the single config request: a GET on api/config carrying the package name
 * and server key as query parameters, parsed into a CallbackConfig.
 */
package com.dormenix.playlistmx.Rests;

import com.dormenix.playlistmx.onlinewatcher.callbacks.CallbackConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/config")
    Call<CallbackConfig> getConfig(@Query("package_name") String packageName, @Query("server_key") String serverKey);

}
