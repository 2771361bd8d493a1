/*
 * Steps an integer with two touch buttons, shows it in a text field, and uses it as the slot count
 * of a controls configuration. The constructor inflates the picker layout, points both buttons at
 * onTouch, and, given XML attributes, reads bounds, step and a start value. setValue bounds the
 * value with Mathf.clamp and writes its text. onTouch calls setValue on a release, then reaches
 * the settings and editor through the listener to resize the slot arrays and redraw.
 */
package com.ixlerio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixlerio.app.R;
import com.ixlerio.app.math.Mathf;
import com.ixlerio.app.module.setting.inputcontrol.ControlsEditorActivity;
import com.ixlerio.app.module.setting.inputcontrol.ControlsSettings;

import java.util.Arrays;

import controls.ControlType;
import app.storage.ControlsPickerListener;

public class NumberPicker extends FrameLayout implements View.OnTouchListener {
    public final EditText editText;
    public OnValueChangeListener onValueChangeListener;
    public int maxValue;
    public int minValue;
    public int value;
    public int step;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NumberPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Defaults used when no attributes are given, or when an attribute is absent from the
        // styled array.
        value = 0;
        minValue = 0;
        maxValue = 100;
        step = 1;
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        editText = findViewById(R.id.EditText);
        findViewById(R.id.BTDecrement).setOnTouchListener(this);
        findViewById(R.id.BTIncrement).setOnTouchListener(this);
        if (attributeSet != null) {
            // Indices are positions in the NumberPicker styleable: 1 is min, 0 is max, 2 is step
            // and 4 is the start value; 3 is not read. Bounds are read first so setValue limits
            // the start value against them.
            TypedArray typedarray = context.obtainStyledAttributes(attributeSet, R.styleable.NumberPicker);
            minValue = typedarray.getInt(1, minValue);
            maxValue = typedarray.getInt(0, maxValue);
            setStep(typedarray.getInt(2, step));
            int initialValue = typedarray.getInt(4, 0);
            typedarray.recycle();
            setValue(initialValue);
            return;
        } else {
            // Without attributes setValue is not called, so value stays 0 while the text field
            // keeps whatever the layout gives it.
            setStep(step);
            return;
        }
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public int getStep() {
        return step;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changing a bound does not re-limit the current value; the next setValue does.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setValue(int newValue) {
        value = Mathf.clamp(newValue, minValue, maxValue);
        editText.setText(String.valueOf(value));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Only a release moves the value, so each touch moves it once; a cancelled touch moves
        // nothing. Returning true consumes every event, including presses while disabled.
        if (action == MotionEvent.ACTION_UP && isEnabled()) {
            int id = view.getId();
            // A view that is neither button leaves the value as it is but still reaches the resize
            // below.
            if (id == R.id.BTIncrement)
                setValue(value + step);
            else if (id == R.id.BTDecrement)
                setValue(value - step);
            if (onValueChangeListener != null) {
                // Resize the control slots to the picked count and redraw the editor
                ControlsPickerListener listener = (ControlsPickerListener) onValueChangeListener;
                ControlsEditorActivity activity = listener.activity;
                ControlsSettings settings = listener.settings;
                // Only a changed count resizes; the kept slots keep their types and flags, added
                // ones send NONE. The listener must be a ControlsPickerListener or the cast throws.
                int count = settings.controlTypes.length;
                // Example: with 4 slots, value 6 makes copyOf return length 6, and the fill from
                // min(4, 6) sets slots 4 and 5 to NONE; value 3 truncates to 3, and the fill range
                // 3..3 is empty.
                if (value != count) {
                    settings.controlTypes = Arrays.copyOf(settings.controlTypes, value);
                    Arrays.fill(settings.controlTypes, Math.min(count, value), value, ControlType.NONE);
                    settings.controlFlags = Arrays.copyOf(settings.controlFlags, value);
                    settings.changed = true;
                    activity.editorView.invalidate();
                }
            }
        }
        return true;
    }

    /**
     * Declares no methods; onTouch only uses it by casting it to ControlsPickerListener.
     */
    public static interface OnValueChangeListener {
    }
}
