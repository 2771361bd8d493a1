package com.ixlerio.app.module.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixlerio.app.R;
import com.trello.rxlifecycle.components.RxActivity;

import util.PrefsUtils;
import util.ToastUtils;

import java.util.concurrent.TimeUnit;

import app.storage.DialogActionListener;
import app.storage.NextTimeListener;
import app.storage.ButtonClickListener;
import app.storage.StartupTask;
import app.storage.StorageGrantListener;
import app.storage.StoragePermissionTask;
import app.storage.StoragePermissions;

import config.ApiConfig;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import prefs.PrefsManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Splash screen that re-runs its storage checks on every resume and then polls every two seconds
 * through scheduleDelayedNavigation until it navigates away or shows the notice.
 */
@RuntimePermissions
public class SplashActivity extends RxActivity {
    /**
     * Tree document id on the primary volume. It is used both to build the tree URI compared with
     * persisted grants and as the picker's starting point. The "primary:" prefix is stripped only
     * for display.
     */
    private static final String QQ_PACKAGE_CONFIG_PATH = "primary:Android/data/com.tencent.mobileqq";
    public Unbinder unbinder;
    public int retryCount=0;
    public static final int NO_ACTION=0;
    public boolean isAlive=true;
    /**
     * Never reset in this class, so within one activity instance each dialog in onResume guarded
     * by this flag is shown at most once, even though onResume runs again after each dialog's
     * target screen returns.
     */
    public boolean storageDialogShown=false;

