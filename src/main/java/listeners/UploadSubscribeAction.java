/*
 * Writes a debug log line with the size of the fragment's gameList when the subscription starts;
 * it changes no state.
 */
package listeners;

import android.util.Log;

import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import rx.functions.Action0;

/** Runs when GameUploadThread's submit starts (action 0): notes it in the log. */
public final class UploadSubscribeAction implements Action0 {
    public final HomeLocalGameFragment fragment;
    public final int action;

    public UploadSubscribeAction(HomeLocalGameFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void call() {
        Log.d("GameUploadThread", "submitting a game, " + fragment.gameList.size() + " in the list");
    }
}
