package com.belsaro.android.lib.util;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helpers that close resources while discarding every Throwable, and that store or load objects
 * with Java serialization.
 */
public class IOUtils {

	/**
	 * Close a cursor silently
	 * @param cursor
	 */
	public static void closeSilently(Cursor cursor) {
		if (cursor == null)
			return;
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable t) {
			}
		}
	}
	
	/**
	 * Close a closeable silently
	 * @param closeable
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null)
			return;
		// Any Throwable from close is dropped, so a failed final flush is never reported to the
		// caller.
		try {
			closeable.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	/**
	 * Close a ParcelFileDescriptor silently
	 * @param fileDesc
	 */
	public static void closeSilently(ParcelFileDescriptor fileDesc) {
		if (fileDesc == null)
			return;
		try {
			fileDesc.close();
		} catch (Throwable t) {
			// do nothing
		}
	}


	/**
	 * Serialize an object
	 * @param file
	 * @param obj
	 */
	public static void serializeObject(File file, Object obj) {
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(new BufferedOutputStream(fileOut));
			out.writeObject(obj);
			// Closing the object stream flushes the buffer and also closes fileOut; the finally
			// call only matters when an earlier step threw.
			out.close();
		} catch (Exception e) {
			// Errors are printed, not thrown, so the file may be left empty or partial.
			e.printStackTrace();
		} finally {
			IOUtils.closeSilently(fileOut);
		}
	}

	/**
	 * Deserialize an object
	 * @param file file to read the object from
	 * @return the deserialized object, or null on error
	 */
	public static Object deserializeObject(File file) {
		Object deserializedObject = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn));
			// A stored null and a failed read both return null, so callers cannot tell them apart.
			deserializedObject = in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeSilently(fileIn);
		}
		return deserializedObject;
	}

	
}
