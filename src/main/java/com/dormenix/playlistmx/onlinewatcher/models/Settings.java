/*
 * Gson model of the config's settings section: an API key, a more-apps URL and the privacy policy
 * HTML.
 */
package com.dormenix.playlistmx.onlinewatcher.models;

public class Settings {

    public String youtube_api_key;
    public String more_apps_url;
    public String privacy_policy;

}
