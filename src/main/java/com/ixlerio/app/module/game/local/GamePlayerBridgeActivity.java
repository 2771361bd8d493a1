/*
 * Shows a full-screen loading screen for a local game, then hands over to a bridge task after 100
 * ms. The game entity arrives as a serializable extra: its name, author, intro and subtitle form
 * the title text, and its minimum app and WebView versions yield warnings. A random tip and the
 * cover fill the rest. For game types 3 and 4, the file is loaded into IxleRio first and the cover
 * comes from IxleRio's bytes; other types use the cover URL. The static flag set by start picks
 * either the new bridge, with input controls set up, or the older start task.
 */
package com.ixlerio.app.module.game.local;

import util.StringUtils;
import controls.InputControlManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixlerio.app.IxleRio;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.bumptech.glide.Glide;

import util.AppInfo;
import util.NetworkUtils;

import app.bridge.task.BridgeStartTask;
import app.bridge.task.BridgeDelayTask;

public class GamePlayerBridgeActivity extends Activity {
    /**
     * Decides which task ends onCreate; start sets it to true on every launch.
     */
    public static boolean useNewBridge = true;
    /**
     * Tip texts from resources, loaded again on each onCreate.
     */
    public static String[] tipsArray;
    public Unbinder unbinder;

    @BindView(R.id.iv_bgimg)
    ImageView iv_bgimg;

    @BindView(R.id.tv_gamename)
    TextView tv_gamename;

    @BindView(R.id.tv_intro)
    TextView tv_intro;

    @BindView(R.id.tv_tips)
    TextView tv_tips;

    @BindView(R.id.rl_btn_reolad)
    RelativeLayout rl_btn_reload;

    @BindView(R.id.layout_bridge)
    RelativeLayout layout_bridge;

    public GamePlayerBridgeActivity self;

    public LocalGameEntity gameEntity;

    public String gameName = "";
    public String author = "";
    public String intro;
    public String subtitle;
    public String coverUrl = "";
    public String minAppVersion;
    public String minWebViewVersion;

    public static void start(Activity activity, LocalGameEntity localGameEntity) {
        Intent intent = new Intent(activity, GamePlayerBridgeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_local_game_bean", localGameEntity);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        // Set after startActivity yet still in time, since the new screen's onCreate runs later on
        // the main thread.
        useNewBridge = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.activity_game_player_bridge);

        // Hides the navigation and status bars; sticky immersive mode brings them back only
        // briefly after a swipe.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        unbinder = ButterKnife.bind(this);

        this.self = this;

        tipsArray = getResources().getStringArray(R.array.tips_array);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gameEntity = (LocalGameEntity) bundle.getSerializable("extra_local_game_bean");
            if (gameEntity != null) {
                gameName = gameEntity.getGameName();
                author = gameEntity.getAuthor();
                intro = gameEntity.getIntro();
                subtitle = gameEntity.getSubtitle();
                coverUrl = gameEntity.getCoverUrl();
                minAppVersion = gameEntity.getMinAppVersion();
                minWebViewVersion = gameEntity.getMinWebViewVersion();

                if (gameEntity.getGameType() == 3
                        || gameEntity.getGameType() == 4) {
                    // Types 3 and 4 load the game file into IxleRio before any of its data, such
                    // as the cover below, is read.
                    IxleRio.getInstance().initAopFile(getApplicationContext(), gameEntity.getFilePath());
                }
            }
        }


        // Only non-empty parts are joined: the name, the author with a space passed as separator,
        // the intro with its line breaks turned into ", ", then the subtitle, the last two with a
        // line break as separator.
        String info = "";
        if (!TextUtils.isEmpty(gameName)) {
            info = info + gameName;
        }
        if (!TextUtils.isEmpty(author)) {
            info = StringUtils.builderWith(info, " ").append(author).toString();
        }

        if (!TextUtils.isEmpty(intro)) {
            info = StringUtils.builderWith(info, "\n").append(intro.replace("\n", ", ")).toString();
        }

        if (!TextUtils.isEmpty(subtitle)) {
            info = StringUtils.builderWith(info, "\n").append(subtitle).toString();
        }
        tv_gamename.setText(info);


        String dependencyInfo = "";
        try {
            if (!TextUtils.isEmpty(minAppVersion)) {
                // Dots are stripped and the rest is compared as one number with the version code:
                // "1.2.3" becomes 123, so a version code of 120 gets a warning.
                int minAppCode = Integer.parseInt(minAppVersion.replace(".", ""));
                int appCode = AppInfo.getVersionCode();
                if (appCode < minAppCode) {
                    dependencyInfo = getString(R.string.dependencies_intro, getString(R.string.app_name), AppInfo.getVersionName(), minAppVersion);
                }
            }

            // The WebView minimum is already a plain number; when both warnings apply they are
            // joined by a line break.
            if (!TextUtils.isEmpty(minWebViewVersion)) {
                int needWv = Integer.parseInt(minWebViewVersion);
                int webViewVer = NetworkUtils.getWebViewVersion(this.self);
                if (webViewVer < needWv) {
                    if (!TextUtils.isEmpty(dependencyInfo)) {
                        dependencyInfo += "\n";
                    }
                    dependencyInfo += getString(R.string.dependencies_intro, getString(R.string.game_depend_webview), webViewVer + "", minWebViewVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A minimum that does not parse, such as "1.2a", replaces any warning with the
            // invalid-dependency text.
            dependencyInfo = getString(R.string.dependencies_intro_invalid);
        }
        tv_intro.setText(dependencyInfo);

        // Math.random stays below 1, so the index falls between 0 and length minus 1; with 5 tips
        // and 0.99 it is 4.
        int tipIndex = (int) (Math.random() * tipsArray.length);
        tv_tips.setText(tipsArray[tipIndex]);

        if (gameEntity.getGameType() == 3
                || gameEntity.getGameType() == 4) {
            byte[] cover = IxleRio.getInstance().getCover();
            if (cover != null) {
                // With null cover bytes nothing is loaded, and the image is left as it is.
                Glide.with(this).load(cover).placeholder(R.drawable.default_cover).into(iv_bgimg);
            }
        } else {
            Glide.with(this).load(coverUrl).placeholder(R.drawable.default_cover).into(iv_bgimg);
        }

        rl_btn_reload.setVisibility(View.GONE);


        // Both paths wait 100 ms on a handler of the main thread before the bridge task starts.
        if (useNewBridge) {
            InputControlManager inputControlManager = new InputControlManager(self);
            inputControlManager.init();
            new Handler().postDelayed(new BridgeDelayTask(this, this), 100);
        } else {
            new Handler().postDelayed(new BridgeStartTask(this), 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views bound in onCreate are released once the screen is destroyed.
        unbinder.unbind();
    }
}
