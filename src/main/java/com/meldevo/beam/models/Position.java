/*
 * Immutable latitude/longitude pair with value equality, so it can key a hash map or cache; equals
 * and hashCode both work on the exact double values.
 */
package com.meldevo.beam.models;

/**
 * A map position (latitude, longitude) used as a cache key: two positions with the same
 * coordinates are equal.
 */
public class Position {

    public final double latitude;
    public final double longitude;

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position position = (Position) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the raw bit patterns that hashCode uses.
        return Double.compare(position.latitude, latitude) == 0 && Double.compare(position.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bits of both coordinates into one long, then folds its high half onto its
        // low half, as Long.hashCode does.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "[Position: latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
