package l0;

import android.app.Activity;
import android.view.View;

/**
 * A toolbar's navigation icon. The caller's number says what it does: 9 (the sign-in screen's
 * close icon) closes the screen.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public NavigationClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 9) {
            activity.finish();
        }
    }
}
