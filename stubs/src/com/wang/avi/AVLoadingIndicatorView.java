package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the AVLoadingIndicatorView library, which no registry here serves: the platform's
 * indeterminate spinner, shown and hidden the way the home page's overlays ask.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    /**
     * Only ProgressBar's own attributes are read from attrs, so the library's indicatorName and
     * indicatorColor settings have no effect here.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
