/*
 * Shows one of the dialog's overlays while the pattern view refuses input, then acts on it on the
 * main thread after a background pause. For the redraw or incorrect overlay it waits two seconds,
 * hides the overlay and turns input back on, and the redraw case also puts the redraw hint in the
 * header. For the saved overlay it enables Finish and leaves the overlay showing.
 */
package com.elnerio.android.lib.creditcard;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ResourceUtil;

final class DelayTask extends AsyncTask {
    final PatternCreateDialog owner;
    LinearLayout layout;

    public DelayTask(PatternCreateDialog owner, LinearLayout view) {
        super();
        this.owner = owner;
        layout = view;
    }

    private Void delay() {
        // There is no pause for the saved overlay, so Finish is enabled as soon as the task
        // completes.
        if (!layout.equals(owner.savedLayout)) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ignored) {
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] voids) {
        return delay();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (layout.equals(owner.redrawLayout)) {
            owner.hintText.setText(ResourceUtil
                    .getString(R.string.redraw_pattern_text));
            owner.patternView.enableInput();
        }
        if (layout.equals(owner.savedLayout)) {
            owner.finishButton.setEnabled(true);
        } else {
            layout.setVisibility(View.INVISIBLE);
            owner.patternView.enableInput();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // Input is disabled until onPostExecute.
        layout.setVisibility(View.VISIBLE);
        owner.patternView.disableInput();
    }
}
