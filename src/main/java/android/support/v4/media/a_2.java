package android.support.v4.media;

/**
 * String building helper: a builder of the given capacity holding the text.
 */
public final class a_2 {
    public static String e(int capacity, String text) {
        return new StringBuilder(capacity).append(text).toString();
    }
}
