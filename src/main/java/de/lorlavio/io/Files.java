package de.lorlavio.io;

import de.lorlavio.util.Strings;

import java.io.File;
import java.io.IOException;

/**
 * Utility class for working with {@link File} objects.
 */
public final class Files {

	/**
	 * Create a new file object and deep create it on the file system. In opposite to {@link File#createNewFile()} this
	 * method will also create all required ancestor directories.
	 *
	 * @param file the file object to create.
	 * @return {@code true} if the file object did not exist until now and has been created, {@code false} otherwise.
	 * @throws IOException if the object cannot be created for any reason.
	 */
	public static boolean deepCreateNew(File file) throws IOException {
		assert file != null;

		File parentDir = file.getParentFile();
		boolean created;

		if (parentDir != null) {
			// The file is created only once its parent exists as a directory. If mkdirs fails,
			// false is returned and no file is attempted.
			created = (parentDir.isDirectory() || parentDir.mkdirs()) && file.createNewFile();
		} else {
			// A bare name has no parent and is created directly.
			created = file.createNewFile();
		}
		return created;
	}

	/**
	 * Create a new file object and deep create it on the file system. In opposite to {@link File#createNewFile()} this
	 * method will also create all required ancestor directories.
	 *
	 * @param pathName the path name of the file object to create.
	 * @return {@code true} if the file object did not exist until now and has been created, {@code false} otherwise.
	 * @throws IOException if the object cannot be created for any reason.
	 */
	public static boolean deepCreateNew(String pathName) throws IOException {
		assert pathName != null;

		return deepCreateNew(new File(pathName));
	}

