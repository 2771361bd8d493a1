package app.storage;

import com.ixlerio.app.module.setting.inputcontrol.ControlsEditorActivity;
import com.ixlerio.app.module.setting.inputcontrol.ControlsSettings;
import com.ixlerio.app.widget.NumberPicker;

/**
 * Listener of the controls editor's slot-count picker: the picker resizes the slots in settings
 * (those of the selected control) and redraws the activity's editor view.
 */
public final class ControlsPickerListener implements NumberPicker.OnValueChangeListener {
    public final ControlsEditorActivity activity;
    public final ControlsSettings settings;

    public ControlsPickerListener(ControlsEditorActivity activity, ControlsSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }
}
