package app.game.local;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.ixlerio.app.module.home.game.local.AddPatchGroupActivity;
import com.ixlerio.app.module.home.game.local.SetPatchGroupsActivity;
import com.ixlerio.app.module.home.game.local.SetPatchesActivity;

import adapters.PatchGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The patch-group list's rows: a tap edits the group; a long press offers its patches (opened in
 * the patch screen, which hands them back under the group's position) or removing the group.
 */
public class GroupItemActionListener implements PatchGroupAdapter.OnItemClickListener, PatchGroupAdapter.OnItemLongClickListener {
    public final SetPatchGroupsActivity activity;

    public GroupItemActionListener(SetPatchGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        List<PatchGroupEntity> groups = activity.patchGroups;
        AddPatchGroupActivity.start(activity, activity.savePath, groups.get(position), position, groups.size());
    }

    @Override
    public void onItemLongClick(final int position) {
        final List<PatchGroupEntity> groups = activity.patchGroups;
        String[] actions = {activity.getString(R.string.edit_patches), activity.getString(R.string.remove_patch_group)};
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog))
                .setTitle(groups.get(position).getTitle())
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(activity, SetPatchesActivity.class);
                        intent.putExtra("extra_local_game_type", activity.gameType);
                        intent.putExtra("extra_local_game_save_path", activity.savePath);
                        intent.putExtra("EXTRA_LOCAL_GAME_PATCH_GROUP_POSITION", position);
                        intent.putExtra("EXTRA_LOCAL_GAME_PATCHES", new ArrayList<>(groups.get(position).getPatches()));
                        activity.startActivity(intent);
                    } else {
                        groups.remove(position);
                        activity.adapter.updateSort(groups);
                        activity.adapter.savePatchGroups(groups);
                    }
                })
                .show();
    }
}
