/*
 * Drives AddLocalGameActivity under Robolectric through importing zip, 7z and split archives,
 * written into a temporary folder with java.util.zip and 7-Zip-JBinding. Each import starts at
 * onGamePathChosen and answers the encoding, password or notice dialog. It then waits for the work
 * on other threads by polling while idling the main looper, presses save, and checks the
 * LocalGameEntity that AppState.pendingGame points to. Calling open() again gives a fresh activity
 * for the next import within one test.
 */
package app.game.local;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.ixlerio.app.entity.game.LocalGameEntity.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IOutCreateArchive7z;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItem7z;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import database.DbManager;
import state.AppState;

@RunWith(RobolectricTestRunner.class)
public class ArchiveImportTest {
    /**
     * Content of index.html in every archive; reading it back from the game folder proves the
     * extraction.
     */
    private static final String HTML = "<html>quest</html>";
    /**
     * Entry paths by item index: with two files the 7z holds index.html and js/main.js, with one
     * only index.html.
     */
    private static final String[] NAMES = {"index.html", "js/main.js"};

    /**
     * Archives are written here and extraction lands beside them, so every output folder is
     * deleted with it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AddLocalGameActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(AddLocalGameActivity.class).setup().get();
    }

    /** 7-Zip's 7z writer; with a password it encrypts the files. */
    private static class Creator implements IOutCreateCallback<IOutItem7z> {
        /**
         * Progress and result callbacks are left empty; only item data and streams matter.
         */
        public void setTotal(long total) {
        }

        public void setCompleted(long complete) {
        }

        public void setOperationResult(boolean ok) {
        }

        public IOutItem7z getItemInformation(int index, OutItemFactory<IOutItem7z> factory) {
            IOutItem7z item = factory.createOutItem();
            item.setPropertyPath(NAMES[index]);
            // The declared size comes from the same bytes the stream returns, so size and data
            // always agree.
            item.setDataSize((long) data(index).length);
            return item;
        }

        public ISequentialInStream getStream(int index) {
            return new ByteArrayStream(data(index), true);
        }

        private static byte[] data(int index) {
            // Index 0 is the HTML page; every other index is the script line.
            return (index == 0 ? HTML : "var a = 1;").getBytes(UTF_8);
        }
    }

    private static class Encrypting extends Creator implements ICryptoGetTextPassword {
        public String cryptoGetTextPassword() {
            // This is the same password the tests type and put in the password book.
            return "secret";
        }
    }

