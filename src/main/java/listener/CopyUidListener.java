/*
 * Copies the text that text() returns and shows a toast formatted with it; subclasses change only
 * text() to copy something else.
 */
package listener;

import android.content.Context;
import android.content.DialogInterface;

import com.ixlerio.app.R;

import util.ClipboardUtils;
import util.PrefsUtils;
import util.ToastUtils;

/** Copy on the profile's uid dialog: puts the signed-in user's id on the clipboard. */
public class CopyUidListener implements DialogInterface.OnClickListener {
    public final Context context;

    public CopyUidListener(Context context) {
        this.context = context;
    }

    String text() {
        // The uid comes from preferences, so with no one signed in the default 0 is copied as "0".
        return String.valueOf(PrefsUtils.getInt("login_uid", 0));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = text();
        ClipboardUtils.copyText(context, text);
        ToastUtils.showMessage(context.getString(R.string.write_audio_file_failed, text));
    }
}
