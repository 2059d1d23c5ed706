/*
 * Regex helpers that compile the pattern on each call and pass every captured group through
 * TextDecoder.decode.
 */
package app.text.extract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    public static String findGroup(String html, String regex, int group) {
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(html);
        // With no match, the empty string is decoded; a group index the pattern lacks makes
        // Matcher.group throw.
        return TextDecoder.decode(matcher.find() ? matcher.group(group) : "");
    }

    public static List<String> findAllGroups(String html, String regex, int group) {
        final List<String> result = new ArrayList<>();
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(html);

        while(matcher.find()) {
            result.add(TextDecoder.decode(matcher.group(group)));
        }

        return result;
    }
}
