/*
 * Stand-in for Glide's GlideUrl (com.bumptech.glide:glide, not served): a remote picture's address.
 */
package com.bumptech.glide.load.model;

public class GlideUrl {

    private final String url;

    public GlideUrl(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
