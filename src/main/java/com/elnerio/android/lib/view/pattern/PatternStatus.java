package com.elnerio.android.lib.view.pattern;

/**
 * How a finished pattern is shown: green when the server or the confirmation accepted it, red
 * when not.
 */
public enum PatternStatus {
    Correct,
    Wrong
}
