/*
 * Home screen fragment that ties together a toolbar showing the cached user's avatar and nickname,
 * a search view, a tabbed ViewPager and the toolbar menu actions. initViews wires everything up
 * and must run first, because it sets context, localGameBox and the listeners that the other
 * methods and the background SearchKeywordLoader rely on. A QR scan from the menu runs through
 * camera and storage permission checks and returns in onActivityResult. There a hex-encoded server
 * descriptor is turned into a URL using the device's Wi-Fi address, a plain URL is passed on
 * directly, and any other text leads to a feedback offer. The static helpers take the fragment as
 * an argument and work on its views and ObjectBox store: they toggle overlays, show empty
 * messages, pick unique file names and filter out games that are already stored.
 */
package com.ixlerio.app.module.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.feedback.FeedbackInfo;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.game.LocalGameEntity_;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.module.common.MainActivity;
import com.ixlerio.app.module.feedback.FeedbackMsgActivity;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;
import com.ixlerio.app.module.home.node.AddNodeActivity;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.widget.CircleImageView;
import com.ixlerio.app.widget.CustomEmptyView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.wang.avi.AVLoadingIndicatorView;

import util.ToastUtils;
import util.FileUtils2;
import util.UrlUtils;
import util.PrefsUtils;
import util.StorageUtils;
import util.AppInfo;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import adapter.HomePagerAdapter;

import base.BaseFragment;

import database.DbManager;
import app.crash.UpdateChecker;
import app.crash.UpdateContext;

import app.storage.ButtonClickListener;

import bean.LoginResponse;

import state.AppState;

