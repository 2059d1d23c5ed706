/*
 * Collects the space-separated tokens of a text that java.net.URL accepts as URLs.
 */
package app.text.extract;

import java.net.URL;
import java.util.ArrayList;

public class UrlExtractor {
    public static ArrayList<String> extractUrls(String text) {
        return extractUrlsLimited(text,0);
    }

    public static ArrayList<String> extractUrlsLimited(String text,int limit) {
        ArrayList<String> containedUrls = new ArrayList<String>();
        // Splits only on single spaces, so a word next to a tab or newline stays joined to it and
        // usually fails to parse.
        String[] words = text.split(" ");

        for(String word : words) {
            try {
                URL url = new URL(word);
                containedUrls.add(url.toString());

            } catch(Exception ex) {
                // Exception occurs for tokens that are not URLs; they are skipped
            }
             // Only a limit of 1 stops early, after the first URL; 0, as passed by extractUrls, or
             // any other value collects them all.
             if (limit==1 && containedUrls.size() > 0){
                break;
            }
        }

        return containedUrls;
    }
}
