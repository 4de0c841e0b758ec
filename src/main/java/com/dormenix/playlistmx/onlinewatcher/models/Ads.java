/*
 * Gson model of the config's ads section: the ad status, the main network name and the app-open
 * unit ids, which Tools.saveAds copies field by field into AdsPref.
 */
package com.dormenix.playlistmx.onlinewatcher.models;

public class Ads {

    public String ad_status;
    public String main_ads;
    public String admob_app_open_ad_unit_id;
    public String google_ad_manager_app_open_ad_unit_id;
    public String applovin_app_open_ad_unit_id;
    public String wortise_app_open_unit_id;

}
