package com.meldevo.videolibrary.util;

import androidx.annotation.NonNull;

/**
 * An object that represent a frame size (width & height).
 * And a number of utilities to compare sizes and select a size between available ones.
 */
public class FrameSize {

    /**
     * Match criteria to be used by method {@link FrameSize#getBestMatch(FrameSize[], MatchType)}.
     */
    public enum MatchType {
        /**
         * Find match with area lower or equal to parameter
         */
        LOWER_OR_EQUAL,
        /**
         * Find match with area higher or equal to parameter
         */
        HIGHER_OR_EQUAL,
        /**
         * Find match with higher OR lower area to parameter
         */
        ANY
    }

    /**
     * Invariant: width >= height (landscape or square). It is enforced only in the constructor.
     */
    private int width;
    private int height;

    /**
     * Creates a new {@link FrameSize}.
     *
     * @param width  The frames width. Cannot be lower than height
     * @param height The frames height. Cannot be higher than width.
     */
    public FrameSize(int width, int height) {
        // Equal sides are accepted; only portrait sizes are rejected.
        if(width < height) {
            throw new IllegalArgumentException("Width cannot be lower than height");
        }
        this.width = width;
        this.height = height;
    }

    public static FrameSize copy(FrameSize frameSize) {
        return new FrameSize(frameSize.width, frameSize.height);
    }

    public static boolean equals(@NonNull FrameSize object1, @NonNull FrameSize object2) {
        return object1.height == object2.height && object1.width == object2.width;
    }

    /**
     * Drops candidates that fail the area filter, then picks the smallest |dw| + |dh|. Ties keep
     * the earliest entry. Returns a copy, or null when the array is empty or nothing qualifies.
     * Example: the target is 1280x720 and the candidates are 1920x1080 (distance 1000) and 960x720
     * (distance 320). With ANY, 960x720 wins. With HIGHER_OR_EQUAL, 960x720's area of 691200 is
     * below the target's 921600, so 1920x1080 is returned.
     */
    public static FrameSize getBestMatch(
            FrameSize target,
            FrameSize[] available,
            MatchType matchType
    ){
        int targetArea = target.getArea();
        int bestMatchDistance = Integer.MAX_VALUE;
        FrameSize bestMatch = null;

        for (FrameSize size : available) {
            int area = size.getArea();
            if((matchType == MatchType.LOWER_OR_EQUAL && area > targetArea)) {
                continue;
            }
            if((matchType == MatchType.HIGHER_OR_EQUAL && area < targetArea)) {
                continue;
            }
            // Ranking uses side differences, not area; area is used only for the filter above.
            int distance = Math.abs(target.getWidth() - size.getWidth()) + Math.abs(target.getHeight() - size.getHeight());
            if (distance < bestMatchDistance) {
                bestMatchDistance = distance;
                // A copy is stored so the caller never receives an element of the available array.
                bestMatch = copy(size);
            }
        }

        return bestMatch;
    }

    public static boolean isSupported(FrameSize size, FrameSize[] supported){
        for (FrameSize supportedSize : supported) {
            // Requires an exact width and height match; the first hit returns early.
            if(equals(supportedSize, size)){
                return true;
            }
        }
        return false;
    }

    /**
     * Check for equality.
     *
     * @param obj {@link FrameSize} to compare against.
     * @return true if equals, false otherwise.
     */
    public boolean equals(FrameSize obj) {
        if (obj == null) return false;
        return equals(this, obj);
    }

    /**
     * Get the height & width multiplication result.
     *
     * @return the area.
     */
    public int getArea() {
        return this.width * this.height;
    }

    public FrameSize getBestMatch(FrameSize[] available, MatchType matchType){
        return getBestMatch(this, available, matchType);
    }

    /**
     * Get the frames height.
     *
     * @return the height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the frames width.
     *
     * @return the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Check if this {@link FrameSize} is listed on the given supported sizes.
     *
     * @param supported sizes to check
     *
     * @return true if listed, false otherwise.
     */
    public boolean isSupported(FrameSize[] supported){
        return isSupported(this, supported);
    }

    @Override
    @NonNull
    public String toString() {
        return width + "x" + height;
    }

}
