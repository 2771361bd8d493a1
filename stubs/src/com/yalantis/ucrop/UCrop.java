// Stand-in for the image-cropping library's entry point (it is not served here), written from the
// avatar screen's calls: UCrop.of(source, output) with an aspect ratio, a largest size and options
// starts UCropActivity for REQUEST_CROP; getOutput / getError read its answer.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    /**
     * The library itself uses 69 for REQUEST_CROP and 96 for RESULT_ERROR; only code that compares
     * with those literals instead of these constants would notice.
     */
    public static final int REQUEST_CROP = 609;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_INPUT = "ucrop.input";
    static final String EXTRA_OUTPUT = "ucrop.output";
    static final String EXTRA_ERROR = "ucrop.error";
    static final String EXTRA_RATIO_X = "ucrop.ratio_x";
    static final String EXTRA_RATIO_Y = "ucrop.ratio_y";
    static final String EXTRA_MAX_WIDTH = "ucrop.max_width";
    static final String EXTRA_MAX_HEIGHT = "ucrop.max_height";
    static final String EXTRA_FORMAT = "ucrop.format";
    static final String EXTRA_QUALITY = "ucrop.quality";
    static final String EXTRA_GESTURES = "ucrop.gestures";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri output) {
        intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, output);
    }

    public static UCrop of(Uri source, Uri output) {
        return new UCrop(source, output);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.intent);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** How the cropped image is written, and the gestures the crop screen allows. */
    public static class Options {
        final Intent intent = new Intent();

        public void setAllowedGestures(int scaleTab, int rotateTab, int aspectTab) {
            intent.putExtra(EXTRA_GESTURES, new int[]{scaleTab, rotateTab, aspectTab});
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
        }
    }
}
