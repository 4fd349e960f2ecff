/*
 * createIntent parcels the content and parks the dismiss callback in BowStatic under a long id,
 * which travels as an extra. onCreate draws the first file typed image. onDestroy looks the
 * callback up by that id only when the activity is finishing, so a destroy for recreation leaves
 * it in place.
 */
package com.shamanland.ad.bow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.shamanland.common.R;

/**
 * Shows a house ad: its image creative from the cached file; a tap opens the click url, the close
 * button finishes. The dismiss callback runs once, when the screen closes for good.
 */
public class BowActivity extends Activity {
    private static final String EXTRA_CONTENT = "bow_content";
    private static final String EXTRA_CALLBACK = "bow_callback";

    public static Intent createIntent(Activity activity, BowAdContent content, Runnable onDismiss) {
        return new Intent(activity, BowActivity.class)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CALLBACK, BowStatic.putCallback(onDismiss));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bow);

        final BowAdContent content = getIntent().getParcelableExtra(EXTRA_CONTENT);
        final ImageView image = findViewById(R.id.bow_image);
        // Only the first image file is decoded. With none, the ImageView keeps whatever the layout
        // gives it.
        for (BowAdFile file : content.getFiles()) {
            if ("image".equals(file.getType())) {
                image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                break;
            }
        }

        image.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.getClickUrl()))));
        findViewById(R.id.bow_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isFinishing()) {
            // A missing extra reads as 0L. The null check covers an id that has no callback
            // stored.
            Runnable callback = BowStatic.removeCallback(getIntent().getLongExtra(EXTRA_CALLBACK, 0L));
            if (callback != null) {
                callback.run();
            }
        }
    }
}
