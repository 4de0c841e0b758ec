/*
 * Home screen: it applies the saved theme and navigation bar colors, sets a toolbar titled with
 * the app name and no up arrow, and opens ActivitySettings from its options menu.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_main);
        // setNavigation reads the same dark-theme flag as getTheme above, so the bar color matches
        // the theme.
        Tools.setNavigation(this);
        Tools.setupToolbar(this, findViewById(R.id.toolbar), getString(R.string.app_name), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including ones the framework adds, falls through to the default
        // handling.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
