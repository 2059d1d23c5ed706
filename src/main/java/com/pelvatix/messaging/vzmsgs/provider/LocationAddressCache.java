package com.pelvatix.messaging.vzmsgs.provider;

/**
 * Columns of the location address cache table: places looked up for location sharing.
 */
public class LocationAddressCache {

    public static final String TABLE_NAME = "location_address_cache";

    public static final String FAVORITE = "favorite";
    public static final String DATE = "date";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String CITYSTATEZIP = "citystatezip";
    public static final String ADDRESS = "address";
    public static final String NAME = "name";
}