	/**
	 * Deep delete file objects. In opposite to {@link File#delete()} this method will also delete all children underneath.
	 *
	 * @param file the file object to delete.
	 * @return {@code true} if the object and its children have have been deleted, {@code false} otherwise.
	 */
	public static boolean deepDelete(File file) {
		assert file != null;

		if (file.isDirectory()) {
			// listFiles returns null on an I/O error. Children are then skipped and the final
			// delete decides the result.
			File[] children = file.listFiles();

			if (children != null) {
				for (File child : children) {
					// Child results are discarded. A leftover child makes the directory delete
					// fail, so false is still reported.
					deepDelete(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Deep delete file objects. In opposite to {@link File#delete()} this method will also delete all children underneath.
	 *
	 * @param pathName the file objects path name.
	 * @return {@code true} if the object and its children have have been deleted, {@code false} otherwise.
	 */
	public static boolean deepDelete(String pathName) {
		assert pathName != null;

		return deepDelete(new File(pathName));
	}

	/**
	 * Safe deletion of a file object. Any resulting error condition is ignored, since the caller normally cannot do
	 * anything about it anyway. Neither will {@code NullPointerException} be thrown if {@code null} object is passed.
	 *
	 * @param file the {@link File} object to delete.
	 * @return always {@code null}.
	 */
	public static File safeDelete(File file) {
		if (file != null) {
			// The delete result is discarded. Returning null lets callers write "f =
			// safeDelete(f);".
			file.delete();
		}
		return null;
	}

	/**
	 * Splits up a full file name into directory, name and extension parts. If the given number of resulting parts is
	 * {@literal <} 3 adjacent parts will be joined.
	 *
	 * @param nameParts the array which should receive the resulting name parts.
	 * @param fullName the full file name to split.
	 * @param fileSeparators the file name separator characters.
	 * @return the array of name parts passed to this function.
	 */
	public static String[] splitFileName(String[] nameParts, String fullName, char... fileSeparators) {
		assert nameParts != null;
		assert 0 < nameParts.length && nameParts.length <= 3;
		assert fullName != null;

		if (nameParts.length == 1) {
			nameParts[0] = fullName;
		} else {
			// The last of all the separators ends the directory part; -1 means no separator has been found.
			int baseNameIndex = -1;

			for (char fileSeparator : fileSeparators) {
				int lastFileSeparatorIndex = fullName.lastIndexOf(fileSeparator);

				if (lastFileSeparatorIndex >= 0) {
					baseNameIndex = Math.max(baseNameIndex, lastFileSeparatorIndex);
				}
			}

			String baseName;
			// With no separator, the directory part is empty and the whole name is the base name.
			if (baseNameIndex < 0) {

				nameParts[0] = "";
				baseName = fullName;
			} else {

				// The separator itself belongs to neither part: "dir/sub/file.tar.gz" with '/'
				// gives "dir/sub" and "file.tar.gz".
				nameParts[0] = fullName.substring(0, baseNameIndex);
				baseName = fullName.substring(baseNameIndex + 1);
			}

			if (nameParts.length == 2) {

				nameParts[1] = baseName;
			} else {
				// Only the last dot splits, and the extension keeps its dot: "file.tar.gz" gives
				// "file.tar" and ".gz".
				int lastDotIndex = baseName.lastIndexOf('.');

				// "." and ".." are kept whole as names. A base name without a dot gets an empty
				// extension, and ".hidden" gives an empty name with extension ".hidden".
				if (".".equals(baseName) || "..".equals(baseName) || lastDotIndex < 0
						|| lastDotIndex == baseName.length()) {

					nameParts[1] = baseName;
					nameParts[2] = "";
				} else {

					nameParts[1] = baseName.substring(0, lastDotIndex);
					nameParts[2] = baseName.substring(lastDotIndex);
				}
			}
		}
		return nameParts;
	}

	/**
	 * Splits up a full file name into directory, name and extension parts. If the given number of resulting parts is
	 * {@literal <} 3 adjacent parts will be joined.
	 *
	 * @param nameParts the array which should receive the resulting name parts.
	 * @param file the file to split up.
	 * @return the array of name parts passed to this function (contains the split up result).
	 * @see Files#splitFileName(String[], String, char...)
	 */
	public static String[] splitFileName(String[] nameParts, File file) {
		return splitFileName(nameParts, file.getPath(), File.separatorChar);
	}

	/**
	 * Splits up a full file name into directory, name and extension parts. If the given number of resulting parts is
	 * {@literal <} 3 adjacent parts will be joined.
	 *
	 * @param nameParts the array which should receive the resulting name parts.
	 * @param fullName the full file name to split.
	 * @return the array of name parts passed to this function (contains the split up result).
	 * @see Files#splitFileName(String[], String, char...)
	 */
	public static String[] splitFileName(String[] nameParts, String fullName) {
		return splitFileName(nameParts, fullName, File.separatorChar);
	}

	/**
	 * Joins a single {@code File} object from a given path, name and extension part.
	 * 
	 * @param dir the directory part, can be {@code null}.
	 * @param name the name part, can be {@code null}.
	 * @param ext the extension part, can be {@code null}.
	 * @return the joined {@code File} object or {@code null} if either both, the path and name part were {@code null} or
	 *         both were the empty string.
	 */
	public static File joinFileName(String dir, String name, String ext) {
		String safeDir = Strings.safe(dir);
		String safeName = Strings.safe(name);
		String safeExt = Strings.safe(ext);
		File file = null;

		// An empty directory part leaves file null, so a name alone yields a relative File.
		if (safeDir.length() > 0) {
			file = new File(safeDir);
		}
		// The extension is used only together with a non-empty name. It is appended as is, so it
		// must carry its own dot, as splitFileName produces: "b" and ".txt" give "b.txt".
		if (safeName.length() > 0) {
			if (safeExt.length() > 0) {
				safeName += safeExt;
			}
			if (file != null) {
				file = new File(file, safeName);
			} else {
				file = new File(safeName);
			}
		}
		// This stays null when both dir and name are empty; an extension alone also yields null.
		return file;
	}

	/**
	 * Joins a single {@code File} object from a given path and name part.
	 *
	 * @param dir the directory part, can be {@code null}.
	 * @param name the name part, can be {@code null}.
	 * @return the joined {@code File} object or {@code null} if either both, the path and name part were {@code null} or
	 *         both were the empty string.
	 */
	public static File joinFileName(String dir, String name) {
		return joinFileName(dir, name, null);
	}

	/**
	 * Joins a single {@code File} object from an array of name parts as returned by
	 * {@link Files#splitFileName(String[], String, char...)}.
	 *
	 * @param nameParts the name parts of the file object to join (either directory/name or directory/name/extension).
	 * @return the joined {@code File} object.
	 */
	public static File joinFileName(String[] nameParts) {
		assert nameParts != null;
		assert 0 < nameParts.length && nameParts.length <= 3;

		File file = null;

		// A single part holds the whole name, matching splitFileName called with one part.
		switch (nameParts.length) {
		case 1:
			file = joinFileName(nameParts[0], null, null);
			break;
		case 2:
			file = joinFileName(nameParts[0], nameParts[1], null);
			break;
		case 3:
			file = joinFileName(nameParts[0], nameParts[1], nameParts[2]);
			break;
		default:
			assert false;
			break;
		}
		return file;
	}

}
