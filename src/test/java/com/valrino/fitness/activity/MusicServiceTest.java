/*
 * Tests MusicService through the intent the exercise screen starts it with, resolving that intent
 * through the manifest first. Every MediaPlayer the shadow creates is collected in order, so
 * players.get(n) is the nth player the service made. The tests check which track each player is
 * given, that it loops and plays, and that destroying the service releases it.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.valrino.fitness.common.CommonData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class MusicServiceTest extends SessionTest {

	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void media() {
		// Each data source reports 180000 ms and no preparation delay, so players can reach the
		// started state without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(180000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The service the manifest resolves the intent to, as the system does. */
	static String resolve(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	static ServiceController<MusicService> run(Intent intent) {
		assertEquals(MusicService.class.getName(), resolve(intent));
		// Runs onCreate and then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
	}

	/** The intent ExerciseNoActivity starts the music with. */
	static Intent music(int cateId, String musicPath) {
		Intent it = new Intent("com.valrino.fitness.service.MUSIC_SERVICE");
		// Setting the package keeps this action intent from being an implicit service intent,
		// which startService rejects on current Android.
		it.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		it.putExtra("cateId", cateId);
		it.putExtra("musicPath", musicPath);
		return it;
	}

	static ShadowMediaPlayer playing(MediaPlayer mp) {
		assertTrue(mp.isLooping());
		assertEquals(State.STARTED, shadowOf(mp).getState());
		return shadowOf(mp);
	}

	// the exercise starts the music by its action: the yoga track loops; Back stops the service, which releases it
	@Test
	public void musicOfASession() throws Exception {
		ExerciseNoActivity e = exercise(14, 1);
		ServiceController<MusicService> service = run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(R.raw.onebyone, playing(players.get(0)).getSourceResId());
		assertTrue(CommonData.IS_SERVICE_START);

		e.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MusicService.class.getName(), resolve(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()));
		// Robolectric only records stopService, so the test destroys the service itself to reach
		// the release.
		service.destroy();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertFalse(CommonData.IS_SERVICE_START);
	}

	// a chosen file that exists plays; a missing one or the default gives raw/course outside category 6; a second start while playing is ignored
	@Test
	public void chosenOrBundledTrack() throws Exception {
		File song = File.createTempFile("song", ".mp3");
		Files.write(song.toPath(), new byte[20000]);
		ServiceController<MusicService> service = run(music(2, song.getPath()));
		// A source resource id of 0 means the player was given a file path, not a raw resource.
		assertEquals(0, playing(players.get(0)).getSourceResId());
		run(music(6, "default"));
		// There is still one player, because the second start came while music was playing and
		// created none.
		assertEquals(1, players.size());
		service.destroy();

		run(music(2, song.getPath() + ".gone")).destroy();
		run(music(3, "default"));
		// players[1] is the missing file's fallback and players[2] the default track of category
		// 3; both get raw/course.
		assertEquals(R.raw.course, shadowOf(players.get(1)).getSourceResId());
		assertEquals(R.raw.course, playing(players.get(2)).getSourceResId());
		song.delete();
	}

	// a playback error hands over to the bundled track, which stopping the service then stops and releases
	@Test
	public void errorFallsBack() throws Exception {
		ServiceController<MusicService> service = run(music(3, "default"));
		// The error listener makes the service create a second player with raw/course and start
		// it.
		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(R.raw.course, shadowOf(players.get(1)).getSourceResId());
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
		service.destroy();
		assertEquals(State.END, shadowOf(players.get(1)).getState());
	}
}
