/*
 * Holds one rectangle of the slide layout with its id and its fit rule, all fixed at construction
 * and returned as given; nothing here checks that sizes are positive or that the region lies
 * inside the layout.
 */
package com.pelvatix.bvolte.mms.model;

/**
 * A region of the slide layout, in pixels, and how media fit in it.
 */
public class RegionModel {
    private final String mRegionId;
    private final String mFit;
    private final int mLeft;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;

    public RegionModel(String regionId, String fit, int left, int top, int width, int height) {
        mRegionId = regionId;
        mFit = fit;
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    public String getRegionId() {
        return mRegionId;
    }

    public String getFit() {
        return mFit;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
