/*
 * Delayed task that shows the splash image. delayShowSplash posts it so the loading screen lasts
 * its minimum time.
 */
package com.android.asm.view;

class SplashRunnable implements Runnable {

    final SplashActivity activity;

    SplashRunnable(SplashActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.showSplashImage();
    }
}
