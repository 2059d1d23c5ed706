/*
 * Drives a contact edit screen by keeping a flat list of rows that a RecyclerView adapter shows: a
 * root name row at index 0, then six work section headers, each followed by its own field rows.
 * initViews must run before initItemList, which builds the rows from the ContactCardEntry passed
 * to setContactCardEntry, or a blank form when none was passed. The add and remove handlers then
 * edit the list, keep headerItemsNumber in step and notify the adapter of each change. Saving
 * validates the rows, turns them into FieldEntry objects and runs SaveContactTask, whose
 * onContactSaved callback opens the contact card and deletes the temporary crop file. Avatar tasks
 * report a bitmap through listener callbacks, which store it and refresh row 0; onPause drops the
 * bitmap and onResume reloads it outside create mode.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactEditListAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.ContactEditSectionItem;
import com.meldevo.beam.models.ContactEditAddressItem;
import com.meldevo.beam.models.ContactEditEmailItem;
import com.meldevo.beam.models.ContactEditEventItem;
import com.meldevo.beam.models.ContactEditListItem;
import com.meldevo.beam.models.ContactEditNoteItem;
import com.meldevo.beam.models.ContactEditPhoneItem;
import com.meldevo.beam.models.ContactEditRootSectionItem;
import com.meldevo.beam.models.ContactEditWebsiteItem;
import com.meldevo.beam.task.contact.edit.AvatarBitmapTask;
import com.meldevo.beam.task.contact.edit.AvatarFromResultTask;
import com.meldevo.beam.task.contact.edit.DeleteContactTask;
import com.meldevo.beam.task.contact.edit.SaveContactTask;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oblafen.contacts.AddressEntry;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.EventEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.FieldEntry.FIELD_ENTRY_TYPE;
import oblafen.contacts.FieldEntry.HEADER_TYPE;
import oblafen.contacts.NoteEntry;
import oblafen.contacts.OrganizationEntry;
import oblafen.contacts.WebsiteEntry;
import oblafen.contacts.db.ContactsCustomDBHandler;
import oblafen.contacts.db.ContactsDBHelper;

/**
 * Acts as the listener for three background tasks, so their results come back into this object and
 * update the same row list and thumbnail that the adapter reads.
 */
public class ContactEditController implements AvatarFromResultTask.AvatarFromResultListener, SaveContactTask.SaveContactListener, AvatarBitmapTask.AvatarBitmapListener {

    public static String CONTACT_PICTURE_NAME = "Contact-";
    public static String CONTACT_PICTURE_EXTENSION = ".png";
    /**
     * File name inside the default temp folder; getCropTempFile joins the two, so every crop
     * helper below refers to the same single file.
     */
    public static String TEMP_CROP_FILE = "tempEditContactPicture.png";
    private static final String TAG = "ContactEditController";

    /**
     * Both are weak, so this controller does not by itself keep the activity or fragment
     * reachable; get() returns null once they are collected.
     */
    private final WeakReference<Activity> activity;
    private final WeakReference<ContactEditFragment> frag;

    /**
     * Both are null until initViews runs. Any method that calls get() on them, such as
     * addNewSection or initItemList, needs initViews to have run first.
     */
    private WeakReference<RecyclerView> contactEditList = null;
    private WeakReference<ContactEditListAdapter> contactEditListAdapter = null;

    /**
     * Set by the avatar callbacks or by setRoundedThumbnailPicture, and cleared by removeBitmaps.
     * showUploadPictureOptions checks it to tell the dialog whether a picture exists.
     */
    private Bitmap roundedThumbnailPicture = null;
    /**
     * Row 0 is the root name row. Each section header is followed directly by its field rows, and
     * adapter positions are indexes into this list.
     */
    private ArrayList<ContactEditListItem> itemList;
    /**
     * Count of field rows per header. initItemList seeds every HEADER_TYPE with 0. The get()
     * result is unboxed before +1 or -1, so the key must be present before any add or remove.
     */
    private HashMap<FieldEntry.HEADER_TYPE, Integer> headerItemsNumber;
    /**
     * Set together by onSectionAddButtonClicked just before addNewSection reads them.
     */
    private FieldEntry.HEADER_TYPE headerToAddNewField;
    private boolean isCreateMode = false;
    private int positionToAddNewField;
    /**
     * Row index that focusInvalidField should scroll to; -1 means nothing is pending.
     */
    private int positionToFocus = -1;
    /**
     * Null means a blank form in initItemList, and no delete in deleteContact.
     */
    private ContactCardEntry contactCardEntry = null;
    /**
     * Pending phone row made by addNumberToList. completePhoneItemToAdd does nothing while it is
     * null.
     */
    private ContactEditPhoneItem phoneItemToAdd;
    /**
     * When true, cancel asks for confirmation instead of closing. showUploadPictureOptions sets it
     * to true.
     */
    private boolean isPromptingCancelDialog;

