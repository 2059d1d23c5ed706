/*
 * Fetches a linked page on the loader's background thread and turns it into a SourceContent
 * holding the title, description and image list found in its HTML. loadInBackground opens the
 * connection and reads the page as UTF-8 up to about MAX_PAGE_CHARS characters. readPage then
 * scans the meta tags and the title element with regular expressions. The result is kept in
 * sourceContent, so a loader that starts again delivers it without a second fetch.
 */
package com.meldevo.beam.task.message;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.leocardz.link.preview.library.SourceContent;
import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the preview of a link found in a message: fetches the page and reads its title,
 * description and picture (the page's Open Graph tags first, then its title and description
 * tags). isNull() tells that nothing could be read.
 */
public class TextCrawlerTaskLoader extends AsyncTaskLoader<SourceContent> {

    private static final String TAG = "TextCrawlerTaskLoader";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Cap on how much page text is kept; the meta and title tags sit near the start of a page, so
     * the rest of a long page is not needed.
     */
    private static final int MAX_PAGE_CHARS = 256 * 1024;
    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META_PATTERN = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches name="value" or name='value'; group 3 holds a double-quoted value and group 4 a
     * single-quoted one, while unquoted values are not matched at all.
     */
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([a-zA-Z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final String url;
    private SourceContent sourceContent;

    public TextCrawlerTaskLoader(Context context, String url) {
        super(context);
        this.url = url;
    }

    public boolean isNull() {
        return sourceContent == null;
    }

    @Override
    protected void onStartLoading() {
        // Reuses the earlier result instead of fetching again; with no result yet, forceLoad
        // starts loadInBackground.
        if (sourceContent != null) {
            deliverResult(sourceContent);
        } else {
            forceLoad();
        }
    }

    @Override
    public SourceContent loadInBackground() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String address = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // connection.getURL() below gives the address reached after any redirects
            // HttpURLConnection followed, not the one requested.
            connection.setInstanceFollowRedirects(true);
            StringBuilder page = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                char[] buffer = new char[4096];
                int read;
                // Stops at end of stream or once the limit is passed; the length is checked before
                // each append, so the page can run up to one 4096-char buffer past MAX_PAGE_CHARS.
                while ((read = reader.read(buffer)) > 0 && page.length() < MAX_PAGE_CHARS) {
                    page.append(buffer, 0, read);
                }
            }
            URL finalUrl = connection.getURL();
            SourceContent content = new SourceContent();
            // The url as given, without any added scheme, is kept as the original, the reached
            // address as the final url, and only its host as the canonical url.
            content.setUrl(url);
            content.setFinalUrl(finalUrl.toString());
            content.setCannonicalUrl(finalUrl.getHost());
            readPage(page.toString(), content);
            sourceContent = content;
        } catch (Exception e) {
            Log.add(TAG, ": loadInBackground: no preview for url=" + url + ", " + e);
            // Any failure, such as a malformed URL, a timeout or an HTTP error status
            // (getInputStream throws for those), leaves no result, so null is delivered and
            // isNull() is true.
            sourceContent = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sourceContent;
    }

    /**
     * Takes each meta tag on its own: its property or name attribute gives the key and its content
     * attribute the value, in whichever order the attributes appear.
     */
    private static void readPage(String page, SourceContent content) {
        String title = null;
        String description = null;
        List<String> images = new ArrayList<>();
        Matcher metaMatcher = META_PATTERN.matcher(page);
        while (metaMatcher.find()) {
            String name = null;
            String value = null;
            Matcher attributeMatcher = ATTRIBUTE_PATTERN.matcher(metaMatcher.group());
            while (attributeMatcher.find()) {
                String attribute = attributeMatcher.group(1).toLowerCase();
                String attributeValue = attributeMatcher.group(3) != null ? attributeMatcher.group(3) : attributeMatcher.group(4);
                if (attribute.equals("property") || attribute.equals("name")) {
                    // Keys are lowercased so that "OG:Title" matches "og:title", while values keep
                    // their case; when a tag has both property and name, the later one wins.
                    name = attributeValue.toLowerCase();
                } else if (attribute.equals("content")) {
                    value = attributeValue;
                }
            }
            // Tags such as <meta charset=...> carry no key and value pair and are skipped.
            if (name == null || value == null) {
                continue;
            }
            if (name.equals("og:title")) {
                title = value;
            } else if (name.equals("og:description") || (name.equals("description") && description == null)) {
                description = value;
            } else if (name.equals("og:image")) {
                // Every og:image is kept in page order, duplicates included.
                images.add(value);
            }
        }
        // The <title> element is used only when no og:title tag was found.
        if (title == null) {
            Matcher titleMatcher = TITLE_PATTERN.matcher(page);
            if (titleMatcher.find()) {
                title = titleMatcher.group(1);
            }
        }
        // Html.fromHtml decodes entities and drops tags, so "Tom &amp; Jerry" becomes "Tom &
        // Jerry"; a missing value becomes an empty string rather than null.
        content.setTitle(title != null ? Html.fromHtml(title.trim(), Html.FROM_HTML_MODE_LEGACY).toString() : "");
        content.setDescription(description != null ? Html.fromHtml(description.trim(), Html.FROM_HTML_MODE_LEGACY).toString() : "");
        content.setImages(images);
    }
}
