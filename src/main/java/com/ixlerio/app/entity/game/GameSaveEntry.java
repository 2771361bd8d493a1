/*
 * Plain public fields and no logic. Gson fills them by name, so renaming a field stops list files
 * written before from reading back into it.
 */
package com.ixlerio.app.entity.game;

/**
 * One entry of a game's save list, written with Gson into the list file next to the saves. An
 * entry made with the no-argument constructor is an empty slot. engine is 0 when unknown, 1 for
 * RPG Maker MV and 2 for MZ.
 */
public class GameSaveEntry {
    public boolean locked;
    public int timestamp;
    public int engine;
    public String engineVersion;
    public String gameTitle;
    public String gameVersion;
    public String label;
    public int mapId;
    public int mapX;
    public int mapY;
    public String mapName;
    public int gold;
    public int playtime;
    public int saveCount;
    public int pluginsQuantity;

    /**
     * Leaves every number 0, locked false and every string null, which is what an empty slot looks
     * like.
     */
    public GameSaveEntry() {
    }

    /**
     * Takes the fields in declaration order.
     */
    public GameSaveEntry(boolean locked, int timestamp, int engine, String engineVersion, String gameTitle, String gameVersion, String label, int mapId, int mapX, int mapY, String mapName, int gold, int playtime, int saveCount, int pluginsQuantity) {
        this.locked = locked;
        this.timestamp = timestamp;
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.gameTitle = gameTitle;
        this.gameVersion = gameVersion;
        this.label = label;
        this.mapId = mapId;
        this.mapX = mapX;
        this.mapY = mapY;
        this.mapName = mapName;
        this.gold = gold;
        this.playtime = playtime;
        this.saveCount = saveCount;
        this.pluginsQuantity = pluginsQuantity;
    }
}
