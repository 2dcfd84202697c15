/*
 * Scaling strategies for downloaded bitmaps. Each one either derives a factor from the image and
 * view sizes or uses a fixed fraction, and hands it to a shared helper. The helper caps the factor
 * at 1, so images are never enlarged, builds the scaled copy and recycles the original.
 */
package com.eldezo.bf3stats2.managers.img;

import android.graphics.Bitmap;

public enum ImageScaler {
	BOTH {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			// Fits the whole image inside the view. For a 100-high, 200-wide image in a 50 by 50
			// view, scaleH is 0.5 and scaleW is 0.25, so the min, 0.25, gives 25 by 50.
			double scaleH = (double) viewHeight / (double) imgHeight;
			double scaleW = (double) viewWidth / (double) imgWidth;

			return super.scaleBitmap(imgHeight, imgWidth, Math.min(scaleW, scaleH), image);
		}
	},
	WIDTH {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			double scaleW = (double) viewWidth / (double) imgWidth;
			return super.scaleBitmap(imgHeight, imgWidth, scaleW, image);
		}
	},
	NO_SCALING {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			return image;
		}
	},
	HALF_SCALE {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			return super.scaleBitmap(imgHeight, imgWidth, 0.5, image);
		}
	},
	THREE_QUARTER_SCALE {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			return super.scaleBitmap(imgHeight, imgWidth, 0.75, image);
		}
	},
	TWO_THIRD_QUARTER_SCALE {
		@Override
		public Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth) {
			return super.scaleBitmap(imgHeight, imgWidth, 2.0 / 3.0, image);
		}
	};

	public abstract Bitmap scaleBitmap(Bitmap image, int imgHeight, int imgWidth, int viewHeight, int viewWidth);

	protected Bitmap scaleBitmap(int imgHeight, int imgWidth, double scale, Bitmap image) {
		// A view larger than the image would give a factor above 1; the cap keeps the original
		// size instead.
		if (scale > 1.0) {
			scale = 1.0;
		}

		// The casts truncate; a size that becomes 0, for example from an unmeasured view, skips
		// scaling and returns the input unchanged.
		int h = (int) (imgHeight * scale);
		int w = (int) (imgWidth * scale);

		Bitmap result = image;
		if (h != 0 && w != 0) {
			try {
				result = Bitmap.createScaledBitmap(image, w, h, true);
				if (result != image) {
					// createScaledBitmap can return the source itself when the size does not
					// change; recycling it in that case would free the bitmap being returned.
					image.recycle();
				}
			} catch (OutOfMemoryError exp) {
				// The error is rethrown with the sizes in its message, so the downloader's
				// OutOfMemoryError branch still handles it.
				throw new OutOfMemoryError(String.format("Out of memory: imgH %d, imgW %d, newH %d, newW %d", imgHeight, imgWidth, h, w));
			}
		}

		return result;
	}

}
