/*
 * Sends a feedback message with screenshots. run builds a multipart form from the current feedback
 * record on FeedbackMsgActivity, device and app details, the display settings and the local game
 * count. Each image path is then turned into a downsampled, recompressed WebP file in the cache
 * directory and added as an "img[]" part. The upload subscribes on the io scheduler, is bound to
 * the activity's lifecycle, starts the activity's progress indicator on subscribe, and delivers
 * the result or error on the main thread.
 */
package app.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.ixlerio.app.module.feedback.FeedbackMsgActivity;
import com.ixlerio.app.module.feedback.FeedbackResultHandler;

import network.ApiClient;
import util.AppInfo;
import util.FileUtils2;
import util.PrefsUtils;
import util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class FeedbackUploader implements Runnable {
    public final FeedbackMsgActivity activity;
    /**
     * Sent in the "w" field, where the crash and update requests send the network type.
     */
    public final String webViewVersion;
    public final ArrayList imagePaths;

    public FeedbackUploader(FeedbackMsgActivity activity, ArrayList imagePaths, String webViewVersion) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.webViewVersion = webViewVersion;
    }

    @Override
    public final void run() {
        File file;
        RequestBody body;
        int timestamp = TimeUtils.getTimestamp();
        // Summary of the current display settings
        StringBuilder sb = new StringBuilder();
        sb.append(PrefsUtils.getInt("LIST_TYPE", 2));
        sb.append(PrefsUtils.getInt("DISPLAY_MODE", 1));
        sb.append(PrefsUtils.getInt("ICON_TYPE", 1)).append(PrefsUtils.getInt("ICON_CORNER", 10));
        // FeedbackMsgActivity.feedbackBean must be set before run, since its id and uid are read
        // here; the same timestamp goes into "st" and to the result handler.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder().addFormDataPart("i", FeedbackMsgActivity.feedbackBean.getId() + "").addFormDataPart("fi", "0").addFormDataPart("ti", FeedbackMsgActivity.feedbackBean.getUid() + "").addFormDataPart("di", PrefsUtils.getString("DEVICE_UUID", "")).addFormDataPart("st", timestamp + "").addFormDataPart("b", Build.BRAND).addFormDataPart("m", Build.MODEL).addFormDataPart("o", Build.VERSION.RELEASE).addFormDataPart("v", AppInfo.getVersionName()).addFormDataPart("w", this.webViewVersion).addFormDataPart("u", sb.toString());
        StringBuilder gameCount = new StringBuilder();
        gameCount.append(activity.countLocalGames());
        formBuilder.addFormDataPart("n", gameCount.toString());
        int i = 0;
        while (i < this.imagePaths.size()) {
            String imagePath = (String) this.imagePaths.get(i);
            // A null or empty path adds no image part.
            if (TextUtils.isEmpty(imagePath)) {
                file = null;
                body = null;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight without allocating pixels;
                // the flag is cleared so that the second decode returns a bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                int width = options.outWidth;
                int height = options.outHeight;
                // Downsample so that the longer side is about 1280 px
                int sampleSize = width > height ? width > 1280 ? width / 1280 : 1 : width <= height ? height > 1280 ? height / 1280 : 1 : 1;
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                options.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                Context applicationContext = activity.getApplicationContext();
                file = new File(FileUtils2.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".webp");
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 50, byteArrayOutputStream);
                    // Recompress at lower quality while the image is larger than 100 KB
                    int quality = 20;
                    // Sizes are counted in whole kilobytes, so recompression starts only at 101 KB
                    // (103,424 bytes). The first pass uses quality 50; a retry uses 20 and then
                    // drops quality to -10, so at most one retry happens whatever the resulting
                    // size.
                    while (byteArrayOutputStream.toByteArray().length / 1024 > 100 && quality >= 10) {
                        byteArrayOutputStream.reset();
                        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);
                        quality -= 30;
                    }
                    // The file stream is closed before the path is scanned and used for the
                    // request body.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    }
                    byteArrayOutputStream.close();
                    FileUtils2.scanFile(applicationContext, file.getPath());
                    body = RequestBody.create(MediaType.parse("image/webp"), file);
                } catch (Exception e) {
                    // A screenshot that cannot be decoded (the bitmap is null) or written adds no
                    // image part.
                    file = null;
                    body = null;
                }
            }
            // A null file, from an empty path or a failed compression, skips the part and the loop
            // moves on.
            if (file != null) {
                formBuilder.addFormDataPart("img[]", FileUtils2.getFileName(file.getAbsolutePath()), body);
            }
            i++;
        }
        // Handlers run on the main thread, and the lifecycle binding ends the stream when the
        // activity's lifecycle ends.
        ApiClient.getService().uploadFeedback(formBuilder.setType(MultipartBody.FORM).build()).compose(activity.bindToLifecycle()).doOnSubscribe(new ProgressStarter(activity, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FeedbackResultHandler(activity, timestamp, 0), new ErrorHandler(activity, 1));
    }
}
