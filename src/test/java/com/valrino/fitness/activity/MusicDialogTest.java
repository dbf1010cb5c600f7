/*
 * Opens MusicDialog as the step screen does and picks list items. The Audio content provider,
 * registered under the media authority, supplies the device's audio files. Each pick is checked
 * through BgmDao, which keeps one music path per role and course.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import com.valrino.fitness.ServerTest;
import com.valrino.fitness.database.dao.BgmDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MusicDialogTest extends ServerTest {

	/** The device's audio files, as MediaStore lists them: one too small to count. */
	public static class Audio extends ContentProvider {
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are size in bytes, title, file path and duration in milliseconds.
			MatrixCursor c = new MatrixCursor(new String[] {"_size", "title", "_data", "duration"});
			c.addRow(new Object[] {4000000, "晨跑节拍", "/sdcard/Music/run.mp3", 185000});
			// At 2048 bytes this file is left out of the list, so list positions skip it.
			c.addRow(new Object[] {2048, "提示音", "/sdcard/Music/beep.mp3", 1000});
			c.addRow(new Object[] {3000000, "Slow Flow", "/sdcard/Music/flow.mp3", 3725000});
			return c;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** MusicDialog opened as StepAcitivity's music button opens it; the item at {@code position} picked. */
	static MusicDialog pick(String role, int courseId, int position) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MusicDialog.class);
		it.putExtra("courseId", courseId);
		it.putExtra("roleId", role);
		MusicDialog d = Robolectric.buildActivity(MusicDialog.class, it).setup().get();
		ListView list = d.findViewById(R.id.list_music);
		// Position 0 is the default track and device files follow in cursor order, so positions 1
		// and 2 are the first and third rows.
		list.performItemClick(list.getChildAt(position), position, position);
		return d;
	}

	static String chosen(String role, int courseId) {
		return new BgmDao(RuntimeEnvironment.getApplication()).queryBgm(role, courseId).getMusicPath();
	}

	// the default track and the device's audio files are listed with their length; a pick is saved and toasted
	@Test
	public void pickMusic() {
		// Registering the provider under the media authority makes the MediaStore queries reach
		// Audio.
		Robolectric.setupContentProvider(Audio.class, "media");
		MusicDialog d = pick("power", 1, 2);
		// Durations print as minutes:seconds without hours: 185000 ms is 3:05 and 3725000 ms is
		// 62:05.
		assertEquals("系统音乐\n3:00\n晨跑节拍\n3:05\nSlow Flow\n62:05\n", texts(d));
		assertEquals("/sdcard/Music/flow.mp3", chosen("power", 1));
		assertEquals("音乐已更新", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	// with no audio files the default track alone is offered; a new pick replaces the old one of that role and course only
	@Test
	public void picksPerRoleAndCourse() {
		// No provider is registered yet, so only the default is listed, and picking it stores
		// "default".
		assertEquals("系统音乐\n3:00\n", texts(pick("power", 1, 0)));
		assertEquals("default", chosen("power", 1));
		Robolectric.setupContentProvider(Audio.class, "media");
		pick("power", 1, 1);
		pick("slim", 1, 2);
		pick("power", 2, 0);
		assertEquals("/sdcard/Music/run.mp3", chosen("power", 1));
		assertEquals("/sdcard/Music/flow.mp3", chosen("slim", 1));
		// The later pick for power and course 2 leaves power's course 1 choice untouched.
		assertEquals("default", chosen("power", 2));
	}
}
