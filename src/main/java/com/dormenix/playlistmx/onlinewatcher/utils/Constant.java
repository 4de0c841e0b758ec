package com.dormenix.playlistmx.onlinewatcher.utils;

public class Constant {

    // The choice last clicked in the view type dialogs of ActivitySettings (AdapterViewType).
    public static int selectedChannelPosition = 0;
    public static int selectedCategoryPosition = 0;
    public static int selectedPlayerModePosition = 0;

    /**
     * ActivitySplashTest shows that the splash sets this both on Back and on destroy.
     */
    public static boolean isAppOpen = false;

}
