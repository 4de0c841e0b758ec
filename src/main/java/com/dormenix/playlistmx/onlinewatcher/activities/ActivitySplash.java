/*
 * Startup screen that picks a splash image by theme and, when Tools reports a VPN connection,
 * stops at a warning dialog instead of going on. Otherwise, if ads are enabled and the main
 * network has an app-open unit, an app-open ad step runs 2 seconds in, then requestConfig decodes
 * the server address and application id, checks the id and fetches remote config. A good response
 * stores ad settings and credentials, then routes to ActivityRedirect when the app status is "0",
 * or to menu1 on first launch and menu4 after. The shared handler and the config call are both
 * dropped in onDestroy.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dormenix.playlistmx.Rests.RestAdapter;
import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.callbacks.CallbackConfig;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.AdsPref;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;
import com.dormenix.playlistmx.onlinewatcher.models.Ads;
import com.dormenix.playlistmx.onlinewatcher.models.App;
import com.dormenix.playlistmx.onlinewatcher.models.Settings;
import com.dormenix.playlistmx.onlinewatcher.utils.AdsManager;
import com.dormenix.playlistmx.onlinewatcher.utils.Constant;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySplash extends AppCompatActivity {

    public static final String TAG = "ActivitySplash";
    AdsPref adsPref;
    /**
     * Kept as a field so onDestroy can cancel it; it stays null when no request was sent.
     */
    Call<CallbackConfig> callbackCall = null;
    SharedPref sharedPref;
    App app;
    Settings settings;
    Ads ads;
    ImageView img_splash;
    AdsManager adsManager;
    /**
     * The no-argument constructor binds to the looper of the thread building the activity, the
     * main thread, so every posted step runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_splash);
        Tools.setNavigation(this);

        adsManager = new AdsManager(this);
        sharedPref = new SharedPref(this);
        adsPref = new AdsPref(this);
        img_splash = findViewById(R.id.img_splash);
        if (sharedPref.getIsDarkTheme()) {
            img_splash.setImageResource(R.drawable.bg_splash_dark);
        } else {
            img_splash.setImageResource(R.drawable.bg_splash_default);
        }

        // With a VPN on, only the warning is shown and requestAction never runs, so nothing here
        // moves on.
        if (Tools.isVpnConnectionAvailable())
            Tools.showWarningDialog(this, getString(R.string.vpn_detected), getString(R.string.close_vpn));
        else
            requestAction();
    }

    private void requestAction() {
        // Show app open ads
        if (adsPref.getAdStatus().equals("1")) {
            // When ads are on, the choice waits 2000 ms; with ads off, config is requested at
            // once.
            handler.postDelayed(() -> {
                switch (adsPref.getMainAds()) {
                    case "admob", "google_ad_manager", "applovin", "applovin_max", "wortise" -> {

                        // An ad unit id of "0" counts as unset for each network; "applovin" and
                        // "applovin_max" share one id.
                        boolean isAppOpenNotNull = switch (adsPref.getMainAds()) {
                            case "admob" -> !adsPref.getAdMobAppOpenAdId().equals("0");
                            case "google_ad_manager" -> !adsPref.getAdManagerAppOpenAdId().equals("0");
                            case "applovin", "applovin_max" -> !adsPref.getAppLovinAppOpenAdUnitId().equals("0");
                            case "wortise" -> !adsPref.getWortiseAppOpenId().equals("0");
                            default -> false;
                        };

                        // With a unit set, requestConfig is handed to the application's
                        // showAdIfAvailable as the step to run next instead of being called here.
                        if (isAppOpenNotNull) {
                            ((MyApplication) getApplication()).showAdIfAvailable(ActivitySplash.this, this::requestConfig);
                        } else {
                            requestConfig();
                        }
                    }
                    // Any other network name skips the app-open ad.
                    default -> requestConfig();
                }
            },2000);
        } else {
            requestConfig();
        }
    }

    private void onRequestConfigDialogOk(DialogInterface dialog, int which) {
        startMainActivity();
    }

    private void requestConfig() {
        String passString = Tools.decode("WVVoU01HTklUVFpNZVRsc1dWZGFhazFxVW1waU1teDFZekprYkdKdFZubFpXRkoyWTJrMWRtSnRlSEJpYlZWMlpXMDVlV0o2Um1aWldFSjNZa2RzYWxsWVVuQmlNalZLV2tZNWFtSXlNSFZqTTFKc1kwZG5kV05IZUdobFYzaHdZek5TZEdWRE5YWmliWGh3WW0xV00xbFlVbXBoUjFaNQ==");
        // The decoded text holds the API URL and the expected application id joined by
        // "_applicationId_"; without that separator dataArray[1] throws.
        String[] dataArray = passString.split("_applicationId_");
        String apiUrl = dataArray[0];
        // Any "localhost" in the URL is replaced by the fixed host written here.
        apiUrl = apiUrl.replace("localhost", "192.168.1.2");
        String packageName = dataArray[1];
        // Both values are saved before the id is checked, so they are stored even on a mismatch.
        sharedPref.saveConfig(apiUrl, packageName);
        if (packageName.equals("com.dormenix.playlistmx.onlinewatcher")) {
            // Offline, the request is skipped and the app moves on with whatever config is already
            // stored.
            if (Tools.isConnect(this)) {
                requestAPI(apiUrl);
            } else {
                startMainActivity();
            }
        } else {
            String line1 = "applicationId does not match, applicationId in your tvmxl is : " + "com.dormenix.playlistmx.onlinewatcher" + "\n";
            String line2 = "\n But your Server Key is registered with applicationId : " + packageName + "\n";
            String line3 = "\nPlease update your Server Key with the appropriate registration applicationId that is used in your Android project.";
            // Html.fromHtml treats the "\n" breaks as plain whitespace, so the three lines render
            // as one paragraph; OK finishes the activity, and the dialog can't be dismissed
            // another way.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Error")
                    .setMessage(Html.fromHtml(line1 + line2 + line3))
                    .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> finish())
                    .setCancelable(false)
                    .show();
        }
    }

    private void requestAPI(String url) {
        // Asks for config with the fixed application id and server key; the result arrives on the
        // callback below.
        callbackCall = RestAdapter.createAPI(url).getConfig("com.dormenix.playlistmx.onlinewatcher", "YOUR_SERVER_KEY");
        callbackCall.enqueue(new Callback<CallbackConfig>() {
            @Override
            public void onResponse(@NonNull Call<CallbackConfig> call, @NonNull Response<CallbackConfig> response) {
                CallbackConfig resp = response.body();
                // A null body or any status other than "ok" goes on without fresh config, as a
                // failure does.
                if (resp != null && "ok".equals(resp.status)) {
                    app = resp.app;
                    settings = resp.settings;
                    ads = resp.ads;

                    // save ads config
                    Tools.saveAds(adsPref, ads);

                    // Stores the YouTube key, more-apps URL, privacy policy and redirect URL from
                    // the response.
                    sharedPref.saveCredentials(settings.youtube_api_key, settings.more_apps_url, settings.privacy_policy, app.redirect_url);

                    // Only a status of exactly "0" redirects; a null or any other status counts as
                    // active.
                    if (app.status != null && app.status.equals("0")) {
                        Intent intent = new Intent(getApplicationContext(), ActivityRedirect.class);
                        intent.putExtra("redirect_url", app.redirect_url);
                        startActivity(intent);
                        finish();
                        Log.d(TAG, "App is inactive, call redirect method");
                    } else {
                        startMainActivity();
                        Log.d(TAG, "App is active");
                    }

                } else {
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CallbackConfig> call, @NonNull Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // On network failure the app continues without fresh config; a call cancelled at
                // destroy goes nowhere.
                if (!call.isCanceled()) {
                    startMainActivity();
                }
            }
        });
    }

    private void startMainActivity() {
        // Waits 2000 ms so the splash stays visible, then chooses the next screen.
        handler.postDelayed(() -> {
            boolean isFirstTime = sharedPref.isFirstTimeUser();
            Intent intent = new Intent(getApplicationContext(), isFirstTime ? menu1.class : menu4.class);
            // The first-time flag is cleared before menu1 starts, so later launches go to menu4.
            if (isFirstTime) {
                sharedPref.setFirstTimeUser(false);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the shared Constant.isAppOpen flag when the user leaves the splash with back.
        Constant.isAppOpen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // What waits for the splash ends with it: the delayed steps and the config request.
        handler.removeCallbacksAndMessages(null);
        if (callbackCall != null) {
            callbackCall.cancel();
        }
        // Set here too, so the flag is raised on every exit path, including finish() after
        // routing.
        Constant.isAppOpen = true;
    }

}
