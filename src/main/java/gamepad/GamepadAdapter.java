/*
 * Binds game input-control entities to the shared EntryListAdapter by exposing their title,
 * description, sort and enabled fields.
 */
package gamepad;

import androidx.recyclerview.widget.RecyclerView;

import adapter.EntryListAdapter;

import com.ixlerio.app.entity.game.GameInputControlEntity;

import java.util.List;

/** The virtual gamepads of a game: a tap edits one, a drag re-sorts them. */
public class GamepadAdapter extends EntryListAdapter<GameInputControlEntity> {
    public GamepadAdapter(RecyclerView recyclerView, List<GameInputControlEntity> gamepads) {
        super(recyclerView, gamepads, true);
    }

    @Override
    public String getTitle(GameInputControlEntity item) {
        return item.title;
    }

    @Override
    public String getDescription(GameInputControlEntity item) {
        return item.description;
    }

    @Override
    public int getSort(GameInputControlEntity item) {
        return item.sort;
    }

    /**
     * Only the in-memory entity changes; this method writes nothing to storage.
     */
    @Override
    public void setSort(GameInputControlEntity item, int sort) {
        item.sort = sort;
    }

    @Override
    public boolean isEnabled(GameInputControlEntity item) {
        return item.enabled;
    }
}
