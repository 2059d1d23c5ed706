/*
 * Routes contact queries and updates to one of two backing stores, a custom handler and a native
 * handler, according to a mode fixed when the object is constructed. The constructor turns the
 * build-flavor flag and the app-mode preference into SPLIT, CUSTOM or NATIVE and creates both
 * handlers; each public method then branches on that mode. In CUSTOM and NATIVE mode a call goes
 * to the matching handler alone. In SPLIT mode a method either merges both handlers' answers
 * (concatenated lists, overlaid maps, maximum timestamps, sorted id lists, custom-first fallbacks)
 * or lets a boolean flag choose one store. Creation, deletion and full field updates reach only
 * the custom handler, so in NATIVE mode most of them return false, an empty list or do nothing.
 */
package oblafen.contacts.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.NumberUtils;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactImportEntry;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.FieldEntry;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

/**
 * Holds one mode for its whole lifetime: databaseMode is written only in the constructor, so every
 * call on an instance routes the same way, and a changed app-mode preference takes effect only in
 * a newly built instance.
 */
public class ContactsDBFacade {

    public static final String TAG = "ContactsDBFacade";
    private static final String MODE_PREFERENCE = "MODE_PREFERENCE";
    /**
     * SPLIT reads from both handlers, CUSTOM only from the custom handler and NATIVE only from the
     * native handler; the constructor maps the strings from getMode onto these values.
     */
    public enum MODE {
        SPLIT, CUSTOM, NATIVE
    }

    /**
     * Starts as SPLIT and stays SPLIT when the constructor gets a null context, because the mode
     * lookup is skipped in that case.
     */
    private MODE databaseMode = MODE.SPLIT;
    private final Context context;
    /**
     * Both handlers are created together in the constructor, and only for a non-null context.
     * Apart from deleteCustomDatabase, every method uses them without a null check, so a non-null
     * context is a precondition for the rest of this API.
     */
    private ContactsNativeDBHandler contactsNativeDBHandler = null;
    private ContactsCustomDBHandler contactsCustomDBHandler = null;

    /**
     * Maps the mode string onto MODE with exact, case-sensitive matching; any string other than
     * "split" or "custom" falls through to NATIVE. Example: getMode returning "native" skips both
     * comparisons and lands on NATIVE.
     */
    public ContactsDBFacade(Context context) {
        this.context = context;
        if (context != null) {
            String mode = getMode();
            if ("split".equals(mode)) {
                this.databaseMode = MODE.SPLIT;
            } else if ("custom".equals(mode)) {
                this.databaseMode = MODE.CUSTOM;
            } else {
                this.databaseMode = MODE.NATIVE;
            }

            // Both handlers are built whatever mode was chosen, so the methods that ignore the
            // mode, such as getAllCallableContactPhoneEntries and
            // getAllCustomCallableContactPhoneNumbers, still have a handler in CUSTOM or NATIVE
            // mode.
            this.contactsNativeDBHandler = new ContactsNativeDBHandler(context);
            this.contactsCustomDBHandler = new ContactsCustomDBHandler(context);
        }
    }

    /**
     * Produces the mode name from two inputs. A set FlavorConfig flag gives "native" at once.
     * Otherwise the stored app mode decides: any mode other than AppMode.OTT gives "native", while
     * OTT, or a null context, gives "split". Example: flag clear and preference unset means the
     * OTT default is parsed, so the result is "split" and the instance runs in SPLIT mode.
     */
    private String getMode() {
        if (!FlavorConfig.isVerizonBD) {
            if (context != null) {
                // An unset preference is read as the AppMode.STR_APP_MODE_OTT string before
                // AppMode.create parses it.
                AppMode mode = AppMode.create(PreferencesController.getPreference(context, "V4B_APP_MODE", AppMode.STR_APP_MODE_OTT));
                if (mode != AppMode.OTT) {
                    return "native";
                }
            }
            return "split";
        }
        return "native";
    }

    private void resetCustomDbIfNecessary(SharedPreferences prefManager, MODE newMode) {
        String oldMode = prefManager.getString(MODE_PREFERENCE, "native");
        String newModeStr = newMode == MODE.CUSTOM ? "custom": (newMode == MODE.SPLIT? "split" : "native");

        if (!"native".equals(newModeStr)) {
            if (oldMode.equals(newModeStr)) {
                return;
            }
        }
    }

    /**
     * Only the custom handler receives new contacts. CUSTOM mode forwards every call, SPLIT mode
     * only calls with intro set, and NATIVE mode writes nothing and returns false. The result is
     * the custom handler's success flag, or false when no call was made.
     */
    public boolean addNewContactToDatabase(ContactRootEntry contactRootEntry, ArrayList<FieldEntry> fieldEntries, boolean intro) {
        boolean addedIntro = false;
        if (this.databaseMode == MODE.CUSTOM) {
            addedIntro = contactsCustomDBHandler.addNewContactToDatabase(contactRootEntry, fieldEntries);
        } else if (this.databaseMode == MODE.SPLIT && intro) {
            addedIntro = contactsCustomDBHandler.addNewContactToDatabase(contactRootEntry, fieldEntries);
        }
        return addedIntro;
    }

    /**
     * Forwards to the custom handler in CUSTOM and SPLIT mode alike; NATIVE mode ignores the
     * request.
     */
    public void addTestingContacts(int numTestContacts) {
        if (this.databaseMode == MODE.CUSTOM) {
            contactsCustomDBHandler.addTestingContacts(numTestContacts);
        } else if (this.databaseMode == MODE.SPLIT) {
            contactsCustomDBHandler.addTestingContacts(numTestContacts);
        }
    }

