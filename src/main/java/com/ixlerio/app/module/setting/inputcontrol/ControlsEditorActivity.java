/*
 * Loads the profile by id and hosts a ControlsEditorView that shows its controls. It keeps one
 * selected control, which the buttons and the slot picker act on. The buttons and the keys dialog
 * save the whole profile at once, while the slot picker's listener only marks settings as changed
 * and onPause saves if any control carries that mark.
 */
package com.ixlerio.app.module.setting.inputcontrol;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlerio.app.R;
import com.ixlerio.app.widget.NumberPicker;

import app.storage.ControlsPickerListener;
import base.BaseActivity;
import controls.ControlType;
import controls.InputControlManager;

/**
 * The controls editor of one profile (opened with its id in "profile_id"): add, remove, select
 * and drag its on-screen controls, set the selected one's slot count, shape and what each slot
 * sends. Each change is saved into the profile; the slot picker's on leaving the screen.
 */
public class ControlsEditorActivity extends BaseActivity {
    /**
     * Loaded in initActivity; null means the load failed and the screen is closing.
     */
    public InputControlProfile profile;
    public ControlsEditorView editorView;
    public NumberPicker slotPicker;

    @Override
    public int getLayoutId() {
        return R.layout.activity_controls_editor;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // A missing extra reads as profile id 0.
        profile = InputControlManager.loadProfile(this,
                InputControlProfile.getProfileFile(this, getIntent().getIntExtra("profile_id", 0)));
        // Nothing below runs without a profile, which is why onPause checks for null.
        if (profile == null) {
            finish();
            return;
        }
        editorView = new ControlsEditorView(this);
        ((FrameLayout) findViewById(R.id.FLControls)).addView(editorView);
        slotPicker = findViewById(R.id.NPSlots);
        findViewById(R.id.BTAddControl).setOnClickListener(v -> {
            // A new control starts as a one-slot circle at the centre, is selected at once, and is
            // saved.
            ControlElement control = new ControlElement(ControlElement.SHAPE_CIRCLE, 0.5f, 0.5f, new ControlsSettings(1));
            profile.getControls().add(control);
            select(control);
            saveProfile();
        });
        findViewById(R.id.BTRemoveControl).setOnClickListener(v -> {
            // These buttons do nothing while no control is selected.
            if (editorView.selected != null) {
                profile.getControls().remove(editorView.selected);
                // Clears the selection so that neither the view nor the picker listener keeps
                // working on the removed control.
                select(null);
                saveProfile();
            }
        });
        findViewById(R.id.BTControlKeys).setOnClickListener(v -> {
            if (editorView.selected != null) {
                showKeysDialog(editorView.selected);
            }
        });
        // Starts with nothing selected, so the slot picker begins disabled.
        select(null);
    }

    // Makes control (or none) the selected one; the slot picker then works on its slots.
    public void select(ControlElement control) {
        editorView.selected = control;
        slotPicker.setEnabled(control != null);
        // Each selection gets a new listener tied to that control's settings, and there is no
        // listener while nothing is selected.
        slotPicker.setOnValueChangeListener(control != null ? new ControlsPickerListener(this, control.settings) : null);
        // The picker shows the control's slot count, or 1 when nothing is selected.
        slotPicker.setValue(control != null ? control.settings.controlTypes.length : 1);
        // Redraws so the view reflects the new selection.
        editorView.invalidate();
    }

    // The control's shape, and for each slot the key it sends and whether it toggles.
    private void showKeysDialog(ControlElement control) {
        ControlsSettings settings = control.settings;
        // Spinner positions map to ControlType ordinals, so the labels follow the order of
        // values().
        ControlType[] types = ControlType.values();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].label;
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        Spinner shape = new Spinner(this);
        shape.setAdapter(ArrayAdapter.createFromResource(this, R.array.control_shapes, android.R.layout.simple_spinner_dropdown_item));
        // The order of the shapes array must match SHAPE_CIRCLE 0 and SHAPE_RECT 1, because the
        // selected position is stored as the shape.
        shape.setSelection(control.shape);
        content.addView(shape);
        // Rows are built for the slot count when the dialog opens, and OK writes back exactly that
        // many slots.
        int count = settings.controlTypes.length;
        Spinner[] keys = new Spinner[count];
        CheckBox[] toggles = new CheckBox[count];
        for (int i = 0; i < count; i++) {
            LinearLayout row = new LinearLayout(this);
            TextView name = new TextView(this);
            name.setText(getString(R.string.slot_n, i + 1));
            keys[i] = new Spinner(this);
            keys[i].setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
            keys[i].setSelection(settings.controlTypes[i].ordinal());
            toggles[i] = new CheckBox(this);
            toggles[i].setText(R.string.toggle);
            toggles[i].setChecked(settings.controlFlags[i]);
            row.addView(name);
            row.addView(keys[i]);
            row.addView(toggles[i]);
            content.addView(row);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.keys)
                .setView(content)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Changes apply only on OK; cancel leaves the control as it was.
                    control.shape = shape.getSelectedItemPosition();
                    for (int i = 0; i < count; i++) {
                        // Each slot's type comes back from its spinner position through the same
                        // values() array.
                        settings.controlTypes[i] = types[keys[i].getSelectedItemPosition()];
                        settings.controlFlags[i] = toggles[i].isChecked();
                    }
                    saveProfile();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void saveProfile() {
        profile.save();
        // Every change mark is cleared after saving, because the save wrote all controls.
        for (ControlElement control : profile.getControls()) {
            control.settings.changed = false;
        }
        editorView.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (profile == null) {
            return;
        }
        // The slot picker only marks its changes.
        for (ControlElement control : profile.getControls()) {
            // A single save writes every control, so the loop stops at the first marked one.
            if (control.settings.changed) {
                saveProfile();
                return;
            }
        }
    }
}
