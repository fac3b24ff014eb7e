package unnamed;

import java.util.Locale;

/**
 * Formats localised date strings for display.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** Capitalises the first letter of each word: "mardi 05 août" gives "Mardi 05 Août". */
    public static String format(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(wordStart ? String.valueOf(c).toUpperCase(Locale.getDefault()) : String.valueOf(c));
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
