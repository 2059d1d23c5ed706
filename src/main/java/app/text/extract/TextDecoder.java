/*
 * Scans a string once, copying characters and replacing each &name; or &#number; reference it
 * recognises. The reference method does the lookup and returns null for anything that must be kept
 * as written.
 */
package app.text.extract;

/**
 * Turns the character references of an HTML text back into the characters they stand for:
 * the named ones for markup characters and spaces, and decimal or hexadecimal numbers.
 * A reference it does not know stays as written.
 */
public class TextDecoder {

    private static final String[][] NAMED = {
            {"amp", "&"}, {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"apos", "'"}, {"nbsp", "\u00A0"}
    };

    public static String decode(String text) {
        // Returns the same instance, or null, when there is nothing to decode.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            // The semicolon is the first one after the ampersand, and the name between them must
            // be non-empty. On failure only the & is copied and scanning resumes after it, so &;,
            // a missing semicolon or &foo; stay as written.
            String decoded = end > i + 1 ? reference(text.substring(i + 1, end)) : null;
            if (decoded == null) {
                out.append(c);
                i++;
            } else {
                out.append(decoded);
                i = end + 1;
            }
        }
        return out.toString();
    }

    private static String reference(String name) {
        if (name.charAt(0) == '#') {
            try {
                // Parse failures and invalid code points both end as IllegalArgumentException and
                // so as null. &#65; and &#x41; both give A, and codes above 0xFFFF become a
                // surrogate pair.
                int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // Names match case-sensitively, so &AMP; is left alone.
        for (String[] entry : NAMED) {
            if (entry[0].equals(name)) {
                return entry[1];
            }
        }
        return null;
    }
}
