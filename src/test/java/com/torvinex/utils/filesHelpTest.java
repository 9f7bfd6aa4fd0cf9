/*
 * Tests filesHelp's private text files: saving and reading back, existence, and ifFileExpired,
 * which must count a file as expired once its last change lies before the start of the current
 * minute, hour or day.
 */
package com.torvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class filesHelpTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final filesHelp files = new filesHelp();

	/** Saves the file, then dates it back to the start of the current unit, less one millisecond. */
	private void savedJustBefore(int... fieldsToZero) {
		files.saveStopInfo("a.txt", "x", context);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		for (int field : fieldsToZero) {
			start.set(field, 0);
		}
		context.getFileStreamPath("a.txt").setLastModified(start.getTimeInMillis() - 1);
	}

	@Test
	public void aMissingFileIsExpiredAndReadsEmpty() {
		// A file that doesn't exist counts as expired and reads as the empty string.
		assertTrue(files.ifFileExpired("none.txt", "date", context));
		assertFalse(files.fileIsExists("none.txt", context));
		assertEquals("", files.getTxtFileInfo("none.txt", context));
	}

	@Test
	public void aFileJustSavedHasNotExpired() {
		files.saveStopInfo("a.txt", "今天", context);
		assertEquals("今天", files.getTxtFileInfo("a.txt", context));
		assertFalse(files.ifFileExpired("a.txt", "date", context));
		assertFalse(files.ifFileExpired("a.txt", "hour", context));
		assertFalse(files.ifFileExpired("a.txt", "minutes", context));
	}

	@Test
	public void eachUnitExpiresAtItsOwnBoundary() {
		savedJustBefore();
		assertTrue(files.ifFileExpired("a.txt", "minutes", context));
		savedJustBefore(Calendar.MINUTE);
		assertTrue(files.ifFileExpired("a.txt", "hour", context));
		savedJustBefore(Calendar.MINUTE, Calendar.HOUR_OF_DAY);
		assertTrue(files.ifFileExpired("a.txt", "date", context));
	}
}
