/*
 * Checks that URLs are taken from free text in order, with their query strings, and that a limit
 * cuts the result short.
 */
package app.text.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URLs of a text, as the link previews of a message ask for them. */
@RunWith(RobolectricTestRunner.class)
public class UrlExtractorTest {

    @Test
    public void findsEveryUrlOfATextAndNoneWhereThereIsNone() {
        String text = "see https://example.org/a and http://example.com/b?x=1 today";
        // The surrounding words are left out and the query string "?x=1" stays part of the URL.
        assertEquals(Arrays.asList("https://example.org/a", "http://example.com/b?x=1"), UrlExtractor.extractUrls(text));
        // Text with no URL gives an empty list, not null.
        assertTrue(UrlExtractor.extractUrls("no link in here").isEmpty());
    }

    @Test
    public void aLimitOfOneStopsAtTheFirstUrl() {
        // With a limit of 1 the second URL is not returned.
        assertEquals(Arrays.asList("https://example.org/a"),
                UrlExtractor.extractUrlsLimited("https://example.org/a https://example.org/b", 1));
    }
}
