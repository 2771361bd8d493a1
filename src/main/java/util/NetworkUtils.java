/*
 * Reports the connected network's ConnectivityManager type and the major version parsed from the
 * WebView package's version name. Both return a sentinel (-1 or 0) instead of throwing.
 */
package util;

// The kind of the active network and the installed WebView's major version.

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebView;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    // ConnectivityManager.TYPE_* of the connected network (0 mobile, 1 Wi-Fi, ...), -1 when offline.
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but isn't connected yet also counts as offline.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // Major version of the WebView implementation, e.g. 120 for "120.0.6099.230"; 0 when unknown.
    public static int getWebViewVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo info = null;
            // getCurrentWebViewPackage needs API 26; before that, or when it returns null, the
            // fixed package name below is looked up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info = WebView.getCurrentWebViewPackage();
            }
            if (info == null) {
                info = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            }
            versionName = info.versionName;
        } catch (Exception e) {
            // A package that isn't installed lands here and yields 0.
            return 0;
        }
        if (versionName == null) {
            return 0;
        }
        int end = 0;
        // Only the leading digits are read, so a name starting with a letter gives end 0 and so 0.
        while (end < versionName.length() && Character.isDigit(versionName.charAt(end))) {
            end++;
        }
        return end > 0 ? Integer.parseInt(versionName.substring(0, end)) : 0;
    }
}
