/*
 * Keeps a notebook of password strings, one per line in password.bok under the app's private files
 * directory, and lists them in a RecyclerView. initData reads the file and passes the list to
 * PasswordLoadAction on the main thread. The toolbar menu opens either the add dialog or an
 * operations list handled by NotebookDialogClickListener. Adding appends one line to the file;
 * editing and importing rewrite the whole file through saveToFile, and a save-as writes a copy to
 * the export directory. The entries live in static fields shared by every instance, and adapter
 * must be set before any dialog changes them.
 */
package com.ixlerio.app.module.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PasswordAdapter;

import base.BaseActivity;

import com.ixlerio.app.R;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.google.android.material.textfield.TextInputLayout;

import handlers.NoticeClickListener;
import app.setting.handlers.NotebookDialogClickListener;
import app.setting.handlers.StoragePermissions;

import common.ErrorAction;

import util.DisplayUtils;
import util.FileUtils2;
import util.StorageUtils;
import util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@RuntimePermissions
public class SetPasswordNotebookActivity extends BaseActivity {
    // Bound by the hand-written SetPasswordNotebookActivity_ViewBinding.
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    public PasswordAdapter adapter;

    public SetPasswordNotebookActivity activity;
    /**
     * Current entries in display order. Being static, one list is shared by all instances and by
     * the listeners that reach it through the activity; import replaces it with a new list rather
     * than changing it in place.
     */
    public static List<String> passwords = new ArrayList<>();
    /**
     * Private UTF-8 store with one entry per line; set in initData, or in the add path if it is
     * still null there.
     */
    public static File passwordFile;
    public static File recentFile;
    /**
     * Read from password_recent.bok only on the add path, and only while it is still empty.
     */
    public static List<String> recentPasswords = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SetPasswordNotebookActivity.class));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void initData(Bundle savedInstanceState) {
        // Kept so dialogs and listeners can use this instance as their Context.
        activity = this;
        passwordFile = new File(getFilesDir(), "password.bok");

        // Stays empty when the file is absent or the read fails, so the load action always gets a
        // list and never null.
        List<String> list = new ArrayList<>();
        if (passwordFile.exists()) {
            try {
                list = FileUtils.readLines(passwordFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file is already read above, before the Observable exists, so just() only emits that
        // finished list. subscribeOn and observeOn move the delivery to the main thread, and
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        Observable.just(list).compose(this.<List<String>>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new PasswordLoadAction(this),
                new ErrorAction(27));

    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_password_notebook;
    }

    @Override
    public final void setupToolbar() {
        mToolbar.setTitle(R.string.password2);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_password_notebook, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add: {
                // A null alias selects the add branch of showPasswordDialog.
                showPasswordDialog(null);
                return true;
            }
            case R.id.attach_file: {
                // Shows the file operations; the chosen index goes to NotebookDialogClickListener.
                String[] arrayString = DisplayUtils.getStringArray(activity, R.array.password_notebook_operation);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_DayNight));
                builder.setItems(arrayString, new NotebookDialogClickListener(this));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared add and edit dialog. A null or empty oldAlias adds a new entry; any other value
     * renames the first entry equal to oldAlias.
     */
    public final void showPasswordDialog(String oldAlias) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_archive_passwords, null, false);
        TextInputLayout textInputLayout = contentView.findViewById(R.id.text_input_end_icon);
        EditText editText = contentView.findViewById(android.R.id.text1);
        textInputLayout.setHint(R.string.input_new_filename);
        if (!TextUtils.isEmpty(oldAlias)) {
            editText.setText(oldAlias);
        }

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_DayNight))
                .setView(contentView)
                .setPositiveButton(R.string.official_accounts, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // The listener is attached after show() because getButton returns null before then.
        // Replacing the builder's listener stops the dialog from closing by itself, so invalid
        // input leaves it open until dismiss is called.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newAlias = editText.getText().toString();
                // Checks run in order: empty text, unchanged text, then an existing duplicate.
                // Only the first two keep the dialog open with an error; a duplicate shows a toast
                // and the dialog still dismisses.
                if (TextUtils.isEmpty(newAlias)) {
                    textInputLayout.setError(activity.getString(R.string.password_cannot_be_same));
                } else if (newAlias.equals(oldAlias)) {
                    textInputLayout.setError(activity.getString(R.string.changed_nothing));
                } else {
                    if (passwords.size() > 0 && passwords.contains(newAlias)) {
                        ToastUtils.showResource(R.string.password_changed);
                    } else {
                        if (TextUtils.isEmpty(oldAlias)) {
                            // The new entry goes at the end, so its position is the old size: with
                            // 4 entries it lands at index 4, which is also where the list scrolls.
                            int position = passwords.size();
                            passwords.add(newAlias);
                            adapter.notifyItemInserted(position);
                            mRecyclerView.scrollToPosition(position);

                            Context context = SetPasswordNotebookActivity.this.activity;
                            if (passwords.isEmpty()) {
                                if (passwordFile == null)
                                    passwordFile = new File(context.getFilesDir(), "password.bok");
                                if (passwordFile.exists()) {
                                    try {
                                        passwords = FileUtils.readLines(passwordFile, StandardCharsets.UTF_8);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (recentPasswords.isEmpty()) {
                                if (recentFile == null)
                                    recentFile = new File(context.getFilesDir(), "password_recent.bok");
                                if (recentFile.exists()) {
                                    try {
                                        recentPasswords = FileUtils.readLines(recentFile, StandardCharsets.UTF_8);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Appends just the new line (append flag true) instead of rewriting
                            // the whole file as saveToFile does.
                            try {
                                FileUtils.writeLines(passwordFile, StandardCharsets.UTF_8.name(), Collections.singletonList(newAlias), true);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showMessage(context.getString(R.string.password_old_incorrect, e));
                            }
                            updateTitle(passwords.size());
                        } else {
                            // Replaces the first entry equal to oldAlias. The whole file is then
                            // rewritten, because an edited line cannot simply be appended.
                            int index = passwords.indexOf(oldAlias);
                            passwords.set(index, newAlias);
                            adapter.notifyItemChanged(index);
                            saveToFile(false);
                        }
                    }

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * true writes the full list to password.bok in the export directory and shows its path; false
     * rewrites the private file. Both overwrite their target, and a failed write shows a toast
     * with the exception text.
     */
    public final void saveToFile(boolean isSaveAs) {
        try {
            if (isSaveAs) {
                File externalFile = new File(FileUtils2.getExportDirectory(), "password.bok");
                FileUtils.writeLines(externalFile, StandardCharsets.UTF_8.name(), passwords);
                ToastUtils.showMessage(getString(R.string.exported_to, externalFile));
            } else {
                FileUtils.writeLines(passwordFile, StandardCharsets.UTF_8.name(), passwords);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showMessage(getString(R.string.password_old_incorrect, e));
        }
    }

    /**
     * Appends the count to the base title, so 5 entries show the title followed by " (5)".
     */
    public final void updateTitle(int count) {
        mToolbar.setTitle(getString(R.string.password2) + " (" + count + ")");
    }


    /**
     * 将别的文件中读取的字符串导入原有字符串, 并避免重复
     */
    public final void importPasswords(List<String> readLines) {
        // Null and blank lines are removed from the caller's list in place, so readCount counts only
        // non-blank lines.
        Iterator<String> it = readLines.iterator();
        while (it.hasNext()) {
            String line = it.next();
            if (line == null || line.trim().isEmpty()) {
                it.remove();
            }
        }
        // Worked example: passwords [a, b] and read lines [a, "", b, c] leave [a, b, c] once the
        // blank line is removed, so readCount is 3. The set keeps the existing entries first and
        // drops repeats, giving [a, b, c].
        int oldCount = passwords.size();
        int readCount = readLines.size();
        // Repeats inside the read lines themselves are dropped too, and they count among the
        // skipped entries.
        Set<String> set = new LinkedHashSet<>();
        set.addAll(passwords);
        set.addAll(readLines);
        // This new list replaces the static one, so the adapter is pointed at it below before it
        // is notified.
        passwords = new ArrayList<>(set);

        int newCount = passwords.size();
        int changed = newCount - oldCount;
        adapter.items = passwords;
        // New entries can only be appended, so the inserted range starts at oldCount. In the
        // example, oldCount=2 and changed=1.
        adapter.notifyItemRangeInserted(oldCount, changed);
        // The merged list is written in full to the private file.
        saveToFile(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_DayNight));
        builder.setTitle(R.string.notice_msg_add_node);
        // Arguments: lines read, entries added, duplicates skipped and final total. The
        // example gives 3, 1, 2, 3.
        builder.setMessage(getString(R.string.import_from_file, readCount, changed, oldCount + readCount - newCount, newCount));
        builder.setPositiveButton(R.string.official_accounts, new NoticeClickListener(this));
        builder.show();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public final void openFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        // The picker is rooted at /sdcard, so the storage path's /storage/emulated/0/ prefix is
        // rewritten to /sdcard/ to keep the starting folder under that root.
        properties.offset = new File(StorageUtils.getStoragePath(activity).replace("/storage/emulated/0/", "/sdcard/"));
        properties.extensions = new String[]{"password.bok", ".bok"};
        properties.show_hidden_files = false;
        FilePickerDialog dialog = new FilePickerDialog(activity, properties, android.R.style.Theme_DeviceDefault_DayNight);
        dialog.setTitle(getString(R.string.select_language, "*.bok"));
        // In single mode only files[0] is used. The file is read synchronously inside this
        // callback, and a read error shows import_failed and imports nothing.
        dialog.setDialogSelectionListener(files -> {
            //files is the array of the paths of files selected by the Application User.
            String path = files[0];
            File file = new File(path);
            try {
                List<String> readLines = FileUtils.readLines(file, StandardCharsets.UTF_8);
                importPasswords(readLines);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.show(R.string.import_failed);
            }
        });
        dialog.show();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11 is handled. If every permission is granted the picker opens. A
        // refusal for which the system will no longer show a rationale, such as after "don't ask
        // again", shows the denied toast; any other refusal shows the rationale toast.
        if (requestCode == 11) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                openFilePicker();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, StoragePermissions.storagePermissions)) {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_storage_camera_rationale_1, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