    public ContactEditController(Activity activity, ContactEditFragment frag) {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(frag);
    }

    /**
     * Builds a blank row for the section whose add button was pressed. A phone row starts as a
     * mobile number with the matching label. Section types not listed here give null. The header
     * comes from headerToAddNewField, so that field must already be set.
     */
    private ContactEditListItem createEmptyContactEditListItem(ContactEditSectionItem.SECTION_TYPE sectionType) {
        ContactEditListItem item = null;
        if (sectionType == ContactEditSectionItem.SECTION_TYPE.PHONE) {
            item = new ContactEditPhoneItem();
            item.rowType = ContactEditListItem.ROW_TYPE.PHONE;
            item.fieldType = ContactsCustomDBHandler.TYPE_MOBILE;
            ((ContactEditPhoneItem) item).label = ContactsDBHelper.getPhoneTypeStringFromInt(ContactsCustomDBHandler.TYPE_MOBILE);
        } else if (sectionType == ContactEditSectionItem.SECTION_TYPE.EMAIL) {
            item = new ContactEditEmailItem();
            item.rowType = ContactEditListItem.ROW_TYPE.EMAIL;
        } else if (sectionType == ContactEditSectionItem.SECTION_TYPE.ADDRESS) {
            item = new ContactEditAddressItem();
            item.rowType = ContactEditListItem.ROW_TYPE.ADDRESS;
        } else if (sectionType == ContactEditSectionItem.SECTION_TYPE.WEBSITE) {
            item = new ContactEditWebsiteItem();
            item.rowType = ContactEditListItem.ROW_TYPE.WEBSITE;
        } else if (sectionType == ContactEditSectionItem.SECTION_TYPE.EVENT) {
            item = new ContactEditEventItem();
            item.rowType = ContactEditListItem.ROW_TYPE.EVENT;
        } else if (sectionType == ContactEditSectionItem.SECTION_TYPE.NOTE) {
            item = new ContactEditNoteItem();
            item.rowType = ContactEditListItem.ROW_TYPE.NOTE;
        }
        if (item != null) {
            item.headerType = headerToAddNewField;
        }
        return item;
    }

