package com.eldezo.bf3stats2.utils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtils {

	/**
	 * Deletes a file or folder with all its contents.
	 * 
	 * @param file
	 * @return true if the file or folder was deleted successfully, else false
	 * @throws FileNotFoundException
	 *           when the file or folder does not exist
	 */
	public static boolean deleteRecursively(File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}

		boolean deleted = true;

		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				// Once one child fails, the && short-circuits and the remaining children are not
				// attempted.
				deleted = deleted && deleteRecursively(f);
			}
		}
		// The directory itself is only deleted when all its children were.
		if (deleted) {
			if (!file.delete()) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
}
