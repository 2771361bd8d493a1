package util;

// Colours the system bars and the toolbar of a screen from its theme's primary colours.

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

public final class ActivityThemeUtils {
    private ActivityThemeUtils() {
    }

    private static int themeColor(Activity activity, int attr, int fallback) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private static boolean isLight(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    // Status bar in the theme's colorPrimaryDark, with dark icons when that colour is light.
    public static void applyStatusBar(Activity activity) {
        int color = themeColor(activity, android.R.attr.colorPrimaryDark, Color.BLACK);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isLight(color)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBar(Activity activity) {
        applyStatusBar(activity);
    }

    // Status bar as above, and the navigation bar in the same colour.
    public static void applyTheme(Activity activity) {
        applyStatusBar(activity);
        activity.getWindow().setNavigationBarColor(themeColor(activity, android.R.attr.colorPrimaryDark, Color.BLACK));
    }

    // Toolbar in colorPrimary, with title, subtitle and icons in black or white, whichever reads.
    public static void applyToolbarTheme(Activity activity, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int background = themeColor(activity, android.R.attr.colorPrimary, Color.WHITE);
        int foreground = isLight(background) ? Color.BLACK : Color.WHITE;
        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(foreground);
        toolbar.setSubtitleTextColor(foreground);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation = DrawableCompat.wrap(navigation.mutate());
            DrawableCompat.setTint(navigation, foreground);
            toolbar.setNavigationIcon(navigation);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow = DrawableCompat.wrap(overflow.mutate());
            DrawableCompat.setTint(overflow, foreground);
            toolbar.setOverflowIcon(overflow);
        }
    }

    public static void setToolbar(Activity activity, Toolbar toolbar) {
        applyToolbarTheme(activity, toolbar);
    }
}
