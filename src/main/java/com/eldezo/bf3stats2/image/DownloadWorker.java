/*
 * Runs a loop that takes refs from the download queue, makes sure a scaled copy of each image
 * exists on disk and in memory, and then hands the ref to the decode queue to be shown. It checks
 * for the scaled file first, then the original file, and then fetches the original over HTTP if
 * the download setting allows it; otherwise the ref is dropped. Both the original and the scaled
 * bitmap are written to the disk cache, so later requests skip the network.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

class DownloadWorker implements Runnable {
    final ImageLoader loader;

    DownloadWorker(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        InputStream inputStream;
        Bitmap srcBitmap;
        Bitmap dstBitmap;

        try {
            while (true) {
                ImageRef ref = null;

                try {
                    ref = loader.downloadQueue.take();
                    String imagePath = ref.getPath();
                    String scaledPath = ref.getScaledPath();
                    // With NoScaler the scaled path equals the original path, so an unscaled image
                    // already on disk always takes this branch.
                    if (loader.diskCache.hasImage(scaledPath)) {
                        // Image already exists on disk
                        loader.decodeQueue.push(ref);
                    } else if (loader.diskCache.hasImage(imagePath)) {
                        // Original exists on disk, scale and cache it.
                        srcBitmap = loader.diskCache.loadImage(imagePath);
                        dstBitmap = ref.scale(srcBitmap);
                        loader.diskCache.saveImage(dstBitmap, scaledPath);
                        // The scaled bitmap goes into memory before the push, so the decode worker
                        // finds it there and displays it without reading the file back.
                        loader.memoryCache.put(ref, dstBitmap);
                        loader.decodeQueue.push(ref);

                        // Scalers may return the input itself, as NoScaler does, so only a
                        // distinct source bitmap is recycled, and only after it has been used.
                        if (srcBitmap != dstBitmap) {
                            srcBitmap.recycle();
                        }
                    } else if (loader.isNetworkAvailable()) {
                        // Image only exists on the web.
                        inputStream = ref.getUrl().openStream();
                        try {
                            srcBitmap = BitmapFactory.decodeStream(inputStream);

                            // A stream that does not decode to an image leaves nothing cached and
                            // nothing displayed for this ref.
                            if (srcBitmap != null) {
                                dstBitmap = ref.scale(srcBitmap);
                                // The original is saved so other scale ratios of the same image
                                // can later be built from disk, through the branch above.
                                loader.diskCache.saveImage(srcBitmap, imagePath);

                                // Identical paths mean no scaling happened, so the file written
                                // above already serves as the scaled copy.
                                if (!imagePath.equals(scaledPath)) {
                                    loader.diskCache.saveImage(dstBitmap, scaledPath);
                                }

                                loader.memoryCache.put(ref, dstBitmap);
                                loader.decodeQueue.push(ref);

                                if (srcBitmap != dstBitmap) {
                                    srcBitmap.recycle();
                                }
                            }
                        } finally {
                            try {
                                // Close failures are ignored, so they cannot replace an exception
                                // thrown by the decoding above.
                                inputStream.close();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    throw e;
                } catch (OutOfMemoryError e) {
                    // Out of memory: clear the shared memory cache, cap it at 4 MiB and pause half
                    // a second before the next ref; the failed ref is not retried.
                    loader.clearCache();
                    loader.setMemoryLimit(4 * 1024 * 1024);

                    System.gc();
                    Thread.sleep(500);
                } catch (Throwable t) {
                    // Any other failure, such as an I/O error while fetching, is logged with the
                    // ref, and the loop moves on after a pause.
                    Log.w("BF3STATS_IMG", t);
                    Log.w("BF3STATS_IMG", "Got exception with ImageRef " + ref);

                    Thread.sleep(500);
                }

                // An interrupt raised during work is noticed here, so the loop ends without
                // waiting for take to be interrupted.
                if (Thread.interrupted()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for an item or pausing after an error: stop the worker.
        }
    }
}
