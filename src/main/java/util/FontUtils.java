package util;

// The app's icon font from assets/fonts/iconfont.ttf, loaded once.

import android.content.Context;
import android.graphics.Typeface;

public final class FontUtils {
    private static final String ICON_FONT = "fonts/iconfont.ttf";

    private static Typeface typeface;

    private FontUtils() {
    }

    // Typeface.DEFAULT when the font asset is missing or cannot be read.
    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
