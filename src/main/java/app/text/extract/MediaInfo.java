/*
 * Mutable holder describing one media item: name, path, description, MIME type, format, a single
 * URL, a URL list and an enabled flag. String fields start as empty strings rather than null, and
 * the list starts empty.
 */
package app.text.extract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaInfo {
    private boolean enabled = false;
    private String name = "";
    private String path = "";
    private String description = "";
    private String mimeType = "";
    private String url = "";
    private String format = "";

    public String getFormat() {
        return format;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it are seen by this object.
     */
    public List<String> getUrls() {
        return urls;
    }

    private List<String> urls = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given reference without copying, so the caller and this object share the list
     * afterwards.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void applyParams(HashMap<String,String> params){

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
