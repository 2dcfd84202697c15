/*
 * Strategy for resizing a bitmap, paired with a file-name suffix that keeps each scale's cached
 * copy apart.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;

public abstract class ImageScaler {
    public abstract Bitmap scale(Bitmap original);

    public abstract String getSuffix();
}
