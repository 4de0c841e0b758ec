/*
 * Shows the saved privacy policy HTML in a WebView after applying the saved light or dark theme,
 * so the page reflects whatever the last config stored.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.databases.prefs.SharedPref;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

public class ActivityPrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tools.getTheme has to run before setContentView so the inflated layout picks up the
        // chosen theme.
        Tools.getTheme(this);
        setContentView(R.layout.activity_privacy_policy);
        // The policy is the HTML that the config server sent (SharedPref.saveCredentials).
        WebView webView = findViewById(R.id.web_view);
        webView.loadDataWithBaseURL(null, new SharedPref(this).getPrivacyPolicy(), "text/html", "UTF-8", null);
    }

}
