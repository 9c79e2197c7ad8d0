/*
 * Feeds device orientation readings to the activity's rotation manager. When the reading changes
 * the current orientation under the PSEUDO lock mode, the activity applies its pseudo rotation
 * from the previous orientation. When the device newly enters landscape or inverted landscape
 * while a camera is open, a task is posted to restart the preview.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.view.OrientationEventListener;

import com.ixrerex.netswipe.sdk.enums.OrientationLock;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;

class ScanCardOrientationListener
        extends OrientationEventListener {
    final ScanCardActivity activity;

    ScanCardOrientationListener(ScanCardActivity activity, Context mContext, int mRate) {
        super(mContext, mRate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN is reported when the device lies roughly flat and carries no angle,
        // so the reading is dropped.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // The orientation is captured before the update so a change can be detected afterwards.
        ScreenOrientation oldOrientation = activity.mRotationManager.getCurrentOrientation();
        activity.mRotationManager.onOrientationChanged(orientation);

        if (!activity.mRotationManager.isCurrentOrientation(oldOrientation)) {
            if (activity.mRotationManager.isLockMode(OrientationLock.PSEUDO)) {
                this.activity.applyPseudoRotation(oldOrientation);
            }
        }

        // Only a switch into either landscape triggers a restart; moving into portrait does not.
        if ((oldOrientation != ScreenOrientation.INVERTED_LANDSCAPE && this.activity.mRotationManager.getCurrentOrientation() == ScreenOrientation.INVERTED_LANDSCAPE)
                || (oldOrientation != ScreenOrientation.LANDSCAPE &&
                this.activity.mRotationManager.getCurrentOrientation() == ScreenOrientation.LANDSCAPE)) {
            if (this.activity.camera != null) {
                this.activity.handler.post(new OrientationLayoutRefreshTask(this));
            }
        }
    }
}
