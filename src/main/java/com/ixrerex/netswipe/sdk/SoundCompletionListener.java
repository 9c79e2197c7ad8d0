package com.ixrerex.netswipe.sdk;

import android.media.MediaPlayer;

/**
 * Frees the player once the success sound has played.
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final ScanCardPreviewCallback outer;

    SoundCompletionListener(ScanCardPreviewCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
