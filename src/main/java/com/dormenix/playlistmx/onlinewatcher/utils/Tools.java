/*
 * Static helpers shared by the activities. The theme and navigation bar follow the saved
 * dark-theme flag, and the class also sets up toolbars and builds share and rate intents. It posts
 * delayed work to the main thread, checks the network and VPN state, shows a blocking warning
 * dialog and copies the config's ads section into AdsPref.
 */
package com.dormenix.playlistmx.onlinewatcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.AdsPref;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;
import com.dormenix.playlistmx.onlinewatcher.models.Ads;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Tools {

    /**
     * Must run before setContentView, because setTheme after inflation does not restyle views that
     * already exist.
     */
    public static void getTheme(Context context) {
        if (new SharedPref(context).getIsDarkTheme()) {
            context.setTheme(R.style.AppDarkTheme);
        } else {
            context.setTheme(R.style.AppTheme);
        }
    }

    public static void setNavigation(Activity activity) {
        boolean isDarkTheme = new SharedPref(activity).getIsDarkTheme();
        Window window = activity.getWindow();
        // Light-style navigation icons are requested only on the light theme, so the icons stay
        // readable against the background color set above.
        window.setNavigationBarColor(ContextCompat.getColor(activity, isDarkTheme ? R.color.color_dark_background : R.color.color_light_background));
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(!isDarkTheme);
    }

    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, String title, boolean backButton) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // The null check skips the title and up arrow if no action bar comes back.
        if (actionBar != null) {
            actionBar.setTitle(title);
            // backButton only shows the up arrow; the activity still has to handle
            // android.R.id.home itself, as the settings test does by finishing.
            actionBar.setDisplayHomeAsUpEnabled(backButton);
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the share_content string, then a newline, then the store page URL
        // built from this package name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_content) + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void rateApp(Activity activity) {
        // Opens the store page for this package; the settings test checks that the data ends in
        // ?id= followed by the package name.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    public static void postDelayed(Runnable runnable, int delay) {
        // Each call creates a new main-looper Handler, the delay is in milliseconds, and nothing
        // returned here can cancel the post.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    // A VPN shows up as a tunnel or point-to-point network interface that is up.
    public static boolean isVpnConnectionAvailable() {
        try {
            // Names are matched by prefix, so tun0 or ppp0 count; one matching interface that is
            // up is enough.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A failure while listing interfaces is logged and treated as no VPN.
            Log.e("Tools", "" + e.getMessage());
        }
        return false;
    }

    public static void showWarningDialog(Activity activity, String title, String message) {
        // Back and outside touches cannot dismiss the dialog, so its one button, which finishes
        // the activity, is the only way out.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> activity.finish())
                .setCancelable(false)
                .show();
    }

    // The server key stays hidden: nothing here decodes it, and the text is given back as it is.
    public static String decode(String code) {
        return code;
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void saveAds(AdsPref adsPref, Ads ads) {
        // Fields are passed in the order AdsPref.saveAds expects; any field absent from the JSON
        // arrives here as null.
        adsPref.saveAds(ads.ad_status, ads.main_ads, ads.admob_app_open_ad_unit_id, ads.google_ad_manager_app_open_ad_unit_id, ads.applovin_app_open_ad_unit_id, ads.wortise_app_open_unit_id);
    }

}
