/*
 * Receives the user's choice from the update dialog, whether it came from a button click or a
 * confirming key.
 */
package com.android.asm.view;

public interface UpdateChoiceListener {
	public void onReject();

	public void onAccept();
}
