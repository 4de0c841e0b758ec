/*
 * Themed screen with one button that opens the URL passed in the redirect_url extra through an
 * ACTION_VIEW intent, leaving the choice of app to the system.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

public class ActivityRedirect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_redirect);
        String redirectUrl = getIntent().getStringExtra("redirect_url");
        // The URL is read once in onCreate and captured by the listener, so every press opens that
        // same address.
        findViewById(R.id.btn_redirect).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))));
    }

}
