package app.game.local;

import android.view.View;
import android.widget.PopupWindow;

/** The plugin manager's close icon: dismisses the window held in the one-slot holder and empties it. */
public final class ClosePopupClickListener implements View.OnClickListener {
    public final PopupWindow[] window;

    public ClosePopupClickListener(PopupWindow[] window) {
        this.window = window;
    }

    public static void dismiss(PopupWindow[] window) {
        if (window[0] != null) {
            window[0].dismiss();
            window[0] = null;
        }
    }

    @Override
    public void onClick(View v) {
        dismiss(window);
    }
}
