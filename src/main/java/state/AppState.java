package state;

import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.entity.node.NodeMetaEntity;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Values that screens leave for each other: one screen sets a field, another reads and clears it
 * when it resumes. -1 means "no position" or "no change".
 */
public final class AppState {

    // Home: the local game list
    public static LocalGameEntity pendingGame;
    public static boolean pendingUpdate;
    public static boolean pendingMoveToTop;
    public static boolean gameRemoved;
    public static ScannedGame removedGame;
    public static boolean updateChecked;
    public static boolean updateInProgress;

    // Home: the node list
    public static NodeMetaEntity pendingNode;
    public static boolean pendingNodeUpdated;

    // List appearance chosen in the UI settings
    public static boolean pendingSettings;
    public static int pendingListType = -1;
    public static int pendingDisplayMode = -1;
    public static int pendingIconType = -1;
    public static int pendingIconCorner = -1;

    // Game options edited on their own screens; uiEvent says which screen changed something:
    // 14 patches, 15 patch groups, 16 disable, 17 handler, 18 virtual gamepads, 19 override.
    public static int uiEvent;
    public static boolean disablePlaytest;
    public static boolean disableCheatMenu;
    public static boolean disableTerminal;
    public static boolean disableExternalAssets;
    public static boolean disablePatch;
    public static boolean disableSave;
    public static boolean handleSvActorsFlag;
    public static boolean hidePlaytest;
    public static boolean isNwjs;
    public static boolean isAndroidChrome;
    public static boolean isMobileDevice;
    public static boolean isLocalMode;
    public static boolean isPlaytest;

    // Patches
    public static PatchEntity currentPatch;
    public static boolean isPatchModified;
    public static int patchPosition = -1;
    public static List<PatchEntity> pendingPatches;

    // Patch groups
    public static PatchGroupEntity pendingPatchGroup;
    public static boolean patchGroupEditing;
    public static int patchGroupEditIndex = -1;
    /** The patch-group list the patch-groups screen hands back to the game editor. */
    public static List<PatchGroupEntity> changedPatchGroups;

    // Virtual gamepads
    public static GameInputControlEntity currentGamepad;
    public static boolean isGamepadModified;
    public static int gamepadPosition = -1;
    public static List<GameInputControlEntity> changedGamepads;

    // Game player (WebView)
    public static int maxTextureSize;
    public static HashMap<String, Integer> downscaledTextureScales = new HashMap<>();

    private AppState() {
    }
}
