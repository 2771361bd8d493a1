/*
 * Inherits onClick from DismissClickListener, so a tap only dismisses the dialog.
 */
package handlers;

import android.app.Activity;

/** A notice dialog's OK button: closes the notice and leaves the screen as it is. */
public class NoticeClickListener extends DismissClickListener {
    public NoticeClickListener(Activity activity) {
    }
}
