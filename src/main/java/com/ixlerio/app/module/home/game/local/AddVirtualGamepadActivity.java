/*
 * Lets the user add or edit a virtual gamepad entry. start packs an existing entry, its list
 * position and the list size into intent extras. initData fills the form from those extras, then
 * builds one display name per input control profile and marks the profile the entry already uses.
 * onClick keeps the switch in sync, opens a single-choice profile dialog, and on submit checks the
 * input and publishes the entry through AppState before finishing. The fields gamepad, profiles,
 * profileNames and selectedIndex are written in initData and read later in onClick.
 */
package com.ixlerio.app.module.home.game.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import controls.InputControlManager;

import util.StorageUtils;
import util.ToastUtils;

import state.AppState;

import base.BaseActivity;

import handlers.DismissClickListener;

import java.util.ArrayList;

/***
 * 创建虚拟手柄的界面
 */
public class AddVirtualGamepadActivity extends BaseActivity {

    /**
     * Bundle keys shared by start, which writes them, and initData, which reads them back.
     */
    private static final String EXTRA_LOCAL_GAME_PATCH_GROUP = "EXTRA_LOCAL_GAME_PATCH_GROUP";
    private static final String EXTRA_LOCAL_GAME_PATCH_POSITION = "EXTRA_LOCAL_GAME_PATCH_POSITION";
    private static final String EXTRA_LOCAL_GAME_PATCH_SIZE = "EXTRA_LOCAL_GAME_PATCH_SIZE";

