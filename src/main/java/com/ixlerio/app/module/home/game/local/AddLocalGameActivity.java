/*
 * Adds a game to the stored local game list, or edits a stored one. A chosen source goes through
 * onGamePathChosen, which normalizes the path, starts a fresh entity and calls loadConfig.
 * loadConfig's worker thread detects the game type and cover, then runs GameConfigLoadTask, which
 * fills the entity through the static accessors; onConfigLoaded finishes and enables save. An
 * archive first passes the password check, the encoding dialog and the 7-Zip extraction callbacks,
 * whose last item hands the extracted folder back to onGamePathChosen. Option screens trade values
 * through AppState: applyOptions runs before they open, and onResume reads their answers.
 */
package com.ixlerio.app.module.home.game.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.ixlerio.app.IxleRio;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.entity.patch.PatchGroupEntity;

import database.DbManager;

import io.objectbox.Box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.game.local.ArchiveExtractionTask;
import app.setting.handlers.PasswordFileList;

import listeners.AddLocalGamePermissionsHelper;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import state.AppState;
import util.FileUtils2;
import util.HashUtils;
import util.StorageUtils;

import static com.ixlerio.app.entity.game.LocalGameEntity.*;

/**
 * Adds a game to the local game list, or edits one ("extra_local_game_bean"): a game folder, a URL
 * ("EXTRA_GAME_URL"), a game package (EXTRA_GAME_FILE, e.g. one the home page found) or an archive,
 * extracted beside itself into the game folder (ArchiveExtractionTask and the tasks after it). The game's
 * ixlerio.json / package.json fills the screen through GameConfigLoadTask; the option rows open the
 * game-option screens and read their answers back on resume. The screen's state is the entity it
 * saves; the static accessors are what GameConfigLoadTask uses.
 */
public class AddLocalGameActivity extends BaseActivity {
    /** A game package to add; it leaves the home page's found-games list once added. */
    public static final String EXTRA_GAME_FILE = "EXTRA_GAME_FILE";
    /** A folder game's translations: one folder per language name in this folder of the game. */
    public static final String LANGUAGE_FOLDER = "languages";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    /**
     * Hidden while editing, so a stored game's source cannot be changed.
     */
    @BindView(R.id.layout_game_source) View layout_game_source;
    @BindView(R.id.tv_game_path) TextView tv_game_path;
    @BindView(R.id.iv_cover) ImageView iv_cover;
    @BindView(R.id.et_title) EditText et_title;
    @BindView(R.id.et_version) EditText et_version;
    @BindView(R.id.et_author) EditText et_author;
    @BindView(R.id.sp_renderer) Spinner sp_renderer;
    @BindView(R.id.sp_orientation) Spinner sp_orientation;
    @BindView(R.id.sp_language) Spinner sp_language;
    @BindView(R.id.tv_game_disable) TextView tv_game_disable;
    @BindView(R.id.tv_game_override) TextView tv_game_override;
    @BindView(R.id.tv_game_handler) TextView tv_game_handler;
    @BindView(R.id.tv_game_patch_groups) TextView tv_game_patch_groups;
    @BindView(R.id.tv_game_virtual_gamepad) TextView tv_game_virtual_gamepad;
    @BindView(R.id.btn_save) Button btn_save;
    @BindView(R.id.layout_loading) View layout_loading;
    @BindView(R.id.tv_loading) TextView tv_loading;

    public Activity hostActivity;
    /** The game being edited; null while adding. */
    public LocalGameEntity editingGame;
    /** What is saved: editingGame, or a new game for each chosen path. */
    public LocalGameEntity game = new LocalGameEntity();
    /** One of LocalGameEntity's SOURCE_ values. */
    public int gameSource;
    /** The game folder (no trailing "/"), the game URL (ending in "/") or the package file. */
    public String gamePath = "";
    /**
     * An empty string means no cover: showCover then loads the placeholder, and onConfigLoaded
     * fetches one for URL games. For packages it is set from loadConfig's worker thread.
     */
    public String coverPath = "";
    /**
     * The EXTRA_GAME_FILE extra, or null; whenever it is set, save reports it as removed from the
     * found-games list.
     */
    public String scannedFile;
    public String patchGroupsJson = "";
    public String inputControlsJson = "";
    /**
     * Filled once in initViews from resources; the two spinners' adapters are built on them.
     */
    public String[] rendererNames;
    public String[] orientationNames;
    public String[] languageLabels;
    /**
     * True while the loading layout is showing.
     */
    public boolean loading;
    /** The source whose picker waits for the storage permission. */
    public int pendingPickSource;

