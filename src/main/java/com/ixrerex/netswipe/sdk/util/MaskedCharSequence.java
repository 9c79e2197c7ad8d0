/*
 * Wraps text shown by MaskingTransformation. charAt and length pass through unchanged, while
 * getChars, and so also subSequence and toString, write the mask character over positions that are
 * not revealed. Reveal ranges come from the MaskRevealTimer spans on the source.
 */
package com.ixrerex.netswipe.sdk.util;

import android.text.GetChars;
import android.text.Spanned;
import android.text.TextUtils;

class MaskedCharSequence implements GetChars, CharSequence {
   private CharSequence source;

   public MaskedCharSequence(CharSequence source) {
      this.source = source;
   }

   /**
    * Returns the unmasked character; only bulk reads through getChars are masked.
    */
   public char charAt(int pos) {
      return this.source.charAt(pos);
   }

   /**
    * Copies the raw characters first, then overwrites the masked positions in dest. Text of five
    * characters or fewer is never masked, because the loop bound length - 5 is then 0 or less.
    */
   public void getChars(int start, int end, char[] dest, int destoff) {
      TextUtils.getChars(this.source, start, end, dest, destoff);
      int transformations = 0;
      int[] starts = null;
      int[] ends = null;
      if(this.source instanceof Spanned) {
         Spanned spanned = (Spanned)this.source;
         MaskRevealTimer[] spans = spanned.getSpans(0, spanned.length(), MaskRevealTimer.class);
         transformations = spans.length;
         starts = new int[transformations];
         ends = new int[transformations];

         for(int i = 0; i < transformations; ++i) {
            // A timer only counts if its transformation is itself a span in the text; otherwise
            // its start and end stay 0, an empty range that reveals nothing.
            if(spanned.getSpanStart(spans[i].transformation) >= 0) {
               starts[i] = spanned.getSpanStart(spans[i]);
               ends[i] = spanned.getSpanEnd(spans[i]);
            }
         }
      }

      // Characters inside a reveal span and the last five of the whole text, e.g. " 1111", stay
      // visible; all others except spaces are masked.
      for(int pos = start; pos < Math.min(end, this.source.length() - 5); ++pos) {
         if(pos < -1 || pos >= -1) {
            boolean revealed = false;

            for(int i = 0; i < transformations; ++i) {
               if(pos >= starts[i] && pos < ends[i]) {
                  revealed = true;
                  break;
               }
            }

            if(!revealed && !MaskingTransformation.maskingDisabled) {
               // When masking is disabled, every character is left as copied.
               dest[pos - start + destoff] = dest[pos - start + destoff] != 32?MaskingTransformation.maskChar:32;
            }
         }
      }

   }

   public int length() {
      return this.source.length();
   }

   public CharSequence subSequence(int start, int end) {
      char[] buffer = new char[end - start];
      this.getChars(start, end, buffer, 0);
      return new String(buffer);
   }

   public String toString() {
      // Builds the string through getChars, so it returns the masked text.
      return this.subSequence(0, this.length()).toString();
   }
}
