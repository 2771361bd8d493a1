/*
 * Checks that GrantQQActivity keeps a persisted folder grant only for QQ_FOLDER. pick opens the
 * activity, takes the ACTION_OPEN_DOCUMENT_TREE request it sent for a result, answers RESULT_OK
 * with a tree URI built from AUTHORITY and the given document id, and requires the activity to
 * finish. The test then compares the persisted URI permissions left behind by each pick.
 */
package com.ixlerio.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrantQQActivityTest {

    /** Opens the screen and answers the system's folder picker with the tree picked. */
    private static GrantQQActivity pick(String folder) {
        GrantQQActivity activity = Robolectric.setupActivity(GrantQQActivity.class);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // buildTreeDocumentUri percent-encodes the document id, so its colon and slashes become
        // %3A and %2F, as in the expected string below.
        Uri tree = DocumentsContract.buildTreeDocumentUri(GrantQQActivity.AUTHORITY, folder);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void onlyQQsFolderIsKeptAsTheGrant() {
        GrantQQActivity activity = pick("primary:Download");
        // The activity finishes after any pick, but another folder leaves no persisted grant.
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());

        activity = pick(GrantQQActivity.QQ_FOLDER);
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.tencent.mobileqq",
                activity.getContentResolver().getPersistedUriPermissions().get(0).getUri().toString());
    }
}
