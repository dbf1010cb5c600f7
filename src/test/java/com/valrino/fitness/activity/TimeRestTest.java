/*
 * Checks the rest screen shown between two steps of course 14: three tips drawn from the asset
 * files, the 30 s needle, the countdown, the music service, and what the needle's end or Back
 * opens. The countdown runs on a real Timer, so countShows polls in real time while idling the
 * main looper, and needleEnds finishes the needle without waiting. A final loop draws tips many
 * times to check that every line of a file can come up.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.valrino.fitness.database.dao.TipDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TimeRestTest extends SessionTest {

	/** The rest screen after the first step of the yoga course. */
	static TimeRest rest() throws Exception {
		// Tile 1 of course 14; counting it down to 0 opens the rest.
		ExerciseNoActivity e = exercise(14, 1);
		tickTo(e, 0);
		return next(e, TimeRest.class);
	}

	/** Waits (in real time: the rest counts with a Timer) until the count shows {@code text}. */
	static void countShows(TimeRest r, String text) throws InterruptedException {
		TextView count = r.findViewById(R.id.time_rest_tv);
		for (int i = 0; !count.getText().toString().equals(text); i++) {
			// 200 polls of 100 ms give up after about 20 s.
			assertTrue("no " + text, i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** The tips of an assets file: its lines. */
	static List<String> tips(String file) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(file), "UTF-8"))) {
			// Blank lines are not tips.
			return in.lines().filter(l -> !l.isEmpty()).collect(Collectors.toList());
		}
	}

	static String text(TimeRest r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	// the rest shows a tip of each kind (any of a file's tips can come up), turns its needle over 30 s while counting down, keeps the music and then opens the next step
	@Test
	public void restBetweenSteps() throws Exception {
		TimeRest r = rest();
		assertTrue(tips("Health.txt").contains(text(r, R.id.rest_txt_health)));
		assertTrue(tips("Diet.txt").contains(text(r, R.id.rest_txt_diet)));
		assertTrue(tips("LoseWeight.txt").contains(text(r, R.id.rest_txt_lose_weight)));
		Animation needle = r.findViewById(R.id.time_rest_iv).getAnimation();
		assertTrue(needle instanceof RotateAnimation);
		assertEquals(30000, needle.getDuration());
		// The first tick, which proves the Timer is running.
		countShows(r, "29秒");
		// The first started service belongs to the exercise, so it is skipped.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the exercise's
		Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(6, music.getIntExtra("cateId", 0));
		assertEquals("default", music.getStringExtra("musicPath"));

		needleEnds(r);
		ExerciseNoActivity e = next(r, ExerciseNoActivity.class);
		assertEquals("下犬式", ((TextView) e.findViewById(R.id.exe_no_title_tv01)).getText().toString());
		// The exercise time carries over from the first step to the next.
		assertEquals(60, e.getIntent().getIntExtra("exeTime", 0));
		Set<String> drawn = new HashSet<String>();
		// 150 random draws are expected to reach every health tip.
		for (int i = 0; i < 150; i++) {
			drawn.add(new TipDao(r).queryTipByType("Health").getContent());
		}
		assertEquals(new HashSet<String>(tips("Health.txt")), drawn);
	}

	// Back is ignored for the first 10 s, then ends the session; the needle ending afterwards opens nothing
	@Test
	public void backAfterTenSeconds() throws Exception {
		TimeRest r = rest();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// At 30 s left, nothing may open yet.
		r.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertNull(shadowOf(r).getNextStartedActivity());
		// 19 left means 11 s have passed, beyond the 10 s block.
		countShows(r, "19秒");
		r.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(60, next(r, ExerciseEndActivity.class).getIntent().getIntExtra("exeTime", 0));
		needleEnds(r);
		// The session has already ended, so the needle's end starts no further step.
		assertNull(shadowOf(r).getNextStartedActivity());
	}
}
