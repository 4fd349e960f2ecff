/*
 * Fills a vertical layout with numbered tutorial steps once it is inflated from XML, adding one
 * inflated item row per step in a fixed order. The permission step for drawing over other apps
 * appears only on Android M and later, and only while that permission is missing.
 */
package com.shamanland.privatescreenshots.main;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shamanland.privatescreenshots.R;

public class Tutorial extends LinearLayout {

    public Tutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        addView(inflater, R.string.step_press_start);

        // Settings.canDrawOverlays exists only from API 23, so this check is needed before calling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                addView(inflater, R.string.step_allow_draw_over);
            }
        }

        addView(inflater, R.string.step_allow_capture);

        addView(inflater, R.string.step_make_screenshot);

        addView(inflater, R.string.step_press_stop);
    }

    private void addView(LayoutInflater inflater, int stringId) {
        View view = inflater.inflate(R.layout.v_tutorial_item, this, false);
        // The view is added before its number is set, so getChildCount already counts it and steps
        // run from 1 with no gap. For example, with overlay permission already granted, the
        // capture step becomes number 2.
        addView(view);

        ((TextView) view.findViewById(R.id.number)).setText(
                getResources().getString(R.string.fmt_number, getChildCount()));
        ((TextView) view.findViewById(R.id.text)).setText(stringId);
    }
}
