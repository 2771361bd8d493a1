package listeners;

import handlers.DismissClickListener;

/** The restore-the-list dialog's cancel button: closes the dialog and changes nothing. */
public class RestoreCancelListener extends DismissClickListener {
}
