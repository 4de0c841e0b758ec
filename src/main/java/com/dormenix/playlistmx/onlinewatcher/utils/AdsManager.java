package com.dormenix.playlistmx.onlinewatcher.utils;

import android.app.Activity;

/**
 * Stands in for the ad networks' manager: ad services are not part of this build, so it only keeps
 * the activity that the ads would be shown in.
 */
public class AdsManager {

    Activity activity;

    /**
     * This holds a strong reference, so an instance kept past the activity's destroy keeps the
     * activity alive.
     */
    public AdsManager(Activity activity) {
        this.activity = activity;
    }

}