    private File make7z(String name, boolean encrypted, int files) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            IOutCreateArchive7z archive = SevenZip.openOutArchive7z();
            archive.createArchive(new RandomAccessFileOutStream(out), files, encrypted ? new Encrypting() : new Creator());
            archive.close();
        }
        return file;
    }

    private File zip(String name) throws Exception {
        File zip = new File(tmp.getRoot(), name);
        // A single index.html entry, its name in ZipOutputStream's default UTF-8.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(HTML.getBytes(UTF_8));
        }
        return zip;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted dialogs, toasts and click handlers
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, idling the looper each time so results posted back from other threads
        // get handled. It fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private AlertDialog dialogTitled(int title) throws InterruptedException {
        String text = activity.getString(title);
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Matches by title text, so a dialog of another kind still on screen is not taken for
            // this one.
            return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // idle follows the click so whatever it posts runs before the caller checks.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Takes the file name encoding, waits for the extracted folder to load as the game and saves it. */
    private LocalGameEntity extractAndSave(int encoding) throws Exception {
        AlertDialog dialog = dialogTitled(R.string.archive_encoding);
        // encoding is the item position in the encoding dialog's list.
        shadowOf(dialog).clickOnItem(encoding);
        ok(dialog);
        // Waits until the activity has taken the archive as its source and finished loading the
        // extracted folder.
        waitFor(() -> activity.gameSource == SOURCE_ARCHIVE && !activity.loading);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        // The saved game is read back from the box by the id AppState.pendingGame holds.
        LocalGameEntity game = DbManager.boxStore.boxFor(LocalGameEntity.class).get(AppState.pendingGame.getId());
        assertEquals(TYPE_FOLDER, game.getType());
        assertEquals(HTML, new String(Files.readAllBytes(new File(game.getLocation(), "index.html").toPath()), UTF_8));
        return game;
    }

    @Test
    public void aZipExtractsBesideItselfIntoTheGameFolderWithItsNamesReadInTheChosenEncoding() throws Exception {
        File zip = new File(tmp.getRoot(), "quest.zip");
        // Names are written in Shift_JIS, so the Japanese file name reads back right only if item
        // 2 decodes that encoding.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("Shift_JIS"))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(HTML.getBytes(UTF_8));
            // An entry with no data becomes an empty file.
            out.putNextEntry(new ZipEntry("data/\u30b2\u30fc\u30e0.json"));
        }
        activity.onGamePathChosen(SOURCE_ARCHIVE, zip.getPath());

        LocalGameEntity game = extractAndSave(2);
        // The folder sits beside the zip and takes its name without ".zip"; the title is that same
        // name.
        assertEquals(tmp.getRoot() + "/quest", game.getLocation());
        assertEquals("quest", game.getTitle());
        assertTrue(new File(game.getLocation(), "data/\u30b2\u30fc\u30e0.json").isFile());
    }

    @Test
    public void a7zAndASplit7zChosenByAnyOfItsVolumesExtract() throws Exception {
        File whole = make7z("tale.7z", false, 2);
        activity.onGamePathChosen(SOURCE_ARCHIVE, whole.getPath());
        LocalGameEntity game = extractAndSave(0);
        assertEquals(tmp.getRoot() + "/tale", game.getLocation());
        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(game.getLocation(), "js/main.js").toPath()), UTF_8));

        byte[] bytes = Files.readAllBytes(whole.toPath());
        // The 7z is cut into two volumes at byte 60. Choosing the second still finds the first,
        // and the folder is named "saga".
        Files.write(new File(tmp.getRoot(), "saga.7z.001").toPath(), Arrays.copyOf(bytes, 60));
        File second = new File(tmp.getRoot(), "saga.7z.002");
        Files.write(second.toPath(), Arrays.copyOfRange(bytes, 60, bytes.length));
        open();
        activity.onGamePathChosen(SOURCE_ARCHIVE, second.getPath());
        assertEquals(tmp.getRoot() + "/saga", extractAndSave(0).getLocation());
    }

    @Test
    public void zipsNamedWithDigitsOrWithoutExtensionAndASplitZipWithoutInnerExtensionExtract() throws Exception {
        activity.onGamePathChosen(SOURCE_ARCHIVE, zip("quest.2024.zip").getPath());
        // Only the last extension goes, so "quest.2024.zip" keeps ".2024".
        assertEquals(tmp.getRoot() + "/quest.2024", extractAndSave(0).getLocation());

        open();
        activity.onGamePathChosen(SOURCE_ARCHIVE, zip("fable").getPath());
        // Without an extension, the folder would take the archive file's own path, so "~" is
        // appended.
        assertEquals(tmp.getRoot() + "/fable~", extractAndSave(0).getLocation());

        byte[] bytes = Files.readAllBytes(zip("epic.bin").toPath());
        // A zip cut at byte 40 into epic.001 and epic.002, with no ".zip" in the volume names.
        Files.write(new File(tmp.getRoot(), "epic.001").toPath(), Arrays.copyOf(bytes, 40));
        Files.write(new File(tmp.getRoot(), "epic.002").toPath(), Arrays.copyOfRange(bytes, 40, bytes.length));
        open();
        activity.onGamePathChosen(SOURCE_ARCHIVE, tmp.getRoot() + "/epic.002");
        // This import shows the encoding dialog twice. The first is accepted with no item picked,
        // and extractAndSave answers the second.
        ok(dialogTitled(R.string.archive_encoding));
        assertEquals(tmp.getRoot() + "/epic~", extractAndSave(0).getLocation());
    }

    @Test
    public void anEncryptedOneFileArchiveAsksForItsPasswordRefusesAWrongOneAndTakesTheTypedOne() throws Exception {
        activity.onGamePathChosen(SOURCE_ARCHIVE, make7z("vault.7z", true, 1).getPath());
        AlertDialog ask = dialogTitled(R.string.input_password);
        EditText input = ask.findViewById(android.R.id.text1);
        TextInputLayout layout = ask.findViewById(R.id.text_input_layout);
        input.setText("wrong");
        ok(ask);
        // A wrong password leaves the dialog open with the password_wrong error on its input
        // layout, waiting for another try.
        waitFor(() -> layout.getError() != null);
        assertEquals(activity.getString(R.string.password_wrong), layout.getError().toString());
        assertTrue(ask.isShowing());

        input.setText("secret");
        // "secret" matches Encrypting, so extraction goes ahead into "vault".
        ok(ask);
        assertEquals(tmp.getRoot() + "/vault", extractAndSave(0).getLocation());

        // a password known beforehand, as a split archive hands to the archive it holds
        open();
        // With the password passed in, no password dialog appears. The first path is the target
        // folder, which is why the game lands in "again".
        AddLocalGameActivity.startArchiveExtraction(activity, tmp.getRoot() + "/again", tmp.getRoot() + "/vault.7z", "secret", "7z", false, false);
        assertEquals(tmp.getRoot() + "/again", extractAndSave(0).getLocation());
    }

    @Test
    public void theRightPasswordIsFoundInThePasswordBook() throws Exception {
        // One password per line. "nope" comes first, so finding the right one needs more than the
        // first entry.
        Files.write(new File(activity.getFilesDir(), "password.bok").toPath(), "nope\nsecret\n".getBytes(UTF_8));
        activity.onGamePathChosen(SOURCE_ARCHIVE, make7z("book.7z", true, 2).getPath());
        AlertDialog ask = dialogTitled(R.string.input_password);
        // "(2)" counts the two lines of the book.
        assertEquals("(2)", ((TextView) ask.findViewById(R.id.tv_count)).getText().toString());
        // With auto-detect checked, OK succeeds with nothing typed, so the password comes from the
        // book.
        ask.findViewById(R.id.cb_auto_detect_password).performClick();
        ok(ask);
        assertEquals(tmp.getRoot() + "/book", extractAndSave(0).getLocation());
    }

    @Test
    public void aMissingFirstVolumeAndAFileThatIsNoArchiveAreNoticed() throws Exception {
        File second = new File(tmp.getRoot(), "lost.7z.002");
        // Only the second volume exists. The notice names it and the first volume it looked for,
        // lost.7z.001.
        Files.write(second.toPath(), new byte[]{1, 2, 3});
        activity.onGamePathChosen(SOURCE_ARCHIVE, second.getPath());
        AlertDialog notice = dialogTitled(R.string.notice_title);
        assertEquals(activity.getString(R.string.extract_file_a_from_b_not_exist, second.getPath(), tmp.getRoot() + "/lost.7z.001"),
                shadowOf(notice).getMessage().toString());
        ok(notice);
        // RAR volumes carry their number inside the name, so part02 leads to part01.
        File part = new File(tmp.getRoot(), "lost.part02.rar");
        Files.write(part.toPath(), new byte[]{1, 2, 3});
        activity.onGamePathChosen(SOURCE_ARCHIVE, part.getPath());
        assertEquals(activity.getString(R.string.extract_file_a_from_b_not_exist, part.getPath(), tmp.getRoot() + "/lost.part01.rar"),
                shadowOf(dialogTitled(R.string.notice_title)).getMessage().toString());

        File junk = new File(tmp.getRoot(), "junk.zip");
        Files.write(junk.toPath(), "no archive".getBytes(UTF_8));
        activity.onGamePathChosen(SOURCE_ARCHIVE, junk.getPath());
        // Text content under a .zip name opens as no archive, so a toast reports it.
        String text = activity.getString(R.string.extract_error_no_registered_codecs);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The failure clears loading and leaves no "junk" folder behind.
        assertTrue(!activity.loading && !new File(tmp.getRoot(), "junk").exists());
    }
}
