package listener;

import handlers.DismissClickListener;

/** OK on the profile's uid dialog: closes it. */
public class UidDialogOkListener extends DismissClickListener {
}
