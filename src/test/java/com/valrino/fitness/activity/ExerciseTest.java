/*
 * Runs exercise sessions screen by screen on the inherited session helpers. exercise opens a step,
 * tickTo advances its countdown, restAfter passes through the rest screen to the next step, and
 * next returns the screen started after the given one. The yoga course 14 has three steps of one
 * group each, while course 2 gives every step two groups. homeAndBack and backFromHome check that
 * a trip to the background neither changes what is shown nor counts a step twice.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.valrino.fitness.common.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ExerciseTest extends SessionTest {

	static String group(ExerciseNoActivity e) {
		// Splits all texts on newlines. The first line is the step title and the second its group
		// counter, so at least two lines must be shown.
		String[] lines = texts(e).split("\n");
		return lines[0] + " " + lines[1];
	}

	/** The screen that {@code from} started, sent to the background by Home and brought back: it shows the same. */
	static <T extends Activity> T homeAndBack(Activity from, Class<T> type) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, it).setup();
		String shown = texts(c.get());
		// This lifecycle sequence is what pressing Home and returning does to the activity,
		// without recreating it.
		c.pause().stop().restart().start().resume();
		assertEquals(shown, texts(c.get()));
		return c.get();
	}

	// a step plays its frames with title, group and text, starts the music, counts 60 s down with the bar and the 30/20 s reminders; rests, the next steps, then the end
	@Test
	public void exerciseSteps() throws Exception {
		ExerciseNoActivity e = exercise(14, 1);
		assertEquals("猫式伸展\n第1/1组\n四点跪姿，吸气时塌腰抬头。呼气时拱背低头，动作缓慢。\n", texts(e));
		AnimationDrawable frames = (AnimationDrawable) ((ImageView) e.findViewById(R.id.exe_no_gifPlay)).getDrawable();
		assertEquals(3, frames.getNumberOfFrames());
		// Three frames of 400, 300 and 400 ms, so one loop of the animation takes 1100 ms.
		assertEquals(400 + 300 + 400, frames.getDuration(0) + frames.getDuration(1) + frames.getDuration(2));
		Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.valrino.fitness.service.MUSIC_SERVICE", music.getAction());
		assertEquals(6, music.getIntExtra("cateId", 0));
		assertEquals("default", music.getStringExtra("musicPath"));

		tickTo(e, 30);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimeDialog && ShadowDialog.getLatestDialog().isShowing());
		// At the 30-second mark the bar is 30 × 7 = 210 pixels wide.
		assertEquals(30 * 7, e.findViewById(R.id.exe_no_pro_iv).getLayoutParams().width);
		tickTo(e, 28);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tickTo(e, 20);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		e = restAfter(e);
		assertEquals("下犬式 第1/1组", group(e));
		e = restAfter(e);
		assertEquals("树式 第1/1组", group(e));
		tickTo(e, 0);
		// Three 60-second steps add up to the 180 seconds passed on to the end screen.
		assertEquals(180, next(e, ExerciseEndActivity.class).getIntent().getIntExtra("exeTime", 0));
		assertEquals("com.valrino.fitness.service.MUSIC_SERVICE", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
	}

	// each step runs its groups (minutes) before the next, wrapping past the last step to the first; Back ends the session
	@Test
	public void groupsWrapAndBack() throws Exception {
		ExerciseNoActivity e = exercise(2, 2);
		assertEquals("平板支撑 第1/2组", group(e));
		e = restAfter(e);
		assertEquals("平板支撑 第2/2组", group(e));
		e = restAfter(e);
		assertEquals("卷腹 第1/2组", group(e));
		tickTo(e, 45);
		e.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 135 = two full 60-second groups of the first step plus the 15 seconds run before Back at
		// 45 left.
		assertEquals(135, next(e, ExerciseEndActivity.class).getIntent().getIntExtra("exeTime", 0));
	}

	// after Home and back, with or without a camera, a step is shown and counted once: the yoga course still runs its three steps
	@Test
	public void backFromHome() throws Exception {
		for (boolean camera : new boolean[] {false, true}) {
			// HAS_CAMERA is static and decides which exercise screen the step button starts, so
			// each pass sets it before choosing the course.
			CommonData.HAS_CAMERA = camera;
			Class<? extends Activity> type = camera ? ExerciseCamera.class : ExerciseNoActivity.class;
			StepAcitivity a = steps(choose(14));
			a.findViewById(R.id.step_iv01).performClick();
			Activity e = homeAndBack(a, type);
			tickTo(e, 0);
			TimeRest r = next(e, TimeRest.class);
			needleEnds(r);
			e = homeAndBack(r, type);
			assertTrue(texts(e).startsWith("下犬式\n第1/1组"));
			tickTo(e, 0);
			// A rest rather than the end screen follows the second step, so the third step is
			// still to come and no step was counted twice.
			assertEquals(TimeRest.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
