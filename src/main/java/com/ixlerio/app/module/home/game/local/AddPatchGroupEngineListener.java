/*
 * Stores the chosen row of the engine list as the patch-group activity's engineIndex.
 */
package com.ixlerio.app.module.home.game.local;

/** The patch-group editor's engine list. */
public class AddPatchGroupEngineListener extends SingleChoiceListener {
    public AddPatchGroupEngineListener(AddPatchGroupActivity activity) {
        super(activity.tv_engine, activity.engineNames, which -> activity.engineIndex = which);
    }
}
