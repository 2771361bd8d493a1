package app.settings;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A toolbar's navigation icon. The caller's number says what it does: 6 (the settings page's back
 * icon) acts as the back key of the screen that holds the page; 9 (the sign-in screen's close
 * icon) closes that screen.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final Fragment fragment;
    public final Activity activity;
    public final int action;

    public NavigationClickListener(Fragment fragment, int action) {
        this.fragment = fragment;
        this.activity = null;
        this.action = action;
    }

    public NavigationClickListener(Activity activity, int action) {
        this.fragment = null;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 6) {
            fragment.requireActivity().onBackPressed();
        } else if (action == 9) {
            activity.finish();
        }
    }
}
