/*
 * Dispatches a long-press menu choice for one local game, where the meaning of each index depends
 * on the game's type. Item 0 opens the edit screen. Item 1 restores a save for type 2, opens a
 * plugin manager popup for type 1, and asks to delete for any other type. Item 2 deletes for type
 * 2 and offers export for type 1. Item 3 deletes only for type 1. Any other combination does
 * nothing. The plugin popup shares its window slot and entry list with the listeners it creates.
 */
package app.game.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.common.SplashOrPluginAction;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.PluginListAdapter;
import plugin.ListErrorAction;
import plugin.PluginEntry;
import adapter.BaseSelectableAdapter;
import util.FileUtils2;
import util.StorageUtils;

public final class LocalGameItemMenuListener implements DialogInterface.OnClickListener {

    public final HomeLocalGameFragment fragment;
    public final int position;
    public final LocalGameEntity entity;

    public LocalGameItemMenuListener(HomeLocalGameFragment fragment, int position, LocalGameEntity entity) {
        this.fragment = fragment;
        this.position = position;
        this.entity = entity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The entity is re-read from the fragment's list at this position rather than taken
            // from the field.
            LocalGameEntity entity = fragment.gameList.get(position);
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(activity, AddLocalGameActivity.class);
            Bundle bundle = new Bundle();
            // The add screen receives the game under the "extra_local_game_bean" key.
            bundle.putSerializable("extra_local_game_bean", entity);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }
        if (which == 1) {
            if (entity.getType() != 2) {
                if (entity.getType() != 1) {
                    HomeLocalGameFragment.showDeleteDialog(fragment, position);
                    return;
                }
                if (entity.getType() == 1) {
                    // A one-element array lets the close, save and touch listeners built before
                    // the window exists reach it once it is stored below.
                    PopupWindow[] vPopWindow = new PopupWindow[]{null};
                    // The plugin list lives in the game folder's js/plugins.js.
                    String jsonPath = entity.getLocation() + "/js/plugins.js";
                    // The same list is filled below, then shown by the adapter and read back by
                    // the save listener, so entry i matches array element i.
                    ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
                    View popupView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.popup_window_plugin_manager, null, false);
                    Toolbar toolbar = (Toolbar) popupView.findViewById(R.id.toolbar);
                    toolbar.setNavigationIcon(R.drawable.ic_close);
                    toolbar.setNavigationOnClickListener(new ClosePopupClickListener(vPopWindow));
                    toolbar.setTitle(fragment.getString(R.string.plugin_manager_of, entity.getName()));
                    RecyclerView recycle = (RecyclerView) popupView.findViewById(R.id.recycle);
                    ((Button) popupView.findViewById(R.id.btn_save)).setOnClickListener(new PluginSaveListener(fragment, jsonPath, pluginEntries, vPopWindow));

                    // 读取插件设置
                    if(FileUtils2.exists(jsonPath)) {
                        String pluginString = FileUtils2.readText(jsonPath);
                        if (!TextUtils.isEmpty(pluginString)) {
                            // Everything after the "var $plugins =" marker is parsed as a JSON
                            // array; a file without the marker leaves the list empty.
                            int idx = pluginString.indexOf("var $plugins =");
                            if (idx >= 0) {
                                String json = pluginString.substring(idx + "var $plugins =".length());
                                try {
                                    // Kept on the fragment so PluginSaveListener can write
                                    // statuses back into the same objects by index.
                                    fragment.extraJson = new JSONArray(json);

                                    for (int i = 0; i < fragment.extraJson.length(); i++) {
                                        JSONObject jo = (JSONObject) fragment.extraJson.get(i);
                                        // Missing keys default to an empty name or description and
                                        // a false status.
                                        PluginEntry bean = new PluginEntry(
                                                jo.optString("name", ""),
                                                jo.optString("description", ""),
                                                jo.optBoolean("status", false)
                                        );
                                        pluginEntries.add(bean);
                                    }

                                } catch (JSONException e) {
                                    // A parse failure stops the loop, keeping whatever entries
                                    // were already added.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    recycle.setHasFixedSize(true);
                    recycle.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                    BaseSelectableAdapter adapter = new PluginListAdapter(recycle, pluginEntries);
                    recycle.setAdapter(adapter);
                    adapter.itemClickHandler = new SplashOrPluginAction(pluginEntries, 6);
                    adapter.errorHandler = new ListErrorAction(3);
                    // The last argument makes the window focusable.
                    vPopWindow[0] = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    vPopWindow[0].setTouchable(true);
                    vPopWindow[0].setTouchInterceptor(new PopupTouchInterceptor());
                    vPopWindow[0].setOutsideTouchable(true);
                    vPopWindow[0].setFocusable(true);
                    vPopWindow[0].setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Anchored to the fragment's own view at no offset.
                    vPopWindow[0].showAsDropDown(fragment.getView(), 0, 0);
                    DisplayMetrics dm = new DisplayMetrics();
                    fragment.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    int orientation = fragment.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int w = (width * 9) / 10;
                        int h = (height * 6) / 10;
                    } else {
                        int w2 = (width * 5) / 10;
                        int h2 = (height * 8) / 10;
                    }
                    popupView.setOnTouchListener(new PopupTouchListener(vPopWindow));
                    return;
                }
                return;
            }
            // The save folder is the app data dir, then the game's name, then "save".
            String savePath = StorageUtils.getDataDir(fragment.getContext()) + "/" + entity.getName() + "/save";
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), android.R.style.Theme_DeviceDefault_DayNight));
            builder.setTitle(R.string.restore_save_from_url_title);
            // The prompt shows the game's location as the restore source.
            builder.setMessage(fragment.getString(R.string.restore_save_from_url, entity.getLocation()));
            builder.setPositiveButton(com.ixlerio.im.R.string.ok, new RestoreSaveClickListener(entity, fragment, savePath));
            builder.setNegativeButton(R.string.cancel, new RestoreSaveCancelListener());
            builder.show();
            return;
        }
        if (which != 2) {
            if (which != 3) {
                return;
            }
            // Item 3 deletes only type-1 games; other types return quietly.
            if (entity.getType() != 1) {
                return;
            }
            HomeLocalGameFragment.showDeleteDialog(fragment, position);
            return;
        }
        if (entity.getType() != 2) {
            if (entity.getType() != 1) {
                return;
            }
            // As with editing, the game is re-read from the list at this position.
            LocalGameEntity exportGame = fragment.gameList.get(position);
            // The export target sits inside the game folder as ixlerio.json, which the add screen reads.
            String gameProjectFilePath = exportGame.getLocation() +"/ixlerio.json";
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), android.R.style.Theme_DeviceDefault_Dialog));
            builder.setTitle(fragment.getString(R.string.export));
            builder.setMessage(fragment.getString(R.string.export_ixlerio_json_file_to, gameProjectFilePath));
            builder.setPositiveButton(fragment.getString(com.ixlerio.im.R.string.ok), new ExportJsonClickListener(exportGame,fragment,gameProjectFilePath));
            builder.setNegativeButton(fragment.getString(R.string.cancel), new ExportCancelListener());
            builder.show();
            return;
        }
        // Reached only for type 2 with item 2, which deletes the game.
        HomeLocalGameFragment.showDeleteDialog(fragment, position);
    }
}
