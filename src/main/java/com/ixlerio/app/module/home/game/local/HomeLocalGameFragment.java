/*
 * Shows the games kept in the ObjectBox store as a paged grid, with a text filter, a
 * total/filtered counter and dialogs for deleting, restoring and other list operations. setupViews
 * marks the fragment as prepared. Once the fragment is also visible, loadIfReady counts the rows,
 * builds the grid and loads page 1; scrolling near the end raises page and loads the next page.
 * gameList is the list the adapter reads, and it is changed in place, so each change is followed
 * by the matching adapter notification. onResume applies games and display settings that other
 * screens leave in static AppState fields, and starts a GameUploadThread for games that were added
 * or moved to the top.
 */
package com.ixlerio.app.module.home.game.local;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.LocalGameAdapter;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.application.IxleRioApplication;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.game.LocalGameEntity_;
import com.ixlerio.app.widget.CustomEmptyView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import database.DbManager;

import plugin.ListErrorAction;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listeners.AddLocalGamePermissionsHelper;
import listeners.DeleteCancelListener;
import listeners.DeleteConfirmListener;
import listeners.DeleteGameRunnable;
import listeners.FilterTextWatcher;
import listeners.OperationCancelListener;
import listeners.OperationItemListener;
import listeners.RestoreCancelListener;
import listeners.RestoreClickListener;

import org.json.JSONArray;

import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import state.AppState;

import util.DisplayUtils;
import util.FontUtils;
import util.NetworkUtils;
import util.PermissionConstants;
import util.PrefsUtils;

/**
 * Permission results are passed on to AddLocalGamePermissionsHelper in onRequestPermissionsResult.
 */
@RuntimePermissions
public class HomeLocalGameFragment extends BaseFragment {

