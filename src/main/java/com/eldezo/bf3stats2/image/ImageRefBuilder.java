/*
 * Fluent builder that yields either a widget ref or an ImageView ref for one image path,
 * optionally with proportional scaling.
 */
package com.eldezo.bf3stats2.image;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RemoteViews;

public class ImageRefBuilder {
    private RemoteViews remoteViews;
    private int viewId;
    private int widgetId;
    private ImageView view;
    private Activity activity;
    private String path;
    private boolean isWidget;
    private ImageScaler scaler;

    public ImageRefBuilder(String path) {
        this.path = path;
    }

    public ImageRefBuilder widget(RemoteViews remoteViews, int viewId, int widgetId) {
        this.remoteViews = remoteViews;
        this.viewId = viewId;
        this.widgetId = widgetId;
        // Whichever of widget or view is called last decides the ref type; the other call's fields
        // are left in place but unused.
        this.isWidget = true;

        return this;
    }

    public ImageRefBuilder view(ImageView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        this.isWidget = false;

        return this;
    }

    public ImageRefBuilder scale(double ratio) {
        this.scaler = new ProportionalScaler(ratio);

        return this;
    }

    public ImageRef build() {
        // Without a call to scale the ref uses NoScaler, so its scaled path equals the original
        // path.
        if (scaler == null) {
            scaler = new NoScaler();
        }

        // If neither widget nor view was called, an ImageViewRef with a null view and activity is
        // built.
        return isWidget
                ? new WidgetRef(path, scaler, remoteViews, viewId, widgetId)
                : new ImageViewRef(path, scaler, view, activity);
    }
}
