/*
 * Loads two serialized lookup objects from bundled raw resources, and stores images as files in
 * one cache directory. The constructor picks that directory and writes a .nomedia marker into it,
 * so it must run before any image call. Each image method maps its relative name through
 * resolveFile, so loadImage, hasImage and saveImage given the same name use the same file.
 */
package com.eldezo.bf3stats2.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.utils.FileUtils;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDB;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

public class DataCache {
	private final Context context;
	private final File cacheDir;

	public DataCache(Context context) {
		this.context = context;
		cacheDir = createCacheDir();
		// The .nomedia marker tells the Android media scanner to skip this directory, which keeps
		// cached images out of gallery apps.
		createNoMediaFile();
	}

	/****** DATA INITIALIZERS ******/

	public DataStructure loadDataStructure() {
		ObjectInputStream in = null;
		final long startTime = System.currentTimeMillis();
		try {
			// Reads a Java-serialized object bundled with the app; any failure, including a class
			// mismatch, reaches the caller as an unchecked RuntimeException.
			InputStream rawInput = App.getInstance().getResources().openRawResource(R.raw.data_structure);
			in = new ObjectInputStream(new BufferedInputStream(rawInput));
			return (DataStructure) in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// This runs in finally, so the load time is logged even when deserialization fails.
			Log.d("BF3STATS", "Datastructure: " + (System.currentTimeMillis() - startTime) + "ms");
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public BlDogtagDB loadDogtagDB() {
		ObjectInputStream in = null;
		final long startTime = System.currentTimeMillis();
		try {
			InputStream rawInput = App.getInstance().getResources().openRawResource(R.raw.dogtag_db);
			in = new ObjectInputStream(new BufferedInputStream(rawInput));
			return (BlDogtagDB) in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Log.d("BF3STATS", "DogtagsDB: " + (System.currentTimeMillis() - startTime) + "ms");
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/****** IMAGES ******/

	public Bitmap loadImage(String fileName) {
		File imageFile = resolveFile(fileName);
		Bitmap bitmap;
		try {
			// decodeFile returns null rather than throwing when the file is missing or cannot be
			// decoded.
			bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (bitmap == null) {
				imageFile.delete();
				// The Throwable handler below catches this exception, so callers see it wrapped in
				// a RuntimeException after a second delete attempt.
				throw new IllegalArgumentException("Could not find image with following name in cache: " + fileName);
			}
		} catch (OutOfMemoryError e) {
			// Out-of-memory is rethrown unchanged and the file is kept, because the failure comes
			// from memory and not from the file's data.
			throw e;
		} catch (Throwable e) {
			// If bitmap could not be created, delete the file if possible.
			try {
				imageFile.delete();
			} catch (Exception ignored) {
			}
			throw new RuntimeException(e);
		}
		return bitmap;
	}

	public boolean hasImage(String fileName) {
		File f = resolveFile(fileName);
		// Checks existence, non-zero length and readability only; nothing is decoded, so loadImage
		// can still fail on a file that passes here.
		return f.exists() && f.length() > 0 && f.canRead();
	}

	public void saveImage(Bitmap image, String fileName) {
		File f = resolveFile(fileName);
		OutputStream out = null;
		try {
			// false opens the file for overwrite, so this replaces any earlier image under the
			// same name.
			out = new BufferedOutputStream(new FileOutputStream(f, false));
			// PNG is lossless, so the quality argument 40 has no effect on the output.
			image.compress(Bitmap.CompressFormat.PNG, 40, out);
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	public void clearCache() {
		// Deletes every entry under the cache root, the .nomedia marker included; only the
		// constructor creates that marker.
		for (File f : cacheDir.listFiles()) {
			try {
				FileUtils.deleteRecursively(f);
			} catch (FileNotFoundException ignored) {
			}
		}
	}

	/****** HELPERS *******/

	private File resolveFile(String fileName) {
		File f = new File(fileName);
		String dir = f.getParent();
		String name = f.getName();
		File out;
		// The parent directories are created as needed, e.g. cacheDir/a/b for a/b/x.png.
		if (dir != null) {
			File d = new File(cacheDir, dir);
			if (!d.exists()) {
				d.mkdirs();
			}
			out = new File(d, name);
		} else {
			out = new File(cacheDir, name);
		}
		return out;
	}

	private File createCacheDir() {
		File dir;
		// Uses a fixed folder on external storage when it is mounted, otherwise the app's internal
		// cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			dir = new File(sdCard, "Android/data/com.eldezo.bf3stats/files/imageCache_v2");
		} else {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void createNoMediaFile() {
		File out = new File(cacheDir, ".nomedia");
		if (!out.exists()) {
			try {
				out.createNewFile();
			} catch (IOException ignored) {
			}
		}
	}
}
