/*
 * Success action for a crash log upload: it closes the response body and deletes the uploaded
 * file.
 */
package app.crash;

import java.io.File;

import okhttp3.ResponseBody;
import rx.functions.Action1;

/**
 * The server has the crash log: the local copy is deleted. kind tells which upload this answers;
 * the crash log (0) is the only one.
 */
final class CrashUploadedHandler implements Action1<ResponseBody> {
    private final File log;

    CrashUploadedHandler(File log, int kind) {
        this.log = log;
    }

    @Override
    public void call(ResponseBody body) {
        // The body is never read; closing it releases the connection.
        body.close();
        log.delete();
    }
}
