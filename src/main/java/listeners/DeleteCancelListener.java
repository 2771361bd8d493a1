package listeners;

import handlers.DismissClickListener;

/** The delete dialog's cancel button: closes the dialog and changes nothing. */
public class DeleteCancelListener extends DismissClickListener {
}
