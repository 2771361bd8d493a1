package tasks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

/**
 * Follows the game player's progress bar animation: once it has run to 100 the page is loaded,
 * and the loading cover over the game goes away.
 */
public final class ProgressAnimationListener extends AnimatorListenerAdapter {
    public final GamePlayerWebViewActivity activity;
    public final int progress;

    public ProgressAnimationListener(GamePlayerWebViewActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (progress == 100 && !activity.pageLoading) {
            activity.overlayLayout.setVisibility(View.GONE);
        }
    }
}
