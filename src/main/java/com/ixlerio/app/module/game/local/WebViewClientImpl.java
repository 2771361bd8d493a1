/*
 * Routes the game activity's WebView requests and navigation. Both shouldInterceptRequest
 * overloads dispatch on rendererMode: URL games (2) go to interceptGameUrl, folder games (1) to
 * interceptFolderGame, and package games (3, 4) to interceptPackagedGame. A null answer lets the
 * WebView load the resource itself. Telephone, SMS and mail links open in another app, and an
 * unsupported-scheme error replaces the page with a bundled asset page; the other callbacks keep
 * default behaviour.
 */
package com.ixlerio.app.module.game.local;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.Random;

public final class WebViewClientImpl extends WebViewClient {
    public final GamePlayerWebViewActivity activity;

    public WebViewClientImpl(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final WebResourceRequest webResourceRequest) {
        final GamePlayerWebViewActivity activity = this.activity;
        final Uri url = webResourceRequest.getUrl();
        if (activity.rendererMode == 2) {
            // The request's own main-frame flag is passed on.
            return activity.interceptGameUrl(url.toString(), webResourceRequest.isForMainFrame());
        }
        if (activity.rendererMode == 1) {
            return activity.interceptFolderGame(url.toString(), webResourceRequest.isForMainFrame());
        }
        // Any other mode is not intercepted.
        if (activity.rendererMode != 3 && activity.rendererMode != 4) {
            return null;
        }
        return activity.interceptPackagedGame(url.toString(), webResourceRequest.isForMainFrame());
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        final GamePlayerWebViewActivity activity = this.activity;
        if (activity.rendererMode == 2) {
            // This older overload has no main-frame flag, so it is guessed from the URL: the game
            // URL itself, with or without a trailing slash, any URL ending in /, or one ending in
            // index.html in any letter case. Example: .../game/index.html counts as main frame,
            // and .../img/a.png does not.
            return activity.interceptGameUrl(url, url.equals(activity.gameUrl) || url.equals(activity.gameUrl + "/") || url.endsWith("/") || url.toLowerCase(Locale.ROOT).endsWith("index.html"));
        }
        if (activity.rendererMode == 1) {
            // Folder and package games pass true for every request here; the request handlers
            // shown do not use the flag.
            return activity.interceptFolderGame(url, true);
        }
        if (activity.rendererMode != 3 && activity.rendererMode != 4) {
            return null;
        }
        return activity.interceptPackagedGame(url, true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        boolean useDefault = new Random().nextBoolean();//随机交给默认处理或由WebView直接加载
        // These schemes are sent to an external app; if no app can take the link it is dropped,
        // and returning true keeps the WebView from loading it.
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {//没有能处理该链接的应用：不打开
            }
            return true;
        }
        if (useDefault) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        webView.loadUrl(url);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        // The request-based overload keeps default handling.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent keyEvent) {
        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    @Override
    public final void doUpdateVisitedHistory(final WebView webView, final String url, final boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {// 网页加载完成的回调事件
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {// 网页开始加载的回调事件
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public final void onLoadResource(final WebView webView, final String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onReceivedError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
        // A link with a scheme the WebView cannot load is replaced by the bundled asset page;
        // every other error keeps default handling.
        if (webResourceError.getErrorCode() == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            webView.loadUrl("file:///android_asset/h5/test.html");
            return;
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onReceivedHttpError(final WebView webView, final WebResourceRequest webResourceRequest, final WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public final void onScaleChanged(final WebView webView, final float oldScale, final float newScale) {
        super.onScaleChanged(webView, oldScale, newScale);
    }
}
