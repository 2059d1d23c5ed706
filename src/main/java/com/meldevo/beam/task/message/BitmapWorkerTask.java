/*
 * Fetches a contact's avatar in the background and then shows either that image or initials on a
 * tinted circle. doInBackground tries the thumbnail, then the large avatar, crops it round to the
 * small avatar size and caches it by cache type; with no bitmap it derives initials from the
 * display name. onPostExecute reads the croppedAvatar and initials set there, updates the views
 * only while both are invisible, and finally releases each view's tag if it still points to this
 * task.
 */
package com.meldevo.beam.task.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.Log;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

/**
 * Task to set the avatar or default initials for a Contact Circle Holder
 */
public class BitmapWorkerTask extends BitmapWorkerParentTask{

	private ContactPhoneEntry contactPhoneEntry;
	private ContactsDBFacade contactsDBFacade;

	public BitmapWorkerTask(Context context,
                            ContactPhoneEntry contactPhoneEntry,
                            ImageView avatarImageView,
                            TextView initialsTextView,
                            CACHE_TYPE cacheType) {
		super(context, avatarImageView, initialsTextView);
		this.contactPhoneEntry = contactPhoneEntry;
		// Truncated to whole pixels; this is the size the bitmap is cropped to in doInBackground.
		this.defaultAvatarSize = (int) context.getResources().
				getDimension(R.dimen.avatar_small_w);
		this.showAnim = true;
		this.cacheType = cacheType;
		contactsDBFacade = new ContactsDBFacade(context);
		// The entry must be non-null here, since it is dereferenced before any null check.
		displayNameToShow = contactPhoneEntry.getDisplayNameToShow();
		contactId = contactPhoneEntry.contactId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bitmap bm = null;
		if (contactPhoneEntry != null) {
			// The large avatar is only read when no thumbnail exists.
			bm =
					contactsDBFacade.getThumbnailAvatarFromContactId(
							contactPhoneEntry.contactId,
							contactPhoneEntry.isCustomContactEntry);
			if (bm == null) {
				bm =
						contactsDBFacade.getLargeAvatarFromContactId(
								contactPhoneEntry.contactId,
								contactPhoneEntry.isCustomContactEntry);
			}

		}

		if (bm != null) {
			// Errors are swallowed: if cropping throws, bm stays the uncropped bitmap; if caching
			// throws, the cropped one is kept. Either way initials stay unset.
			try {
				bm = BitmapUtils.getCroppedRoundedBitmap(bm, null, defaultAvatarSize);
				// Only CONTACT and GROUP_MESSAGE cache the avatar bitmap; other cache types just
				// display it.
				if(cacheType == CACHE_TYPE.CONTACT) {
					if (contactPhoneEntry != null)
						AvatarCache.getInstance().storeContactAvatar(contactPhoneEntry.contactId, bm,
								contactPhoneEntry.isCustomContactEntry);
				}else if(cacheType == CACHE_TYPE.GROUP_MESSAGE) {
					if (contactPhoneEntry != null)
						MessagingCache.getInstance().storeGroupMessageAvatar(
								contactPhoneEntry.contactId, bm,
								contactPhoneEntry.isCustomContactEntry);
				}
			}catch(Exception e){}
		} else {
			initials = AvatarUtils.getContactInitialsFromDisplayName(
							displayNameToShow);
		}
		// A null value here sends onPostExecute down the initials branch.
		croppedAvatar = bm;
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		try {
			if (initialsTextView.get().getVisibility() == View.INVISIBLE &&
					avatarImageView.get().getVisibility() == View.INVISIBLE) {

				initialsTextView.get().setVisibility(View.INVISIBLE);
				avatarImageView.get().setVisibility(View.INVISIBLE);

				if (croppedAvatar != null) {
					avatarImageView.get().setVisibility(View.VISIBLE);
					avatarImageView.get().setImageBitmap(croppedAvatar);
					if (showAnim)
						avatarImageView.get().startAnimation(fadeInAnim);
				} else {
					//loading initial ( letters ) to show for the contact
					Drawable drawable =
							context.get().getResources().getDrawable(
									R.drawable.aa_avatar_circle, null);
							drawable.setColorFilter(
									context.get().getResources().getColor(
											R.color.avatar_circle_color_grey),

									PorterDuff.Mode.SRC_ATOP);
					if(drawable != null){
						// Each cache type keys its initials drawable differently: MAIN_TABS by
						// displayName when contactId >= 0, CONTACT by displayNameToShow only when
						// contactId > 0 (so id 0 is skipped), FAVORITE by contactId, GROUP_MESSAGE
						// by displayNameToShow.
						if(cacheType == CACHE_TYPE.MAIN_TABS && contactPhoneEntry.contactId >= 0){
							AvatarCache.getInstance().
								storeMainTabsInitial(contactPhoneEntry.displayName, drawable);
						}
						else if(cacheType == CACHE_TYPE.CONTACT){
							if(contactPhoneEntry.contactId > 0)
								AvatarCache.getInstance().
									storeContactInitial(displayNameToShow, drawable);
						}
						else if(cacheType == CACHE_TYPE.FAVORITE){
							AvatarCache.getInstance().
									storeFavoriteInitial(contactId, drawable);
						}
						else if(cacheType == CACHE_TYPE.GROUP_MESSAGE){
							MessagingCache.getInstance().
									storeGroupMessageInitial(displayNameToShow, drawable);

						}
					}
					initialsTextView.get().setBackground(drawable);
					initialsTextView.get().setText(initials);
					initialsTextView.get().setVisibility(View.VISIBLE);
					if (showAnim)
						initialsTextView.get().startAnimation(fadeInAnim);
				}
			}
		}catch(Exception e){
			// Any failure while updating views is logged, and the tag cleanup below still runs.
			Log.printStackTrace(e);
		}
		finally{
			// A tag is cleared only when it is still this task, so a later task that has since
			// claimed the view keeps its tag.
			if (avatarImageView.get() != null &&
					avatarImageView.get().getTag() == this)
				avatarImageView.get().setTag(null);
			if (initialsTextView.get() != null &&
					initialsTextView.get().getTag() == this)
				initialsTextView.get().setTag(null);
		}
	}//end of onPostExecute block

}//end of BitmapWorkerTask
