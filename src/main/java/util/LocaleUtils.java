/*
 * Reads and sets the app's chosen language list. On API 33 and later it goes through
 * LocaleManager; below that it is kept as a language-tag string in the default preferences. Below
 * API 33, setApplicationLocales writes the tags and then calls apply. apply reads them back
 * through getApplicationLocales and pushes the first locale into the default Locale and into the
 * given context's resources.
 */
package util;

// The app's own language, as AppCompatDelegate's application-locale calls keep it from appcompat
// 1.6 on (this build's appcompat 1.3.1 has none). API 33 and later keep it in the system; below,
// it is kept in the default preferences as language tags and put into the app's resources.

import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import com.ixlerio.app.application.IxleRioApplication;

import java.util.Locale;

public final class LocaleUtils {
    /**
     * Holds the tags, e.g. "de-DE,fr". They are written through PreferenceManager and read through
     * PrefsUtils, and both use the same default preferences.
     */
    private static final String KEY_APP_LOCALES = "APP_LOCALES";

    private LocaleUtils() {
    }

    // Empty while the app follows the system's language.
    public static LocaleListCompat getApplicationLocales() {
        Context context = IxleRioApplication.instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return LocaleListCompat.wrap(context.getSystemService(LocaleManager.class).getApplicationLocales());
        }
        // A missing or empty value gives an empty list, which means following the system.
        return LocaleListCompat.forLanguageTags(PrefsUtils.getString(KEY_APP_LOCALES, ""));
    }

    // An empty list makes the app follow the system's language again.
    public static void setApplicationLocales(LocaleListCompat locales) {
        Context context = IxleRioApplication.instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(locales.toLanguageTags()));
            return;
        }
        // SharedPreferences apply() writes to disk later but updates the in-memory values at once,
        // so the apply(context) call right after already reads the new tags.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_APP_LOCALES, locales.toLanguageTags()).apply();
        apply(context);
    }

    // Below API 33, the stored language (the system's when none) becomes the default locale and
    // that of the app's resources, which screens opened after it take; the application calls it
    // at start.
    @SuppressWarnings("deprecation")
    public static void apply(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        LocaleListCompat locales = getApplicationLocales();
        // Only the first locale of the list is used; e.g. "fr,de" sets French.
        Locale locale = locales.isEmpty() ? Resources.getSystem().getConfiguration().locale : locales.get(0);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is changed and passed to updateConfiguration instead of editing the live
        // configuration object in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
