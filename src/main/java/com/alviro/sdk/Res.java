/*
 * Loads image files packaged on the classpath under the package's res folder, scales them to the
 * device density and caches the resulting Drawables by name. getDrawable checks the static map
 * first and calls buildDrawable only on a miss, so each name is decoded once while the class stays
 * loaded. A failed load caches null, and later calls return that null without retrying.
 */
package com.alviro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class Res {
    /**
     * Classpath folder derived from the package name: com.alviro.sdk gives
     * "com/alviro/sdk/res/".
     */
    private static final String PREFIX = Res.class.getPackage().getName().replace(".", "/") + "/res/";
    /**
     * Source images are treated as drawn at 3x density, so a bitmap's pixel size divided by this
     * value gives its size in dp.
     */
    private static final float DRAWABLES_SCALE = 3f;

    /**
     * Static cache shared by all callers and never cleared; a null value marks a name that failed
     * to load.
     */
    private static Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    public static Drawable getDrawable(Context context, String name) {
        Drawable drawable;

        if (drawables.containsKey(name)) {
            drawable = drawables.get(name);
        } else {
            drawable = buildDrawable(context, name);
            drawables.put(name, drawable);
        }

        return drawable;
    }

    private static Drawable buildDrawable(Context context, String drawableName) {
        Drawable drawable = null;
        // Looks the file up through the class loader of the Context's class, so the image must be
        // packaged where that loader can see it.
        InputStream drawableIS = context.getClass().getClassLoader().getResourceAsStream(PREFIX + drawableName);

        if (drawableIS != null) {
            Bitmap drawableBitmap = BitmapFactory.decodeStream(drawableIS);
            try {
                drawableIS.close();
            } catch (IOException e) {
                // NOP
            }

            if (drawableBitmap != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                // Example: a 90x90 px source is 30x30 dp; at density 2.0 that becomes 60x60 px and
                // is rescaled, while at density 3.0 it stays 90x90 and scaling is skipped.
                float wDp = drawableBitmap.getWidth() / DRAWABLES_SCALE;
                float hDp = drawableBitmap.getHeight() / DRAWABLES_SCALE;

                // The int cast truncates, so a fractional pixel size rounds down.
                int wPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wDp, metrics);
                int hPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hDp, metrics);

                if (wPx != drawableBitmap.getWidth() || hPx != drawableBitmap.getHeight()) {
                    drawableBitmap = Bitmap.createScaledBitmap(drawableBitmap, wPx, hPx, true);
                }

                drawable = new BitmapDrawable(context.getResources(), drawableBitmap);
            }
        }

        // Reached with drawable null when the stream is missing or BitmapFactory cannot decode it.
        if (drawable == null && Logger.isLoggable(Log.ASSERT)) {
            Logger.wtf(Res.class, "Failed to load drawable. name: " + drawableName);
        }

        return drawable;
    }
}