    /**
     * Returns the shared crop file after creating it on disk. createNewFile simply returns false
     * when the file already exists, and the file is still returned. On an IOException, any partial
     * file is removed and null is returned.
     */
    public static File createNewCropTempFile(Context context) {
        try {
            File file = getCropTempFile(context);
            file.createNewFile();
            return file;
        } catch (IOException e) {
            deleteCropTempFile(context);
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * Removes the shared crop file if it exists. Any exception is logged and swallowed, so callers
     * never see a failure here.
     */
    public static void deleteCropTempFile(Context context) {
        try {
            File cropTempFile = getCropTempFile(context);
            if (cropTempFile != null && cropTempFile.exists()) {
                cropTempFile.delete();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Turns the edited rows into FieldEntry objects in list order for SaveContactTask. Rows whose
     * main value is empty are skipped. A row with no header falls back to HEADER_PERSONAL, and
     * values[ordinal] maps a header to itself. Rows whose type matches no branch add nothing.
     */
    private ArrayList<FieldEntry> getCreatedFieldEntriesList() {
        ArrayList<FieldEntry> list = new ArrayList<>();
        FieldEntry.HEADER_TYPE[] values = FieldEntry.HEADER_TYPE.values();
        boolean primaryNumer = false;
        boolean displayNameLoaded = false;
        ContactRootEntry rootEntry = null;
        for (ContactEditListItem item : itemList) {

            if (item.rowType == ContactEditListItem.ROW_TYPE.WEBSITE) {
                ContactEditWebsiteItem websiteItem = (ContactEditWebsiteItem) item;
                if (TextUtils.isEmpty(websiteItem.url)) {
                    continue;
                }
                WebsiteEntry run = new WebsiteEntry();
                run.fieldType = FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE;
                run.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                run.url = websiteItem.url;
                list.add(run);
                continue;

            } else if (item.rowType == ContactEditListItem.ROW_TYPE.PHONE) {
                ContactEditPhoneItem contactEditPhoneItem = (ContactEditPhoneItem) item;
                if (TextUtils.isEmpty(contactEditPhoneItem.number)) {
                    continue;
                }
                ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                contactPhoneEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE;
                contactPhoneEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                contactPhoneEntry.numberNotFormatted = contactEditPhoneItem.number;
                contactPhoneEntry.numberLabel = contactEditPhoneItem.label;
                contactPhoneEntry.numberType = contactEditPhoneItem.fieldType;
                // In create mode the first non-empty phone row becomes primary and later rows keep
                // their own flag. Example: rows 555 then 777 give 555 primary and 777 with
                // whatever its row held.
                if (isCreateMode && !primaryNumer) {
                    primaryNumer = true;
                    contactPhoneEntry.isPrimaryNumber = true;
                } else {
                    contactPhoneEntry.isPrimaryNumber = contactEditPhoneItem.isPrimaryNumber;
                }
                list.add(contactPhoneEntry);
                // When the name parts produced an empty display name, the first non-empty number
                // after the root row becomes the display name. Example: no name and phone 555 give
                // displayName "555".
                if (!displayNameLoaded && rootEntry != null) {
                    rootEntry.displayName = contactEditPhoneItem.number;
                    displayNameLoaded = true;
                }

            } else if (item.rowType == ContactEditListItem.ROW_TYPE.ROOT_SECTION) {
                ContactEditRootSectionItem rootSectionItem = (ContactEditRootSectionItem) item;

                rootEntry = new ContactRootEntry();
                rootEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
                rootEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                rootEntry.displayName = rootSectionItem.getFullNameFromNameParts();
                rootEntry.namePrefix = rootSectionItem.namePrefix;
                rootEntry.firstName = rootSectionItem.firstName;
                rootEntry.middleName = rootSectionItem.middleName;
                rootEntry.lastName = rootSectionItem.lastName;
                rootEntry.nameSuffix = rootSectionItem.nameSuffix;
                list.add(rootEntry);
                // A non-empty name here stops the phone rows from replacing the display name.
                displayNameLoaded = !TextUtils.isEmpty(rootEntry.displayName);

                // Company and position live on the root row but are saved as their own
                // organization entry. It is written only when at least one of the two is set.
                if (!TextUtils.isEmpty(rootSectionItem.company) || !TextUtils.isEmpty(rootSectionItem.position)) {
                    OrganizationEntry organizationEntry = new OrganizationEntry();
                    organizationEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE;
                    organizationEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                    organizationEntry.organization = rootSectionItem.company;
                    organizationEntry.organizationRole = rootSectionItem.position;
                    list.add(organizationEntry);
                }

            } else if (item.rowType == ContactEditListItem.ROW_TYPE.EVENT) {
                ContactEditEventItem contactEditEventItem = (ContactEditEventItem) item;
                if (TextUtils.isEmpty(contactEditEventItem.date)) {
                    continue;
                }
                EventEntry eventEntry = new EventEntry();
                eventEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                eventEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                eventEntry.startDate = contactEditEventItem.date;
                eventEntry.eventLabel = contactEditEventItem.label;
                eventEntry.eventType = contactEditEventItem.fieldType;
                list.add(eventEntry);

            } else if (item.rowType == ContactEditListItem.ROW_TYPE.EMAIL) {
                ContactEditEmailItem contactEditEmailItem = (ContactEditEmailItem) item;
                if (TextUtils.isEmpty(contactEditEmailItem.email)) {
                    continue;
                }
                EmailEntry emailEntry = new EmailEntry();
                emailEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE;
                emailEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                emailEntry.email = contactEditEmailItem.email;
                emailEntry.emailLabel = contactEditEmailItem.label;
                emailEntry.emailType = contactEditEmailItem.fieldType;
                list.add(emailEntry);

            } else if (item.rowType == ContactEditListItem.ROW_TYPE.ADDRESS) {
                ContactEditAddressItem addressItem = (ContactEditAddressItem) item;
                // The address is kept only if at least one of its five parts is non-empty.
                if (TextUtils.isEmpty(addressItem.streetAddress) &&
                        TextUtils.isEmpty(addressItem.country) &&
                                TextUtils.isEmpty(addressItem.city) &&
                                        TextUtils.isEmpty(addressItem.state) &&
                                                TextUtils.isEmpty(addressItem.zipCode)) {
                    continue;
                }
                AddressEntry addressEntry = new AddressEntry();
                addressEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE;
                addressEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                // Writes two empty leading fields so initItemList reads this back through its
                // seven-part branch. Null item fields are written as empty parts.
                addressEntry.address = ";;" + (addressItem.streetAddress == null ? "" : addressItem.streetAddress) + ";" + (addressItem.city == null ? "" : addressItem.city) + ";" + (addressItem.state == null ? "" : addressItem.state) + ";" + (addressItem.zipCode == null ? "" : addressItem.zipCode) + ";" + (addressItem.country == null ? "" : addressItem.country);
                addressEntry.addressLabel = addressItem.label;
                addressEntry.addressType = addressItem.fieldType;
                list.add(addressEntry);
            } else if (item.rowType == ContactEditListItem.ROW_TYPE.NOTE) {
                ContactEditNoteItem contactEditNoteItem = (ContactEditNoteItem) item;
                if (TextUtils.isEmpty(contactEditNoteItem.note)) {
                    continue;
                }
                NoteEntry noteEntry = new NoteEntry();
                noteEntry.fieldType = FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE;
                noteEntry.headerType = item.headerType != null ? values[item.headerType.ordinal()] : HEADER_TYPE.HEADER_PERSONAL;
                noteEntry.note = contactEditNoteItem.note;
                list.add(noteEntry);
            }
        }
        return list;
    }

    /**
     * Builds the path only and does not create the file. Returns null if the temp folder lookup
     * throws.
     */
    public static File getCropTempFile(Context context) {
        File file;
        try {
            file = new File(FileUtils.getDefaultTempFolder(context), TEMP_CROP_FILE);
        } catch (Exception e) {
            Log.printStackTrace(e);
            file = null;
        }
        return file;
    }

    /**
     * Returns the index just below the phone section header for the given header, so a new phone
     * row lands first in that section. Example: with the header at index 1 it returns 2. Returns 0
     * when no such header exists.
     */
    private int getPhoneSectionIndex(FieldEntry.HEADER_TYPE headerType) {
        for (int i = 0; i < itemList.size(); i++) {
            ContactEditListItem item = itemList.get(i);
            if ((item instanceof ContactEditSectionItem) && item.headerType.equals(headerType) && ((ContactEditSectionItem) item).itemType == ContactEditSectionItem.SECTION_TYPE.PHONE) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Appends the six work section headers in a fixed order: phone, email, website, address,
     * event, note. initItemList later inserts field rows just below the matching header. Each
     * title is read from the activity, so the activity must still be alive here.
     */
    private void initWorkSection() {
        ContactEditSectionItem contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.rowType = null;
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.PHONE;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_phone);
        itemList.add(contactEditSectionItem);

        contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.EMAIL;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_email);
        itemList.add(contactEditSectionItem);

        contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.WEBSITE;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_website);
        itemList.add(contactEditSectionItem);

        contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.ADDRESS;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_address);
        itemList.add(contactEditSectionItem);

        contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.rowType = null;
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.EVENT;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_event);
        itemList.add(contactEditSectionItem);

        contactEditSectionItem = new ContactEditSectionItem();
        contactEditSectionItem.headerType = HEADER_TYPE.HEADER_WORK;
        contactEditSectionItem.itemType = ContactEditSectionItem.SECTION_TYPE.NOTE;
        contactEditSectionItem.title = activity.get().getString(R.string.contact_edit_section_note);
        itemList.add(contactEditSectionItem);
    }

    /**
     * Create mode has no stored contact whose avatar could be loaded, so nothing runs. Otherwise
     * the task gets the card entry and the current bitmap, and its result comes back through one
     * of this class's listener methods.
     */
    private void setThumbnailAvatar() {
        Log.add(TAG, ": setThumbnailAvatar");
        if (isCreateMode) {
            return;
        }
        new AvatarBitmapTask(activity.get(), this, contactCardEntry, roundedThumbnailPicture).execute();
    }

    /**
     * Needs a name part or at least one phone row. Every event date given must also look like
     * yyyy-MM-dd. The first failure sets positionToFocus for focusInvalidField and shows an info
     * dialog.
     */
    private boolean validateItemList() {
        boolean hasNameOrNumber = false;
        boolean isCorrect = true;
        int position = 0;
        for (ContactEditListItem item : itemList) {
            // Any phone row counts toward this check, even one whose number is empty. A root row
            // counts only if it has a full name or some name part.
            if (!hasNameOrNumber && (item.rowType == ContactEditListItem.ROW_TYPE.PHONE || (item.rowType == ContactEditListItem.ROW_TYPE.ROOT_SECTION && (!TextUtils.isEmpty(((ContactEditRootSectionItem) item).fullName)
                    || !TextUtils.isEmpty(((ContactEditRootSectionItem) item).namePrefix)
                    || !TextUtils.isEmpty(((ContactEditRootSectionItem) item).firstName)
                    || !TextUtils.isEmpty(((ContactEditRootSectionItem) item).middleName)
                    || !TextUtils.isEmpty(((ContactEditRootSectionItem) item).lastName)
                    || !TextUtils.isEmpty(((ContactEditRootSectionItem) item).nameSuffix))))) {
                hasNameOrNumber = true;
            }
            if (item.rowType == ContactEditListItem.ROW_TYPE.EVENT && isCorrect) {
                // Checks shape only, not whether the date exists: "2023-19-39" passes. An empty or
                // null date passes, since such events are skipped on save.
                isCorrect = TextUtils.isEmpty(((ContactEditEventItem) item).date) || ((ContactEditEventItem) item).date.matches("\\d{4}-[01]\\d-[0-3]\\d");
                // Only the first bad event is recorded, because isCorrect stays false and the
                // check above stops running for later rows.
                if (!isCorrect) {
                    item.hasFocus = true;
                    positionToFocus = position;
                }
            }
            position++;
        }
        // A missing name or number wins over a bad date. Its message is shown, and focus moves to
        // row 0 even if a bad date had already set positionToFocus.
        int messageId = 0;
        if (!hasNameOrNumber) {
            messageId = R.string.contact_edit_save_no_name_message;
            itemList.get(0).hasFocus = true;
            positionToFocus = 0;
        } else if (!isCorrect) {
            messageId = R.string.contact_edit_save_date_incorrect_message;
        }
        if (!hasNameOrNumber || !isCorrect) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getInfoOkBundle(messageId));
            return false;
        }
        return true;
    }

