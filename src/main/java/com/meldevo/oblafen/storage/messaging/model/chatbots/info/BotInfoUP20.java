/*
 * Wraps one chatbot organisation record and serves it through the Info interface; the nested
 * Parcelable classes can cross process or component boundaries. Each getter walks a chain of
 * public fields (orgDetails, then commAddr, tel or webResources, then their entries) and returns
 * null or an empty list as soon as a link is missing. Values this format does not carry come back
 * as fixed null, false or empty results. Every class writes its fields in exactly the order its
 * Parcel constructor reads them back, so the two sides must be changed together. Equality and
 * hashing cover all stored fields, recursing through the nested types.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BotInfoUP20 implements Info {
    /**
     * Compared case-sensitively against each UriEntry label in getEmail, so a label such as
     * "email" or "EMAIL" is not picked up.
     */
    private static final String URI_ENTRY_LABEL_EMAIL = "Email";
    /**
     * Returned unchanged by getPcc; it also takes part in equality, hashing and the parcel layout.
     */
    private String pccType;
    /**
     * Root of all organisation data; while it is null, every organisation getter takes its
     * absent-data branch.
     */
    private OrgDetails orgDetails;

    /**
     * With both fields null, as after this constructor, the getters return null, false or empty
     * lists until the fields are populated.
     */
    public BotInfoUP20() {
    }

    /**
     * Reads pccType first and orgDetails second, the order writeToParcel writes them; swapping
     * either side shifts every later read. The class loader lets the Parcel resolve the OrgDetails
     * class named in the stream.
     */
    protected BotInfoUP20(Parcel in) {
        pccType = in.readString();
        orgDetails = in.readParcelable(OrgDetails.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray serves
     * typed array creation.
     */
    public static final Creator<BotInfoUP20> CREATOR = new Creator<BotInfoUP20>() {
        @Override
        public BotInfoUP20 createFromParcel(Parcel in) {
            return new BotInfoUP20(in);
        }

        @Override
        public BotInfoUP20[] newArray(int size) {
            return new BotInfoUP20[size];
        }
    };

    @Nullable
    @Override
    public String getVersion() {
        // UP 20 data does not contain anything like version
        return null;
    }

    @Nullable
    @Override
    public String orgDescription() {
        // Null both when orgDetails is missing and when it has no description.
        if(orgDetails != null) {
            return orgDetails.orgDescription;
        } else {
            return null;
        }
    }

    @Override
    public String getPcc() {
        return pccType;
    }

    @NonNull
    @Override
    public List<OrgName> getOrgName() {
        if(orgDetails != null) {
            // Once orgDetails exists, the list always has exactly one element, and that element is
            // null if name was never set. The singleton list cannot be modified by callers.
            return Collections.singletonList(orgDetails.name);
        } else {
            // An empty immutable list rather than null, matching the @NonNull contract.
            return Collections.emptyList();
        }
    }

    @Nullable
    @Override
    public String getTelLabel() {
        // The && chain short-circuits left to right, so no field is dereferenced after an earlier
        // link turns out to be null.
        if(orgDetails != null && orgDetails.commAddr != null && orgDetails.commAddr.tel != null) {
            return orgDetails.commAddr.tel.label;
        }
        return null;
    }

    @Nullable
    @Override
    public String getTelType() {
        if(orgDetails != null && orgDetails.commAddr != null && orgDetails.commAddr.tel != null) {
            // Same guard as getTelLabel, so a Tel without a type yields null here while its label
            // may still be present.
            return orgDetails.commAddr.tel.telType;
        }
        return null;
    }

    @Nullable
    @Override
    public String getTelNumber() {
        // Goes one level deeper than the label and type getters: a Tel whose telNb is null gives a
        // null number even when its label and type are set.
        if(orgDetails != null && orgDetails.commAddr != null && orgDetails.commAddr.tel != null && orgDetails.commAddr.tel.telNb != null) {
            return orgDetails.commAddr.tel.telNb.telStr;
        }

        return null;
    }

    @Nullable
    @Override
    public String getEmail() {
        // Stays null when orgDetails or commAddr is missing; the stored list itself may also be
        // null, and both cases skip the loop.
        List<UriEntry> entries = null;
        String email = null;

        if(orgDetails != null && orgDetails.commAddr != null) {
            entries = orgDetails.commAddr.uriEntry;
        }
        if(entries != null) {
            // the last matching entry wins
            for (UriEntry uriEntry : entries) {
                // TextUtils.equals accepts nulls, so an entry with a null label never matches.
                // With entries labelled Email→a, Web→b, Email→c, the loop finishes with email set
                // to c.
                if (TextUtils.equals(uriEntry.getLabel(), URI_ENTRY_LABEL_EMAIL)) {
                    email = uriEntry.getAddrUri();
                }
            }
        }
        return email;
    }

    @Nullable
    @Override
    public String getWebsite() {
        if(orgDetails != null && orgDetails.webResources != null && orgDetails.webResources.webEntry != null) {
            // Returns on the first entry labelled "Website", the same text as WebEntry.WEBSITE.
            // Calling equals on the literal means a null label is simply skipped.
            for (WebResources.WebEntry webEntry : orgDetails.webResources.webEntry){
                if("Website".equals(webEntry.label)) {
                    return webEntry.url;
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getTCPage() {
        // Same first-match search as getWebsite, keyed on "TCPage", the text of WebEntry.TCPAGE.
        if(orgDetails != null && orgDetails.webResources != null && orgDetails.webResources.webEntry != null) {
            for (WebResources.WebEntry webEntry : orgDetails.webResources.webEntry){
                if("TCPage".equals(webEntry.label)) {
                    return webEntry.url;
                }
            }
        }
        return null;
    }


    @Nullable
    @Override
    public List<UriEntry> getUriEntries() {
        // Hands back the stored list itself, so changes a caller makes to it reach this object.
        // The result is null if commAddr holds no list, but empty when orgDetails or commAddr is
        // missing.
        if(orgDetails != null && orgDetails.commAddr != null) {
            return orgDetails.commAddr.uriEntry;
        } else {
            return Collections.emptyList();
        }
    }

    @Nullable
    @Override
    public List<MediaEntryItem> getMediaEntryItems() {
        // Unlike getUriEntries, a missing orgDetails or mediaList gives null rather than an empty
        // list.
        if(orgDetails != null && orgDetails.mediaList != null) {
            return orgDetails.mediaList.mediaEntry;
        }
        return null;
    }

    @NonNull
    @Override
    public List<AddressEntry> getAddressEntries() {
        // Always empty, whatever orgDetails holds.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<String> getCategories() {
        // Always empty, whatever orgDetails holds.
        return Collections.emptyList();
    }

    /**
     * Provider, background image, colour, verify-by and verify-expire are null for every instance,
     * and isCritical and isVerified are always false.
     */
    @Nullable
    @Override
    public String getProvider() {
        return null;
    }

    @Nullable
    @Override
    public String getBackgroundImage() {
        return null;
    }

    @Override
    public void setBackgroundImage(String backgroundImage) {
        // not supported
    }

    @Nullable
    @Override
    public String getColour() {
        return null;
    }


    @Override
    public boolean isCritical() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Nullable
    @Override
    public String getVerifyBy() {
        return null;
    }

    @Nullable
    @Override
    public String getVerifyExpire() {
        return null;
    }

    @Override
    public int describeContents() {
        // Zero flags that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public int hashCode() {

        // Hashes the same two fields that equals compares, so equal instances get equal hashes;
        // the nested hashCodes recurse through the whole tree.
        return Objects.hash(pccType, orgDetails);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // BotInfoUP20.
        if (o == null || BotInfoUP20.class != o.getClass()) return false;

        BotInfoUP20 botInfoUP20 = (BotInfoUP20) o;

        if (!Objects.equals(pccType, botInfoUP20.pccType)) return false;

        return Objects.equals(orgDetails, botInfoUP20.orgDetails);
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString methods.
        return "BotInfoUP20{" +
                "pccType='" + pccType + '\'' +
                ", orgDetails=" + orgDetails +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor: pccType first, then orgDetails with its
        // class name so that readParcelable can find the matching CREATOR.
        parcel.writeString(pccType);
        parcel.writeParcelable(orgDetails, i);
    }

    /**
     * The outer getters read its public fields directly. Any field may be null, and each getter
     * checks for that before going deeper.
     */
    public static class OrgDetails implements Parcelable {
        public CommAddr commAddr;
        public MediaEntry mediaList;
        public WebResources webResources;
        public OrgNameUP20 name;
        public String orgDescription;
        /**
         * Parcelled and compared like the other fields, but none of the outer getters read it.
         */
        public CategoryEntry categoryList;

        public OrgDetails() {
        }

        /**
         * Six reads in a fixed order: commAddr, mediaList, webResources, name, orgDescription,
         * categoryList. writeToParcel emits the same sequence.
         */
        protected OrgDetails(Parcel in) {
            commAddr = in.readParcelable(CommAddr.class.getClassLoader());
            mediaList = in.readParcelable(MediaEntry.class.getClassLoader());
            webResources = in.readParcelable(WebResources.class.getClassLoader());
            name = in.readParcelable(OrgNameUP20.class.getClassLoader());
            orgDescription = in.readString();
            categoryList = in.readParcelable(CategoryEntry.class.getClassLoader());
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
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {

            // Covers the same six fields that equals checks.
            return Objects.hash(commAddr, mediaList, webResources, name, orgDescription, categoryList);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || OrgDetails.class != o.getClass()) return false;

            OrgDetails that = (OrgDetails) o;

            if (!Objects.equals(commAddr, that.commAddr)) return false;
            if (!Objects.equals(mediaList, that.mediaList)) return false;
            if (!Objects.equals(webResources, that.webResources)) return false;
            if (!Objects.equals(name, that.name)) return false;
            if (!Objects.equals(orgDescription, that.orgDescription)) return false;

            return Objects.equals(categoryList, that.categoryList);
        }

        @Override
        public String toString() {
            return "OrgDetails{" +
                    "commAddr=" + commAddr +
                    ", mediaList=" + mediaList +
                    ", webResources=" + webResources +
                    ", orgName=" + name +
                    ", orgDescription='" + orgDescription + '\'' +
                    ", categoryList=" + categoryList +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each nested Parcelable is written with its class name, and a null field is written
            // as a null marker that reads back as null.
            dest.writeParcelable(commAddr, flags);
            dest.writeParcelable(mediaList, flags);
            dest.writeParcelable(webResources, flags);
            dest.writeParcelable(name, flags);
            dest.writeString(orgDescription);
            dest.writeParcelable(categoryList, flags);
        }

    }

    /**
     * Holds one telephone entry and any number of URI entries; getTel* and getEmail/getUriEntries
     * read from it.
     */
    public static class CommAddr implements Parcelable {
        public Tel tel;
        public List<UriEntry> uriEntry; // many

        public CommAddr() {
        }

        protected CommAddr(Parcel in) {
            tel = in.readParcelable(Tel.class.getClassLoader());
            // createTypedArrayList builds each element through UriEntry.CREATOR and returns null
            // when a null list was written, so uriEntry can come back null.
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
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {

            return Objects.hash(tel, uriEntry);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || CommAddr.class != o.getClass()) return false;

            CommAddr commAddr = (CommAddr) o;
            if (!Objects.equals(tel, commAddr.tel)) return false;

            // List equality compares element by element, so the same entries in a different order
            // make two CommAddr objects unequal.
            return Objects.equals(uriEntry, commAddr.uriEntry);
        }

        @Override
        public String toString() {
            return "CommAddr{" +
                    "tel=" + tel +
                    ", uriEntry=" + uriEntry +
                    '}';
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeParcelable(tel, i);
            // writeTypedList stores the elements without class names, which is why the reader must
            // name UriEntry.CREATOR explicitly.
            parcel.writeTypedList(uriEntry);
        }



        /**
         * Label, type and number of a single telephone entry; the number sits one level down in
         * TelNb.
         */
        public static class Tel implements Parcelable {
            public String label;
            public TelNb telNb;
            public String telType;

            public Tel() {
            }

            /**
             * Reads label, telType and then telNb, the same fields and order that writeToParcel
             * writes.
             */
            protected Tel(Parcel in) {
                label = in.readString();
                telType = in.readString();
                telNb = in.readParcelable(TelNb.class.getClassLoader());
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
            public int describeContents() {
                return 0;
            }

            @Override
            public int hashCode() {

                // Covers the same three fields that equals compares.
                return Objects.hash(label, telNb, telType);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || Tel.class != o.getClass()) return false;

                Tel tel = (Tel) o;

                if (!Objects.equals(label, tel.label)) return false;
                if (!Objects.equals(telNb, tel.telNb)) return false;

                return Objects.equals(telType, tel.telType);
            }

            @Override
            public String toString() {
                return "Tel{" +
                        "label='" + label + '\'' +
                        ", telNb=" + telNb +
                        ", telType='" + telType + '\'' +
                        '}';
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(label);
                // telType comes before telNb, matching the read order in the constructor rather
                // than the order the fields are declared in.
                dest.writeString(telType);
                dest.writeParcelable(telNb, flags);
            }



            /**
             * Wraps the single number string that getTelNumber returns.
             */
            public static class TelNb implements Parcelable {
                public String telStr;

                public TelNb() {
                }

                protected TelNb(Parcel in) {
                    // The only field, so the layout is one string.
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
                public int describeContents() {
                    return 0;
                }

                @Override
                public int hashCode() {

                    // Hashes its one field, consistent with equals.
                    return Objects.hash(telStr);
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;

                    if (o == null || TelNb.class != o.getClass()) return false;

                    TelNb telNb = (TelNb) o;

                    return Objects.equals(telStr, telNb.telStr);
                }

                @Override
                public String toString() {
                    return "TelNb{" +
                            "telStr='" + telStr + '\'' +
                            '}';
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(telStr);
                }

            }
        }

    }



    /**
     * Holds the labelled links that getWebsite and getTCPage search.
     */
    public static class WebResources implements Parcelable {
        public List<WebEntry> webEntry; // many

        public WebResources() {
        }

        protected WebResources(Parcel in) {
            // Returns null if a null list was written, and the outer getters check for that before
            // iterating.
            webEntry = in.createTypedArrayList(WebEntry.CREATOR);
        }

        public static final Creator<WebResources> CREATOR = new Creator<WebResources>() {
            @Override
            public WebResources createFromParcel(Parcel in) {
                return new WebResources(in);
            }

            @Override
            public WebResources[] newArray(int size) {
                return new WebResources[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {
            // Order-sensitive, like the list equality used in equals.
            return Objects.hash(webEntry);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || WebResources.class != o.getClass()) return false;

            WebResources that = (WebResources) o;

            return Objects.equals(webEntry, that.webEntry);
        }

        @Override
        public String toString() {
            return "WebResources{" +
                    "webEntry=" + webEntry +
                    '}';
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            // Elements are written without class names; the constructor rebuilds them through
            // WebEntry.CREATOR.
            parcel.writeTypedList(webEntry);
        }

        public static class WebEntry implements Parcelable {
            /**
             * Same label texts that getWebsite and getTCPage compare against, case-sensitively.
             */
            public static final String WEBSITE = "Website";
            public static final String TCPAGE = "TCPage";
            public String url;
            public String label;

            public WebEntry() {
            }

            protected WebEntry(Parcel in) {
                // url is read before label, mirroring writeToParcel.
                url = in.readString();
                label = in.readString();
            }

            public static final Creator<WebEntry> CREATOR = new Creator<WebEntry>() {
                @Override
                public WebEntry createFromParcel(Parcel in) {
                    return new WebEntry(in);
                }

                @Override
                public WebEntry[] newArray(int size) {
                    return new WebEntry[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public int hashCode() {

                return Objects.hash(url, label);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;

                if (o == null || WebEntry.class != o.getClass()) return false;

                WebEntry webEntry = (WebEntry) o;
                if (!Objects.equals(url, webEntry.url)) return false;

                return Objects.equals(label, webEntry.label);
            }

            @Override
            public String toString() {
                // Unlike the sibling classes, the values are printed without quotes.
                return "WebEntry{" +
                        "url=" + url +
                        ",label=" + label +
                        '}';
            }

            @Override
            public void writeToParcel(@NonNull Parcel parcel, int i) {
                parcel.writeString(url);
                parcel.writeString(label);
            }
        }
    }


    /**
     * OrgName implementation whose display name comes from a NameEntry; the name type is always
     * null.
     */
    public static class OrgNameUP20 implements OrgName {
        private NameEntry nameEntry;

        public OrgNameUP20() {
        }

        protected OrgNameUP20(Parcel in) {
            // A null nameEntry was written as a null marker and reads back as null.
            nameEntry = in.readParcelable(NameEntry.class.getClassLoader());
        }

        public static final Creator<OrgNameUP20> CREATOR = new Creator<OrgNameUP20>() {
            @Override
            public OrgNameUP20 createFromParcel(Parcel in) {
                return new OrgNameUP20(in);
            }

            @Override
            public OrgNameUP20[] newArray(int size) {
                return new OrgNameUP20[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {

            // Hashes the one field that equals compares.
            return Objects.hash(nameEntry);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || OrgNameUP20.class != o.getClass()) return false;

            OrgNameUP20 orgNameUP20 = (OrgNameUP20) o;

            return Objects.equals(nameEntry, orgNameUP20.nameEntry);
        }

        @Override
        public @Nullable
        String getOrgNameType() {
            // Does not exist for UP20
            return null;
        }

        @Override
        public @Nullable
        String getDisplayName() {
            // Null when no NameEntry is attached or when its displayName is unset.
            if(nameEntry != null) {
                return nameEntry.displayName;
            }
            return null;
        }

        @Override
        public String toString() {
            return "OrgNameUP20{" +
                    "nameEntry='" + nameEntry + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One parcelable field, matching the single read in the constructor.
            dest.writeParcelable(nameEntry, flags);
        }

    }


    /**
     * Holds the display name that OrgNameUP20.getDisplayName returns.
     */
    public static class NameEntry implements Parcelable {
        public String displayName;

        public NameEntry() {
        }

        protected NameEntry(Parcel in) {
            // The only field, so the layout is one string.
            displayName = in.readString();
        }

        public static final Creator<NameEntry> CREATOR = new Creator<NameEntry>() {
            @Override
            public NameEntry createFromParcel(Parcel in) {
                return new NameEntry(in);
            }

            @Override
            public NameEntry[] newArray(int size) {
                return new NameEntry[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {

            // Hashes the one field that equals compares.
            return Objects.hash(displayName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || NameEntry.class != o.getClass()) return false;

            NameEntry nameEntry = (NameEntry) o;

            return Objects.equals(displayName, nameEntry.displayName);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
        }

    }

    /**
     * Holds the media items that getMediaEntryItems returns as they are stored.
     */
    public static class MediaEntry implements Parcelable {
        public List<MediaEntryItem> mediaEntry; // many

        protected MediaEntry(Parcel in) {
            // Elements are rebuilt through MediaEntryItem.CREATOR; a null list written by
            // writeTypedList reads back as null.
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
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {
            // List hashing depends on order, consistent with equals.
            return Objects.hash(mediaEntry);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || MediaEntry.class != o.getClass()) return false;

            MediaEntry that = (MediaEntry) o;

            return Objects.equals(mediaEntry, that.mediaEntry);
        }

        @Override
        public String toString() {
            return "MediaEntry{" +
                    "mediaEntry=" + mediaEntry +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes elements without class names, matching the typed read in the constructor.
            dest.writeTypedList(mediaEntry);
        }
    }

    /**
     * A list of category strings carried inside OrgDetails.
     */
    public static class CategoryEntry implements Parcelable {
        public List<String> categoryEntry; // many

        public CategoryEntry() {
        }

        protected CategoryEntry(Parcel in) {
            // createStringArrayList returns null when writeStringList was given null, so a null
            // list survives the round trip.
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
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {
            // Hashes the list that equals compares, which makes it order-sensitive.
            return Objects.hash(categoryEntry);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || CategoryEntry.class != o.getClass()) return false;

            CategoryEntry that = (CategoryEntry) o;

            return Objects.equals(categoryEntry, that.categoryEntry);
        }

        @Override
        public String toString() {
            return "CategoryEntry{" +
                    "categoryEntry=" + categoryEntry +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each string is written in list order and read back in that same order by the
            // constructor.
            dest.writeStringList(categoryEntry);
        }
    }

}