    /**
     * NATIVE mode returns the fresh empty list without calling anything; the other two modes
     * return whatever Integer list the custom handler produces.
     */
    public List<Integer> copyContactImportEntryListToCustomDB(ArrayList<ContactImportEntry> inProgressContactList) {
        List<Integer> copiedCustomDB = new ArrayList<>();
        if (this.databaseMode == MODE.CUSTOM) {
            copiedCustomDB = contactsCustomDBHandler.copyContactImportEntryListToCustomDB(inProgressContactList);
        } else if (this.databaseMode == MODE.SPLIT) {
            copiedCustomDB = contactsCustomDBHandler.copyContactImportEntryListToCustomDB(inProgressContactList);
        }
        return copiedCustomDB;
    }

    /**
     * Clears the custom store in every mode, NATIVE included; the native handler is never called
     * here.
     */
    public void deleteAllContacts(boolean flag) {
        contactsCustomDBHandler.deleteAllContacts();
        if (this.databaseMode == MODE.CUSTOM) {
            contactsCustomDBHandler.deleteAllContacts();
        } else if (this.databaseMode == MODE.SPLIT) {
            contactsCustomDBHandler.deleteAllContacts();
        }
    }

    /**
     * Deletes through the custom handler in CUSTOM and SPLIT mode. NATIVE mode returns false
     * without any call, so a native contact is never removed through this method.
     */
    public boolean deleteContact(int contactToDelete) {
        boolean deletedContact = false;
        if (this.databaseMode == MODE.CUSTOM) {
            deletedContact = contactsCustomDBHandler.deleteContact(contactToDelete);
        } else if (this.databaseMode == MODE.SPLIT) {
            deletedContact = contactsCustomDBHandler.deleteContact(contactToDelete);
        }
        return deletedContact;
    }

    /**
     * The one method that checks for a missing handler, so it can be called on an instance built
     * with a null context, where it does nothing.
     */
    public void deleteCustomDatabase() {
        if (contactsCustomDBHandler != null) {
            contactsCustomDBHandler.deleteDatabase(this.context);
        }
    }

    /**
     * Ignores the mode: showImportContacts alone picks the custom or native handler, and
     * showViewMoreButton is passed through unchanged.
     */
    public ArrayList<DBContactPhoneEntry> getAllCallableContactPhoneEntries(boolean showViewMoreButton, boolean showImportContacts) {
        if (showImportContacts) {
            return contactsCustomDBHandler.getAllCallableContactPhoneEntries(showViewMoreButton);
        } else {
            return contactsNativeDBHandler.getAllCallableContactPhoneEntries(showViewMoreButton);
        }
    }

    /**
     * In SPLIT mode custom ids come first and native ids follow, unless isIntro is set, in which
     * case only custom ids are returned. The lists are concatenated as given, so an id value
     * reported by both stores appears twice. In CUSTOM and NATIVE mode isIntro has no effect.
     */
    public ArrayList<Integer> getAllContactIds(boolean isIntro) {
        ArrayList<Integer> contactIdList = new ArrayList<>();
        if (this.databaseMode == MODE.CUSTOM) {
            contactIdList = contactsCustomDBHandler.getAllContactIds();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactIdList = contactsNativeDBHandler.getAllContactIds();
        } else if (this.databaseMode == MODE.SPLIT) {
            contactIdList.addAll(contactsCustomDBHandler.getAllContactIds());
            if (!isIntro) {
                contactIdList.addAll(contactsNativeDBHandler.getAllContactIds());
            }
        }
        return contactIdList;
    }

