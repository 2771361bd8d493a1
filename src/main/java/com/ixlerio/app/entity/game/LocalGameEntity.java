/*
 * One locally added game as a single flat record. It holds where the game's files come from and
 * how they are read (type, gameType, storageType and the path fields), the descriptive details
 * such as title, author, versions, languages and fonts, and the player's options, plus patch
 * groups and gamepads. The store saves it by its fields. Screens read and change it through plain
 * getters and setters that check nothing, then pass the whole object on in a Bundle or put it back
 * in the store.
 */
package com.ixlerio.app.entity.game;

import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A game in the local game list, stored in the object store and passed between screens in a
 * Bundle ("extra_local_game_bean").
 */
@Entity
public class LocalGameEntity implements Serializable {
    /**
     * Stays 1 while fields are added; a different value would make serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** type: a game in a folder on the device (plugins in location + "/js/plugins.js"). */
    public static final int TYPE_FOLDER = 1;
    /** type: a game played from a URL (location); its saves can be restored from there. */
    public static final int TYPE_URL = 2;
    /** type: a game read from a game package (filePath, a .aop or .aop.png file). */
    public static final int TYPE_PACKAGE = 3;

    /** storageType: files live under gamePath. */
    public static final int STORAGE_FOLDER = 1;
    /** storageType: no game folder (a URL game); files live in the parent of savePath. */
    public static final int STORAGE_SAVE_DIR = 2;
    /** storageType: files are read from a packed .aop / .aop.png archive. */
    public static final int STORAGE_AOP = 3;
    /** storageType: as STORAGE_AOP, with file names looked up in lower case. */
    public static final int STORAGE_AOP_LOWERCASE = 4;

    /** gameType: an HTML5 game of no engine the app knows. */
    public static final int GAME_TYPE_OTHER = 0;
    /** gameType: an RPG Maker MV game (js/rpg_core.js); its patches have engine 1. */
    public static final int GAME_TYPE_MV = 1;
    /** gameType: an RPG Maker MZ game (js/rmmz_core.js); its patches have engine 2. */
    public static final int GAME_TYPE_MZ = 2;
    /** gameType: a packed archive (filePath), opened before the game starts. */
    public static final int GAME_TYPE_AOP = 3;
    /** gameType: as GAME_TYPE_AOP, with file names in lower case. */
    public static final int GAME_TYPE_AOP_LOWERCASE = 4;

    /** Where the add screen takes a game from (its gameSource): a game folder. */
    public static final int SOURCE_FOLDER = 1;
    /** gameSource: a URL serving the game folder. */
    public static final int SOURCE_URL = 2;
    /** gameSource: an archive, extracted into a game folder. */
    public static final int SOURCE_ARCHIVE = 3;
    /** gameSource: a game package (.aop / .aop.png). */
    public static final int SOURCE_PACKAGE = 4;

    /** GameConfigLoadTask's mode: ixlerio.json, else package.json, in the game folder. */
    public static final int LOAD_FOLDER = 1;
    /** mode: ixlerio.json, else package.json, under the game URL. */
    public static final int LOAD_URL = 2;
    /** mode: the package.json of a game package. */
    public static final int LOAD_PACKAGE_JSON = 3;
    /** mode: the ixlerio.json of a game package, without its title, version and cover. */
    public static final int LOAD_PACKAGE_IXLERIO_JSON = 4;

    /** rendererMode: an index into R.array.renderer_names: 0 automatic, 1 canvas, 2 WebGL. */
    public static final int RENDERER_AUTO = 0;
    /** orientation: an index into R.array.orientation_names: 0 sensor, 1 landscape, 2 portrait. */
    public static final int ORIENTATION_LANDSCAPE = 1;

