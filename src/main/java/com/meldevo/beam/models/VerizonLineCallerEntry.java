/*
 * Caller details for a call line, built on a contact phone entry, with a display-name fallback and
 * three builders for call-log style rows. Each builder writes type 2, new=true, zero duration, the
 * current time, the number stripped from normalizedNumber and the name when it is non-empty. They
 * differ only in the extra_content tag and in the call_id prefix, which is joined to the same
 * timestamp as the date. clone is a field-by-field copy that VerizonLine.clone relies on.
 */
package com.meldevo.beam.models;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.StringUtils;

import java.io.Serializable;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;

/**
 * Serializable and Cloneable so that copies of a line carry an independent caller entry.
 */
public class VerizonLineCallerEntry extends ContactPhoneEntry implements Serializable, Cloneable {

    @Override
    public VerizonLineCallerEntry clone() {
        try {
            // A field-by-field copy: object fields such as strings are shared with the original,
            // not duplicated.
            return (VerizonLineCallerEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.add("VerizonLineCallerEntry: clone: cloning not supported");
            return null;
        }
    }

    @Override
    public String getDisplayNameToShow() {
        // Falls through displayName, numberFormatted, numberNotFormatted and normalizedNumber,
        // ending with "Unknown". The first two are skipped when null or empty, but
        // numberNotFormatted is returned whenever it is non-null, even if it is empty.
        String name = this.displayName;
        if (name == null || name.equals("")) {
            String formatted = this.numberFormatted;
            if (formatted == null || formatted.equals("")) {
                String notFormatted = this.numberNotFormatted;
                if (notFormatted != null) {
                    return notFormatted;
                }
                String normalized = this.normalizedNumber;
                return normalized != null ? normalized : "Unknown";
            }
            return this.numberFormatted;
        }
        return this.displayName;
    }

    public ContentValues toCallParkContentValues(boolean isGroupCallPark) {
        ContentValues contentValues = new ContentValues();
        long timeInMillis = System.currentTimeMillis();
        contentValues.put("type", Integer.valueOf(2));
        // The same six columns (type, new, number, date, duration, numbertype, plus name when set)
        // open all three builders.
        contentValues.put("new", (Boolean) true);
        contentValues.put("number", NumberUtils.getFormattedNumberStripped(this.normalizedNumber));
        contentValues.put("date", Long.valueOf(timeInMillis));
        contentValues.put("duration", (Integer) 0);
        if (!TextUtils.isEmpty(this.displayName)) {
            contentValues.put("name", this.displayName);
        }
        contentValues.put("numbertype", Integer.valueOf(this.numberType));
        // String concatenation writes "null" after the tag when displayName is null, even though
        // the name column itself is skipped in that case.
        if (isGroupCallPark) {
            contentValues.put("extra_content", "groupcallpark;" + this.displayName);
        } else {
            contentValues.put("extra_content", "callpark;" + this.displayName);
        }
        if (this.isCustomContactEntry) {
            contentValues.put("extra_is_custom_contact", (Integer) 1);
        } else {
            contentValues.put("extra_is_custom_contact", (Integer) 0);
        }
        // The id reuses the date timestamp, so two park rows built in the same millisecond get the
        // same call_id.
        contentValues.put("call_id", "call_park-" + timeInMillis);
        return contentValues;
    }

    /**
     * Same layout as the park row, tagged call_park_retrieve with the matching call_id prefix.
     */
    public ContentValues toCallParkRetrieveContentValues() {
        ContentValues contentValues = new ContentValues();
        long timeInMillis = System.currentTimeMillis();
        contentValues.put("type", Integer.valueOf(2));
        contentValues.put("new", (Boolean) true);
        contentValues.put("number", NumberUtils.getFormattedNumberStripped(this.normalizedNumber));
        contentValues.put("date", Long.valueOf(timeInMillis));
        contentValues.put("duration", (Integer) 0);
        if (!TextUtils.isEmpty(this.displayName)) {
            contentValues.put("name", this.displayName);
        }
        contentValues.put("numbertype", Integer.valueOf(this.numberType));
        contentValues.put("extra_content", "call_park_retrieve;" + this.displayName);
        if (this.isCustomContactEntry) {
            contentValues.put("extra_is_custom_contact", (Integer) 1);
        } else {
            contentValues.put("extra_is_custom_contact", (Integer) 0);
        }
        contentValues.put("call_id", "call_park_retrieve-" + timeInMillis);
        return contentValues;
    }

    /**
     * The number and name columns describe this caller, while extra_content names the transfer
     * target.
     */
    public ContentValues toTransferContentValues(Context context, DBContactPhoneEntry entry, String number, String extraValue) {
        ContentValues contentValues = new ContentValues();
        long timeInMillis = System.currentTimeMillis();
        contentValues.put("type", Integer.valueOf(2));
        contentValues.put("new", (Boolean) true);
        contentValues.put("number", NumberUtils.getFormattedNumberStripped(this.normalizedNumber));
        contentValues.put("date", Long.valueOf(timeInMillis));
        contentValues.put("duration", (Integer) 0);
        if (!TextUtils.isEmpty(this.displayName)) {
            contentValues.put("name", this.displayName);
        }
        contentValues.put("numbertype", Integer.valueOf(this.numberType));
        // The target comes from entry when it is given; otherwise a default entry is built from
        // number.
        ContactPhoneEntry transferEntry = entry == null
                ? ContactPhoneEntry.toDefaultContactPhoneEntry(number) : entry.toContactPhoneEntry();
        // Stores the target's display name as shortened by StringUtils.getShortenName, after the
        // "transfer;" tag.
        contentValues.put("extra_content", "transfer;" + StringUtils.getShortenName(transferEntry.getDisplayNameToShow()));
        if (this.isCustomContactEntry) {
            contentValues.put("extra_is_custom_contact", (Integer) 1);
        } else {
            contentValues.put("extra_is_custom_contact", (Integer) 0);
        }
        contentValues.put("call_id", "transfer-" + timeInMillis);
        return contentValues;
    }
}
