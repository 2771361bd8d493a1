/*
 * Strips ASCII control characters but keeps tabs and line breaks, and turns null into "".
 */
package util;

// Cleans text for display, such as WebView console messages.

public final class TextFilter {
    private TextFilter() {
    }

    // null gives ""; control characters other than tab, line feed and carriage return are removed.
    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Everything from space upward passes except DEL (0x7f), including all characters
            // above 0x7f.
            if ((c >= ' ' && c != 0x7f) || c == '\t' || c == '\n' || c == '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
