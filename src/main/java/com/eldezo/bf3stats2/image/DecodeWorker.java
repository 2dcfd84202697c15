/*
 * Runs a loop that takes refs from the loader's decode queue and shows each one from the memory
 * cache or, failing that, from the scaled file on disk, adding disk hits to the memory cache. Refs
 * found in neither place are dropped, and no download is queued for them. Errors pause the loop
 * for half a second, and an interrupt ends it.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;
import android.util.Log;

class DecodeWorker implements Runnable {
    final ImageLoader loader;

    DecodeWorker(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            while (true) {
                ImageRef ref = null;

                try {
                    ref = loader.decodeQueue.take();

                    Bitmap bitmap = loader.memoryCache.get(ref);
                    String scaledPath = ref.getScaledPath();

                    if (bitmap != null) {
                        ref.displayOnUiThread(bitmap);
                    } else if (loader.diskCache.hasImage(scaledPath)) {
                        bitmap = loader.diskCache.loadImage(scaledPath);
                        if (bitmap != null) {
                            // Caching before display lets later requests for the same scaled path
                            // be served straight from memory by ImageLoader.request.
                            loader.memoryCache.put(ref, bitmap);
                            ref.displayOnUiThread(bitmap);
                        }
                    }
                } catch (InterruptedException e) {
                    throw e;
                } catch (OutOfMemoryError e) {
                    // Out of memory: empty the memory cache and cap it at 4 MiB (4,194,304 bytes),
                    // then pause so collection can free space before the next item.
                    loader.clearCache();
                    loader.setMemoryLimit(4 * 1024 * 1024);

                    System.gc();
                    Thread.sleep(500);
                } catch (Throwable t) {
                    Log.w("BF3STATS_IMG", t);
                    Log.w("BF3STATS_IMG", "Got exception with ImageRef " + ref);

                    Thread.sleep(500);
                }

                // Thread.interrupted also clears the flag, and it catches an interrupt that
                // arrived while an item was being handled rather than while blocked in take.
                if (Thread.interrupted()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for an item or pausing after an error: stop the worker.
        }
    }
}
