/*
 * Sizes the camera preview and the card frame overlay before they are drawn. Until a preview size
 * exists and the container has been measured, it lets drawing proceed unchanged. It first resizes
 * the preview view to the camera's aspect ratio, cancelling the draw and waiting for another pass
 * whenever the layout params had to change. Once the params match, it removes itself, sizes the
 * overlay frame inside the preview and posts a task to attach the progress helper.
 */
package com.ixrerex.netswipe.sdk;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixrerex.netswipe.sdk.util.log.LogUtil;

class ScanCardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ScanCardActivity activity;

    ScanCardPreDrawListener(ScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // With no preview size yet, the view draws as is and the listener stays registered.
        if (this.activity.previewSize == null) {
            return true;
        } else {
            ViewGroup.MarginLayoutParams pl
                = (ViewGroup.MarginLayoutParams)
                    this.activity.previewView.getLayoutParams();

            // Before the container is measured its size is zero, so nothing can be computed yet.
            if (this.activity.previewContainer.getWidth() > 0
                    && this.activity.previewContainer.getHeight() > 0) {
                int newWidth;
                int newHeight;
                // In portrait the camera frame is turned, so the preview height is the container
                // width times previewSize.width over previewSize.height. A 1080 wide container
                // with a 1920x1080 preview gives 1080 * 1920 / 1080 = 1920.
                if (this.activity.mRotationManager.isPortrait()) {
                    if (pl.height != (int)((float)this.activity.previewContainer.getWidth()
                            * this.activity.previewSize.width
                            / this.activity.previewSize.height)) {
                        pl.height = (int)((float)
                            this.activity.previewContainer.getWidth()
                                * this.activity.previewSize.width
                                / this.activity.previewSize.height);
                        pl.width = this.activity.previewContainer.getWidth();
                        // A preview taller than the container gets negative margins that center it
                        // vertically: a 1920 high preview in a 1700 high container gives (1700 -
                        // 1920) / 2 = -110 at top and bottom.
                        if (pl.height > this.activity.previewContainer.getHeight()) {
                            int margin = (this.activity.previewContainer.getHeight() - pl.height) / 2;
                            pl.setMargins(0, margin, 0, margin);
                        }

                        this.activity.previewView.setLayoutParams(pl);
                        LogUtil.debug(
                            "ScanCardActivity",
                            "new layoutParams width=" + pl.width
                                + " height=" + pl.height);

                        // Returning false cancels this draw; the listener stays registered and
                        // checks again on the next pass with the new params.
                        return false;
                    }

                    // The sizes match, so the listener removes itself and the remaining work runs
                    // only once.
                    this.activity.previewView.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                    // The frame is inset by 6.75% of the preview width on each side. Its height
                    // starts from a 4:3 area of width * 0.75, with 13.8% of that area as the top
                    // and bottom margin. For a 1080 wide preview: side margin 72, top margin 111,
                    // frame 936 by 810 - 222 = 588.
                    int frameMarginInPixel = (int)(this.activity.previewView.getWidth()
                        * 0.0675);
                    int frameMarginTop = (int)(this.activity.previewView.getWidth()
                        * 0.75f * 0.138);
                    newWidth = this.activity.previewView.getWidth() - frameMarginInPixel * 2;
                    newHeight = (int)(this.activity.previewView.getWidth() * 0.75f - frameMarginTop * 2);
                } else {
                    // In landscape, a display turned from its natural orientation fixes the width
                    // and derives the height. Otherwise the height is fixed and the width derived.
                    if (this.activity.mRotationManager.isRotatedFromNatural()
                            && pl.height != (int)((float)this.activity.previewContainer.getWidth()
                            * this.activity.previewSize.height
                            / this.activity.previewSize.width)) {
                        // The height follows the container width at the camera's own aspect: a
                        // 1920 wide container with a 1920x1080 preview gives 1920 * 1080 / 1920 =
                        // 1080.
                        pl.height = (int)((float)
                            this.activity.previewContainer.getWidth()
                                * this.activity.previewSize.height
                                / this.activity.previewSize.width);
                        pl.width = this.activity.previewContainer.getWidth();
                        this.activity.previewView.setLayoutParams(pl);
                        LogUtil.debug(
                            "ScanCardActivity",
                            "new layoutParams width=" + pl.width
                                + " height=" + pl.height);

                        return false;
                    } else if (!this.activity.mRotationManager.isRotatedFromNatural()
                            && pl.width != (int)((float)this.activity.previewContainer.getHeight()
                            * this.activity.previewSize.width
                            / this.activity.previewSize.height)) {
                        // The width follows the container height: a 1080 high container with a
                        // 1920x1080 preview gives 1080 * 1920 / 1080 = 1920.
                        pl.width = (int)((float)
                            this.activity.previewContainer.getHeight()
                                * this.activity.previewSize.width
                                / this.activity.previewSize.height);
                        pl.height = this.activity.previewContainer.getHeight();
                        this.activity.previewView.setLayoutParams(pl);
                        LogUtil.debug(
                            "ScanCardActivity",
                            "new layoutParams width=" + pl.width
                                + " height=" + pl.height);

                        return false;
                    }

                    this.activity.previewView.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                    // The frame uses the same proportions measured from the height, with the 4:3
                    // width being height / 0.75. For a 1080 high preview: side margin 1440 *
                    // 0.0675 = 97, top margin 149, frame 1440 - 194 = 1246 by 1080 - 298 = 782.
                    int frameMarginInPixel = (int)(this.activity.previewView.getHeight()
                        / 0.75f * 0.0675);
                    int frameMarginTop = (int)(this.activity.previewView.getHeight()
                        * 0.138);
                    newHeight = this.activity.previewView.getHeight() - frameMarginTop * 2;
                    newWidth = (int)(this.activity.previewView.getHeight() / 0.75f - frameMarginInPixel * 2);
                }

                RelativeLayout.LayoutParams frameParams
                    = new RelativeLayout.LayoutParams(newWidth, newHeight);

                // The frame is centered in its RelativeLayout parent, so only its size needs to be
                // set.
                frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.activity.overlayView.setLayoutParams(frameParams);

                // Posting defers the attach until after this pre-draw pass instead of running it
                // inside it.
                this.activity.handler.post(new PreDrawLayoutTask(this));

                return true;
            } else {
                return true;
            }
        }
    }
}
