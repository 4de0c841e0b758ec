/*
 * Intermediate screen whose btnnext2 button opens MainActivity and finishes this one, so Back from
 * the home screen does not return here.
 */
package com.dormenix.playlistmx.onlinewatcher.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.playlistmx.onlinewatcher.R;
import com.dormenix.playlistmx.onlinewatcher.utils.Tools;

public class menu1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_menu1);
        findViewById(R.id.btnnext2).setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });
    }

}
