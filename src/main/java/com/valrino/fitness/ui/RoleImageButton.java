/*
 * Role button whose look follows focus. setImage stores a grey and a light drawable id plus a name
 * string id, and show switches between them on every focus change. Focused, the inflated view gets
 * the highlight background, the light image and a visible name with its own background. Unfocused,
 * the background is cleared, the grey image shows, and the name is hidden but keeps its space.
 */
package com.valrino.fitness.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.utils.DisplayUtil;

/**
 * A role button of the login screen, drawn like RoleAdapter draws a role: focused it shows the
 * light picture, the name and the highlight backgrounds; unfocused the grey picture, name hidden.
 */
public class RoleImageButton extends FrameLayout {

	private View mView;
	private ImageView mImage;
	private TextView mName;
	/**
	 * Resource ids that stay 0 until setImage is called.
	 */
	private int mGrey;
	private int mLight;
	private int mNameRes;

	public RoleImageButton(Context context) {
		this(context, null);
	}

	public RoleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DisplayUtil.getInstance().isResolution1080()) {
			// Inflated with attachToRoot false and then added by addView, so mView is the inflated
			// root itself, the view whose background show changes.
			mView = LayoutInflater.from(context).inflate(R.layout.role_dispaly_1, this, false);
		} else {
			mView = LayoutInflater.from(context).inflate(R.layout.role_dispaly, this, false);
		}
		addView(mView);
		mImage = (ImageView) mView.findViewById(R.id.rolebtn_iv1);
		mName = (TextView) mView.findViewById(R.id.rolebtn_tv);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * greyImage and lightImage are drawable ids, name a string id.
	 */
	public void setImage(int greyImage, int lightImage, int name) {
		mGrey = greyImage;
		mLight = lightImage;
		mNameRes = name;
		// Applies the new ids at once for the current focus state, so the button looks right
		// before any focus change happens.
		show(isFocused());
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		show(gainFocus);
	}

	private void show(boolean light) {
		if (light) {
			mView.setBackgroundResource(R.drawable.login_light);
			mImage.setImageResource(mLight);
			mName.setVisibility(View.VISIBLE);
			// The name text is set only while focused; unfocused, the name is hidden, so its text
			// does not need refreshing.
			mName.setText(mNameRes);
			mName.setBackgroundResource(R.drawable.login_xx);
		} else {
			// Resource 0 clears the highlight background.
			mView.setBackgroundResource(0);
			mImage.setImageResource(mGrey);
			mName.setVisibility(View.INVISIBLE);
		}
	}
}
