/*
 * Holds one bot's information record as a tree of plain objects that Gson can fill from JSON and
 * that Android's Parcel mechanism can flatten and rebuild. BotInfoUP22 keeps the top-level fields
 * and exposes them through the Info methods. Many getters walk down through pcc, orgDetails and
 * commAddr, checking each link, and yield null or an empty list when a link is missing. Each
 * nested type writes its fields in one fixed order and its Parcel constructor reads them back in
 * that same order. In every type, equals and hashCode cover the same fields.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of Info, the object for the bot information.
 */
public class BotInfoUP22 implements Info {

    /**
     * The key is pinned explicitly, so it stays as written even if the Gson instance applies a
     * field naming policy; the annotation on TCPage below works the same way.
     */
    @SerializedName("backgroundImage")
    private String backgroundImage;
    private String website;
    private String colour;
    private String provider;
    private String email;
    /**
     * Wrapper around the address entry list that getAddressEntries unwraps; it sits beside pcc,
     * not inside it.
     */
    private Address address;
    /**
     * Root of the organisation tree that getOrgName, the media, category, URI and telephone
     * getters, orgDescription and getPcc read through. It may be null, and each of those getters
     * checks for that first.
     */
    private Pcc pcc;
    private String version;
    @SerializedName("TCPage")
    private String TCPage;
    /**
     * Kept as an int rather than a boolean and parceled with writeInt/readInt, so whatever number
     * was stored survives a round trip unchanged.
     */
    private int isCritical;
    /**
     * May be null; the verification getters treat a missing object as unverified with no details.
     */
    private BotVerification botVerification;

    /**
     * All fields start as null or 0 here; Gson, when it builds the object, then sets the fields
     * that appear in the JSON.
     */
    public BotInfoUP22() {
    }

    /**
     * Each nested object is read with its own class's loader so the Parcel can find that class's
     * CREATOR. An object written as null comes back as null, so a partly filled record round-trips
     * with the same gaps.
     */
    protected BotInfoUP22(Parcel in) {
        pcc = in.readParcelable(Pcc.class.getClassLoader());
        version = in.readString();
        provider = in.readString();
        colour = in.readString();
        backgroundImage = in.readString();
        website = in.readString();
        TCPage = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        isCritical = in.readInt();
        botVerification = in.readParcelable(BotVerification.class.getClassLoader());
        email = in.readString();
    }

    /**
     * The Android Parcelable contract requires this static field: the platform looks it up to
     * rebuild instances, and newArray supports typed array creation.
     */
    public static final Parcelable.Creator<BotInfoUP22> CREATOR = new Parcelable.Creator<BotInfoUP22>() {
        @Override
        public BotInfoUP22 createFromParcel(Parcel in) {
            return new BotInfoUP22(in);
        }

        @Override
        public BotInfoUP22[] newArray(int size) {
            return new BotInfoUP22[size];
        }
    };

    @Override
    public List<OrgName> getOrgName() {
        // The entries are copied one by one because a List<OrgNameUP22> is not assignable to
        // List<OrgName> under Java generics. The copy is a fresh ArrayList, so a caller can change
        // it without touching pcc.
        List<OrgName> list = new ArrayList<>();
        if (pcc != null && pcc.orgDetails != null && pcc.orgDetails.orgName != null) {
            for (OrgName entry : pcc.orgDetails.orgName) {
                list.add(entry);
            }
        } else {
            // When any link from pcc down to orgName is null, the result is the shared immutable
            // empty list, so callers must not add to the result in this case.
            list = Collections.emptyList();
        }
        return list;
    }

    @Override
    public List<AddressEntry> getAddressEntries() {
        // Returns null, not an empty list, when address is absent. It also returns null when
        // address exists but its addressEntry list is null, so callers need their own null check.
        return address != null ? address.addressEntry : null;
    }

