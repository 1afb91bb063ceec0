package com.cynorio.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynorio.App;

/**
 * Base of every screen: holds the application object, set before a subclass's onCreate body runs.
 */
public class BaseActivity extends AppCompatActivity {

    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (App) getApplication();
        super.onCreate(savedInstanceState);
    }
}
