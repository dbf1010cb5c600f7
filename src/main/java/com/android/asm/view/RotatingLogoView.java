/*
 * Image view that shows an icon over a background image and can spin the icon around its centre
 * until told to stop.
 */
package com.android.asm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * spinning logo
 */
public class RotatingLogoView extends ImageView {

	public RotatingLogoView(Context ctx, Bitmap icon, Bitmap background) {
		super(ctx);
		setBackgroundDrawable(new BitmapDrawable(background));
		setImageDrawable(new BitmapDrawable(icon));
	}

	public void startSpinning() {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		set.setFillAfter(true);
		set.setFillEnabled(true);
		// The pivot is at half the view's own width and height, so the image turns in place.
		final RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1500L);
		rotate.setFillAfter(true);
		// One turn takes 1.5 seconds and repeats forever until stopSpinning clears the animation.
		rotate.setRepeatCount(Animation.INFINITE);
		// This replaces the decelerate interpolator set above. The set shares its interpolator
		// with its children, so each turn runs at a steady speed.
		set.setInterpolator(new LinearInterpolator());
		set.addAnimation(rotate);
		startAnimation(set);
	}

	public void stopSpinning() {
		clearAnimation();
	}

}
