package app.settings;

import android.content.DialogInterface;

import com.ixlerio.app.module.entry.SettingFragment;

import prefs.PrefsManager;

/**
 * The node (server region) choice of the settings page: keeps the picked index for the page and
 * stores it as the region the next start connects to.
 */
public class NodeSelectListener implements DialogInterface.OnClickListener {
    public final SettingFragment fragment;

    public NodeSelectListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.nodeIndex = which;
        PrefsManager.getInstance(fragment.requireContext()).putString(PrefsManager.SLOT_REGION, String.valueOf(which));
        dialog.dismiss();
    }
}
