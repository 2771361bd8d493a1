/*
 * Runs a local or online game inside a WebView and serves its files. onCreate reads the game
 * entity and derives the game directory, index URL and save path. It then collects the active
 * patches, sets up the WebView with the WebBridge interface, ChromeClient and WebViewClientImpl,
 * applies a gamepad profile and posts a load message to the main-thread handler. Requests routed
 * from WebViewClientImpl are answered with patched files, files from the game directory, package
 * entries, or encrypted assets whose real headers are rebuilt. Save slots live in saveEntries,
 * where entry n belongs to slot file n+1 and an empty placeholder follows the real entries;
 * storeSave, the import paths and writeSaveList all rely on that layout.
 */
package com.ixlerio.app.module.game.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.IxleRio;
import com.ixlerio.app.R;
import com.ixlerio.app.application.IxleRioApplication;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.game.GameSaveEntry;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.ixlerio.app.module.home.game.local.PatchGroupSortComparator;
import com.ixlerio.app.module.home.game.local.PatchSortComparator;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;
import com.ixlerio.app.widget.InputControlsView;
import com.ixlerio.app.widget.TouchpadView;
import com.ixlerio.app.widget.game.local.ScrollLockedWebView;
import com.ixlerio.app.xserver.XServer;
import com.google.gson.Gson;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import picker.FileSelector;

import util.AppInfo;
import util.FileUtils2;
import util.NetworkUtils;
import util.PrefsUtils;
import util.StorageUtils;
import util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import adapter.ConsoleAdapter;

import app.bridge.task.GameErrorFixDialogListener;
import app.bridge.task.GamePlayerToggleListener;

import controls.InputControlManager;

import database.DbManager;

import state.AppState;

import tasks.BridgeHelper;
import tasks.EmptyValueCallback;

