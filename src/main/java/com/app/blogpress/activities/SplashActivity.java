package com.app.blogpress.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.blogpress.app.AppController;

/**
 * The launcher: opens the intro on the first launch, else the main screen, and closes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True until it is stored as false, so a fresh install always sees the intro.
        boolean firstLaunch = AppController.getInstance().getSettings().isFirstTimeLaunch();
        startActivity(new Intent(this, firstLaunch ? IntroScreen.class : MainActivity.class));
        // This screen has no layout of its own, and closing it keeps Back from the next screen off
        // it.
        finish();
    }
}
