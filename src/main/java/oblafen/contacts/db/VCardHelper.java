/*
 * Converts contacts between the app's field-entry model and ez-vcard VCard objects, in both
 * directions. Export walks a ContactCardEntry's visible field entries, picks a branch by each
 * entry's fieldType, and turns Android ContactsContract or app type codes into vCard type
 * parameters through the getVCard* mappers. Import reads a VCard property by property and wraps
 * each value in a ContactImportEntry. Every import entry shares one ContactRootEntry, and each
 * field passes through ContactsDBHelper.adaptNativeContactEntryToCustom first. Addresses are
 * stored as a seven-field, semicolon-separated string: getAddressString builds it on import and
 * the export path splits it.
 */
package oblafen.contacts.db;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldevo.beam.models.VCardModel;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.parameter.VCardParameter;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import ezvcard.property.Url;
import ezvcard.util.StringUtils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import oblafen.contacts.AddressEntry;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactImportEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.EventEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.FieldEntry.FIELD_ENTRY_TYPE;
import oblafen.contacts.NoteEntry;
import oblafen.contacts.OrganizationEntry;
import oblafen.contacts.PhotoEntry;
import oblafen.contacts.SipAddressEntry;
import oblafen.contacts.WebsiteEntry;

/**
 * Has only static methods and a constant tag, so there is no shared mutable state and every call
 * builds fresh objects.
 */
public class VCardHelper {

    /**
     * Prefix for the log message written when an address cannot be turned into a vCard property.
     */
    private static final String TAG = "VCardHelper";