    /**
     * Set to this in initData and used there as the context for InputControlManager and
     * StorageUtils.
     */
    public AddVirtualGamepadActivity activity;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.layout_virtual_gamepad)
    RelativeLayout layout_virtual_gamepad;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.tv_virtual_gamepad)
    TextView tv_virtual_gamepad;
    @BindView(R.id.et_sort)
    EditText et_sort;
    @BindView(R.id.et_author)
    EditText et_author;
    @BindView(R.id.et_title)
    EditText et_title;
    @BindView(R.id.et_description)
    EditText et_description;
    @BindView(R.id.sw)
    Switch sw;

    /**
     * Null in add mode. When set, it switches the toolbar title and the button text, and on submit
     * it marks AppState as modified.
     */
    public GameInputControlEntity gamepad;

    /**
     * Index-aligned with profiles: dialog item i names profiles.get(i), so a dialog index can be
     * used directly as selectedIndex.
     */
    public String[] profileNames;

    /**
     * Mirrors the switch; in edit mode initData copies it from the entry.
     */
    public boolean enabled = false;
    /**
     * A value of -1 means no profile is chosen, and submit stops with a toast. initData moves it
     * off -1 only when the edited entry's profileId matches a listed profile.
     */
    public int selectedIndex = -1;

    public String author = "";
    public String title = "";
    public String description = "";
    public int sort = 0;

    /**
     * Stays -1 in add mode; only edit mode reads the real position from the extras.
     */
    public int position = -1;

    /**
     * Passing a null gamepad opens the screen in add mode. Position is only read back in edit
     * mode, and size is only read in add mode.
     */
    public static void start(Activity activity, GameInputControlEntity gamepad, int position, int size) {
        Intent intent = new Intent(activity, AddVirtualGamepadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LOCAL_GAME_PATCH_GROUP, gamepad);
        bundle.putInt(EXTRA_LOCAL_GAME_PATCH_POSITION, position);
        bundle.putInt(EXTRA_LOCAL_GAME_PATCH_SIZE, size);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_add_virtual_gamepad;
    }

    @Override
    public final void initToolbar() {
        if (gamepad != null) {
            mToolbar.setTitle(R.string.edit_virtual_gamepad);
        } else {
            mToolbar.setTitle(R.string.add_virtual_gamepad);
        }
        this.setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, so leaving this way writes nothing to AppState.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initData(Bundle savedInstanceState) {
        activity = this;

        // Add-mode defaults are set first; the edit branch below overwrites them when an entry was
        // passed.
        sw.setChecked(enabled);

        et_sort.setText(String.valueOf(0));
        et_author.setText("");
        et_title.setText("");
        et_description.setText("");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Object gamepadExtra = extras.getSerializable(EXTRA_LOCAL_GAME_PATCH_GROUP);
            if (gamepadExtra instanceof GameInputControlEntity) {
                gamepad = (GameInputControlEntity) gamepadExtra;
            }

            if (gamepad != null) {
                btn_submit.setText(R.string.edit);

                // Read only in edit mode, so the position extra is ignored when adding.
                position = extras.getInt(EXTRA_LOCAL_GAME_PATCH_POSITION);

                enabled = gamepad.enabled;
                sw.setChecked(enabled);

                et_sort.setText("" + gamepad.sort);
                et_author.setText(gamepad.author);
                et_title.setText(gamepad.title);
                et_description.setText(gamepad.description);
            } else {
                // Proposes a sort value one step of ten past the current list. For example, with 3
                // existing entries this gives (3 + 1) * 10 = 40. A missing extra reads as 0, which
                // gives 10.
                int size = extras.getInt(EXTRA_LOCAL_GAME_PATCH_SIZE);
                et_sort.setText(String.valueOf((size + 1) * 10));
            }
        }

        profiles = new InputControlManager(activity).getProfiles();
        // A profile whose id appears in the default list gets a prefix built from its 1-based
        // place there. An id at index 1 is formatted with 2.
        ArrayList<Integer> defaultProfileIds = StorageUtils.getDefaultProfileIds(activity);
        ArrayList<String> profileNameList = new ArrayList<>();
        for (int i = 0, size = profiles.size(); i < size; ++i) {
            InputControlProfile profile = profiles.get(i);
            String profileName = profile.name;
            int profileId = profile.id;
            if (defaultProfileIds.contains(profileId)) {
                int pos = defaultProfileIds.indexOf(profileId);
                profileName = getString(R.string.default_profile, pos + 1) + " " + profileName;
            }
            profileNameList.add(profileName);
            // The check runs inside the loop over all profiles, so if several profiles share the
            // matching id, the last one sets the selection and the label.
            if (gamepad != null && gamepad.profileId == profileId) {
                selectedIndex = i;
                tv_virtual_gamepad.setText(profileName);
            }
        }

        // The list is built in the same order as profiles, which keeps the index alignment the
        // dialog depends on.
        profileNames = profileNameList.toArray(new String[0]);
    }

    /**
     * Replaced wholesale in initData. Until then it is empty, and submit refuses to save.
     */
    public ArrayList<InputControlProfile> profiles = new ArrayList<>();

    @OnClick({R.id.sw, R.id.layout_virtual_gamepad, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sw:
                // Reads the switch after the tap has toggled it, so enabled holds the new state.
                enabled = sw.isChecked();
                break;
            case R.id.btn_submit:
                // The empty check runs on the title with its line breaks stripped, as it is saved.
                if (TextUtils.isEmpty(et_title.getText().toString().replace("\n", ""))) {
                    et_title.requestFocus();
                    et_title.setError(getString(R.string.virtual_gamepad_title_can_not_be_empty));
                    return;
                }

                if (gamepad != null) {
                    // Edit mode records the edited row's position, so the opener can tell a
                    // replacement from a new entry.
                    AppState.isGamepadModified = true;
                    AppState.gamepadPosition = position;
                }

                String sortStr = et_sort.getText().toString();
                // Only plain digit strings are parsed. Empty text or a leading minus sign falls
                // back to 0; a number past the int range becomes the largest int.
                if (sortStr.matches("\\d+")) {
                    // For example, "12" becomes 12, while "99999999999" is clamped to 2147483647.
                    // Parsing as a double avoids the overflow that Integer.parseInt would throw.
                    sort = (int) Math.min(Double.parseDouble(sortStr), Integer.MAX_VALUE);
                } else {
                    sort = 0;
                }
                author = et_author.getText().toString();
                // Newlines are stripped here as well, so the saved title matches the text that
                // passed the empty check.
                title = et_title.getText().toString().replace("\n", "");
                description = et_description.getText().toString();

                // The chosen profile's id, not its display name, is stored in the entry.
                if (selectedIndex == -1) {
                    ToastUtils.show(R.string.no_input_control_profile_selected);
                    return;
                }
                if (profiles.isEmpty()) {
                    ToastUtils.show(R.string.no_input_control_profile_available);
                    return;
                }
                // The result is handed back through AppState rather than an activity result, so
                // the opener has to read currentGamepad after this screen finishes.
                AppState.currentGamepad = new GameInputControlEntity(enabled, sort, profiles.get(selectedIndex).id, author, title, description);
                finish();
                break;
            case R.id.layout_virtual_gamepad:
                // The dialog uses the device-default dialog theme. When selectedIndex is -1, no
                // item starts checked.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddVirtualGamepadActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.game_virtual_gamepad_select));
                // Picked items go to ProfileChoiceListener, which is built with this activity.
                builder.setSingleChoiceItems(profileNames, selectedIndex, new ProfileChoiceListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener());
                builder.show();
                break;
            default:
                break;
        }
    }
}
