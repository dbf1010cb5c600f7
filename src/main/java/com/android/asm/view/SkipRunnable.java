/*
 * Timed fallback: shows the splash image unless a dialog or progress view is still on screen.
 */
package com.android.asm.view;

class SkipRunnable implements Runnable {
    final SplashActivity activity;

    SkipRunnable(SplashActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        if (activity.currentView == null) {
            activity.showSplashImage();
        }
    }
}
