package com.shamanland.privatescreenshots.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens share the AppCompat action bar and theme.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
