/*
 * Supplies bitmaps to ImageRef targets from three sources: a memory cache, the on-disk cache in
 * StorageManager, or the network. displayImage picks the source on the caller's thread. An
 * in-memory hit is applied at once; a disk hit goes to loadingQueue; anything else goes to
 * downloadStack. Two minimum-priority threads started in the constructor drain these. The
 * downloader fetches, scales and stores an image, puts it in the memory cache, and then passes the
 * ref to the loader, which applies it through updateBitmapAsync. An out-of-memory failure on
 * either path empties the memory cache and lowers its limit.
 */
package com.eldezo.bf3stats2.managers.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.SettingsManager;
import com.eldezo.bf3stats2.managers.StorageManager;
import com.eldezo.bf3stats2.utils.DownloadPolicy;
import com.eldezo.bf3stats2.utils.Misc;

import java.io.InputStream;

public class ImageManager {

	private final ImageCache cache = new ImageCache();
	private final ImageStack downloadStack = new ImageStack();
	private final ImageQueue loadingQueue = new ImageQueue();

	/**
	 * Both are read from the App singleton when the object is built, so App must already have
	 * created them.
	 */
	private final StorageManager storage = App.getInstance().getStorageManager();
	private final SettingsManager settings = App.getInstance().getSettings();

	private Thread downloadThread;
	private Thread loadingThread;

	/**
	 * Both workers start right away and loop until their thread is interrupted.
	 */
	public ImageManager() {
		this.downloadThread = new Thread(new ImageDownloader());
		this.downloadThread.setPriority(Thread.MIN_PRIORITY);
		this.downloadThread.start();

		this.loadingThread = new Thread(new ImageLoader());
		this.loadingThread.setPriority(Thread.MIN_PRIORITY);
		this.loadingThread.start();
	}

	/**
	 * A disk hit is decoded on the caller's thread and is not added to the memory cache. getImage
	 * can throw a RuntimeException here.
	 */
	public synchronized Bitmap tryGetBitmap(String fileName, boolean checkInternalStorage) {
		Bitmap result = cache.get(fileName);
		if (result == null && checkInternalStorage) {
			if (storage.hasImage(fileName)) {
				result = storage.getImage(fileName);
			}
		}
		return result;
	}

	public synchronized void displayImage(ImageRef imageRef) {
		Bitmap result = cache.get(imageRef.fileName);
		if (result != null) {
			updateImageView(result, imageRef);
		} else if (storage.hasImage(imageRef.fileName)) {
			loadingQueue.offer(imageRef);
		} else {
			downloadStack.offer(imageRef);
		}
	}

	public synchronized int getCachedBytes() {
		return cache.size();
	}

	public synchronized void clearMemoryCache() {
		cache.evictAll();
	}

	public synchronized void setImageCacheSize(int maxSize) {
		cache.setMaxSize(maxSize);
	}

	private boolean isDownloadAllowed() {
		DownloadPolicy downloadPolicy = settings.getImageDownloadPolicy();
		return Misc.isDownloadAllowed(downloadPolicy);
	}

	private void updateImageViewAsync(Bitmap result, ImageRef imageRef) {
		imageRef.updateBitmapAsync(result);
	}

	private void updateImageView(Bitmap result, ImageRef imageRef) {
		imageRef.updateBitmap(result);
	}

	/**
	 * Turns any RuntimeException from getImage into null. If its cause is OutOfMemoryError, it
	 * clears the memory cache and caps it at 4 * 1024 * 1024, the same limit the downloader uses.
	 */
	private Bitmap getImageOrNull(String fileName) {
		Bitmap result = null;
		try {
			result = storage.getImage(fileName);
		} catch (RuntimeException exp) {
			if (exp.getCause() != null && exp.getCause() instanceof OutOfMemoryError) {
				clearMemoryCache();
				setImageCacheSize(4 * 1024 * 1024);
			}
		}
		return result;
	}

	private class ImageLoader implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					ImageRef imageRef = loadingQueue.poll();
					// The cache is checked again because the downloader caches an image before it
					// queues the ref, so a queued ref may already have its bitmap in memory.
					Bitmap result = cache.get(imageRef.fileName);
					if (result != null) {
						updateImageViewAsync(result, imageRef);
					} else if (storage.hasImage(imageRef.fileName)) {
						result = getImageOrNull(imageRef.fileName);
						if (result != null) {
							cache.put(imageRef.fileName, result);
							updateImageViewAsync(result, imageRef);
						}
					}

					// The interrupt flag is checked once per item; an interrupt while poll is
					// waiting ends the loop through poll's own InterruptedException.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
				}
			} catch (InterruptedException exp) {
				// Consume
			}
		}
	}

	private class ImageDownloader implements Runnable {

		@Override
		public void run() {
			try {
				while (true) {
					ImageRef imageRef = downloadStack.poll();

					// When the download policy forbids downloading, the ref is dropped, not
					// requeued.
					if (isDownloadAllowed()) {
						InputStream inputStream = null;
						try {
							inputStream = imageRef.imageUrl.openStream();
							Bitmap result = BitmapFactory.decodeStream(inputStream);

							if (result != null) {
								// Order matters: the bitmap is scaled for its target, written to
								// disk, put in memory, and only then queued, so the loader finds
								// it in the cache.
								result = imageRef.scaleBitmap(result);
								storage.storeImage(result, imageRef.fileName);
								cache.put(imageRef.fileName, result);
								loadingQueue.offer(imageRef);
							}
						} catch (Throwable exp) {
							if (exp instanceof InterruptedException) {
								break;
							}
							if (exp instanceof OutOfMemoryError) {
								clearMemoryCache();
								setImageCacheSize(4 * 1024 * 1024);
							}
						} finally {
							try {
								if (inputStream != null) {
									inputStream.close();
								}
							} catch (Exception ignored) {
							}
						}
					}

					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
				}
			} catch (InterruptedException exp) {
				// Consume
			}
		}
	}
}
