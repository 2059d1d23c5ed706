/*
 * Stand-in for the link preview library's SourceContent (Android-Link-Preview, not served here):
 * what a crawl of a link found, the link as asked and as finally reached, its canonical site, title,
 * description and the pictures it names.
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    private String url = "";
    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
