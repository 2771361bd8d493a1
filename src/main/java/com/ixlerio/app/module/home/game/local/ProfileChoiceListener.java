/*
 * Ties the shared single-choice behaviour to the gamepad editor, storing the picked index in
 * selectedIndex.
 */
package com.ixlerio.app.module.home.game.local;

/** The gamepad editor's profile list. */
public class ProfileChoiceListener extends SingleChoiceListener {
    public ProfileChoiceListener(AddVirtualGamepadActivity activity) {
        super(activity.tv_virtual_gamepad, activity.profileNames, which -> activity.selectedIndex = which);
    }
}
