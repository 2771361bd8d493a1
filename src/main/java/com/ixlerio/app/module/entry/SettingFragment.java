package com.ixlerio.app.module.entry;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.module.common.AppIntroduceActivity;
import com.ixlerio.app.module.setting.GestureSettingActivity;
import com.ixlerio.app.module.setting.GrantQQActivity;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;
import com.ixlerio.app.module.setting.UISettingActivity;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import util.AppInfo;
import util.LocaleUtils;
import util.PermissionConstants;
import util.PrefsUtils;
import util.StorageUtils;

import app.crash.UpdateChecker;
import app.crash.UpdateContext;

import app.settings.FilePickerListener;
import app.settings.NavigationClickListener;
import app.settings.NodeSelectListener;

import handlers.CancelClickListener;

import state.AppState;

import prefs.PrefsManager;

import base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * Settings screen. Each row and switch is handled in onClick; the language list is built locally
 * on every API, and used for the dialog below API 33 or when the system's page cannot be opened.
 */
@RuntimePermissions
public class SettingFragment extends BaseFragment {
    public static final int UNUSED_CODE=0;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.app_version_name)
    TextView app_version_name;
    @BindView(R.id.tv_node)
    TextView tv_node;
    @BindView(R.id.tv_language)
    TextView tv_language;
    @BindView(R.id.rl_node_select)
    RelativeLayout rl_node_select;
    @BindView(R.id.sw_handle_save)
    Switch sw_handle_save;
    @BindView(R.id.sw_auto_scan_language)
    Switch sw_auto_scan_translation;
    public int viewsReady=0;
    public int nodeIndex=0;
    public String[] languageNames;
    public int languageIndex=0;
    /**
     * Insertion order is kept, so an index in languageNames matches the same entry here. The first
     * entry is system default, mapped to an empty locale list.
     */
    public LinkedHashMap<String, LocaleListCompat> languageLocales;
    public FragmentActivity hostActivity;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void setupViews() {
        mToolbar.setTitle(getString(R.string.item_settings));
        mToolbar.setNavigationIcon(R.drawable.action_button_back_pressed_light);
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this,6));
        app_version_name.setText(getString(R.string.version_template_medium, getString(R.string.app_name),
                AppInfo.getVersionName(getAppContext())));
        hostActivity = (FragmentActivity) getActivity();
        viewsReady = 1;
        rl_node_select.setVisibility(View.GONE);
        // API 33 and later keep the per-app language in the system, so the label is derived from
        // it. An empty application locale list means the app follows the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (LocaleUtils.getApplicationLocales().isEmpty()) {
                tv_language.setText(R.string.app_language_system_default);
            } else {
                tv_language.setText(java.util.Locale.getDefault().getDisplayName());
            }
        }
        // The list is built on every API: from 33 on it backs the in-app dialog used when the
        // system's page cannot be opened.
        {
            LinkedHashMap<String, LocaleListCompat> locales=new LinkedHashMap<String, LocaleListCompat>();
            ArrayList<String> languages = new ArrayList<>();
            // Takes the first attribute of each <locale> element, so attribute order in that
            // file matters. A parse error keeps whatever tags were read before it.
            try (XmlResourceParser parser = getResources().getXml(R.xml.locales_config)) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && Objects.equals(parser.getName(), "locale")) {
                        languages.add(parser.getAttributeValue(0));
                    }
                    parser.next();
                }
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // Joins the tags with commas, for example ["en", "fr"] becomes "en,fr".
            final StringBuilder builder = new StringBuilder();
            Iterator<String> it = languages.iterator();
            if (it.hasNext()) {
                while(true) {
                    builder.append(it.next());
                    if (!it.hasNext()) {
                        break;
                    }
                    builder.append(",");
                }
            }
            final LocaleListCompat appLocales = LocaleListCompat.forLanguageTags(builder.toString());
            locales.put(getString(R.string.app_language_system_default), LocaleListCompat.getEmptyLocaleList());
            for (int i = 0, len = appLocales.size(); i < len; i++) {
                final Locale appLocale = appLocales.get(i);
                // Each label is the locale's name in its own language, so it does not change with
                // the UI language. Two tags with the same display name would leave only the later
                // entry.
                locales.put(appLocale.getDisplayName(appLocale), LocaleListCompat.forLanguageTags(appLocale.toLanguageTag()));
            }
            languageLocales=locales;
            languageNames=languageLocales.keySet().toArray(new String[0]);
            // The saved value is a display name from slot 6. The match ignores case, the last
            // match wins, and no match leaves languageIndex unchanged (0 on first use).
            String currentLanguageName=PrefsManager.getInstance(hostActivity).getString(PrefsManager.SLOT_LANGUAGE,"");
            int idx=0;
            for(String languageName:languageNames){
                if(currentLanguageName.equalsIgnoreCase(languageName)){
                    languageIndex=idx;
                }
                idx++;
            }
            if(languageIndex<0){
                languageIndex=0;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                tv_language.setText(languageNames[languageIndex]);
            }
        }
        // Defaults: HANDLE_SAVE on, AUTO_SCAN_LANGUAGE off.
        boolean isHandleSave=PrefsUtils.getBoolean("HANDLE_SAVE",true);
        sw_handle_save.setChecked(isHandleSave);
        boolean isAutoScanLanguage=PrefsUtils.getBoolean("AUTO_SCAN_LANGUAGE",false);
        sw_auto_scan_translation.setChecked(isAutoScanLanguage);
    }

    /**
     * Relies on languageNames and languageLocales filled by setupViews.
     */
    public final void showLanguageDialog() {
        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(),android.R.style.Theme_DeviceDefault_DayNight));
        builder.setTitle(getString(R.string.app_language_dialog_title));
        builder.setSingleChoiceItems(languageNames, languageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                languageIndex = which;
                String languageName = languageNames[languageIndex];
                tv_language.setText(languageName);
                LocaleListCompat locales = languageLocales.get(languageName);
                if (locales != null) {
                    // The display name is stored rather than the tag, so renaming labels breaks
                    // the match in setupViews. Setting application locales may recreate the
                    // activity.
                    PrefsManager.getInstance(hostActivity).putString(PrefsManager.SLOT_LANGUAGE,languageName);
                    LocaleUtils.setApplicationLocales(locales);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),new CancelClickListener());
        builder.show();
    }

    @OnClick({R.id.layout_grant_qq_app,R.id.layout_update,R.id.layout_about_app,R.id.rl_node_select,R.id.layout_ui,R.id.layout_gesture,R.id.layout_input_control,R.id.layout_password_notebook,R.id.layout_root_path,R.id.rl_language_select,R.id.sw_handle_save,R.id.sw_auto_scan_language})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sw_auto_scan_language:
                // Switches store their new checked state on each click.
                PrefsUtils.putBoolean("AUTO_SCAN_LANGUAGE",sw_auto_scan_translation.isChecked());
                break;
            case R.id.sw_handle_save:
                PrefsUtils.putBoolean("HANDLE_SAVE",sw_handle_save.isChecked());
                break;
            case R.id.layout_grant_qq_app: {
                GrantQQActivity.start(getActivity());
                break;
            }
            case R.id.layout_about_app:
                startActivity(new Intent(getActivity(), AppIntroduceActivity.class));
                break;
            case R.id.rl_language_select:
                // API 33 and later open the system per-app language page. If that intent fails,
                // the in-app dialog is used instead.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                    try {
                        Intent intent =
                                new Intent(
                                        Settings.ACTION_APP_LOCALE_SETTINGS,
                                        Uri.fromParts("package", hostActivity.getPackageName(), null));
                        startActivity(intent);
                    }
                    catch (Exception e){
                        showLanguageDialog();
                    }
                }
                else {
                    showLanguageDialog();
                }
                break;
            case R.id.rl_node_select: {
                android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(),android.R.style.Theme_DeviceDefault_DayNight));
                builder.setTitle(getString(R.string.node_select));
                builder.setSingleChoiceItems((CharSequence[]) null, nodeIndex, new NodeSelectListener(this));
                builder.setNegativeButton(getString(R.string.cancel),new CancelClickListener());
                builder.show();
                break;
            }
            case R.id.layout_ui: {
                UISettingActivity.start(getActivity());
                break;
            }
            case R.id.layout_update: {
                UpdateContext updateContext=new UpdateContext(getContext());
                updateContext.updating=true;
                // The global flag blocks a second check while one is in progress. It is set before
                // posting, so repeated taps within the 100 ms delay are also ignored.
                if(AppState.updateInProgress){
                    break;
                }else{
                    AppState.updateInProgress=true;
                    new Handler().postDelayed(new UpdateChecker(updateContext),100);
                }

            }
            break;
            case R.id.layout_root_path: {
                FragmentActivity activity = requireActivity();
                // Without the permissions, this only requests them with code 15. The user has to
                // tap the row again to get the picker.
                if(PermissionUtils.hasSelfPermissions(activity, PermissionConstants.REQUIRED_PERMISSIONS)){
                    DialogProperties properties = new DialogProperties();
                    properties.selection_mode = DialogConfigs.SINGLE_MODE;
                    properties.selection_type = DialogConfigs.DIR_SELECT;
                    properties.root = new File("/sdcard");
                    properties.error_dir = new File("/sdcard");
                    // Opens the picker at the current root path, rewritten to lie under the picker
                    // root. For example, "/storage/emulated/0/Games/x" becomes "/sdcard/Games/x".
                    // A path without the trailing slash after "0" is left unchanged.
                    properties.offset = new File(StorageUtils.getRootPath(getContext()).replace("/storage/emulated/0/", "/sdcard/"));
                    properties.show_hidden_files = false;
                    FilePickerDialog dialog = new FilePickerDialog(getContext(), properties, android.R.style.Theme_DeviceDefault_DayNight);
                    dialog.setTitle(R.string.set_game_main_path);
                    dialog.setDialogSelectionListener(new FilePickerListener(this));
                    dialog.show();
                }else{
                    requestPermissions(PermissionConstants.REQUIRED_PERMISSIONS, 15);
                }

                break;
            }

            case R.id.layout_gesture: {
                GestureSettingActivity.start(getActivity());
                break;
            }
            case R.id.layout_input_control: {
                InputControlSettingActivity.start(getActivity());
                break;
            }
            case R.id.layout_password_notebook: {
                SetPasswordNotebookActivity.start(getActivity());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
