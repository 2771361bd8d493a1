package app.game.local;

import adapter.EntryListAdapter;

import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.module.home.game.local.AddVirtualGamepadActivity;
import com.ixlerio.app.module.home.game.local.SetVirtualGamepadActivity;

import java.util.List;

import state.AppState;

/** The gamepad list's rows: a tap edits the gamepad; a new order after a drag is reported to the opener. */
public class GamepadItemListener implements EntryListAdapter.OnItemClickListener, EntryListAdapter.OnSortListener {
    public final SetVirtualGamepadActivity activity;

    public GamepadItemListener(SetVirtualGamepadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        List<GameInputControlEntity> gamepads = activity.gamepads;
        AddVirtualGamepadActivity.start(activity, gamepads.get(position), position, gamepads.size());
    }

    @Override
    public void onSorted() {
        AppState.uiEvent = 18;
        AppState.changedGamepads = activity.gamepads;
    }
}
