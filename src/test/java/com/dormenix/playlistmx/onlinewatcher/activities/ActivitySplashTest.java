/*
 * Robolectric tests of the splash start-up flow, covering the launcher entry, theme, VPN warning,
 * ad-status branching, the config request and which screen opens next. Preferences are seeded
 * through AdsPref and SharedPref, an OkHttp MockWebServer serves the config, and private
 * ActivitySplash methods are called by reflection on an activity built without its lifecycle, so
 * each stage can run alone. Retrofit answers on a background thread and reaches the main looper
 * through RestAdapter's handler, so tests wait for that post and then advance virtual time to
 * release the delayed navigation. The ArrayIndexOutOfBoundsException met at the server-key check
 * serves as a marker of how far start-up got.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.AdsPref;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;
import com.dormenix.playlistmx.onlinewatcher.utils.Constant;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    /**
     * %s takes the app status, where 1 leads down the go-on path and 0 down the redirect path; the
     * ads section carries only one app-open unit id, so Gson leaves the other id fields null.
     */
    static final String CONFIG = "{\"status\":\"ok\",\"app\":{\"status\":\"%s\",\"redirect_url\":\"https://example.com/new\"},"
            + "\"settings\":{\"youtube_api_key\":\"key\",\"more_apps_url\":\"https://example.com/more\",\"privacy_policy\":\"<p>Policy</p>\"},"
            + "\"ads\":{\"ad_status\":\"1\",\"main_ads\":\"wortise\",\"wortise_app_open_unit_id\":\"open\"}}";

    Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, which
     * tearDown shuts down.
     */
    MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    void saveAds(String adStatus, String mainAds, String appOpenId) {
        // The same id goes into every network's slot, so the outcome does not depend on which
        // network the main setting picks.
        new AdsPref(app).saveAds(adStatus, mainAds, appOpenId, appOpenId, appOpenId, appOpenId);
    }

    // The splash as it stands behind the server-key check: created by Robolectric, not started.
    ActivitySplash splashBehindCheck() {
        // get() without setup creates the activity object but runs no lifecycle, so nothing is
        // fetched or shown.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).get();
        // The two pref fields are set by hand because the methods called below read them.
        splash.sharedPref = new SharedPref(splash);
        splash.adsPref = new AdsPref(splash);
        return splash;
    }

    static void call(ActivitySplash splash, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Every parameter type is taken as String, so only methods whose parameters are all
        // Strings can be reached; with no args this finds startMainActivity().
        Arrays.fill(types, String.class);
        Method method = ActivitySplash.class.getDeclaredMethod(name, types);
        // setAccessible lets the test invoke private methods.
        method.setAccessible(true);
        method.invoke(splash, (Object[]) args);
    }

    // Waits for the Retrofit callback that RestAdapter hands to the main looper, and runs it.
    static void awaitCallback() throws InterruptedException {
        // Polls while the main looper has nothing queued, sleeping 10 ms per try, for at most 1000
        // tries or about 10 s.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs whatever is queued, the posted Retrofit callback included; if nothing arrived, the
        // later asserts fail.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String started(ActivitySplash splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherStartsSplashWithImageThemeAndNavigationOfSavedTheme() throws Exception {
        // Ad status 1 with unset ids keeps setup from reaching the server-key check at once; with
        // status 0, setup throws, as otherAdStatusMeetsTheServerKeyCheckAtOnceAndItHolds shows.
        saveAds("1", "admob", "0");
        // The launcher intent must resolve to the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        // Both themes are checked in one test by rewriting the flag before each build.
        for (boolean dark : new boolean[]{true, false}) {
            new SharedPref(app).setIsDarkTheme(dark);
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
            ImageView image = splash.findViewById(R.id.img_splash);
            // The drawable, the theme and the navigation bar color must all follow the saved flag.
            assertEquals(dark ? R.drawable.bg_splash_dark : R.drawable.bg_splash_default, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(dark ? R.style.AppDarkTheme : R.style.AppTheme, splash.getThemeResId());
            assertEquals(app.getColor(dark ? R.color.color_dark_background : R.color.color_light_background), splash.getWindow().getNavigationBarColor());
        }
    }

    @Test
    public void vpnShowsOnlyTheWarningWhoseButtonFinishes() {
        try (MockedStatic<Tools> tools = Mockito.mockStatic(Tools.class, Mockito.CALLS_REAL_METHODS)) {
            // CALLS_REAL_METHODS keeps every other Tools method real, so only the VPN check is
            // forced to true.
            tools.when(Tools::isVpnConnectionAvailable).thenReturn(true);
            // Ad status "0" would request the config at once: the VPN path must not.
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.vpn_detected), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(app.getString(R.string.close_vpn), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The warning cannot be cancelled, which leaves its button as the only way out.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the click posted before the finish check.
            idleFor(0);
            assertTrue(splash.isFinishing());
        }
    }

    static boolean throughAd(Throwable thrown) {
        // True when the stack passed through showAdIfAvailable, which means start-up went on
        // through the app-open ad callback.
        return Arrays.stream(thrown.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("showAdIfAvailable"));
    }

    @Test
    public void adStatusOneWaitsThenShowsAppOpenAdOnlyWhenItsIdIsSet() {
        // With status 1 and an id set, nothing happens in the first second, and the second second
        // reaches the check through the ad callback.
        saveAds("1", "google_ad_manager", "ca-app-pub-1");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        idleFor(1000);
        // requestConfig ends at the server-key check, whose hidden key Tools.decode leaves as it is.
        assertTrue(throughAd(assertThrows(ArrayIndexOutOfBoundsException.class, () -> idleFor(1000))));

        // With status 1 and ids of 0, the ad is skipped: the check is reached within two seconds
        // but not through showAdIfAvailable.
        saveAds("1", "applovin_max", "0");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertFalse(throughAd(assertThrows(ArrayIndexOutOfBoundsException.class, () -> idleFor(2000))));
    }

    @Test
    public void otherAdStatusMeetsTheServerKeyCheckAtOnceAndItHolds() {
        saveAds("0", "admob", "ca-app-pub-1");
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class);
        // Any status other than 1 reaches the check during setup itself, and not through the ad
        // callback.
        assertFalse(throughAd(assertThrows(ArrayIndexOutOfBoundsException.class, controller::setup)));
        // saveConfig never ran and no screen was started, so the check holds start-up in place.
        assertNull(app.getSharedPreferences("setting", 0).getString("api_url", null));
        assertNull(started(controller.get()));
    }

    @Test
    public void configOkSavesAdsAndCredentialsThenGoesOn() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "1")));
        ActivitySplash splash = splashBehindCheck();
        call(splash, "requestAPI", server.url("/").toString());
        awaitCallback();
        // The request carries this app's package name as the package_name query parameter.
        assertTrue(server.takeRequest().getPath().contains("package_name=com.dormenix.playlistmx.onlinewatcher"));
        assertEquals("wortise", splash.adsPref.getMainAds());
        assertEquals("open", splash.adsPref.getWortiseAppOpenId());
        assertEquals("https://example.com/more", splash.sharedPref.getMoreAppsUrl());
        assertEquals("<p>Policy</p>", splash.sharedPref.getPrivacyPolicy());
        // Navigation waits two seconds and, on a first run, opens menu1.
        idleFor(2000);
        assertEquals(menu1.class.getName(), started(splash));
    }

    @Test
    public void configOfInactiveAppRedirects() throws Exception {
        // App status 0 opens the redirect screen with the config's redirect URL and finishes the
        // splash.
        server.enqueue(new MockResponse().setBody(String.format(CONFIG, "0")));
        ActivitySplash splash = splashBehindCheck();
        call(splash, "requestAPI", server.url("/").toString());
        awaitCallback();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityRedirect.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/new", intent.getStringExtra("redirect_url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configFailureAndAnswersOtherThanOkGoOn() throws Exception {
        // Three answers queued in order: HTTP 404, a status other than ok, and an empty object
        // whose status comes back null.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("{\"status\":\"error\"}"));
        server.enqueue(new MockResponse().setBody("{}"));
        ActivitySplash splash = splashBehindCheck();
        for (int i = 0; i < 3; i++) {
            call(splash, "requestAPI", server.url("/").toString());
            awaitCallback();
            idleFor(2000);
            // Each answer still moves on: i = 0 opens menu1 because the first-run flag is still
            // set, and i = 1 and 2 open menu4.
            assertEquals(i == 0 ? menu1.class.getName() : menu4.class.getName(), started(splash));
        }
        String url = server.url("/").toString();
        // With the server down the request fails outright, and start-up still goes on to menu4.
        server.shutdown();
        call(splash, "requestAPI", url);
        awaitCallback();
        idleFor(2000);
        assertEquals(menu4.class.getName(), started(splash));
    }

    @Test
    public void goOnOpensMenu1OnFirstRunThenMenu4() throws Exception {
        ActivitySplash splash = splashBehindCheck();
        // The wait is exactly 2000 ms: nothing has started at 1999 ms, and menu1 starts at 2000
        // ms.
        call(splash, "startMainActivity");
        idleFor(1999);
        assertNull(started(splash));
        idleFor(1);
        assertEquals(menu1.class.getName(), started(splash));
        // The first run is now recorded, so the next call opens menu4.
        assertFalse(splash.sharedPref.isFirstTimeUser());
        call(splash, "startMainActivity");
        idleFor(2000);
        assertEquals(menu4.class.getName(), started(splash));

        // Status 1 with unset ids keeps setup clear of the server-key check.
        saveAds("1", "admob", "0");
        Constant.isAppOpen = false;
        // Back on the splash sets Constant.isAppOpen, and so does destroying it; the flag is
        // cleared before each check.
        Robolectric.buildActivity(ActivitySplash.class).setup().get().onBackPressed();
        assertTrue(Constant.isAppOpen);
        Constant.isAppOpen = false;
        Robolectric.buildActivity(ActivitySplash.class).setup().destroy();
        assertTrue(Constant.isAppOpen);
    }

    @Test
    public void redirectOpensItsUrlAndMenusGoOnToMain() {
        Intent intent = new Intent(app, ActivityRedirect.class).putExtra("redirect_url", "https://example.com/new");
        ActivityRedirect redirect = Robolectric.buildActivity(ActivityRedirect.class, intent).setup().get();
        // The button opens the URL from the extra as the started intent's data.
        redirect.findViewById(R.id.btn_redirect).performClick();
        assertEquals("https://example.com/new", shadowOf(redirect).getNextStartedActivity().getDataString());
        // Both intermediate screens must go on to MainActivity from btnnext2.
        for (Class<? extends android.app.Activity> menu : Arrays.asList(menu1.class, menu4.class)) {
            android.app.Activity activity = Robolectric.buildActivity(menu).setup().get();
            activity.findViewById(R.id.btnnext2).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

}
