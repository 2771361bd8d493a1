package app.game.local;

import android.view.MotionEvent;
import android.view.View;

/** The plugin manager window's touch interceptor: lets every touch through to the window's views. */
public final class PopupTouchInterceptor implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
