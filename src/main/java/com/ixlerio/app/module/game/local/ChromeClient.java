/*
 * Routes the WebView's JavaScript console output, its alert, confirm and prompt dialogs, and its
 * load progress to the hosting game activity. Console messages go to the activity's single-thread
 * executor as ConsoleMessageTask jobs, so they are handled in arrival order off the UI thread.
 * Each dialog method shows a non-cancelable native dialog whose buttons complete the page's
 * JsResult. onProgressChanged animates the bar and writes loadProgress and pageLoading, which
 * showLoadProgress resets before each load.
 */
package com.ixlerio.app.module.game.local;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlerio.app.R;

import util.DisplayUtils;

import tasks.ProgressAnimationListener;

public final class ChromeClient extends WebChromeClient {
    /**
     * Every handler here reads its views and state through this reference, and ConsoleMessageTask
     * reaches the activity through it as well.
     */
    public final GamePlayerWebViewActivity activity;

    public ChromeClient(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage message) {
        // The task keeps this client to reach the activity, and it reads the message object later
        // on the executor thread.
        this.activity.executor.execute(new ConsoleMessageTask(this, message));// 控制台信息输出处理
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

    @Override
    public final boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {
        final GamePlayerWebViewActivity activity = this.activity;//显示JS弹窗
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity.parentActivity);
        // An empty or null message still gets a one-space title; any other message becomes the
        // title text.
        if (TextUtils.isEmpty(message)) {
            builder.setTitle(" ");
        } else {
            builder.setTitle(message);
        }
        // OK confirms the JsResult, and the page's script stays blocked until the dialog is
        // answered.
        builder.setPositiveButton(R.string.ok, new ConfirmOkListener(jsResult));
        // Back presses and outside taps cannot close the dialog, so the JsResult is always
        // completed through one of its buttons.
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult jsResult) {
        final GamePlayerWebViewActivity activity = this.activity;//显示带有两个按钮的JS弹窗
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity.parentActivity);
        if (TextUtils.isEmpty(message)) {
            builder.setTitle(" ");
        } else {
            builder.setTitle(message);
        }
        builder.setPositiveButton(R.string.ok, new ConfirmOkListener(jsResult));
        // Cancel cancels the JsResult, which the page sees as confirm returning false.
        builder.setNegativeButton(R.string.cancel, new ConfirmCancelListener(jsResult));
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    @Override
    public final boolean onJsPrompt(final WebView webView, final String url, final String message, final String defaultValue, final JsPromptResult jsPromptResult) {
        final GamePlayerWebViewActivity activity = this.activity;//显示带输入框的JS弹窗
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity.parentActivity);
        if (TextUtils.isEmpty(message)) {
            builder.setTitle(" ");
        } else {
            builder.setTitle(message);
        }
        final LinearLayout linearLayout = new LinearLayout(activity.parentActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20 dp side margins keep the input field off the dialog edges.
        layoutParams.setMargins(DisplayUtils.dp2px(20.0f), 0, DisplayUtils.dp2px(20.0f), 0);// EditText布局边距
        final EditText editText = new EditText(activity.parentActivity);
        linearLayout.addView(editText, layoutParams);
        builder.setView(linearLayout);
        // OK gets the EditText so it can return the typed text when pressed; Cancel reuses the
        // confirm cancel listener, because a JsPromptResult is also a JsResult.
        builder.setPositiveButton(R.string.ok, new PromptOkListener(jsPromptResult, editText));
        builder.setNegativeButton(R.string.cancel, new ConfirmCancelListener(jsPromptResult));
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    @Override
    public final void onProgressChanged(final WebView webView, final int newProgress) {
        final GamePlayerWebViewActivity activity = this.activity;// 网页加载进度处理，用动画更新进度条
        super.onProgressChanged(webView, newProgress);
        final ProgressBar progressBar = activity.progressBar;
        // The bar's progress property is animated from its current value to newProgress instead of
        // jumping, and ProgressAnimationListener is given the same target value.
        final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[] { newProgress });
        animator.setDuration(1000L);//动画时长
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new ProgressAnimationListener(activity, newProgress));// 添加进度条动画监听器
        animator.start();
        // This is stored at once, before the one-second animation ends, so readers of loadProgress
        // see the real value rather than the animated one.
        activity.loadProgress = newProgress;//webView加载进度
        // Only exactly 100 ends the loading state; showLoadProgress sets it back to true before
        // the next load.
        if (newProgress == 100) {
            activity.pageLoading = false;// 页面已经加载完成
        }
    }
}
