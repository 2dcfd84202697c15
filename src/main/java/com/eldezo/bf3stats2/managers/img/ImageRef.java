/*
 * Ties a cache filename to its download URL and abstracts where the bitmap goes: an ImageView in
 * an activity, or an image slot in a home-screen widget. ImageManager relies on the subclasses to
 * apply a bitmap, to scale it for the target, and to detect when two refs aim at the same target
 * so that older requests can be dropped.
 */
package com.eldezo.bf3stats2.managers.img;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.eldezo.bf3stats2.App;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class ImageRef {

	public static final String IMAGE_REPO_URL = "http://files.bf3stats.com/img/bf3/";
	public final String fileName;
	public final URL imageUrl;

	protected ImageRef(String fileName) {
		try {
			this.fileName = fileName;
			// The filename is appended unescaped, so it serves both as the path on the server and
			// as the relative path in the disk cache.
			this.imageUrl = new URL(IMAGE_REPO_URL + fileName);
		} catch (MalformedURLException exp) {
			throw new RuntimeException(exp);
		}
	}

	public abstract void updateBitmap(Bitmap result);

	public abstract Bitmap scaleBitmap(Bitmap result);

	public abstract void updateBitmapAsync(Bitmap result);

	public abstract boolean hasSameView(ImageRef imageRef);

	public static class NormalImageRef extends ImageRef {

		private final ImageView imageView;
		private final Activity activity;
		private final ImageScaler scaler;

		public NormalImageRef(String fileName, ImageView imageView, Activity activity, ImageScaler scaler) {
			super(fileName);
			this.imageView = imageView;
			this.activity = activity;
			this.scaler = scaler;
		}

		/**
		 * The view may have been reused for another file since the request; the bitmap is applied
		 * only if the view's tag still equals this fileName. An untagged view is never updated.
		 */
		public void updateBitmap(Bitmap result) {
			// Check if the ref is still applicable
			String imageViewFileName = (String) imageView.getTag();
			if (imageViewFileName != null && imageViewFileName.equals(this.fileName)) {
				imageView.setImageBitmap(result);
			}
		}

		@Override
		public Bitmap scaleBitmap(Bitmap result) {
			if (result != null) {
				// Before layout, measured sizes are 0; with BOTH or WIDTH the scale becomes 0 and
				// the scaler returns the bitmap unscaled.
				int vh = imageView.getMeasuredHeight();
				int vw = imageView.getMeasuredWidth();
				int h = result.getHeight();
				int w = result.getWidth();

				result = scaler.scaleBitmap(result, h, w, vh, vw);
			}
			return result;
		}

		/**
		 * Posted to the UI thread because ImageManager's worker threads call this, and views may
		 * only be changed on that thread.
		 */
		public void updateBitmapAsync(final Bitmap result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NormalImageRef.this.updateBitmap(result);
				}
			});
		}

		@Override
		public boolean hasSameView(ImageRef imageRef) {
			boolean result = false;
			if (imageRef instanceof NormalImageRef) {
				NormalImageRef normalImageRef = (NormalImageRef) imageRef;
				// Compares by identity: two refs match only when they target the same ImageView
				// object.
				result = imageView == normalImageRef.imageView;
			}

			return result;
		}
	}

	public static class WidgetImageRef extends ImageRef {

		private final RemoteViews remoteViews;
		private final int imageViewId;
		private final int widgetId;

		public WidgetImageRef(String fileName, RemoteViews remoteViews, int imageViewId, int widgetId) {
			super(fileName);
			this.remoteViews = remoteViews;
			this.imageViewId = imageViewId;
			this.widgetId = widgetId;
		}

		@Override
		public void updateBitmap(Bitmap result) {
			// updateBitmapAsync calls this directly on the worker thread, with no posting to the
			// UI thread.
			AppWidgetManager manager = AppWidgetManager.getInstance(App.getInstance());
			remoteViews.setImageViewBitmap(imageViewId, result);
			manager.updateAppWidget(widgetId, remoteViews);
		}

		@Override
		public Bitmap scaleBitmap(Bitmap result) {
			return result;
		}

		@Override
		public void updateBitmapAsync(Bitmap result) {
			updateBitmap(result);
		}

		@Override
		public boolean hasSameView(ImageRef imageRef) {
			boolean result = false;
			if (imageRef instanceof WidgetImageRef) {
				WidgetImageRef widgetImageRef = (WidgetImageRef) imageRef;
				// Two widget refs match only when both the view id and the widget id are equal.
				result = imageViewId == widgetImageRef.imageViewId && widgetId == widgetImageRef.widgetId;
			}

			return result;
		}
	}
}