    // The archive import: the open archive, its item count and how many are out, the extraction
    // dialog and its info line, how the extraction ended, and the password book while asking.
    public IInArchive archive;
    /**
     * The number of items the extraction must finish; ArchiveExtractCallback compares
     * extractedCount with it.
     */
    public int itemCount;
    /**
     * Volatile because the extraction thread increments it.
     */
    public volatile int extractedCount;
    public TextView extractInfoView;
    public AlertDialog extractDialog;
    /**
     * Volatile because the dialog's cancel button sets it on the UI thread and the extraction
     * thread reads it before each item.
     */
    public volatile boolean extractCancelled;
    public volatile boolean extractFailed;
    public PasswordFileList passwordBook;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_local_game;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        hostActivity = this;
        rendererNames = getResources().getStringArray(R.array.renderer_names);
        orientationNames = getResources().getStringArray(R.array.orientation_names);
        languageLabels = getResources().getStringArray(R.array.language_labels);
        sp_renderer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, rendererNames));
        sp_orientation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, orientationNames));
        // Stays off until hideLoading(true), so nothing is saved before the configuration has
        // loaded.
        btn_save.setEnabled(false);
        // Runs on the initial empty entity, so the language spinner has the device-language entry
        // even when no path arrives.
        resetLanguages();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When editing, the deserialized entity itself becomes game, so save puts it back
            // under its own id.
            editingGame = (LocalGameEntity) extras.getSerializable("extra_local_game_bean");
            scannedFile = extras.getString(EXTRA_GAME_FILE);
            String url = extras.getString("EXTRA_GAME_URL");
            if (editingGame != null) {
                game = editingGame;
                // A TYPE_URL game maps to SOURCE_URL and TYPE_PACKAGE to SOURCE_PACKAGE; any other
                // type is a folder, which is also how an extracted archive was stored.
                gameSource = game.getType() == TYPE_URL ? SOURCE_URL : game.getType() == TYPE_PACKAGE ? SOURCE_PACKAGE : SOURCE_FOLDER;
                gamePath = game.getLocation();
                coverPath = TextUtils.isEmpty(game.getCover()) ? "" : game.getCover();
                layout_game_source.setVisibility(View.GONE);
                et_title.setText(game.getTitle());
                tv_game_path.setText(gamePath);
                refreshViews();
                // An edited game reloads its configuration from its files, just as a new one does.
                loadConfig();
            } else if (!TextUtils.isEmpty(url)) {
                onGamePathChosen(SOURCE_URL, url);
            } else if (!TextUtils.isEmpty(scannedFile)) {
                onGamePathChosen(SOURCE_PACKAGE, scannedFile);
            }
        }
        // Runs after the branches, so the language spinner shows whichever entity is current.
        refreshLanguages();
    }

    @Override
    public void initToolbar() {
        mToolbar.setTitle(editingGame != null ? R.string.edit_local_game : R.string.add_local_game);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A new game from a picked folder, package or archive (extracted first), a typed URL or an extra. */
    public final void onGamePathChosen(int source, String path) {
        // Only an existing file takes the archive route. The extracted folder later comes back
        // with SOURCE_ARCHIVE but is a directory, so it falls through and is handled like a folder
        // while gameSource stays SOURCE_ARCHIVE.
        if (source == SOURCE_ARCHIVE && new File(path).isFile()) {
            // the archive is extracted beside itself; that folder comes back here as the game folder
            new Thread(new ArchiveExtractionTask(this, path)).start();
            return;
        }
        if (source == SOURCE_URL) {
            path = path.trim();
            if (path.toLowerCase(Locale.ROOT).endsWith(".html")) {
                path = path.substring(0, path.lastIndexOf('/') + 1);
            }
            if (!path.endsWith("/")) {
                path += "/";
            }
        } else if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        gameSource = source;
        gamePath = path;
        // A fresh entity each time, so nothing from an earlier choice carries over; the cover and
        // languages are reset with it.
        game = new LocalGameEntity();
        coverPath = "";
        resetLanguages();
        // ".aop.png" is removed before ".aop", so "demo.aop.png" gives "demo" rather than
        // "demo.png"; a URL game is named after its host.
        String name = source == SOURCE_URL ? Uri.parse(path).getHost() : FileUtils2.getFileName(path).replace(".aop.png", "").replace(".aop", "");
        game.setTitle(name);
        et_title.setText(name);
        tv_game_path.setText(path);
        refreshViews();
        loadConfig();
    }

    /** Reads the game's configuration off the UI thread; LoadFinishedTask ends the loading state. */
    public final void loadConfig() {
        // Shown before the worker starts, and save stays disabled until hideLoading(true).
        setLoadingState(getString(R.string.add_game_reading), true);
        // Captured so the worker sets the game type on the entity this load belongs to, even if
        // another choice replaces game meanwhile.
        final LocalGameEntity target = game;
        new Thread(() -> {
            // The source decides the mode first; a package narrows it to whether it holds an
            // ixlerio.json.
            int mode = gameSource == SOURCE_URL ? LOAD_URL : LOAD_FOLDER;
            if (gameSource == SOURCE_PACKAGE) {
                IxleRio aop = IxleRio.getInstance();
                // The IxleRio singleton opens the package, then getAopFile and getCover read from
                // it.
                aop.initAopFile(getApplicationContext(), gamePath);
                mode = aop.getAopFile("ixlerio.json") != null ? LOAD_PACKAGE_IXLERIO_JSON : LOAD_PACKAGE_JSON;
                target.setGameType(aop.isLowerCase() ? GAME_TYPE_AOP_LOWERCASE : GAME_TYPE_AOP);
                byte[] cover = aop.getCover();
                if (cover != null) {
                    // The cover file is named by the SHA1 of the package path, so the same package
                    // always writes the same file; coverPath changes only when the write succeeds.
                    String path = StorageUtils.getDataDir(this) + "/covers/" + HashUtils.digest("SHA1", gamePath) + ".png";
                    if (FileUtils2.writeBytes(path, cover)) {
                        coverPath = path;
                    }
                }
            } else if (gameFileExists("js/rmmz_core.js")) {
                target.setGameType(GAME_TYPE_MZ);
            } else if (gameFileExists("js/rpg_core.js")) {
                target.setGameType(GAME_TYPE_MV);
            }
            // Runs on this same worker thread, after the game type and cover are settled.
            new GameConfigLoadTask(this, mode).run();
        }).start();
    }

    /**
     * For a URL game this sends a HEAD request, and any status outside 2xx, a network failure or a
     * malformed address gives false. Its only caller is loadConfig's worker thread, which keeps
     * the blocking call off the UI thread; try-with-resources closes the response.
     */
    private boolean gameFileExists(String name) {
        if (gameSource != SOURCE_URL) {
            return new File(gamePath, name).isFile();
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(gamePath + name).head().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    public final void setLoadingState(String text, boolean show) {
        loading = show;
        layout_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        // The text is cleared whenever the layout hides.
        tv_loading.setText(show ? text : "");
    }

    /** Ends the loading state; loaded tells whether a game is ready to be saved. */
    public final void hideLoading(boolean loaded) {
        setLoadingState("", false);
        btn_save.setEnabled(loaded);
    }

    /** Shows what the game holds: version, author, renderer, orientation, cover and options. */
    public final void refreshViews() {
        et_version.setText(game.getVersion());
        et_author.setText(game.getAuthor());
        // The stored indices are used directly, so they must lie within the renderer and
        // orientation name arrays.
        sp_renderer.setSelection(game.getRendererMode());
        sp_orientation.setSelection(game.getOrientation());
        refreshOptionViews();
        showCover();
    }

    public final void refreshLanguages() {
        // Rebuilt every time, because each game brings its own language list.
        sp_language.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getLanguageNames(this)));
        // The stored index must lie within the current language names.
        sp_language.setSelection(game.getLanguageIndex());
    }

    public final void refreshOptionViews() {
        // Each row shows how many of its flags are on: a game with playtest blocked and saving
        // disabled, and the rest off, shows 2 on the first row.
        tv_game_disable.setText(getString(R.string.add_game_options_on, count(game.isPlaytestBlocked(), game.isDisableCheat(), game.isDisableTerminal(), game.isDisableExternalAssets(), game.isDisablePatch(), game.isDisableSave())));
        tv_game_override.setText(getString(R.string.add_game_options_on, count(game.isNwjs(), game.isAndroidChrome(), game.isMobileDevice(), game.isLocalMode(), game.isPlaytest())));
        tv_game_handler.setText(getString(R.string.add_game_options_on, count(game.isHandleSvActors())));
        // These two rows show list sizes, not flag counts.
        tv_game_patch_groups.setText(String.valueOf(game.getPatchGroups().size()));
        tv_game_virtual_gamepad.setText(String.valueOf(game.getInputControls().size()));
    }

    private static int count(boolean... flags) {
        int on = 0;
        for (boolean flag : flags) {
            on += flag ? 1 : 0;
        }
        return on;
    }

    public final void showCover() {
        // An empty coverPath loads null, which makes Glide show the placeholder.
        Glide.with(this).load(TextUtils.isEmpty(coverPath) ? null : coverPath).placeholder(R.drawable.default_cover).dontAnimate().into(iv_cover);
    }

    /** After GameConfigLoadTask: the language list, the cover (fetched for a URL game without one). */
    public final void onConfigLoaded() {
        refreshLanguages();
        if (gameSource == SOURCE_URL && TextUtils.isEmpty(coverPath)) {
            // The fetch runs apart from this method, so save is enabled below without waiting for
            // the cover.
            new CoverFetchThread(this, gamePath).start();
        } else {
            showCover();
        }
        hideLoading(true);
    }

    @OnClick({R.id.btn_choose_folder, R.id.btn_choose_file, R.id.btn_choose_archive})
    public void onChooseClick(View v) {
        int id = v.getId();
        // Each button id maps to a source, and any id other than folder or archive means a
        // package; the helper checks the storage permission before picking.
        AddLocalGamePermissionsHelper.pickWithPermissionCheck(this, id == R.id.btn_choose_folder ? SOURCE_FOLDER : id == R.id.btn_choose_archive ? SOURCE_ARCHIVE : SOURCE_PACKAGE);
    }

    /** The storage picker: a folder for SOURCE_FOLDER, a package file or (any name) an archive volume. */
    public final void showPicker(int source) {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        // Only the folder source selects directories; packages and archives select files.
        properties.selection_type = source == SOURCE_FOLDER ? DialogConfigs.DIR_SELECT : DialogConfigs.FILE_SELECT;
        properties.root = new File(StorageUtils.getStoragePath(this));
        properties.error_dir = properties.root;
        properties.offset = new File(StorageUtils.getDefaultPath(this));
        // Packages are filtered to ".aop" and ".png", which also lets "name.aop.png" through;
        // archives have no filter, so any volume name can be picked.
        if (source == SOURCE_PACKAGE) {
            properties.extensions = new String[]{".aop", ".png"};
        }
        FilePickerDialog dialog = new FilePickerDialog(this, properties, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setTitle(getString(source == SOURCE_FOLDER ? R.string.add_game_choose_folder : source == SOURCE_ARCHIVE ? R.string.add_game_choose_archive : R.string.add_game_choose_file));
        // Only the first selection is used, and an empty or null selection does nothing.
        dialog.setDialogSelectionListener(files -> {
            if (files != null && files.length > 0) {
                onGamePathChosen(source, files[0]);
            }
        });
        dialog.show();
    }

    @OnClick(R.id.btn_choose_url)
    public void onChooseUrlClick() {
        EditText input = new EditText(this);
        input.setHint("http://");
        // An empty entry is ignored; onGamePathChosen trims and normalizes whatever else is
        // entered.
        new AlertDialog.Builder(this).setTitle(R.string.add_game_enter_url).setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String url = input.getText().toString().trim();
                    if (!url.isEmpty()) {
                        onGamePathChosen(SOURCE_URL, url);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first, then the helper acts on the grant result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddLocalGamePermissionsHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnClick({R.id.layout_game_disable, R.id.layout_game_override, R.id.layout_game_handler, R.id.layout_game_patch_groups, R.id.layout_game_virtual_gamepad})
    public void onOptionClick(View v) {
        // Pushes the current entity's options into AppState first, so the option screen opens with
        // the values shown here.
        applyOptions(this);
        Bundle extras = new Bundle();
        extras.putInt("extra_local_game_type", game.getGameType());
        extras.putString("extra_local_game_save_path", savePath());
        // The chosen name is appended to this class's package, so each option screen must exist in
        // that package under exactly that name.
        String screen;
        int id = v.getId();
        if (id == R.id.layout_game_disable) {
            screen = "SetDisableActivity";
        } else if (id == R.id.layout_game_override) {
            screen = "SetOverrideActivity";
        } else if (id == R.id.layout_game_handler) {
            screen = "SetHandlerActivity";
            extras.putBoolean("EXTRA_LOCAL_GAME_HANDLE_SVACTORS", game.isHandleSvActors());
        } else if (id == R.id.layout_game_patch_groups) {
            screen = "SetPatchGroupsActivity";
            // A copy of the list is passed; edits come back through AppState.changedPatchGroups in
            // onResume, not through this list.
            extras.putSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP", new ArrayList<>(game.getPatchGroups()));
        } else {
            screen = "SetVirtualGamepadActivity";
            extras.putSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP", new ArrayList<>(game.getInputControls()));
        }
        // The option screens build apart from this one, so they are named rather than referenced.
        startActivity(new Intent().setClassName(this, AddLocalGameActivity.class.getPackage().getName() + "." + screen).putExtras(extras));
    }

    /** Takes the answers the option screens left in AppState. */
    @Override
    public void onResume() {
        super.onResume();
        // The option screens report through uiEvent: 16 carries the disable flags, 17 the
        // side-view actor flag, 18 the gamepads and 19 the override flags.
        switch (AppState.uiEvent) {
            case 16:
                game.setPlaytestBlocked(AppState.disablePlaytest);
                game.setDisableCheat(AppState.disableCheatMenu);
                game.setDisableTerminal(AppState.disableTerminal);
                game.setDisableExternalAssets(AppState.disableExternalAssets);
                game.setDisablePatch(AppState.disablePatch);
                game.setDisableSave(AppState.disableSave);
                break;
            case 17:
                game.setHandleSvActors(AppState.handleSvActorsFlag);
                break;
            case 18:
                if (AppState.changedGamepads != null) {
                    game.setInputControls(new ArrayList<>(AppState.changedGamepads));
                }
                // Cleared, so a later resume does not apply the same gamepads again.
                AppState.changedGamepads = null;
                break;
            case 19:
                game.setNwjs(AppState.isNwjs);
                game.setAndroidChrome(AppState.isAndroidChrome);
                game.setMobileDevice(AppState.isMobileDevice);
                game.setLocalMode(AppState.isLocalMode);
                game.setPlaytest(AppState.isPlaytest);
                break;
        }
        // Reset, so returning from any other screen applies nothing.
        AppState.uiEvent = 0;
        // Patch groups are handled outside the switch and applied whenever present, whatever the
        // event.
        if (AppState.changedPatchGroups != null) {
            game.setPatchGroups(new ArrayList<>(AppState.changedPatchGroups));
            AppState.changedPatchGroups = null;
        }
        refreshOptionViews();
    }

    /**
     * Where the game's saves go: in a folder game, beside a package, or for a URL game in the app's
     * data as "<data>/<name>/save", where the game menu's save restore puts them.
     */
    public final String savePath() {
        // A save path already stored wins, so an edited game keeps its folder.
        if (!TextUtils.isEmpty(game.getSavePath())) {
            return game.getSavePath();
        }
        if (gameSource == SOURCE_URL) {
            // Built from the title as currently typed: a title of "Demo" gives "<data>/Demo/save".
            return StorageUtils.getDataDir(this) + "/" + et_title.getText().toString().trim() + "/save";
        }
        if (gameSource == SOURCE_PACKAGE) {
            // For example "/sdcard/Games/demo.aop.png" gives "/sdcard/Games/demo/save".
            return gamePath.replace(".aop.png", "").replace(".aop", "") + "/save";
        }
        // Folder and extracted-archive games save inside their folder: "/sdcard/Games/demo" gives
        // "/sdcard/Games/demo/save".
        return gamePath + "/save";
    }

    /** Stores the game and hands it to the local game list. */
    @OnClick(R.id.btn_save)
    public void save() {
        String title = et_title.getText().toString().trim();
        // An empty title stops the save before anything is stored.
        if (title.isEmpty()) {
            et_title.setError(getString(R.string.add_game_title_empty));
            return;
        }
        Box<LocalGameEntity> box = DbManager.boxStore.boxFor(LocalGameEntity.class);
        boolean update = editingGame != null;
        if (!update) {
            // A game added again replaces its stored entry and moves to the top of the list.
            for (LocalGameEntity stored : box.getAll()) {
                // Matching is by gameId against the current path; taking the stored id makes
                // box.put overwrite that entry instead of adding a second one.
                if (gamePath.equals(stored.getGameId())) {
                    game.setId(stored.getId());
                    AppState.pendingMoveToTop = true;
                    break;
                }
            }
        }
        // SOURCE_FOLDER and SOURCE_ARCHIVE both become TYPE_FOLDER, since an archive is stored as
        // its extracted folder.
        int type = gameSource == SOURCE_URL ? TYPE_URL : gameSource == SOURCE_PACKAGE ? TYPE_PACKAGE : TYPE_FOLDER;
        game.setType(type);
        // URL games keep saves in their save folder; packages follow the game type set by
        // loadConfig.
        game.setStorageType(type == TYPE_URL ? STORAGE_SAVE_DIR : type == TYPE_FOLDER ? STORAGE_FOLDER
                : game.getGameType() == GAME_TYPE_AOP_LOWERCASE ? STORAGE_AOP_LOWERCASE : STORAGE_AOP);
        // Set before the other fields; savePath returns the stored value when there is one, so an
        // edited game keeps its path.
        game.setSavePath(savePath());
        game.setGameId(gamePath);
        // The id, package name and every location field below all take the same normalized path.
        game.setPackageName(gamePath);
        game.setTitle(title);
        game.setName(title);
        game.setGameName(title);
        game.setVersion(et_version.getText().toString().trim());
        game.setAuthor(et_author.getText().toString().trim());
        game.setCover(coverPath);
        game.setCoverUrl(coverPath);
        game.setIconUrl(coverPath);
        game.setPath(gamePath);
        game.setLocation(gamePath);
        game.setGamePath(gamePath);
        game.setFilePath(type == TYPE_PACKAGE ? gamePath : "");
        game.setRendererMode(sp_renderer.getSelectedItemPosition());
        game.setOrientation(sp_orientation.getSelectedItemPosition());
        // A spinner with no selection reports -1, which is stored as 0.
        game.setLanguageIndex(Math.max(0, sp_language.getSelectedItemPosition()));
        long now = System.currentTimeMillis();
        game.setUpdateTime(now);
        // The update time and sort key share one timestamp.
        game.setSortKey(now);
        // ObjectBox inserts a new object when its id is 0 and otherwise overwrites the stored
        // object with that id.
        box.put(game);
        // The local game list picks the saved game and whether it was an update from AppState.
        AppState.pendingGame = game;
        AppState.pendingUpdate = update;
        if (scannedFile != null) {
            ScannedGame found = new ScannedGame();
            found.gameId = scannedFile;
            AppState.removedGame = found;
            AppState.gameRemoved = true;
        }
        finish();
    }

    /**
     * Checks the archive's password (ArchivePasswordTask: "" asks for one when it needs one), which
     * goes on to showEncodingDialog. gameName is the folder it goes into, its path without the
     * extension; inner marks the archive a split archive held, removed once extracted.
     */
    public static void startArchiveExtraction(AddLocalGameActivity activity, String gameName, String archivePath, String password, String archiveType, boolean multiVolume, boolean inner) {
        // The loading state shows before the thread starts, so save stays disabled during the
        // check.
        activity.setLoadingState(activity.getString(R.string.archive_reading), true);
        new Thread(new ArchivePasswordTask(activity, gameName, archiveType, password, archivePath, multiVolume, inner)).start();
    }

    /** Asks which encoding the file names were stored in (first: as 7-Zip reads them), then extracts. */
    public static void showEncodingDialog(AddLocalGameActivity activity, String gameName, String archivePath, String password, String archiveType, boolean multiVolume, boolean inner) {
        String[] charsets = activity.getResources().getStringArray(R.array.archive_encodings);
        // A one-element array, because the click lambdas cannot assign a local variable.
        int[] chosen = {0};
        // The dialog can only be closed by its buttons. Index 0 passes a null charset, so names
        // stay as 7-Zip decoded them; cancel ends the loading state with save disabled.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_DayNight))
                .setTitle(R.string.archive_encoding).setCancelable(false)
                .setSingleChoiceItems(charsets, 0, (dialog, which) -> chosen[0] = which)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.extract(gameName, archivePath, password, archiveType, multiVolume, inner, chosen[0] == 0 ? null : charsets[chosen[0]]))
                .setNegativeButton(R.string.cancel, (dialog, which) -> activity.hideLoading(false)).show();
    }

    /** Extracts the archive into gameName (ArchiveExtractTask) under a progress dialog that can cancel it. */
    private void extract(String gameName, String archivePath, String password, String archiveType, boolean multiVolume, boolean inner, String charset) {
        View view = getLayoutInflater().inflate(R.layout.dialog_extract_progress, null, false);
        // The dialog's message line is kept in a field for the extraction to update.
        extractInfoView = view.findViewById(R.id.tv_msg);
        // Reset for each extraction, so an earlier cancel, failure or count does not carry over.
        extractCancelled = false;
        extractFailed = false;
        extractedCount = 0;
        setLoadingState(getString(R.string.archive_extracting), true);
        // Not cancelable, so only its cancel button stops the extraction.
        extractDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight))
                .setTitle(R.string.archive_extracting).setCancelable(false).setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Only a flag: ArchiveExtractCallback stops when it asks for the next item's
                    // stream.
                    extractCancelled = true;
                    hideLoading(false);
                }).show();
        // The extraction thread gets the dialog's total progress bar and the dialog itself.
        new Thread(new ArchiveExtractTask(this, gameName, multiVolume, archiveType, password, archivePath, view.findViewById(R.id.progressTotal), charset, inner, extractDialog)).start();
    }

    /** Ends an extraction: its dialog goes and the outcome shows; a failure also ends the loading state. */
    public final void showExtractResult(String title, String message, boolean failed) {
        // extractDialog must have been shown by extract before this is called.
        extractDialog.dismiss();
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight))
                .setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
        // On success the loading state is left alone, because the extracted folder's own
        // loadConfig follows and ends it.
        if (failed) {
            hideLoading(false);
        }
    }

    /** Gives 7-Zip the password while it opens an archive; with none known it says "need_password". */
    public class PasswordOpenCallback implements IArchiveOpenCallback, ICryptoGetTextPassword {
        public final String password;

        public PasswordOpenCallback(String password) {
            this.password = password;
        }

        /**
         * Open progress is not shown, so both progress calls do nothing.
         */
        @Override
        public void setTotal(Long files, Long bytes) {
        }

        @Override
        public void setCompleted(Long files, Long bytes) {
        }

        @Override
        public String cryptoGetTextPassword() throws SevenZipException {
            // Throwing stops 7-Zip at the first password request, and the message carries the
            // reason, instead of trying an empty password.
            if (TextUtils.isEmpty(password)) {
                throw new SevenZipException("need_password");
            }
            return password;
        }
    }

    /** Opens an archive (or its volumes, found by name) as 7-Zip asks; closeVolumes closes them all. */
    public class VolumeOpenCallback extends PasswordOpenCallback implements IArchiveOpenVolumeCallback {
        /**
         * Every volume that getStream opens is kept here, so closeVolumes can close it later.
         */
        private final List<RandomAccessFile> volumes = new ArrayList<>();
        private String name;

        public VolumeOpenCallback(String password) {
            super(password);
        }

        @Override
        public Object getProperty(PropID propID) {
            // NAME answers with the path of the volume opened most recently; every other property
            // is unknown.
            return propID == PropID.NAME ? name : null;
        }

        /** The file at path, or null past the last volume. */
        @Override
        public IInStream getStream(String path) throws SevenZipException {
            // A null stream tells 7-Zip that no such volume exists, which ends its search for
            // volumes.
            if (!new File(path).isFile()) {
                return null;
            }
            try {
                // Opened read-only and kept open, since 7-Zip reads from it after this call
                // returns.
                RandomAccessFile file = new RandomAccessFile(path, "r");
                volumes.add(file);
                name = path;
                return new RandomAccessFileInStream(file);
            } catch (IOException e) {
                throw new SevenZipException(e);
            }
        }

        public void closeVolumes() throws IOException {
            for (RandomAccessFile file : volumes) {
                file.close();
            }
            // Cleared, so a second call closes nothing twice.
            volumes.clear();
        }
    }

    /**
     * The password check's test run, which writes nothing: the first file ends it with
     * "password_ok" when it was encrypted, "no_need_password" when not, or its failure (a wrong
     * password gives "DATAERROR").
     */
    public class ExtractCallback extends PasswordOpenCallback implements IArchiveExtractCallback {
        public final ISimpleInArchive items;
        public ISimpleInArchiveItem item;

        public ExtractCallback(ISimpleInArchive items, String password) {
            super(password);
            this.items = items;
        }

        @Override
        public ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
            // Kept for setOperationResult, which needs to know whether the item was a folder and
            // whether it was encrypted.
            item = items.getArchiveItem(index);
            // The stream drops the bytes but reports them all written, so 7-Zip decodes and checks
            // the item without writing a file.
            return data -> data.length;
        }

        @Override
        public void prepareOperation(ExtractAskMode mode) {
        }

        @Override
        public void setOperationResult(ExtractOperationResult result) throws SevenZipException {
            // Any result other than OK ends the run with that result's name.
            if (result != ExtractOperationResult.OK) {
                throw new SevenZipException(result.name());
            }
            // Folders decode nothing, so the run goes on to the first file; throwing there ends
            // the whole run after one file.
            if (!item.isFolder()) {
                throw new SevenZipException(item.isEncrypted() ? "password_ok" : "no_need_password");
            }
        }

        @Override
        public void setTotal(long total) {
        }

        @Override
        public void setCompleted(long complete) {
        }
    }

    /**
     * Writes the archive's items into its folder, their names re-read in charset where 7-Zip kept
     * the stored bytes (null: as read). A split archive's one item, the archive it joins, goes to
     * its own path beside the volumes. After the last item the folder becomes the game folder.
     */
    public class ArchiveExtractCallback extends ExtractCallback {
        private final File folder;
        private final String charset;
        private final boolean split;
        private OutputStream out;

        public ArchiveExtractCallback(String folder, ISimpleInArchive items, String password, String charset) {
            super(items, password);
            this.folder = new File(folder);
            this.charset = charset;
            // The archive field must already be open when this is built, because its format
            // decides whether the archive is split.
            split = archive.getArchiveFormat() == ArchiveFormat.SPLIT;
        }

        @Override
        public ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
            // Checked before each item, so a cancel takes effect at the next item and throwing
            // "abort" ends the extraction.
            if (extractCancelled) {
                throw new SevenZipException("abort");
            }
            item = items.getArchiveItem(index);
            String path = item.getPath();
            // Re-read only when every character fits in one byte, meaning 7-Zip kept the stored
            // bytes: encoding them as ISO-8859-1 gives those bytes back, and they are decoded in
            // the chosen charset.
            if (charset != null && path.chars().allMatch(c -> c < 256)) {
                path = new String(path.getBytes(StandardCharsets.ISO_8859_1), Charset.forName(charset));
            }
            // A split archive's item path is used on its own; any other item goes under the game
            // folder.
            File file = split ? new File(path) : new File(folder, path);
            if (item.isFolder()) {
                file.mkdirs();
                // A folder item has no data, so no stream is returned.
                return null;
            }
            // Parent folders are created here, because a file can come before its folder's own
            // entry.
            file.getParentFile().mkdirs();
            try {
                // Kept in a field until setOperationResult closes it at the end of this item.
                out = new FileOutputStream(file);
            } catch (IOException e) {
                throw new SevenZipException(e);
            }
            return data -> {
                try {
                    // Writes the whole chunk and reports its full length as consumed.
                    out.write(data);
                } catch (IOException e) {
                    throw new SevenZipException(e);
                }
                return data.length;
            };
        }

        @Override
        public void setOperationResult(ExtractOperationResult result) throws SevenZipException {
            try {
                // Closed before the result is checked, so a failed item's file is closed too;
                // nulling it keeps folder items from closing it again.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw new SevenZipException(e);
            }
            out = null;
            if (result != ExtractOperationResult.OK) {
                throw new SevenZipException(result.name());
            }
            // Only items that ended OK are counted. When the count reaches itemCount the folder is
            // handed over; for example, with 3 items the third success does it, and a split
            // archive never does.
            if (++extractedCount == itemCount && !split) {
                // Posted to the UI thread, because it shows a dialog and changes views.
                runOnUiThread(() -> {
                    showExtractResult(getString(R.string.archive_extracted), getString(R.string.archive_extracted_to, itemCount, folder.getPath()), false);
                    // The folder is a directory, so onGamePathChosen treats it as a folder game
                    // rather than extracting again.
                    onGamePathChosen(SOURCE_ARCHIVE, folder.getPath());
                });
            }
        }
    }

    private void resetLanguages() {
        // One entry only, the device language, at index 0.
        game.setLanguageIndex(0);
        game.setLanguageKeys(new String[]{getDefaultLanguage(this)});
        // Label [0] marks this entry as the game's own language.
        game.setLanguageNames(new String[]{getString(R.string.language_default_template,
                getLanguageName(this, this, getDefaultLanguage(this)), getLanguageLabels(this)[0])});
    }

    // What GameConfigLoadTask reads and sets (some off the UI thread: the view updates are posted).

    public static String getGamePath(AddLocalGameActivity a) {
        return a.gamePath;
    }

    public static int getGameSource(AddLocalGameActivity a) {
        return a.gameSource;
    }

    public static LocalGameEntity getEditingGame(AddLocalGameActivity a) {
        return a.editingGame;
    }

    public static Context getAppContext(AddLocalGameActivity a) {
        return a.getApplicationContext();
    }

    public static void setNwjsEmulator(AddLocalGameActivity a, boolean value) {
        a.game.setNwjsEmulator(value);
    }

    public static void setDownscaleLargeTextures(AddLocalGameActivity a, boolean value) {
        a.game.setDownscaleLargeTexture(value);
    }

    public static void setFixTilemapOrder(AddLocalGameActivity a, boolean value) {
        a.game.setFixTilemapOrder(value);
    }

    public static void setOverrideIsNwjs(AddLocalGameActivity a, boolean value) {
        a.game.setNwjs(value);
    }

    public static void setOverrideIsAndroidChrome(AddLocalGameActivity a, boolean value) {
        a.game.setAndroidChrome(value);
    }

    public static void setOverrideIsMobileDevice(AddLocalGameActivity a, boolean value) {
        a.game.setMobileDevice(value);
    }

    public static void setOverrideIsLocalMode(AddLocalGameActivity a, boolean value) {
        a.game.setLocalMode(value);
    }

    public static void setOverrideIsPlaytest(AddLocalGameActivity a, boolean value) {
        a.game.setPlaytest(value);
    }

    public static void setDisableCheat(AddLocalGameActivity a, boolean value) {
        a.game.setDisableCheat(value);
    }

    public static void setDisableSave(AddLocalGameActivity a, boolean value) {
        a.game.setDisableSave(value);
    }

    public static void setDisableTerminal(AddLocalGameActivity a, boolean value) {
        a.game.setDisableTerminal(value);
    }

    public static void setDisablePlaytest(AddLocalGameActivity a, boolean value) {
        a.game.setPlaytestBlocked(value);
    }

    public static void setDisableExternalAssets(AddLocalGameActivity a, boolean value) {
        a.game.setDisableExternalAssets(value);
    }

    public static void setDisablePatch(AddLocalGameActivity a, boolean value) {
        a.game.setDisablePatch(value);
    }

    public static void setHandleSvActors(AddLocalGameActivity a, boolean value) {
        a.game.setHandleSvActors(value);
    }

    public static void setTolerance(AddLocalGameActivity a, boolean value) {
        a.game.setTolerance(value);
    }

    public static void setDynamicInjection(AddLocalGameActivity a, boolean value) {
        a.game.setDynamicInjection(value);
    }

    /** Puts the game's options where the option screens read them. */
    public static void applyOptions(AddLocalGameActivity a) {
        LocalGameEntity g = a.game;
        AppState.disablePlaytest = g.isPlaytestBlocked();
        AppState.disableCheatMenu = g.isDisableCheat();
        AppState.disableTerminal = g.isDisableTerminal();
        AppState.disableExternalAssets = g.isDisableExternalAssets();
        AppState.disablePatch = g.isDisablePatch();
        AppState.disableSave = g.isDisableSave();
        AppState.isNwjs = g.isNwjs();
        AppState.isAndroidChrome = g.isAndroidChrome();
        AppState.isMobileDevice = g.isMobileDevice();
        AppState.isLocalMode = g.isLocalMode();
        AppState.isPlaytest = g.isPlaytest();
        // a game kept from playtest has no isPlaytest to override
        AppState.hidePlaytest = g.isPlaytestBlocked();
        AppState.handleSvActorsFlag = g.isHandleSvActors();
    }

    public static void updateOptionViews(AddLocalGameActivity a) {
        // Posted to the UI thread, because GameConfigLoadTask runs on loadConfig's worker thread.
        a.runOnUiThread(a::refreshOptionViews);
    }

    public static void updateSvActorsView(AddLocalGameActivity a) {
        a.runOnUiThread(a::refreshOptionViews);
    }

    public static void setRenderer(AddLocalGameActivity a, int value) {
        a.game.setRendererMode(value);
    }

    public static int getRenderer(AddLocalGameActivity a) {
        return a.game.getRendererMode();
    }

    public static String[] getRendererNames(AddLocalGameActivity a) {
        return a.rendererNames;
    }

    public static void setOrientation(AddLocalGameActivity a, int value) {
        a.game.setOrientation(value);
    }

    public static int getOrientation(AddLocalGameActivity a) {
        return a.game.getOrientation();
    }

    public static String[] getOrientationNames(AddLocalGameActivity a) {
        return a.orientationNames;
    }

    public static void setGameTitle(AddLocalGameActivity a, String title) {
        a.game.setTitle(title);
    }

    public static String getGameTitle(AddLocalGameActivity a) {
        return a.game.getTitle();
    }

    public static void setTitleInput(AddLocalGameActivity a, String title) {
        // Posted to the UI thread for the same reason: the loader runs off it.
        a.runOnUiThread(() -> a.et_title.setText(title));
    }

    public static void setGameVersion(AddLocalGameActivity a, String version) {
        a.game.setVersion(version);
    }

    public static void setCoverPath(AddLocalGameActivity a, String path) {
        a.coverPath = path;
    }

    public static String getCoverPath(AddLocalGameActivity a) {
        return a.coverPath;
    }

    public static void setAuthor(AddLocalGameActivity a, String author) {
        a.game.setAuthor(author);
    }

    public static void setSocial(AddLocalGameActivity a, String social) {
        a.game.setSocial(social);
    }

    public static void setConfigVersion(AddLocalGameActivity a, int version) {
        a.game.setIxleRioJsonFileVersion(version);
    }

    public static void setMainFont(AddLocalGameActivity a, String font) {
        a.game.setMainFont(font);
    }

    public static void setNumberFont(AddLocalGameActivity a, String font) {
        a.game.setNumberFont(font);
    }

    public static void setRequiredAppVersion(AddLocalGameActivity a, String version) {
        a.game.setMinAppVersion(version);
    }

    public static void setRequiredWebViewVersion(AddLocalGameActivity a, String version) {
        a.game.setMinWebViewVersion(version);
    }

    public static void setPatchGroupsJson(AddLocalGameActivity a, String json) {
        a.patchGroupsJson = json;
    }

    public static List<PatchGroupEntity> getPatchGroups(AddLocalGameActivity a) {
        return a.game.getPatchGroups();
    }

    public static void setInputControlsJson(AddLocalGameActivity a, String json) {
        a.inputControlsJson = json;
    }

    public static List<GameInputControlEntity> getInputControls(AddLocalGameActivity a) {
        return a.game.getInputControls();
    }

    public static void setLanguageIndex(AddLocalGameActivity a, int index) {
        a.game.setLanguageIndex(index);
    }

    public static String[] getLanguageCodes(AddLocalGameActivity a) {
        // A null list comes back as an empty array, so callers need no null check.
        return a.game.getLanguageKeys() == null ? new String[0] : a.game.getLanguageKeys();
    }

    public static String[] getLanguageNames(AddLocalGameActivity a) {
        return a.game.getLanguageNames() == null ? new String[0] : a.game.getLanguageNames();
    }

    public static void setLanguageCodes(AddLocalGameActivity a, String[] codes) {
        a.game.setLanguageKeys(codes);
    }

    public static void setLanguageNames(AddLocalGameActivity a, String[] names) {
        a.game.setLanguageNames(names);
    }

    /** The language a game's own text is taken to be in when its file names none: the device's. */
    public static String getDefaultLanguage(AddLocalGameActivity a) {
        // Locale.toString gives the underscore form, such as "en_US", which getLanguageName
        // converts before parsing.
        return Locale.getDefault().toString();
    }

    public static String getLanguageName(AddLocalGameActivity a, Context context, String code) {
        // "en_US" becomes the tag "en-US", whose display name is in the device's language; a code
        // with no display name is shown as the code itself.
        String name = Locale.forLanguageTag(code.replace('_', '-')).getDisplayName();
        return name.isEmpty() ? code : name;
    }

    /** [0] marks the game's own language in the list. */
    public static String[] getLanguageLabels(AddLocalGameActivity a) {
        return a.languageLabels;
    }

    /** A folder game has a translation when its languages/<name> folder exists; others are trusted. */
    public static boolean isLanguageAvailable(int mode, AddLocalGameActivity a, String name) {
        // Only folder games are checked; URL and package modes always answer true.
        return mode != LOAD_FOLDER || new File(new File(a.gamePath, LANGUAGE_FOLDER), name).isDirectory();
    }

    /** Lists a folder game's translation folders after its own language. */
    public static void scanLanguages(AddLocalGameActivity a) {
        // listFiles returns null when the languages folder is missing, and that case returns below
        // with the list unchanged.
        File[] folders = new File(a.gamePath, LANGUAGE_FOLDER).listFiles(File::isDirectory);
        if (a.gameSource == SOURCE_URL || a.gameSource == SOURCE_PACKAGE || folders == null) {
            return;
        }
        // Folders under one parent sort by name, which fixes the order of the entries after the
        // first.
        Arrays.sort(folders);
        // Keeps at most the first entry, the game's own language; Math.min also copes with an
        // empty array.
        ArrayList<String> codes = new ArrayList<>(Arrays.asList(getLanguageCodes(a)).subList(0, Math.min(1, getLanguageCodes(a).length)));
        ArrayList<String> names = new ArrayList<>(Arrays.asList(getLanguageNames(a)).subList(0, Math.min(1, getLanguageNames(a).length)));
        for (File folder : folders) {
            codes.add(folder.getName());
            // The folder name serves as both the code and the displayed name.
            names.add(folder.getName());
        }
        setLanguageCodes(a, codes.toArray(new String[0]));
        setLanguageNames(a, names.toArray(new String[0]));
    }
}
