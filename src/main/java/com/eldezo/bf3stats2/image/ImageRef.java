/*
 * Describes one image to show: its path on the stats image server, the scaler to apply, the
 * derived cache path of the scaled copy, and a target that subclasses display into.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class ImageRef {
    protected final URL url;
    protected final String path;
    protected final ImageScaler scaler;
    protected final String scaledPath;

    protected ImageRef(String path, ImageScaler scaler) {
        try {
            // The path is appended unescaped to a fixed base URL, and a malformed result is
            // rethrown unchecked.
            this.url = new URL("http://files.bf3stats.com/img/bf3/" + path);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        this.path = path;
        this.scaler = scaler;
        // This must run after path and scaler are assigned, since buildScaledPath reads both.
        this.scaledPath = buildScaledPath();
    }

    public abstract void display(Bitmap bitmap);

    public abstract void displayOnUiThread(Bitmap bitmap);

    public abstract boolean isSameTarget(ImageRef other);

    public Bitmap scale(Bitmap original) {
        return scaler.scale(original);
    }

    public String getPath() {
        return path;
    }

    public String getScaledPath() {
        return scaledPath;
    }

    private String buildScaledPath() {
        // Inserts the scaler suffix before the last four characters, e.g. "ranks/r10.png" with
        // "-0.500" becomes "ranks/r10-0.500.png"; a path shorter than four characters makes
        // substring throw.
        int pos = path.length() - 4;

        return path.substring(0, pos)
                + scaler.getSuffix()
                + path.substring(pos, path.length());
    }

    public URL getUrl() {
        return url;
    }

    public ImageViewRef asViewRef() {
        // Returns null for targets that are not views, such as widgets.
        if (this instanceof ImageViewRef) {
            return (ImageViewRef) this;
        }

        return null;
    }
}