    /**
     * Builds a new VCard from the card's visible entries plus an optional photo, where a null
     * contactPhoto adds no PHOTO property. useVcard40NumberTypes says whether phone numberType
     * values use the app's ContactsCustomDBHandler constants (true) or the platform Phone type
     * constants (false). Entries whose fieldType has no branch below, such as root or photo
     * entries in the list, are skipped.
     */
    public static VCard generateVCardFromContactCardEntry(ContactCardEntry contactCardEntry, Bitmap contactPhoto,
                                                          boolean useVcard40NumberTypes) {
        VCard vCard = new VCard();
        // The root entry's display name is the first choice for FN; with no root entry, the phone
        // branch below supplies one.
        if (contactCardEntry.getRootEntry() != null) {
            vCard.setFormattedName(contactCardEntry.getRootEntry().displayName);
        }

        // Each branch casts by fieldType, so an entry's fieldType must match its concrete class or
        // the cast throws ClassCastException.
        for (FieldEntry fieldEntry : contactCardEntry.getAllVisibleFieldEntries()) {
            if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) fieldEntry;
                // getVCardNumberType only returns the string of HOME, WORK, FAX or CELL, so find
                // resolves it back to one of those predefined types.
                TelephoneType telephoneType = TelephoneType.find(getVCardNumberType(contactPhoneEntry.numberType,
                        useVcard40NumberTypes));
                vCard.addTelephoneNumber(contactPhoneEntry.numberFormatted, telephoneType);
                // Only the first phone number can fill an empty FN; later numbers see it as
                // non-null. For example, with no root entry and numbers A then B, FN becomes A's
                // formatted text.
                if (vCard.getFormattedName() == null) {
                    vCard.setFormattedName(contactPhoneEntry.numberFormatted);
                }

            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
                EmailEntry emailEntry = (EmailEntry) fieldEntry;
                // Null or empty emails are skipped, while websites and notes below are added
                // without such a check.
                if (!TextUtils.isEmpty(emailEntry.email)) {
                    vCard.addEmail(emailEntry.email, getVCardEmailType(emailEntry.emailType));
                }

            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
                WebsiteEntry websiteEntry = (WebsiteEntry) fieldEntry;
                vCard.addUrl(websiteEntry.url);

            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
                NoteEntry noteEntry = (NoteEntry) fieldEntry;
                vCard.addNote(noteEntry.note);

            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE) {
                // Impp.sip builds an IMPP property with the sip scheme; populateContactImportEntry
                // reads it back through getHandle.
                SipAddressEntry sipAddressEntry = (SipAddressEntry) fieldEntry;

                // No VCard type for SIP address
                vCard.addImpp(Impp.sip(sipAddressEntry.sipAddress));

            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
                AddressEntry addressEntry = (AddressEntry) fieldEntry;
                // A null or empty address string adds no ADR property at all.
                if (!TextUtils.isEmpty(addressEntry.address)) {
                    Address address = new Address();

                    /*
                     * individual fields are separated by a ";". Unused fields are expected to have an empty string ""
                     * in between the ";;" separators, so we must split with -1 length param. This ensures
                     * that trailing empty strings are kept. This will allow us to parse down below.
                     */
                    String[] addressFields = addressEntry.address.split(";", -1);
                    // Any exception from building this one address is caught below, so only this
                    // address is dropped and the loop goes on to the next entry.
                    try {
                        // With seven or more fields, each is set by position and any fields after
                        // the seventh are ignored. With fewer, everything goes into the street:
                        // "Main St;Town" splits into two fields and becomes the street "Main St,
                        // Town".
                        if (addressFields.length >= 7) {
                        /*
                         * addressFields[0] = post office address
                         * addressFields[1] = extended address
                         * addressFields[2] = street
                         * addressFields[3] = locality
                         * addressFields[4] = region
                         * addressFields[5] = postal code
                         * addressFields[6] = country name
                         */
                            address.setPoBox(addressFields[0]);
                            address.setExtendedAddress(addressFields[1]);
                            address.setStreetAddress(addressFields[2]);
                            address.setLocality(addressFields[3]);
                            address.setRegion(addressFields[4]);
                            address.setPostalCode(addressFields[5]);
                            address.setCountry(addressFields[6]);
                        } else {
                            //If we don't get the address properly as per spec, generate it back anyway as it's user input
                            address.setStreetAddress(StringUtils.join(Arrays.asList(addressFields), ", "));
                        }
                        // getVCardAddressType only yields HOME or WORK, so every exported address
                        // carries one of those two types.
                        address.getTypes().add(getVCardAddressType(addressEntry.addressType));
                        vCard.addAddress(address);
                    } catch (Exception e) {
                        // Logged without rethrowing, so one bad address never aborts the whole
                        // card.
                        Log.addLog(TAG + ": Error can not generate VCard , (you need to follow the vCard spec for addresses)");
                    }
                }
            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
                EventEntry eventEntry = (EventEntry) fieldEntry;
                // Events with a null or empty start date are left out.
                if (!TextUtils.isEmpty(eventEntry.startDate)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // The text is parsed in the default time zone to local midnight;
                        // converting back with the same systemDefault zone gives the same calendar
                        // date, so "1990-05-17" becomes LocalDate 1990-05-17.
                        Date date = dateFormat.parse(eventEntry.startDate);
                        // Only TYPE_BIRTHDAY becomes BDAY; every other event type becomes
                        // ANNIVERSARY. Both are set rather than added, so the last event of each
                        // kind in the list is the one kept.
                        if (eventEntry.eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            vCard.setBirthday(new Birthday(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
                        } else {
                            vCard.setAnniversary(new Anniversary(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
                        }
                    } catch (ParseException e) {
                        // An unparseable date drops only this event; the rest of the card is still
                        // built.
                        Log.printStackTrace(e);
                    }
                }
            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE) {
                OrganizationEntry organizationEntry = (OrganizationEntry) fieldEntry;
                // Organization and role are added independently, so a role can be written with no
                // ORG. Each entry makes its own ORG property holding a single value.
                if (organizationEntry.organization != null) {
                    Organization organization = new Organization();
                    organization.getValues().add(organizationEntry.organization);
                    vCard.addOrganization(organization);
                }
                if (organizationEntry.organizationRole != null) {
                    vCard.addRole(organizationEntry.organizationRole);
                }
            }
        }

        // The bitmap is always re-encoded as JPEG at quality 100 and the full bytes are embedded,
        // whatever format the photo came from.
        if (contactPhoto != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            contactPhoto.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] imageBytes = bos.toByteArray();
            vCard.addPhoto(new Photo(imageBytes, ImageType.JPEG));
        }

        return vCard;
    }

