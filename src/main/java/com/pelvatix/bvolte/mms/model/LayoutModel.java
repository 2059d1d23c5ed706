/*
 * Fixed two-region layout. Both constructors set the size and background, then build an image
 * region on top and a text region below it. Both regions span the full width and use the fit
 * "meet".
 */
package com.pelvatix.bvolte.mms.model;

import java.util.ArrayList;

/**
 * The layout of the slides: the image (and video) region above the text region, which fill the
 * whole presentation.
 */
public class LayoutModel {
    public static final String IMAGE_REGION_ID = "Image";
    public static final String TEXT_REGION_ID = "Text";
    private static final int DEFAULT_LAYOUT_WIDTH = 320;
    private static final int DEFAULT_LAYOUT_HEIGHT = 480;

    private final int mLayoutWidth;
    private final int mLayoutHeight;
    private final String mBackgroundColor;
    private final ArrayList<RegionModel> mRegions = new ArrayList<RegionModel>();

    public LayoutModel() {
        this(DEFAULT_LAYOUT_WIDTH, DEFAULT_LAYOUT_HEIGHT, null);
    }

    /**
     * The image region takes the upper half, the text region the rest.
     */
    public LayoutModel(int width, int height, String backgroundColor) {
        mLayoutWidth = width;
        mLayoutHeight = height;
        mBackgroundColor = backgroundColor;
        // Integer division puts any odd pixel in the text region: height 481 gives an image region
        // of 240 and a text region of 241 starting at y 240. The default 320x480 gives two halves
        // of 240.
        int imageHeight = height / 2;
        mRegions.add(new RegionModel(IMAGE_REGION_ID, "meet", 0, 0, width, imageHeight));
        mRegions.add(new RegionModel(TEXT_REGION_ID, "meet", 0, imageHeight, width, height - imageHeight));
    }

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    public int getLayoutHeight() {
        return mLayoutHeight;
    }

    /**
     * @return the color, or null for the default background
     */
    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * The list itself is returned, not a copy; the image region comes first and the text region
     * second.
     */
    public ArrayList<RegionModel> getRegions() {
        return mRegions;
    }
}
