package app.game.local;

import adapter.EntryListAdapter;

import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.module.home.game.local.AddPatchActivity;
import com.ixlerio.app.module.home.game.local.SetPatchesActivity;

import java.util.List;

import state.AppState;

/** The patch list's rows: a tap edits the patch; a new order after a drag is reported to the opener. */
public class PatchItemListener implements EntryListAdapter.OnItemClickListener, EntryListAdapter.OnSortListener {
    public final SetPatchesActivity activity;

    public PatchItemListener(SetPatchesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        List<PatchEntity> patches = activity.patches;
        AddPatchActivity.start(activity, activity.savePath, patches.get(position), position, patches.size());
    }

    @Override
    public void onSorted() {
        AppState.uiEvent = 14;
        AppState.pendingPatches = activity.patches;
    }
}
