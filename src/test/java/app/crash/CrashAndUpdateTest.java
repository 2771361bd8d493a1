/*
 * Runs under Robolectric against an ApiServer from StandInServer, started per test and stopped
 * after it. One test crashes a plain thread and checks the single crash report and the emptied
 * local crash log folder. The others run UpdateChecker on a fresh activity and check for a dialog
 * or toast about the offered version code.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.await;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixlerio.app.entity.game.LocalGameEntity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import database.DbManager;
import server.ApiServer;
import server.StandInServer;
import state.AppState;

@RunWith(RobolectricTestRunner.class)
public class CrashAndUpdateTest {
    private ApiServer server;

    /** The stand-in on a free port, offering version offeredCode. */
    private void startServer(int offeredCode) throws IOException {
        server = StandInServer.start(offeredCode);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aCrashIsWrittenAndItsReportReachesTheServerWithTheLog() throws Exception {
        startServer(1);
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(new LocalGameEntity());
        // Throwing on a separate thread leaves the exception uncaught, so it goes to the default
        // handler.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the game list");
        });
        crashing.start();
        // join returns only after that handler has finished on the crashing thread, so the checks
        // below see its effects.
        crashing.join();

        // The report is out and its local log deleted before the crash is handed on.
        File logDir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "crashlog");
        assertEquals(1, server.crashReports.size());
        assertEquals(0, logDir.list().length);
        Map<String, String> report = server.crashReports.get(0);
        // The log is the message on its own line, then the stack trace; the whole log is the
        // failure text if the check fails.
        assertTrue(report.get("log"), report.get("log").startsWith("boom in the game list\njava.lang.IllegalStateException: boom"));
        assertEquals("1.0", report.get("v"));
        assertEquals("1", report.get("n"));
        assertEquals("21110", report.get("u"));
    }

    /** Runs the update check as the home and settings screens do, and waits for its end. */
    private void checkForUpdate(boolean askedByUser) throws InterruptedException {
        UpdateContext context = new UpdateContext(Robolectric.setupActivity(Activity.class));
        // The flag decides whether an up-to-date result is told, as the last test checks.
        context.updating = askedByUser;
        // Set before run so that await waits for UpdateChecker to clear it; left false, await
        // could return before the check ends.
        AppState.updateInProgress = true;
        new UpdateChecker(context).run();
        await(() -> !AppState.updateInProgress);
    }

    @Test
    public void anOlderAppIsShownTheNewerVersion() throws Exception {
        startServer(2);
        checkForUpdate(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2.0 is available.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theCurrentVersionIsToldOnlyWhenTheUserAsked() throws Exception {
        startServer(1);
        // Version 1 counts as current. The automatic check shows no toast, the asked one shows a
        // toast, and neither shows a dialog.
        checkForUpdate(false);
        assertNull(ShadowToast.getLatestToast());
        checkForUpdate(true);
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
