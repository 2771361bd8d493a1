package app.game.local;

import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import org.json.JSONException;
import org.json.JSONObject;

import util.FileUtils2;
import util.SnackbarUtils;

/**
 * The export dialog's OK button: writes the game's settings to path, under the keys a game's
 * configuration file uses (those GameConfigLoadTask reads).
 */
public final class ExportJsonClickListener implements DialogInterface.OnClickListener {
    public final LocalGameEntity game;
    public final HomeLocalGameFragment fragment;
    public final String path;

    public ExportJsonClickListener(LocalGameEntity game, HomeLocalGameFragment fragment, String path) {
        this.game = game;
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LocalGameEntity g = game;
        String json;
        try {
            json = new JSONObject()
                    .put("v", g.getIxleRioJsonFileVersion())
                    .put("title", g.getTitle())
                    .put("version", g.getVersion())
                    .put("author", g.getAuthor())
                    .put("social", g.getSocial())
                    .put("fonts", new JSONObject().put("main", g.getMainFont()).put("number", g.getNumberFont()))
                    .put("dependencies", new JSONObject().put("app", g.getMinAppVersion()).put("webview", g.getMinWebViewVersion()))
                    .put("renderer", g.getRendererMode())
                    .put("orientation", g.getOrientation())
                    .put("nwjs_emulator", g.isNwjsEmulator())
                    .put("downscale_large_textures", g.isDownscaleLargeTexture())
                    .put("fix_tilemap_order", g.isFixTilemapOrder())
                    .put("override_isnwjs", g.isNwjs())
                    .put("override_isandroidchrome", g.isAndroidChrome())
                    .put("override_ismobiledevice", g.isMobileDevice())
                    .put("override_islocalmode", g.isLocalMode())
                    .put("override_isplaytest", g.isPlaytest())
                    .put("disable_cheat", g.isDisableCheat())
                    .put("disable_save", g.isDisableSave())
                    .put("disable_terminal", g.isDisableTerminal())
                    .put("disable_playtest", g.isPlaytestBlocked())
                    .put("disable_external_assets", g.isDisableExternalAssets())
                    .put("disable_patch", g.isDisablePatch())
                    .put("handle_svactors", g.isHandleSvActors())
                    .put("tolerance", g.isTolerance())
                    .put("dynamic_injection", g.isDynamicInjection())
                    .toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        boolean written = FileUtils2.writeText(path, json) != null;
        SnackbarUtils.show(Snackbar.LENGTH_SHORT, fragment.getString(written ? R.string.exported_to : R.string.export_failed, path), fragment.getView());
    }
}