    @Override
    public List<MediaEntryItem> getMediaEntryItems() {
        // Returns the stored list itself, not a copy, so a caller's changes show up in this object
        // and in its equals and hashCode. Any missing link from pcc down to mediaEntry yields the
        // immutable empty list instead.
        if (pcc != null && pcc.orgDetails != null && pcc.orgDetails.mediaList != null && pcc.orgDetails.mediaList.mediaEntry != null) {
            return pcc.orgDetails.mediaList.mediaEntry;
        }
        return Collections.emptyList();
    }

    /**
     * @see Pcc.CategoryEntry#categoryEntry
     */
    @Override
    public List<String> getCategories() {
        // Same null-safe walk as getMediaEntryItems, ending at categoryList.categoryEntry; the
        // live list is handed out when present.
        if (pcc != null && pcc.orgDetails != null && pcc.orgDetails.categoryList != null && pcc.orgDetails.categoryList.categoryEntry != null) {
            return pcc.orgDetails.categoryList.categoryEntry;
        }
        return Collections.emptyList();
    }

    @Override
    public List<UriEntry> getUriEntries() {
        // The walk goes through commAddr, which is shared with the telephone getters below; a
        // commAddr with no URI list still yields the empty list.
        if (pcc != null && pcc.orgDetails != null && pcc.orgDetails.commAddr != null && pcc.orgDetails.commAddr.uriEntry != null) {
            return pcc.orgDetails.commAddr.uriEntry;
        }
        return Collections.emptyList();
    }

    /**
     * @see Pcc.CommAddr.Tel#label
     */
    @Override
    public String getTelLabel() {
        // Yields null, never an empty string, when pcc, orgDetails, commAddr or tel is missing. A
        // present tel whose label is unset also gives null.
        return pcc != null && pcc.orgDetails != null && pcc.orgDetails.commAddr != null && pcc.orgDetails.commAddr.tel != null ? pcc.orgDetails.commAddr.tel.label : null;
    }

    /**
     * @see Pcc.CommAddr.Tel.TelNb#telStr
     */
    @Override
    public String getTelNumber() {
        // Goes one level deeper than the label and type getters, because the number sits inside
        // tel.telNb. A tel without telNb yields null even when its label and type are set.
        return pcc != null
                && pcc.orgDetails != null
                && pcc.orgDetails.commAddr != null
                && pcc.orgDetails.commAddr.tel != null
                && pcc.orgDetails.commAddr.tel.telNb != null ? pcc.orgDetails.commAddr.tel.telNb.telStr : null;
    }

    /**
     * @see Pcc.CommAddr.Tel#telType
     */
    @Override
    public String getTelType() {
        return pcc != null && pcc.orgDetails != null && pcc.orgDetails.commAddr != null && pcc.orgDetails.commAddr.tel != null ? pcc.orgDetails.commAddr.tel.telType : null;
    }

    /**
     * @see Pcc.OrgDetails#orgDescription
     */
    @Override
    public String orgDescription() {
        // Only two links need checking, because the description hangs directly on orgDetails.
        return pcc != null && pcc.orgDetails != null ? pcc.orgDetails.orgDescription : null;
    }

    /**
     * @see Pcc#pccType
     */
    @Override
    public String getPcc() {
        // Returns the pccType string, not the Pcc object itself.
        return pcc != null ? pcc.pccType : null;
    }

    /**
     * @see #version
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * @see #provider
     */
    @Override
    public String getProvider() {
        return provider;
    }

    /**
     * @see #colour
     */
    @Override
    public String getColour() {
        return colour;
    }

