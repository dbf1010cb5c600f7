/*
 * Opens the share screen for a 25-minute session with 3 days and checks its summary text. It then
 * either shares the summary and follows the success dialog until the screen closes, or cancels
 * back to home. The test server records every posted status, so the share is checked there, and
 * the cancel is checked by an empty list.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valrino.fitness.ServerTest;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShareActivityTest extends ServerTest {

	private static ShareActivity share() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		it.putExtra("exeTime", 25);
		it.putExtra("courseName", "晨间燃脂");
		it.putExtra("dayAll", 3);
		return Robolectric.buildActivity(ShareActivity.class, it).setup().get();
	}

	// the summary is shared on Weibo; success shows the dialog, closes it, and closes the screen later without holding the UI thread
	@Test
	public void sharesSummary() {
		ShareActivity share = share();
		// Calendar months start at 0.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String summary = "今天进行了晨间燃脂总共用时\n25分钟，" + month + "月共锻炼了3天。";
		assertTrue(texts(share).startsWith(summary));
		share.findViewById(R.id.share_ok).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("恭喜！微博已经分享成功！", ((TextView) dialog.findViewById(R.id.dilog_tv)).getText().toString());
		assertEquals(1, server.weiboStatuses().size());
		assertTrue(server.weiboStatuses().get(0).startsWith(summary));
		waitUntil(() -> !dialog.isShowing());
		// The screen is still open right after the dialog closes; it finishes only later.
		assertFalse(share.isFinishing());
		waitUntil(share::isFinishing);
	}

	// cancel goes home without sharing
	@Test
	public void cancelGoesHome() {
		ShareActivity share = share();
		share.findViewById(R.id.share_cancle).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
		// No status reached the server.
		assertEquals(Collections.emptyList(), server.weiboStatuses());
	}
}
