/*
 * Lets the user pick a gallery image, shrink or crop it to a small WebP file, and submit it as an
 * avatar. The launching intent chooses one of three paths: keep it locally in the app's external
 * files, upload it to a node's API for a node sync, or upload it to the main service with the
 * stored login uid and sid. onActivityResult turns the pick into a file path, either directly
 * through compressImage or after a square UCrop crop whose result returns through the same method.
 * The submit branch of onClick reads that path, and every validation failure re-enables the submit
 * button and shows a message in tv_error.
 */
package com.ixlerio.app.module.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;
import com.ixlerio.app.module.entry.ShowLoadingAction;
import com.ixlerio.app.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;


import network.ApiClient;

import bean.LoginResponse;

import util.ActivityThemeUtils;
import util.AppInfo;
import util.FileUtils2;
import util.PrefsUtils;
import util.TimeUtils;
import util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.storage.NodeErrorAction;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import base.BaseActivity;

public class UserEditorAvatarActivity extends BaseActivity {
    /**
     * Content URI of the last picked image; the image is reread from it to get its bounds and to
     * compress it.
     */
    public Uri avatarUri;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.civ_user_avatar)
    CircleImageView civ_user_avatar;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.tv_avatar_loading)
    TextView tv_avatar_loading;
    @BindView(R.id.cb_sync_all_node)
    CheckBox cb_sync_all_node;

    /**
     * localAvatarPath is the newest compressed file shown in the preview. selectedAvatarPath is
     * the one submit uses, copied from it after each pick or crop result. Both stay null until a
     * pick succeeds, which submit reports as a missing avatar.
     */
    public String localAvatarPath = null;
    public String selectedAvatarPath = null;

    /**
     * These are read from the EXTRA_IS_LOCAL and EXTRA_IS_SYNC_NODE extras. isLocalAvatar also
     * skips the network check in onClick.
     */
    public boolean isLocalAvatar = false;
    public boolean isSyncNode = false;

    public LoginResponse.UserInfo loginBean;
    public LoginResponse loginInfo;
    public NodeMetaEntity nodeMeta;

    /**
     * Holds this activity so the local submit branch can call getExternalFilesDir through it.
     */
    public UserEditorAvatarActivity activity;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_user_editor_avatar;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initToolBar() {
        mToolbar.setTitle(R.string.specify_avatar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActivityThemeUtils.applyStatusBar(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        activity = this;
        tv_avatar_loading.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            isLocalAvatar = intent.getBooleanExtra("EXTRA_IS_LOCAL", false);
            isSyncNode = intent.getBooleanExtra("EXTRA_IS_SYNC_NODE", false);
            loginBean = (LoginResponse.UserInfo)
                    intent.getSerializableExtra("login_bean");
            nodeMeta = (NodeMetaEntity)
                    intent.getSerializableExtra("extra_node_meta_bean");
            // A logged-in user's avatar URL takes priority and may be disk-cached. A node's local
            // avatar is shown only when no login bean arrived, and it is never cached, so a
            // replaced file shows its new content.
            if (loginBean != null) {
                if (!TextUtils.isEmpty(loginBean.avatar)) {
                    Glide.with(this)
                            .load(loginBean.avatar)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_user_line)
                            .dontAnimate()
                            .into(civ_user_avatar);
                }
            } else {
                if (isSyncNode && nodeMeta != null) {
                    if (!TextUtils.isEmpty(nodeMeta.getAvatarLocal())) {
                        Glide.with(this)
                                .load(nodeMeta.getAvatarLocal())
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.ic_user_line)
                                .dontAnimate()
                                .into(civ_user_avatar);
                    }
                }
            }

            // In node-sync mode the sync checkbox label names the node; otherwise the layout's
            // text stays.
            if (isSyncNode && nodeMeta != null) {
                cb_sync_all_node.setText(getString(R.string.sync_x_node,
                        nodeMeta.getName()));
            }
        }
    }

    /**
     * Decodes the image at imageUri and encodes it as WebP at quality 72. While the result is over
     * maxSize kilobytes it re-encodes at 42 and then 12: quality drops by 30 each round, and the
     * loop stops once quality falls below 10. So at most three encodings are tried, and the last
     * one may still be too large. The bytes go to a time-named file in the temp dir, which is then
     * media-scanned.
     */
    public final File compressImage(Uri imageUri, int maxSize) {
        String ext = "webp";
        // Minimum quality to allow
        int minQuality = 10;
        String newName = "compressed_"
                + System.currentTimeMillis() + "." + ext;

        File fileOutput = new File(FileUtils2.getTempDir(), newName);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            InputStream in = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            bitmap.compress(Bitmap.CompressFormat.WEBP, 72, stream);

            int quality = 72 - 30;

            // Size is compared in whole kilobytes by integer division. With maxSize 40, 41 983
            // bytes gives 40 and passes, while 41 984 bytes gives 41 and triggers another round.
            while ((stream.toByteArray().length / 1024 > maxSize) && (
                    quality >= minQuality)) {
                // Clean up the stream
                stream.reset();
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, stream);
                quality = quality - 30;
            }

            // Save to the file
            try (FileOutputStream fos = new FileOutputStream(fileOutput)) {
                fos.write(stream.toByteArray());
            }
            stream.close();

            FileUtils2.scanFile(getApplicationContext(),
                    fileOutput.getPath());
        } catch (Exception e) {
            // The output file is returned even if compression failed
        }
        return fileOutput;
    }

    @SuppressLint("LongLogTag")
    public final void showLocalAvatar() {
        // Hides the loading label and shows localAvatarPath without disk caching, since each
        // compressed file is new.
        tv_avatar_loading.setVisibility(View.GONE);
        Glide.with(this)
                .load(new File(localAvatarPath))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_user_line)
                .dontAnimate()
                .into(civ_user_avatar);
    }

    /**
     * Restores the submit button after a validation failure; the submit branch disables it before
     * running its checks.
     */
    public final void resetSubmitButton() {
        btn_submit.setText(R.string.submit);
        btn_submit.setClickable(true);
    }

    public final void showError(String error) {
        tv_error.setText(error);
    }

    @SuppressLint("LongLogTag")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 asks for missing permissions, 2 is the gallery pick from onClick, and
        // UCrop.REQUEST_CROP is the crop result. A UCrop error arrives with its own result code
        // rather than RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Missing storage and camera permissions are collected in that order and requested
                // together under code 4, which onRequestPermissionsResult handles.
                ArrayList<String> list = new ArrayList<>();
                int permissionStorage = ActivityCompat
                        .checkSelfPermission(getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permissionCamera = ActivityCompat
                        .checkSelfPermission(getApplicationContext(),
                                Manifest.permission.CAMERA);
                if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.CAMERA);
                }

                if (!list.isEmpty()) {
                    ActivityCompat.requestPermissions(this,
                            list.toArray(new String[list.size()]),
                            4);
                }
            } else if (requestCode == 2) {
                tv_avatar_loading.setVisibility(View.VISIBLE);
                avatarUri = data.getData();
                // Resolve the picked image to its file path
                Context context = getApplicationContext();
                String[] projection = {MediaStore.Images.Media.DATA};
                // The DATA column supplies a file path only for the length check below; the image
                // itself is always read through the content resolver.
                Cursor cursor = context.getContentResolver().query(avatarUri, projection, null, null, null);
                cursor.moveToFirst();
                // Another provider may give no path (no column, or null), and under scoped
                // storage the path may not be readable; the size is read through the resolver
                int column = cursor.getColumnIndex(projection[0]);
                String originalPath = column < 0 ? null : cursor.getString(column);
                cursor.close();
                // An unknown path counts as length 0, which sends a small image to the branch
                // without the extra media scan.
                long originalLength = originalPath == null ? 0 : new File(originalPath).length();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, without
                // decoding pixels.
                options.inJustDecodeBounds = true;
                try (InputStream in = getContentResolver().openInputStream(avatarUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    // Unread, the image is taken as a small one
                }
                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;
                // Images no larger than 256×256 skip cropping and are compressed toward 256 KB.
                // Those over 40 960 bytes (40 KB) also get their URI path media-scanned. Larger
                // images go to a square UCrop capped at 256×256, whose result arrives later under
                // UCrop.REQUEST_CROP.
                if ((originalWidth <= 256) && (originalHeight <= 256)) {
                    if (originalLength > 40960L) {
                        File compressedImage = compressImage(avatarUri,
                                256);
                        FileUtils2.scanFile(getApplicationContext(),
                                avatarUri.getPath());
                        localAvatarPath = compressedImage.getPath();
                        showLocalAvatar();
                    } else {
                        File compressedImage = compressImage(avatarUri,
                                256);
                        localAvatarPath = compressedImage.getPath();
                        showLocalAvatar();
                    }
                } else {
                    // Crop
                    try {
                        // The destination name keeps the picked URI's extension, lower-cased, or
                        // uses jpg when none is found. The crop itself is encoded as WebP at
                        // quality 72.
                        String ext = FileUtils2.getExtension(avatarUri.toString());
                        ext = ext != null ? ext.toLowerCase() : "jpg";
                        String newName = "cropped_" + System.currentTimeMillis()
                                + "." + ext;

                        Uri destUri = Uri.fromFile(new File(FileUtils2.getTempDir(), newName));

                        UCrop.Options cropOptions = new UCrop.Options();
                        cropOptions.setAllowedGestures(UCropActivity.SCALE,
                                UCropActivity.ROTATE, UCropActivity.ALL);
                        cropOptions.setCompressionFormat(Bitmap.CompressFormat.WEBP);
                        cropOptions.setCompressionQuality(72);

                        UCrop cropper = UCrop.of(avatarUri, destUri);
                        cropper.withOptions(cropOptions);
                        cropper.withAspectRatio(1f, 1f);
                        cropper.withMaxResultSize(256, 256)
                                .start(this);
                    } catch (Exception e) {
                        // Cropping is skipped on failure
                    }
                }
                // In the crop case localAvatarPath has not changed yet, so this copies the earlier
                // value. The crop result overwrites both paths once it returns.
                selectedAvatarPath = localAvatarPath;
                tv_avatar_loading.setVisibility(View.GONE);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);

                FileUtils2.scanFile(getApplicationContext(), resultUri.getPath());
                new File(resultUri.getPath()).length();
                // Cropped output is compressed harder, toward 40 KB instead of 256 KB.
                File compressedImage = compressImage(resultUri, 40);
                localAvatarPath = compressedImage.getPath();
                showLocalAvatar();
                selectedAvatarPath = localAvatarPath;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A null error yields an empty detail in the request_failed message.
            final Throwable cropError = UCrop.getError(data);
            showError(getString(R.string.request_failed, cropError == null ? "" : cropError.getMessage()));
        }
    }

    @SuppressLint("LongLogTag")
    @OnClick({R.id.ll_avatar, R.id.btn_submit})
    public void onClick(View view) {
        // Local-only avatars need no network. Every other tap, including picking an image, is
        // refused while offline.
        if (!isLocalAvatar && !AppInfo.isNetworkConnected(this)) {
            ToastUtils.show(R.string.net_gone);
            return;
        }
        switch (view.getId()) {
            case R.id.ll_avatar:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                break;
            // The button is disabled first, and each early return below calls resetSubmitButton so
            // it becomes usable again.
            case R.id.btn_submit: {
                showError("");
                btn_submit.setText(R.string.submitting);
                btn_submit.setClickable(false);

                boolean sync = isSyncNode && nodeMeta != null;
                if (sync) {
                    // A node avatar may change only editInterval seconds after avatarUptm.
                    // Example: uptm 1 000 000, interval 604 800 and now 1 500 000 leave 104 800
                    // seconds. Integer division by 86 400 gives 1, and adding 1 shows 2 days.
                    int avatarUptm = nodeMeta.getAvatarUptm();
                    int editInterval = nodeMeta.getEditInterval();
                    int nextEdit = avatarUptm + editInterval;
                    if (nextEdit > TimeUtils.currentTimeSeconds()) {
                        resetSubmitButton();
                        int nextDays = (nextEdit - TimeUtils.currentTimeSeconds()) / (60 * 60 * 24) + 1;
                        showError(getString(R.string.avatar_can_change_after_days,
                                nextDays));
                        return;
                    }
                } else {
                    if (!isLocalAvatar && !isSyncNode
                            && loginBean != null
                            && 7776000 > TimeUtils.currentTimeSeconds()) {
                        resetSubmitButton();
                        int nextDays
                                = (7776000 - TimeUtils.currentTimeSeconds()) / (60 * 60 * 24) + 1;
                        showError(getString(R.string.avatar_can_change_after_days,
                                nextDays));
                        return;
                    }
                }

                // A node-sync submit needs node meta with a non-empty sid and a selected file
                // whose SHA-256 hash could be computed. The hash is sent alongside uid and sid in
                // the multipart form.
                if (isSyncNode) {
                    tv_error.setText("");
                    if (nodeMeta == null) {
                        resetSubmitButton();
                        showError(getString(R.string.node_meta_cannot_be_empty));
                        return;
                    }

                    final String sid = nodeMeta.getSid();
                    if (TextUtils.isEmpty(sid)) {
                        resetSubmitButton();
                        showError(getString(R.string.sid_cannot_be_empty));
                        return;
                    }

                    final int uid = nodeMeta.getUid();
                    final String rootUrl = nodeMeta.getRootUrl();
                    final String ver = nodeMeta.getVer();

                    if (TextUtils.isEmpty(selectedAvatarPath)) {
                        resetSubmitButton();
                        showError(getString(R.string.edit_hint_avatar));
                        return;
                    }

                    final File avatarFile
                            = new File(selectedAvatarPath);
                    String avatarHash = FileUtils2.getFileHash(avatarFile, "SHA-256");
                    if (TextUtils.isEmpty(avatarHash)) {
                        resetSubmitButton();
                        showError(getString(R.string.edit_hint_avatar));
                        return;
                    }

                    RequestBody avatarBody = RequestBody.create(
                            MediaType.parse("image/webp"), avatarFile);
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .addFormDataPart("uid", Integer.toString(uid))
                            .addFormDataPart("sid", sid)
                            .addFormDataPart("avatar",
                                    avatarFile.getName(),
                                    avatarBody)
                            .addFormDataPart("hash", avatarHash)
                            .setType(MultipartBody.FORM)
                            .build();

                    // The upload goes to the node's own root URL and API version, and the error
                    // handler is given that URL as well.
                    ApiClient.getNodeApi(rootUrl).uploadNodeAvatar(
                            ver, multipartBody)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new AvatarUploadResultAction(this, 0),
                                    new NodeErrorAction(3, this, rootUrl));
                } else {
                    if (TextUtils.isEmpty(selectedAvatarPath)) {
                        resetSubmitButton();
                        showError(getString(R.string.edit_hint_avatar));
                        return;
                    }
                    // Local mode keeps the avatar on the device. Any older local file (an avatar
                    // path not starting with http) is deleted first, then the new file is moved
                    // into the app's external avatar directory and its absolute path saved in the
                    // user info. If the move fails, the saved info is left unchanged, but the
                    // activity still finishes.
                    if (isLocalAvatar) {
                        if (loginBean != null) {
                            if (!TextUtils.isEmpty(loginBean.avatar) && !loginBean.avatar.startsWith("http")) {
                                File localAvatar = new File(loginBean.avatar);
                                if (localAvatar.exists()) {
                                    localAvatar.delete();
                                }
                            }
                        }
                        File avatar = new File(selectedAvatarPath);
                        File avatarDir = new File(activity.getExternalFilesDir(""),
                                "avatar");
                        if (!avatarDir.exists()) {
                            avatarDir.mkdirs();
                        }
                        File dest = new File(avatarDir, avatar.getName());
                        boolean renamed = avatar.renameTo(dest);
                        if (renamed) {
                            if (loginBean != null) {
                                loginBean.avatar = dest.getAbsolutePath();
                                PrefsUtils.saveUserInfo(loginBean);
                            } else {
                                loginBean = new LoginResponse.UserInfo();
                                loginBean.avatar = dest.getAbsolutePath();
                                PrefsUtils.saveUserInfo(loginBean);
                            }
                        }
                        resetSubmitButton();
                        finish();
                    } else {
                        // Account uploads use the uid and sid stored at login, which default to 0
                        // and an empty string, under the short field names u, s and a.
                        int uid = PrefsUtils.getInt(
                                "login_uid",
                                0);
                        String sid = PrefsUtils.getString(
                                "login_sid",
                                "");
                        File avatarFile
                                = new File(selectedAvatarPath);

                        RequestBody avatarBody = RequestBody.create(
                                MediaType.parse("image/webp"), avatarFile);
                        MultipartBody multipartBody = new MultipartBody.Builder()
                                .addFormDataPart("u", Integer.toString(uid))
                                .addFormDataPart("s", sid)
                                .addFormDataPart("a", FileUtils2.getFileName(selectedAvatarPath),
                                        avatarBody)
                                .setType(MultipartBody.FORM)
                                .build();

                        // Success and error both go to AvatarUploadResultAction, told apart by the
                        // second argument, 1 or 2.
                        ApiClient.getService().uploadAvatar(multipartBody)
                                .compose(bindToLifecycle())
                                .doOnSubscribe(new ShowLoadingAction(this, 11))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AvatarUploadResultAction(this, 1),
                                        new AvatarUploadResultAction(this, 2));
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow acts as the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of the result is checked, so the storage dialogs appear only when
        // storage was among the requested permissions, because it is then listed first. If the
        // denial can still be explained, the dialog offers to ask again; otherwise it offers the
        // system settings.
        if (requestCode == 4) {
            String permissionStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (permissionStorage.equals(permissions[0])) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionStorage);
                    if (showRationale) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_request)
                                .setMessage(R.string.permission_storage_rationale_10)
                                .setNegativeButton(R.string.cancel, new CancelDialogListener())
                                .setPositiveButton(R.string.ok, new RequestPermissionListener(this))
                                .setCancelable(false)
                                .show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_request_failed)
                                .setMessage(R.string.permission_storage_rationale_12)
                                .setNegativeButton(R.string.cancel, new CloseDialogListener())
                                .setPositiveButton(R.string.permission_goto_settings, new GoToSettingsListener(this))
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        } else if (requestCode == 5) {
            // For request code 5, only a denial produces a dialog; a grant does nothing here.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denial
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_storage_rationale_11)
                        .setPositiveButton(R.string.ok, new ConfirmDialogListener())
                        .create();
                alertDialog.show();
            }
        }
    }
}
