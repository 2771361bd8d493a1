/*
 * Sends one game's identity to the server along with device, app and list-display details, off the
 * main thread. The fragment creates it with a trimmed copy of a game and a network type string.
 * run reads the display preferences and the database count, then hands the request to RxJava.
 * RxJava subscribes on the io scheduler, delivers results on the main thread, ties the request to
 * the fragment's lifecycle and reports both outcomes back to the fragment through
 * FragmentCallback.
 */
package com.ixlerio.app.module.home.game.local;

import android.os.Build;

import com.ixlerio.app.entity.game.LocalGameEntity;

import listeners.UploadSubscribeAction;

import network.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.AppInfo;
import util.PrefsUtils;

/**
 * 在后台线程处理游戏数据上传逻辑
 */
public final class GameUploadThread extends Thread {

    public final HomeLocalGameFragment fragment;
    public final LocalGameEntity entity;
    public final String networkType;

    public GameUploadThread(LocalGameEntity entity, HomeLocalGameFragment fragment, String networkType) {
        this.fragment = fragment;
        this.entity = entity;
        this.networkType = networkType;
    }

    /**
     * Everything before subscribe runs on this thread, including the store count from
     * fragment.countGames(). The leading empty string turns every + into a string join with no
     * separator, so the default values 2, 1, 1 and 10 become "21110". The long id is narrowed to
     * int before it is sent.
     */
    @Override
    public final void run() {
        // 构建本地游戏列表的配置字符串（包含布局类型、显示模式等）
        String localListConfig = "" +
                PrefsUtils.getInt("LIST_TYPE", 2) +          // 列表类型（默认为2）
                PrefsUtils.getInt("DISPLAY_MODE", 1) +       // 显示模式（默认为1）
                PrefsUtils.getInt("ICON_TYPE", 1) +          // 图标类型（默认为1）
                PrefsUtils.getInt("ICON_CORNER", 10);        // 图标圆角大小（默认为10）

        // 调用API上传游戏信息
        ApiClient.getService().submitLocalGame(
                (int) entity.getId(),                            // 游戏ID（转换为int类型）
                entity.getPackageName(),
                entity.getTitle(),
                entity.getIconUrl(),
                PrefsUtils.getString("DEVICE_UUID", ""),         // 设备唯一标识
                Build.BRAND,                                    // 设备品牌
                Build.MODEL,                                    // 设备型号
                Build.VERSION.RELEASE,                          // 系统版本
                AppInfo.getVersion(),
                networkType,                                    // 当前网络类型
                localListConfig,                                // 列表配置信息
                fragment.countGames() + ""                      // 当前游戏总数
        )
                .compose(fragment.bindToLifecycle())            // 绑定到Fragment生命周期
                .doOnSubscribe(new UploadSubscribeAction(fragment, 0))  // 订阅时回调
                .subscribeOn(Schedulers.io())                   // 在IO线程执行网络请求
                .observeOn(AndroidSchedulers.mainThread())      // 在主线程处理结果
                // 成功与失败回调
                .subscribe(new FragmentCallback(fragment, 4), new FragmentCallback(fragment, 5));
    }
}
