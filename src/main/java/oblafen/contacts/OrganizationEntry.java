/*
 * Holds a contact's organization name and role, both optional strings, and parcels them after
 * ContactRootEntry's fields. Equality compares both fields, null included.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrganizationEntry extends ContactRootEntry implements Serializable, Parcelable {

    public String organization;
    public String organizationRole;

    public OrganizationEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof OrganizationEntry))
            return false;

        OrganizationEntry organizationEntry = (OrganizationEntry) obj;

        // Both name and role must match; a null field matches only a null field on the other
        // entry. hashCode is not overridden to match.
        return  (organization == null ? organizationEntry.organization == null : organization.equals(organizationEntry.organization)) &&
                (organizationRole == null ? organizationEntry.organizationRole == null : organizationRole.equals(organizationEntry.organizationRole));
    }

    //region Parcelable implementation
    public OrganizationEntry(Parcel in) {
        // Reads parent fields, then name, then role, in the order writeToParcel writes them.
        // Either string may come back null, because writeString and readString carry null.
        super(in);
        organization = in.readString();
        organizationRole = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild entries from a Parcel. newArray
     * serves typed arrays of entries.
     */
    public static final Creator<OrganizationEntry> CREATOR = new Creator<OrganizationEntry>() {
        @Override
        public OrganizationEntry createFromParcel(Parcel in) {
            return new OrganizationEntry(in);
        }

        @Override
        public OrganizationEntry[] newArray(int size) {
            return new OrganizationEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: parent first, then organization, then
        // role.
        super.writeToParcel(dest, flags);
        dest.writeString(organization);
        dest.writeString(organizationRole);
    }
    //endregion
}
