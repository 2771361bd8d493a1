/*
 * Loads a game's configuration text, parses it with org.json and writes each setting into the
 * owning AddLocalGameActivity through that activity's static accessors. The mode and the game's
 * source decide where the text is read from: a folder on disk, the app's packaged data through
 * getAopFile, or an HTTP URL. The code then picks the config object, copies options, patch groups
 * and input controls into the activity, and rebuilds the parallel lists of language codes and
 * names. The activity's fields are shared state: this task reads the game path, source and editing
 * game from them and overwrites many others. run posts ConfigAppliedTask, EditingGameTask or
 * ConfigMissingTask as parsing allows, and posts LoadFinishedTask after parse errors have been
 * caught and printed.
 */
package com.ixlerio.app.module.home.game.local;

import android.text.TextUtils;

import com.ixlerio.app.IxleRio;
import com.ixlerio.app.R;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import controls.InputControlManager;
import util.FileUtils2;
import util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixlerio.app.entity.game.LocalGameEntity.LOAD_FOLDER;
import static com.ixlerio.app.entity.game.LocalGameEntity.LOAD_PACKAGE_IXLERIO_JSON;
import static com.ixlerio.app.entity.game.LocalGameEntity.LOAD_PACKAGE_JSON;
import static com.ixlerio.app.entity.game.LocalGameEntity.LOAD_URL;
import static com.ixlerio.app.entity.game.LocalGameEntity.SOURCE_PACKAGE;

/**
 * Reads a game's configuration (ixlerio.json, or an "ixlerio" object inside package.json) and copies
 * its settings, patch groups, input controls and language list into the owning activity. It posts
 * its UI updates through runOnUiThread and mode 2 makes blocking network calls, so run it off the
 * UI thread.
 */
