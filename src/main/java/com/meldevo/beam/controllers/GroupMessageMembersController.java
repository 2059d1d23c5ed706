/*
 * Keeps the state of a group message members screen: the receiver list, plus a map from receivers
 * to colors that starts empty and is only exposed through a getter. It also fills each member's
 * avatar view. The activity and fragment are wrapped in weak references through setters, and the
 * activity must be set before avatars are loaded because the field starts null. Avatar loading
 * checks the avatar cache first and falls back to a background BitmapWorkerTask of type CONTACT.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.task.group.BitmapWorkerTask;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.beam.views.fragment.GroupMessageMembersFragment;
import com.meldevo.utils.AvatarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.ReceiverEntry;

public class GroupMessageMembersController {

    private static final String TAG = "GroupMessageMembersController";

    /**
     * Stays null until setActivity runs. Both getActivity and setGroupMessageMembersAvatar
     * dereference it.
     */
    private WeakReference<Activity> activity;

    public Activity getActivity() {
        return activity.get();
    }

    private WeakReference<GroupMessageMembersFragment> fragment;
    private ContactsDBFacade contactsDBFacade;
    private ArrayList<ReceiverEntry> receiverEntryList;
    private HashMap<ReceiverEntry, Integer> unknownContactColorMapping = new HashMap<>();

    public ArrayList<ReceiverEntry> getReceiverEntryList() {
        return receiverEntryList;
    }

    public HashMap<ReceiverEntry, Integer> getUnknownContactColorMapping() {
        return unknownContactColorMapping;
    }

    public void initContactDBFacade(Context context) {
        contactsDBFacade = new ContactsDBFacade(context);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setFragment(GroupMessageMembersFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    public void setGroupMessageMembersAvatar(ReceiverEntry contact, ImageView iv, TextView initialsTextView) {
        // Both cache lookups run before branching. The bitmap is keyed by contact id and custom
        // flag, and the initials drawable by display name.
        Bitmap cachedAvatar = AvatarCache.getInstance().getContactAvatar(contact.contactId, contact.isCustomContactEntry);
        Drawable cachedInitials = AvatarCache.getInstance().getContactInitial(contact.displayName);
        if (cachedAvatar != null || cachedInitials != null) {
            // For a saved contact, a cached bitmap takes priority. Otherwise the cached initials
            // drawable becomes the text view background, and the initials text is derived from the
            // display name.
            if (contact.isContact) {
                if (cachedAvatar != null) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(cachedAvatar);
                } else {
                    initialsTextView.setVisibility(View.VISIBLE);
                    initialsTextView.setBackground(cachedInitials);
                    String initials = AvatarUtils.getContactInitialsFromDisplayName(contact.displayName);
                    initialsTextView.setText(initials);
                }
            } else {
                // non contacts are always loaded in the background, not taken from the cache
                BitmapWorkerTask task = new BitmapWorkerTask(activity.get(), contact, iv, initialsTextView, BitmapWorkerParentTask.CACHE_TYPE.CONTACT);
                task.execute();
            }
        } else {
            // When neither cache entry exists, the task loads the avatar in the background for
            // contacts and non-contacts alike.
            BitmapWorkerTask task = new BitmapWorkerTask(activity.get(), contact, iv, initialsTextView, BitmapWorkerParentTask.CACHE_TYPE.CONTACT);
            task.execute();
        }
    }

    public void setReceiverEntryList(ArrayList<ReceiverEntry> receiverEntryList) {
        this.receiverEntryList = receiverEntryList;
    }
}
