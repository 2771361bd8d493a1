/*
 * Logs the throwable with its list number and shows a toast through the application instance, so
 * no context needs to be at hand.
 */
package plugin;

import android.util.Log;

import com.ixlerio.app.R;
import com.ixlerio.app.application.IxleRioApplication;

import rx.functions.Action1;

import util.ToastUtils;

/**
 * A list's error action; the number says which: 1 the local game list reloaded, 2 a page of it
 * loaded, 3 a tap in the plugin manager, 5 the node list loaded. The failure is logged and shown.
 */
public final class ListErrorAction implements Action1<Throwable> {
    public final int list;

    public ListErrorAction(int list) {
        this.list = list;
    }

    @Override
    public void call(Throwable throwable) {
        Log.e("ListErrorAction", "list " + list + " failed", throwable);
        // String.valueOf turns a missing message into the text "null" instead of failing.
        ToastUtils.showMessage(IxleRioApplication.instance.getString(R.string.list_failed, String.valueOf(throwable.getMessage())));
    }
}
