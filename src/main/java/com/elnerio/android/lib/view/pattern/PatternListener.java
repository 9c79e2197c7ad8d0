package com.elnerio.android.lib.view.pattern;

import java.util.List;

/**
 * Receives what the user does on a PatternView.
 */
public interface PatternListener {

    /**
     * The finger left the view after touching at least one cell. The list holds the touched cells
     * in order, as Integers 0 to 8 (row * 3 + column); patternToString turns it into the PIN.
     */
    void onPatternDetected(List cells);

    /**
     * A new stroke reached its first cell.
     */
    void onPatternStarted();

    /**
     * A touch cleared the previous drawing, or the system cancelled the stroke.
     */
    void onPatternCleared();
}
