package app.storage;

import android.content.DialogInterface;

import permissions.dispatcher.PermissionRequest;

/**
 * A button of a permission rationale dialog. Callers number the pair: the even number (allow)
 * proceeds with the request, the odd one (deny) cancels it.
 */
public class ButtonClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequest request;
    public final int action;

    public ButtonClickListener(PermissionRequest request, int action) {
        this.request = request;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action % 2 == 0) {
            request.proceed();
        } else {
            request.cancel();
        }
    }
}
