/*
 * Builds collapsible sections into a container, where each section adds a title view followed by a
 * body view that starts hidden. Tapping a title toggles its body. Sections are set up with chained
 * setters and handed to the public inflate, which calls the private inflate once for the title and
 * once for the body. Either view can come from a whole layout resource or from a string shown
 * inside a default layout. Toggles and body button taps are logged to analytics when an event name
 * is set.
 */
package com.shamanland.privatescreenshots.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.shamanland.analytics.Analytics;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;
import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.componentlocator.ComponentLocator;

public abstract class ExpandableLayoutHelper {

    /**
     * A mutable builder for one section, where each setter returns this so calls can chain; fields
     * that are never set keep 0, false or null.
     */
    public static class Section {

        @StringRes
        int titleId;

        /**
         * Can be a layout or a string resource id; the private inflate picks the handling by the
         * resource's type name.
         */
        int bodyId;

        boolean bodyWithLinks;

        @StringRes
        int bodyActionId;

        Intent bodyIntent;

        String bodyEvent;

        String event;

        public Section setTitleId(@StringRes int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Section setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public Section setBodyActionId(@StringRes int bodyActionId) {
            this.bodyActionId = bodyActionId;
            return this;
        }

        public Section setBodyIntent(Intent bodyIntent) {
            this.bodyIntent = bodyIntent;
            return this;
        }

        public Section setBodyEvent(String bodyEvent) {
            this.bodyEvent = bodyEvent;
            return this;
        }

        public Section setEvent(String event) {
            this.event = event;
            return this;
        }
    }

    public static void inflate(ViewGroup container, Section... sections) {
        Context context = container.getContext();
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Fetched once per call and shared by every title listener; get() runs only when a title
        // is tapped.
        LazyRef<Analytics> analytics = ComponentLocator.getInstance(context).getAnalytics();

        for (Section section : sections) {
            // Titles start visible, with no links and no button action. Each body is added right
            // after its title, so every pair stays adjacent in the container.
            View title = inflate(res, inflater, container, section.titleId, R.layout.v_expandable_title, View.VISIBLE, false, 0, null, null);
            View body = inflate(res, inflater, container, section.bodyId, R.layout.v_expandable_body, View.GONE, section.bodyWithLinks, section.bodyActionId, section.bodyIntent, section.bodyEvent);

            title.setOnClickListener((v) -> {
                String event = section.event;
                // Any state other than VISIBLE, including the initial GONE, counts as collapsed,
                // so the first tap shows the body and logs "show".
                if (body.getVisibility() != View.VISIBLE) {
                    body.setVisibility(View.VISIBLE);
                    if (event != null) {
                        analytics.get().logEvent(event, "show");
                    }
                } else {
                    body.setVisibility(View.GONE);
                    if (event != null) {
                        analytics.get().logEvent(event, "hide");
                    }
                }
            });
        }
    }

    // A layout resource is inflated as is; a string resource is shown inside the given layout.
    private static View inflate(Resources res, LayoutInflater inflater, ViewGroup container, int id, int layout, int visibility, boolean linkify, @StringRes int actionId, Intent action, String event) {
        View v;

        // Choosing by resource type lets a section mix forms, for example a string title with a
        // whole-layout body.
        switch (res.getResourceTypeName(id)) {
            case "layout":
                v = inflater.inflate(id, container, false);
                break;

            case "string":
                v = inflater.inflate(layout, container, false);
                TextView text = v.findViewById(R.id.text);
                // A layout without the text view is accepted, but the string is then not shown
                // anywhere.
                if (text != null) {
                    if (linkify) {
                        text.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    text.setText(id);
                }

                Button button = v.findViewById(R.id.button);
                // The button gets a listener and is made visible only when an intent is given. An
                // actionId of 0 keeps the label the layout already has.
                if ((button != null) && (action != null)) {
                    if (actionId != 0) {
                        button.setText(actionId);
                    }

                    button.setOnClickListener((clicked) -> {
                        if (event != null) {
                            // Here analytics is looked up from the clicked view's context at tap
                            // time, not captured when the view is built.
                            ComponentLocator.getInstance(clicked.getContext()).getAnalytics().get().logEvent(event);
                        }
                        Utils.tryStartActivity(clicked.getContext(), action, R.string.unknown_error);
                    });

                    button.setVisibility(View.VISIBLE);
                }
                break;

            default:
                throw new IllegalArgumentException();
        }

        // Visibility is set before the view is added, so a body passed View.GONE is never shown
        // expanded.
        v.setVisibility(visibility);
        container.addView(v);

        return v;
    }
}
