/*
 * Builds the query parameters for the update check and starts an UpdateRequest against
 * app/v2/update under ApiConfig.baseUrl. The device, version, network, display-settings and
 * game-count fields use the same keys and sources as the crash report, and the numeric version
 * code is added as "co".
 */
package app.crash;

import android.os.Build;

import com.ixlerio.app.entity.game.LocalGameEntity;

import util.StringUtils;
import util.AppInfo;
import util.NetworkUtils;
import util.PrefsUtils;
import config.ApiConfig;

import database.DbManager;
import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.HashMap;

public final class UpdateChecker implements Runnable {
    public final UpdateContext owner;

    public UpdateChecker(UpdateContext updateContext) {
        this.owner = updateContext;
    }

    @Override
    public final void run() {
        UpdateContext updateContext = this.owner;
        String url = StringUtils.appendUrl(new StringBuilder(), ApiConfig.baseUrl, "app/v2/update");
        HashMap map = new HashMap();
        map.put("di", PrefsUtils.getString("DEVICE_UUID", ""));
        map.put("b", Build.BRAND);
        map.put("m", Build.MODEL);
        map.put("o", Build.VERSION.RELEASE);
        map.put("v", AppInfo.getVersionName());
        map.put("co", AppInfo.getVersionCode() + "");
        // Network type is read through the owning UpdateContext's application.
        map.put("w", "" + NetworkUtils.getNetworkType(updateContext.application));
        // Summary of the current display settings
        StringBuilder sb = new StringBuilder();
        // With the defaults 2, 1, 1 and 10 this concatenates to "21110".
        sb.append(PrefsUtils.getInt("LIST_TYPE", 2));
        sb.append(PrefsUtils.getInt("DISPLAY_MODE", 1));
        sb.append(PrefsUtils.getInt("ICON_TYPE", 1)).append(PrefsUtils.getInt("ICON_CORNER", 10));
        map.put("u", sb.toString());
        StringBuilder countText = new StringBuilder();
        Box box = DbManager.boxStore.boxFor(LocalGameEntity.class);
        long gameCount = 0;
        // If counting the stored games throws, the error is printed and "n" is built from 0.
        try (Query query = box.query().build()) {
            gameCount = query.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("n", StringUtils.appendAndBuild(countText, gameCount, ""));
        // The parameters go in the first map; the second map passed is empty.
        new UpdateRequest(updateContext, url, map, new HashMap()).start();
    }
}
