package app.game.local;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A touch on the plugin manager's backdrop, around its panel (which takes its own touches):
 * dismisses the window once the finger lifts.
 */
public final class PopupTouchListener implements View.OnTouchListener {
    public final PopupWindow[] window;

    public PopupTouchListener(PopupWindow[] window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ClosePopupClickListener.dismiss(window);
        }
        return true;
    }
}
