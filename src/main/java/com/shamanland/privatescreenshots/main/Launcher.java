package com.shamanland.privatescreenshots.main;

import android.os.Bundle;

import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.base.BaseActivity;

/**
 * The main screen: the tutorial steps and the banner.
 */
public class Launcher extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_launcher);
    }
}
