/*
 * Carries what one update check needs: the application context for version lookups, the original
 * context for showing results, and the updating flag.
 */
package app.crash;

import android.content.Context;

import util.AppInfo;

/**
 * One update check: the app, the screen that shows a newer version, and whether the user asked
 * for it from the settings (updating), when "no update" and failures are told too.
 */
public final class UpdateContext {
    public final Context application;
    /**
     * Package-private; only UpdateRequest uses it to show its dialog and build the message.
     */
    final Context screen;
    /**
     * false by default, for a check the user did not start, which then reports only a newer
     * version.
     */
    public boolean updating;

    public UpdateContext(Context context) {
        this.application = context.getApplicationContext();
        this.screen = context;
    }

    public String getVersionName() {
        return AppInfo.getVersionName(application);
    }

    public int getVersionCode() {
        return AppInfo.getVersionCode();
    }
}
