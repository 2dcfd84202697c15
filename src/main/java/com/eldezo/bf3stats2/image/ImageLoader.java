/*
 * Coordinates image loading: request serves memory hits at once and otherwise queues the ref for
 * the decode worker, when a scaled file is on disk, or for the download worker. The two
 * low-priority threads started by the constructor share the memory cache, the disk cache and both
 * queues through package-private fields. load is a synchronous variant that only reads the caches.
 */
package com.eldezo.bf3stats2.image;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.cache.DataCache;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.utils.AppUtils;

public class ImageLoader {
    private final Settings2 settings = App.getInstance().getSettings();
    final DataCache diskCache = App.getInstance().getDataCache();
    /**
     * The byte limit comes from settings, and it drops to 4 MiB whenever a worker runs out of
     * memory.
     */
    final LruBitmapCache memoryCache = new LruBitmapCache(settings.getMemCacheSize());
    final DownloadQueue downloadQueue = new DownloadQueue();
    final DecodeQueue decodeQueue = new DecodeQueue();

    private Thread downloadThread = new Thread(new DownloadWorker(this));
    private Thread decodeThread;

    public ImageLoader() {
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();

        decodeThread = new Thread(new DecodeWorker(this));
        decodeThread.setPriority(Thread.MIN_PRIORITY);
        decodeThread.start();
    }

    /**
     * Returns the memory hit, else the scaled file decoded from disk, else null. It neither queues
     * a download nor fills the memory cache, and disk errors are logged and yield null.
     */
    public synchronized Bitmap load(ImageRef ref) {
        Bitmap result = memoryCache.get(ref);
        String scaledPath = ref.getScaledPath();

        if (result == null) {
            if (diskCache.hasImage(scaledPath)) {
                try {
                    result = diskCache.loadImage(scaledPath);
                } catch (Throwable e) {
                    Log.w("BF3STATS_IMG", e);
                    Log.w("BF3STATS_IMG", "Got exception with ImageRef " + ref);
                }
            }
        }

        return result;
    }

    public synchronized void request(ImageRef ref) {
        String scaledPath = ref.getScaledPath();
        ImageViewRef viewRef = ref.asViewRef();

        // Tagging the view with the scaled path lets ImageViewRef.display ignore older refs for
        // this view once it has been asked for a different image.
        if (viewRef != null) {
            setViewTag(viewRef);
        }

        Bitmap result = memoryCache.get(ref);

        if (result != null) {
            // A hit is displayed on the calling thread, not posted to the UI thread.
            ref.display(result);
        } else {
            if (diskCache.hasImage(scaledPath)) {
                decodeQueue.push(ref);
            } else {
                downloadQueue.push(ref);
            }
        }
    }

    public synchronized void clearCache() {
        memoryCache.clear();
    }

    public synchronized void setMemoryLimit(int maxSize) {
        memoryCache.setMaxSize(maxSize);
    }

    final boolean isNetworkAvailable() {
        // The result comes from AppUtils.isAllowed applied to the image download setting.
        return AppUtils.isAllowed(settings.getImageDownloadType());
    }

    private void setViewTag(ImageViewRef viewRef) {
        ImageView imageView = viewRef.getImageViewRef().get();

        // A view that has already been collected gets no tag.
        if (imageView != null) {
            imageView.setTag(viewRef.getScaledPath());
        }
    }


}