    /**
     * @see #backgroundImage
     */
    @Override
    public String getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public void setBackgroundImage(String backgroundImageUrl) {
        // The only setter in the class. backgroundImage takes part in equals and hashCode, so
        // changing it while the object sits in a hash-based collection leaves the object filed
        // under a stale hash.
        this.backgroundImage = backgroundImageUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * @see #website
     */
    @Override
    public String getWebsite() {
        return website;
    }

    /**
     * @see #TCPage
     */
    @Override
    public String getTCPage() {
        return TCPage;
    }

    /**
     * @see #isCritical
     */
    @Override
    public boolean isCritical() {
        // Only the exact value 1 counts as critical. For example, a stored 1 gives true, while 0,
        // 2 or -1 all give false.
        return isCritical == 1;
    }

    @Override
    public boolean isVerified() {
        // True only when both wrappers exist and the flag is set. A missing botVerification or
        // verificationInfo counts as unverified rather than throwing.
        return botVerification != null && botVerification.verificationInfo != null && botVerification.verificationInfo.verified;
    }

    @Override
    public String getVerifyBy() {
        // Null when either wrapper is missing; otherwise the verifiedBy string, which Gson fills
        // from the "verify-by" key.
        return botVerification != null && botVerification.verificationInfo != null ? botVerification.verificationInfo.verifiedBy : null;
    }

    @Override
    public String getVerifyExpire() {
        // The expiry is passed through as the stored string; nothing here parses it or compares it
        // with the current time.
        return botVerification != null && botVerification.verificationInfo != null ? botVerification.verificationInfo.expires : null;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString methods, so the output spells out the
        // whole pcc, address and verification tree.
        return "BotInfoUP22{" +
                "pcc=" + pcc +
                ", version=" + version +
                ", provider='" + provider + '\'' +
                ", colour='" + colour + '\'' +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", website='" + website + '\'' +
                ", TCPage='" + TCPage + '\'' +
                ", address=" + address +
                ", isCritical=" + isCritical +
                ", botVerification=" + botVerification +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // An exact class comparison is used instead of instanceof, so a subclass instance never
        // equals a BotInfoUP22, and the relation stays symmetric.
        if (o == null || BotInfoUP22.class != o.getClass()) return false;

        BotInfoUP22 that = (BotInfoUP22) o;

        // Nested objects are compared through their own equals, so two records match only if their
        // whole trees match field by field. hashCode below hashes the same eleven fields, so equal
        // records produce equal hash codes.
        return Objects.equals(this.version, that.version) &&
                this.isCritical == that.isCritical &&
                Objects.equals(this.pcc, that.pcc) &&
                Objects.equals(this.provider, that.provider) &&
                Objects.equals(this.colour, that.colour) &&
                Objects.equals(this.backgroundImage, that.backgroundImage) &&
                Objects.equals(this.website, that.website) &&
                Objects.equals(this.TCPage, that.TCPage) &&
                Objects.equals(this.address, that.address) &&
                Objects.equals(this.botVerification, that.botVerification) &&
                Objects.equals(this.email, that.email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pcc, version, provider, colour, backgroundImage, website, TCPage, address, isCritical, botVerification, email);
    }

    @Override
    public int describeContents() {
        // Zero tells the platform the parcel carries no file descriptors; every nested type
        // returns the same value.
        return 0;
    }

    /**
     * Write order is the contract the Parcel constructor relies on: pcc, version, provider,
     * colour, backgroundImage, website, TCPage, address, isCritical, botVerification, email. Any
     * change here must be mirrored there, in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name followed by that object's own
        // writeToParcel output, or a null marker. This is the form readParcelable in the
        // constructor expects.
        dest.writeParcelable(pcc, flags);
        dest.writeString(version);
        dest.writeString(provider);
        dest.writeString(colour);
        dest.writeString(backgroundImage);
        dest.writeString(website);
        dest.writeString(TCPage);
        dest.writeParcelable(address, flags);
        // Written as the raw int, so isCritical() gives the same answer after the record is
        // rebuilt.
        dest.writeInt(isCritical);
        dest.writeParcelable(botVerification, flags);
        dest.writeString(email);
    }

    /**
     * Top of the organisation tree: a type string plus the details object that holds the names,
     * contact data, media and categories.
     */
    public static class Pcc implements Parcelable {
        public String pccType;
        public Pcc.OrgDetails orgDetails;

        public Pcc() {
        }

        /**
         * Reads pccType and then orgDetails, the same order writeToParcel uses below. Swapping
         * either side would make each read consume the other field's bytes.
         */
        protected Pcc(Parcel in) {
            pccType = in.readString();
            orgDetails = in.readParcelable(Pcc.OrgDetails.class.getClassLoader());
        }

        public static final Creator<Pcc> CREATOR = new Creator<Pcc>() {
            @Override
            public Pcc createFromParcel(Parcel in) {
                return new Pcc(in);
            }

            @Override
            public Pcc[] newArray(int size) {
                return new Pcc[size];
            }
        };

        @Override
        public String toString() {
            return "Pcc{" +
                    "pccType='" + pccType + '\'' +
                    ", orgDetails=" + orgDetails +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || Pcc.class != o.getClass()) return false;

            Pcc that = (Pcc) o;

            // Equality goes deep through orgDetails, so two Pcc objects with equal type strings
            // but different details are not equal.
            return Objects.equals(this.pccType, that.pccType) &&
                    Objects.equals(this.orgDetails, that.orgDetails);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pccType, orgDetails);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pccType);
            dest.writeParcelable(orgDetails, flags);
        }

        /**
         * Groups the contact block, media list, names, free-text description and categories. Each
         * part may be null independently, and the outer getters check every one.
         */
        public static class OrgDetails implements Parcelable {
            public Pcc.CommAddr commAddr;
            public Pcc.MediaEntry mediaList;
            /**
             * Declared with the concrete OrgNameUP22 type so the Parcel constructor can rebuild
             * the list through that class's CREATOR; getOrgName copies the entries out under the
             * OrgName interface type.
             */
            public List<OrgNameUP22> orgName;
            public String orgDescription;
            public Pcc.CategoryEntry categoryList;

            public OrgDetails() {
            }

            /**
             * The read order commAddr, mediaList, orgName, orgDescription, categoryList must stay
             * identical to the write order in writeToParcel below.
             */
            protected OrgDetails(Parcel in) {
                commAddr = in.readParcelable(Pcc.CommAddr.class.getClassLoader());
                mediaList = in.readParcelable(MediaEntry.class.getClassLoader());
                // createTypedArrayList returns null when writeTypedList was given a null list, so
                // a missing name list stays null after parceling rather than becoming empty.
                orgName = in.createTypedArrayList(OrgNameUP22.CREATOR);
                orgDescription = in.readString();
                categoryList = in.readParcelable(Pcc.CategoryEntry.class.getClassLoader());
            }

            public static final Creator<OrgDetails> CREATOR = new Creator<OrgDetails>() {
                @Override
                public OrgDetails createFromParcel(Parcel in) {
                    return new OrgDetails(in);
                }

                @Override
                public OrgDetails[] newArray(int size) {
                    return new OrgDetails[size];
                }
            };

            @Override
            public String toString() {
                return "OrgDetails{" +
                        "commAddr=" + commAddr +
                        ", mediaList=" + mediaList +
                        ", orgName=" + orgName +
                        ", orgDescription='" + orgDescription + '\'' +
                        ", categoryList=" + categoryList +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || OrgDetails.class != o.getClass()) return false;

                OrgDetails that = (OrgDetails) o;

                return Objects.equals(this.commAddr, that.commAddr) &&
                        Objects.equals(this.mediaList, that.mediaList) &&
                        Objects.equals(this.orgName, that.orgName) &&
                        Objects.equals(this.orgDescription, that.orgDescription) &&
                        Objects.equals(this.categoryList, that.categoryList);
            }

            @Override
            public int hashCode() {
                return Objects.hash(commAddr, mediaList, orgName, orgDescription, categoryList);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Nested objects go through writeParcelable and the name list through
                // writeTypedList, which writes each element without its class name; the matching
                // reads are readParcelable and createTypedArrayList.
                dest.writeParcelable(commAddr, flags);
                dest.writeParcelable(mediaList, flags);
                dest.writeTypedList(orgName);
                dest.writeString(orgDescription);
                dest.writeParcelable(categoryList, flags);
            }
        }

        /**
         * Wraps a plain list of category strings. writeStringList and createStringArrayList move
         * it through the parcel without needing a CREATOR for the elements.
         */
        public static class CategoryEntry implements Parcelable {
            public List<String> categoryEntry;

            public CategoryEntry() {
            }

            protected CategoryEntry(Parcel in) {
                // A null list written by writeStringList comes back as null here, so getCategories
                // still falls back to the empty list after a round trip.
                categoryEntry = in.createStringArrayList();
            }

            public static final Creator<CategoryEntry> CREATOR = new Creator<CategoryEntry>() {
                @Override
                public CategoryEntry createFromParcel(Parcel in) {
                    return new CategoryEntry(in);
                }

                @Override
                public CategoryEntry[] newArray(int size) {
                    return new CategoryEntry[size];
                }
            };

            @Override
            public String toString() {
                return "CategoryEntry{" +
                        "categoryEntry=" + categoryEntry +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || CategoryEntry.class != o.getClass()) return false;

                CategoryEntry that = (CategoryEntry) o;

                return Objects.equals(this.categoryEntry, that.categoryEntry);
            }

            @Override
            public int hashCode() {
                return Objects.hash(categoryEntry);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(categoryEntry);
            }
        }

        /**
         * Wraps the media items that getMediaEntryItems hands out; the items are rebuilt through
         * MediaEntryItem.CREATOR.
         */
        public static class MediaEntry implements Parcelable {
            public List<MediaEntryItem> mediaEntry;

            protected MediaEntry(Parcel in) {
                mediaEntry = in.createTypedArrayList(MediaEntryItem.CREATOR);
            }

            public static final Creator<MediaEntry> CREATOR = new Creator<MediaEntry>() {
                @Override
                public MediaEntry createFromParcel(Parcel in) {
                    return new MediaEntry(in);
                }

                @Override
                public MediaEntry[] newArray(int size) {
                    return new MediaEntry[size];
                }
            };

            @Override
            public String toString() {
                return "MediaEntry{" +
                        "mediaEntry=" + mediaEntry +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || MediaEntry.class != o.getClass()) return false;

                MediaEntry that = (MediaEntry) o;

                // List equality is order-sensitive, so the same media items in a different order
                // make two wrappers unequal.
                return Objects.equals(this.mediaEntry, that.mediaEntry);
            }

            @Override
            public int hashCode() {
                return Objects.hash(mediaEntry);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeTypedList(mediaEntry);
            }
        }

        /**
         * Contact block: at most one telephone entry plus a list of URI entries, both of which may
         * be null.
         */
        public static class CommAddr implements Parcelable {
            public Pcc.CommAddr.Tel tel;
            public List<UriEntry> uriEntry;

            public CommAddr() {
            }

            /**
             * Reads tel first and then the URI list, matching writeToParcel; the URI items are
             * rebuilt through UriEntry.CREATOR.
             */
            protected CommAddr(Parcel in) {
                tel = in.readParcelable(Pcc.CommAddr.Tel.class.getClassLoader());
                uriEntry = in.createTypedArrayList(UriEntry.CREATOR);
            }

            public static final Creator<CommAddr> CREATOR = new Creator<CommAddr>() {
                @Override
                public CommAddr createFromParcel(Parcel in) {
                    return new CommAddr(in);
                }

                @Override
                public CommAddr[] newArray(int size) {
                    return new CommAddr[size];
                }
            };

            @Override
            public String toString() {
                return "CommAddr{" +
                        "tel=" + tel +
                        ", uriEntry=" + uriEntry +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || CommAddr.class != o.getClass()) return false;

                CommAddr that = (CommAddr) o;

                // Equality covers both the telephone entry and the URI list, so a difference at
                // any depth in either one breaks equality.
                return Objects.equals(this.tel, that.tel) &&
                        Objects.equals(this.uriEntry, that.uriEntry);
            }

            @Override
            public int hashCode() {
                return Objects.hash(tel, uriEntry);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(tel, flags);
                dest.writeTypedList(uriEntry);
            }

            /**
             * Telephone entry made of a label string, a type string and a nested number object.
             */
            public static class Tel implements Parcelable {
                public String label;
                public Pcc.CommAddr.Tel.TelNb telNb;
                public String telType;

                public Tel() {
                }

                /**
                 * Reads label, telType and then telNb, matching writeToParcel exactly. Any field added to
                 * this parcel form must be added at the same position on both sides.
                 */
                protected Tel(Parcel in) {
                    label = in.readString();
                    telType = in.readString();
                    telNb = in.readParcelable(Pcc.CommAddr.Tel.TelNb.class.getClassLoader());
                }

                public static final Creator<Tel> CREATOR = new Creator<Tel>() {
                    @Override
                    public Tel createFromParcel(Parcel in) {
                        return new Tel(in);
                    }

                    @Override
                    public Tel[] newArray(int size) {
                        return new Tel[size];
                    }
                };

                @Override
                public String toString() {
                    return "Tel{" +
                            "label='" + label + '\'' +
                            ", telNb=" + telNb +
                            ", telType='" + telType + '\'' +
                            '}';
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;

                    if (o == null || Tel.class != o.getClass()) return false;

                    Tel that = (Tel) o;

                    // Field order here does not matter; only the parcel read and write orders must
                    // line up with each other.
                    return Objects.equals(this.label, that.label) &&
                            Objects.equals(this.telNb, that.telNb) &&
                            Objects.equals(this.telType, that.telType);
                }

                @Override
                public int hashCode() {
                    return Objects.hash(label, telNb, telType);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Writes label, telType and then telNb. The constructor above reads them back in
                 * that order.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(label);
                    dest.writeString(telType);
                    dest.writeParcelable(telNb, flags);
                }

                /**
                 * Holds only the number string. This extra level is why getTelNumber must check
                 * telNb before reading telStr.
                 */
                public static class TelNb implements Parcelable {
                    public String telStr;

                    public TelNb() {
                    }

                    protected TelNb(Parcel in) {
                        // A single string is read, matching the single writeString in
                        // writeToParcel below.
                        telStr = in.readString();
                    }

                    public static final Creator<TelNb> CREATOR = new Creator<TelNb>() {
                        @Override
                        public TelNb createFromParcel(Parcel in) {
                            return new TelNb(in);
                        }

                        @Override
                        public TelNb[] newArray(int size) {
                            return new TelNb[size];
                        }
                    };

                    @Override
                    public String toString() {
                        return "TelNb{" +
                                "telStr='" + telStr + '\'' +
                                '}';
                    }

                    @Override
                    public boolean equals(Object o) {
                        if (this == o) return true;

                        if (o == null || TelNb.class != o.getClass()) return false;

                        TelNb that = (TelNb) o;

                        return Objects.equals(this.telStr, that.telStr);
                    }

                    @Override
                    public int hashCode() {
                        return Objects.hash(telStr);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(telStr);
                    }
                }
            }
        }

        /**
         * Concrete OrgName kept in OrgDetails. Its fields are private and exposed only through the
         * two getters; Gson sets them by reflection, and the Parcel constructor sets them when the
         * record is rebuilt.
         */
        public static class OrgNameUP22 implements OrgName {

            private String displayName;
            private String orgNameType;

            public OrgNameUP22() {
            }

            /**
             * Reads displayName and then orgNameType, the same order writeToParcel writes them.
             */
            protected OrgNameUP22(Parcel in) {
                displayName = in.readString();
                orgNameType = in.readString();
            }

            public static final Creator<OrgNameUP22> CREATOR = new Creator<OrgNameUP22>() {
                @Override
                public OrgNameUP22 createFromParcel(Parcel in) {
                    return new OrgNameUP22(in);
                }

                @Override
                public OrgNameUP22[] newArray(int size) {
                    return new OrgNameUP22[size];
                }
            };

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getOrgNameType() {
                return orgNameType;
            }

            @Override
            public String toString() {
                return "OrgNameUP22{" +
                        "displayName='" + displayName + '\'' +
                        ", orgNameType='" + orgNameType + '\'' +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || OrgNameUP22.class != o.getClass()) return false;

                OrgNameUP22 that = (OrgNameUP22) o;

                // Two names are equal only when both the display text and the type match; the same
                // pair feeds hashCode.
                return Objects.equals(this.displayName, that.displayName) &&
                        Objects.equals(this.orgNameType, that.orgNameType);
            }

            @Override
            public int hashCode() {
                return Objects.hash(displayName, orgNameType);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(displayName);
                dest.writeString(orgNameType);
            }
        }
    }

    /**
     * Wraps the address entries; the entries are rebuilt through AddressEntry.CREATOR.
     */
    public static class Address implements Parcelable {
        public List<AddressEntry> addressEntry;

        public Address() {
        }

        protected Address(Parcel in) {
            // A list written as null comes back as null, which getAddressEntries then passes
            // straight to its caller.
            addressEntry = in.createTypedArrayList(AddressEntry.CREATOR);
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        @Override
        public String toString() {
            return "Address{" +
                    "addressEntry=" + addressEntry +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || Address.class != o.getClass()) return false;

            Address that = (Address) o;

            return Objects.equals(this.addressEntry, that.addressEntry);
        }

        @Override
        public int hashCode() {
            return Objects.hash(addressEntry);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(addressEntry);
        }
    }

    /**
     * Outer wrapper around the verification details. All three verification getters on BotInfoUP22
     * check both this object and verificationInfo for null.
     */
    public static class BotVerification implements Parcelable {
        public VerificationInfo verificationInfo;

        public BotVerification() {
        }

        public static final Creator<BotVerification> CREATOR = new Creator<BotVerification>() {
            @Override
            public BotVerification createFromParcel(Parcel in) {
                return new BotVerification(in);
            }

            @Override
            public BotVerification[] newArray(int size) {
                return new BotVerification[size];
            }
        };

        /**
         * Reads the single nested object, using its class loader so the Parcel can find
         * VerificationInfo.CREATOR.
         */
        protected BotVerification(Parcel in) {
            verificationInfo = in.readParcelable(VerificationInfo.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "BotVerification{" +
                    "verificationInfo=" + verificationInfo +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || BotVerification.class != o.getClass()) return false;

            BotVerification that = (BotVerification) o;

            return Objects.equals(this.verificationInfo, that.verificationInfo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(verificationInfo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(verificationInfo, flags);
        }

        /**
         * Verification details: a flag, the verifying party's string and an expiry string, all
         * kept exactly as received.
         */
        public static class VerificationInfo implements Parcelable {
            public boolean verified;
            /**
             * Maps the JSON key "verify-by", which contains a hyphen and so cannot be a Java field
             * name.
             */
            @SerializedName("verify-by")
            public String verifiedBy;
            public String expires;

            public VerificationInfo() {
            }

            protected VerificationInfo(Parcel in) {
                // The flag travels as an int: writeToParcel stores 1 for true and 0 for false, and
                // only 1 reads back as true.
                verified = in.readInt() == 1;
                verifiedBy = in.readString();
                expires = in.readString();
            }

            public static final Creator<VerificationInfo> CREATOR = new Creator<VerificationInfo>() {
                @Override
                public VerificationInfo createFromParcel(Parcel in) {
                    return new VerificationInfo(in);
                }

                @Override
                public VerificationInfo[] newArray(int size) {
                    return new VerificationInfo[size];
                }
            };

            @Override
            public String toString() {
                return "VerificationInfo{" +
                        "verified='" + verified + '\'' +
                        "verifiedBy='" + verifiedBy + '\'' +
                        "expires='" + expires + '\'' +
                        '}';
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || VerificationInfo.class != o.getClass()) return false;

                VerificationInfo that = (VerificationInfo) o;

                // The flag is compared by value first, then the two strings null-safely; hashCode
                // below boxes the flag so the same three values feed the hash.
                return this.verified == that.verified &&
                        Objects.equals(this.verifiedBy, that.verifiedBy) &&
                        Objects.equals(this.expires, that.expires);
            }

            @Override
            public int hashCode() {
                return Objects.hash(verified, verifiedBy, expires);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes the flag, then verifiedBy, then expires; the Parcel constructor above
                // reads them back in that same order.
                dest.writeInt(verified ? 1 : 0);
                dest.writeString(verifiedBy);
                dest.writeString(expires);
            }
        }
    }
}
