/*
 * Gson target for the config response: a top-level status plus app, settings and ads sections,
 * each left null when the JSON omits it.
 */
package com.dormenix.playlistmx.onlinewatcher.callbacks;

import com.dormenix.playlistmx.onlinewatcher.models.Ads;
import com.dormenix.playlistmx.onlinewatcher.models.App;
import com.dormenix.playlistmx.onlinewatcher.models.Settings;

public class CallbackConfig {

    public String status;
    public App app;
    public Settings settings;
    public Ads ads;

}
