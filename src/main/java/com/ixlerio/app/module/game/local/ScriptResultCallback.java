/*
 * Reads the page's answer to the loadSave script and updates the UI. The value is the script's
 * result as text, and wrapScript makes script errors arrive as null.
 */
package com.ixlerio.app.module.game.local;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.ixlerio.app.R;

import util.ToastUtils;

import tasks.EmptyValueCallback;

public final class ScriptResultCallback implements ValueCallback {
    public final GamePlayerWebViewActivity activity;

    public ScriptResultCallback(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {//结果不为空且不为"null"
            switch (Integer.parseInt(result)) {//获取结果数值
                case 1: {
                    activity.webView.evaluateJavascript(activity.wrapScript("IxleRio.App.SoundManager.playLoad()"), new EmptyValueCallback());//播放读档音效
                    ToastUtils.showMessage(R.string.loaded_successfully);//载入成功
                    GamePlayerWebViewActivity.onSaveLoaded(activity);
                    // Closes the in-game menu by clicking its close button, the same way a user's
                    // tap would.
                    activity.menuCloseButton.performClick();
                    break;
                }
                case 2: {
                    activity.hideLoading();
                    ToastUtils.showMessage(R.string.parsing_failed);//解析失败
                    break;
                }
                // Handled like success but without the sound and the success toast, then followed
                // by a full-mode notice.
                case 3: {
                    GamePlayerWebViewActivity.onSaveLoaded(activity);
                    activity.menuCloseButton.performClick();
                    ToastUtils.showNotice(R.string.load_using_full_mode);
                    break;
                }
                default: {
                    activity.hideLoading();
                    ToastUtils.showNotice(R.string.cannot_load_in_current_scene);//当前场景中不能载入
                    break;
                }
            }
        } else {
            // An empty or null result ends with a load-failed notice.
            activity.hideLoading();
            ToastUtils.showNotice(R.string.load_failed);//载入失败
        }
    }
}
