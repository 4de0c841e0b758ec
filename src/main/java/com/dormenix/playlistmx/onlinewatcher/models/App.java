/*
 * Gson model of the config's app section: an app status and a redirect URL.
 */
package com.dormenix.playlistmx.onlinewatcher.models;

public class App {

    public String status;
    public String redirect_url;

}
