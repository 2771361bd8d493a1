package util;

// dp to pixel conversion and string-array lookup.

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ixlerio.app.application.IxleRioApplication;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    private static DisplayMetrics metrics() {
        Context context = IxleRioApplication.instance;
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dp(int dp) {
        return dp2px(dp);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }
}
