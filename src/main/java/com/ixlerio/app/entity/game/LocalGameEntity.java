package com.ixlerio.app.entity.game;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A game in the local game list, stored in the object store and passed between screens in a
 * Bundle ("extra_local_game_bean").
 */
@Entity
public class LocalGameEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** type: a game in a folder on the device (plugins in location + "/js/plugins.js"). */
    public static final int TYPE_FOLDER = 1;
    /** type: a game played from a URL (location); its saves can be restored from there. */
    public static final int TYPE_URL = 2;

    /** storageType: files live under gamePath. */
    public static final int STORAGE_FOLDER = 1;
    /** storageType: no game folder; files live in the parent of savePath. */
    public static final int STORAGE_SAVE_DIR = 2;
    /** storageType: files are read from a packed .aop / .aop.png archive. */
    public static final int STORAGE_AOP = 3;
    /** storageType: as STORAGE_AOP, with file names looked up in lower case. */
    public static final int STORAGE_AOP_LOWERCASE = 4;

    /** gameType: a packed archive (filePath), opened before the game starts. */
    public static final int GAME_TYPE_AOP = 3;
    /** gameType: as GAME_TYPE_AOP, with file names in lower case. */
    public static final int GAME_TYPE_AOP_LOWERCASE = 4;

    /** Store id; 0 until the game is first put. */
    @Id
    private long id;
    private String gameId;
    private String packageName;
    /** TYPE_FOLDER or TYPE_URL. */
    private int type;
    /** GAME_TYPE_AOP and GAME_TYPE_AOP_LOWERCASE open filePath as a packed archive. */
    private int gameType;
    /** Where the game's files are read and written: one of the STORAGE_ values. */
    private int storageType;
    private String title;
    private String name;
    private String gameName;
    private String subtitle;
    private String author;
    private String intro;
    /** Searched by the local game filter. */
    private String description;
    private String iconUrl;
    private String cover;
    private String coverUrl;
    /** Searched by the local game filter. */
    private String path;
    /** The game folder for TYPE_FOLDER, the game URL for TYPE_URL. */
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
    private int ixleRioJsonFileVersion;
    /** Chosen entry of languageKeys / languageNames; 0 is the game's own language. */
    private int languageIndex;
    private String[] languageKeys;
    private String[] languageNames;
    /** Index of the chosen renderer. */
    private int rendererMode;
    private boolean nwjs;
    private boolean androidChrome;
    private boolean mobileDevice;
    private boolean localMode;
    private boolean playtest;
    /** When set, isPlaytest is reported as false to the game. */
    private boolean playtestBlocked;
    private boolean disableCheat;
    private boolean disableTerminal;
    private boolean keyInputDisabled;
    private boolean downscaleLargeTexture;
    private boolean fixTilemapOrder;
    private boolean handleSvActors;
    /** Last change; the local game list shows the newest first. */
    private long updateTime;
    /** Order of the stored games when the home page compares a scan with them. */
    private long sortKey;

    public LocalGameEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public int getGameType() {
        return gameType;
    }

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

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public String getMinWebViewVersion() {
        return minWebViewVersion;
    }

    public int getIxleRioJsonFileVersion() {
        return ixleRioJsonFileVersion;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public String[] getLanguageKeys() {
        return languageKeys;
    }

    public String[] getLanguageNames() {
        return languageNames;
    }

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
}
