/*
 * Shows text masked through MaskedCharSequence and briefly reveals each character typed one at a
 * time. getTransformation must run before onTextChanged can act, because it attaches the
 * ViewReference span that onTextChanged looks for. onTextChanged then covers the new character
 * with a MaskRevealTimer, which removes itself after 1500 ms. Losing focus removes all reveals at
 * once. The mask character and the disabled flag are static, so they apply to every field.
 */
package com.ixrerex.netswipe.sdk.util;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.View;

public class MaskingTransformation implements TextWatcher, TransformationMethod {
   /**
    * Written over each masked position by every MaskedCharSequence.
    */
   static char maskChar = 8226;
   /**
    * Read each time getChars runs, so a change shows on the next redraw of any masked field.
    */
   static boolean maskingDisabled = false;
   private static MaskingTransformation instance;

   public static MaskingTransformation getInstance() {
      MaskingTransformation transformation;
      if(instance != null) {
         transformation = instance;
      } else {
         transformation = new MaskingTransformation();
         instance = transformation;
      }

      return transformation;
   }

   /**
    * Removes every reveal span, so the whole text renders masked on its next draw.
    */
   private static void removeMaskSpans(Spannable spannable) {
      MaskRevealTimer[] spans = spannable.getSpans(0, spannable.length(), MaskRevealTimer.class);

      for(int i = 0; i < spans.length; ++i) {
         spannable.removeSpan(spans[i]);
      }

   }

   public static void setMaskingDisabled(boolean isDisabled) {
      maskingDisabled = isDisabled;
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   /**
    * Leaves exactly one fresh ViewReference so onTextChanged can find the view. Pending reveals
    * are dropped, so the new rendering starts fully masked.
    */
   public CharSequence getTransformation(CharSequence source, View view) {
      if(source instanceof Spannable) {
         Spannable spannable = (Spannable)source;
         ViewReference[] spans = spannable.getSpans(0, spannable.length(), ViewReference.class);

         int i;
         for(i = 0; i < spans.length; ++i) {
            spannable.removeSpan(spans[i]);
         }

         removeMaskSpans(spannable);
         spannable.setSpan(new ViewReference(view), 0, 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      return new MaskedCharSequence(source);
   }

   public void afterTextChanged(Editable s) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
      if(s instanceof Spannable) {
         Spannable spannable = (Spannable)s;
         ViewReference[] spans = spannable.getSpans(0, s.length(), ViewReference.class);
         if(spans.length != 0) {
            View view = null;

            // Uses the first ViewReference whose get() returns non-null.
            for(int i = 0; view == null && i < spans.length; ++i) {
               view = spans[i].get();
            }

            // With no view, getTransformation has not tagged this text, so nothing is revealed.
            // Deletions (count 0) leave existing reveals in place.
            if(view != null && count > 0) {
               removeMaskSpans(spannable);
               // Only a single typed character is revealed, so pasted text stays masked. The
               // reveal never grows with later typing.
               if(count == 1) {
                  spannable.setSpan(new MaskRevealTimer(spannable, this), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
            }
         }
      }

   }

   public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
      // Gaining focus changes nothing.
      if(!focused && sourceText instanceof Spannable) {
         removeMaskSpans((Spannable)sourceText);
      }

   }
}
