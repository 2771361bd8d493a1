/*
 * Accepts a text only when, after trimming, URLUtil sees an http or https scheme and the whole
 * text matches Patterns.WEB_URL.
 */
package util;

// Tells whether a text, e.g. from a QR code, is a web address.

import android.util.Patterns;
import android.webkit.URLUtil;

public final class UrlUtils {
    private UrlUtils() {
    }

    // True for a whole http:// or https:// URL such as "https://example.com/game.zip".
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        // Trimming lets a scanned value with spaces or a trailing newline still pass.
        String url = text.trim();
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
