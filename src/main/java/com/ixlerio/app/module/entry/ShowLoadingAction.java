/*
 * Shows a short toast when a request starts, run as an Rx subscribe action. Request 10 shows the
 * signing-in text and 14 the signing-out text; every other number, 11 and 9 included, shows the
 * generic submitting text, and host plays no part in the choice.
 */
package com.ixlerio.app.module.entry;

import com.ixlerio.app.R;

import rx.functions.Action0;

import util.ToastUtils;

/**
 * Tells the user that a request has started, when it is subscribed (possibly off the main thread).
 * The number names the request: 10 signing in, 14 signing out, 11 an avatar upload and 9 a node
 * submitted by the node list (host is then that fragment).
 */
public class ShowLoadingAction implements Action0 {
    public final Object host;
    public final int request;

    public ShowLoadingAction(Object host, int request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public void call() {
        if (request == 10) {
            ToastUtils.show(R.string.signing_in);
        } else if (request == 14) {
            ToastUtils.show(R.string.signing_out);
        } else {
            ToastUtils.show(R.string.submitting);
        }
    }
}
