/*
 * Handles OK in the save-label dialog: it reads the typed text and passes it with the entry index
 * to setSaveLabel, which writes the list and closes the dialog. The entry given to the constructor
 * is not kept, because the index selects the entry. An empty label is accepted.
 */
package com.ixlerio.app.module.game.local;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ixlerio.app.entity.game.GameSaveEntry;

public final class SaveTextClickListener implements View.OnClickListener {
    public final GamePlayerWebViewActivity activity;
    public final EditText editText;
    public final int index;
    public final AlertDialog dialog;

    public SaveTextClickListener(GamePlayerWebViewActivity activity, EditText editText, GameSaveEntry saveEntry, int index, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String label = this.editText.getText().toString();//输入的文本
        this.activity.setSaveLabel(this.index, label, this.dialog);
    }
}
