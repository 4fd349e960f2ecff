/*
 * Activity whose creation only calls the base activity's setup and adds nothing further.
 */
package com.shamanland.privatescreenshots.backup;

import android.os.Bundle;

import com.shamanland.privatescreenshots.base.BaseActivity;

public class BackupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
