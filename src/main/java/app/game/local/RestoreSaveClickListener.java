package app.game.local;

import android.content.DialogInterface;
import android.util.Log;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.FileUtils2;
import util.ToastUtils;

/**
 * The restore-a-save dialog's OK button of a URL game: on its own thread, copies the save files
 * the game's location serves in save/ (config, global and the slots file1 to file20, .rmmzsave for
 * an MZ game and .rpgsave otherwise) into savePath, and tells how many it copied.
 */
public final class RestoreSaveClickListener implements DialogInterface.OnClickListener, Runnable {
    public static final int SLOTS = 20;

    public final LocalGameEntity game;
    public final HomeLocalGameFragment fragment;
    public final String savePath;

    public RestoreSaveClickListener(LocalGameEntity game, HomeLocalGameFragment fragment, String savePath) {
        this.game = game;
        this.fragment = fragment;
        this.savePath = savePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(this).start();
    }

    @Override
    public void run() {
        String location = game.getLocation();
        String saves = (location.endsWith("/") ? location : location + "/") + "save/";
        String ext = game.getGameType() == LocalGameEntity.GAME_TYPE_MZ ? ".rmmzsave" : ".rpgsave";
        OkHttpClient client = new OkHttpClient();
        int copied = 0;
        for (int slot = -1; slot <= SLOTS; slot++) {
            String name = (slot == -1 ? "config" : slot == 0 ? "global" : "file" + slot) + ext;
            try (Response response = client.newCall(new Request.Builder().url(saves + name).build()).execute()) {
                if (response.isSuccessful() && FileUtils2.writeBytes(savePath + "/" + name, response.body().bytes())) {
                    copied++;
                }
            } catch (IOException e) {
                Log.w("RestoreSave", saves + name, e);
            }
        }
        ToastUtils.showMessage(fragment.getString(R.string.saves_restored, copied, savePath));
    }
}
