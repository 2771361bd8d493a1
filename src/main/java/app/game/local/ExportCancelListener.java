package app.game.local;

import handlers.DismissClickListener;

/** The export dialog's cancel button: closes the dialog and changes nothing. */
public class ExportCancelListener extends DismissClickListener {
}
