package app.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.ixlerio.app.R;
import com.ixlerio.app.module.entry.SettingFragment;

import util.StorageUtils;
import util.ToastUtils;

/**
 * The games' root folder picked on the settings page: stored where StorageUtils.getRootPath reads
 * it, as a storage path with a trailing slash ("/sdcard/Games" is kept as
 * "/storage/emulated/0/Games/").
 */
public class FilePickerListener implements DialogSelectionListener {
    public final SettingFragment fragment;

    public FilePickerListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectedFilePaths(String[] paths) {
        Context context = fragment.requireContext();
        String path = (paths[0] + "/").replace("/sdcard/", StorageUtils.getStoragePath(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(StorageUtils.KEY_ROOT_PATH, path).apply();
        ToastUtils.showMessage(context.getString(R.string.game_main_path_set, path));
    }
}
