/*
 * Loads a contact's avatar from the contacts database on a background thread. On the main thread
 * it then shows that avatar or, when none exists, a grey circular bubble with the contact's
 * initials, and one of the two image views is made visible while the other is hidden. Views and
 * context are held weakly, so if the avatar view is released while the query runs, neither view is
 * updated. Afterwards it clears any view tag that still points at this task, so code that tags
 * views with their running task can see that this one has finished.
 */
package com.meldevo.beam.task.contact.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class BitmapWorkerTask extends AsyncTask<Void,Void,Void> {

	private Bitmap avatar;
	private WeakReference<Context> context;
	private ContactsDBFacade contactsDBFacade;
	private ContactCardEntry contactCardEntry;
	private final WeakReference<ImageView> avatarView;
	private final  WeakReference<ImageView> initialsImageView;

	public BitmapWorkerTask(Context context, ImageView avatarImageView, ImageView initialsImageView,
			ContactCardEntry contactCardItems) {
		this.context = new WeakReference<Context>(context);
		this.contactsDBFacade  = new ContactsDBFacade(context);
		this.contactCardEntry = contactCardItems;
		this.avatarView = new WeakReference<ImageView>(avatarImageView);
		this.initialsImageView = new WeakReference<ImageView>(initialsImageView);
	}


	/**
	 * Create a bitmap from a text view. 
	 * Used to get a round bubble for initials.
	 */
	private Bitmap getInitialBitmap(Context context, String displayName){
		// getDimension returns pixels as a float, and the cast truncates it, so 48.75 becomes a
		// 48-pixel square bubble.
		int pixelSize = (int)context.getResources().getDimension(R.dimen.contact_card_initials_bubble_size);
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelSize, pixelSize);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		// The size is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling it a
		// second time as sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.contact_card_initials_text_size));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setGravity(Gravity.CENTER);
		String contactInitials = AvatarUtils.getContactInitialsFromDisplayName(displayName);
		Drawable background = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
		// SRC_ATOP paints the grey only where the circle drawable is opaque, which keeps its round
		// shape.
		background.setColorFilter(context.getResources().getColor(R.color.avatar_circle_color_grey), PorterDuff.Mode.SRC_ATOP);
		textView.setBackground(background);
		textView.setText(contactInitials);
		return BitmapUtils.getBitmapFromView(textView, pixelSize, pixelSize);
	}

	@Override
	public Void doInBackground(Void... params) {
		// The large avatar is tried first and the thumbnail only when that yields null; if both
		// are null, onPostExecute draws initials instead.
		avatar = contactsDBFacade.getLargeAvatarFromContactId(contactCardEntry.getRootEntry().contactId, 
				contactCardEntry.getRootEntry().isCustomContactEntry);
		if(avatar == null){
			avatar = contactsDBFacade.getThumbnailAvatarFromContactId(contactCardEntry.getRootEntry().contactId, 
					contactCardEntry.getRootEntry().isCustomContactEntry);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if(avatarView.get() != null){
				if(avatar == null){
					avatarView.get().setVisibility(View.GONE);
					initialsImageView.get().setImageBitmap(getInitialBitmap(context.get(), contactCardEntry.getRootEntry().displayName));
					initialsImageView.get().setVisibility(View.VISIBLE);
				}else{
					avatarView.get().setVisibility(View.VISIBLE);
					avatarView.get().setImageBitmap(avatar);
					initialsImageView.get().setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}finally {
			// A tag is cleared only while it is still this task, so a tag set by a newer task on a
			// reused view is left alone.
			if (avatarView != null && avatarView.get() != null &&
					avatarView.get().getTag() == this) {
				avatarView.get().setTag(null);
			}
			if (initialsImageView != null && initialsImageView.get() != null &&
					initialsImageView.get().getTag() == this) {
				initialsImageView.get().setTag(null);
			}
		}
	}
}
