/*
 * Points the app at a local ApiServer and lets tests wait on slow results. start writes the
 * server's loopback URL into the default shared preferences and then calls ApiConfig.load, while
 * await polls a condition and runs the main looper between checks.
 */
package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import config.ApiConfig;

/** For tests: the stand-in server on a free port with the app pointed at it, and waiting on it. */
public final class StandInServer {
    private StandInServer() {
    }

    /** Starts the stand-in offering version offeredCode; the server setting points at it. */
    public static ApiServer start(int offeredCode) throws IOException {
        ApiServer server = new ApiServer(0, offeredCode, offeredCode + ".0");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiConfig.SERVER_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
        ApiConfig.load();
        return server;
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Checks every 20 ms and idles the looper between checks; after 10 s the final assert
        // fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