    /**
     * finish() drops the splash from the back stack, so Back on the main screen does not return
     * here.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    treeUri.getPath();
                    ContentResolver contentResolver = SplashActivity.this.getContentResolver();
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    // Persisting the grant makes it appear in getPersistedUriPermissions across
                    // restarts, which is what hasPersistedUriPermission checks. Nothing navigates
                    // here; onResume runs again after the picker closes and schedules the next
                    // check.
                    contentResolver.takePersistableUriPermission(data.getData(), takeFlags);
                } else if (PrefsUtils.getBoolean("DO_NOT_USE_QQ", false)) {
                    startMainActivity();
                } else {
                    // A grant taken earlier still counts, so cancelling the picker again does not
                    // block.
                    if (hasPersistedUriPermission(QQ_PACKAGE_CONFIG_PATH)) {
                        startMainActivity();
                    } else {
                        // Non-cancelable, so the user must choose allow (action 2), deny (action
                        // 3) or next time.
                        new AlertDialog.Builder(new ContextThemeWrapper(SplashActivity.this, android.R.style.Theme_DeviceDefault_Dialog))
                                .setTitle(this.getString(R.string.permission_request))
                                .setMessage(this.getString(R.string.permission_storage_rationale_6, SplashActivity.this.getString(R.string.app_name), SplashActivity.this.getString(R.string.allow), SplashActivity.this.getString(R.string.deny))).setPositiveButton(R.string.allow, new DialogActionListener(SplashActivity.this, 2)).setNegativeButton(R.string.deny, new DialogActionListener(SplashActivity.this, 3)).setNeutralButton(R.string.next_time, new NextTimeListener(SplashActivity.this))
                                .setCancelable(false).show();
                    }
                }
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制设置沉浸栏

        Window window = this.getWindow();
        // Set before setContentView so the layout is drawn under a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash);

        unbinder = ButterKnife.bind(this);
        // The stored region index selects from parallel per-region arrays. An index past any
        // array's length throws here and stops onCreate.
        ApiConfig.currentPrimary=ApiConfig.primaryByRegion[PrefsManager.getInstance(getApplicationContext()).getRegionIndex()];
        ApiConfig.currentSecondary=ApiConfig.secondaryByRegion[PrefsManager.getInstance(getApplicationContext()).getRegionIndex()];
        // Runs off the main thread; onCreate returns without waiting for it.
        new Thread(new StartupTask(this)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        isAlive=false;

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Zero animations suppress the transition when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onResume() {
        // Each resume repeats these checks and schedules another poll, so retryCount also grows
        // with every return to this screen.
        super.onResume();
        String[] permissions = StoragePermissions.storagePermissions;
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            new Thread(new StoragePermissionTask(this)).start();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                StoragePermissions.StoragePermissionRequest request=new StoragePermissions.StoragePermissionRequest(this);
                new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                        .setTitle(R.string.permission_request).setMessage(R.string.permission_storage_rationale_general)
                        .setPositiveButton(R.string.allow, new ButtonClickListener(request,0))
                        .setNegativeButton(R.string.deny, new ButtonClickListener(request,1))
                        .setCancelable(false).show();
            } else {
                // Request code 16 identifies this request in the permission result callback.
                ActivityCompat.requestPermissions(this, permissions, 16);
            }
        }
        if(!storageDialogShown) {
        // Above Q, meaning API 30 and later, all-files access is checked with
        // isExternalStorageManager. Older versions check WRITE_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                            .setTitle(this.getString(R.string.permission_request))
                            .setMessage(this.getString(R.string.permission_storage_rationale_4, Build.VERSION.RELEASE, this.getString(R.string.allow)))
                            .setPositiveButton(R.string.allow, new DialogActionListener(this, 4))
                            .setNegativeButton(R.string.deny, new DialogActionListener(this, 5))
                            .setCancelable(false).show();
                    storageDialogShown=true;
                }catch (Exception e){
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                            .setTitle(this.getString(R.string.permission_request))
                            .setMessage(this.getString(R.string.permission_storage_rationale_4, Build.VERSION.RELEASE, this.getString(R.string.allow)))
                            .setPositiveButton(R.string.allow, new DialogActionListener(this, 6))
                            .setNegativeButton(R.string.deny, new DialogActionListener(this, 7))
                            .setCancelable(false).show();
                    storageDialogShown=true;
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                        .setTitle(this.getString(R.string.permission_request))
                        .setMessage(this.getString(R.string.permission_storage_rationale_5, Build.VERSION.RELEASE, this.getString(R.string.ok)))
                        .setPositiveButton(R.string.ok, new DialogActionListener(this, 8))
                        .setNegativeButton(R.string.cancel, new DialogActionListener(this, 9))
                        .setCancelable(false).show();
                storageDialogShown=true;
            }
        }}
        // Scheduled whether or not any permission dialog was shown.
        scheduleDelayedNavigation();
    }

    /**
     * Builds the tree URI for configPath under the external storage authority and looks for an
     * exact string match among persisted grants. A grant on a parent folder does not match, and
     * with no grants the result is false.
     */
    public final boolean hasPersistedUriPermission(String configPath) {
        boolean result=false;
        for (UriPermission p : getApplicationContext().getContentResolver().getPersistedUriPermissions()) {
            Uri accessUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", configPath);
            result=p.getUri().toString().equals(accessUri.toString());
            if(result){
                break;
            }
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void requestStorageAccess() {
        if (!hasPersistedUriPermission(QQ_PACKAGE_CONFIG_PATH)) {
            try {
                Uri uri = DocumentFile.fromTreeUri(getApplicationContext(), DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", QQ_PACKAGE_CONFIG_PATH)).getUri();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                int flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
                intent.setFlags(flags);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                startActivityForResult(intent, 1001);
            } catch (Exception e) {
                ToastUtils.showMessage(R.string.grant_qq_failed);
            }
        } else {
            startMainActivity();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void showStorageRationaleDialog() {
        if (!hasPersistedUriPermission(QQ_PACKAGE_CONFIG_PATH)) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                    .setTitle(this.getString(R.string.permission_request))
                    .setMessage(this.getString(R.string.permission_storage_rationale_7, SplashActivity.this.getString(R.string.app_name), SplashActivity.this.getString(R.string.allow), SplashActivity.this.getString(R.string.deny),QQ_PACKAGE_CONFIG_PATH.replace("primary:","")))
                    .setPositiveButton(R.string.allow, new StorageGrantListener(0,this,QQ_PACKAGE_CONFIG_PATH))
                    .setNegativeButton(R.string.deny, new DialogActionListener(this, 10))
                    .setNeutralButton(R.string.next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // "Next time" proceeds without taking the grant.
                            startMainActivity();
                        }
                    }).setCancelable(false).show();
        }
    }
    /**
     * The timer is bound to the lifecycle. Because it is started from onResume, it is dropped at
     * the matching onPause, and leaving the screen cancels a pending check.
     */
    public final void scheduleDelayedNavigation() {
        // Checks again after two seconds; after more than five attempts a notice is shown instead.
        if(retryCount>5){
            AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));
            builder.setTitle(this.getString(R.string.notice_title))
                    .setMessage(this.getString(R.string.permission_storage_rationale_9,this.getString(R.string.ok)))
                    .setPositiveButton(R.string.ok, new DialogActionListener(this,NO_ACTION))
                    .setNegativeButton(R.string.try_again, new DialogActionListener(this,1)).
                    setCancelable(false);
            builder.show();
            return;
        }
        // retryCount starts at 0 and is incremented only after scheduling, so six timers run
        // (counts 0 to 5) before the notice appears.
        Observable.timer(2000, TimeUnit.MILLISECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashOrPluginAction(this,4));
        retryCount++;
    }
}
