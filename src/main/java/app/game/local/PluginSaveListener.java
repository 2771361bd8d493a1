/*
 * Saves the plugin on/off choices made in the manager popup back to plugins.js. A timestamped
 * backup is copied first. Each entry's status is then written into the fragment's parsed array by
 * index, and the array is serialised with one object per line and wrapped as a "var $plugins ="
 * statement. On a successful write, a success snackbar is shown, the popup is dismissed and the
 * shared slot cleared. On a failed write, a failure snackbar is shown and the popup stays open.
 */
package app.game.local;

import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.snackbar.Snackbar;
import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.PluginEntry;
import util.FileUtils2;
import util.SnackbarUtils;
import util.TimeUtils;

public final class PluginSaveListener implements View.OnClickListener {

    public final HomeLocalGameFragment fragment;
    public final String path;
    /**
     * Holds PluginEntry items in the same order as fragment.extraJson, since both were built in
     * one loop.
     */
    public final List plugins;
    /**
     * Shared one-element slot holding the popup window, or null once closed.
     */
    public final PopupWindow[] windows;

    public PluginSaveListener(HomeLocalGameFragment fragment, String path, ArrayList plugins, PopupWindow[] windows) {
        this.fragment = fragment;
        this.path = path;
        this.plugins = plugins;
        this.windows = windows;
    }

    @Override
    public final void onClick(View view) {
        PopupWindow[] vPopWindow = this.windows;
        HomeLocalGameFragment fragment = this.fragment;
        String jsonPath = this.path;
        // The backup, e.g. "plugins.js.<timestamp>.bak", is made even if the write below later
        // fails.
        FileUtils2.copy(jsonPath, jsonPath + "." + TimeUtils.timestamp() + ".bak");
        try {
            for (int i = 0; i < fragment.extraJson.length(); i++) {
                JSONObject jo = (JSONObject) fragment.extraJson.get(i);
                // Only the status key is changed; name, description and any other keys keep their
                // parsed values.
                jo.put("status", ((PluginEntry) this.plugins.get(i)).status);
                fragment.extraJson.put(i, jo);
            }
            // The first bracket gets line breaks around it, and each object boundary before a
            // "name" key starts a new line.
            String json = fragment.extraJson.toString().replaceFirst("\\[", "\n[\n").replace("},{\"name\":", "},\n{\"name\":");
            // The last bracket becomes "\n];" so the file stays a JavaScript statement,
            // e.g. "[{a},{b}]" ends as "\n[\n{a},\n{b}\n];".
            String pluginsJson = json.substring(0, json.lastIndexOf(']')) + "\n];";
            // A non-null return from writeText is taken as success.
            if (FileUtils2.writeText(jsonPath, "var $plugins = " + pluginsJson) != null) {
                SnackbarUtils.show(Snackbar.LENGTH_SHORT, fragment.getString(R.string.plugin_manager_write_usccess, jsonPath), fragment.getView());
                PopupWindow window = vPopWindow[0];
                // Clearing the slot after dismissing lets the other listeners see the window is
                // gone.
                if (window != null) {
                    window.dismiss();
                    vPopWindow[0] = null;
                    return;
                }
                return;
            }
            SnackbarUtils.show(Snackbar.LENGTH_SHORT, fragment.getString(R.string.plugin_manager_write_fail, jsonPath), fragment.getView());
        } catch (JSONException e) {
            // A JSON error stops before anything is written, but the backup file already exists.
            e.printStackTrace();
        }
    }
}
