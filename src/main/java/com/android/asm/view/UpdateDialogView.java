/*
 * Dialog view that asks whether to download a new version, with confirm and cancel buttons.
 * Exactly one button at a time is highlighted as focused. D-pad left and right switch the
 * highlight, and enter, centre or gamepad buttons confirm it. Both clicks and confirming keys end
 * in the same listener, so the caller handles both kinds of input in one place.
 */
package com.android.asm.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 询问是否下载新版本的对话框
 */
public class UpdateDialogView extends RelativeLayout {

	private Context context;

	private TextView messageView;

	private TextView confirmButton;

	private TextView cancelButton;

	/**
	 * Always one of the two buttons. Its purple highlight shows which choice a confirming key
	 * picks.
	 */
	private TextView focusedButton;

	/**
	 * Called with onAccept or onReject. A null listener makes every choice do nothing.
	 */
	UpdateChoiceListener listener;

	@SuppressWarnings("unused")
	private Handler handler;

	public UpdateDialogView(Context ctx, Handler h, UpdateChoiceListener l) {
		super(ctx);
		this.context = ctx;
		this.handler = h;
		this.listener = l;
		initViews();
	}

	private void switchFocus() {
		// Toggles to the other button, resets both to black text on white, then paints the focused
		// one with white text on purple.
		focusedButton = focusedButton == confirmButton ? cancelButton : confirmButton;
		confirmButton.setBackgroundColor(0xffffffff);
		confirmButton.setTextColor(0xff000000);
		cancelButton.setBackgroundColor(0xffffffff);
		cancelButton.setTextColor(0xff000000);
		focusedButton.setBackgroundColor(0xff6c11a6);
		focusedButton.setTextColor(0xffffffff);
	}

	public void initViews() {
		messageView = new TextView(context);
		confirmButton = new TextView(context);
		cancelButton = new TextView(context);

		this.setBackgroundColor(0xccccccCC);

		messageView.setText("检测到新版本，是否下载更新？");
		messageView.setTextSize(26);
		messageView.setTextColor(0xff000000);

		confirmButton.setText("更 新");
		confirmButton.setTextSize(24);
		confirmButton.setPadding(30, 10, 30, 10);
		confirmButton.setWidth(200);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextColor(0xff000000);
		// The confirm button's click goes to a ProgressClickListener built on this dialog.
		confirmButton.setOnClickListener(new ProgressClickListener(this));

		cancelButton.setText("放 弃");
		cancelButton.setTextSize(24);
		cancelButton.setPadding(30, 10, 30, 10);
		cancelButton.setWidth(200);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(0xff000000);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(layoutParams);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The message is centred horizontally, 180 pixels below the top.
		layoutParams.setMargins(30, 180, 30, 0);
		this.addView(messageView, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		confirmButton.setLayoutParams(layoutParams);
		cancelButton.setLayoutParams(layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Confirm sits at the bottom left and cancel at the bottom right, each 100 pixels in from
		// its side edge and 20 up from the bottom.
		layoutParams.setMargins(100, 50, 0, 20);
		this.addView(confirmButton, layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 50, 100, 20);
		this.addView(cancelButton, layoutParams);
		// Starting on cancel means the switchFocus call below moves the focus to confirm, so
		// "update" is the default choice.
		focusedButton = cancelButton;
		switchFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-up and repeat actions are consumed with no effect, so each press acts only once.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			switchFocus();
			break;
		default:
			// enter, d-pad center and gamepad buttons confirm the focused button
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| (keyCode >= KeyEvent.KEYCODE_BUTTON_A && keyCode <= KeyEvent.KEYCODE_BUTTON_MODE)
					|| (keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_16)) {
				if (listener != null) {
					// The focused button decides the choice, so confirming with a key matches
					// clicking the highlighted button.
					if (focusedButton == cancelButton) {
						listener.onReject();
					} else if (focusedButton == confirmButton) {
						listener.onAccept();
					}
				}
			}
			break;
		// Back and escape are swallowed, so the dialog cannot be dismissed without a choice.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			break;
		}
		// Returning true for every key keeps events from reaching any other view.
		return true;
	}

}
