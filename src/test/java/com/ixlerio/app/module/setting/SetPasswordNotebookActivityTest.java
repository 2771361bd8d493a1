/*
 * Covers SetPasswordNotebookActivity, whose entries are kept one per line in password.bok in the
 * app's files directory and also in the static list passwords. open seeds that file, builds the
 * activity and polls until the adapter exists, because loading runs on another thread. Adding and
 * editing go through a dialog with an android.R.id.text1 field and a TextInputLayout error. The
 * attach_file menu offers clipboard import, .bok file import and export as rows 0, 1 and 2, and
 * each import ends in a summary dialog.
 */
package com.ixlerio.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixlerio.app.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordNotebookActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The list is static, so it is replaced here to keep entries from an earlier test out of
        // this one.
        SetPasswordNotebookActivity.passwords = new ArrayList<>();
    }

    /** Opens the screen and waits for the entries loaded on the io thread to reach the list. */
    private SetPasswordNotebookActivity open(String... stored) throws Exception {
        // When no entries are given, no file is written.
        if (stored.length > 0) {
            FileUtils.writeLines(new File(context.getFilesDir(), "password.bok"), Arrays.asList(stored));
        }
        SetPasswordNotebookActivity activity = Robolectric.buildActivity(SetPasswordNotebookActivity.class).setup().get();
        // Polls up to 200 times with 10 ms sleeps, about two seconds in total, draining the main
        // looper each time so the loaded entries reach the UI. If the adapter is still null it
        // returns anyway and the test's asserts fail.
        for (int i = 0; i < 200 && activity.adapter == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the dialog so callers can check whether OK closed it or kept it open.
     */
    private static AlertDialog entryDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private List<String> stored() throws Exception {
        return FileUtils.readLines(new File(context.getFilesDir(), "password.bok"), StandardCharsets.UTF_8);
    }

    /**
     * Opens the attach_file menu item and clicks the given row of the list dialog it shows.
     */
    private static void operation(SetPasswordNotebookActivity activity, int row) {
        shadowOf(activity).clickMenuItem(R.id.attach_file);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    private static String importSummary() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addsAndEditsEntriesAndRefusesDuplicatesAndUnchangedOnes() throws Exception {
        SetPasswordNotebookActivity activity = open("old");
        // The toolbar title carries the number of entries.
        assertEquals("Password book (1)", activity.mToolbar.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.add);
        entryDialog("new");
        assertEquals(Arrays.asList("old", "new"), stored());
        assertEquals("Password book (2)", activity.mToolbar.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.add);
        // Adding an existing entry shows a toast, closes the dialog and leaves the file unchanged.
        AlertDialog dialog = entryDialog("old");
        assertEquals("This password is already in the book", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("old", "new"), stored());

        RecyclerView list = activity.mRecyclerView;
        // Measuring and laying out the list makes the RecyclerView create its rows, since
        // getChildAt(0) would otherwise return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        dialog = entryDialog("old");
        // Saving an edit with the same text keeps the dialog open and sets an error on the field.
        assertTrue(dialog.isShowing());
        assertEquals("Nothing changed", ((TextInputLayout) dialog.findViewById(R.id.text_input_end_icon)).getError().toString());

        // The dialog that is still open takes the new text, and the entry is replaced in place in
        // both the file and the static list.
        entryDialog("renamed");
        assertEquals(Arrays.asList("renamed", "new"), stored());
        assertEquals("renamed", SetPasswordNotebookActivity.passwords.get(0));
    }

    @Test
    public void importsTheClipboardLineByLineCountingDuplicates() throws Exception {
        SetPasswordNotebookActivity activity = open("a");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has four lines: "a", "b", a blank line and "b". The summary counts 3 read, so
        // the blank line is not counted. Stored "a" and the second "b" are duplicates, which gives
        // added 1, skipped 2 and 2 in total.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "a\nb\n\nb"));

        operation(activity, 0);
        // The clipboard import asks for confirmation before it runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Read 3, added 1, skipped 2 duplicates, 2 in total", importSummary());
        assertEquals(Arrays.asList("a", "b"), stored());
        assertEquals(2, activity.adapter.getItemCount());
    }

    @Test
    public void importsABokFilePickedFromStorage() throws Exception {
        File bok = new File(Environment.getExternalStorageDirectory(), "list.bok");
        // Against stored "y": "x" is added and "y" plus the second "x" are skipped, so the new
        // entry is appended after "y".
        FileUtils.writeLines(bok, Arrays.asList("x", "y", "x"));
        SetPasswordNotebookActivity activity = open("y");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        operation(activity, 1);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select *.bok", picker.getTitle().toString());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("list.bok"));
        idle();

        assertEquals("Read 3, added 1, skipped 2 duplicates, 2 in total", importSummary());
        assertEquals(Arrays.asList("y", "x"), stored());
    }

    @Test
    public void exportsTheWholeBookToTheExportFolder() throws Exception {
        // Export writes the whole book to password.bok in FileUtils2.getExportDirectory(), and the
        // toast gives that path.
        SetPasswordNotebookActivity activity = open("p1", "p2");

        operation(activity, 2);

        File exported = new File(FileUtils2.getExportDirectory(), "password.bok");
        assertEquals(Arrays.asList("p1", "p2"), FileUtils.readLines(exported, StandardCharsets.UTF_8));
        assertEquals("Exported to " + exported, ShadowToast.getTextOfLatestToast());
    }
}