    /** Store id; 0 until the game is first put. */
    @Id
    private long id;
    /** The folder, URL or package file the game was added from. */
    private String gameId;
    private String packageName;
    /** One of the TYPE_ values. */
    private int type;
    /** One of the GAME_TYPE_ values, also passed to the game-option screens. */
    private int gameType;
    /** Where the game's files are read and written: one of the STORAGE_ values. */
    private int storageType;
    /**
     * title, name and gameName are three separate strings, and setting one leaves the others as
     * they were.
     */
    private String title;
    private String name;
    private String gameName;
    /**
     * subtitle and intro have getters only; nothing in this class writes them.
     */
    private String subtitle;
    private String author;
    private String intro;
    /** Searched by the local game filter. */
    private String description;
    /**
     * iconUrl, cover and coverUrl are separate, so setCover does not touch coverUrl.
     */
    private String iconUrl;
    private String cover;
    private String coverUrl;
    /** Searched by the local game filter. */
    private String path;
    /** The game folder for TYPE_FOLDER, the game URL for TYPE_URL, the package for TYPE_PACKAGE. */
    private String location;
    /** Root of the game's files for STORAGE_FOLDER and STORAGE_AOP*. */
    private String gamePath;
    /** The packed archive of an AOP game. */
    private String filePath;
    /** Folder of the game's saves. */
    private String savePath;
    /** Lowest app version the game needs, e.g. "2.1.0"; empty for none. */
    private String minAppVersion;
    /** Lowest WebView major version the game needs; empty for none. */
    private String minWebViewVersion;
    /**
     * Starts at 0, like every int field not given a starting value here.
     */
    private int ixleRioJsonFileVersion;
    /** Chosen entry of languageKeys / languageNames; 0 is the game's own language. */
    private int languageIndex;
    /**
     * languageKeys[languageIndex] and languageNames[languageIndex] belong together: with index 2,
     * both arrays are read at 2. Nothing here checks that the index is in range or that the arrays
     * have the same length, and either array may be null.
     */
    private String[] languageKeys;
    private String[] languageNames;
    /** Index of the chosen renderer. */
    private int rendererMode;
    /**
     * These flags start false; this class stores and returns them without any checks.
     */
    private boolean nwjs;
    private boolean androidChrome;
    private boolean mobileDevice;
    private boolean localMode;
    private boolean playtest;
    /** When set, isPlaytest is reported as false to the game. */
    private boolean playtestBlocked;
    private boolean disableCheat;
    private boolean disableTerminal;
    /**
     * keyInputDisabled has a getter but no setter in this class.
     */
    private boolean keyInputDisabled;
    private boolean downscaleLargeTexture;
    private boolean fixTilemapOrder;
    private boolean handleSvActors;
    private String version;
    private String social;
    private String mainFont;
    private String numberFont;
    /** An index into R.array.orientation_names. */
    private int orientation = ORIENTATION_LANDSCAPE;
    private boolean nwjsEmulator;
    /**
     * One of only two fields with a non-zero start: a new entity has tolerance on, and orientation
     * set to landscape (1).
     */
    private boolean tolerance = true;
    private boolean dynamicInjection;
    private boolean disableSave;
    private boolean disableExternalAssets;
    private boolean disablePatch;
    /**
     * Both lists start empty rather than null, so entries can be added to a new game at once; a
     * setter can still store null.
     */
    private List<PatchGroupEntity> patchGroups = new ArrayList<>();
    private List<GameInputControlEntity> inputControls = new ArrayList<>();
    /** Last change; the local game list shows the newest first. */
    private long updateTime;
    /** Order of the stored games when the home page compares a scan with them. */
    private long sortKey;

    /**
     * Builds an empty game: id 0, strings and arrays null, both lists empty, orientation landscape
     * and tolerance on.
     */
    public LocalGameEntity() {
    }

    /**
     * 0 means the game was never stored. The store gives it a new id on the first put, and any
     * other value names the record that a put replaces.
     */
    public long getId() {
        return id;
    }

