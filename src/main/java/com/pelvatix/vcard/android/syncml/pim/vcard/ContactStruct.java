/*
 * Parses vCard text with the ez-vcard library and keeps three strings from its first card,
 * returned through getters; the static factory is the only place they are set. Any of the three
 * stays null when the card lacks that data.
 */
package com.pelvatix.vcard.android.syncml.pim.vcard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Geo;
import ezvcard.property.Url;

/**
 * The contact a vCard describes: its name, its first address and, for a shared location, the place
 * itself (its GEO position, or a geo: or map link).
 */
public class ContactStruct {
    private String mName;
    private String mAddress;
    private String mLocation;

    /**
     * @return the contact of the first card of the text, or null when it holds no card
     */
    public static ContactStruct constructContactFromVCard(String vcardText) {
        // Empty or null text never reaches the parser; otherwise first() gives null when the text
        // holds no card, and both cases return null below.
        VCard vcard = TextUtils.isEmpty(vcardText) ? null : Ezvcard.parse(vcardText).first();
        if (vcard == null) {
            return null;
        }
        ContactStruct contact = new ContactStruct();
        if (vcard.getFormattedName() != null) {
            contact.mName = vcard.getFormattedName().getValue();
        }
        if (!vcard.getAddresses().isEmpty()) {
            Address adr = vcard.getAddresses().get(0);
            // A label wins over the structured fields, so a card with both uses the label as
            // written.
            if (!TextUtils.isEmpty(adr.getLabel())) {
                contact.mAddress = adr.getLabel();
            } else {
                List<String> lines = new ArrayList<String>();
                for (String line : new String[] { adr.getStreetAddress(), adr.getLocality(), adr.getRegion(),
                        adr.getPostalCode(), adr.getCountry() }) {
                    if (!TextUtils.isEmpty(line)) {
                        lines.add(line);
                    }
                }
                // Example: street "1 Main St", empty locality, region "CA", no postal code and
                // country "US" give "1 Main St, CA, US"; all parts empty leaves mAddress null.
                contact.mAddress = lines.isEmpty() ? null : TextUtils.join(", ", lines);
            }
        }
        Geo geo = vcard.getGeo();
        if (geo != null && geo.getLatitude() != null && geo.getLongitude() != null) {
            // GEO wins over any URL; latitude 40.7 and longitude -74.0 are joined as "40.7,-74.0".
            contact.mLocation = geo.getLatitude() + "," + geo.getLongitude();
        } else {
            for (Url url : vcard.getUrls()) {
                String value = url.getValue();
                // A case-sensitive test for a geo: prefix or "maps" anywhere in the URL; only the
                // first match is kept.
                if (value != null && (value.startsWith("geo:") || value.contains("maps"))) {
                    contact.mLocation = value;
                    break;
                }
            }
        }
        return contact;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * @return the place of a shared location, or null when the card is a plain contact
     */
    public String getVZWLocation() {
        return mLocation;
    }

    @Override
    public String toString() {
        return "name = " + mName + ", address = " + mAddress + ", location = " + mLocation;
    }
}
