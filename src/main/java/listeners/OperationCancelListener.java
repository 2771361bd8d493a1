package listeners;

import handlers.DismissClickListener;

/** The list operations dialog's cancel button: closes the dialog and changes nothing. */
public class OperationCancelListener extends DismissClickListener {
}
