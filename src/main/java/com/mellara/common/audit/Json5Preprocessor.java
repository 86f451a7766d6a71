package com.mellara.common.audit;

/**
 * Turns JSON5 text into JSON that Gson parses: removes line and block comments and trailing
 * commas, leaving quoted strings untouched. Malformed input is left for Gson to reject.
 */
public final class Json5Preprocessor {

    private Json5Preprocessor() {}

    public static String toStrictJson(String json5) {
        StringBuilder out = new StringBuilder(json5.length());
        int comma = -1; // output index of the last comma, while only whitespace follows it
        // Holds 0 outside a string. Inside one it holds the quote character that opened it, ' or
        // ".
        char quote = 0;
        for (int i = 0; i < json5.length(); i++) {
            char c = json5.charAt(i);
            char next = i + 1 < json5.length() ? json5.charAt(i + 1) : 0;
            if (quote != 0) {
                out.append(c);
                // The escaped character is copied with its backslash, so an escaped quote does not
                // end the string. A backslash at the very end is kept alone.
                if (c == '\\' && next != 0) {
                    out.append(next);
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
                continue;
            }
            if (c == '/' && next == '/') {
                // The newline itself is kept so line numbers in Gson's errors still match.
                int end = json5.indexOf('\n', i);
                // i stops just before the newline, so the loop's i++ lands on the newline and
                // copies it. A comment with no newline runs to the end of the text.
                i = (end < 0 ? json5.length() : end) - 1;
                continue;
            }
            if (c == '/' && next == '*') {
                int end = json5.indexOf("*/", i + 2);
                i = (end < 0 ? json5.length() : end + 2) - 1;
                out.append(' ');
                continue;
            }
            // A comma followed only by whitespace or comments before } or ] is blanked. For
            // example, "[1, 2,]" becomes "[1, 2 ]".
            if ((c == '}' || c == ']') && comma >= 0) out.setCharAt(comma, ' ');
            // Whitespace leaves the pending comma in place. Any other character clears it or, if
            // it is a comma, records its output index.
            if (!Character.isWhitespace(c)) comma = c == ',' ? out.length() : -1;
            if (c == '"' || c == '\'') quote = c;
            out.append(c);
        }
        return out.toString();
    }
}
