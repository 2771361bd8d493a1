/*
 * Imports the save files picked in the file selector. Files ending in .aop.sav are compared by
 * hash against every existing slot file and stored directly with storeSave after the latest save.
 * Other files that have an extension are handed to the page's getSaveDataInIxleRioFormat script,
 * whose answer arrives later in FileImportCallback. The per-file result strings and the
 * any-success flag live in arrays shared with those callbacks and with a FileImportTimerTask that
 * runs every three seconds.
 */
package com.ixlerio.app.module.game.local;

import android.text.TextUtils;
import android.view.View;

import com.ixlerio.app.R;
import com.developer.filepicker.controller.DialogSelectionListener;

import util.FileUtils2;

import java.util.ArrayList;
import java.util.Timer;

import tasks.FileImportCallback;
import tasks.FileImportTimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class FilePickerListener implements DialogSelectionListener {
    public final GamePlayerWebViewActivity activity;

    public FilePickerListener(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelectedFilePaths(String[] paths) {
        activity.loadingView.setVisibility(View.VISIBLE);//显示Loading布局
        // The internal-storage prefix is rewritten to /sdcard/, so the built-in directory below
        // has the same form as the picked path it is compared with.
        final String saveDir = activity.savePath.replace("/storage/emulated/0/", "/sdcard/");//获取存档目录
        final String builtInSaveDir = FileUtils2.getParentPath(saveDir) + "/IxleRioSave/";//获取内置存档目录
        // A one-element array, so the asynchronous callbacks can set the flag too.
        boolean[] importResult = new boolean[]{false};//importResult[0]：是否至少有一个文件导入成功
        String[] messageStrings = new String[paths.length];//存放每个文件的导入结果提示
        for (int i = 0; i < paths.length; i++) {final String path = paths[i];//获取路径
            String ext = FileUtils2.getExtension(path);//获取扩展名
            if (path.endsWith(".aop.sav")) {
                final String fileName = FileUtils2.getFileName(path);//获取文件名
                // A file picked from the built-in save directory itself is not imported again.
                if (path.equalsIgnoreCase(builtInSaveDir + fileName)) {//源文件路径与目标路径一致
                    messageStrings[i] = activity.getString(R.string.skipped_same);//跳过（相同）
                } else {//路径不相同
                    String fileHash = FileUtils2.getFileHash(path);//获取hash值
                    final ArrayList entries = activity.saveEntries;
                    int listSize = entries.size();//存档列表大小
                    int j = 1;//存档序号起始值是1而非0
                    boolean duplicateHashFlag = false;//相同hash标志
                    // Checks slot files 1 through the list size, which includes the slot of the
                    // trailing placeholder; slot numbers with no file are passed over.
                    for (; j <= listSize; j++) {//循环遍历存档列表
                        String slotPath = FileUtils2.getSaveSlotPath(saveDir, j);//获取存档文件路径
                        boolean fileExists = FileUtils2.exists(slotPath);//判断存档文件是否存在
                        if (fileExists) {
                            String slotHash = FileUtils2.getFileHash(slotPath);//获取存档文件hash值
                            if (fileHash.equals(slotHash)) {//hash值相同
                                duplicateHashFlag = true;//标记找到相同hash
                                break;//结束循环
                            }
                        }
                    }
                    if (duplicateHashFlag) {//找到相同hash
                        messageStrings[i] = activity.getString(R.string.skipped_same);//跳过（相同）
                    } else {//没找到相同hash
                        // Example: file0.aop.sav gives the token 0 and the autosave label, while
                        // file3.aop.sav gives 3 and the plain label.
                        final String slotToken = fileName.replace(".aop.sav", "").replace("file", "");
                        String label = (slotToken.equals("0"))
                                ? activity.getString(R.string.imported_save_from_file, path, " ", activity.getString(R.string.imported_save_from_autosaved))
                                : activity.getString(R.string.imported_save_from_file, path, "", "");//生成备注
                        // Overwrite is allowed, so an existing file in slot latestSaveIndex+2 is
                        // replaced unless the content duplicates a save already in the directory.
                        boolean[] saveResult = activity.storeSave(FileUtils2.readText(path), label, activity.latestSaveIndex, true);//保存文件
                        if (!importResult[0] && saveResult[0]) {
                            importResult[0] = true;
                        }
                        if (saveResult[0]) {
                            // storeSave put the new entry at latestSaveIndex+1, which is the last
                            // entry here, so the next import goes after it. Example: latest 2 with
                            // four entries sets entry 3, and latest becomes 3.
                            activity.latestSaveIndex = entries.size() - 1;
                            messageStrings[i] = activity.getString(R.string.succeeded);//成功
                        } else if (saveResult[1]) {
                            messageStrings[i] = activity.getString(R.string.skipped_same);//跳过（相同）
                        } else {
                            messageStrings[i] = activity.getString(R.string.failed);//失败
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(ext)) {//扩展名不为空
                JSONObject jsonObject = new JSONObject();//创建JSONObject对象
                try {
                    jsonObject.put("type", ext);//添加key为type的JSONObject对象
                    jsonObject.put("data", FileUtils2.readText(path));//添加key为data的JSONObject对象
                } catch (JSONException e) {//数据存放出错时执行
                    e.printStackTrace();//打印错误信息
                }
                // JSONObject.quote turns the path into a valid JavaScript string literal, and
                // wrapScript makes a script error come back as null.
                activity.webView.evaluateJavascript(activity.wrapScript("IxleRio.App.getSaveDataInIxleRioFormat(" + JSONObject.quote(path) + ")"), new FileImportCallback(activity, messageStrings, i, path, importResult));//获取存档数据
            }
        }//循环结束
        int[] progress = {0};
        Timer timer = new Timer();
        // The task first runs at once and then every 3000 ms; it is given the timer along with the
        // shared progress, result and flag arrays.
        timer.schedule(new FileImportTimerTask(activity, progress, messageStrings, timer, paths, importResult), 0L, 3000L);//每隔3秒执行一次
    }
}
