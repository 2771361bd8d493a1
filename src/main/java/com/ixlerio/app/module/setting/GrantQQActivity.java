/*
 * Opens the system folder picker once, starting at QQ_FOLDER on the external storage provider.
 * When the result comes back, it keeps a persistable read and write grant only if the returned
 * tree is exactly that folder. Every outcome, a cancelled picker included, ends with the activity
 * closing.
 */
package com.ixlerio.app.module.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.ixlerio.app.R;

import util.ToastUtils;

/**
 * Grants the app QQ's folder (where QQ keeps received files) through the system's folder picker,
 * opened at that folder. The grant is kept across restarts; it is the one SplashActivity looks for.
 * Another folder picked is not taken.
 */
public class GrantQQActivity extends Activity {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String QQ_FOLDER = "primary:Android/data/com.tencent.mobileqq";
    /**
     * Request code that onActivityResult checks.
     */
    private static final int PICK_FOLDER = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GrantQQActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, after a rotation for instance, already has the picker open and
        // must not launch a second one.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag lets the grant survive restarts once taken; the prefix flag covers
        // the documents under the tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // The picker starts at a document URI but returns a tree URI, which is why the check
        // builds its URI with buildTreeDocumentUri.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, QQ_FOLDER));
        try {
            startActivityForResult(intent, PICK_FOLDER);
        } catch (ActivityNotFoundException e) {
            // When the device has no picker, the failure is shown and the screen closes.
            ToastUtils.showMessage(R.string.grant_qq_failed);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FOLDER && resultCode == RESULT_OK && data != null) {
            Uri picked = data.getData();
            // Only an exact URI match counts; a parent folder or a subfolder of QQ_FOLDER is
            // refused.
            if (DocumentsContract.buildTreeDocumentUri(AUTHORITY, QQ_FOLDER).equals(picked)) {
                // Without this call the grant would last only as long as the process.
                getContentResolver().takePersistableUriPermission(picked,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ToastUtils.showMessage(R.string.grant_qq_done);
            } else {
                ToastUtils.showMessage(R.string.grant_qq_wrong_folder);
            }
        }
        // Also reached for cancelled and unrelated results.
        finish();
    }
}
