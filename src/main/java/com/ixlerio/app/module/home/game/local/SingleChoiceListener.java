/*
 * Sends the tapped index to the Keeper, shows names[which] in the view and dismisses the dialog; a
 * subclass only chooses the view, the names and the keeper.
 */
package com.ixlerio.app.module.home.game.local;

import android.content.DialogInterface;
import android.widget.TextView;

/** An editor's single-choice list: the picked index is kept, its name shown, and the list closes. */
public class SingleChoiceListener implements DialogInterface.OnClickListener {
    public interface Keeper {
        void keep(int which);
    }

    private final TextView view;
    private final String[] names;
    private final Keeper keep;

    public SingleChoiceListener(TextView view, String[] names, Keeper keep) {
        this.view = view;
        this.names = names;
        this.keep = keep;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        keep.keep(which);
        // names needs an entry for every item in the dialog's list, because which indexes it
        // directly.
        view.setText(names[which]);
        dialog.dismiss();
    }
}