    /**
     * Uses the position and header stored by onSectionAddButtonClicked. The count is raised, the
     * row inserted and the adapter told, then the list scrolls to the new row.
     */
    public void addNewSection(ContactEditSectionItem.SECTION_TYPE sectionType) {
        ContactEditListItem newItem = createEmptyContactEditListItem(sectionType);
        headerItemsNumber.put(headerToAddNewField, headerItemsNumber.get(headerToAddNewField) + 1);
        itemList.add(positionToAddNewField, newItem);
        contactEditListAdapter.get().notifyItemInserted(positionToAddNewField);
        contactEditList.get().smoothScrollToPosition(positionToAddNewField);
    }

    /**
     * Makes a work mobile row for the given number and inserts it at once through
     * completePhoneItemToAdd.
     */
    public void addNumberToList(String number) {
        ContactEditPhoneItem item = new ContactEditPhoneItem();
        phoneItemToAdd = item;
        item.rowType = ContactEditListItem.ROW_TYPE.PHONE;
        item.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
        item.number = number;
        completePhoneItemToAdd(ContactEditListItem.FIELD_TYPE_ITEM.MOBILE, FieldEntry.HEADER_TYPE.HEADER_WORK);
    }

    /**
     * Returns true when a confirmation dialog was shown instead of closing. When it returns false,
     * the edit fragment has already been hidden.
     */
    public boolean cancelButtonClicked() {
        if (isPromptingCancelDialog) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getEditCancelBundle(R.string.contact_edit_cancel_confirmation));
        } else {
            hideFragment();
        }
        return isPromptingCancelDialog;
    }

    /**
     * The insert index is computed before the row is added, so the new row sits directly under the
     * header, ahead of existing phone rows. Example: header at 1 puts it at 2 and shifts the old
     * row at 2 to 3. Field types not handled by the switch leave type and label as they were.
     */
    public void completePhoneItemToAdd(ContactEditListItem.FIELD_TYPE_ITEM fieldType, FieldEntry.HEADER_TYPE headerType) {
        int sectionIndex = getPhoneSectionIndex(headerType);
        if (phoneItemToAdd != null) {
            switch (fieldType) {
                case DIRECT_LINE:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_DIRECT_LINE;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case MAIN_LINE:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_MAIN_LINE;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case MOBILE:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_MOBILE;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case HOME:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_HOME;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case WORK:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_WORK;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case FAX:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_FAX;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
                case OTHER:
                    phoneItemToAdd.fieldType = ContactsCustomDBHandler.TYPE_OTHER;
                    phoneItemToAdd.label = ContactsDBHelper.getPhoneTypeStringFromInt(phoneItemToAdd.fieldType);
                    break;
            }
            phoneItemToAdd.headerType = headerType;
            headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            itemList.add(sectionIndex, phoneItemToAdd);
            contactEditListAdapter.get().notifyItemInserted(sectionIndex);
            contactEditList.get().smoothScrollToPosition(sectionIndex);

        }
    }

    /**
     * Only asks for confirmation. The deletion itself is done by deleteContact.
     */
    public void deleteButtonClicked() {
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getDeleteContactBundle(R.string.contact_edit_delete_confirmation));
    }

    /**
     * Does nothing when no stored contact or root entry exists, as in create mode.
     */
    public void deleteContact() {
        if (contactCardEntry == null || contactCardEntry.getRootEntry() == null) {
            return;
        }
        new DeleteContactTask(activity.get(), contactCardEntry).execute();
    }

    /**
     * Used once after a failed validation. The row is rebound so it can pick up the hasFocus flag
     * set by validateItemList, then positionToFocus is reset to -1 so a second call does nothing.
     */
    public void focusInvalidField() {
        if (positionToFocus != -1) {
           contactEditListAdapter.get().notifyItemChanged(positionToFocus);
            contactEditList.get().smoothScrollToPosition(positionToFocus);
            positionToFocus = -1;
        }
    }

    public ContactCardEntry getContactCardEntry() {
        return contactCardEntry;
    }

    /**
     * Returns the live map, so changes made by the caller show here too.
     */
    public HashMap<FieldEntry.HEADER_TYPE, Integer> getHeaderItemsNumber() {
        return headerItemsNumber;
    }

    /**
     * Returns the live list that the adapter also holds, so the caller must notify the adapter
     * after changing it.
     */
    public ArrayList<ContactEditListItem> getItemList() {
        return itemList;
    }

    public Bitmap getRoundedCropThumbnail() {
        return roundedThumbnailPicture;
    }

    public void hideFragment() {
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), true);
    }

    /**
     * Rebuilds the rows from scratch: the root name row, the per-header counts and the work
     * headers, then each visible field entry from the stored contact. Every field row is filed
     * under HEADER_WORK. initViews must have run first, since the adapter receives the list at the
     * end.
     */
    public void initItemList() {
        itemList = new ArrayList<>();
        ContactEditRootSectionItem item = new ContactEditRootSectionItem();
        item.rowType = ContactEditListItem.ROW_TYPE.ROOT_SECTION;
        item.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
        if (contactCardEntry != null) {
            item.namePrefix = contactCardEntry.getRootEntry().namePrefix;
            item.firstName = contactCardEntry.getRootEntry().firstName;
            item.middleName = contactCardEntry.getRootEntry().middleName;
            item.lastName = contactCardEntry.getRootEntry().lastName;
            item.nameSuffix = contactCardEntry.getRootEntry().nameSuffix;
            item.fullName = item.getFullNameFromNameParts();
            // When every name part is empty, the display name is moved into firstName so the name
            // row still shows something.
            if (TextUtils.isEmpty(item.fullName)) {
                item.firstName = contactCardEntry.getRootEntry().displayName;
                item.fullName = item.getFullNameFromNameParts();
            }
        }
        itemList.add(item);
        headerItemsNumber = new HashMap<>();
        for (FieldEntry.HEADER_TYPE type : FieldEntry.HEADER_TYPE.values()) {
            headerItemsNumber.put(type, 0);
        }
        // With no stored contact the form holds just the root row and the empty work sections.
        if (contactCardEntry == null) {
            initWorkSection();
            contactEditListAdapter.get().setItemList(itemList);
            return;
        }
        int phoneItemNumber = 0;
        int websiteItemNumber = 0;
        int eventItemNumber = 0;
        int emailItemNumber = 0;
        int addressItemNumber = 0;
        int noteItemNumber = 0;
        ArrayList<FieldEntry> entries = contactCardEntry.getAllVisibleFieldEntries();
        initWorkSection();
        int itemToAddIndex;
        for (FieldEntry fieldEntry : entries) {
            if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
                itemToAddIndex = 0;
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) fieldEntry;
                ContactEditPhoneItem phoneItem = new ContactEditPhoneItem();
                phoneItem.rowType = ContactEditListItem.ROW_TYPE.PHONE;
                phoneItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                phoneItem.number = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberFormatted);
                phoneItem.label = contactPhoneEntry.numberLabel;
                phoneItem.fieldType = contactPhoneEntry.numberType;
                phoneItem.isPrimaryNumber = contactPhoneEntry.isPrimaryNumber;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (it.hasNext()) {
                    ContactEditListItem itemPart = it.next();
                    if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == phoneItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.PHONE) {
                        // The row goes below its header, after the rows of its type already
                        // placed, so the entry order is kept. Example: header at 1 puts the first
                        // phone at 2 and the second at 3. indexOf is looked up again each time
                        // because earlier inserts push later headers down.
                        itemToAddIndex = itemList.indexOf(itemPart) + ((phoneItemNumber + 1));
                        phoneItemNumber++;
                        break;
                    }
                }
                // The search always finds a header, because initWorkSection added every work
                // header before this loop, so index 0 is never used here.
                itemList.add(itemToAddIndex, phoneItem);
                FieldEntry.HEADER_TYPE headerType = phoneItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
                itemToAddIndex = 0;
                WebsiteEntry websiteEntry = (WebsiteEntry) fieldEntry;
                ContactEditWebsiteItem contactEditWebsiteItem = new ContactEditWebsiteItem();
                contactEditWebsiteItem.rowType = ContactEditListItem.ROW_TYPE.WEBSITE;
                contactEditWebsiteItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                contactEditWebsiteItem.url = websiteEntry.url;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (it.hasNext()) {
                    ContactEditListItem itemPart = it.next();
                    if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == contactEditWebsiteItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.WEBSITE) {
                        itemToAddIndex = itemList.indexOf(itemPart) + ((websiteItemNumber + 1));
                        websiteItemNumber++;
                        break;
                    }
                }
                itemList.add(itemToAddIndex, contactEditWebsiteItem);
                FieldEntry.HEADER_TYPE headerType = contactEditWebsiteItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE) {
                // The organization has no row of its own; it fills the company and position fields
                // of the root row.
                OrganizationEntry organizationEntry = (OrganizationEntry) fieldEntry;
                item.company = organizationEntry.organization;
                item.position = organizationEntry.organizationRole;
            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
                itemToAddIndex = 0;
                EventEntry eventEntry = (EventEntry) fieldEntry;
                ContactEditEventItem contactEditEventItem = new ContactEditEventItem();
                contactEditEventItem.rowType = ContactEditListItem.ROW_TYPE.EVENT;
                contactEditEventItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                contactEditEventItem.date = eventEntry.startDate;
                contactEditEventItem.label = eventEntry.eventLabel;
                contactEditEventItem.fieldType = eventEntry.eventType;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (it.hasNext()) {
                    ContactEditListItem itemPart = it.next();
                    if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == contactEditEventItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.EVENT) {
                        itemToAddIndex = itemList.indexOf(itemPart) + ((eventItemNumber + 1));
                        eventItemNumber++;
                        break;
                    }
                }
                itemList.add(itemToAddIndex, contactEditEventItem);
                FieldEntry.HEADER_TYPE headerType = contactEditEventItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
                itemToAddIndex = 0;
                EmailEntry emailEntry = (EmailEntry) fieldEntry;
                ContactEditEmailItem contactEditEmailItem = new ContactEditEmailItem();
                contactEditEmailItem.rowType = ContactEditListItem.ROW_TYPE.EMAIL;
                contactEditEmailItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                contactEditEmailItem.email = emailEntry.email;
                contactEditEmailItem.label = emailEntry.emailLabel;
                contactEditEmailItem.fieldType = emailEntry.emailType;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (it.hasNext()) {
                    ContactEditListItem itemPart = it.next();
                    if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == contactEditEmailItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.EMAIL) {
                        itemToAddIndex = itemList.indexOf(itemPart) + ((emailItemNumber + 1));
                        emailItemNumber++;
                        break;
                    }
                }
                itemList.add(itemToAddIndex, contactEditEmailItem);
                FieldEntry.HEADER_TYPE headerType = contactEditEmailItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
                itemToAddIndex = 0;
                AddressEntry addressEntry = (AddressEntry) fieldEntry;
                ContactEditAddressItem addressItem = new ContactEditAddressItem();
                addressItem.rowType = ContactEditListItem.ROW_TYPE.ADDRESS;
                addressItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                // The -1 limit keeps trailing empty parts, so the seven-part form written by
                // getCreatedFieldEntriesList splits back into exactly seven. Example: ";;1
                // Main;Town;ST;12345;US" gives street "1 Main" and country "US".
                String[] strings = addressEntry.address.split(";", -1);
                if (strings.length >= 7) {
                    addressItem.streetAddress = strings[2];
                    addressItem.city = strings[3];
                    addressItem.state = strings[4];
                    addressItem.zipCode = strings[5];
                    addressItem.country = strings[6];
                } else if (strings.length > 1) {
                    addressItem.streetAddress = strings[0].trim();
                    addressItem.city = strings[1].trim();
                    if (strings.length > 2) {
                        addressItem.state = strings[2].trim();
                    }
                    if (strings.length > 3) {
                        addressItem.zipCode = strings[3].trim();
                    }
                    if (strings.length > 4) {
                        addressItem.country = strings[4].trim();
                    }
                } else if (strings.length == 1) {
                    addressItem.streetAddress = strings[0];
                }
                addressItem.label = addressEntry.addressLabel;
                addressItem.fieldType = addressEntry.addressType;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ContactEditListItem itemPart = it.next();
                        if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == addressItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.ADDRESS) {
                            itemToAddIndex = itemList.indexOf(itemPart) + ((addressItemNumber + 1));
                            addressItemNumber++;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                itemList.add(itemToAddIndex, addressItem);
                FieldEntry.HEADER_TYPE headerType = addressItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
                itemToAddIndex = 0;
                NoteEntry noteEntry = (NoteEntry) fieldEntry;
                ContactEditNoteItem noteItem = new ContactEditNoteItem();
                noteItem.rowType = ContactEditListItem.ROW_TYPE.NOTE;
                noteItem.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                noteItem.note = noteEntry.note;
                Iterator<ContactEditListItem> it = itemList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ContactEditListItem itemPart = it.next();
                        if ((itemPart instanceof ContactEditSectionItem) && itemPart.headerType == noteItem.headerType && ((ContactEditSectionItem) itemPart).itemType == ContactEditSectionItem.SECTION_TYPE.NOTE) {
                            itemToAddIndex = itemList.indexOf(itemPart) + ((noteItemNumber + 1));
                            noteItemNumber++;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                itemList.add(itemToAddIndex, noteItem);
                FieldEntry.HEADER_TYPE headerType = noteItem.headerType;
                headerItemsNumber.put(headerType, headerItemsNumber.get(headerType) + 1);
            }
        }
        contactEditListAdapter.get().setItemList(itemList);
    }

    /**
     * Must be called before initItemList or any add or remove handler, since those call get() on
     * both references.
     */
    public void initViews(RecyclerView contactEditList, ContactEditListAdapter contactEditListAdapter) {
        this.contactEditList = new WeakReference<>(contactEditList);
        this.contactEditListAdapter = new WeakReference<>(contactEditListAdapter);
    }

    public boolean isCreateMode() {
        return isCreateMode;
    }

    /**
     * Stores the bitmap even when it is null, so a cleared picture also refreshes row 0, the name
     * row.
     */
    @Override
    public void onAvatarHandled(Bitmap bitmap) {
        Log.add(TAG, ": onAvatarHandled: roundedThumbnailPicture=", bitmap);
        roundedThumbnailPicture = bitmap;
        if (contactEditListAdapter.get() != null) {
            contactEditListAdapter.get().notifyItemChanged(0);
        }
    }

    /**
     * Unlike onAvatarHandled, row 0 is refreshed only when a bitmap arrived, though a null result
     * still clears the stored one.
     */
    @Override
    public void onAvatarsLoaded(Bitmap bitmap) {
        Log.add(TAG, ": onAvatarsLoaded: roundedThumbnailPicture=", bitmap);
        roundedThumbnailPicture = bitmap;
        if (roundedThumbnailPicture != null && contactEditListAdapter.get() != null) {
            contactEditListAdapter.get().notifyItemChanged(0);
        }
    }

    /**
     * Opens the contact card only if no card fragment exists yet, then removes the crop file
     * through the application instance rather than the activity.
     */
    @Override
    public void onContactSaved(ContactRootEntry contactRootEntry) {
        Log.add(TAG, ": onContactSaved: contactRootEntry=" + contactRootEntry);
        if (HomeFragmentsViewsController.getInstance().getFragmentController().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name()) == null) {
            Bundle bundle = ContactCardFragment.getBundle(contactRootEntry);
            HomeFragmentsViewsController.getInstance().showFragmentView(MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), bundle, true);
        }
        deleteCropTempFile(OneTalkApp.getInstance());
    }

    /**
     * The position must be a field row's index. Its header count drops by one to stay in step with
     * the list.
     */
    public void onFieldRemoveButtonClicked(int position) {
        ContactEditListItem listItem = itemList.remove(position);
        headerItemsNumber.put(listItem.headerType, headerItemsNumber.get(listItem.headerType) - 1);
        contactEditListAdapter.get().notifyItemRemoved(position);
    }

    /**
     * Paired with onResume, which loads the avatar again.
     */
    public void onPause() {
        removeBitmaps();
    }

    public void onResume() {
        setThumbnailAvatar();
    }

    /**
     * The position is the section header's index, so the new row goes directly below it. Example:
     * header at 3 puts the new row at 4.
     */
    public void onSectionAddButtonClicked(int position, ContactEditSectionItem item) {
        positionToAddNewField = position + 1;
        headerToAddNewField = item.headerType;
        addNewSection(item.itemType);
    }

    /**
     * Only drops the reference; the Bitmap itself is not recycled here.
     */
    public void removeBitmaps() {
        if (roundedThumbnailPicture != null) {
            roundedThumbnailPicture = null;
        }
    }

    /**
     * The order matters: validation may stop the save and show a dialog, and the entries are built
     * from the rows before the edit fragment is hidden. The result then arrives in onContactSaved.
     */
    public void saveButtonClicked() {
        Log.add(TAG, ": saveButtonClicked");
        boolean isCorrect = validateItemList();
        Log.add(TAG, ": saveButtonClicked: isCorrect=", Boolean.valueOf(isCorrect));
        if (isCorrect) {
            ArrayList<FieldEntry> entries = getCreatedFieldEntriesList();
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), true);
            new SaveContactTask(activity.get(), this, isCreateMode, entries, contactCardEntry).execute();
        }
    }

    /**
     * The flag is passed to AvatarFromResultTask as it is.
     */
    public void setAvatarFromResult(boolean flag) {
        new AvatarFromResultTask(activity.get(), this, flag).execute();
    }

    public void setContactCardEntry(ContactCardEntry contactCardEntry) {
        this.contactCardEntry = contactCardEntry;
    }

    public void setCreateMode(boolean createMode) {
        isCreateMode = createMode;
    }

    /**
     * Replaces the counts as a whole without recounting rows, so it should match the list given to
     * setItemList.
     */
    public void setHeaderItemsNumber(HashMap<FieldEntry.HEADER_TYPE, Integer> map) {
        headerItemsNumber = map;
    }

    /**
     * Nothing is rebuilt or counted here, and the adapter is not told.
     */
    public void setItemList(ArrayList<ContactEditListItem> arrayList) {
        itemList = arrayList;
    }

    public void setPromptCancelDialog(boolean isPromptingCancelDialog) {
        this.isPromptingCancelDialog = isPromptingCancelDialog;
    }

    public void setRoundedThumbnailPicture(Bitmap bitmap) {
        roundedThumbnailPicture = bitmap;
    }

    /**
     * Opening the picture options counts as an unsaved change, so a later cancel asks for
     * confirmation. The dialog is told whether a picture is currently set.
     */
    public void showUploadPictureOptions() {
        isPromptingCancelDialog = true;
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getUploadPictureBundle(false, roundedThumbnailPicture != null));
    }
}
