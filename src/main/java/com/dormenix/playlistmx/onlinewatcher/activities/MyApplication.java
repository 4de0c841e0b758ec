package com.dormenix.playlistmx.onlinewatcher.activities;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

/**
 * The app's Application. showAdIfAvailable stands in for the ad network's app-open ad: ad services
 * are not part of this build, so no ad is ever loaded and the listener is called at once.
 */
public class MyApplication extends Application {

    /**
     * The listener runs synchronously before this returns, so callers must put their next step in
     * the listener.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        onShowAdCompleteListener.onShowAdComplete();
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

}
