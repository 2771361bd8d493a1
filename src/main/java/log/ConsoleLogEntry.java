/*
 * A value object for one console line, built either from a WebView ConsoleMessage or from a type
 * and text; equals and hashCode define which lines count as the same.
 */
package log;

import android.webkit.ConsoleMessage;

import java.util.Objects;

/**
 * A line of the game player's console: type 1 holds a message of the page's console, type 2 a
 * note of the player's own (text). count is how many times in a row the same line came.
 */
public final class ConsoleLogEntry {
    public final int type;
    public final String text;
    public final ConsoleMessage consoleMessage;
    /**
     * Starts at 1 for the entry itself. It is the only mutable field and is left out of equals and
     * hashCode, so a line repeated after counting still matches.
     */
    public int count = 1;

    public ConsoleLogEntry(int type, String text) {
        this.type = type;
        this.text = text;
        this.consoleMessage = null;
    }

    public ConsoleLogEntry(ConsoleMessage consoleMessage) {
        this.type = 1;
        this.text = consoleMessage.message();
        this.consoleMessage = consoleMessage;
    }

    // The same line: the same type and text, and for a page message the same level, source and line.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConsoleLogEntry)) {
            return false;
        }
        ConsoleLogEntry other = (ConsoleLogEntry) o;
        if (type != other.type || !Objects.equals(text, other.text)) {
            return false;
        }
        // When this entry has no ConsoleMessage, type and text alone decide.
        return consoleMessage == null || (consoleMessage.messageLevel() == other.consoleMessage.messageLevel()
                && Objects.equals(consoleMessage.sourceId(), other.consoleMessage.sourceId())
                && consoleMessage.lineNumber() == other.consoleMessage.lineNumber());
    }

    @Override
    public int hashCode() {
        // Hashing only type and text stays consistent with equals, since equal entries always
        // share both.
        return Objects.hash(type, text);
    }
}
