/*
 * Delayed task that adds a banner image to the splash screen and from then on lets the player skip
 * to the game.
 */
package com.android.asm.view;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.asm.update.ResourceLoader;

class LogoRunnable implements Runnable {

    final SplashActivity activity;

    LogoRunnable(SplashActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        Bitmap banner = ResourceLoader.loadBitmap(activity, "o/eg.p");
        imageView.setImageBitmap(banner);
        // The banner sits in a 300 by 80 pixel box in the bottom right corner, 30 pixels from the
        // right edge and 60 from the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 80);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 30, 60);
        activity.rootLayout.addView(imageView, layoutParams);
        // Only after this flag is set do key presses, with no dialog open, and touches launch the
        // game.
        activity.skipEnabled = true;
    }
}
