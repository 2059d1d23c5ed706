/*
 * Media item for a shared location: it fixes the media type to LOCATION and keeps the coordinates,
 * address text and maps URL beside the inherited VmaMedia fields.
 */
package com.meldevo.beam.model;

import com.google.android.gms.maps.model.LatLng;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

public class LocationShareAttachmentItem extends VmaMedia{
    public LatLng location;
    public String address;
    public String mapsUrl;

    public LocationShareAttachmentItem(String mapsUrl, String address, LatLng location) {
        super();
        mediaType = MediaType.LOCATION;
        this.mapsUrl = mapsUrl;
        this.address = address;
        this.location = location;
    }
}
