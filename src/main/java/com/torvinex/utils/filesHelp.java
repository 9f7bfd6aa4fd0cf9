/*
 * Keeps text in the app's private files directory. saveStopInfo overwrites a file with UTF-8 text
 * and getTxtFileInfo reads it back. fileIsExists and ifFileExpired decide whether a cached file is
 * present and still fresh. Freshness compares the file's last-modified time with the start of the
 * current day, hour or minute.
 */
package com.torvinex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * The app's text-file cache, kept in its private files.
 */
public class filesHelp {

	public void saveStopInfo(String fileName, String text, Context context) {
		try {
			// MODE_PRIVATE replaces any earlier content; text must not be null, which is why
			// IndexActivity checks before saving.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file's text, or "" when it can't be read. */
	public String getTxtFileInfo(String fileName, Context context) {
		try {
			return readText(context.openFileInput(fileName));
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// yields the empty result.
			return "";
		}
	}

	/** Reads a stream to its end as UTF-8 text, and closes it. */
	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			text.write(buffer, 0, n);
		}
		in.close();
		// Decoding only after all bytes are collected keeps a multi-byte character intact even
		// when it is split across two 8192-byte reads.
		return text.toString("UTF-8");
	}

	public boolean fileIsExists(String fileName, Context context) {
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * True when the file is missing or was saved before the current date, hour or minute
	 * (unit "date", "hour" or "minutes").
	 */
	public boolean ifFileExpired(String fileName, String unit, Context context) {
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			return true;
		}
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// For "hour" at 14:37:22, start becomes 14:00:00.000, so a file saved at 13:59 is expired
		// and one saved at 14:05 is not. "date" moves start to midnight and "minutes" to 14:37:00.
		// Any other unit, null included, behaves like "hour".
		if (!"minutes".equals(unit)) {
			start.set(Calendar.MINUTE, 0);
		}
		if ("date".equals(unit)) {
			start.set(Calendar.HOUR_OF_DAY, 0);
		}
		return file.lastModified() < start.getTimeInMillis();
	}
}
