/*
 * Stops finger scrolling when disabled by refusing to intercept or consume touches. Children still
 * receive those touches, and scrollTo and smoothScrollTo keep working.
 */
package com.brarilin.glt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可关闭手动滚动的ScrollView, 关闭后仍可由代码滚动
 */
public class DisableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public DisableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches with the child views instead of taking over for a drag.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
