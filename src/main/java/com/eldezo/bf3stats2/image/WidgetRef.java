/*
 * Shows an image in a home screen widget by setting it on the widget's RemoteViews and pushing the
 * update through AppWidgetManager. Two widget refs count as the same target when both the view id
 * and the widget id match, which lets the decode queue drop stale requests.
 */
package com.eldezo.bf3stats2.image;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.eldezo.bf3stats2.App;

public class WidgetRef extends ImageRef {
    protected final RemoteViews remoteViews;
    protected final int viewId;
    protected final int widgetId;

    WidgetRef(String path, ImageScaler scaler, RemoteViews remoteViews, int viewId, int widgetId) {
        super(path, scaler);
        this.remoteViews = remoteViews;
        this.viewId = viewId;
        this.widgetId = widgetId;
    }

    @Override
    public void display(Bitmap bitmap) {
        AppWidgetManager manager = AppWidgetManager.getInstance(App.getInstance());

        remoteViews.setImageViewBitmap(viewId, bitmap);
        manager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void displayOnUiThread(Bitmap bitmap) {
        // No thread hop: the update is made on whichever thread calls, including the decode
        // worker.
        display(bitmap);
    }

    @Override
    public boolean isSameTarget(ImageRef other) {
        boolean result = false;

        if (other instanceof WidgetRef) {
            WidgetRef otherRef = (WidgetRef) other;

            // Matching needs both ids, so the same view id in another widget is a separate target.
            if (viewId == otherRef.viewId && widgetId == otherRef.widgetId) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("WidgetRef(imagePath=%s, scaler=%s, orgSuffix=%s, specSuffix=%s, remoteViews=%s, imageViewId=%d, widgetId=%d)",
                url, scaler, path, scaledPath, remoteViews, viewId, widgetId);
    }
}
