/*
 * Runs the app's start as a Robolectric test on a 360x640 dp xhdpi screen with native graphics.
 * The views are really drawn, so the rendered window can be saved.
 */
package com.shamanland.privatescreenshots.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start in its host (README, "Start the app"): runs the Application and Launcher, prints
 * the texts the window shows and saves a picture of it as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view is laid out and has a real size before
        // it is drawn.
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        printTexts(window);

        // The bitmap takes the decor view's pixel size, which is 720x1280 for 360x640 dp at
        // xhdpi's 2x density.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality of 100 has no effect. The relative path resolves against
        // the working directory, so target must exist there.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/launcher.png");
    }

    private static void printTexts(View view) {
        // Hidden text views are skipped, and groups are walked depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
