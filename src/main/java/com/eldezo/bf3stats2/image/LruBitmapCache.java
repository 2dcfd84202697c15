/*
 * Memory cache of bitmaps keyed by scaled path with a byte budget, evicting the least recently
 * used entries when the total goes over it. Every public method locks on the cache, so the UI
 * thread and both workers can share it.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruBitmapCache {
    private int maxSize;
    private int size;

    /**
     * Access order makes iteration start from the entry least recently read or written.
     */
    private final LinkedHashMap<String, Bitmap> entries = new LinkedHashMap<String, Bitmap>(50, 0.75f, true);

    public LruBitmapCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void put(ImageRef imageRef, Bitmap bitmap) {
        // Replacing an entry adds the new size and subtracts the old one, so putting the same
        // bitmap again leaves size unchanged.
        size += sizeOf(bitmap);
        Bitmap previous = entries.put(imageRef.getScaledPath(), bitmap);

        if (previous != null) {
            size -= sizeOf(previous);
        }

        if (size > maxSize) {
            trimToSize();
        }
    }

    public synchronized Bitmap get(ImageRef imageRef) {
        return entries.get(imageRef.getScaledPath());
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trimToSize();
    }

    public synchronized void clear() {
        entries.clear();
        size = 0;
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Bitmap>> i;

        while (maxSize < size) {
            i = entries.entrySet().iterator();
            Map.Entry<String, Bitmap> leastUsedEntry = i.next();
            // Removes the head entry until the total fits, e.g. a limit of 100,000 with entries of
            // 40,000 each and a total of 120,000 evicts one entry.
            size -= sizeOf(leastUsedEntry.getValue());
            entries.remove(leastUsedEntry.getKey());
        }
    }

    private int sizeOf(Bitmap bitmap) {
        // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap is 400 x 100 = 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
