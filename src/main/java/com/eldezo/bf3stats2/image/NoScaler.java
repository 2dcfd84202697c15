/*
 * Leaves bitmaps unchanged and gives an empty suffix, so the scaled path equals the original path.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;

public class NoScaler extends ImageScaler {
    @Override
    public Bitmap scale(Bitmap original) {
        return original;
    }

    @Override
    public String getSuffix() {
        return "";
    }

}
