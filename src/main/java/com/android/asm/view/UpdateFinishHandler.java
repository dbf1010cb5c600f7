/*
 * Handles Cancel in the download progress view. It stops any running download, removes the view
 * and falls back to the resource upgrade, so the game can still start.
 */
package com.android.asm.view;

class UpdateFinishHandler implements ProgressActionListener {

    final SplashActivity activity;

    UpdateFinishHandler(SplashActivity a) {
        activity = a;
    }

    @Override
    public void onCancel() {
        if (activity.downloadTask != null) {
            activity.downloadTask.cancel();
        }
        activity.removeCurrentView(activity.currentView);
        activity.startUpgrade();
    }
}
