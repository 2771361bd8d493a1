/*
 * Hands the fragment and the row position captured when the dialog was built to removeGame; which
 * button was pressed is ignored.
 */
package listeners;

import android.content.DialogInterface;

import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

/** The delete dialog's OK button: takes the game at position off the list and out of the store. */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final HomeLocalGameFragment fragment;
    public final int position;

    public DeleteConfirmListener(HomeLocalGameFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position is fixed at construction, so the list must not change between showing the
        // dialog and this click.
        HomeLocalGameFragment.removeGame(fragment, position);
    }
}
