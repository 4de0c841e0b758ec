/*
 * Wraps the private setting preferences, which hold the user's choices (theme, channel and
 * category layouts, player orientation, dialog player), values saved from the config (API URL,
 * application id, credentials) and a first-run flag. Each setter writes its group in one apply, so
 * readers in the same process see the new values right away.
 */
package com.dormenix.playlistmx.onlinewatcher.databases.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean getIsDarkTheme() {
        // Defaults to the light theme until the user switches.
        return sharedPreferences.getBoolean("theme", false);
    }

    public void setIsDarkTheme(boolean isDarkTheme) {
        sharedPreferences.edit().putBoolean("theme", isDarkTheme).apply();
    }

    // 0 list, 1 two-column grid, 2 three-column grid
    public int getChannelViewType() {
        return sharedPreferences.getInt("channel_list", 0);
    }

    /**
     * The index is stored as given, with no range check, so callers must pass 0 to 2.
     */
    public void updateChannelViewType(int position) {
        sharedPreferences.edit().putInt("channel_list", position).apply();
    }

    public int getCategoryViewType() {
        return sharedPreferences.getInt("category_list", 0);
    }

    public void updateCategoryViewType(int position) {
        sharedPreferences.edit().putInt("category_list", position).apply();
    }

    // 0 portrait, 1 landscape
    public int getPlayerOrientation() {
        return sharedPreferences.getInt("player_mode", 0);
    }

    public void updatePlayerOrientation(int position) {
        sharedPreferences.edit().putInt("player_mode", position).apply();
    }

    public boolean getIsDialogPlayerOption() {
        return sharedPreferences.getBoolean("dialog_player", false);
    }

    public void setDialogPlayerOption(boolean isDialogPlayer) {
        sharedPreferences.edit().putBoolean("dialog_player", isDialogPlayer).apply();
    }

    public void saveConfig(String apiUrl, String applicationId) {
        sharedPreferences.edit()
                .putString("api_url", apiUrl)
                .putString("application_id", applicationId)
                .apply();
    }

    /**
     * All four values go into one editor commit, so a reader never sees only part of a saved
     * config.
     */
    public void saveCredentials(String youtubeApiKey, String moreAppsUrl, String privacyPolicy, String redirectUrl) {
        sharedPreferences.edit()
                .putString("youtube_api_key", youtubeApiKey)
                .putString("more_apps_url", moreAppsUrl)
                .putString("privacy_policy", privacyPolicy)
                .putString("redirect_url", redirectUrl)
                .apply();
    }

    public String getMoreAppsUrl() {
        return sharedPreferences.getString("more_apps_url", "");
    }

    public String getPrivacyPolicy() {
        return sharedPreferences.getString("privacy_policy", "");
    }

    public boolean isFirstTimeUser() {
        // Stays true until setFirstTimeUser(false) is stored; the splash tests expect the first
        // launch to open menu1 and later launches to open menu4.
        return sharedPreferences.getBoolean("first_time_user", true);
    }

    public void setFirstTimeUser(boolean isFirstTimeUser) {
        sharedPreferences.edit().putBoolean("first_time_user", isFirstTimeUser).apply();
    }

}
