package app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A settings page's toolbar icon. The caller's number says what it does: 6 (the settings page's
 * back icon) acts as the back key of the screen that holds the page.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final Fragment fragment;
    public final int action;

    public NavigationClickListener(Fragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 6) {
            fragment.requireActivity().onBackPressed();
        }
    }
}
