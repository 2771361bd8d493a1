/*
 * Reports an uncaught crash: onCrash writes the throwable's message and stack trace to a
 * timestamped file in the app's external cache. It then gathers device, app version, network type,
 * display settings and the local game count into a multipart form, attaches the log file if it was
 * written, and uploads the form through ApiClient. The crashing thread blocks until the upload
 * ends or times out. The form uses the same keys and sources as the parameters UpdateChecker
 * builds.
 */
package app.crash;

import android.os.Build;
import android.util.Log;

import com.ixlerio.app.IxleRio;
import com.ixlerio.app.application.IxleRioApplication;
import com.ixlerio.app.entity.game.LocalGameEntity;

import common.ErrorAction;

import network.ApiClient;
import util.StringUtils;
import util.AppInfo;
import utils.ExceptionHandler;
import util.FileUtils2;
import util.NetworkUtils;
import util.PrefsUtils;
import util.TimeUtils;

import database.DbManager;
import io.objectbox.Box;
import io.objectbox.query.Query;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.schedulers.Schedulers;

public final class CrashReporter implements ExceptionHandler.UncaughtListener {
    /**
     * Supplies the external cache directory for the log file and the context for the network-type
     * lookup.
     */
    public final IxleRioApplication application;

    public CrashReporter(IxleRioApplication ixleRioApplication) {
        this.application = ixleRioApplication;
    }

    @Override
    public final void onCrash(Throwable throwable) {
        File crashLogDir = new File(FileUtils2.getLogDir(), "crashlog/");
        if (crashLogDir.exists() && crashLogDir.isDirectory()) {
            crashLogDir.delete();
        }
        // One timestamp names the log file written below.
        int timestamp = TimeUtils.getTimestamp();
        // Summary of the current display settings
        StringBuilder sb = new StringBuilder();
        // The four settings are appended as bare numbers with no separator, so the defaults 2, 1,
        // 1 and 10 give "21110".
        sb.append(PrefsUtils.getInt("LIST_TYPE", 2));
        sb.append(PrefsUtils.getInt("DISPLAY_MODE", 1));
        sb.append(PrefsUtils.getInt("ICON_TYPE", 1)).append(PrefsUtils.getInt("ICON_CORNER", 10));
        File crashLog = new File(this.application.getExternalCacheDir(), StringUtils.fileNameOf("crashlog/", timestamp));
        IxleRio.getInstance().WriteCrashLog(crashLog.getPath(), throwable.getMessage() + "\n" + Log.getStackTraceString(throwable));
        MultipartBody.Builder formBuilder = new MultipartBody.Builder().addFormDataPart("di", PrefsUtils.getString("DEVICE_UUID", "")).addFormDataPart("b", Build.BRAND).addFormDataPart("m", Build.MODEL).addFormDataPart("o", Build.VERSION.RELEASE).addFormDataPart("v", AppInfo.getVersionName()).addFormDataPart("w", "" + NetworkUtils.getNetworkType(this.application.getApplicationContext())).addFormDataPart("u", sb.toString());
        StringBuilder countText = new StringBuilder();
        // If the count query throws, the error is only printed, the count stays 0 and the report
        // is still sent.
        Box box = DbManager.boxStore.boxFor(LocalGameEntity.class);
        long gameCount = 0;
        try (Query query = box.query().build()) {
            gameCount = query.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        formBuilder.addFormDataPart("n", StringUtils.appendAndBuild(countText, gameCount, ""));
        // The file part is added only when WriteCrashLog actually created the file, so a failed
        // write still sends the field-only report.
        if (crashLog.exists()) {
            formBuilder.addFormDataPart("file[]", FileUtils2.getFileName(crashLog.getAbsolutePath()), RequestBody.create(MediaType.parse("application/octet-stream"), crashLog));
        }
        // onCrash waits for the upload (at most 10 s), so the report is out before the process ends.
        ApiClient.getService().uploadCrashLog(formBuilder.setType(MultipartBody.FORM).build()).subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS).toBlocking().subscribe(new CrashUploadedHandler(crashLog, 0), new ErrorAction(10));
    }
}
