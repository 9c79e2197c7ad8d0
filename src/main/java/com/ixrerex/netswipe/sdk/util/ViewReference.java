package com.ixrerex.netswipe.sdk.util;

import android.text.NoCopySpan;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Span that ties a text to the view showing it without keeping the view alive. NoCopySpan keeps
 * it out of copies of the text.
 */
class ViewReference extends WeakReference<View> implements NoCopySpan {
   ViewReference(View view) {
      super(view);
   }
}
