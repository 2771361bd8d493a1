/*
 * Base of the app's dismiss-only buttons: which button was pressed is ignored, and the dialog is
 * simply dismissed.
 */
package handlers;

import android.content.DialogInterface;

/** A dialog's cancel button: closes the dialog and changes nothing. */
public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
