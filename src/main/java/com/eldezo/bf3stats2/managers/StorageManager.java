/*
 * Loads two serialized objects bundled as raw resources, keeps player stats and a key list as
 * Java-serialized files in the app's private files directory, and manages an on-disk image cache.
 * The constructor picks the image directory once, using external storage when it is mounted and
 * the app's internal cache directory otherwise, then drops a .nomedia marker into it. Every image
 * method resolves its name through getImageFile, so a name such as "a/b.png" always lands under
 * that one directory. Player files are found again by a fixed filename prefix, which
 * getStatsFilename writes and isPlayerStatsFile checks.
 */
package com.eldezo.bf3stats2.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.utils.FileUtils;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerId;
import com.eldezo.bf3statsfetch.battlelog.db.BlDogtagDB;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.service.KeyStore;
import com.eldezo.bf3statsfetch.utilties.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {

	private final Context context;
	private final File imageCacheDir;

	public StorageManager(Context context) {
		this.context = context;
		// initCacheDir must run first, because createNoMediaFile reads the field it sets.
		this.imageCacheDir = initCacheDir();
		createNoMediaFile();
	}

	/**
	 * Deserializes the bundled resource again on every call; any failure, such as a missing
	 * resource or a class mismatch, is rethrown unchecked. The timing is logged in finally, so it
	 * is logged even when loading fails.
	 */
	public DataStructure loadDataStructure() {
		ObjectInputStream is = null;
		DataStructure dataStructure = null;
		long loadStart = System.currentTimeMillis();
		try {
			is = new ObjectInputStream(new BufferedInputStream(App.getInstance().getResources().openRawResource(R.raw.data_structure)));
			dataStructure = (DataStructure) is.readObject();
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		} finally {
			Log.d("BF3STATS", "Datastructure: " + (System.currentTimeMillis() - loadStart) + "ms");
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
			}
		}

		return dataStructure;
	}

	/**
	 * Works the same way as loadDataStructure, for the dogtag resource and without the timing log.
	 */
	public BlDogtagDB loadDogtagsDb() {
		ObjectInputStream ois = null;
		BlDogtagDB dogtagsDb = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(App.getInstance().getResources().openRawResource(R.raw.dogtag_db)));
			dogtagsDb = (BlDogtagDB) ois.readObject();
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception ignored) {
			}
		}

		return dogtagsDb;
	}

	/**
	 * Only files with the stats prefix are read; a file that fails to deserialize, is not a
	 * Player, or fails PlayerManager.isValidPlayer is deleted rather than returned, so a bad file
	 * is skipped on later scans. The list follows listFiles order, which is not sorted.
	 */
	public List<Player> getAllPlayer() throws IOException {
		List<Player> result = new ArrayList<>();
		File internalStorage = context.getFilesDir();
		File[] files = internalStorage.listFiles();
		for (File file : files) {
			if (isPlayerStatsFile(file.getName())) {
				try {
					Player player = fileToObject(file, Player.class);
					if (PlayerManager.isValidPlayer(player)) {
						result.add(player);
					} else {
						file.delete();
					}
				} catch (Exception exp) {
					file.delete();
				}
			}
		}

		return result;
	}

	public void storePlayer(Player player) throws IOException {
		// The name depends only on the player id, and objectToFile does not append, so storing the
		// same id again replaces the earlier file.
		objectToFile(player, getStatsFilename(player.getPlayerId()));
	}

	public void removePlayer(Player player) {
		context.deleteFile(getStatsFilename(player.getPlayerId()));
	}

	/**
	 * Any failure deletes the file, so hasImage turns false and the image can be fetched again.
	 * The IllegalArgumentException is thrown inside the try, so the catch wraps it too. Callers
	 * therefore always get a RuntimeException whose cause is the real error; ImageManager checks
	 * that cause for OutOfMemoryError.
	 */
	public Bitmap getImage(String fileName) {
		File imagePath = getImageFile(fileName);

		Bitmap result;
		try {
			result = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
			if (result == null) {
				imagePath.delete();
				throw new IllegalArgumentException("Could not find image with following name in cache: " + fileName);
			}
		} catch (Throwable exp) {
			try {
				imagePath.delete();
			} catch (Exception ignored) {
			}
			throw new RuntimeException(exp);
		}

		return result;
	}

	public boolean hasImage(String fileName) {
		File imageFile = getImageFile(fileName);
		boolean exists = imageFile.exists();
		// An empty file counts as not stored, even when it exists and is readable.
		boolean hasContent = imageFile.length() > 0;
		boolean canRead = imageFile.canRead();
		return exists && hasContent && canRead;
	}

	public void storeImage(Bitmap image, String fileName) throws IOException {
		File file = getImageFile(fileName);
		OutputStream fout = null;
		try {
			fout = new BufferedOutputStream(new FileOutputStream(file, false));
			// Android ignores the quality argument for PNG, which is lossless.
			image.compress(Bitmap.CompressFormat.PNG, 40, fout);
		} catch (Exception exp) {
			System.out.println(exp);
			// A partly written file is removed, so hasImage does not take it for a stored image.
			file.delete();
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * This also deletes the .nomedia marker, which only the constructor creates, along with any
	 * subdirectories made by getImageFile.
	 */
	public void deleteAllImages() {
		for (File file : imageCacheDir.listFiles()) {
			try {
				FileUtils.deleteRecursive(file);
			} catch (FileNotFoundException ignored) {
			}
		}
	}

	/**
	 * For "weapons/ak.png" the result is imageCacheDir/weapons/ak.png, and "weapons" is created if
	 * missing. A bare name goes straight into the cache directory. mkdir creates only the last
	 * directory of the parent path.
	 */
	private File getImageFile(String fileName) {
		File filePath = new File(fileName);
		String imagePath = filePath.getParent();
		String imageName = filePath.getName();

		File imgFile;
		if (imagePath != null) {
			File dir = new File(imageCacheDir, imagePath);
			if (!dir.exists())
				dir.mkdir();
			imgFile = new File(dir, imageName);
		} else {
			imgFile = new File(imageCacheDir, imageName);
		}

		return imgFile;
	}

	/**
	 * The external path sits under Android/data; the result of mkdirs is not checked, so the
	 * directory may still be missing.
	 */
	private File initCacheDir() {
		File cacheDir;
		final String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "Android/data/com.eldezo.bf3stats/files/imageCache");
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			//noinspection ResultOfMethodCallIgnored
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * A .nomedia file tells the Android media scanner to skip the folder, so cached images stay
	 * out of gallery apps. If creation fails, the cache still works.
	 */
	private void createNoMediaFile() {
		File file = new File(this.imageCacheDir, ".nomedia");
		if (!file.exists()) {
			try {
				//noinspection ResultOfMethodCallIgnored
				file.createNewFile();
			} catch (IOException exp) {
				// We tried our best
			}
		}
	}

	private static String getStatsFilename(PlayerId id) {
		// The name is lowercased before encoding, so ids that differ only in letter case map to
		// the same file. The platform value is appended so the same name on two platforms gets two
		// files.
		String bytesEncoded = Base64.encodeToString(id.getName().toLowerCase().getBytes(), 10);
		return "playerstats_v2" + bytesEncoded + id.getPlatform().asParameterValue() + ".txt";
	}

	private static boolean isPlayerStatsFile(String filename) {
		// Must stay in step with the prefix written by getStatsFilename, or stored players would
		// not be found.
		return filename.startsWith("playerstats_v2");
	}

	/**
	 * A missing or unreadable file yields an empty list. The cast is to the raw ArrayList, so
	 * element types are not checked here.
	 */
	public ArrayList<KeyStore.KeyIdent> loadKeyStore() {
		try {
			return fileToObject("client_store", ArrayList.class);
		} catch (Exception exp) {
			// Never mind
		}
		return new ArrayList<>();
	}

	public void saveKeyStore(ArrayList<KeyStore.KeyIdent> clientKeys) {
		try {
			objectToFile(clientKeys, "client_store");
		} catch (IOException exp) {
			// Never mind here
		}
	}

	/**
	 * Truncates any existing file. Write errors reach the caller; errors on close are ignored.
	 */
	private void objectToFile(Serializable object, String filename) throws IOException {
		File internalStorage = context.getFilesDir();
		File file = new File(internalStorage, filename);
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file, false));
			oos.writeUnshared(object);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private <T extends Serializable> T fileToObject(File file, Class<T> clazz) throws IOException, ClassNotFoundException {
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new FileInputStream(file));
			// clazz.cast throws ClassCastException for an object of another type; getAllPlayer
			// catches it and deletes the file.
			return clazz.cast(is.readObject());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private <T extends Serializable> T fileToObject(String filename, Class<T> clazz) throws IOException, ClassNotFoundException {
		File internalStorage = context.getFilesDir();
		File file = new File(internalStorage, filename);
		return fileToObject(file, clazz);
	}
}
