/*
 * A span that removes itself from its spannable 1500 ms after it is constructed, which ends the
 * reveal of the character it covers. Being an UpdateLayout span, its removal makes the text layout
 * refresh.
 */
package com.ixrerex.netswipe.sdk.util;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.UpdateLayout;

class MaskRevealTimer extends Handler implements UpdateLayout, Runnable {
   private Spannable spannable;
   MaskingTransformation transformation;

   public MaskRevealTimer(Spannable spannable, MaskingTransformation transformation) {
      this.spannable = spannable;
      this.transformation = transformation;
      this.postAtTime(this, SystemClock.uptimeMillis() + 1500L);
   }

   public void run() {
      this.spannable.removeSpan(this);
   }
}
