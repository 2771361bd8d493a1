/*
 * Handles one console message on the activity's executor thread. While a web-storage import is
 * pending, a JSON message tagged import_save_from_web_storage carries its outcome: status 2
 * reports an error, and status 1 carries the saves. Those saves are written as new slot files
 * after the last entry, added to saveEntries, recorded in the save list, and then reported in a
 * result dialog. Every message is then added to the console log, which is capped near 10000
 * entries and folds repeats into a count. The visible console is refreshed through
 * RefreshConsoleRunnable on the UI thread.
 */
package com.ixlerio.app.module.game.local;

import android.webkit.ConsoleMessage;
import android.widget.PopupWindow;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameSaveEntry;
import com.google.gson.Gson;

import log.ConsoleLogEntry;

import util.FileUtils2;
import util.TextFilter;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsoleMessageTask implements Runnable {
    public final ChromeClient chromeClient;
    public final ConsoleMessage message;

    public ConsoleMessageTask(ChromeClient chromeClient, ConsoleMessage message) {
        this.chromeClient = chromeClient;
        this.message = message;
    }

    @Override
    public final void run() {
        final GamePlayerWebViewActivity activity = this.chromeClient.activity;
        // A message is parsed only when it starts with '{' and ends with '}', and only while
        // showSaves's web-storage import has set awaitingSaveImport.
        if (activity.awaitingSaveImport && this.message.message().startsWith("{") && this.message.message().endsWith("}")) {
            try {
                final JSONObject jsonObject = new JSONObject(this.message.message());
                // A missing or non-numeric key gives 0, which matches neither branch and leaves
                // the import pending.
                final int status = jsonObject.optInt("import_save_from_web_storage");
                if (status == 2) {
                    ToastUtils.showText(activity.getString(R.string.caught_error, jsonObject.optString("data")));
                    activity.awaitingSaveImport = false;
                    // Views may only be changed on the UI thread, so hiding the loading layout is
                    // posted there.
                    activity.runOnUiThread(new HideLoadingRunnable(this));
                } else if (status == 1) {
                    final JSONArray dataArray = jsonObject.optJSONArray("data");
                    // A missing data array counts as zero saves; the result dialog then lists
                    // nothing and says nothing was imported.
                    final int count = (dataArray != null) ? dataArray.length() : 0;
                    final String[] results = new String[count];
                    final boolean[] skipped = new boolean[count];
                    final File[] importedFiles = new File[count];
                    final String[] keys = new String[count];
                    boolean imported = false;
                    if (count > 0) {
                        // Starts at the trailing empty placeholder that readSaveList appends, so
                        // the first import replaces it; entry n belongs to slot file n+1. Example:
                        // three saves plus the placeholder give size 4 and slot 3, and the first
                        // import writes slot file 4 into entry 3.
                        int slot = activity.saveEntries.size() - 1;
                        if (slot < 0) {
                            slot = 0;
                        }
                        for (int i = 0; i < count; ++i) {
                            // The same element is read twice: as text, which becomes the slot
                            // file's content, and as an object, which supplies the metadata.
                            final String saveData = dataArray.optString(i);
                            final JSONObject saveInfo = dataArray.optJSONObject(i);
                            // An element that is not a JSON object gets a failure key, and the
                            // loop below reports it as failed.
                            if (saveInfo == null) {
                                keys[i] = activity.getString(R.string.failed_get_web_storage_key);
                                skipped[i] = false;
                                importedFiles[i] = null;
                            } else {
                                keys[i] = saveInfo.optString("key");
                                final String savePath = activity.savePath;
                                final int nextSlot = slot + 1;
                                final String slotPath = FileUtils2.getSaveSlotPath(savePath, nextSlot);
                                // Content already present in the save directory is skipped, and a
                                // skipped save uses no slot.
                                skipped[i] = FileUtils2.containsSameContent(new File(slotPath).getParentFile(), saveData);
                                if (skipped[i]) {
                                    importedFiles[i] = null;//跳过导入该存档
                                } else {
                                    importedFiles[i] = FileUtils2.writeText(slotPath, saveData);
                                    final String engineName = saveInfo.optString("engineName");
                                    int engine;
                                    // The engine name is matched without regard to case: mv gives
                                    // 1, mz gives 2, and anything else, including a missing name,
                                    // gives 0.
                                    if (engineName.equalsIgnoreCase("mv")) {
                                        engine = 1;
                                    } else if (engineName.equalsIgnoreCase("mz")) {
                                        engine = 2;
                                    } else {
                                        engine = 0;
                                    }
                                    String label;
                                    // Every label carries the element index; element 0 also gets
                                    // the autosave marker.
                                    if (i == 0) {//第一个存档标记为自动存档
                                        label = activity.getString(R.string.imported_save_from_web_storage, i, " ", activity.getString(R.string.imported_save_from_autosaved));
                                    } else {
                                        label = activity.getString(R.string.imported_save_from_web_storage, i, "", "");
                                    }
                                    final GameSaveEntry saveEntry = new GameSaveEntry(false, 0, engine, saveInfo.optString("engineVersion"), "", "", label, saveInfo.optInt("mapId"), saveInfo.optInt("mapX"), saveInfo.optInt("mapY"), saveInfo.optString("mapName"), saveInfo.optInt("gold"), saveInfo.optInt("playtime"), 0, saveInfo.optInt("pluginsQuantity"));
                                    // Overwrites the entry at slot when one exists (the
                                    // placeholder or a later entry) and appends otherwise, so
                                    // entries stay aligned with slot files.
                                    if (slot < activity.saveEntries.size()) {
                                        activity.saveEntries.set(slot, saveEntry);
                                    } else {
                                        activity.saveEntries.add(saveEntry);
                                    }
                                    // The slot advances only past a save that was written, so
                                    // skipped saves leave no gap.
                                    slot = nextSlot;
                                }
                            }
                        }
                        // Each element is classed by what happened to it above: written, skipped
                        // as a duplicate, or failed.
                        for (int i = 0; i < count; ++i) {
                            if (importedFiles[i] != null) {
                                results[i] = activity.getString(R.string.succeeded);//成功
                                imported = true;
                            } else if (skipped[i]) {
                                results[i] = activity.getString(R.string.skipped_same);//跳过（相同）
                            } else {
                                results[i] = activity.getString(R.string.failed);//失败
                            }
                        }
                        if (imported) {//写入存档列表
                            // slot now points past the last written save, so latest is that save's
                            // entry index. In the example above, two written saves leave slot 5
                            // and latest 4.
                            final int latest = slot - 1;
                            final JSONObject listObject = new JSONObject();
                            listObject.put("latest", latest);
                            // The first import replaced the placeholder, so the whole list can be
                            // written as it stands.
                            listObject.put("list", new JSONArray(new Gson().toJson(activity.saveEntries)));
                            FileUtils2.writeText(FileUtils2.getSaveListPath(activity.savePath), listObject.toString(4));
                            // This restores the trailing placeholder that writeSaveList and the
                            // slot arithmetic expect.
                            activity.saveEntries.add(new GameSaveEntry());
                            activity.latestSaveIndex = latest;
                        }
                    }
                    // Cleared before the dialog, so later console messages are not read as import
                    // results.
                    activity.awaitingSaveImport = false;
                    // showImportResult posts its UI work to the UI thread itself, so it can be
                    // called from this thread.
                    GamePlayerWebViewActivity.showImportResult(activity, keys, results, imported);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Games with the terminal disabled record nothing and never refresh the console.
        if (!activity.gameEntity.isDisableTerminal()) {
            boolean changed;
            // Messages are recorded while the log holds at most 10001 entries. At exactly 10001,
            // one tip entry is added instead, making 10002, and after that every message is
            // dropped.
            if (activity.consoleMessages.size() > 10001) {//超过上限后不再记录
                changed = false;
            } else {
                if (activity.consoleMessages.size() > 10000) {
                    activity.consoleMessages.add(new ConsoleLogEntry(2, activity.getString(R.string.console_message_tip2, 10000)));
                } else if (this.message.message().toLowerCase().contains("ixlerio")) {
                    activity.consoleMessages.add(new ConsoleLogEntry(2, "null"));
                } else {
                    // The message is rebuilt with its text and source id filtered but with the
                    // original line number and level, so the stored entry holds only filtered
                    // strings.
                    final ConsoleMessage consoleMessage = new ConsoleMessage(TextFilter.filter(this.message.message()), TextFilter.filter(this.message.sourceId()), this.message.lineNumber(), this.message.messageLevel());
                    final ConsoleLogEntry consoleLogEntry = new ConsoleLogEntry(consoleMessage);
                    if (activity.consoleMessages.size() > 0) {
                        final ArrayList consoleMessages = activity.consoleMessages;
                        final ConsoleLogEntry lastEntry = (ConsoleLogEntry) consoleMessages.get(consoleMessages.size() - 1);
                        // This relies on ConsoleLogEntry.equals, and only consecutive repeats
                        // fold, so A, B, A stays three entries.
                        if (lastEntry.equals(consoleLogEntry)) {//与上一条相同时只累加次数
                            lastEntry.count++;
                        } else {
                            activity.consoleMessages.add(consoleLogEntry);
                        }
                    } else {
                        activity.consoleMessages.add(consoleLogEntry);
                    }
                }
                // Any recorded, folded or tip message counts as a change.
                changed = true;
            }
            // The list is refreshed only while the popup is open; showConsole refreshes the
            // adapter itself each time it opens.
            if (activity.consoleAdapter != null && changed) {
                final PopupWindow consolePopup = activity.consolePopup;
                if (consolePopup != null && consolePopup.isShowing()) {
                    activity.runOnUiThread(new RefreshConsoleRunnable(this));
                }
            }
        }
    }
}
