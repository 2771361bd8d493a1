/*
 * Sends the removal to the server through ApiClient's service, with the device id from preferences
 * and the fragment's current game count as text.
 */
package listeners;

import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import common.ErrorAction;
import network.ApiClient;
import okhttp3.ResponseBody;
import util.PrefsUtils;

/**
 * Run on its own thread once a game is deleted: tells the server, which heard of the game from
 * GameUploadThread, that it left the list, with the number of games left.
 */
public final class DeleteGameRunnable implements Runnable {
    public final HomeLocalGameFragment fragment;
    public final long gameId;

    public DeleteGameRunnable(HomeLocalGameFragment fragment, long gameId) {
        this.fragment = fragment;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        // Subscribing is what sends the request, since the Observable does nothing until then. The
        // response body is only closed, and failures go to ErrorAction with code 16.
        ApiClient.getService().removeLocalGame((int) gameId, PrefsUtils.getString("DEVICE_UUID", ""), fragment.countGames() + "")
                .subscribe(ResponseBody::close, new ErrorAction(16));
    }
}
