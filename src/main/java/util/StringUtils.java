/*
 * Joins strings by plain concatenation or into a StringBuilder. It also joins a base and a path
 * with a single slash for URLs.
 */
package util;

// Small string-joining helpers.

public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    // A builder holding first then second, to append more to.
    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Gives the same result as concatBuilder.
     */
    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    // Appends both parts to sb and returns its whole text.
    public static String append(StringBuilder sb, String first, String second) {
        // Returns the builder's whole text, so anything already in sb comes first.
        return sb.append(first).append(second).toString();
    }

    /**
     * The long is appended in decimal; e.g. 42 and ".log" on an empty builder give "42.log".
     */
    public static String appendAndBuild(StringBuilder sb, long value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    // Appends base and path to sb with exactly one "/" between them, and returns its whole text.
    public static String appendUrl(StringBuilder sb, String base, String path) {
        sb.append(base);
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        // "host/" + "/api" drops the path's slash to give "host/api", and "host" + "api" adds one.
        // With exactly one slash between them, the parts join as they are.
        if (baseSlash && pathSlash) {
            sb.append(path, 1, path.length());
        } else if (!baseSlash && !pathSlash) {
            sb.append('/').append(path);
        } else {
            sb.append(path);
        }
        return sb.toString();
    }

    // prefix followed by the number, e.g. "crashlog/1735689600".
    public static String fileNameOf(String prefix, int value) {
        return prefix + value;
    }
}
