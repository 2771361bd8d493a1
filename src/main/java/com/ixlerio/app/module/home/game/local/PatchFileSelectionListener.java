/*
 * Reads the first picked file as JSON and walks each top-level key as an engine group, appending
 * that group's entries to the activity's patch list. It then refreshes the adapter and leaves the
 * list in AppState. The engine code comes from the key: 1 for rpgmmv, 2 for rpgmmz, 0 for any
 * other key.
 */
package com.ixlerio.app.module.home.game.local;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.patch.PatchEntity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import state.AppState;
import util.FileUtils2;
import util.ToastUtils;

/**
 * A game patch file picked on the patch screen, in the patch-group file's form
 * ({"rpgmmv": [{"author", "comment", "key", "value"}], "rpgmmz": [...]}): each entry not yet in
 * the list is appended as a switched-on patch (key the pattern, value the replacement, comment the
 * title), numbered after the others, and the list is reported to the opener.
 */
public class PatchFileSelectionListener implements DialogSelectionListener {
    public final SetPatchesActivity activity;

    public PatchFileSelectionListener(SetPatchesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectedFilePaths(String[] files) {
        try {
            // Only this parse can throw JSONException here, since the opt calls give null or empty
            // strings instead, so a failed import leaves the list as it was.
            JSONObject root = new JSONObject(FileUtils2.readText(files[0]));
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int engine = key.equalsIgnoreCase("rpgmmv") ? 1 : key.equalsIgnoreCase("rpgmmz") ? 2 : 0;
                JSONArray array = root.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    if (entry == null) {
                        continue;
                    }
                    // The sort number follows the list's size at that moment: with 3 patches the
                    // next gets 40, then 50, so imported patches keep their file order.
                    PatchEntity patch = new PatchEntity(true, (activity.patches.size() + 1) * 10, engine, "", entry.optString("author"),
                            entry.optString("comment"), "", "", entry.optString("key"), entry.optString("value"));
                    // Entries the list already contains, as PatchEntity.equals decides, are
                    // skipped.
                    if (!activity.patches.contains(patch)) {
                        activity.patches.add(patch);
                    }
                }
            }
        } catch (JSONException e) {
            ToastUtils.show(R.string.import_failed);
            return;
        }
        activity.patchAdapter.notifyDataSetChanged();
        // The event code and the list are left in AppState for the opener to pick up.
        AppState.uiEvent = 14;
        AppState.pendingPatches = activity.patches;
    }
}