import app.home.listeners.HomePageChangeListener;
import homepage.ScanPermissionHelper;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomePageFragment extends BaseFragment {
    /**
     * Assigned by SearchKeywordLoader on its background thread, so it stays null until that thread
     * has run.
     */
    public File searchKeywordsFile;
    public MenuItem gamepadMenuItem;
    public MenuItem qrScanMenuItem;
    @BindView(R.id.toolbar_user_avatar)
    CircleImageView mCircleImageView;
    @BindView(R.id.search_view)
    MaterialSearchView mSearchView;
    @BindView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTab;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    public MenuItem searchMenuItem;
    public CustomEmptyView emptyView;
    public Context context;
    public RecyclerView recyclerView;
    public AlertDialog alertDialog;
    public AVLoadingIndicatorView loadingIndicator;
    public RelativeLayout loadingLayout;
    public TextView loadingText;
    public AVLoadingIndicatorView hintIndicator;
    public RelativeLayout hintLayout;
    public TextView hintText;
    public MenuItem addMenuItem;
    @BindView(R.id.toolbar_tv_nickname)
    TextView toolbar_tv_nickname;
    public HomePagerAdapter pagerAdapter;
    /**
     * When true, searchFiles stops at its next check and returns only what it has collected so
     * far, at every recursion level.
     */
    public boolean cancelled = false;
    public boolean needsRefresh = false;
    /**
     * Pager positions of the local-game and node tabs; initViews opens position 1 at start.
     */
    public final int localTabIndex = 1;
    public final int nodeTabIndex = 2;
    public int selectedIndex;
    public ArrayList<HashMap<String, String>> nodeResults = new ArrayList<>();
    public ArrayList<HashMap<String, String>> localResults;
    public ArrayList<HashMap<String, String>> scanResults;
    /**
     * Holds ScannedGame items; onResume removes the game recorded in AppState.removedGame from it.
     */
    public final ArrayList gameList;
    public boolean isFirstLoad;
    /**
     * Starts empty and is replaced with the lines of the keyword file once SearchKeywordLoader has
     * read it.
     */
    public String[] suggestions;
    /**
     * Filled by SearchKeywordLoader with one SearchKeyword per suggestion line.
     */
    public final ArrayList searchHistory;
    public boolean permissionDenied;
    public boolean permissionRequested;
    /**
     * Assigned in initViews; filterNewGames reads from it, so it must not be called earlier.
     */
    public Box<LocalGameEntity> localGameBox;

    public HomePageFragment() {
        this.selectedIndex = -1;
        this.localResults = new ArrayList<>();
        this.scanResults = new ArrayList<>();
        this.gameList = new ArrayList();
        this.isFirstLoad = true;
        this.suggestions = new String[0];
        this.searchHistory = new ArrayList();
        this.permissionDenied = false;
        this.permissionRequested = false;
    }

    /**
     * The text view's visibility depends only on whether hintText is empty, not on show, so
     * show=true with an empty string displays the spinner without text.
     */
    public static void updateHint(HomePageFragment fragment, String hintText, boolean show) {
        if (show) {
            fragment.hintLayout.setVisibility(View.VISIBLE);
            fragment.hintIndicator.show();
            fragment.hintText.setText(hintText);
        } else {
            fragment.hintLayout.setVisibility(View.GONE);
            fragment.hintIndicator.hide();
            fragment.hintText.setText("");
        }

        if (TextUtils.isEmpty(hintText)) {
            fragment.hintText.setVisibility(View.GONE);
        } else {
            fragment.hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list with the empty view. Mode 1 formats the first message with the deep-scan
     * label; every other mode value falls back to the plain second message.
     */
    public static void showEmptyMessage(HomePageFragment fragment, int mode) {
        String emptyText;

        fragment.emptyView.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
        String plainText = fragment.getString(R.string.scan_list_empty2);
        if (mode == 1) {
            emptyText = fragment.getString(R.string.scan_list_empty1, fragment.getString(R.string.scan_game_deep));
        } else {
            emptyText = plainText;
        }
        fragment.emptyView.setEmptyText(emptyText);
    }

    /**
     * Finds the first free "name(n)tag" file name in downDir, starting at the given suffix. For example,
     * "game.aop" with tag ".aop" and suffix 1 tries "game(1).aop", then "game(2).aop". It returns
     * null once a taken name already holds a file with the same SHA1, meaning the content is
     * already present.
     */
    public static String findAvailableFileName(String sha1, File downDir, String downFileRealName, String tag, int suffix) {
        // String.replace strips every occurrence of tag from the name before the "(n)" suffix and
        // the tag are appended, e.g. "game.aop" with suffix 2 becomes "game(2).aop".
        String fileName = downFileRealName.replace(tag, "") + "(" + suffix + ")" + tag;
        File file = new File(downDir, fileName);
        if (file.exists()) {
            String absolutePath = file.getAbsolutePath();
            // A different hash means the name is taken by other content, so the next suffix is
            // tried; each taken name adds one recursion level.
            if (!FileUtils2.getFileHash(new File(absolutePath), "SHA1").equals(sha1)) {
                return findAvailableFileName(sha1, downDir, downFileRealName, tag, suffix + 1);
            }
            return null;
        } else {
            return fileName;
        }
    }

    /**
     * Returns the scanned games whose gameId matches no stored LocalGameEntity, keeping the input
     * order. Every stored entity is loaded and compared against each list element, so the cost is
     * list size times store size. An empty list gives an empty result, and every element must be a
     * ScannedGame or the cast fails.
     */
    public static ArrayList filterNewGames(HomePageFragment fragment, ArrayList list) {
        // The descending sortKey order does not affect the result, which only tests for
        // membership.
        List<LocalGameEntity> storedGames = fragment.localGameBox.query().order(LocalGameEntity_.sortKey, QueryBuilder.DESCENDING).build().find();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ScannedGame game = (ScannedGame) it.next();
            boolean found = false;
            Iterator it2 = storedGames.iterator();

            while (it2.hasNext()) {
                LocalGameEntity entity = (LocalGameEntity) it2.next();
                if (entity.getGameId().equals(game.gameId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                arrayList.add(game);
            }
        }
        return arrayList;
    }

    /**
     * Returns early if ButterKnife has not bound the search view yet. Tapping a suggestion copies
     * its text into the query and submits it at once (second argument true).
     */
    public final void setupSuggestions() {
        if (this.mSearchView == null) {
            return;
        }
        this.mSearchView.setSuggestions(this.suggestions);
        this.mSearchView.setOnItemClickListener((parent, view, position, id) -> this.mSearchView.setQuery(parent.getItemAtPosition(position).toString(), true));
    }


    /**
     * Recursively lists .aop and .aop.png files. A null path searches four roots: the app's
     * storage path plus three fixed folders under /storage/emulated/0. Otherwise only the given
     * path is searched, and the storage name is carried into each recursive call. Each hit is a
     * map with the keys filepath, size (bytes), data_modified (epoch millis) and display_name, all
     * values stored as strings.
     */
    public final ArrayList<HashMap<String, String>> searchFiles(String storagename, String path, String keywords) {
        ArrayList<HashMap<String, String>> results = new ArrayList<>();
        if (this.cancelled) {
            return results;
        }
        ArrayList childlist = new ArrayList();
        if (storagename == null) {
            storagename = "";
        }
        if (keywords == null) {
            keywords = "";
        }
        String[] lowercaseKeywords = new String[0];
        if (!TextUtils.isEmpty(keywords) && !keywords.equals("*")) {
            // Keywords are lowercased and split on single spaces; a name matches if it contains
            // any one of them. For example, "Mario Kart" gives ["mario", "kart"], so "kart_8.aop"
            // is a hit.
            lowercaseKeywords = keywords.toLowerCase().split(" ");
        }
        if (path == null) {
            childlist.add(new String[]{"", StorageUtils.getStoragePath(this.context)});
            childlist.add(new String[]{"", "/storage/emulated/0/AopAop/"});
            childlist.add(new String[]{"", "/storage/emulated/0/Download/"});
            childlist.add(new String[]{"", "/storage/emulated/0/Pictures/"});
        } else {
            childlist.add(new String[]{storagename, path});
        }
        Iterator it = childlist.iterator();
        while (it.hasNext()) {
            if (this.cancelled) {
                return results;
            }
            String[] entry = (String[]) it.next();
            File fileEntry = new File(entry[1]);
            // The existence and hidden checks apply to every directory visited, because
            // subdirectories re-enter here through the recursive call, so hidden folders are never
            // descended into.
            if (fileEntry.exists() && !fileEntry.isHidden()) {
                File[] files = fileEntry.listFiles();
                // unreadable directories yield no listing
                if (files == null) {
                    continue;
                }
                int hit;
                for (File file : files) {
                    if (this.cancelled) {
                        return results;
                    }
                    if (file.isDirectory()) {
                        // The raw keywords string is passed down and split again at each level;
                        // results from subfolders are appended before the remaining files of this
                        // folder.
                        results.addAll(searchFiles(entry[0], file.getAbsolutePath(), keywords));
                    } else if (file.isFile()) {
                        String fileName = file.getName().toLowerCase();
                        boolean endswith = fileName.endsWith(".aop.png") || fileName.endsWith(".aop");
                        boolean isinclude = false;
                        // An empty keyword string or "*" means match all, so every .aop or
                        // .aop.png file is returned.
                        if (TextUtils.isEmpty(keywords) || keywords.equals("*")) {
                            isinclude = true;
                        } else {
                            for (String keyword : lowercaseKeywords) {
                                if (fileName.contains(keyword)) {
                                    isinclude = true;
                                }
                            }
                        }
                        if (endswith && isinclude) {
                            hit = 1;
                        } else {
                            hit = 0;
                        }
                        if (hit != 0) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("filepath", file.getPath());
                            hashMap.put("size", "" + file.length());
                            hashMap.put("data_modified", "" + file.lastModified());
                            hashMap.put("display_name", file.getName());
                            results.add(hashMap);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Does nothing when no user info is cached. The avatar is loaded with Glide, using the
     * launcher icon as a placeholder and caching on disk, and an empty nickname shows the
     * anonymous label instead.
     */
    public final void refreshUserProfile() {
        LoginResponse.UserInfo userInfo = (LoginResponse.UserInfo) PrefsUtils.getUserInfo();
        if (userInfo != null) {
            if (userInfo.avatar != null) {
                Glide.with(requireActivity()).load(userInfo.avatar).centerCrop()
                        .dontAnimate()
                        .placeholder(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mCircleImageView);
            }
            if (TextUtils.isEmpty(userInfo.nickname)) {
                toolbar_tv_nickname.setText(R.string.anonymous);
            } else {
                toolbar_tv_nickname.setText(userInfo.nickname);
            }
        }
    }

    /**
     * Same visibility rules as updateHint, applied to the loading overlay of this instance.
     */
    public final void setLoadingState(String loadingText, boolean show) {
        if (show) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.loadingIndicator.show();
            this.loadingText.setText(loadingText);
        } else {
            this.loadingLayout.setVisibility(View.GONE);
            this.loadingIndicator.hide();
            this.loadingText.setText("");
        }

        if (TextUtils.isEmpty(loadingText)) {
            this.loadingText.setVisibility(View.GONE);
        } else {
            this.loadingText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public final void initViews() {
        // Set before the keyword loader thread starts, because that thread reads context to find
        // the cache directory.
        this.context = getContext();
        setHasOptionsMenu(true);
        mToolbar.setTitle("");
        ((MainActivity) getActivity()).setSupportActionBar(mToolbar);
        refreshUserProfile();
        mSearchView.setVoiceSearch(false);
        mSearchView.setCursorDrawable(R.drawable.custom_cursor);
        mSearchView.setEllipsize(true);
        // Installs the still-empty suggestion array; SearchKeywordLoader calls it again on the
        // main thread once the file has been read.
        setupSuggestions();
        new Thread(new SearchKeywordLoader(this)).start();
        localGameBox = DbManager.boxStore.boxFor(LocalGameEntity.class);
        mSearchView.setOnQueryTextListener(new HomeQueryTextListener(this));
        mSearchView.setOnSearchViewListener(new HomeSearchViewListener(this));

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), context);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(pagerAdapter);
        mSlidingTab.setViewPager(mViewPager);
        mViewPager.setCurrentItem(1);
        mViewPager.addOnPageChangeListener(new HomePageChangeListener(this));
        UpdateContext updateContext = new UpdateContext(getContext());
        // AppState.updateChecked is process-wide, so the update check runs at most once per
        // process even if this fragment is recreated; it is posted 100 ms later on the current
        // thread's looper.
        if (!AppState.updateChecked) {
            AppState.updateChecked = true;
            new Handler().postDelayed(new UpdateChecker(updateContext), 100);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_home_pager;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String queryString;
        // Request 9999 carries speech recognizer results, and request 0 is the QR scan started
        // from the menu. Only the first recognized phrase is used, and the query
        // is not submitted.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            ArrayList arrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (arrayList != null && arrayList.size() > 0 && !TextUtils.isEmpty((queryString = (String) arrayList.get(0)))) {
                this.mSearchView.setQuery(queryString, false);
            }
            return;
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // Codes starting with the fixed hex prefix are server descriptors. Characters 0–19 are
            // the prefix, 20–23 hold the port in hex, and from 24 on each group of 8 hex digits is
            // an IPv4 address, two digits per octet. For example, "1F90" gives port 8080 and
            // "C0A80105" gives 192.168.1.5.
            String scanresult = data.getExtras().getString(Intents.Scan.RESULT);
            if (scanresult.startsWith("414f50414f502e434f4d")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
                builder.setTitle(R.string.qrcode_parsed);
                // The user confirms before anything happens; OK parses the descriptor and Cancel
                // just closes the dialog.
                builder.setMessage(getString(R.string.parse_server_from_this_code, scanresult));

                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    String serverIp = null;
                    ConnectivityManager connectivityManager = (ConnectivityManager) HomePageFragment.this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The address is only resolved when
                    // on Wi-Fi; on any other network, pressing OK does nothing.
                    boolean contains = connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null ? false : connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
                    if (contains) {
                        // A code shorter than 24 characters or with a non-hex digit holds no port and address.
                        if (!scanresult.matches("\\p{XDigit}{24,}")) {
                            ToastUtils.show(R.string.parse_server_from_qrcode_fail);
                            return;
                        }
                        WifiManager wifiManager = (WifiManager) HomePageFragment.this.context.getSystemService(Context.WIFI_SERVICE);
                        wifiManager.getWifiState();

                        int ip = wifiManager.getConnectionInfo().getIpAddress();
                        String localip = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
                        int port = Integer.parseInt(scanresult.substring(20, 24), 16);
                        String readyParameter = scanresult.substring(24);
                        int k = 0;
                        contains = false;
                        // each 8 hex digits hold one IPv4 address; take the first one in the local /24 network
                        while (k + 8 <= readyParameter.length()) {
                            String ipstr = readyParameter.substring(k, k + 8);
                            String[] netip = localip.split("\\.");
                            String matchedIp = null;
                            // Only the first three octets are compared with the local address; the
                            // fourth octet always comes from the code.
                            if (Integer.parseInt(netip[0]) == Integer.parseInt(ipstr.substring(0, 2), 16) && Integer.parseInt(netip[1]) == Integer.parseInt(ipstr.substring(2, 4), 16) && Integer.parseInt(netip[2]) == Integer.parseInt(ipstr.substring(4, 6), 16)) {
                                matchedIp = netip[0] + "." + netip[1] + "." + netip[2] + "." + Integer.parseInt(ipstr.substring(6, 8), 16);
                            }
                            if (matchedIp != null) {
                                contains = true;
                                serverIp = matchedIp;
                                break;
                            }
                            k += 8;
                        }
                        if (!contains) {
                            ToastUtils.show(R.string.parse_server_from_qrcode_fail);
                        } else {
                            Activity activity = HomePageFragment.this.getActivity();
                            Intent intent = new Intent(activity, AddLocalGameActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_GAME_URL", "http://" + serverIp + ":" + port + "/");
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
                Dialog dialog = builder.create();
                // Touching outside does not dismiss the dialog, so the user has to choose one of
                // the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (UrlUtils.isUrl(scanresult)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
                builder.setTitle(R.string.qrcode_parsed);
                builder.setMessage(getString(R.string.parsed_url_from_qr_code, scanresult));

                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    Activity activity = HomePageFragment.this.getActivity();
                    Intent intent = new Intent(activity, AddLocalGameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_GAME_URL", scanresult);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                });
                builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // For unrecognized codes, OK opens the feedback screen prefilled with the device
                // UUID, the scanned text, the displayed message, the build brand, model and OS
                // release, and the app version.
                String msg = getString(R.string.i_dont_know_this_qrcode, scanresult);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
                builder.setTitle(R.string.notice_title).setMessage(msg)
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                            FeedbackInfo.Bean bean = new FeedbackInfo.Bean(0, 1, PrefsUtils.getString("DEVICE_UUID", ""),
                                    "", HomePageFragment.this.getString(R.string.feedback_msg),
                                    scanresult, msg, 0, 0, 0, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, AppInfo.getVersion());
                            FeedbackMsgActivity.start(HomePageFragment.this.getActivity(), bean);
                        }).setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss());
                builder.show();
            }
        }
        // Reached for every request code except a successful 9999 result, which returns above
        // before calling super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps items added by the activity or by an earlier inflation from
        // appearing twice.
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);
        this.gamepadMenuItem = menu.findItem(R.id.id_action_gamepad);
        this.qrScanMenuItem = menu.findItem(R.id.id_action_qrscan);
        this.addMenuItem = menu.findItem(R.id.id_action_add);
        MenuItem menuItem = menu.findItem(R.id.id_action_search);
        this.searchMenuItem = menuItem;
        // Binding the search item to MaterialSearchView lets the search view open when the item is
        // tapped.
        this.mSearchView.setMenuItem(menuItem);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {


        switch (menuItem.getItemId()) {
            case R.id.id_action_add:
                // The add action is chosen by comparing the current tab's title with string
                // resources, not by index; on a tab with any other title it does nothing.
                int currentTab = mSlidingTab.getCurrentTab();
                if (this.pagerAdapter.titles[currentTab].equals(getString(R.string.section_local_game))) {
                    startActivity(new Intent(getActivity(), AddLocalGameActivity.class));
                } else if (this.pagerAdapter.titles[currentTab].equals(getString(R.string.section_node))) {
                    AddNodeActivity.start(getActivity(), null, null);
                }
                break;
            case R.id.id_action_gamepad:
                Activity activity = getActivity();
                Intent intent = new Intent(activity, InputControlSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                break;
            case R.id.id_action_im:
                // onPrepareOptionsMenu hides this item every time the menu is prepared.
                Intent imIntent = new Intent(requireActivity(), com.ixlerio.im.ui.activity.MainActivity.class);
                imIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // 将已存在的 MainActivity 移到前台，防止重复入栈

                startActivity(imIntent);
                break;
            case R.id.id_action_qrscan:
                // scanning needs the camera and storage permissions
                FragmentActivity fragmentActivity = requireActivity();
                String[] permissions = ScanPermissionHelper.PERMISSIONS;
                // With all permissions already granted, the scanner starts at once under request
                // code 0, which onActivityResult handles.
                if (PermissionUtils.hasSelfPermissions(fragmentActivity, permissions)) {
                    Intent scanIntent = new Intent(getActivity(), CaptureActivity.class);
                    scanIntent.setAction(Intents.Scan.ACTION);
                    scanIntent.putExtra("SAVE_HISTORY", true);
                    startActivityForResult(scanIntent, 0);
                    break;
                }
                // If the system advises a rationale, a dialog explains the request and forwards
                // the user's choice to the ScanPermissionRequest through ButtonClickListener with
                // codes 4 and 5.
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                    ScanPermissionHelper.ScanPermissionRequest request = new ScanPermissionHelper.ScanPermissionRequest(this);
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                            .setTitle(R.string.permission_request)
                            .setMessage(R.string.permission_storage_camera_rationale_1)
                            .setPositiveButton(R.string.allow, new ButtonClickListener(request, 4))
                            .setNegativeButton(R.string.deny, new ButtonClickListener(request, 5)).show();
                    break;
                }
                // Request code 8 is matched in onRequestPermissionsResult.
                requestPermissions(permissions, 8);
                break;
            default:
                break;
        }
        // The super result is returned for every item, including the ones handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.id_action_im).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, the scanner is started exactly as in the direct path of
        // onOptionsItemSelected. A denial with no rationale to show gets the "never ask again"
        // toast; any other denial gets the plain denied toast.
        if (requestCode == 8) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setAction(Intents.Scan.ACTION);
                intent.putExtra("SAVE_HISTORY", true);
                startActivityForResult(intent, 0);
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, ScanPermissionHelper.PERMISSIONS)) {
                Toast.makeText(getActivity(), R.string.permission_storage_camera_never_ask_again, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onResume() {
        // Another screen sets these AppState fields when it removes a game. The flag is reset
        // first so the removal is applied once, and the first equal game is dropped from gameList.
        if (AppState.gameRemoved) {
            AppState.gameRemoved = false;
            if (AppState.removedGame != null) {
                for (ScannedGame game : (ArrayList<ScannedGame>) this.gameList) {
                    if (game.equals(AppState.removedGame)) {
                        this.gameList.remove(game);
                        this.recyclerView.getAdapter().notifyDataSetChanged();
                        // Leaving the for-each right after remove keeps its iterator from being
                        // advanced over a modified list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                AppState.removedGame = null;
            }
        }
        refreshUserProfile();
        super.onResume();
    }

    /**
     * Bound by ButterKnife to a view click; the drawer is toggled only when the host is a
     * MainActivity.
     */
    @OnClick({2131297429})
    public void toggleDrawer() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).toggleDrawer();
        }
    }

    public final void closeSearch() {
        this.mSearchView.closeSearch();
    }

    public final boolean isSearchOpen() {
        return this.mSearchView.isSearchOpen();
    }

    /**
     * One search history entry: a mutable count, the keyword text and a timestamp in epoch
     * milliseconds. It is an inner class, so instances need an enclosing fragment, as in
     * fragment.new SearchKeyword(...).
     */
    public final class SearchKeyword {
        public int count;
        public final String keyword;
        public final long timestamp;

        public SearchKeyword(int count, String keyword, long timestamp) {
            this.count = count;
            this.keyword = keyword;
            this.timestamp = timestamp;
        }

        @Override
        public final String toString() {
            return "SearchKeyword{count=" + this.count + ", keyword='" + this.keyword + '\'' + ", timestamplong=" + this.timestamp + '}';
        }
    }


}
