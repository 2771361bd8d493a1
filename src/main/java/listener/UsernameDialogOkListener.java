package listener;

import handlers.DismissClickListener;

/** OK on the profile's username dialog: closes it. */
public class UsernameDialogOkListener extends DismissClickListener {
}