public final class GameConfigLoadTask
    implements Runnable
{

    /**
     * Compared only against the LOAD_* constants. It decides where the text is read from, which
     * object inside it holds the settings, and whether title, version and cover are applied.
     */
    public final int mode;
    /**
     * Every read and write goes through static accessors of AddLocalGameActivity that take this
     * instance. It is also the Context for getString and the target of runOnUiThread.
     */
    public final AddLocalGameActivity owner;

    /**
     * Stores both values without checking them. Any mode other than the LOAD_* constants simply
     * yields empty content unless the game's source is SOURCE_PACKAGE.
     */
    public GameConfigLoadTask(AddLocalGameActivity activity, int mode)
    {
        owner = activity;
        this.mode = mode;
    }

    /**
     * Does all reading and parsing on the calling thread and hands UI work back through
     * runOnUiThread.
     */
    @Override
    public final void run()
    {
        // Besides naming the file to fetch, this value later decides how the config object is
        // selected and which language format is read.
        String fileName;
        // Mode 3 never looks at ixlerio.json; every other mode tries ixlerio.json first and may
        // switch to package.json below.
        if(mode == LOAD_PACKAGE_JSON)
            fileName = "package.json";
        else
            fileName = "ixlerio.json";
        String content;
        // A folder path is joined to the file name with "/", while the URL branch below joins them
        // with no separator.
        if(mode == LOAD_FOLDER)
        {
            // For example, a game path of "/sdcard/game" gives "/sdcard/game/ixlerio.json".
            String configPath = AddLocalGameActivity.getGamePath(owner) + "/" + fileName;
            if(FileUtils2.exists(configPath))
            {
                content = FileUtils2.readText(configPath);
            } else
            {
                // fall back to the configuration embedded in package.json
                String packagePath = AddLocalGameActivity.getGamePath(owner) + "/" + "package.json";
                if(FileUtils2.exists(packagePath))
                {
                    content = FileUtils2.readText(packagePath);
                    // fileName must follow the file actually read, because it later decides
                    // whether the settings sit under the "ixlerio" key.
                    fileName = "package.json";
                } else
                {
                    // With neither file present, content is empty, so the empty-content branch
                    // below runs and no ConfigMissingTask is posted.
                    content = "";
                    fileName = "package.json";
                }
            }
        } else
        if(mode == LOAD_PACKAGE_JSON || AddLocalGameActivity.getGameSource(owner) == SOURCE_PACKAGE)
        {
            // A null result means the packaged file is absent and becomes empty content. Bytes are
            // decoded with the platform default charset.
            byte[] data = IxleRio.getInstance().getAopFile(fileName);
            if(data != null)
                content = new String(data);
            else
                content = "";
        } else
        if(mode == LOAD_URL)
        {
            // A fresh client for each task. execute() is synchronous, which is why this branch
            // blocks the thread.
            OkHttpClient client = new OkHttpClient();
            // The path is concatenated directly with the file name, so it must already end with
            // "/" for the request to reach the game's directory.
            Request request = new Request.Builder().url(AddLocalGameActivity.getGamePath(owner) + fileName).build();
            try
            {
                Response response = client.newCall(request).execute();
                // Any status outside the 2xx range counts as a miss and triggers the package.json
                // fallback.
                if(response.isSuccessful())
                {
                    // string() reads the whole body into memory and closes it.
                    content = response.body().string();
                } else
                {
                    // Closing the failed response frees its connection before the second request
                    // reuses the same client.
                    response.close();
                    // fall back to the configuration embedded in package.json
                    fileName = "package.json";
                    Response packageResponse = client.newCall(new Request.Builder().url(AddLocalGameActivity.getGamePath(owner) + "package.json").build()).execute();
                    if(packageResponse.isSuccessful())
                        content = packageResponse.body().string();
                    else
                        content = "";
                    // Closed in both outcomes. A successful body has already been consumed by
                    // string() at this point.
                    packageResponse.close();
                }
            }
            catch(Exception exception)
            {
                // Network or I/O failures end as empty content. If the first request had failed,
                // fileName is already "package.json" here.
                exception.printStackTrace();
                content = "";
            }
        } else
        {
            // For example, LOAD_PACKAGE_IXLERIO_JSON with a non-package source lands here and is
            // treated like a missing config.
            content = "";
        }
        // Kept in step: index i in both lists describes the same language. The activity's arrays
        // are replaced only when a language list is actually found.
        ArrayList<String> languageCodes = new ArrayList<>();
        ArrayList<String> languageNames = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so a null read lands here too.
        boolean empty = TextUtils.isEmpty(content);
        if(empty)
        {
            // A new game is reset to the first language. A game being edited keeps the index it
            // already has.
            if(AddLocalGameActivity.getEditingGame(owner) == null)
                AddLocalGameActivity.setLanguageIndex(owner, 0);
        } else
        {
            try
            {
                // Malformed text throws here, and the outer catch skips all config handling. No
                // activity field has been changed at that point.
                JSONObject config = new JSONObject(content);
                if(!"null".equals(config))
                {
                    // In package.json the settings live under the "ixlerio" key; a missing key
                    // leaves config null and ends in ConfigMissingTask.
                    if(mode == LOAD_PACKAGE_JSON || fileName.equals("package.json"))
                    {
                        // optJSONObject returns null both when the key is missing and when its
                        // value is not an object.
                        config = config.optJSONObject("ixlerio");
                    } else
                    if(mode != LOAD_PACKAGE_IXLERIO_JSON && !fileName.equals("ixlerio.json"))
                        config = null;
                    if(config != null && !"null".equals(config))
                    {
                        // The whole block down to ConfigAppliedTask runs only for a new game. When
                        // editing, the saved options, patches and controls are left alone and only
                        // the cover is normalised.
                        if(AddLocalGameActivity.getEditingGame(owner) == null)
                        {
                            AddLocalGameActivity.setNwjsEmulator(owner, config.optBoolean("nwjs_emulator", false));
                            AddLocalGameActivity.setDownscaleLargeTextures(owner, config.optBoolean("downscale_large_textures", false));
                            AddLocalGameActivity.setFixTilemapOrder(owner, config.optBoolean("fix_tilemap_order", false));
                            AddLocalGameActivity.setOverrideIsNwjs(owner, config.optBoolean("override_isnwjs", false));
                            AddLocalGameActivity.setOverrideIsAndroidChrome(owner, config.optBoolean("override_isandroidchrome", false));
                            AddLocalGameActivity.setOverrideIsMobileDevice(owner, config.optBoolean("override_ismobiledevice", false));
                            AddLocalGameActivity.setOverrideIsLocalMode(owner, config.optBoolean("override_islocalmode", false));
                            AddLocalGameActivity.setOverrideIsPlaytest(owner, config.optBoolean("override_isplaytest", false));
                            AddLocalGameActivity.setDisableCheat(owner, config.optBoolean("disable_cheat", false));
                            AddLocalGameActivity.setDisableSave(owner, config.optBoolean("disable_save", false));
                            AddLocalGameActivity.setDisableTerminal(owner, config.optBoolean("disable_terminal", false));
                            AddLocalGameActivity.setDisablePlaytest(owner, config.optBoolean("disable_playtest", false));
                            AddLocalGameActivity.setDisableExternalAssets(owner, config.optBoolean("disable_external_assets", false));
                            AddLocalGameActivity.setDisablePatch(owner, config.optBoolean("disable_patch", false));
                            // Called only after every flag above has been set, so applying and
                            // refreshing see the complete set from this config.
                            AddLocalGameActivity.applyOptions(owner);
                            AddLocalGameActivity.updateOptionViews(owner);
                            AddLocalGameActivity.setHandleSvActors(owner, config.optBoolean("handle_svactors", false));
                            AddLocalGameActivity.updateSvActorsView(owner);
                            // keep renderer and orientation inside the range of available choices
                            AddLocalGameActivity.setRenderer(owner, config.optInt("renderer", 0));
                            if(AddLocalGameActivity.getRenderer(owner) < 0)
                                AddLocalGameActivity.setRenderer(owner, 0);
                            else
                            if(AddLocalGameActivity.getRenderer(owner) >= AddLocalGameActivity.getRendererNames(owner).length)
                                AddLocalGameActivity.setRenderer(owner, AddLocalGameActivity.getRendererNames(owner).length - 1);
                            // A missing orientation defaults to 1. A negative value also falls
                            // back to 1 rather than 0, and a value past the end becomes the last
                            // index, so 7 with three names gives 2.
                            AddLocalGameActivity.setOrientation(owner, config.optInt("orientation", 1));
                            if(AddLocalGameActivity.getOrientation(owner) < 0)
                                AddLocalGameActivity.setOrientation(owner, 1);
                            else
                            if(AddLocalGameActivity.getOrientation(owner) >= AddLocalGameActivity.getOrientationNames(owner).length)
                                AddLocalGameActivity.setOrientation(owner, AddLocalGameActivity.getOrientationNames(owner).length - 1);
                            // Unlike the other flags, tolerance defaults to true when the key is
                            // absent.
                            AddLocalGameActivity.setTolerance(owner, config.optBoolean("tolerance", true));
                            AddLocalGameActivity.setDynamicInjection(owner, config.optBoolean("dynamic_injection", false));
                            // Title, version and cover are skipped for both package-json modes.
                            if(mode != LOAD_PACKAGE_JSON && mode != LOAD_PACKAGE_IXLERIO_JSON)
                            {
                                String title = config.optString("title", "");
                                String version = config.optString("version", "");
                                String cover = config.optString("cover", "");
                                // An empty or missing title leaves the current title and the title
                                // input unchanged.
                                if(!TextUtils.isEmpty(title))
                                {
                                    AddLocalGameActivity.setGameTitle(owner, title);
                                    AddLocalGameActivity.setTitleInput(owner, AddLocalGameActivity.getGameTitle(owner));
                                }
                                if(!TextUtils.isEmpty(version))
                                    AddLocalGameActivity.setGameVersion(owner, version);
                                if(!TextUtils.isEmpty(cover))
                                {
                                    // An absolute cover path is used as is. A relative one is
                                    // joined to the folder path with "/" or to the URL path
                                    // directly. In other modes a relative cover is ignored, so
                                    // "img/c.png" in folder "/sdcard/g" becomes
                                    // "/sdcard/g/img/c.png".
                                    if(cover.startsWith("/"))
                                        AddLocalGameActivity.setCoverPath(owner, cover);
                                    else
                                    if(mode == LOAD_FOLDER)
                                        AddLocalGameActivity.setCoverPath(owner, AddLocalGameActivity.getGamePath(owner) + "/" + cover);
                                    else
                                    if(mode == LOAD_URL)
                                        AddLocalGameActivity.setCoverPath(owner, AddLocalGameActivity.getGamePath(owner) + cover);
                                }
                            }
                            // Author, social and the "v" number are always overwritten, with "" or
                            // 0 when the keys are absent.
                            AddLocalGameActivity.setAuthor(owner, config.optString("author", ""));
                            AddLocalGameActivity.setSocial(owner, config.optString("social", ""));
                            AddLocalGameActivity.setConfigVersion(owner, config.optInt("v", 0));
                            JSONObject fonts = config.optJSONObject("fonts");
                            // Without a "fonts" object, the main and number fonts keep their
                            // previous values. The same holds for the dependency versions below.
                            if(fonts != null && !"null".equals(fonts))
                            {
                                AddLocalGameActivity.setMainFont(owner, fonts.optString("main", ""));
                                AddLocalGameActivity.setNumberFont(owner, fonts.optString("number", ""));
                            }
                            JSONObject dependencies = config.optJSONObject("dependencies");
                            if(dependencies != null && !"null".equals(dependencies))
                            {
                                AddLocalGameActivity.setRequiredAppVersion(owner, dependencies.optString("app", ""));
                                AddLocalGameActivity.setRequiredWebViewVersion(owner, dependencies.optString("webview", ""));
                            }
                            // Keeps the raw JSON text of the array. optString gives "" when the
                            // key is missing and the array's serialised text when it is present.
                            AddLocalGameActivity.setPatchGroupsJson(owner, config.optString("patch_groups"));
                            // Parsed entities are appended to the activity's existing list without
                            // clearing it first.
                            JSONArray patchGroups = config.optJSONArray("patch_groups");
                            if(patchGroups != null)
                            {
                                int groupCount = patchGroups.length();
                                for(int groupIndex = 0; groupIndex < groupCount; groupIndex++)
                                {
                                    // Entries that are not objects are skipped silently.
                                    JSONObject group = patchGroups.optJSONObject(groupIndex);
                                    if(group != null)
                                    {
                                        ArrayList<PatchEntity> patchList = new ArrayList<>();
                                        JSONArray patches = group.optJSONArray("patches");
                                        if(patches != null)
                                        {
                                            int patchCount = patches.length();
                                            for(int patchIndex = 0; patchIndex < patchCount; patchIndex++)
                                            {
                                                JSONObject patch = patches.optJSONObject(patchIndex);
                                                // Missing patch fields take the org.json defaults of
                                                // false, 0 or "".
                                                if(patch != null)
                                                    patchList.add(new PatchEntity(patch.optBoolean("enable"), patch.optInt("sort"), patch.optInt("engine"), patch.optString("engineVersion"), patch.optString("author"), patch.optString("title"), patch.optString("description"), patch.optString("infile"), patch.optString("pattern"), patch.optString("replacement")));
                                            }

                                        }
                                        // A group is added even when it has no "patches" array, in
                                        // which case it holds an empty list.
                                        PatchGroupEntity groupEntity = new PatchGroupEntity(group.optBoolean("enable"), group.optInt("sort"), group.optInt("engine"), group.optString("engineVersion"), group.optString("author"), group.optString("title"), group.optString("description"), patchList);
                                        AddLocalGameActivity.getPatchGroups(owner).add(groupEntity);
                                    }
                                }
                            }
                            // Same raw-text handling as patch_groups.
                            AddLocalGameActivity.setInputControlsJson(owner, config.optString("input_controls"));
                            JSONArray inputControls = config.optJSONArray("input_controls");
                            if(inputControls != null)
                            {
                                // The installed profiles are fetched once, before any config entry
                                // is examined.
                                InputControlManager manager = new InputControlManager(AddLocalGameActivity.getAppContext(owner));
                                ArrayList<InputControlProfile> profiles = manager.getProfiles();
                                int controlCount = inputControls.length();
                                for(int controlIndex = 0; controlIndex < controlCount; controlIndex++)
                                {
                                    JSONObject control = inputControls.optJSONObject(controlIndex);
                                    if(control != null)
                                    {
                                        JSONObject profile = control.optJSONObject("profile");
                                        // The text form is parsed again below to get a separate
                                        // copy whose "id" can be removed. The original profile
                                        // object keeps its id for importProfile.
                                        String profileText = control.optString("profile");
                                        // An entry without an object "profile" is skipped.
                                        if(profile != null)
                                        {
                                            JSONObject profileWithoutId = new JSONObject(profileText);
                                            profileWithoutId.remove("id");
                                            // reuse an installed profile whose content matches, ignoring ids
                                            int profileCount = profiles.size();
                                            // 0 stands for "no match", so only a positive
                                            // installed id counts as reusable.
                                            int matchedId = 0;
                                            for(int profileIndex = 0; profileIndex < profileCount; profileIndex++)
                                            {
                                                InputControlProfile installed = profiles.get(profileIndex);
                                                // Each installed profile is read from disk and
                                                // parsed. A parse failure escapes to the outer
                                                // catch, which abandons the remaining config,
                                                // including ConfigAppliedTask.
                                                String installedText = FileUtils.readString(InputControlProfile.getProfilePath(AddLocalGameActivity.getAppContext(owner), installed.id));
                                                JSONObject installedJson = new JSONObject(installedText);
                                                installedJson.remove("id");
                                                // A match needs identical serialised text once both
                                                // ids are removed, so the same keys and values must
                                                // also serialise in the same order.
                                                if(profileWithoutId.toString().equals(installedJson.toString()))
                                                {
                                                    matchedId = installed.id;
                                                    break;
                                                }
                                            }

                                            // Reusing the matched id avoids importing a duplicate
                                            // of a profile that is already installed.
                                            if(matchedId > 0)
                                            {
                                                GameInputControlEntity controlEntity = new GameInputControlEntity(control.optBoolean("enable"), control.optInt("sort"), matchedId, control.optString("author"), control.optString("title"), control.optString("description"));
                                                AddLocalGameActivity.getInputControls(owner).add(controlEntity);
                                            } else
                                            {
                                                // A null import result drops this control entry
                                                // without any other notice.
                                                InputControlProfile imported = manager.importProfile(profile);
                                                if(imported != null)
                                                {
                                                    GameInputControlEntity controlEntity = new GameInputControlEntity(control.optBoolean("enable"), control.optInt("sort"), imported.id, control.optString("author"), control.optString("title"), control.optString("description"));
                                                    AddLocalGameActivity.getInputControls(owner).add(controlEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Posted only after the options, patch groups and input controls have
                            // all been filled in.
                            owner.runOnUiThread(new ConfigAppliedTask(this));
                        } else
                        {
                            // Only reached while editing, so the editing game is non-null.
                            // Example: cover "cover.png" becomes "<game path>/cover.png", while
                            // "/x.png" or an http address is kept as is.
                            String cover = AddLocalGameActivity.getEditingGame(owner).getCover();
                            if(!TextUtils.isEmpty(cover))
                            {
                                if(!cover.startsWith("/") && !cover.startsWith("http"))
                                    AddLocalGameActivity.setCoverPath(owner, AddLocalGameActivity.getGamePath(owner) + "/" + cover);
                                else
                                    AddLocalGameActivity.setCoverPath(owner, cover);
                            }
                            // The resolved path is written back so the editing game holds the same
                            // cover as the activity.
                            AddLocalGameActivity.getEditingGame(owner).setCover(AddLocalGameActivity.getCoverPath(owner));
                            owner.runOnUiThread(new EditingGameTask(this));
                        }
                        // ixlerio.json (or mode 4) stores languages as an array of one-key objects;
                        // package.json stores them as one object mapping code to name.
                        if(mode != LOAD_PACKAGE_JSON && !fileName.equals("package.json"))
                        {
                            if(mode == LOAD_PACKAGE_IXLERIO_JSON || fileName.equals("ixlerio.json"))
                            {
                                // optJSONArray returns null when "language" is missing or is not
                                // an array, and the current language lists are then left
                                // untouched.
                                JSONArray languages = config.optJSONArray("language");
                                if(languages != null && !"null".equals(languages))
                                {
                                    Locale locale = Locale.getDefault();
                                    languageCodes.clear();
                                    languageNames.clear();
                                    int languageCount = languages.length();
                                    // Counts only the entries actually appended, so it always
                                    // equals the index the next kept language will get in both
                                    // lists.
                                    int addedCount = 0;
                                    for(int languageIndex = 0; languageIndex < languageCount; languageIndex++)
                                    {
                                        JSONObject language = languages.optJSONObject(languageIndex);
                                        // Only the first key of each entry is used. An entry that
                                        // is not an object, or has no key, throws here, and the
                                        // outer catch drops the rest of the language handling.
                                        String code = language.keys().next();
                                        String name = language.optString(code, "");
                                        if(languageIndex == 0)
                                        {
                                            // the first entry is the game's default language
                                            if(TextUtils.isEmpty(code))
                                                languageCodes.add(AddLocalGameActivity.getDefaultLanguage(owner));
                                            else
                                                languageCodes.add(code);
                                            // Example: a first entry of {"en":"English"} is shown
                                            // as the default template filled with "English" and
                                            // the first language label.
                                            if(TextUtils.isEmpty(name))
                                                languageNames.add(owner.getString(R.string.language_default_template, new Object[] {
                                                    AddLocalGameActivity.getLanguageName(owner, AddLocalGameActivity.getAppContext(owner), AddLocalGameActivity.getDefaultLanguage(owner)), AddLocalGameActivity.getLanguageLabels(owner)[0]
                                                }));
                                            else
                                                languageNames.add(owner.getString(R.string.language_default_template, new Object[] {
                                                    name, AddLocalGameActivity.getLanguageLabels(owner)[0]
                                                }));
                                        } else
                                        {
                                            // Skipped entries leave addedCount unchanged, so the
                                            // indexes of later entries stay aligned with the
                                            // lists.
                                            if(TextUtils.isEmpty(code) || TextUtils.isEmpty(name) || !AddLocalGameActivity.isLanguageAvailable(mode, owner, name))
                                                continue;
                                            languageCodes.add(code);
                                            // The locale test below accepts an exact match, a
                                            // prefix match, or a case-insensitive match on the
                                            // part before "_". For example, locale en_US matches
                                            // the code "en_GB" through "en". When several entries
                                            // match, the last one wins.
                                            languageNames.add(name);
                                            // preselect the language matching the device locale
                                            if(AddLocalGameActivity.getEditingGame(owner) == null && (locale.toString().equals(code) || locale.toString().startsWith(code) || locale.toString().toLowerCase().startsWith(code.split("_")[0].toLowerCase())))
                                                AddLocalGameActivity.setLanguageIndex(owner, addedCount);
                                        }
                                        addedCount++;
                                    }

                                    // A saved index is kept only when the rebuilt lists equal the
                                    // activity's current arrays element by element. Otherwise it
                                    // could point at a different language, so it is reset to 0.
                                    if(AddLocalGameActivity.getEditingGame(owner) != null)
                                    {
                                        if(Arrays.equals(AddLocalGameActivity.getLanguageCodes(owner), languageCodes.toArray()) && Arrays.equals(AddLocalGameActivity.getLanguageNames(owner), languageNames.toArray()))
                                            AddLocalGameActivity.setLanguageIndex(owner, AddLocalGameActivity.getEditingGame(owner).getLanguageIndex());
                                        else
                                            AddLocalGameActivity.setLanguageIndex(owner, 0);
                                    }
                                    // Replaces the activity's arrays only here, after a language
                                    // list was found and fully built.
                                    AddLocalGameActivity.setLanguageCodes(owner, languageCodes.toArray(new String[0]));
                                    AddLocalGameActivity.setLanguageNames(owner, languageNames.toArray(new String[0]));
                                }
                            }
                        } else
                        {
                            // Here the first key iterated is taken as the default language.
                            // Android's org.json iterates keys in the order they were written.
                            JSONObject languages = config.optJSONObject("language");
                            if(languages != null && !"null".equals(languages))
                            {
                                Locale locale = Locale.getDefault();
                                languageCodes.clear();
                                languageNames.clear();
                                Iterator<String> iterator = languages.keys();
                                // entryIndex counts every key, while addedCount counts only kept
                                // ones. With keys default, "fr":"" and "de":"Deutsch", the entry
                                // "de" is entry 2 but gets list index 1.
                                int entryIndex = 0;
                                int addedCount = 0;
                                while(iterator.hasNext()) 
                                {
                                    String code = iterator.next();
                                    String name = languages.optString(code, "");
                                    if(entryIndex == 0)
                                    {
                                        // the first entry is the game's default language
                                        if(TextUtils.isEmpty(code))
                                            languageCodes.add(AddLocalGameActivity.getDefaultLanguage(owner));
                                        else
                                            languageCodes.add(code);
                                        if(TextUtils.isEmpty(name))
                                            languageNames.add(owner.getString(R.string.language_default_template, new Object[] {
                                                AddLocalGameActivity.getLanguageName(owner, AddLocalGameActivity.getAppContext(owner), AddLocalGameActivity.getDefaultLanguage(owner)), AddLocalGameActivity.getLanguageLabels(owner)[0]
                                            }));
                                        else
                                            languageNames.add(owner.getString(R.string.language_default_template, new Object[] {
                                                name, AddLocalGameActivity.getLanguageLabels(owner)[0]
                                            }));
                                        // The default entry is always kept, so it always occupies
                                        // index 0.
                                        addedCount++;
                                    } else
                                    if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name) && AddLocalGameActivity.isLanguageAvailable(mode, owner, name))
                                    {
                                        languageCodes.add(code);
                                        languageNames.add(name);
                                        // preselect the language matching the device locale
                                        if(AddLocalGameActivity.getEditingGame(owner) == null && (locale.toString().equals(code) || locale.toString().startsWith(code) || locale.toString().toLowerCase().startsWith(code.split("_")[0].toLowerCase())))
                                            AddLocalGameActivity.setLanguageIndex(owner, addedCount);
                                        addedCount++;
                                    }
                                    entryIndex++;
                                }
                                if(AddLocalGameActivity.getEditingGame(owner) != null)
                                {
                                    if(Arrays.equals(AddLocalGameActivity.getLanguageCodes(owner), languageCodes.toArray()) && Arrays.equals(AddLocalGameActivity.getLanguageNames(owner), languageNames.toArray()))
                                        AddLocalGameActivity.setLanguageIndex(owner, AddLocalGameActivity.getEditingGame(owner).getLanguageIndex());
                                    else
                                        AddLocalGameActivity.setLanguageIndex(owner, 0);
                                }
                                AddLocalGameActivity.setLanguageCodes(owner, languageCodes.toArray(new String[0]));
                                AddLocalGameActivity.setLanguageNames(owner, languageNames.toArray(new String[0]));
                            }
                        }
                    } else
                    {
                        // This also runs when package.json has no "ixlerio" object or ixlerio.json
                        // was expected but not read.
                        owner.runOnUiThread(new ConfigMissingTask(this));
                    }
                }
            }
            catch(Exception exception)
            {
                // Parse and profile errors are only printed. Fields set before the failure stay
                // set, and no ConfigMissingTask is posted.
                exception.printStackTrace();
            }
        }
        // Runs after every outcome, including empty content and failed parsing, but only when the
        // preference is on and the names array holds at most the default entry.
        if(PrefsUtils.getBoolean("AUTO_SCAN_LANGUAGE", false) && AddLocalGameActivity.getLanguageNames(owner).length <= 1)
            AddLocalGameActivity.scanLanguages(owner);
        // Always the last UI task posted by run, queued after any task posted above.
        owner.runOnUiThread(new LoadFinishedTask(this));
    }

}
