/*
 * Step tile that inflates the _1 or the plain layout according to the DisplayUtil 1080 flag, and
 * fills picture and caption together through setImage. Inner views cannot take focus, so the tile
 * itself is the single focus and click target.
 */
package com.valrino.fitness.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrino.fitness.activity.R;
import com.valrino.fitness.utils.DisplayUtil;

/**
 * A step tile: the step's picture with its name under it. Focusable and clickable.
 */
public class StepImage extends FrameLayout {

	private ImageView mImage;
	private TextView mName;

	public StepImage(Context context) {
		this(context, null);
	}

	public StepImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DisplayUtil.getInstance().isResolution1080()) {
			LayoutInflater.from(context).inflate(R.layout.step_dispaly_1, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.step_dispaly, this, true);
		}
		// These views exist only after the inflate call above has attached the layout to this
		// frame.
		mImage = (ImageView) findViewById(R.id.step_display_iv1);
		mName = (TextView) findViewById(R.id.step_display_tv);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * Picture and name are always set together; a null bitmap clears the image.
	 */
	public void setImage(Bitmap bitmap, String name) {
		mImage.setImageBitmap(bitmap);
		mName.setText(name);
	}
}
