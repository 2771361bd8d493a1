/*
 * Both constructors are kept, so it can be built in code or inflated from a layout with
 * attributes.
 */
package com.ixlerio.app.widget.game.local;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The game player's WebView: the game page fills it and never scrolls, so scrolling and
 * over-scrolling are refused.
 */
public class ScrollLockedWebView extends WebView {
    public ScrollLockedWebView(Context context) {
        super(context);
    }

    public ScrollLockedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty, so any call, including the WebView's own, leaves the content where it is.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    /**
     * Returns without calling super, so no over-scroll is applied and the caller is told no
     * clamping happened.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }
}