    /**
     * Reverses the split in the export path: it always appends six separators, and null or empty
     * parts become empty strings. An address with street "Main St" and locality "Town" gives
     * ";;Main St;Town;;;", which splits with -1 into seven fields and so takes the positional
     * branch on export.
     */
    private static String getAddressString(Address address) {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(address.getPoBox())) {
            stringBuilder.append(address.getPoBox());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getExtendedAddressFull())) {
            stringBuilder.append(address.getExtendedAddressFull());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getStreetAddressFull())) {
            stringBuilder.append(address.getStreetAddressFull());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getLocality())) {
            stringBuilder.append(address.getLocality());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getRegion())) {
            stringBuilder.append(address.getRegion());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getPostalCode())) {
            stringBuilder.append(address.getPostalCode());
        }
        stringBuilder.append(";");

        if (!TextUtils.isEmpty(address.getCountry())) {
            stringBuilder.append(address.getCountry());
        }
        return stringBuilder.toString();
    }

    /**
     * Only HOME and WORK have direct matches; any other type, or null, becomes TYPE_CUSTOM.
     */
    public static int getTypeFromVCard(AddressType vCardType) {
        if (vCardType == AddressType.HOME) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
        } else if (vCardType == AddressType.WORK) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        }
        return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
    }

    /**
     * Anything other than WORK, including null, is treated as a home email.
     */
    public static int getTypeFromVCard(EmailType vCardType) {
        if (vCardType == EmailType.WORK) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        }
        return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
    }

    /**
     * FAX maps to the home fax type; any type without a match, including null, becomes
     * TYPE_MOBILE.
     */
    public static int getTypeFromVCard(TelephoneType vCardType) {
        if (vCardType == TelephoneType.FAX) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
        } else if (vCardType == TelephoneType.HOME) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (vCardType == TelephoneType.WORK) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
    }

    /**
     * Every platform postal type except TYPE_WORK, including TYPE_CUSTOM, is exported as HOME.
     */
    public static AddressType getVCardAddressType(int type) {
        AddressType addressType = AddressType.HOME;
        if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {
            addressType = AddressType.WORK;
        }
        return addressType;
    }

    /**
     * Every platform email type except TYPE_WORK is exported as HOME.
     */
    public static EmailType getVCardEmailType(int type) {
        EmailType emailType = EmailType.HOME;
        if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
            emailType = EmailType.WORK;
        }
        return emailType;
    }

    /**
     * Returns the parameter string of the chosen TelephoneType rather than the object, so callers
     * either look it up with TelephoneType.find or show it with getVCardNumberTypeAsText.
     */
    public static String getVCardNumberType(int type, boolean useVcard40NumberTypes) {
        VCardParameter telephoneType;
        if (useVcard40NumberTypes) {
            // Number types of the app's own numbering scheme
            switch (type) {
                case ContactsCustomDBHandler.TYPE_HOME:
                    telephoneType = TelephoneType.HOME;
                    break;

                // Direct line, main line and work all collapse to WORK, so the difference between
                // them is lost in the vCard.
                case ContactsCustomDBHandler.TYPE_DIRECT_LINE:
                case ContactsCustomDBHandler.TYPE_MAIN_LINE:
                case ContactsCustomDBHandler.TYPE_WORK:
                    telephoneType = TelephoneType.WORK;
                    break;

                case ContactsCustomDBHandler.TYPE_FAX:
                    telephoneType = TelephoneType.FAX;
                    break;

                // Any app type without a case here, mobile included, is exported as CELL.
                default:
                    telephoneType = TelephoneType.CELL;
                    break;
            }
        } else {
            // In the platform scheme only HOME and WORK are kept apart; fax and every other type
            // become CELL.
            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                telephoneType = TelephoneType.HOME;
            } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                telephoneType = TelephoneType.WORK;
            } else {
                telephoneType = TelephoneType.CELL;
            }
        }
        return telephoneType.getValue();
    }

    /**
     * Matching ignores case; a null or unknown value fails every equalsIgnoreCase test and falls
     * through to "Mobile".
     */
    public static String getVCardNumberTypeAsText(String vCardType) {
        if (TelephoneType.FAX.getValue().equalsIgnoreCase(vCardType)) {
            return "Fax";
        } else if (TelephoneType.HOME.getValue().equalsIgnoreCase(vCardType)) {
            return "Home";
        } else if (TelephoneType.WORK.getValue().equalsIgnoreCase(vCardType)) {
            return "Work";
        } else {
            return "Mobile";
        }
    }

    /**
     * Returns an empty list when the model holds no VCard. Otherwise the first element is the root
     * entry, followed in order by phones, emails, IMPP handles, addresses, URLs, organizations,
     * notes, birthdays, anniversaries and at most one photo.
     */
    public static ArrayList<ContactImportEntry> populateContactImportEntry(VCardModel vCardModel) {
        ArrayList<ContactImportEntry> result = new ArrayList<>();
        VCard vCard = vCardModel.vCard;
        if (vCard != null) {
            ContactRootEntry rootEntry = new ContactRootEntry();
            rootEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
            if (vCard.getFormattedName() != null) {
                rootEntry.displayName = vCard.getFormattedName().getValue();
            }
            if (vCard.getStructuredName() != null) {
                // Only the first prefix, suffix and additional name are kept; any further values
                // in the structured name are dropped.
                if (vCard.getStructuredName().getPrefixes().size() > 0) {
                    rootEntry.namePrefix = vCard.getStructuredName().getPrefixes().get(0);
                }
                if (vCard.getStructuredName().getSuffixes().size() > 0) {
                    rootEntry.nameSuffix = vCard.getStructuredName().getSuffixes().get(0);
                }
                rootEntry.firstName = vCard.getStructuredName().getGiven();

                if (vCard.getStructuredName().getAdditionalNames().size() > 0) {
                    rootEntry.middleName = vCard.getStructuredName().getAdditionalNames().get(0);
                }

                rootEntry.lastName = vCard.getStructuredName().getFamily();
            }

            //Fill up missing fields
            ContactsDBHelper.adaptNativeContactEntryToCustom(rootEntry);

            // The root import entry passes the root as both the owner and the field.
            ContactImportEntry rootContactImportEntry = new ContactImportEntry();
            rootContactImportEntry.createField(rootEntry, rootEntry);

            result.add(rootContactImportEntry);

            if (vCard.getTelephoneNumbers() != null) {
                for (Telephone phoneNumber : vCard.getTelephoneNumbers()) {
                    ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                    contactPhoneEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE;
                    // Only the first TYPE parameter is used; a number with no type keeps the
                    // entry's default numberType.
                    if (phoneNumber.getTypes() != null && phoneNumber.getTypes().size() > 0) {
                        contactPhoneEntry.numberType = getTypeFromVCard(phoneNumber.getTypes().get(0));
                    }
                    contactPhoneEntry.numberNotFormatted = phoneNumber.getText();
                    // The normalized number is derived from the raw text, not the
                    // display-formatted one.
                    if (contactPhoneEntry.normalizedNumber == null) {
                        contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(contactPhoneEntry.numberNotFormatted);
                    }
                    contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberNotFormatted);

                    // Without a name, the contact is shown under its number
                    if (TextUtils.isEmpty(rootEntry.displayName)) {
                        // Only the first number can fill the name, because after that displayName
                        // is no longer empty.
                        rootEntry.displayName = contactPhoneEntry.numberFormatted;
                    }

                    ContactsDBHelper.adaptNativeContactEntryToCustom(contactPhoneEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, contactPhoneEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getEmails() != null) {
                for (Email email : vCard.getEmails()) {
                    EmailEntry emailEntry = new EmailEntry();
                    emailEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE;
                    emailEntry.email = email.getValue();

                    // The label is always derived from emailType, so an email with no TYPE gets
                    // the label of the entry's default type.
                    if (email.getTypes() != null && email.getTypes().size() > 0) {
                        emailEntry.emailType = getTypeFromVCard(email.getTypes().get(0));
                    }
                    emailEntry.emailLabel = ContactsDBHelper.getEmailTypeStringFromInt(emailEntry.emailType);

                    ContactsDBHelper.adaptNativeContactEntryToCustom(emailEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, emailEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getImpps() != null) {
                for (Impp impp : vCard.getImpps()) {
                    SipAddressEntry sipAddressEntry = new SipAddressEntry();
                    sipAddressEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE;
                    // Every IMPP property becomes a SIP entry, whatever scheme its URI uses; only
                    // the handle is kept.
                    sipAddressEntry.sipAddress = impp.getHandle();

                    ContactsDBHelper.adaptNativeContactEntryToCustom(sipAddressEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, sipAddressEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getAddresses() != null) {
                for (Address address : vCard.getAddresses()) {
                    AddressEntry addressEntry = new AddressEntry();
                    addressEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE;
                    // Stored in the seven-field form that the export path splits back apart.
                    addressEntry.address = getAddressString(address);

                    if (address.getTypes() != null && address.getTypes().size() > 0) {
                        addressEntry.addressType = getTypeFromVCard(address.getTypes().get(0));
                    }
                    // The label comes from the mapped type, so any vCard address type other than
                    // home or work is labelled as custom.
                    addressEntry.addressLabel = ContactsDBHelper.getAddressTypeStringFromInt(addressEntry.addressType);


                    ContactsDBHelper.adaptNativeContactEntryToCustom(addressEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, addressEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getUrls() != null) {
                for (Url url : vCard.getUrls()) {
                    WebsiteEntry websiteEntry = new WebsiteEntry();
                    websiteEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE;
                    websiteEntry.url = url.getValue();

                    ContactsDBHelper.adaptNativeContactEntryToCustom(websiteEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, websiteEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getOrganization() != null) {
                // Only the VCard's first ORG is read; each of its values becomes its own entry,
                // and roles are paired with values by index. Values "Org" and "Unit" with a single
                // role "Lead" give ("Org", "Lead") and ("Unit", null).
                for (int i = 0; i < vCard.getOrganization().getValues().size(); i++) {
                    String organization = vCard.getOrganization().getValues().get(i);
                    String organizationRole = null;

                    if (vCard.getRoles() != null && vCard.getRoles().size() > i) {
                        organizationRole = vCard.getRoles().get(i).getValue();
                    }

                    OrganizationEntry organizationEntry = new OrganizationEntry();
                    organizationEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE;
                    organizationEntry.organization = organization;
                    organizationEntry.organizationRole = organizationRole;

                    ContactsDBHelper.adaptNativeContactEntryToCustom(organizationEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, organizationEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getNotes() != null) {
                for (Note note : vCard.getNotes()) {
                    NoteEntry noteEntry = new NoteEntry();
                    noteEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE;
                    noteEntry.note = note.getValue();

                    ContactsDBHelper.adaptNativeContactEntryToCustom(noteEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, noteEntry);
                    result.add(contactImportEntry);
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (vCard.getBirthdays() != null) {
                // Birthdays with no date value are skipped instead of producing an entry with an
                // empty start date.
                for (Birthday birthday : vCard.getBirthdays()) {
                    if (birthday.getDate() == null) {
                        continue;
                    }
                    EventEntry eventEntry = new EventEntry();
                    eventEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                    // LocalDate.toString gives ISO "yyyy-MM-dd", the same pattern the export path
                    // parses, so dates survive a round trip.
                    eventEntry.startDate = LocalDate.from(birthday.getDate()).toString();
                    eventEntry.eventType = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
                    eventEntry.eventLabel = ContactsDBHelper.getEventTypeStringFromInt(eventEntry.eventType);

                    ContactsDBHelper.adaptNativeContactEntryToCustom(eventEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, eventEntry);
                    result.add(contactImportEntry);
                }
            }

            if (vCard.getAnniversaries() != null) {
                for (Anniversary anniversary : vCard.getAnniversaries()) {
                    if (anniversary.getDate() == null) {
                        continue;
                    }
                    EventEntry eventEntry = new EventEntry();
                    eventEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                    // Anniversaries use the same ISO date text as birthdays and differ only in the
                    // event type and its label.
                    eventEntry.startDate = LocalDate.from(anniversary.getDate()).toString();
                    eventEntry.eventType = ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
                    eventEntry.eventLabel = ContactsDBHelper.getEventTypeStringFromInt(eventEntry.eventType);

                    ContactsDBHelper.adaptNativeContactEntryToCustom(eventEntry);
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    contactImportEntry.createField(rootEntry, eventEntry);
                    result.add(contactImportEntry);
                }
            }

            // Only the first PHOTO is imported, and its raw bytes go into photoThumbnail as they
            // are.
            if (vCard.getPhotos() != null && vCard.getPhotos().size() > 0) {
                PhotoEntry photoEntry = new PhotoEntry();
                photoEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE;
                photoEntry.photoThumbnail = vCard.getPhotos().get(0).getData();

                ContactsDBHelper.adaptNativeContactEntryToCustom(photoEntry);
                ContactImportEntry contactImportEntry = new ContactImportEntry();
                contactImportEntry.createField(rootEntry, photoEntry);
                result.add(contactImportEntry);
            }
        }
        // Returns the list of import entries in the order they were added; for a VCard with no
        // properties it holds just the root entry.
        return result;
    }
}
