/*
 * Resizes bitmaps by a fixed ratio with filtering and names the cached copy after that ratio.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;

public class ProportionalScaler extends ImageScaler {
    private final double ratio;

    public ProportionalScaler(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public Bitmap scale(Bitmap original) {
        return Bitmap.createScaledBitmap(original, scaledWidth(original), scaledHeight(original), true);
    }

    @Override
    public String getSuffix() {
        // The ratio is written with three decimals, e.g. 0.5 yields "-0.500".
        return String.format("-%.3f", ratio);
    }

    private int scaledHeight(Bitmap original) {
        // Truncates, e.g. a height of 75 at ratio 0.5 gives 37; a result of zero makes
        // createScaledBitmap throw.
        return (int) (original.getHeight() * ratio);
    }

    private int scaledWidth(Bitmap original) {
        return (int) (original.getWidth() * ratio);
    }
}
