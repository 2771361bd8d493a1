/*
 * Adapts PatchEntity to EntryListAdapter by passing each accessor on to the patch's own getters
 * and setter. It is always built sortable, so drag sorting is attached, and setSort is how
 * renumber writes the new numbers back into the patches.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.entity.patch.PatchEntity;

import java.util.List;

/** The patches of a game or of a patch group: a tap edits one, a drag re-sorts them. */
public class PatchAdapter extends EntryListAdapter<PatchEntity> {
    public PatchAdapter(RecyclerView recyclerView, List<PatchEntity> patches) {
        super(recyclerView, patches, true);
    }

    @Override
    public String getTitle(PatchEntity item) {
        return item.getTitle();
    }

    @Override
    public String getDescription(PatchEntity item) {
        return item.getDescription();
    }

    @Override
    public int getSort(PatchEntity item) {
        return item.getSort();
    }

    @Override
    public void setSort(PatchEntity item, int sort) {
        item.setSort(sort);
    }

    @Override
    public boolean isEnabled(PatchEntity item) {
        return item.isEnable();
    }
}
