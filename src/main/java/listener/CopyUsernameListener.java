/*
 * The override of package-private text() works because both classes sit in the listener package;
 * with no stored username an empty string is copied.
 */
package listener;

import android.content.Context;

import util.PrefsUtils;

/** Copy on the profile's username dialog: puts the signed-in username on the clipboard. */
public class CopyUsernameListener extends CopyUidListener {
    public CopyUsernameListener(Context context) {
        super(context);
    }

    @Override
    String text() {
        return PrefsUtils.getString("login_username", "");
    }
}