import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayerWebViewActivity extends RxAppCompatActivity {
    public static String[] stringTable;
    public Button buttonA;
    public Button buttonA0;
    public GestureLibrary gestureLibrary;
    public Button buttonB;
    public Button buttonB0;
    public Button buttonC;
    public Button buttonC0;
    public RelativeLayout menuLayout;
    public Button buttonD0;
    public Button buttonE;
    public Button buttonE0;
    public Button buttonF;
    public Button buttonF0;
    public Button buttonG;
    public ScrollLockedWebView webView;
    public ConsoleAdapter consoleAdapter;//控制台列表Adapter
    public Button buttonH;
    public View consoleTouchView;
    public Button buttonI;
    public ProgressBar progressBar;
    public RecyclerView consoleList;//控制台RecyclerView
    public Button buttonJ;
    public FileSelector fileSelector;//文件选择器
    public Button buttonK;
    public Button buttonL;
    public RelativeLayout overlayLayout;
    public TextView introText;
    public Button keyButton;//按住状态由touchHeld记录的按键
    public Button reloadButton;
    public Button buttonO;
    /**
     * This executor has one worker and an unbounded queue and is created in onCreate. ChromeClient
     * runs every ConsoleMessageTask on it, so messages are handled one at a time, in order.
     */
    public ThreadPoolExecutor executor;
    public Button buttonP;
    public Button buttonQ;
    public Button buttonR;
    public Button buttonS;
    public JSONArray saveListArray;
    public Button buttonT;
    public Button buttonU;
    public Button buttonV;
    public String savePath;//存档目录
    public Button buttonW;
    public String gameUrl;
    public Button buttonX;
    public boolean gameStarted;
    public String selectedFilePath;
    public Button buttonY;
    public boolean gamePaused;
    public SharedPreferences prefs;
    public Button buttonZ;
    public InputControlsView inputControlsView;
    public RelativeLayout rootLayout;//容器根布局
    public Button buttonLowerA0;
    public BaseInputConnection inputConnection;
    public InputControlProfile inputProfile;
    public LinearLayout contentLayout;//内容布局
    public Button buttonLowerB0;
    public Button menuCloseButton;
    public Button buttonLowerC;
    public Button buttonLowerC0;
    public TouchpadView touchpadView;
    public Button buttonLowerD;
    public Button buttonLowerD0;
    public XServer xServer;
    public Button buttonLowerE;
    public Button buttonLowerE0;
    public int screenWidth;
    /**
     * setUpTools fills these with the 26 letter labels and their matching key codes.
     */
    public String[] controlKeyNames;
    public Button buttonLowerF;
    public Button buttonLowerF0;
    public int screenHeight;
    public int[] controlKeyCodes;
    public Button buttonLowerG;
    public Button buttonLowerG0;
    public int statusBarHeight;
    public Button buttonLowerH;
    public Button buttonLowerH0;
    public PopupWindow consolePopup;//控制台弹窗
    public Button buttonLowerI;
    public Button buttonLowerI0;
    public RelativeLayout consoleLayout;
    public Button buttonLowerJ;
    public Button buttonLowerJ0;
    public View loadingView;//Loading布局
    public Button buttonLowerK;
    public Button buttonLowerK0;
    public LocalGameEntity pendingGame;
    public Button buttonLowerL;
    public Button buttonLowerL0;
    public String[] languageKeys;
    public Button buttonLowerM;
    public Button buttonLowerM0;
    public RelativeLayout controlsLayout;
    public Button buttonLowerN0;
    public String[] languageNames;
    public Button buttonLowerO;
    public Button buttonLowerO0;
    public Button buttonLowerP;
    public Button buttonLowerP0;
    public Button buttonLowerQ;
    public Button buttonLowerQ0;
    public String gameTitle;
    public Button buttonLowerR;
    public Button buttonLowerR0;
    public String gameVersion;
    public Button buttonLowerS;
    public Button buttonLowerS0;
    public boolean landscape;
    public Button buttonLowerT;
    public Button buttonLowerT0;
    /**
     * Set from the intent extra in onCreate; WebBridge keeps its own reference to the same entity.
     */
    public LocalGameEntity gameEntity;
    public Button buttonLowerU;
    public Button buttonLowerU0;
    public ImageView iconView;
    public Button buttonLowerV;
    public Button buttonLowerV0;
    public TextView statusText;
    public Button buttonLowerW;
    public Button buttonLowerW0;
    public View keyboardView;
    public Button buttonLowerX;
    public Button buttonLowerX0;
    public Button buttonLowerY;
    public Button buttonLowerY0;
    public Button buttonLowerZ;
    public Button buttonLowerZ0;
    public GestureOverlayView gestureOverlay;
    /**
     * True from showLoadProgress until ChromeClient sees progress reach 100.
     */
    public boolean pageLoading = false;
    public BridgeHelper bridgeHelper = null;
    public int loadProgress = 0;
    public final GamePlayerWebViewActivity activity = this;
    /**
     * Set to this in onCreate; ChromeClient builds its JavaScript dialogs on it.
     */
    public GamePlayerWebViewActivity parentActivity = null;
    public int retryCount = 0;
    /**
     * Root of the game's files: the package path without .aop.png or .aop, or the save path's
     * parent for rendererMode 2. When it is empty, no request is intercepted.
     */
    public String gameDir = "";
    public String gameFileName = "";
    public String gameId = "";
    public String gameEngine = "";
    public String indexPath = "";//本地首页路径
    public long lastBackPressTime = 0L;
    public boolean exitPending = false;
    public int saveSlot = 0;
    public int loadSlot = 0;
    /**
     * Decides how WebViewClientImpl serves requests and where aop and realHeader read from; mode 4
     * also lowercases package names.
     */
    public int rendererMode = 0;
    public int maxGestureCount = 5;
    public int gestureHoldLimit = 3000;//手势按下持续时间上限（毫秒）
    public int gestureDelay = 200;//手势结束后的延时（毫秒）
    public int gestureWindow = 200;//两次手势的最小间隔（毫秒）
    public boolean gestureEnabled = false;
    /**
     * The console log shown by ConsoleAdapter. ConsoleMessageTask appends to it from the executor
     * thread and never lets it grow past 10002 entries.
     */
    public final ArrayList consoleMessages = new ArrayList<>();
    /**
     * Entry n describes slot file n+1. After readSaveList the last entry is an empty placeholder,
     * which writeSaveList leaves out.
     */
    public final ArrayList saveEntries = new ArrayList<>();
    /**
     * Entry index of the newest save, or -1 when there is none; storeSave puts a new save in the
     * entry after it.
     */
    public int latestSaveIndex = -1;
    /**
     * showSaves sets this before asking the page to dump its web storage; while it is set,
     * ConsoleMessageTask treats JSON console messages as the import result.
     */
    public boolean awaitingSaveImport = false;
    public boolean saveExporting = false;
    public int orientation = 0;
    /**
     * Read once, when the activity object is created, from the FPS_METER_ON preference (default
     * true), and passed to WebBridge.
     */
    public final boolean fpsMeterOn = PrefsUtils.getBoolean("FPS_METER_ON", true);
    public boolean consoleShown = false;
    public String[] pluginNames = new String[0];
    public final ArrayList pluginList = new ArrayList<>();
    /**
     * True while keyButton is held down. KeyTouchListener sets it, and updateKeyButton shows it as
     * the pressed state.
     */
    public boolean touchHeld = false;
    /**
     * realHeader returns this array for every encrypted image, because images need no key.
     */
    public final byte[] pngHeader = new byte[]{(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A, 0x00, 0x00, 0x00, 0x0D, (byte) 0x49, (byte) 0x48, (byte) 0x44, (byte) 0x52};//PNG文件头
    public float uiScale = 1.0f;
    public int activePointerId = -1;
    public int secondaryPointerId = -1;
    public int pointerCount = 0;
    public final ArrayList<Button> buttonList = new ArrayList<>();
    public Handler handler;//加载游戏的Handler
    public String gameSource = "";//游戏来源（游戏地址）
    public Context hostContext;//弹窗所用的Context
    /**
     * realHeader fills this on first use and keeps it for the rest of the activity.
     */
    private byte[] encryptionKey;//加密素材的密钥（System.json的encryptionKey）
    /**
     * openPatchedFile applies the patches in this order, so each later patch works on the text the
     * earlier ones produced.
     */
    public final ArrayList<PatchEntity> patches = new ArrayList<>();//生效的补丁，按补丁组和补丁的排序
    /**
     * Each row is matched on its first element, and encryptedNames turns the other two into
     * candidate file names.
     */
    private static final String[][] ENCRYPTED_EXTENSIONS = {{".png", ".rpgmvp", ".png_"}, {".ogg", ".rpgmvo", ".ogg_"}, {".m4a", ".rpgmvm", ".m4a_"}};//原扩展名，MV和MZ的加密扩展名

    {
        // The handler is bound to the main looper, so page loads and Toasts run on the UI thread
        // whatever thread sends the message. onDestroy removes pending messages so none runs after
        // the WebView is destroyed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://提示并退出
                        // Messages 0 and 3 need a non-null msg.obj; its toString becomes the Toast
                        // text.
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 1://加载游戏地址
                        // In a non-debuggable build, remote debugging of WebView contents is
                        // switched off before the page loads.
                        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {WebView.setWebContentsDebuggingEnabled(false);}//禁止调试webview
                        if (gameUrl.contains("#")) {
                            // An unescaped '#' would start a URL fragment and cut the rest off the
                            // path, while %23 keeps it in the address. Example: a/b#1/index.html
                            // is loaded as a/b%231/index.html.
                            webView.loadUrl(gameUrl.replace("#", "%23"));
                        } else {
                            webView.loadUrl(gameUrl);
                        }
                        break;
                    case 2://加载本地首页
                        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {WebView.setWebContentsDebuggingEnabled(false);}//禁止调试webview
                        webView.loadUrl("file://" + indexPath);
                        break;
                    case 3://显示Toast
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * onResume posts this to rootLayout each time the activity comes back.
     */
    public final ImmersiveModeRunnable pendingAction = new ImmersiveModeRunnable(this, 7);

    // 重新开始游戏：经桥接页重新打开
    public static void restartGame(Activity activity, LocalGameEntity game) {
        GamePlayerBridgeActivity.start(activity, game);
        activity.finish();
    }

    public static native String N(String text);

    public static native void P(Button button, Button[] buttons, boolean enabled);

    public static native void Q(Button button, int x, int y, int size, boolean visible);

    // 存档导入的结果对话框：每项的名称和结果（可在任意线程调用）
    public static void showImportResult(GamePlayerWebViewActivity activity, String[] keys, String[] results, boolean imported) {
        // Builds one "key: result" line per index. results must be at least as long as keys, or
        // the loop throws.
        StringBuilder message = new StringBuilder();
        for (int n = 0; n < keys.length; n++) {
            message.append(keys[n]).append(": ").append(results[n]).append('\n');
        }
        // The loading layout and the dialog must be changed on the UI thread, so callers on other
        // threads, such as ConsoleMessageTask, can use this method.
        activity.runOnUiThread(() -> {
            activity.hideLoading();
            // trim drops the final newline, and the title depends on whether anything was
            // imported.
            new AlertDialog.Builder(activity.hostContext).setTitle(imported ? R.string.player_import_done : R.string.player_import_nothing).setMessage(message.toString().trim()).setPositiveButton(R.string.ok, null).show();
        });
    }

    public static native void e(GamePlayerWebViewActivity activity);

    // 读档完成：隐藏Loading布局，游戏重新获得焦点
    public static void onSaveLoaded(GamePlayerWebViewActivity activity) {
        activity.hideLoading();
        // Focus returns to the WebView so key events reach the game again.
        activity.webView.requestFocus();
    }

    // 退出游戏
    public static void exitGame(GamePlayerWebViewActivity activity) {
        activity.finish();
    }

    public static native HashMap p(String query);

    public final native void A();

    public final native void B();

    public final native void C();

    public final native void D();

    public final native void E();

    public final native void F();

    public final native boolean G(String path);

    public final native void I();

    public final native void J();

    // 隐藏Loading布局
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public final native void L();

    public final native void M(int x, int y);

    // 重新显示加载进度
    public final void showLoadProgress() {
        // Called before each load or reload; ChromeClient.onProgressChanged then advances
        // loadProgress and clears pageLoading at 100.
        pageLoading = true;
        loadProgress = 0;
        progressBar.setProgress(0);
        overlayLayout.setVisibility(View.VISIBLE);
    }

    public final native void R(int mode);

    // 屏幕按键：按下、松开时把keyCode发给游戏
    public final void bindKeyButton(Button button, int keyCode) {
        // KeyTouchListener sends key-down and key-up events for keyCode through inputConnection.
        button.setOnTouchListener(new KeyTouchListener(this, keyCode));
    }

    // 应用虚拟手柄方案（null时不显示虚拟手柄）
    public final void applyInputProfile(InputControlProfile profile) {
        inputProfile = profile;
        // The view is created once and reused, so later calls only swap the profile.
        if (inputControlsView == null) {
            inputControlsView = new InputControlsView(this);
            // The opacity comes from the overlay_opacity preference, or 0.4 if it is unset.
            inputControlsView.setAlpha(prefs.getFloat("overlay_opacity", 0.4f));//输入控制设置中的叠加层透明度
            controlsLayout.addView(inputControlsView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        inputControlsView.setProfile(profile);
        // A null profile hides the whole controls layout.
        controlsLayout.setVisibility(profile == null ? View.GONE : View.VISIBLE);
    }

    // 包装要执行的脚本：出错时结果为null
    public final String wrapScript(String script) {
        // The script runs as the return value of a function that is called at once. A thrown error
        // returns null, which evaluateJavascript reports as the text null, and
        // ScriptResultCallback treats that as a failure.
        return "(function(){try{return " + script + ";}catch(e){return null;}})()";
    }

    public final native void V();

    // 存入存档（备注label）：放在存档位index+1（最新存档之后，存档文件file<index+2>），那里已有存档时只在overwrite时覆盖；
    // 与已存的某个存档内容相同时不存。结果：[0]已存入，[1]与已有存档相同。存档列表由调用者写入
    public final boolean[] storeSave(String data, String label, int index, boolean overwrite) {
        boolean[] result = new boolean[2];
        // index is an entry index, and entry n uses slot file n+1, so the target is slot file
        // index+2. Example: latestSaveIndex 2 writes slot file 4 into entry 3.
        File file = new File(FileUtils2.getSaveSlotPath(savePath, index + 2));
        // The duplicate check runs against the whole save directory, not only the target slot.
        result[1] = FileUtils2.containsSameContent(file.getParentFile(), data);
        // Returns without touching saveEntries when the content is a duplicate, when the slot file
        // exists and overwrite is false, or when writeText returns null. Because the checks
        // short-circuit, the write is only tried after both earlier checks pass.
        if (result[1] || (file.exists() && !overwrite) || FileUtils2.writeText(file.getPath(), data) == null) {
            return result;
        }
        // Only the label is set; the rest of the metadata keeps the GameSaveEntry defaults.
        GameSaveEntry entry = new GameSaveEntry();
        entry.label = label;
        // Replaces an existing entry at index+1, such as the trailing placeholder, and appends
        // otherwise; no new placeholder is added here, and writing the save list is left to the
        // caller.
        if (index + 1 < saveEntries.size()) {
            saveEntries.set(index + 1, entry);
        } else {
            saveEntries.add(entry);
        }
        result[0] = true;
        return result;
    }

    // 修改存档备注的对话框
    public final void showSaveLabelDialog(GameSaveEntry saveEntry, int index) {
        // The field starts with the current label so it can be edited.
        EditText editText = new EditText(hostContext);
        editText.setText(saveEntry.label);
        AlertDialog dialog = new AlertDialog.Builder(hostContext).setTitle(R.string.player_save_label).setView(editText).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).show();
        // The OK listener is replaced after show() because getButton returns null before the
        // dialog is shown. The new listener does not close the dialog itself; setSaveLabel does
        // that after saving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveTextClickListener(this, editText, saveEntry, index, dialog));
    }

    // 存档备注改为name并写入存档列表
    public final void setSaveLabel(int index, String name, AlertDialog dialog) {
        ((GameSaveEntry) saveEntries.get(index)).label = name;
        // The whole list is written again, so the new label survives a restart.
        writeSaveList();
        dialog.dismiss();
    }

    // 读取存档列表（最新存档的序号和各存档），末尾加一个空存档位
    private void readSaveList() {
        try {
            // latest defaults to -1 and list to an empty array when either key is missing.
            JSONObject list = new JSONObject(FileUtils2.readText(FileUtils2.getSaveListPath(savePath)));
            latestSaveIndex = list.optInt("latest", -1);
            // This appends to whatever is already in saveEntries, so it must run only once;
            // setUpTools calls it during onCreate.
            saveEntries.addAll(Arrays.asList(new Gson().fromJson(list.optString("list", "[]"), GameSaveEntry[].class)));
        } catch (JSONException e) {//还没有存档列表
        }
        // The placeholder is added on both paths, so saveEntries is never empty afterwards and
        // writeSaveList can drop its last element.
        saveEntries.add(new GameSaveEntry());
    }

    // 写入存档列表（末尾的空存档位除外）
    public final void writeSaveList() {
        try {
            JSONObject list = new JSONObject();
            list.put("latest", latestSaveIndex);
            // subList drops the trailing placeholder. The list must hold at least one element, or
            // size()-1 is negative.
            list.put("list", new JSONArray(new Gson().toJson(saveEntries.subList(0, saveEntries.size() - 1))));
            FileUtils2.writeText(FileUtils2.getSaveListPath(savePath), list.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 存档列表：点存档载入，长按改备注；可从文件或网页存储导入存档
    private void showSaves() {
        ArrayList<Integer> slots = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Lists only entries whose slot file n+1 exists as a file, which hides the placeholder and
        // lost files; slots maps each row back to its entry index.
        for (int n = 0; n < saveEntries.size(); n++) {
            if (new File(FileUtils2.getSaveSlotPath(savePath, n + 1)).isFile()) {
                slots.add(n);
                // Rows show the 1-based slot number, which matches the file number. Example: entry
                // 0 with the label Town shows as "1. Town".
                names.add((n + 1) + ". " + ((GameSaveEntry) saveEntries.get(n)).label);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(hostContext).setTitle(R.string.player_saves)
                .setItems(names.toArray(new String[0]), (d, which) -> loadSave(slots.get(which)))
                .setPositiveButton(R.string.player_import_save_file, (d, which) -> {
                    // The selector is created on first use and reused after that.
                    if (fileSelector == null) {
                        fileSelector = new FileSelector(this);
                    }
                    fileSelector.show();
                })
                .setNeutralButton(R.string.player_import_web_storage, (d, which) -> {//页面把存档输出到控制台，见ConsoleMessageTask
                    // Set before the script runs, so the console message that carries the result
                    // is recognised when it arrives.
                    awaitingSaveImport = true;
                    loadingView.setVisibility(View.VISIBLE);
                    webView.evaluateJavascript(wrapScript("IxleRio.App.importSaveFromWebStorage()"), new EmptyValueCallback());
                }).show();
        // A long press closes the list and opens the label editor for the same entry; returning
        // true stops a normal click from firing as well.
        dialog.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            showSaveLabelDialog((GameSaveEntry) saveEntries.get(slots.get(position)), slots.get(position));
            return true;
        });
    }

    // 控制台弹窗
    private void showConsole() {
        // The popup, list and adapter are built on the first call and reused.
        if (consolePopup == null) {
            consoleLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.popup_console, rootLayout, false);
            consoleList = consoleLayout.findViewById(R.id.rv_console);
            consoleList.setLayoutManager(new LinearLayoutManager(this));
            // The adapter holds the same consoleMessages list that ConsoleMessageTask appends to,
            // so a data-set change is enough to show new entries.
            consoleAdapter = new ConsoleAdapter(consoleMessages);
            consoleList.setAdapter(consoleAdapter);
            // The popup is full-screen and focusable; its close button dismisses it.
            consolePopup = new PopupWindow(consoleLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            consoleLayout.findViewById(R.id.btn_console_close).setOnClickListener(v -> consolePopup.dismiss());
            consoleLayout.findViewById(R.id.btn_console_tools).setOnClickListener(v -> new AlertDialog.Builder(hostContext)
                    .setItems(new CharSequence[]{getString(R.string.suggestions)}, new GameErrorFixDialogListener(this)).show());
        }
        // The adapter is refreshed on every opening, because RefreshConsoleRunnable only updates
        // it while the popup is showing.
        consoleAdapter.notifyDataSetChanged();
        consolePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    // 菜单（控制台、存档、按键）、屏幕按键和手势重载
    private void setUpTools() {
        menuLayout = findViewById(R.id.rl_menu);
        menuCloseButton = findViewById(R.id.btn_menu_close);
        keyButton = findViewById(R.id.btn_key);
        keyboardView = findViewById(R.id.ll_keyboard);
        findViewById(R.id.btn_menu).setOnClickListener(v -> menuLayout.setVisibility(View.VISIBLE));
        // The menu button is shown unless CONTROL_BTN_ON is false.
        findViewById(R.id.btn_menu).setVisibility(PrefsUtils.getBoolean("CONTROL_BTN_ON", true) ? View.VISIBLE : View.GONE);//界面设置中的控制按钮开关
        menuCloseButton.setOnClickListener(v -> menuLayout.setVisibility(View.GONE));
        findViewById(R.id.btn_console).setOnClickListener(v -> showConsole());
        findViewById(R.id.btn_saves).setOnClickListener(v -> showSaves());
        findViewById(R.id.btn_key_toggle).setOnClickListener(new GamePlayerToggleListener(this));
        // keyButton sends Shift, and it is the only button whose press is tracked in touchHeld.
        bindKeyButton(keyButton, KeyEvent.KEYCODE_SHIFT_LEFT);
        controlKeyNames = new String[26];
        controlKeyCodes = new int[26];
        // Adds buttons A to Z to the keyboard layout. KEYCODE_A + n works because Android's letter
        // key codes are consecutive from A to Z.
        for (int n = 0; n < 26; n++) {//字母键
            controlKeyNames[n] = String.valueOf((char) ('A' + n));
            controlKeyCodes[n] = KeyEvent.KEYCODE_A + n;
            Button button = new Button(this);
            button.setText(controlKeyNames[n]);
            bindKeyButton(button, controlKeyCodes[n]);
            ((LinearLayout) keyboardView).addView(button);
        }
        // savePath is set in onCreate before this method runs, so the save list can be read here.
        readSaveList();

        gestureOverlay = findViewById(R.id.gesture_overlay);
        // Gestures stay off unless GESTURE_ON is set, and the overlay itself is disabled when they
        // are off.
        gestureEnabled = PrefsUtils.getBoolean("GESTURE_ON", false);
        gestureOverlay.setEnabled(gestureEnabled);
        if (gestureEnabled) {
            gestureLibrary = GestureLibraries.fromFile(StorageUtils.getGestureFile(this));
            gestureLibrary.load();
            // Each timing can be overridden by its preference; otherwise the field default is
            // kept.
            gestureHoldLimit = PrefsUtils.getInt("GESTURE_DRAW_DURATION", gestureHoldLimit);
            gestureDelay = PrefsUtils.getInt("GESTURE_RECOGNIZE_DELAY", gestureDelay);
            gestureWindow = PrefsUtils.getInt("GESTURE_DRAW_INTERVAL", gestureWindow);
            // The listener gets fresh holders: the last end time, two flags (movement seen and too
            // soon), and a start time.
            gestureOverlay.addOnGestureListener(new GestureListener(this, new long[1], new boolean[2], new long[1]));
        }
    }

    public final native String h(String text);

    // 载入第index个存档（文件file<index+1>）：交给页面，结果见ScriptResultCallback
    public final void loadSave(int index) {
        // The loading layout stays visible until ScriptResultCallback reports the outcome.
        loadingView.setVisibility(View.VISIBLE);
        // The entry index maps to slot file index+1.
        String data = FileUtils2.readText(FileUtils2.getSaveSlotPath(savePath, index + 1));
        // JSONObject.quote turns the save text into a JavaScript string literal.
        webView.evaluateJavascript(wrapScript("IxleRio.App.loadSave(" + JSONObject.quote(data) + ")"), new ScriptResultCallback(this));
    }

    public final native String j();

    // 打开加密素材：跳过32字节（伪文件头和加密的16字节），前面补上真实文件头
    public final PrefixedFileInputStream openEncryptedAsset(String path) {
        try {
            // The file stays open; the returned stream reads from it and closes it in close().
            RandomAccessFile file = new RandomAccessFile(path, "r");
            byte[] encrypted = new byte[16];
            // Bytes 16 to 31 hold the encrypted part of the original header.
            file.seek(16);
            file.readFully(encrypted);
            // After readFully the file pointer sits at 32, and the stream reads length-32 more
            // bytes from there after the 16-byte real header. Example: a 1000-byte file yields 16
            // + 968 = 984 bytes.
            return new PrefixedFileInputStream(file, file.length() - 32, realHeader(path, encrypted));
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null on any read error.
            return null;
        }
    }

    // 加密素材的真实文件头：图片为PNG文件头，音频为用密钥解出的16字节
    private byte[] realHeader(String path, byte[] encrypted) {
        // Images need no key, so every encrypted image gets the same fixed header.
        if (path.endsWith(".rpgmvp") || path.endsWith(".png_")) {
            return pngHeader;
        }
        // The key is built only once per activity, and a failed parse is not tried again.
        if (encryptionKey == null) {
            encryptionKey = new byte[16];
            // Package modes (3 and 4) read System.json from the package first; if it is not there,
            // and in every other mode, it is read from gameDir.
            byte[] system = rendererMode >= 3 ? aop("data/System.json") : null;
            String text = system != null ? new String(system, StandardCharsets.UTF_8) : FileUtils2.readText(gameDir + "/data/System.json");
            try {
                String key = new JSONObject(text).optString("encryptionKey");
                // Each pair of hex characters becomes one byte, up to 16 bytes. A shorter string
                // fills only its first length/2 bytes, and an odd last character is ignored; a
                // 32-character key fills all 16.
                for (int i = 0; i < 16 && i * 2 + 2 <= key.length(); i++) {
                    encryptionKey[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        byte[] header = new byte[16];
        // Header byte i is encrypted byte i XOR key byte i.
        for (int i = 0; i < 16; i++) {
            header[i] = (byte) (encrypted[i] ^ encryptionKey[i]);
        }
        return header;
    }

    // 游戏包中的文件（存储模式4时文件名小写）
    private byte[] aop(String name) {
        // Mode 4 names are lowercased with Locale.ROOT so that locale-specific case rules do not
        // apply; callers treat a null result as a missing entry.
        return IxleRio.getInstance().getAopFile(rendererMode == 4 ? name.toLowerCase(Locale.ROOT) : name);
    }

    // 文件可能的加密文件名（MV和MZ）
    private static ArrayList<String> encryptedNames(String path) {
        ArrayList<String> names = new ArrayList<>();
        // Only the row whose plain extension ends the path adds names. Example: img/a.png gives
        // img/a.rpgmvp and img/a.png_, and a path with any other extension gives an empty list.
        for (String[] extensions : ENCRYPTED_EXTENSIONS) {
            if (path.endsWith(extensions[0])) {
                String base = path.substring(0, path.length() - extensions[0].length());
                names.add(base + extensions[1]);
                names.add(base + extensions[2]);
            }
        }
        return names;
    }

    public final native String l(int index, String title);

    public final native WebResourceResponse m(String url, String type, boolean mainFrame);

    // 用内存中的数据应答请求
    public final WebResourceResponse respondWithData(byte[] data, String type, boolean mainFrame) {
        // No encoding is given, and mainFrame is not used.
        return new WebResourceResponse(type, null, new ByteArrayInputStream(data));
    }

    public final native WebResourceResponse o(String url, String type, boolean mainFrame);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the game full-screen and the screen on while it runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_game_player_web_view);
        // Dialogs are built on these two fields, and an AlertDialog needs an activity context.
        parentActivity = this;
        hostContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One thread that never grows, with an unbounded queue, so console tasks run strictly in
        // the order they are submitted.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        // Every later step reads this entity, so the intent must carry it under
        // extra_local_game_bean.
        gameEntity = (LocalGameEntity) getIntent().getSerializableExtra("extra_local_game_bean");
        rootLayout = findViewById(R.id.rl_root);
        contentLayout = findViewById(R.id.ll_content);
        webView = findViewById(R.id.web_view);
        controlsLayout = findViewById(R.id.rl_controls);
        overlayLayout = findViewById(R.id.rl_overlay);
        introText = findViewById(R.id.tv_intro);
        progressBar = findViewById(R.id.progress_bar);
        reloadButton = findViewById(R.id.btn_reload);
        loadingView = findViewById(R.id.layout_loading);
        introText.setText(getIntent().getStringExtra("shortIntro"));
        // The reload button restarts loading through ReloadClickListener.
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        rendererMode = gameEntity.getStorageType();//1文件夹，2网址，3、4游戏包
        savePath = gameEntity.getSavePath();
        gameTitle = gameEntity.getGameName();
        gameVersion = gameEntity.getVersion();
        // Example: a package at /g/game.aop.png gives /g/game; for rendererMode 2 the directory is
        // the parent of the save path.
        gameDir = rendererMode == 2 ? FileUtils2.getParentPath(savePath) : gameEntity.getGamePath().replace(".aop.png", "").replace(".aop", "");
        indexPath = gameDir + "/index.html";
        // Local games load index.html from gameDir, and URL games load their location.
        gameUrl = rendererMode == 2 ? gameEntity.getLocation() : "file://" + indexPath;
        gameSource = gameUrl;
        // This must come after savePath is set, because setUpTools reads the save list.
        setUpTools();

        //补丁：未禁用补丁时，启用的补丁组中启用的补丁
        LinkedHashSet<String> patchAuthors = new LinkedHashSet<>();
        ArrayList<PatchGroupEntity> groups = new ArrayList<>();
        // With patches disabled no groups are collected, so patches stays empty and the bridge
        // reports patches as off.
        if (!gameEntity.isDisablePatch()) {
            groups.addAll(gameEntity.getPatchGroups());
        }
        // Groups are sorted here and each group's patches below, so patches ends up in group
        // order, then patch order.
        Collections.sort(groups, new PatchGroupSortComparator());
        for (PatchGroupEntity group : groups) {
            if (!group.isEnable()) {
                continue;
            }
            ArrayList<PatchEntity> groupPatches = new ArrayList<>(group.getPatches());
            Collections.sort(groupPatches, new PatchSortComparator());
            for (PatchEntity patch : groupPatches) {
                if (patch.isEnable()) {
                    patches.add(patch);
                    // The LinkedHashSet keeps each author once, in first-seen order.
                    if (!TextUtils.isEmpty(patch.getAuthor())) {
                        patchAuthors.add(patch.getAuthor());
                    }
                }
            }
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The bridge gets a fixed snapshot of device, app and patch details and is exposed to page
        // scripts under the name held in player_js_interface.
        webView.addJavascriptInterface(new WebBridge(this, gameEntity, gameTitle, gameVersion, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, getString(R.string.app_name), AppInfo.getVersionName(), NetworkUtils.getWebViewVersion(this), fpsMeterOn, !patches.isEmpty(), patchAuthors.toArray(new String[0])), getString(R.string.player_js_interface));
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
        // Key events from the on-screen buttons reach the WebView through this connection.
        inputConnection = new BaseInputConnection(webView, true);
        webView.requestFocus();//按键发给游戏

        //虚拟手柄：游戏启用的虚拟手柄（排序最前的），否则默认方案
        GameInputControlEntity gamepad = null;
        // Picks the enabled entry with the lowest sort; when sorts are equal, the first one found
        // is kept.
        for (GameInputControlEntity entry : gameEntity.getInputControls()) {
            if (entry.enabled && (gamepad == null || entry.sort < gamepad.sort)) {
                gamepad = entry;
            }
        }
        ArrayList<Integer> defaultProfiles = StorageUtils.getDefaultProfileIds(this);
        // With no enabled entry, the first default profile id is used, or 0 when there are none.
        int profileId = gamepad != null ? gamepad.profileId : defaultProfiles.isEmpty() ? 0 : defaultProfiles.get(0);
        File profileFile = InputControlProfile.getProfileFile(this, profileId);
        // A missing profile file gives null, which hides the controls.
        applyInputProfile(profileFile.isFile() ? InputControlManager.loadProfile(this, profileFile) : null);

        //玩过的游戏移到列表最前
        gameEntity.setUpdateTime(System.currentTimeMillis());
        // Saving the entity persists the new update time, and the AppState flags ask for this game
        // to move to the top of the list.
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(gameEntity);
        AppState.pendingGame = gameEntity;
        AppState.pendingMoveToTop = true;

        // Progress is reset before loading starts, so ChromeClient's updates begin at 0.
        showLoadProgress();
        // rendererMode 2 loads gameUrl (message 1) and every other mode loads indexPath (message
        // 2), both through the main-thread handler.
        handler.sendEmptyMessage(rendererMode == 2 ? 1 : 2);
    }

    @Override
    public final void onDestroy() {
        // Drops pending load and Toast messages, so none of them touches the WebView after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        // Stops console processing; queued tasks never run.
        executor.shutdownNow();
        // The WebView is detached from its parent before destroy() is called.
        contentLayout.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键：询问是否退出游戏
            new AlertDialog.Builder(this).setMessage(R.string.exit_game).setPositiveButton(R.string.ok, new ExitDialogListener(this)).setNegativeButton(R.string.cancel, null).show();
            // Consuming Back keeps the activity open until the dialog's OK button is pressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();
        rootLayout.post(pendingAction);//恢复沉浸式全屏
    }

    public final native String q();

    // 文件的MIME类型
    public final String mimeTypeOf(String path) {
        // The extension is lowercased before lookup, so a.PNG and a.png get the same type; an
        // unknown or missing extension falls back to application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils2.getExtension(path).toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    // path相对base所在目录的路径（已解码，目录取其index.html）；不在该目录下时为null
    public final String relativeGamePath(String base, String path) {
        Uri baseUri = Uri.parse(base);
        Uri uri = Uri.parse(path);
        String dir = baseUri.getPath() == null ? "/" : baseUri.getPath().substring(0, baseUri.getPath().lastIndexOf('/') + 1);
        // Scheme, authority and directory prefix must all match; any other URL is not treated as a
        // game request.
        if (!TextUtils.equals(uri.getScheme(), baseUri.getScheme()) || !TextUtils.equals(uri.getAuthority(), baseUri.getAuthority()) || uri.getPath() == null || !uri.getPath().startsWith(dir)) {
            return null;
        }
        String relative = uri.getPath().substring(dir.length());
        return relative.isEmpty() || relative.endsWith("/") ? relative + "index.html" : relative;
    }

    // 打过补丁的游戏文件（path相对游戏目录）：inFile为它的补丁，inFile为空的补丁打在每个脚本上；没有补丁或文件时为null
    public final InputStream openPatchedFile(String path, String type) {
        ArrayList<PatchEntity> filePatches = new ArrayList<>();
        for (PatchEntity patch : patches) {
            // A patch with no target file applies to every file whose type contains javascript;
            // otherwise the relative path must equal its target exactly.
            if (TextUtils.isEmpty(patch.getInFile()) ? type.contains("javascript") : patch.getInFile().equals(path)) {
                filePatches.add(patch);
            }
        }
        File file = new File(gameDir, path);
        // A file with no patches, or one that resolves outside gameDir, falls through to the
        // normal lookup.
        if (filePatches.isEmpty() || !WebBridge.isInside(file, gameDir)) {
            return null;
        }
        // The package is read only when the file is not on disk and rendererMode is 3 or 4, so
        // files on disk win.
        byte[] packaged = file.isFile() || rendererMode < 3 ? null : aop(path);
        if (!file.isFile() && packaged == null) {
            return null;
        }
        String text = packaged != null ? new String(packaged, StandardCharsets.UTF_8) : FileUtils2.readText(file.getPath());
        for (PatchEntity patch : filePatches) {
            // This is a plain text replace: every occurrence is replaced, patches apply in list
            // order, and a pattern that is not found changes nothing.
            text = text.replace(patch.getPattern(), patch.getReplacement());
        }
        // The patched text is served from memory as UTF-8.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    // 用游戏目录中的文件应答请求；文件不存在时用其加密文件（恢复文件头）
    public final WebResourceResponse respondWithGameFile(String path) {
        File file = new File(path);
        // A path that resolves outside gameDir gets no response, so the WebView loads it by its
        // own means.
        if (!WebBridge.isInside(file, gameDir)) {
            return null;
        }
        try {
            if (file.isFile()) {
                // If the file cannot be opened, FileInputStream throws and null is returned.
                return new WebResourceResponse(mimeTypeOf(path), null, new FileInputStream(file));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Otherwise the first encrypted variant that exists is served, with the plain file's MIME
        // type.
        for (String name : encryptedNames(path)) {
            if (new File(name).isFile()) {
                return new WebResourceResponse(mimeTypeOf(path), null, openEncryptedAsset(name));
            }
        }
        return null;
    }

    // 文件夹游戏的请求
    public final WebResourceResponse interceptFolderGame(String url, boolean mainFrame) {
        return interceptGameUrl(url, mainFrame);
    }

    // 游戏包的请求：游戏自己写入目录的文件优先，其次是包中的文件或其加密文件
    public final WebResourceResponse interceptPackagedGame(String url, boolean mainFrame) {
        // Files on disk and patched files answer first, through interceptGameUrl.
        WebResourceResponse response = interceptGameUrl(url, mainFrame);
        String path = relativeGamePath(gameUrl, url);
        if (response != null || path == null) {
            return response;
        }
        // Next comes the plain entry in the package; the loop below looks at encrypted names only
        // while nothing has been found.
        byte[] data = aop(path);
        for (String name : encryptedNames(path)) {
            byte[] encrypted = data == null ? aop(name) : null;
            // Entries shorter than 32 bytes cannot hold the header block and are skipped.
            if (encrypted != null && encrypted.length >= 32) {
                byte[] header = realHeader(name, Arrays.copyOfRange(encrypted, 16, 32));
                // The result is the rebuilt header followed by everything after byte 32. Example:
                // a 5000-byte entry yields 16 + 4968 = 4984 bytes.
                data = new byte[header.length + encrypted.length - 32];
                System.arraycopy(header, 0, data, 0, header.length);
                System.arraycopy(encrypted, 32, data, header.length, encrypted.length - 32);
            }
        }
        return data == null ? null : respondWithData(data, mimeTypeOf(path), mainFrame);
    }

    // 游戏地址下的请求：有补丁时用打过补丁的文件，否则游戏目录中有对应文件时用它应答
    public final WebResourceResponse interceptGameUrl(String url, boolean mainFrame) {
        String path = relativeGamePath(gameUrl, url);
        // Requests outside the game URL's directory, or made when there is no game directory,
        // return null, and the WebView loads them normally.
        if (path == null || TextUtils.isEmpty(gameDir)) {
            return null;
        }
        String type = mimeTypeOf(path);
        InputStream patched = openPatchedFile(path, type);
        // Patched content takes priority over the file on disk.
        return patched != null ? new WebResourceResponse(type, null, patched) : respondWithGameFile(new File(gameDir, path).getPath());
    }

    // 按键按钮按住时（touchHeld）显示为按下
    public final void updateKeyButton(Button button) {
        button.setPressed(touchHeld);
    }

    public final native void y();

    public final native void z(RelativeLayout layout);

    /**
     * An input stream that yields prefixBytes first, then a fixed number of bytes from the file's
     * current position; openEncryptedAsset uses it to put back an encrypted header.
     */
    public static final class PrefixedFileInputStream extends InputStream {
        public final RandomAccessFile file;
        /**
         * Despite its name, this counts the file bytes still to deliver, not an offset; read()
         * counts it down.
         */
        public long filePosition;
        public final byte[] prefixBytes;
        public int prefixPosition;
        public final int prefixLength;

        public PrefixedFileInputStream(RandomAccessFile file, long filePosition, byte[] prefixBytes) {
            this.file = file;
            this.filePosition = filePosition;
            this.prefixBytes = prefixBytes;
            this.prefixPosition = 0;
            // A null prefix counts as empty.
            this.prefixLength = prefixBytes == null ? 0 : prefixBytes.length;
        }

        @Override
        public final int read() throws IOException {
            if (this.prefixPosition < this.prefixLength) {//先读取前缀字节
                int b = this.prefixBytes[this.prefixPosition];
                this.prefixPosition++;
                // Masked to 0..255, because (byte) 0xFF would otherwise come back as -1, the
                // end-of-stream value.
                return b & 0xff;
            }
            // The stream ends once the count reaches 0, even if the file is longer.
            if (this.filePosition <= 0) {
                return -1;
            }
            this.filePosition--;
            // Only single-byte read is overridden, so bulk reads go through InputStream's default
            // loop and call this once per byte.
            return this.file.read();
        }

        @Override
        public final void close() throws IOException {
            // Closes the file that openEncryptedAsset opened.
            this.file.close();
        }
    }

    /**
     * The object exposed to the page's JavaScript; its methods are called on a WebView background
     * thread, not the UI thread. File methods work under one base directory per storage type or
     * under the save directory, and every path is resolved and checked with isInside. The other
     * methods return device, app and game details fixed at construction.
     */
    public static final class WebBridge {
        public WebBridge(GamePlayerWebViewActivity activity, LocalGameEntity localGameEntity, String gameName, String gameVersionName, String brand, String model, String osVersion, String appName, String appVersionName, int webViewVersion, boolean showFps, boolean patchEnabled, String[] patchAuthors) {
            // The application context is kept, not the activity.
            this.context = activity.getApplicationContext();
            this.entity = localGameEntity;
            this.gameName = gameName;
            this.gameVersionName = gameVersionName;
            this.brand = brand;
            this.model = model;
            this.osVersion = osVersion;
            this.appName = appName;
            this.appVersionName = appVersionName;
            // Stored as text for getWebViewVersionName.
            this.webViewVersionName = "" + webViewVersion;
            this.showFps = showFps;
            this.patchEnabled = patchEnabled;
            this.patchAuthors = patchAuthors;
        }

        public final Context context;
        public final LocalGameEntity entity;
        public String gameName = "";
        public String gameVersionName = "";
        public String brand = "";
        public String model = "";
        public String osVersion = "";
        public String appName = "";
        public String appVersionName = "";
        public String webViewVersionName = "";
        public boolean showFps = true;
        public boolean patchEnabled = false;
        public String[] patchAuthors = new String[0];

        // 判断文件（规范化后）是否位于目录内
        private static boolean isInside(File file, String dir) {
            try {
                // Both sides are made canonical, so ".." segments and symbolic links are resolved
                // before comparing.
                String base = new File(dir).getCanonicalPath();
                String path = file.getCanonicalPath();
                // The separator check stops /a/bc from counting as inside /a/b.
                return path.equals(base) || path.startsWith(base + File.separator);
            } catch (IOException e) {
                // Paths that cannot be resolved count as outside.
                return false;
            }
        }

        // 判断文件是否位于存档目录内
        private boolean isInsideSaveDir(File file) {
            // Appending "." resolves to the save path itself once made canonical.
            return isInside(file, new File(this.entity.getSavePath(), ".").getPath());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void copyFileSync(String from, String to) {
            String dir;
            // The base directory is the game folder for type 1, the save path's parent for type 2,
            // and the package path without .aop.png or .aop for types 3 and 4. Any other type, or
            // type 2 without a save path, gives no base, and the call then does nothing; the other
            // file methods below pick their base the same way.
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");
            } else {
                dir = "";
            }
            if (!(TextUtils.isEmpty(dir))) {
                // Each ../ becomes _ before resolving, and both ends must still resolve inside the
                // base.
                File oldFile = new File(dir, from.replace("../", "_"));
                File targetFile = new File(dir, to.replace("../", "_"));
                // The source must be a regular file, and the target must not be a directory.
                if (oldFile.isFile() && !targetFile.isDirectory()) {
                    if (isInside(oldFile, dir) && isInside(targetFile, dir)) {
                        FileUtils2.copyFile(oldFile, targetFile);
                    }
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean existsSync(String path) {
            String dir;//定义字符串，存放路径
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";//空字符串
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");//去掉.aop.png/.aop后缀得到游戏原始文件目录
            } else {//其它模式
                dir = "";//空字符串
            }
            if (!(TextUtils.isEmpty(dir))) {//若储存路径不为空
                // Backslashes become forward slashes; here only the inside check rejects paths
                // that leave the base.
                File file = new File(dir, path.replace("\\", "/"));//创建文件
                if (isInside(file, dir)) {//文件位于目录内
                    // Directories count as existing too, not only files.
                    return (file.exists());//返回文件是否存在
                }
            }
            return (false);//返回false
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public int getDownscaledTextureScale(String path) {
            String name;
            // Mode 4 lowercases the name before looking it up in AppState.downscaledTextureScales,
            // and a missing entry gives 0.
            if (this.entity.getStorageType() == 4) {
                name = path.toLowerCase();//字符串小写化
            } else {
                name = path;
            }
            Integer scale = AppState.downscaledTextureScales.get(name);
            return ((scale != null) ? scale : 0);//返回比例参数
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getLocale() {
            // The default locale in Locale.toString form, such as en_US.
            return (Locale.getDefault().toString());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getOsName() {
            try {
                // getIdentifier returns 0 when the system has no such string, which makes
                // getString throw; the catch turns that into an empty name.
                int identifier = Resources.getSystem().getIdentifier("config_os_brand", "string", "android");
                return (this.context.getString(identifier));
            } catch (Exception e) {
                return ("");
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getPatchAuthor() {
            String authorText = "";//定义字符串，作者名
            // Without active patches the result is empty; otherwise it is a bold title followed by
            // one <br>-separated line per author.
            if (this.patchEnabled) {
                authorText = "<b>" + this.context.getString(R.string.patch_author) + "</b>";
                for (String author : this.patchAuthors) {//遍历每一位贡献者
                    authorText = StringUtils.concatBuilder(authorText, "<br>").append(author).toString();
                }
            }
            return (authorText);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getSaveFile(String filePath) {
            LocalGameEntity gameEntity = this.entity;//本地游戏实体类
            // A save can exist in two forms, the raw file and a .ixlerio.json companion; in the
            // returned {type, data} object, type json marks the companion.
            File saveFile = new File(gameEntity.getSavePath(), filePath);//运行时存档
            File jsonFile = new File(gameEntity.getSavePath(), StringUtils.concat(filePath, ".ixlerio.json"));//json格式存档
            JSONObject jsonObject = new JSONObject();//创建JSONObject对象
            try {
                // Names that resolve outside the save directory get empty data.
                if (!isInsideSaveDir(saveFile) || !isInsideSaveDir(jsonFile)) {//文件不在存档目录内，返回空数据
                    jsonObject.put("type", "");
                    jsonObject.put("data", "");
                } else if (saveFile.exists() && jsonFile.exists()) {//两种存档都存在时取较新的
                    // The newer file wins, and equal times pick the JSON form.
                    if (saveFile.lastModified() > jsonFile.lastModified()) {
                        jsonObject.put("type", "");
                        jsonObject.put("data", FileUtils2.readText(saveFile.getAbsolutePath()));
                    } else {
                        jsonObject.put("type", "json");
                        jsonObject.put("data", FileUtils2.readText(jsonFile.getAbsolutePath()));
                    }
                } else if (jsonFile.exists()) {
                    jsonObject.put("type", "json");
                    jsonObject.put("data", FileUtils2.readText(jsonFile.getAbsolutePath()));
                } else if (saveFile.exists()) {
                    jsonObject.put("type", "");
                    jsonObject.put("data", FileUtils2.readText(saveFile.getAbsolutePath()));
                } else if (gameEntity.getStorageType() == 3 || gameEntity.getStorageType() == 4) {// 如果存档文件不存在，读取aop里面的文件
                    if (gameEntity.getStorageType() == 4) {filePath = filePath.toLowerCase();}
                    byte[] saveBytes = IxleRio.getInstance().getAopFile("save/" + filePath);
                    byte[] jsonBytes = IxleRio.getInstance().getAopFile("save/" + filePath + ".ixlerio.json");
                    if (jsonBytes != null) {
                        jsonObject.put("type", "json");
                        // The bytes are decoded with the platform's default charset.
                        jsonObject.put("data", new String(jsonBytes));
                    } else if (saveBytes != null) {
                        jsonObject.put("type", "");
                        jsonObject.put("data", new String(saveBytes));
                    } else {
                        jsonObject.put("type", "");
                        jsonObject.put("data", "");
                    }
                } else {// 存档不存在，返回空数据
                    jsonObject.put("type", "");
                    jsonObject.put("data", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a JSONException, the result holds whatever keys were already put.
            return jsonObject.toString();
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getSaveFileFullPath(String filePath) {
            // filePath is a full path here, and the type is just its extension.
            String ext = FileUtils2.getExtension(filePath);//获取扩展名
            JSONObject jsonObject = new JSONObject();//创建JSONObject对象
            try {
                jsonObject.put("type", ext);//添加key为type的JSONObject对象
                jsonObject.put("data", isInsideSaveDir(new File(filePath)) ? FileUtils2.readText(filePath) : "");//添加key为data的JSONObject对象（只读存档目录内的文件）
            } catch (JSONException e) {//数据存放出错时执行
                e.printStackTrace();//打印错误信息
            }
            return (jsonObject.toString());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getTranslationName() {
            LocalGameEntity gameEntity = this.entity;
            // Index 0 gives an empty string; a higher index gives a bold title plus that entry of
            // the language name array.
            return ((gameEntity.getLanguageIndex() > 0) ? "<b>" + this.context.getString(R.string.plugin_translation) + "</b><br>" + gameEntity.getLanguageNames()[gameEntity.getLanguageIndex()] : "");
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean handleSaveFile() {
            String dir = this.entity.getSavePath();
            // False for a null, empty or literal "null" save path.
            return ((dir != null && !("".equals(dir)) && !("null".equals(dir))) ? true : false);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isDirectory(String path) {
            // Only folder games (type 1) can report a directory; every other type answers false.
            if (this.entity.getStorageType() == 1) {
                String dir = this.entity.getGamePath();
                if (!TextUtils.isEmpty(dir)) {
                    File file = new File(dir, path.replace("../", "_"));
                    return (isInside(file, dir) && file.isDirectory());
                }
            }
            return (false);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isFile(String path) {
            boolean result;

            // Folder games check the disk, URL games always answer false, and package games check
            // the package only, with type 4 lowercasing the name.
            if (this.entity.getStorageType() == 1) {
                String dir = this.entity.getGamePath();
                if (!(TextUtils.isEmpty(dir))) {//路径不为空
                    File file = new File(dir, path.replace("../", "_"));//创建File
                    result = isInside(file, dir) && file.isFile();//判断是否为目录内的文件
                    return (result);
                }
            } else if (this.entity.getStorageType() != 2) {
                if (this.entity.getStorageType() == 3) {//AopAop模式
                    if (IxleRio.getInstance().getAopFile(path) != null) {//判断文件是否存在
                        result = true;
                        return (result);//返回true
                    }
                } else if (this.entity.getStorageType() == 4) {
                    if (IxleRio.getInstance().getAopFile(path.toLowerCase()) != null) {//判断文件是否存在
                        result = true;
                        return (result);//返回true
                    }
                }
            }

            result = false;
            return (result);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isPlaytest() {
            LocalGameEntity gameEntity = this.entity;
            // A blocked playtest forces false whatever the playtest flag says.
            return (gameEntity.isPlaytestBlocked() ? false : gameEntity.isPlaytest());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isSaveFileExists(String path) {
            LocalGameEntity gameEntity = this.entity;
            File saveFile = new File(gameEntity.getSavePath(), path);//运行时存档
            File jsonFile = new File(gameEntity.getSavePath(), StringUtils.concat(path, ".ixlerio.json"));//json格式存档
            byte[] saveBytes = null;
            byte[] jsonBytes = null;

            // Package games also accept a save stored under save/ in the package; files on disk
            // count only when they are inside the save directory.
            if (gameEntity.getStorageType() == 3) {
                saveBytes = IxleRio.getInstance().getAopFile("save/" + path);
                jsonBytes = IxleRio.getInstance().getAopFile("save/" + path + ".ixlerio.json");
            } else if (gameEntity.getStorageType() == 4) {
                saveBytes = IxleRio.getInstance().getAopFile("save/" + path.toLowerCase());
                jsonBytes = IxleRio.getInstance().getAopFile("save/" + path.toLowerCase() + ".ixlerio.json");
            }

            boolean saveFileExists = isInsideSaveDir(saveFile) && saveFile.exists();
            boolean jsonFileExists = isInsideSaveDir(jsonFile) && jsonFile.exists();
            // True when any of the four sources exists.
            return ((!saveFileExists && !jsonFileExists && saveBytes == null && jsonBytes == null) ? false : true);//判断存档文件是否存在
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void loadSaveFullModeReport(int result) {
            // 1 means the page loaded the save in full mode, and any other value is reported as a
            // timeout.
            if (result == 1) {
                ToastUtils.showMessage(R.string.loaded_successfully);
            } else {
                ToastUtils.showMessage(R.string.timeout_loading_full);
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void mkdirSync(String path) {
            String dir;//定义字符串，存放路径
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {//如果存档路径不为空
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";//空字符串
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");//去掉.aop.png/.aop后缀得到游戏原始文件目录
            } else {
                dir = "";//空字符串
            }
            if (!(TextUtils.isEmpty(dir))) {//若储存路径不为空
                // Uses the same base and ../ rule as copyFileSync.
                File file = new File(dir, path.replace("../", "_"));//创建文件
                if (isInside(file, dir)) {//文件位于目录内
                    FileUtils2.makeDirs(file.getAbsolutePath());//在File所代表的路径创建目录
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void openBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);//创建Intent对象
            intent.setData(Uri.parse(url));//设置Intent的DATA
            // The activity is started from the application context, so it needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IxleRioApplication.instance.startActivity(intent);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String readdirSync(String path) {
            String dir;
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");
            } else {
                dir = "";
            }
            if (!(TextUtils.isEmpty(dir))) {
                File file = new File(dir, path.replace("../", "_"));
                // Only an existing directory inside the base is listed; everything else gives an
                // empty JSON array.
                if (isInside(file, dir) && file.isDirectory()) {
                    String[] names = file.list();
                    file.listFiles();
                    try {
                        // Only entry names are returned, in the order File.list gives them, which
                        // is not defined.
                        return new JSONArray(names).toString();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            return "[]";
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void renameSync(String from, String to) {
            String dir;
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");
            } else {
                dir = "";
            }
            if (!(TextUtils.isEmpty(dir))) {
                File oldFile = new File(dir, from.replace("../", "_"));
                File targetFile = new File(dir, to.replace("../", "_"));
                // Both names must resolve inside the base before the rename is tried.
                if (isInside(oldFile, dir) && isInside(targetFile, dir)) {//文件位于目录内
                    oldFile.renameTo(targetFile);//重命名文件
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void setSaveFile(String filePath, String saveData, String jsonData) {
            // The JSON companion and the raw save are written separately. Each is skipped when it
            // is empty or the text undefined in any letter case, so one call can update just one
            // of them.
            if (!TextUtils.isEmpty(jsonData) && !"undefined".equalsIgnoreCase(jsonData)) {
                String dir = this.entity.getSavePath();
                String jsonFilePath = StringUtils.concat(filePath, ".ixlerio.json");
                File jsonFile = new File(dir, jsonFilePath);
                // Nothing is written for a name that resolves outside the save directory.
                if (isInsideSaveDir(jsonFile)) {
                    FileUtils2.writeTextToFile(jsonFile, jsonData);
                }
            }
            if (!TextUtils.isEmpty(saveData) && !"undefined".equalsIgnoreCase(saveData)) {
                String dir = this.entity.getSavePath();
                File saveFile = new File(dir, filePath);
                if (isInsideSaveDir(saveFile)) {
                    FileUtils2.writeTextToFile(saveFile, saveData);
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void unlinkSync(String path) {
            String dir;//定义字符串，存放路径
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {//如果存档路径不为空
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";//空字符串
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");//去掉.aop.png/.aop后缀得到游戏原始文件目录
            } else {
                dir = "";//空字符串
            }
            if (!(TextUtils.isEmpty(dir))) {//若储存路径不为空
                File file = new File(dir, path.replace("../", "_"));//创建文件
                // Only regular files are deleted; directories are left alone.
                if (file.isFile()) {//文件存在
                    if (isInside(file, dir)) {//文件位于目录内
                        file.delete();//删除文件
                    }
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void writeFile(String filePath, String data, String encoding) {
            String dir;//定义字符串，存放路径
            if (this.entity.getStorageType() == 1) {
                dir = this.entity.getGamePath();
            } else if (this.entity.getStorageType() == 2) {
                if (!TextUtils.isEmpty(this.entity.getSavePath())) {
                    dir = FileUtils2.getParentPath(this.entity.getSavePath());
                } else {
                    dir = "";
                }
            } else if (this.entity.getStorageType() == 3 || this.entity.getStorageType() == 4) {//AopAop模式
                dir = this.entity.getGamePath().replace(".aop.png", "").replace(".aop", "");//去掉.aop.png/.aop后缀得到游戏原始文件目录
            } else {
                dir = "";//空字符
            }
            if (!(TextUtils.isEmpty(dir))) {//若储存路径不为空
                FileUtils2.makeDirs(dir);//创建游戏的原始文件目录
                File file = new File(dir, filePath.replace("\\", "/"));//创建文件
                if (isInside(file, dir)) {//文件位于目录内
                    // Data marked base64 is decoded to bytes before writing; any other encoding
                    // value writes the text as given.
                    if (encoding.equals("base64")) {//数据使用base64编码
                        FileUtils2.writeBytes(file.getPath(), Base64.decode(data, Base64.DEFAULT));//用data数据写入文件（byte）
                    } else {//否则
                        FileUtils2.writeText(file.getPath(), data);//写入文件（String）
                    }
                }
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public int getIxleRioJsonFileVersion() {
            return (this.entity.getIxleRioJsonFileVersion());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getAppName() {
            return (this.appName);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getAppVersionName() {
            return (this.appVersionName);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getBrand() {
            return (this.brand);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getGameName() {
            return (this.gameName);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getGameVersionName() {
            return (this.gameVersionName);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public int getLanguageIndex() {
            return (this.entity.getLanguageIndex());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getLanguageKey() {
            LocalGameEntity gameEntity = this.entity;
            return (gameEntity.getLanguageKeys()[gameEntity.getLanguageIndex()]);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getLanguageName() {
            LocalGameEntity gameEntity = this.entity;
            return (gameEntity.getLanguageNames()[gameEntity.getLanguageIndex()]);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getModel() {
            return (this.model);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getOsVersionName() {
            return ("Android " + this.osVersion);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public int getRendererMode() {
            return (this.entity.getRendererMode());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public String getWebViewVersionName() {
            return (this.webViewVersionName);
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isAndroidChrome() {
            return (this.entity.isAndroidChrome());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isDisableCheat() {
            return (this.entity.isDisableCheat());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isDisableTerminal() {
            return (this.entity.isDisableTerminal());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isDownscaleLargeTexture() {
            return (this.entity.isDownscaleLargeTexture());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isFixTilemapOrder() {
            return (this.entity.isFixTilemapOrder());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isHandleSvActors() {
            return (this.entity.isHandleSvActors());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isLocalMode() {
            return (this.entity.isLocalMode());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isMobileDevice() {
            return (this.entity.isMobileDevice());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isNwjs() {
            return (this.entity.isNwjs());
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public boolean isShowFPS() {
            return (this.showFps);
        }

        @JavascriptInterface
        public void log(String text) {}

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void setMaxTextureSize(int size) {
            // Sizes of 0 or less are ignored, so the previous AppState value stays.
            if (size > 0) {
                AppState.maxTextureSize = size;
            }
        }

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public int writeJsonToFile(String filePath, String string2, String string3) {return (0);}
    }//WebBridge结束
}
