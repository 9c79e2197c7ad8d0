/*
 * ScrollView whose scrolling can be switched off. While mScrollable is false it never steals
 * touches from its children and refuses the initial down event itself, so no drag can begin. Any
 * other action still goes to ScrollView.
 */
package com.ralnonex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class RalnonexScrollView extends ScrollView {

    private boolean mScrollable = true;

    public RalnonexScrollView(Context context) {
        super(context);
    }

    public RalnonexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RalnonexScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getIsScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning false for the down event makes the framework stop delivering the rest of
            // that gesture to this view.
            return mScrollable && super.onTouchEvent(ev);
        default:
            return super.onTouchEvent(ev);
        }
    }

    public void setIsScrollable(boolean isScrollable) {
        this.mScrollable = isScrollable;
        // Jumps back to the top on every call, whether scrolling is being enabled or disabled.
        this.scrollTo(0, 0);
    }
}
