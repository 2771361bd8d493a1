/*
 * Has only the code constructor, so it can be created in code but not inflated from a layout.
 */
package com.ixlerio.app.widget;

import android.content.Context;
import android.view.View;

/**
 * The game player's touchpadView: the player names it and leaves it unset; nothing of it is
 * called.
 */
public class TouchpadView extends View {
    public TouchpadView(Context context) {
        super(context);
    }
}
