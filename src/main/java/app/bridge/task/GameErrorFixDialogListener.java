/*
 * When the first dialog item is chosen, scans the console entries the activity collected for
 * error-level messages and recognises two kinds of failure, recording at most one "fixed" line per
 * kind. It then shows a suggestions dialog built on the activity's host context. If either kind
 * was found, the dialog shows the collected lines plus a restart hint and offers a restart button
 * that receives both flags. Otherwise it keeps the no-suggestions text with only a cancel button.
 */
package app.bridge.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.ConsoleMessage;

import com.ixlerio.app.R;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

import java.util.ArrayList;

import handlers.CancelClickListener;
import log.ConsoleLogEntry;
import util.StringUtils;

public final class GameErrorFixDialogListener implements DialogInterface.OnClickListener {

    public final GamePlayerWebViewActivity activity;

    public GameErrorFixDialogListener(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only item 0 does anything; any other index returns without showing a dialog.
        if (which == 0) {
            GamePlayerWebViewActivity activity = this.activity;
            ArrayList<ConsoleLogEntry> consoleMessages = activity.consoleMessages;
            int count = consoleMessages.size();

            // Flags tracking which errors have been handled
            boolean requireErrorHandled = false;
            boolean scriptErrorHandled = false;
            boolean hasFixes = false;
            String fixMessage = "";

            for (int i = 0; i < count; i++) {
                ConsoleLogEntry entry = consoleMessages.get(i);
                // Only type-1 entries are read as console messages; the rest are skipped before
                // their consoleMessage is touched.
                if (entry.type != 1) continue;

                ConsoleMessage consoleMsg = entry.consoleMessage;
                if (consoleMsg.messageLevel() != ConsoleMessage.MessageLevel.ERROR) {
                    continue;
                }

                // Quotes are stripped first, so "'require' is not defined" still matches the plain
                // phrases below.
                String message = consoleMsg.message().replace("'", "").replace("\"", "");

                // Handle errors from scripts expecting Node-style APIs
                if (!requireErrorHandled) {
                    if (message.contains("require is not defined") ||
                            message.contains("process is not defined") ||
                            message.contains("readFileSync of undefined") ||
                            message.contains("readdirSync is not a function")) {

                        // Setting the flag stops later matching messages from adding a second line
                        // for this kind.
                        requireErrorHandled = true;
                        hasFixes = true;

                        // Only the first line of a multi-line message is kept, so "require is not
                        // defined\n at x.js" gives "require is not defined".
                        int newlineIndex = message.indexOf("\n");
                        String errorSummary = newlineIndex == -1 ? message : message.substring(0, newlineIndex);
                        fixMessage = StringUtils.newBuilder(fixMessage).append(activity.getString(R.string.fixed_x, errorSummary)).append("\n").toString();
                    }
                }

                // Handle generic script errors
                if (message.contains("Script error") &&
                        !scriptErrorHandled &&
                        !TextUtils.isEmpty(activity.gameSource) &&
                        activity.gameSource.contains("Zorvan")) {

                    // A script error counts only when the game source is non-empty and contains
                    // the "Zorvan" marker.
                    scriptErrorHandled = true;
                    hasFixes = true;

                    int newlineIndex = message.indexOf("\n");
                    String errorSummary = newlineIndex == -1 ? message : message.substring(0, newlineIndex);
                    fixMessage = StringUtils.newBuilder(fixMessage).append(activity.getString(R.string.fixed_x, errorSummary)).append("\n").toString();
                }
            }

            // Built on every pass but shown only when hasFixes is true.
            String suggestion = StringUtils.concatBuilder(fixMessage, "\n\n").append(activity.getString(R.string.restart_game_to_take_effect)).toString();

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(activity.hostContext,
                            android.R.style.Theme_DeviceDefault_DayNight));

            builder.setTitle(R.string.suggestions);
            // Default text, replaced by the suggestion when a fix was recorded.
            builder.setMessage(R.string.no_suggestions_available);
            builder.setNegativeButton(R.string.cancel, new CancelClickListener());

            if (hasFixes) {
                builder.setMessage(suggestion);
                // The restart listener is told which of the two kinds were found.
                builder.setPositiveButton(R.string.restart,
                        new RestartGameClickListener(activity, requireErrorHandled, scriptErrorHandled));
            }

            builder.show();
        }
    }
}
