/*
 * Stores the config's ad settings in the private ads_setting preferences. saveAds writes the
 * status, the main network name and one app-open unit id per network in a single apply, and each
 * getter reads one of those keys back.
 */
package com.dormenix.playlistmx.onlinewatcher.databases.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPref {

    // "0" means unset, for the ad status and for each ad unit id.
    SharedPreferences sharedPreferences;

    public AdsPref(Context context) {
        sharedPreferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
    }

    /**
     * The arguments are positional Strings, so swapping two ids still compiles and stores them
     * under each other's keys; apply updates memory at once and writes to disk in the background.
     */
    public void saveAds(String adStatus, String mainAds, String adMobAppOpenAdId, String adManagerAppOpenAdId, String appLovinAppOpenAdUnitId, String wortiseAppOpenId) {
        sharedPreferences.edit()
                .putString("ad_status", adStatus)
                .putString("main_ads", mainAds)
                .putString("admob_app_open_ad_unit_id", adMobAppOpenAdId)
                .putString("google_ad_manager_app_open_ad_unit_id", adManagerAppOpenAdId)
                .putString("applovin_app_open_ad_unit_id", appLovinAppOpenAdUnitId)
                .putString("wortise_app_open_unit_id", wortiseAppOpenId)
                .apply();
    }

    public String getAdStatus() {
        return sharedPreferences.getString("ad_status", "0");
    }

    public String getMainAds() {
        return sharedPreferences.getString("main_ads", "0");
    }

    public String getAdMobAppOpenAdId() {
        return sharedPreferences.getString("admob_app_open_ad_unit_id", "0");
    }

    public String getAdManagerAppOpenAdId() {
        return sharedPreferences.getString("google_ad_manager_app_open_ad_unit_id", "0");
    }

    public String getAppLovinAppOpenAdUnitId() {
        return sharedPreferences.getString("applovin_app_open_ad_unit_id", "0");
    }

    public String getWortiseAppOpenId() {
        return sharedPreferences.getString("wortise_app_open_unit_id", "0");
    }

}
