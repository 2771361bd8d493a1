// Stand-in for the image-cropping library's crop screen (it is not served here). It offers no
// gestures: it cuts the largest centred part of the asked aspect ratio, scales it down to the
// largest size asked, writes it in the asked format and quality, and answers at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap image;
            try (InputStream stream = getContentResolver().openInputStream(in.getParcelableExtra(UCrop.EXTRA_INPUT))) {
                // BitmapFactory does not apply the EXIF orientation, so a photo stored rotated is
                // cropped as stored here, whereas the library turns it upright first.
                image = BitmapFactory.decodeStream(stream);
            }
            if (image == null) {
                throw new IOException("not an image");
            }
            int width = image.getWidth();
            int height = image.getHeight();
            float x = in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0);
            float y = in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0);
            if (x > 0 && y > 0) {
                if (width * y > height * x) {
                    width = Math.max(1, Math.round(height * x / y));
                } else {
                    height = Math.max(1, Math.round(width * y / x));
                }
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            float scale = 1f;
            int maxWidth = in.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
            int maxHeight = in.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
            if (maxWidth > 0) {
                scale = Math.min(scale, maxWidth / (float) width);
            }
            if (maxHeight > 0) {
                scale = Math.min(scale, maxHeight / (float) height);
            }
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            String format = in.getStringExtra(UCrop.EXTRA_FORMAT);
            try (OutputStream stream = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                        in.getIntExtra(UCrop.EXTRA_QUALITY, 90), stream);
            }
            // Only the output Uri comes back; the library's result also carries the crop's aspect
            // ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
