/*
 * Shows an overlay for 2 s with pattern input disabled while a background thread waits. Afterwards
 * only the wrong-pattern overlay is hidden and input re-enabled, so the blocked overlay stays up.
 */
package com.elnerio.android.lib.creditcard;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Task for bad pattern indicator.
 */
final class PatternProgressTask extends AsyncTask {
    LinearLayout progressLayout;
    final PatternCheckDialog owner;

    public PatternProgressTask(PatternCheckDialog patterncheckdialog, LinearLayout linearlayout) {
        super();
        owner = patterncheckdialog;
        progressLayout = linearlayout;
    }

    private static Void pause() {
        try {
            // An interruption just ends the wait early, and the overlay steps after it still run.
            Thread.sleep(2000L);
        } catch (InterruptedException interruptedexception) {

        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return pause();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The comparison is with the dialog's incorrectLayout, so a task for blockedLayout leaves
        // input disabled.
        if (progressLayout.equals(owner.incorrectLayout)) {
            owner.patternView.enableInput();
            progressLayout.setVisibility(View.INVISIBLE);
        }
        super.onPostExecute(obj);
    }

    @Override
    protected final void onPreExecute() {
        progressLayout.setVisibility(View.VISIBLE);
        owner.patternView.disableInput();
    }
}
