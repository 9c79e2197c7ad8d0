/*
 * Posted by PatternCheckDialog.scheduleHideRunnable to reset the pattern view 2 s after a wrong
 * pattern.
 */
package com.elnerio.android.lib.creditcard;

/**
 * Clears the drawn pattern.
 */
final class PatternHideRunnable implements Runnable {

    final PatternCheckDialog dialog;

    PatternHideRunnable(PatternCheckDialog patterncheckdialog) {
        super();
        dialog = patterncheckdialog;
    }

    @Override
    public final void run() {
        dialog.patternView.reset();
    }
}
