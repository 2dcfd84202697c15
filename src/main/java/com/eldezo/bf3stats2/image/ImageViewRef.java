/*
 * Shows an image in an ImageView of an activity and holds both weakly, so queued refs do not keep
 * them from being collected. Worker threads call displayOnUiThread, which posts display to the
 * activity's UI thread. display only sets the bitmap when the view's tag still names this ref's
 * scaled path, the tag that ImageLoader.request writes.
 */
package com.eldezo.bf3stats2.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageViewRef extends ImageRef {
    protected final WeakReference<Activity> activityRef;
    protected final WeakReference<ImageView> viewRef;

    ImageViewRef(String path, ImageScaler scaler, ImageView view, Activity activity) {
        super(path, scaler);
        viewRef = new WeakReference<ImageView>(view);
        activityRef = new WeakReference<Activity>(activity);
    }

    public WeakReference<ImageView> getImageViewRef() {
        return viewRef;
    }

    @Override
    public void display(Bitmap bitmap) {
        Activity activity = activityRef.get();
        ImageView view = viewRef.get();

        if (activity != null && view != null) {
            // A view reused for another image carries that image's path as its tag, so a late
            // result for this ref is discarded.
            String imageViewTagPath = (String) view.getTag();

            if (imageViewTagPath != null && imageViewTagPath.equals(getScaledPath())) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void displayOnUiThread(final Bitmap bitmap) {
        Activity activity = activityRef.get();

        // When the activity is gone nothing is posted, and display rechecks both references when
        // it finally runs.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    display(bitmap);
                }
            });
        }
    }

    @Override
    public boolean isSameTarget(ImageRef other) {
        boolean result = false;

        if (other instanceof ImageViewRef) {
            ImageViewRef otherRef = (ImageViewRef) other;

            // Targets match on the view itself, so pending refs for one view are replaced in the
            // decode queue; two refs whose views were both collected also match.
            if (this.viewRef == otherRef.viewRef || this.viewRef.get() == otherRef.viewRef.get()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("NormalRef(imagePath=%s, scaler=%s, orgSuffix=%s, specSuffix=%s, imageView=%s, activity=%s)",
                url, scaler, path, scaledPath, viewRef.get(), activityRef.get());
    }
}