    /**
     * In SPLIT mode the native map is copied in first and the custom map second, so when both
     * stores hold the same number key the custom entry replaces the native one. Example: a key
     * present in both maps ends up pointing at the custom handler's entry.
     */
    public Map<String, DBContactPhoneEntry> getAllContactListByNumbersMap() {
        Map<String, DBContactPhoneEntry> contactPhoneEntryList = new HashMap<>();
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getAllContactListByNumbersMap();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getAllContactListByNumbersMap();
        } else if (this.databaseMode == MODE.SPLIT) {
            contactPhoneEntryList.putAll(contactsNativeDBHandler.getAllContactListByNumbersMap());
            contactPhoneEntryList.putAll(contactsCustomDBHandler.getAllContactListByNumbersMap());
        }
        return contactPhoneEntryList;
    }

    /**
     * Reads the custom handler directly, whatever the mode.
     */
    public String[] getAllCustomCallableContactPhoneNumbers() {
        return contactsCustomDBHandler.getAllCallableContactPhoneNumbers();
    }

    /**
     * Only SPLIT mode returns a cursor; CUSTOM and NATIVE mode return null, so callers must handle
     * a null cursor.
     */
    public Cursor getAllNativeContactCursor() {
        if (this.databaseMode == MODE.CUSTOM) {
            return null;
        } else if (this.databaseMode == MODE.NATIVE) {
            return null;
        } else if (this.databaseMode == MODE.SPLIT) {
            return contactsNativeDBHandler.getAllNativeContactCursor();
        }
        return null;
    }

    /**
     * Only NATIVE mode asks a handler for a photo URI; CUSTOM and SPLIT mode return null without
     * any lookup.
     */
    public Uri getAvatarUriFromContactId(int contactId) {
        Uri contactPhotoUri = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhotoUri = null;
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhotoUri = contactsNativeDBHandler.getAvatarUriFromContactId(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            contactPhotoUri = null;
        }
        return contactPhotoUri;
    }

    /**
     * In SPLIT mode showViewMoreButton chooses the store: true pages through the custom handler
     * and false through the native one. start and pageSize are passed unchanged, so each page
     * covers a single store, and the flag itself is not forwarded to either handler.
     */
    public ArrayList<DBContactPhoneEntry> getCallableContactList(int start, int pageSize, boolean showViewMoreButton) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableContactList(start, pageSize);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableContactList(start, pageSize);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showViewMoreButton) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableContactList(start, pageSize);
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableContactList(start, pageSize);
            }
        }
        return contactPhoneEntryList;
    }

    /**
     * Unlike the overload with showImportContacts, SPLIT mode here searches both stores and merges
     * their matches. The matches are copied into a new list before sorting, so the lists the
     * handlers returned keep their own order.
     */
    public ArrayList<DBContactPhoneEntry> getCallableContactListWithSearch(String searchQuery, boolean usesIntroCode) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableContactListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableContactListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> customContacts = new ArrayList<>();
            customContacts.addAll(contactsCustomDBHandler.getCustomCallableContactListWithSearch(searchQuery, usesIntroCode));
            customContacts.addAll(contactsNativeDBHandler.getNativeCallableContactListWithSearch(searchQuery, usesIntroCode));
            // The merged custom and native results are re-sorted by display name so the two
            // sources interleave alphabetically instead of appearing as two blocks. The comparison
            // is case-sensitive, and a null displayName sorts as an empty one.
            Collections.sort(customContacts, (contact1, contact2) -> (contact1.displayName == null ? "" : contact1.displayName).compareTo(contact2.displayName == null ? "" : contact2.displayName));
            contactPhoneEntryList = customContacts;
        }
        return contactPhoneEntryList;
    }

    /**
     * SPLIT mode searches one store only, custom when showImportContacts is true and native
     * otherwise, and returns it in the handler's order with no re-sort.
     */
    public ArrayList<DBContactPhoneEntry> getCallableContactListWithSearch(String searchQuery, boolean usesIntroCode, boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableContactListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableContactListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableContactListWithSearch(searchQuery, usesIntroCode);
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableContactListWithSearch(searchQuery, usesIntroCode);
            }

        }
        return contactPhoneEntryList;
    }

    /**
     * SPLIT mode returns custom favourites followed by native favourites with no sort, so the two
     * groups stay as separate blocks.
     */
    public ArrayList<DBContactPhoneEntry> getCallableFavoriteContactList() {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableFavoriteContactEntryList();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableFavoriteContactEntryList();
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> customFavorites = new ArrayList<>();
            customFavorites.addAll(contactsCustomDBHandler.getCustomCallableFavoriteContactEntryList());
            customFavorites.addAll(contactsNativeDBHandler.getNativeCallableFavoriteContactEntryList());
            contactPhoneEntryList = customFavorites;
        }
        return contactPhoneEntryList;
    }

    /**
     * Mode and flag must agree outside SPLIT: CUSTOM answers only when showImportContacts is true
     * and NATIVE only when it is false. The mismatched pairs match no branch and return null.
     * SPLIT always returns a non-null list taken from the one store the flag names.
     */
    public ArrayList<DBContactPhoneEntry> getCallableFavoriteContactList(boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;

        if (this.databaseMode == MODE.CUSTOM && showImportContacts) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableFavoriteContactEntryList();
        } else if (this.databaseMode == MODE.NATIVE && !showImportContacts) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableFavoriteContactEntryList();
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> customFavorites = new ArrayList<>();
            if (showImportContacts) {
                customFavorites.addAll(contactsCustomDBHandler.getCustomCallableFavoriteContactEntryList());
            } else {
                customFavorites.addAll(contactsNativeDBHandler.getNativeCallableFavoriteContactEntryList());
            }

            contactPhoneEntryList = customFavorites;
        }

        return contactPhoneEntryList;
    }

    /**
     * SPLIT concatenates custom matches and then native matches without sorting, unlike
     * getCallableContactListWithSearch, which re-sorts its merged list by name.
     */
    public ArrayList<DBContactPhoneEntry> getCallableFavoriteContactListWithSearch(String searchQuery, boolean usesIntroCode) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomCallableFavoriteContactEntryListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeCallableFavoriteContactEntryListWithSearch(searchQuery, usesIntroCode);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> favorites = new ArrayList<>();
            favorites.addAll(contactsCustomDBHandler.getCustomCallableFavoriteContactEntryListWithSearch(searchQuery, usesIntroCode));
            favorites.addAll(contactsNativeDBHandler.getNativeCallableFavoriteContactEntryListWithSearch(searchQuery, usesIntroCode));
            contactPhoneEntryList = favorites;
        }
        return contactPhoneEntryList;
    }

    /**
     * In SPLIT mode the id is looked up only in the store chosen by showImportContacts, with no
     * fallback to the other store, so the flag must match the store the id came from.
     */
    public ContactCardEntry getContactCardEntry(int contactId, boolean showImportContacts) {
        ContactCardEntry contactCardEntry = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactCardEntry = contactsCustomDBHandler.getContactCardEntry(contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactCardEntry = contactsNativeDBHandler.getContactCardEntry(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactCardEntry = contactsCustomDBHandler.getContactCardEntry(contactId);
            } else {
                contactCardEntry = contactsNativeDBHandler.getContactCardEntry(contactId);
            }
        }
        return contactCardEntry;
    }

    /**
     * The parameter is oblafen.Uri, written in full because android.net.Uri is imported in this
     * file. SPLIT mode asks the custom handler first and asks the native handler only when that
     * returns null, so a custom match hides any native match.
     */
    public DBContactPhoneEntry getContactFromRemoteUri(oblafen.Uri uri) {
        DBContactPhoneEntry contactEntry = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactEntry = contactsCustomDBHandler.getContactFromRemoteUri(uri);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactEntry = contactsNativeDBHandler.getContactFromRemoteUri(uri);
        } else if (this.databaseMode == MODE.SPLIT) {

            contactEntry = contactsCustomDBHandler.getContactFromRemoteUri(uri);
            if (contactEntry == null) {
                contactEntry = contactsNativeDBHandler.getContactFromRemoteUri(uri);
            }
        }
        return contactEntry;
    }

    /**
     * Defaults showImportContacts to false, so in SPLIT mode this overload searches the native
     * store only.
     */
    public int getContactIDFromNumberName(String number, String name) {
        return getContactIDFromNumberName(number, name, false);
    }

    /**
     * There is no fallback between stores: in SPLIT mode a number and name known only to the store
     * that was not chosen is not found here, and the result is whatever that store's handler
     * returns.
     */
    public int getContactIDFromNumberName(String number, String name, boolean showImportContacts) {
        int contactId = 0;
        if (this.databaseMode == MODE.CUSTOM) {
            contactId = contactsCustomDBHandler.getContactIDFromNumberName(number, name);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactId = contactsNativeDBHandler.getContactIDFromNumberName(number, name);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactId = contactsCustomDBHandler.getContactIDFromNumberName(number, name);
            } else {
                contactId = contactsNativeDBHandler.getContactIDFromNumberName(number, name);
            }
        }
        return contactId;
    }

    /**
     * Result keys are normalized with NumberUtils.normalizeNumber, but the handlers receive the
     * raw list. A handler's entry therefore replaces a null placeholder only when its key equals
     * the normalized form; a differing key is added beside the placeholder. Requested numbers that
     * normalize alike collapse into one key.
     */
    public HashMap<String, DBContactPhoneEntry> getContactListByNumbersMap(List<String> numberList) {
        HashMap<String, DBContactPhoneEntry> contactPhoneEntryList = new HashMap<>();
        HashMap<String, DBContactPhoneEntry> tempContactPhoneEntryList;

        // Every requested number is present in the result, mapped to null when no contact matches
        for (String number : numberList) {
            contactPhoneEntryList.put(NumberUtils.normalizeNumber(number), null);
        }

        if (this.databaseMode == MODE.CUSTOM) {
            tempContactPhoneEntryList = contactsCustomDBHandler.getContactListByNumbersMap(numberList);
            contactPhoneEntryList.putAll(tempContactPhoneEntryList);
        } else if (this.databaseMode == MODE.NATIVE) {
            tempContactPhoneEntryList = contactsNativeDBHandler.getContactListByNumbersMap(numberList);
            contactPhoneEntryList.putAll(tempContactPhoneEntryList);
        } else if (this.databaseMode == MODE.SPLIT) {
            // The custom map goes in first and the native map second, so a number found in both
            // stores maps to the native entry. This is the reverse of
            // getAllContactListByNumbersMap, where the custom entry wins.
            contactPhoneEntryList.putAll(contactsCustomDBHandler.getContactListByNumbersMap(numberList));
            tempContactPhoneEntryList = contactsNativeDBHandler.getContactListByNumbersMap(numberList);
            contactPhoneEntryList.putAll(tempContactPhoneEntryList);
        }
        return contactPhoneEntryList;
    }

    public ArrayList<DBContactPhoneEntry> getContactListWithSearch(String searchQuery) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> contacts = new ArrayList<>();
            contacts.addAll(contactsCustomDBHandler.getCustomContactListWithSearch(searchQuery));
            contacts.addAll(contactsNativeDBHandler.getNativeContactListWithSearch(searchQuery));
            // Same name ordering as the merged callable search. String.compareTo compares
            // character codes, so "Zoe" sorts before "adam" because 'Z' (90) comes before 'a'
            // (97), and entries with a null name sort ahead of every non-empty name.
            Collections.sort(contacts, (contact1, contact2) -> (contact1.displayName == null ? "" : contact1.displayName).compareTo(contact2.displayName == null ? "" : contact2.displayName));
            contactPhoneEntryList = contacts;
        }
        return contactPhoneEntryList;
    }

    /**
     * SPLIT mode searches only the store chosen by showImportContacts and keeps the handler's
     * order, unlike the one-argument overload, which merges and sorts.
     */
    public ArrayList<DBContactPhoneEntry> getContactListWithSearch(String searchQuery, boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomContactListWithSearch(searchQuery);
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeContactListWithSearch(searchQuery);
            }
        }
        return contactPhoneEntryList;
    }

    /**
     * In SPLIT mode the same id list goes to both handlers, and custom results come before native
     * ones in the returned list.
     */
    public ArrayList<DBContactPhoneEntry> getContactPhoneEntriesFromIds(List<Integer> contactIds) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getContactPhoneEntriesFromContactIds(contactIds);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getContactPhoneEntriesFromContactIds(contactIds);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> contactPhoneEntries = new ArrayList<>();
            contactPhoneEntries.addAll(contactsCustomDBHandler.getContactPhoneEntriesFromContactIds(contactIds));
            contactPhoneEntries.addAll(contactsNativeDBHandler.getContactPhoneEntriesFromContactIds(contactIds));
            contactPhoneEntryList = contactPhoneEntries;
        }
        return contactPhoneEntryList;
    }

    /**
     * start and pageSize apply within the single store that showImportContacts selects in SPLIT
     * mode; no call here pages across both stores.
     */
    public ArrayList<DBContactPhoneEntry> getContactRootEntryList(int start, int pageSize, boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomContactRootEntryList(start, pageSize);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeContactRootEntryList(start, pageSize);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomContactRootEntryList(start, pageSize);
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeContactRootEntryList(start, pageSize);
            }
        }
        return contactPhoneEntryList;
    }

    /**
     * Same store selection as the paged overload, but showViewMoreButton is forwarded to the
     * handler in place of paging arguments.
     */
    public ArrayList<DBContactPhoneEntry> getContactRootEntryList(boolean showViewMoreButton, boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomContactRootEntryList(showViewMoreButton);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeContactRootEntryList(showViewMoreButton);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomContactRootEntryList(showViewMoreButton);
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeContactRootEntryList(showViewMoreButton);
            }
        }
        return contactPhoneEntryList;
    }

    /**
     * In SPLIT mode showImportContacts true counts the custom store alone, while false adds both
     * stores. Example: 3 custom and 10 native contacts give 3 with the flag set and 13 without it.
     */
    public int getContactsCount(boolean showImportContacts) {
        int contactCount = 0;
        if (this.databaseMode == MODE.CUSTOM) {
            contactCount = contactsCustomDBHandler.getContactsCount();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactCount = contactsNativeDBHandler.getContactsCount();
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactCount = contactsCustomDBHandler.getContactsCount();
            } else {
                contactCount = (contactsCustomDBHandler.getContactsCount() + contactsNativeDBHandler.getContactsCount());
            }
        }
        return contactCount;
    }

    public MODE getDatabaseMode() {
        return this.databaseMode;
    }

    /**
     * Returns the content URIs behind the current mode: the two custom tables in CUSTOM mode, the
     * one native URI in NATIVE mode, and all three in SPLIT mode with the native URI first.
     */
    public Uri[] getDatabaseUri() {
        Uri[] dbUri = null;
        if (this.databaseMode == MODE.CUSTOM) {
            dbUri = new Uri[]{ContactsDatabase.CONTENT_URI, DeletedContactsDatabase.CONTENT_URI};
        } else if (this.databaseMode == MODE.NATIVE) {
            dbUri = new Uri[]{ContactsNativeDBHandler.CONTACT_DATA_DATABASE_URI};
        } else if (this.databaseMode == MODE.SPLIT) {
            dbUri = new Uri[]{ContactsNativeDBHandler.CONTACT_DATA_DATABASE_URI,
                    ContactsDatabase.CONTENT_URI,
                    DeletedContactsDatabase.CONTENT_URI};
        }
        return dbUri;
    }

    /**
     * SPLIT concatenates custom and then native matches without sorting.
     */
    public ArrayList<DBContactPhoneEntry> getFavoriteContactListWithSearch(String searchQuery) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomFavoriteContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeFavoriteContactListWithSearch(searchQuery);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> favorites = new ArrayList<>();
            favorites.addAll(contactsCustomDBHandler.getCustomFavoriteContactListWithSearch(searchQuery));
            favorites.addAll(contactsNativeDBHandler.getNativeFavoriteContactListWithSearch(searchQuery));
            contactPhoneEntryList = favorites;
        }
        return contactPhoneEntryList;
    }

    /**
     * In SPLIT mode custom favourites come before native favourites, and each block keeps its
     * handler's order.
     */
    public ArrayList<DBContactPhoneEntry> getFavoriteContactRootEntryList() {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomFavoriteContactRootEntryList();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeFavoriteContactRootEntryList();
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<DBContactPhoneEntry> favorites = new ArrayList<>();
            favorites.addAll(contactsCustomDBHandler.getCustomFavoriteContactRootEntryList());
            favorites.addAll(contactsNativeDBHandler.getNativeFavoriteContactRootEntryList());
            contactPhoneEntryList = favorites;
        }
        return contactPhoneEntryList;
    }

    /**
     * In CUSTOM and NATIVE mode the sources match the no-argument version. In SPLIT mode the flag
     * narrows the result to one store instead of merging both.
     */
    public ArrayList<DBContactPhoneEntry> getFavoriteContactRootEntryList(boolean showImportContacts) {
        ArrayList<DBContactPhoneEntry> contactPhoneEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactPhoneEntryList = contactsCustomDBHandler.getCustomFavoriteContactRootEntryList();
        } else if (this.databaseMode == MODE.NATIVE) {
            contactPhoneEntryList = contactsNativeDBHandler.getNativeFavoriteContactRootEntryList();
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                contactPhoneEntryList = contactsCustomDBHandler.getCustomFavoriteContactRootEntryList();
            } else {
                contactPhoneEntryList = contactsNativeDBHandler.getNativeFavoriteContactRootEntryList();
            }
        }
        return contactPhoneEntryList;
    }

    /**
     * In SPLIT mode the lookup is custom first with a native fallback: the native handler is
     * queried only when the custom handler returns null.
     */
    public DBContactPhoneEntry getFirstContactFoundWithName(String name) {
        DBContactPhoneEntry contactEntry = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactEntry = contactsCustomDBHandler.getFirstContactFoundWithName(name);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactEntry = contactsNativeDBHandler.getFirstContactFoundWithName(name);
        } else if (this.databaseMode == MODE.SPLIT) {
            contactEntry = contactsCustomDBHandler.getFirstContactFoundWithName(name);
            if (contactEntry == null) {
                contactEntry = contactsNativeDBHandler.getFirstContactFoundWithName(name);
            }
        }
        return contactEntry;
    }

    /**
     * Same custom-first order, so a number stored in both places resolves to the custom contact.
     */
    public DBContactPhoneEntry getFirstContactFoundWithNumber(String number) {
        DBContactPhoneEntry contactEntry = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactEntry = contactsCustomDBHandler.getFirstContactFoundWithNumber(number);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactEntry = contactsNativeDBHandler.getFirstContactFoundWithNumber(number);
        } else if (this.databaseMode == MODE.SPLIT) {
            contactEntry = contactsCustomDBHandler.getFirstContactFoundWithNumber(number);
            if (contactEntry == null) {
                contactEntry = contactsNativeDBHandler.getFirstContactFoundWithNumber(number);
            }
        }
        return contactEntry;
    }

    /**
     * Defaults showImportContacts to false, which in SPLIT mode reads the native store.
     */
    public Bitmap getLargeAvatarFromContactId(int contactId) {
        return getLargeAvatarFromContactId(contactId, false);
    }

    /**
     * In SPLIT mode only the flagged store is asked, with no fallback when it has no image, so the
     * result can be null.
     */
    public Bitmap getLargeAvatarFromContactId(int contactId, boolean showImportContacts) {
        Bitmap largeAvatar = null;
        if (this.databaseMode == MODE.CUSTOM) {
            largeAvatar = contactsCustomDBHandler.getLargeAvatarFromContactId(contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            largeAvatar = contactsNativeDBHandler.getLargeAvatarFromContactId(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                largeAvatar = contactsCustomDBHandler.getLargeAvatarFromContactId(contactId);
            } else {
                largeAvatar = contactsNativeDBHandler.getLargeAvatarFromContactId(contactId);
            }
        }
        return largeAvatar;
    }

    /**
     * SPLIT mode reports the later of the two stores' deletion timestamps. Example: custom 1500
     * and native 1200 give 1500.
     */
    public long getLastDeletedContactTimeStamp() {
        long lastDeletedContactTimestamp = 0;
        if (this.databaseMode == MODE.CUSTOM) {
            lastDeletedContactTimestamp = contactsCustomDBHandler.getLastDeletedContactTimeStamp();
        } else if (this.databaseMode == MODE.NATIVE) {
            lastDeletedContactTimestamp = contactsNativeDBHandler.getLastDeletedContactTimeStamp();
        } else if (this.databaseMode == MODE.SPLIT) {
            lastDeletedContactTimestamp = Math.max(contactsCustomDBHandler.getLastDeletedContactTimeStamp(), contactsNativeDBHandler.getLastDeletedContactTimeStamp());
        }
        return lastDeletedContactTimestamp;
    }

    /**
     * Math.max keeps the newest update across both stores in SPLIT mode; if one store reports 0,
     * the other store's value is returned.
     */
    public long getLastUpdatedContactTimeStamp() {
        long lastUpdateContactTimeStamp = 0;
        if (this.databaseMode == MODE.CUSTOM) {
            lastUpdateContactTimeStamp = contactsCustomDBHandler.getLastUpdatedContactTimeStamp();
        } else if (this.databaseMode == MODE.NATIVE) {
            lastUpdateContactTimeStamp = contactsNativeDBHandler.getLastUpdatedContactTimeStamp();
        } else if (this.databaseMode == MODE.SPLIT) {
            lastUpdateContactTimeStamp = Math.max(contactsCustomDBHandler.getLastUpdatedContactTimeStamp(), contactsNativeDBHandler.getLastUpdatedContactTimeStamp());
        }
        return lastUpdateContactTimeStamp;
    }

    /**
     * Splits the input by isCustomContactEntry and sends each group only to its own handler, never
     * sending an empty group. CUSTOM mode leaves out native-flagged entries, and NATIVE mode
     * leaves out custom-flagged entries. The returned list is never null and is empty when nothing
     * qualifies.
     */
    public ArrayList<DBContactPhoneEntry> getPhoneContactFromContactEntryList(List<ContactListEntry> contactListEntryList) {
        ArrayList<DBContactPhoneEntry> contactEntryList = new ArrayList<>();

        ArrayList<ContactListEntry> customContactListEntryList = new ArrayList<>();
        ArrayList<ContactListEntry> nativeContactListEntryList = new ArrayList<>();

        for (ContactListEntry contactEntry : contactListEntryList) {
            if (contactEntry.isCustomContactEntry) {
                customContactListEntryList.add(contactEntry);
            } else {
                nativeContactListEntryList.add(contactEntry);
            }
        }

        if (this.databaseMode == MODE.CUSTOM && !customContactListEntryList.isEmpty()) {
            contactEntryList.addAll(contactsCustomDBHandler.getPhoneContactFromContactEntryList(customContactListEntryList));
        } else if (this.databaseMode == MODE.NATIVE && !nativeContactListEntryList.isEmpty()) {
            contactEntryList.addAll(contactsNativeDBHandler.getPhoneContactFromContactEntryList(nativeContactListEntryList));
        } else if (this.databaseMode == MODE.SPLIT) {

            // SPLIT puts native results ahead of custom ones whatever the input order. Example:
            // input [custom A, native B] yields B's entries followed by A's.
            if (!nativeContactListEntryList.isEmpty()) {
                contactEntryList.addAll(contactsNativeDBHandler.getPhoneContactFromContactEntryList(nativeContactListEntryList));
            }

            if (customContactListEntryList.isEmpty()) {
                return contactEntryList;
            } else {
                contactEntryList.addAll(contactsCustomDBHandler.getPhoneContactFromContactEntryList(customContactListEntryList));
            }
        }

        return contactEntryList;
    }

    /**
     * Here combineSplit chooses the store in SPLIT mode: true reads the custom handler and false
     * the native one, and a single store answers either way.
     */
    public ArrayList<DBContactPhoneEntry> getPhoneContactFromContactId(int contactId, boolean combineSplit) {
        ArrayList<DBContactPhoneEntry> contactEntryList = null;
        if (this.databaseMode == MODE.CUSTOM) {
            contactEntryList = contactsCustomDBHandler.getCustomPhoneContactFromContactId(contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            contactEntryList = contactsNativeDBHandler.getNativePhoneContactFromContactId(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (combineSplit) {
                contactEntryList = contactsCustomDBHandler.getCustomPhoneContactFromContactId(contactId);
            } else {
                contactEntryList = contactsNativeDBHandler.getNativePhoneContactFromContactId(contactId);
            }
        }
        return contactEntryList;
    }

    /**
     * In SPLIT mode only the store named by showImportContacts is asked, with no fallback to the
     * other.
     */
    public int getPhotoIdFromContactId(int contactId, boolean showImportContacts) {
        int photoId = 0;
        if (this.databaseMode == MODE.CUSTOM) {
            photoId = contactsCustomDBHandler.getPhotoIdFromContactId(contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            photoId = contactsNativeDBHandler.getPhotoIdFromContactId(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                photoId = contactsCustomDBHandler.getPhotoIdFromContactId(contactId);
            } else {
                photoId = contactsNativeDBHandler.getPhotoIdFromContactId(contactId);
            }
        }
        return photoId;
    }

    /**
     * In SPLIT mode both stores' ids are merged and sorted in ascending order with
     * Integer.compareTo. Example: custom [7, 2] and native [5] give [2, 5, 7]. An id reported by
     * both stores appears twice.
     */
    public List<Integer> getRecentlyDeletedContacts(long lastUpdatedTimeStamp) {
        List<Integer> recentlyDeletedContacts = null;
        if (this.databaseMode == MODE.CUSTOM) {
            recentlyDeletedContacts = contactsCustomDBHandler.getRecentlyDeletedContacts(lastUpdatedTimeStamp);
        } else if (this.databaseMode == MODE.NATIVE) {
            recentlyDeletedContacts = contactsNativeDBHandler.getRecentlyDeletedContacts(lastUpdatedTimeStamp);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<Integer> deletedContacts = new ArrayList<>();
            deletedContacts.addAll(contactsCustomDBHandler.getRecentlyDeletedContacts(lastUpdatedTimeStamp));
            deletedContacts.addAll(contactsNativeDBHandler.getRecentlyDeletedContacts(lastUpdatedTimeStamp));
            Collections.sort(deletedContacts, (id1, id2) -> id1.compareTo(id2));
            recentlyDeletedContacts = deletedContacts;
        }
        return recentlyDeletedContacts;
    }

    /**
     * Same merge and ascending sort as the deletion list, with lastUpdatedTimeStamp passed
     * unchanged to both handlers.
     */
    public List<Integer> getRecentlyUpdatedContacts(long lastUpdatedTimeStamp) {
        List<Integer> recentlyUpdatedContacts = null;
        if (this.databaseMode == MODE.CUSTOM) {
            recentlyUpdatedContacts = contactsCustomDBHandler.getRecentlyUpdatedContacts(lastUpdatedTimeStamp);
        } else if (this.databaseMode == MODE.NATIVE) {
            recentlyUpdatedContacts = contactsNativeDBHandler.getRecentlyUpdatedContacts(lastUpdatedTimeStamp);
        } else if (this.databaseMode == MODE.SPLIT) {
            ArrayList<Integer> updateContacts = new ArrayList<>();
            updateContacts.addAll(contactsCustomDBHandler.getRecentlyUpdatedContacts(lastUpdatedTimeStamp));
            updateContacts.addAll(contactsNativeDBHandler.getRecentlyUpdatedContacts(lastUpdatedTimeStamp));
            Collections.sort(updateContacts, (id1, id2) -> id1.compareTo(id2));
            recentlyUpdatedContacts = updateContacts;
        }
        return recentlyUpdatedContacts;
    }

    /**
     * Defaults showImportContacts to false, which in SPLIT mode reads the native store.
     */
    public Bitmap getThumbnailAvatarFromContactId(int contactId) {
        return getThumbnailAvatarFromContactId(contactId, false);
    }

    public Bitmap getThumbnailAvatarFromContactId(int contactId, boolean showImportContacts) {
        Bitmap thumbnailAvatar = null;
        if (this.databaseMode == MODE.CUSTOM) {
            thumbnailAvatar = contactsCustomDBHandler.getThumbnailAvatarFromContactId(contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            thumbnailAvatar = contactsNativeDBHandler.getThumbnailAvatarFromContactId(contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                thumbnailAvatar = contactsCustomDBHandler.getThumbnailAvatarFromContactId(contactId);
            } else {
                thumbnailAvatar = contactsNativeDBHandler.getThumbnailAvatarFromContactId(contactId);
            }
        }
        return thumbnailAvatar;
    }

    /**
     * The avatar is fetched first, with isCustomContactEntry as the store selector, so in SPLIT
     * mode the image and the card come from the same store. The thumbnail is preferred, and the
     * large avatar is tried only when the thumbnail is null. A null from both is still passed to
     * the handler. In CUSTOM and NATIVE mode isCustomContactEntry has no effect on either lookup.
     */
    public VCard getVCard(ContactRootEntry contactRootEntry) {
        Bitmap thumbnailAvatar = getThumbnailAvatarFromContactId(contactRootEntry.contactId, contactRootEntry.isCustomContactEntry);

        if (thumbnailAvatar == null) {
            thumbnailAvatar = getLargeAvatarFromContactId(contactRootEntry.contactId, contactRootEntry.isCustomContactEntry);
        }

        if (this.databaseMode == MODE.CUSTOM) {
            return contactsCustomDBHandler.getVCard(contactRootEntry.contactId, thumbnailAvatar);
        } else if (this.databaseMode == MODE.NATIVE) {
            return contactsNativeDBHandler.getVCard(contactRootEntry.contactId, thumbnailAvatar);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (contactRootEntry.isCustomContactEntry) {
                return contactsCustomDBHandler.getVCard(contactRootEntry.contactId, thumbnailAvatar);
            } else {
                return contactsNativeDBHandler.getVCard(contactRootEntry.contactId, thumbnailAvatar);
            }
        } else {
            return null;
        }
    }

    /**
     * Only SPLIT mode fills the list, through the native handler; in CUSTOM and NATIVE mode
     * inProgressContactList and usedId are left as they were.
     */
    public void populateContactImportEntryListFromCursor(ArrayList<ContactImportEntry> inProgressContactList,
                                                         ArrayList<Integer> usedId,
                                                         Cursor mCursor) {
        if (this.databaseMode == MODE.SPLIT) {
            contactsNativeDBHandler.populateContactImportEntryListFromCursor(inProgressContactList, usedId, mCursor);
        }
    }

    /**
     * Full field updates reach the custom handler only: always in CUSTOM mode, and in SPLIT mode
     * only with showImportContacts set. NATIVE mode, and SPLIT with the flag cleared, return false
     * without writing anything.
     */
    public boolean updateContact(ContactRootEntry contactRootEntry,
                                 ArrayList<FieldEntry> updatedfieldEntryList,
                                 boolean showImportContacts) {
        boolean updatedContact = false;
        if (this.databaseMode == MODE.CUSTOM) {
            updatedContact = contactsCustomDBHandler.updateContact(contactRootEntry, updatedfieldEntryList);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                updatedContact = contactsCustomDBHandler.updateContact(contactRootEntry, updatedfieldEntryList);
            }
        }
        return updatedContact;
    }

    /**
     * Unlike updateContact, favourite status can be written to either store. SPLIT picks the store
     * by showImportContacts and has no fallback.
     */
    public boolean updateContactFavoriteStatus(boolean isFavorite, int contactId, boolean showImportContacts) {
        boolean updatedContactFavoriteStatus = false;
        if (this.databaseMode == MODE.CUSTOM) {
            updatedContactFavoriteStatus = contactsCustomDBHandler.updateContactFavoriteStatus(isFavorite, contactId);
        } else if (this.databaseMode == MODE.NATIVE) {
            updatedContactFavoriteStatus = contactsNativeDBHandler.updateContactFavoriteStatus(isFavorite, contactId);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                updatedContactFavoriteStatus = contactsCustomDBHandler.updateContactFavoriteStatus(isFavorite, contactId);
            } else {
                updatedContactFavoriteStatus = contactsNativeDBHandler.updateContactFavoriteStatus(isFavorite, contactId);
            }
        }
        return updatedContactFavoriteStatus;
    }

    /**
     * Same routing as the favourite update. The number string is forwarded as given, without the
     * normalization that getContactListByNumbersMap applies to its keys.
     */
    public boolean updateDefaultNumberStatus(int contactId, String defaultPhoneNumber, boolean showImportContacts) {
        boolean updatedDefaultPhoneNumber = false;
        if (this.databaseMode == MODE.CUSTOM) {
            updatedDefaultPhoneNumber = contactsCustomDBHandler.updateDefaultNumberStatus(contactId, defaultPhoneNumber);
        } else if (this.databaseMode == MODE.NATIVE) {
            updatedDefaultPhoneNumber = contactsNativeDBHandler.updateDefaultNumberStatus(contactId, defaultPhoneNumber);
        } else if (this.databaseMode == MODE.SPLIT) {
            if (showImportContacts) {
                updatedDefaultPhoneNumber = contactsCustomDBHandler.updateDefaultNumberStatus(contactId, defaultPhoneNumber);
            } else {
                updatedDefaultPhoneNumber = contactsNativeDBHandler.updateDefaultNumberStatus(contactId, defaultPhoneNumber);
            }
        }
        return updatedDefaultPhoneNumber;
    }
}
