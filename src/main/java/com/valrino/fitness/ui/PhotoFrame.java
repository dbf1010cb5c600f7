/*
 * Inflates one of two tile layouts, using the _1 variant when DisplayUtil reports 1080. Text and
 * image calls then go straight to the inner TextView and ImageView. Inner views cannot take focus,
 * so the frame itself is the single focus and click target.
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
 * An album tile of the plan screen: the picture Album draws (photo and weight) with the record
 * date as text. Focusable, so Album can enlarge the focused tile.
 */
public class PhotoFrame extends FrameLayout {

	private ImageView mImage;
	private TextView mText;

	public PhotoFrame(Context context) {
		this(context, null);
	}

	public PhotoFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DisplayUtil.getInstance().isResolution1080()) {
			// attachToRoot true makes the inflated root a child of this frame, so the findViewById
			// calls below search inside it.
			LayoutInflater.from(context).inflate(R.layout.photo_frame_1, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.photo_frame, this, true);
		}
		mImage = (ImageView) findViewById(R.id.photo_frame_iv);
		mText = (TextView) findViewById(R.id.photo_frame_txt);
		// Blocking descendant focus keeps key focus on the whole tile instead of an inner view.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setFocusable(true);
		setClickable(true);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}

	/**
	 * TextView.setTextSize takes scaled pixels (sp), not raw pixels.
	 */
	public void setTextSize(float size) {
		mText.setTextSize(size);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImage.setImageBitmap(bitmap);
	}
}
