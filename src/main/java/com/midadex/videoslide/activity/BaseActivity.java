package com.midadex.videoslide.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the app. The application keeps the list of open screens through its
 * activity lifecycle callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