    /**
     * Setting an id by hand makes the next put overwrite the record with that id.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returned exactly as stored, with no change to slashes or case.
     */
    public String getGameId() {
        return gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * One of TYPE_FOLDER 1, TYPE_URL 2 or TYPE_PACKAGE 3, and 0 before setType.
     */
    public int getType() {
        return type;
    }

    /**
     * The 0 before setGameType is also GAME_TYPE_OTHER, so an unset game reads as one of no known
     * engine.
     */
    public int getGameType() {
        return gameType;
    }

    /**
     * The 0 before setStorageType matches none of the STORAGE_ values.
     */
    public int getStorageType() {
        return storageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getGameName() {
        return gameName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getGamePath() {
        return gamePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Returned as stored, so it is null until set.
     */
    public String getMinAppVersion() {
        return minAppVersion;
    }

    public String getMinWebViewVersion() {
        return minWebViewVersion;
    }

    public int getIxleRioJsonFileVersion() {
        return ixleRioJsonFileVersion;
    }

    /**
     * 0, the game's own language, until set.
     */
    public int getLanguageIndex() {
        return languageIndex;
    }

    /**
     * Returns the stored array itself, so writing into it changes this game.
     */
    public String[] getLanguageKeys() {
        return languageKeys;
    }

    public String[] getLanguageNames() {
        return languageNames;
    }

    /**
     * 0, RENDERER_AUTO, until set.
     */
    public int getRendererMode() {
        return rendererMode;
    }

    public boolean isNwjs() {
        return nwjs;
    }

    public boolean isAndroidChrome() {
        return androidChrome;
    }

    public boolean isMobileDevice() {
        return mobileDevice;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    /**
     * Returns the stored flag as it is; playtestBlocked is a separate flag and does not change
     * this value.
     */
    public boolean isPlaytest() {
        return playtest;
    }

    public boolean isPlaytestBlocked() {
        return playtestBlocked;
    }

    public boolean isDisableCheat() {
        return disableCheat;
    }

    public boolean isDisableTerminal() {
        return disableTerminal;
    }

    public boolean isKeyInputDisabled() {
        return keyInputDisabled;
    }

    public boolean isDownscaleLargeTexture() {
        return downscaleLargeTexture;
    }

    public boolean isFixTilemapOrder() {
        return fixTilemapOrder;
    }

    public boolean isHandleSvActors() {
        return handleSvActors;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Setters store whatever they get, and a value outside the constants is kept as it is.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setMinWebViewVersion(String minWebViewVersion) {
        this.minWebViewVersion = minWebViewVersion;
    }

    public void setIxleRioJsonFileVersion(int ixleRioJsonFileVersion) {
        this.ixleRioJsonFileVersion = ixleRioJsonFileVersion;
    }

    /**
     * Not checked against languageKeys or languageNames.
     */
    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public void setLanguageKeys(String[] languageKeys) {
        this.languageKeys = languageKeys;
    }

    public void setLanguageNames(String[] languageNames) {
        this.languageNames = languageNames;
    }

    public void setRendererMode(int rendererMode) {
        this.rendererMode = rendererMode;
    }

    public void setNwjs(boolean nwjs) {
        this.nwjs = nwjs;
    }

    public void setAndroidChrome(boolean androidChrome) {
        this.androidChrome = androidChrome;
    }

    public void setMobileDevice(boolean mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setPlaytest(boolean playtest) {
        this.playtest = playtest;
    }

    public void setPlaytestBlocked(boolean playtestBlocked) {
        this.playtestBlocked = playtestBlocked;
    }

    public void setDisableCheat(boolean disableCheat) {
        this.disableCheat = disableCheat;
    }

    public void setDisableTerminal(boolean disableTerminal) {
        this.disableTerminal = disableTerminal;
    }

    public void setDownscaleLargeTexture(boolean downscaleLargeTexture) {
        this.downscaleLargeTexture = downscaleLargeTexture;
    }

    public void setFixTilemapOrder(boolean fixTilemapOrder) {
        this.fixTilemapOrder = fixTilemapOrder;
    }

    public void setHandleSvActors(boolean handleSvActors) {
        this.handleSvActors = handleSvActors;
    }

    /**
     * Takes the time as given; this class never sets it, so it stays 0 until a caller does.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Also stays 0 until a caller sets it.
     */
    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getSocial() {
        return social;
    }

    public void setMainFont(String mainFont) {
        this.mainFont = mainFont;
    }

    public String getMainFont() {
        return mainFont;
    }

    public void setNumberFont(String numberFont) {
        this.numberFont = numberFont;
    }

    public String getNumberFont() {
        return numberFont;
    }

    /**
     * 1, landscape, for a new game; any index can be set afterwards.
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isNwjsEmulator() {
        return nwjsEmulator;
    }

    public void setNwjsEmulator(boolean nwjsEmulator) {
        this.nwjsEmulator = nwjsEmulator;
    }

    public void setTolerance(boolean tolerance) {
        this.tolerance = tolerance;
    }

    public boolean isTolerance() {
        return tolerance;
    }

    public void setDynamicInjection(boolean dynamicInjection) {
        this.dynamicInjection = dynamicInjection;
    }

    public boolean isDynamicInjection() {
        return dynamicInjection;
    }

    public boolean isDisableSave() {
        return disableSave;
    }

    public void setDisableSave(boolean disableSave) {
        this.disableSave = disableSave;
    }

    public boolean isDisableExternalAssets() {
        return disableExternalAssets;
    }

    public void setDisableExternalAssets(boolean disableExternalAssets) {
        this.disableExternalAssets = disableExternalAssets;
    }

    public boolean isDisablePatch() {
        return disablePatch;
    }

    public void setDisablePatch(boolean disablePatch) {
        this.disablePatch = disablePatch;
    }

    /**
     * Returns the live list, so adding to it changes this game without a setter call.
     */
    public List<PatchGroupEntity> getPatchGroups() {
        return patchGroups;
    }

    /**
     * Keeps the list passed in, not a copy, and stores null as given.
     */
    public void setPatchGroups(List<PatchGroupEntity> patchGroups) {
        this.patchGroups = patchGroups;
    }

    /**
     * Also the live list; a List does not refuse duplicates, so two entries equal under
     * GameInputControlEntity.equals can both sit in it.
     */
    public List<GameInputControlEntity> getInputControls() {
        return inputControls;
    }

    /**
     * Keeps the list passed in, not a copy.
     */
    public void setInputControls(List<GameInputControlEntity> inputControls) {
        this.inputControls = inputControls;
    }
}
