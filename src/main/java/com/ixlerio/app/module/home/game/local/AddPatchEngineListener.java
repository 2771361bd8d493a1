/*
 * Stores the chosen row of the engine list as the patch activity's engineIndex.
 */
package com.ixlerio.app.module.home.game.local;

/** The patch editor's engine list. */
public class AddPatchEngineListener extends SingleChoiceListener {
    public AddPatchEngineListener(AddPatchActivity activity) {
        super(activity.tv_engine, activity.engineNames, which -> activity.engineIndex = which);
    }
}
