package app.game.local;

import handlers.DismissClickListener;

/** The restore-a-save dialog's cancel button: closes the dialog and changes nothing. */
public class RestoreSaveCancelListener extends DismissClickListener {
}
