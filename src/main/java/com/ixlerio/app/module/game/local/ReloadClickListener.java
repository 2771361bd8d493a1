/*
 * Restarts the page load from the reload button: it restores the intro text and its blue colour,
 * hides the button, resets the progress state through showLoadProgress, and reloads the WebView.
 */
package com.ixlerio.app.module.game.local;

import android.view.View;

import com.ixlerio.app.R;

public final class ReloadClickListener implements View.OnClickListener {
    public final GamePlayerWebViewActivity activity;

    public ReloadClickListener(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        GamePlayerWebViewActivity activity = this.activity;
        activity.introText.setText(activity.getIntent().getExtras().getString("shortIntro"));
        activity.introText.setTextColor(activity.getResources().getColor(R.color.blue));
        activity.reloadButton.setVisibility(View.GONE);
        activity.showLoadProgress();
        activity.webView.reload();
    }
}