    @BindView(R.id.nested_scroll_view) NestedScrollView nested_scroll_view;
    @BindView(R.id.recycle) RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout) CustomEmptyView mCustomEmptyView;

    @BindView(R.id.et_filter) EditText et_filter;
    @BindView(R.id.tv_clear_filter) TextView tv_clear_filter;
    @BindView(R.id.tv_counter) TextView tv_counter;
    @BindView(R.id.tv_ellipsis) TextView tv_ellipsis;

    /**
     * The adapter is built over this same list object, so any add, remove or move here must be
     * followed by the matching notify call, or the view and the data drift apart.
     */
    public final ArrayList<LocalGameEntity> gameList = new ArrayList<>();
    /**
     * Set in setupViews; countGames, queryGames and removeGame all need it, so it must be set
     * before the first load.
     */
    public Box<LocalGameEntity> gameBox;
    public LocalGameAdapter adapter;
    public Context context;
    public CheckBox cbDeleteFiles;

    public JSONArray extraJson = null;
    /**
     * Count of all rows in the store. It is set in loadIfReady and moved by one on insert and
     * delete. It bounds pagination, and when it is zero the operations menu offers only one entry.
     */
    public long totalCount = 0;
    /**
     * Count of rows matching the current filter; each queryGames call overwrites it.
     */
    public long filteredCount = 0;
    /**
     * Empty, or the text "null" in any case, means no filter is applied.
     */
    public String filterText = "";

    /**
     * One-based, so page 1 reads from offset 0.
     */
    public int page = 1;
    /**
     * Recomputed by setupRecyclerView as twelve rows of spanCount items.
     */
    public int pageSize = 12;
    public int spanCount = 3;

    /**
     * These four start from the same preference keys and defaults that GameUploadThread reports;
     * onResume can replace them with pending values from AppState.
     */
    public int listType = PrefsUtils.getInt("LIST_TYPE", 2);
    public int displayMode = PrefsUtils.getInt("DISPLAY_MODE", 1);
    public int iconType = PrefsUtils.getInt("ICON_TYPE", 1);
    public int iconCorner = PrefsUtils.getInt("ICON_CORNER", 10);

    /**
     * Kept so that the next setupRecyclerView call can remove it before adding a new one;
     * otherwise spacing would pile up on each rebuild.
     */
    public GridSpacingDecoration gridDecoration = null;

    @Override
    @LayoutRes
    public final int getLayoutResId() {
        return R.layout.fragment_home_game_local;
    }

    @Override
    public final void setupViews() {
        // Cached for the operations dialog and for the network type lookup in onResume.
        context = getContext();
        tv_counter.setText("");
        tv_ellipsis.setTypeface(FontUtils.getTypeface(IxleRioApplication.instance));
        tv_clear_filter.setTypeface(FontUtils.getTypeface(IxleRioApplication.instance));

        tv_clear_filter.setOnClickListener(new ClearFilterListener(this));
        et_filter.addTextChangedListener(new FilterTextWatcher(this));
        gameBox = DbManager.boxStore.boxFor(LocalGameEntity.class);
        // Must be set before loadIfReady, which returns early unless both isPrepared and isVisible
        // are true.
        isPrepared = true;
        loadIfReady();
    }

    @Override
    public final void loadIfReady() {
        if (!(isPrepared && isVisible)) {
            return;
        }

        // Total and filtered start equal, so updateCounter shows the plain total.
        totalCount = countGames();
        filteredCount = totalCount;
        updateCounter(totalCount, filteredCount);

        // Order matters: setupRecyclerView computes pageSize, which queryGames then uses for the
        // offset and the limit.
        setupRecyclerView();
        loadPage();

        // Cleared so that later calls do nothing until setupViews prepares the fragment again.
        isPrepared = false;
    }

    /**
     * Counts every row, ignoring the filter. It returns 0 if the query fails. try-with-resources
     * closes the query. GameUploadThread also calls this from its own thread.
     */
    public final long countGames() {
        long count = 0;

        try (Query<LocalGameEntity> tempQuery = gameBox.query().build()) {
            count = tempQuery.count();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public final void showEmptyState() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }

        if (mCustomEmptyView != null) {
            mCustomEmptyView.setVisibility(View.VISIBLE);
            mCustomEmptyView.setEmptyText(getString(R.string.local_game_list_empty));
        }
    }

    /**
     * Rebuilds the layout manager, the spacing decoration and a new adapter from listType,
     * iconType, iconCorner and displayMode. onResume calls it again whenever any of these change.
     */
    public final void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        int orientation = PermissionConstants.getScreenOrientation(requireActivity());
        // The base span is 3 in portrait and 6 in either landscape; listType 1 uses 2 or 4,
        // listType 2 uses 1 or 2, and any other type keeps the base.
        spanCount = 3;

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            spanCount = 6;
        }

        if (listType == 1) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                spanCount = 4;
            } else {
                spanCount = 2;
            }
        } else if (listType == 2) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                spanCount = 2;
            } else {
                spanCount = 1;
            }
        }

        // For example, listType 2 in portrait gives a span of 1 and 12 items per page, while the
        // base list in landscape gives 6 and 72.
        pageSize = 12 * spanCount;

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);

        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecoration(gridDecoration);
        }

        // The third argument is the index where the last row begins: 10 items with a span of 3
        // give ceil(10/3) = 4 rows, so (4 - 1) * 3 = 9.
        gridDecoration = new GridSpacingDecoration(spanCount, DisplayUtils.dpToPx(10), ((int) Math.ceil((double) gameList.size() / spanCount) - 1) * spanCount);
        mRecyclerView.addItemDecoration(gridDecoration);
        adapter = new LocalGameAdapter(mRecyclerView, gameList);
        adapter.layoutType = listType;
        // iconCorner is held in dp; Glide's RoundedCorners needs pixels.
        int cornerSize = DisplayUtils.dpToPx(iconCorner);

        if (listType == 1) {
            adapter.itemLayout = R.layout.item_home_game_local_card;
        } else if (listType == 2) {
            adapter.itemLayout = R.layout.item_home_game_local_cover;
        } else {
            adapter.itemLayout = R.layout.item_home_game_local;
        }

        RequestOptions requestOptions = null;
        RoundedCorners roundedCorners = null;

        // First pick: iconType 1 keeps rounded corners apart so they can be combined later, 2
        // gives a circle crop, and any other value gives no transform.
        if (iconType == 1) {
            roundedCorners = new RoundedCorners(cornerSize);
        } else if (iconType == 2) {
            requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        } else {
            requestOptions = RequestOptions.noTransformation();
        }

        // Card and cover layouts rebuild the options at half size with full disk caching, so only
        // the rounded corners of iconType 1 carry over. displayMode 0 adds a center crop.
        if (listType == 1 || listType == 2) {
            if (iconType == 1) {
                if (displayMode == 0) {
                    requestOptions = new RequestOptions().sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new CenterCrop(), roundedCorners);
                } else {
                    requestOptions = new RequestOptions().sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(roundedCorners);
                }
            } else {
                if (displayMode == 0) {
                    requestOptions = new RequestOptions().sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
                } else {
                    requestOptions = new RequestOptions().sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL);
                }
            }
        } else {
            if (iconType == 1) {
                requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(roundedCorners);
            } else {
                // In the plain list, the circle or no-transform choice made above is layered onto
                // full disk caching.
                requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions);
            }
        }

        adapter.requestOptions = requestOptions;
        mRecyclerView.setAdapter(adapter);

        // Both listeners go to FragmentCallback, which tells click from long click by the code
        // passed here.
        adapter.onItemClickListener = new FragmentCallback(this, 1);
        adapter.onItemLongClickListener = new FragmentCallback(this, 2);

        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires when the scroll position comes within two viewport heights of the
                // content's bottom.
                if (scrollY >= v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() * 2) {
                    // Integer division bounds the page count. With totalCount 40 and pageSize 36,
                    // 40 / 36 = 1, so page 1 moves on to page 2 and then stops. The size check
                    // keeps a page from being requested again before the previous one has arrived.
                    if (page <= totalCount / pageSize && gameList.size() <= page * pageSize) {
                        page++;
                        loadPage();
                    }
                }
            }
        });
    }

    /**
     * queryGames is evaluated when just is called, on the calling thread. The schedulers only move
     * delivery, and the result goes to FragmentCallback with code 3.
     */
    public final void loadPage() {
        Observable.just(queryGames())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FragmentCallback(this, 3), new ListErrorAction(2));
    }

    /**
     * Reads one page in descending updateTime order and refreshes filteredCount as a side effect.
     * Any exception gives an empty page.
     */
    public final List<LocalGameEntity> queryGames() {
        List<LocalGameEntity> result;

        // For example, page 3 with pageSize 12 skips 24 rows.
        int offset = (page - 1) * pageSize;

        // The filter matches, case-insensitively, anywhere in the title, path, author or
        // description.
        if (!TextUtils.isEmpty(filterText) && !"null".equalsIgnoreCase(filterText)) {
            try (Query<LocalGameEntity> tempQuery = gameBox.query(
                    LocalGameEntity_.title.contains(filterText, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                            .or(LocalGameEntity_.path.contains(filterText, QueryBuilder.StringOrder.CASE_INSENSITIVE))
                            .or(LocalGameEntity_.author.contains(filterText, QueryBuilder.StringOrder.CASE_INSENSITIVE))
                            .or(LocalGameEntity_.description.contains(filterText, QueryBuilder.StringOrder.CASE_INSENSITIVE)))
                    .order(LocalGameEntity_.updateTime, QueryBuilder.DESCENDING)
                    .build()) {
                filteredCount = tempQuery.count();
                result = tempQuery.find(offset, pageSize);
            } catch (Exception e) {
                e.printStackTrace();
                result = new ArrayList<>();
            }
        } else {
            try (Query<LocalGameEntity> tempQuery = gameBox.query()
                    .order(LocalGameEntity_.updateTime, QueryBuilder.DESCENDING)
                    .build()) {
                filteredCount = tempQuery.count();
                result = tempQuery.find(offset, pageSize);
            } catch (Exception e) {
                e.printStackTrace();
                result = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Runs the same query as loadPage, but delivers to FragmentCallback with code 0 and uses error
     * code 1. onResume calls it after resetting page to 1.
     */
    public final void reloadPage() {
        Observable.just(queryGames())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FragmentCallback(this, 0), new ListErrorAction(1));
    }

    /**
     * With 20 total and 20 filtered the counter shows "20". With 20 total and 5 filtered it shows
     * the formatted resource with both numbers. With no games it is blank.
     */
    public final void updateCounter(long total, long filtered) {
        if (tv_counter == null) {
            return;
        }

        if (total > 0 && total == filtered) {
            tv_counter.setText(total + "");
        } else if (total > 0) {
            tv_counter.setText(getString(R.string.enabled_patches_quantity, total, filtered));
        } else {
            tv_counter.setText("");
        }
    }

    /**
     * Shows the number of loaded items, which can be lower than totalCount while pages are still
     * unread.
     */
    public final void refreshCounter() {
        adapter.notifyDataSetChanged();
        tv_counter.setText(gameList.size() + "");
    }

    @OnClick({R.id.tv_ellipsis})
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ellipsis) {
            String[] operationArr = DisplayUtils.getStringArray(context, R.array.local_game_list_operation);
            ArrayList<String> tempArr = new ArrayList<>();

            // With no games, the dialog offers only the array's second item, so list positions no
            // longer match the array indexes that OperationItemListener receives.
            if (totalCount > 0) {
                Collections.addAll(tempArr, operationArr);
            } else {
                tempArr.add(operationArr[1]);
            }

            String[] showArr = tempArr.toArray(new String[tempArr.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Dialog));
            builder.setItems(showArr, new OperationItemListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new OperationCancelListener());
            builder.show();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The cast requires the host activity to be an AddLocalGameActivity; any other host throws
        // ClassCastException.
        AddLocalGamePermissionsHelper.onRequestPermissionsResult((AddLocalGameActivity) getActivity(), requestCode, grantResults);
    }

    /**
     * Static, so the listeners can call it with the fragment. position must be a valid index into
     * gameList when DeleteConfirmListener acts on it.
     */
    public static void showDeleteDialog(HomeLocalGameFragment fragment, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), android.R.style.Theme_DeviceDefault_DayNight));
        builder.setTitle(fragment.getString(R.string.del_local_game_title));

        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View delDialogView = inflater.inflate(R.layout.alertdialog_del_local_game, null);
        // Stored on the fragment so that later code can reach the checkbox; it is hidden here.
        fragment.cbDeleteFiles = delDialogView.findViewById(R.id.cb_del_local_game_files);
        fragment.cbDeleteFiles.setVisibility(View.GONE);
        builder.setView(delDialogView);

        builder.setPositiveButton(fragment.getString(R.string.ok), new DeleteConfirmListener(fragment, position));
        builder.setNegativeButton(fragment.getString(R.string.cancel), new DeleteCancelListener());
        builder.show();
    }

    /**
     * Removes the row from the store and from gameList, updates the view and counter, and then
     * passes the id to DeleteGameRunnable on a new thread.
     */
    public static void removeGame(HomeLocalGameFragment fragment, int position) {
        LocalGameEntity game = fragment.gameList.get(position);
        // The id is read before removal, because the entity is no longer reachable by position
        // afterwards.
        long gameId = game.getId();

        fragment.gameBox.remove(game);
        fragment.gameList.remove(position);

        // A list that becomes empty gets a full refresh and the empty view; otherwise only the
        // removed row is animated.
        if (fragment.gameList.isEmpty()) {
            fragment.adapter.notifyDataSetChanged();
            fragment.showEmptyState();
        } else {
            fragment.adapter.notifyItemRemoved(position);
        }

        // Both counters are decremented before updateCounter reads them.
        fragment.updateCounter(--fragment.totalCount, --fragment.filteredCount);
        new Thread(new DeleteGameRunnable(fragment, gameId)).start();
    }

    public static void showRestoreDialog(HomeLocalGameFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), android.R.style.Theme_DeviceDefault_Dialog));
        builder.setTitle(R.string.restore_local_game_list_title);
        // The message is formatted with the same string used for the restore button label.
        builder.setMessage(fragment.getString(R.string.restore_local_game_list_msg, fragment.getString(R.string.restore)));
        builder.setPositiveButton(R.string.restore, new RestoreClickListener(fragment));
        builder.setNegativeButton(R.string.cancel, new RestoreCancelListener());

        builder.show();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Another screen leaves a game in AppState.pendingGame, and the flags choose what happens
        // to it. pendingUpdate replaces the entry with the same id in place. pendingMoveToTop
        // moves that entry to index 0. Otherwise the game is inserted at the front. If no entry
        // has the id, the list is unchanged but the flag is still cleared.
        if (AppState.pendingGame != null) {
            if (AppState.pendingUpdate) {
                int gameCount = gameList.size();

                for (int i = 0; i < gameCount; i++) {
                    if (gameList.get(i).getId() == AppState.pendingGame.getId()) {
                        gameList.set(i, AppState.pendingGame);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }

                AppState.pendingUpdate = false;
            } else {
                if (AppState.pendingMoveToTop) {
                    int gameCount = gameList.size();

                    for (int i = 0; i < gameCount; i++) {
                        if (gameList.get(i).getId() == AppState.pendingGame.getId()) {
                            gameList.remove(i);
                            gameList.add(0, AppState.pendingGame);
                            // Removing at i and adding at 0 is one move, so a single
                            // notifyItemMoved(i, 0) matches the data.
                            adapter.notifyItemMoved(i, 0);
                            nested_scroll_view.smoothScrollTo(0, 0);
                            break;
                        }
                    }

                    AppState.pendingMoveToTop = false;
                } else {
                    gameList.add(0, AppState.pendingGame);

                    // The first game replaces the empty view, which needs the recycler visible and
                    // a full refresh instead of an insert animation.
                    if (gameList.size() == 1) {
                        if (mCustomEmptyView != null) {
                            mCustomEmptyView.setVisibility(View.GONE);
                        }

                        if (mRecyclerView != null) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemInserted(0);
                        nested_scroll_view.smoothScrollTo(0, 0);
                    }

                    // Pre-increment, so the counter shows the new totals.
                    updateCounter(++totalCount, ++filteredCount);
                }

                // Only id, package name, title and icon URL are copied for the upload, and only
                // the insert and move branches reach it.
                LocalGameEntity game = new LocalGameEntity();
                game.setId(AppState.pendingGame.getId());
                game.setPackageName(AppState.pendingGame.getPackageName());
                game.setTitle(AppState.pendingGame.getTitle());
                game.setIconUrl(AppState.pendingGame.getIconUrl());

                String networkType = "" + NetworkUtils.getNetworkType(context);
                new GameUploadThread(game, this, networkType).start();
            }

            // Cleared so the same game is not applied on the next resume.
            AppState.pendingGame = null;
        }

        if (AppState.pendingSettings) {
            boolean needUpdate = false;
            boolean needRefresh = false;

            // -1 marks a setting with no pending value. A pending value equal to the current one
            // is left in AppState unchanged.
            if (AppState.pendingListType != -1 && AppState.pendingListType != listType) {
                listType = AppState.pendingListType;
                needUpdate = true;
                AppState.pendingListType = -1;
            }

            if (AppState.pendingDisplayMode != -1 && AppState.pendingDisplayMode != displayMode) {
                displayMode = AppState.pendingDisplayMode;
                needRefresh = true;
                AppState.pendingDisplayMode = -1;
            }

            if (AppState.pendingIconType != -1 && AppState.pendingIconType != iconType) {
                iconType = AppState.pendingIconType;
                needRefresh = true;
                AppState.pendingIconType = -1;
            }

            if (AppState.pendingIconCorner != -1 && AppState.pendingIconCorner != iconCorner) {
                iconCorner = AppState.pendingIconCorner;
                DisplayUtils.dpToPx(iconCorner);
                needRefresh = true;
                AppState.pendingIconCorner = -1;
            }

            // A listType change alters spanCount and so pageSize, so paging restarts from page 1.
            // Display mode, icon type and corner changes only need a rebuild.
            if (needUpdate) {
                setupRecyclerView();
                page = 1;
                reloadPage();
            } else if (needRefresh) {
                setupRecyclerView();
            }

            AppState.pendingSettings = false;
        }
    }
}
