/*
 * Saves a new or edited contact in the background. It takes the root entry from the field entries,
 * attaches a photo entry, writes the contact through ContactsDBFacade and refreshes the avatar
 * cache. When the crop temp file decodes, the full picture is written as a PNG, a JPEG thumbnail
 * at avatar size goes into a new PhotoEntry, and the old full picture file is deleted; otherwise
 * the card's first photo entry is re-added. isCreateMode chooses between inserting a new custom
 * contact and updating with ids and flags copied from the card's root entry, and onPostExecute
 * passes the saved root entry to the listener.
 */
package com.meldevo.beam.task.contact.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.PhotoEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class SaveContactTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "SaveContactTask";
    /**
     * Held as a strong reference for the whole life of the task.
     */
    private final Context context;
    private final boolean isCreateMode;
    /**
     * This is the caller's own list: doInBackground appends the photo entry to it, so the caller
     * sees the added entry afterwards.
     */
    private final ArrayList<FieldEntry> fieldEntries;
    private SaveContactListener listener;
    private ContactCardEntry contactCardEntry;
    /**
     * Taken from the field entries. If none is present, the save steps throw, the outer catch logs
     * it and the listener receives null.
     */
    private ContactRootEntry contactRootEntry;

    private final ContactsDBFacade contactsDBFacade;

    public interface SaveContactListener {
        void onContactSaved(ContactRootEntry contactRootEntry);
    }

    public SaveContactTask(Context context, SaveContactListener saveContactListener, boolean isCreateMode, ArrayList<FieldEntry> fieldEntries, ContactCardEntry contactCardEntry) {
        this.context = context;
        this.listener = saveContactListener;
        this.isCreateMode = isCreateMode;
        this.fieldEntries = fieldEntries;
        this.contactCardEntry = contactCardEntry;

        contactsDBFacade = new ContactsDBFacade(context);
    }

    /**
     * Writes bmp as a PNG, a lossless format, into the contact picture folder under
     * CONTACT_PICTURE_NAME plus the current millis plus the extension. Returns null when bmp is
     * null or writing fails, and callers then leave photoUri null.
     */
    private File saveContactPicture(Context context, Bitmap bmp) {
        long startTime = System.currentTimeMillis();
        File file = null;
        FileOutputStream out = null;
        try {
            File folder = FileUtils.getContactPictureFolder(context);
            file = new File(folder, ContactEditController.CONTACT_PICTURE_NAME + System.currentTimeMillis() + ContactEditController.CONTACT_PICTURE_EXTENSION);

            if (bmp != null) {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // No stream is opened in this case, so nothing is written to disk.
                file = null;
            }
            Log.add(TAG, ": saveBitmapToFile: compress PERF=", System.currentTimeMillis() - startTime);

        } catch (Exception ex) {
            Log.printStackTrace(ex);
            file = null;
        } finally {
            // The stream is closed on every path; a failure to close is only logged and does not
            // change the returned file.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        }
        return file;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.add(TAG, ": doInBackground");
            ArrayList<String> normalizedPhones = new ArrayList<String>();
            // get info
            for (FieldEntry fieldEntry : fieldEntries) {
                // If several root-type entries are present, the last one in the list wins.
                if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE) {
                    contactRootEntry = (ContactRootEntry) fieldEntry;
                } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
                    ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry)fieldEntry;
                    normalizedPhones.add(!TextUtils.isEmpty(contactPhoneEntry.normalizedNumber) ? contactPhoneEntry.normalizedNumber : NumberUtils.normalizeNumber(contactPhoneEntry.numberNotFormatted));
                }
            }

            // full decoded picture, used for the avatar cache once the contact is saved
            Bitmap roundedThumbnailPicture = null;

            File cropFile = ContactEditController.getCropTempFile(this.context);
            // Whether the crop file exists decides between building a new photo entry and keeping
            // the card's existing one.
            if (cropFile.exists()) {

                try {
                    // create bitmap and scale it
                    Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                    // delete the original photo
                    if (bitmap != null && contactCardEntry != null && contactCardEntry.getPhotoEntries().size() > 0) {
                        PhotoEntry contactPhotoEntry = contactCardEntry.getPhotoEntries().get(0);
                        if (contactPhotoEntry.photoUri != null) {
                            File file = new File(contactPhotoEntry.photoUri);
                            if (file.exists()) {
                                // The old full picture is deleted only after the new one has
                                // been decoded.
                                file.delete();
                            }
                        }
                    } else if (bitmap == null && contactCardEntry != null && contactCardEntry.getPhotoEntries().size() > 0) {
                        // The crop file exists but did not decode, so the card's existing first
                        // photo is kept and the save does not drop it.
                        fieldEntries.add(contactCardEntry.getPhotoEntries().get(0));
                    }
                    // The unscaled decoded bitmap is kept for the cache step after the database
                    // write; it is null when decoding failed.
                    roundedThumbnailPicture = bitmap;

                    if (bitmap != null) {
                        PhotoEntry photoEntry = new PhotoEntry();
                        photoEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE;
                        // New photo entries are always given the work header type.
                        photoEntry.headerType = FieldEntry.HEADER_TYPE.HEADER_WORK;
                        // save full picture
                        File fullPictureFileName = saveContactPicture(this.context, bitmap);

                        // resize it
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) this.context.getResources().getDimension(R.dimen.contact_edit_avatar_size), (int) this.context.getResources().getDimension(R.dimen.contact_edit_avatar_size), true);
                        // The thumbnail is a JPEG at quality 80 of the bitmap scaled to a square
                        // of avatar size; for example, a 1200x900 crop becomes size x size, so its
                        // aspect ratio is not kept.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        photoEntry.photoThumbnail = stream.toByteArray();

                        // update full picture uri
                        if (fullPictureFileName != null) {
                            photoEntry.photoUri = fullPictureFileName.getAbsolutePath();
                        }
                        else {
                            // The full picture could not be written, so the entry carries only the
                            // thumbnail.
                            photoEntry.photoUri = null;
                        }
                        fieldEntries.add(photoEntry);
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
            else if (contactCardEntry != null && contactCardEntry.getPhotoEntries().size() > 0) {
                PhotoEntry contactPhotoEntry = contactCardEntry.getPhotoEntries().get(0);
                fieldEntries.add(contactPhotoEntry);
            }
            Log.add(TAG, ": doInBackground: isCreateMode=", isCreateMode);
            if (isCreateMode) {
                // New contacts start unstarred and are marked as custom entries before the insert.
                contactRootEntry.isStarred = false;
                contactRootEntry.isCustomContactEntry = true;
                contactsDBFacade.addNewContactToDatabase(contactRootEntry, fieldEntries, true);
            } else {
                // For an update, the id, photo id, starred flag and custom flag come from the
                // card's existing root entry, so the write targets that contact and keeps those
                // values.
                contactRootEntry.contactId = contactCardEntry.getRootEntry().contactId;
                contactRootEntry.photoId = contactCardEntry.getRootEntry().photoId;
                contactRootEntry.isStarred = contactCardEntry.getRootEntry().isStarred;
                contactRootEntry.isCustomContactEntry = contactCardEntry.getRootEntry().isCustomContactEntry;
                contactsDBFacade.updateContact(contactRootEntry, fieldEntries, true);
            }

            // Runs only after the database write and uses contactRootEntry.contactId; a failure
            // here is logged and does not undo the save.
            if (roundedThumbnailPicture != null) {
                try {
                    roundedThumbnailPicture = BitmapUtils.getCroppedRoundedBitmap(roundedThumbnailPicture, null, (int) this.context.getResources().getDimension(R.dimen.contact_edit_avatar_size));
                    AvatarCache.getInstance().storeContactAvatar(contactRootEntry.contactId, roundedThumbnailPicture, contactRootEntry.isCustomContactEntry);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }

            if (HomeFragmentsController.getInstance().isFragmentVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name())) {
                // The pause, used only while the edit fragment is visible, delays onPostExecute
                // and so the listener call by 400 ms.
                Thread.sleep(400);
            }
        }
        catch (Exception e) {
            // Any exception ends the background work early; onPostExecute still runs and passes
            // whatever contactRootEntry was set by then.
            Log.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread; an exception from the listener is logged rather than thrown.
            if (listener != null) {
                listener.onContactSaved(contactRootEntry);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

}
