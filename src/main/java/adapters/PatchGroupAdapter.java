/*
 * Adapts PatchGroupEntity to EntryListAdapter without drag sorting, so ordering is the caller's
 * job: it orders the list and then calls updateSort. Taps and long presses go to itemClickListener
 * and itemLongClickListener. savePatchGroups writes nothing to storage itself; it leaves the list
 * and an event code in AppState for the game editor to pick up.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import adapter.EntryListAdapter;

import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.util.List;

import state.AppState;

/**
 * The patch groups of a game. A tap and a long press go to their listeners; the list is re-sorted
 * through updateSort and handed back to the game editor through savePatchGroups.
 */
public class PatchGroupAdapter extends EntryListAdapter<PatchGroupEntity> {
    /**
     * Used instead of the inherited selectListener, which this class's onItemClick never calls.
     */
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public PatchGroupAdapter(RecyclerView recyclerView, List<PatchGroupEntity> patchGroups) {
        // false, so no ItemTouchHelper is attached and rows cannot be dragged.
        super(recyclerView, patchGroups, false);
    }

    @Override
    public String getTitle(PatchGroupEntity item) {
        return item.getTitle();
    }

    @Override
    public String getDescription(PatchGroupEntity item) {
        return item.getDescription();
    }

    @Override
    public int getSort(PatchGroupEntity item) {
        return item.getSort();
    }

    @Override
    public void setSort(PatchGroupEntity item, int sort) {
        item.setSort(sort);
    }

    @Override
    public boolean isEnabled(PatchGroupEntity item) {
        return item.isEnable();
    }

    @Override
    public void onItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(position);
        }
    }

    /** Numbers the (already ordered) groups 10, 20, 30... and shows them. */
    public void updateSort(List<PatchGroupEntity> patchGroups) {
        renumber(patchGroups);
    }

    /** Hands the groups to the game editor, which reads them when it resumes (uiEvent 15). */
    public void savePatchGroups(List<PatchGroupEntity> patchGroups) {
        // The caller's list object itself is stored, so later changes to it are seen by the editor
        // as well.
        AppState.changedPatchGroups = patchGroups;
        AppState.uiEvent = 15;
    }
}
