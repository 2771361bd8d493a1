/*
 * Both arrays are created together with the same length and are indexed by slot number, so slot i
 * is controlTypes[i] paired with controlFlags[i].
 */
package com.ixlerio.app.module.setting.inputcontrol;

import java.util.Arrays;

import controls.ControlType;

/**
 * The slots of one on-screen control: what each slot sends (controlTypes) and whether it is a
 * toggle (controlFlags: a press holds the key down until the next press). A press of the control
 * sends all its slots together. changed marks edits the profile has not saved yet.
 */
public class ControlsSettings {
    public ControlType[] controlTypes;
    public boolean[] controlFlags;
    public boolean changed;

    // count slots that send nothing.
    public ControlsSettings(int count) {
        controlTypes = new ControlType[count];
        Arrays.fill(controlTypes, ControlType.NONE);
        // Flags start false, so every slot begins as a plain key rather than a toggle.
        controlFlags = new boolean[count];
    }
}
