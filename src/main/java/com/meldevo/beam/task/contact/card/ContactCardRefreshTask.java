/*
 * Reloads the contact shown on a contact card from the database on a background thread, then
 * refreshes the card's name, avatar, field list and favorite icon on the main thread. The
 * controller's contact card entry carries the fresh data from doInBackground to onPostExecute. A
 * changed name is swapped behind a fade-out and fade-in, with the avatar and fields updated after
 * the fade-out so they change together with the name; an unchanged name updates them at once.
 * Views and controller are held weakly, and the UI updates run only while all of the checked views
 * still exist.
 */
package com.meldevo.beam.task.contact.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactCardAdapter;
import com.meldevo.beam.controllers.ContactCardController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactCardEntry;

public class ContactCardRefreshTask extends AsyncTask<Void,Void,Void> {

	private final WeakReference<ImageView> avatarImageView;
	private final WeakReference<TextView> nameTextView;
	private final WeakReference<ContactCardAdapter> contactCardAdapter;
	private final WeakReference<ImageButton> addToFavorite;
	private final WeakReference<ImageView> initialsImageView;
	private WeakReference<ContactCardController> contactCardController;
	private static final String TAG = "ContactCardRefreshTask";

	public ContactCardRefreshTask(ContactCardController contactCardController,
			ContactCardAdapter contactCardAdapter, ImageView avatarImageView, TextView nameTextView, 
			ImageButton addToFavorite, ImageView initialsImageView) {
		this.contactCardController = new WeakReference<ContactCardController>(contactCardController);
		this.avatarImageView = new WeakReference<ImageView>(avatarImageView);
		this.contactCardAdapter = new WeakReference<ContactCardAdapter>(contactCardAdapter);
		this.nameTextView = new WeakReference<TextView>(nameTextView);
		this.addToFavorite = new WeakReference<ImageButton>(addToFavorite);
		this.initialsImageView = new WeakReference<ImageView>(initialsImageView);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.add(TAG, ": doInBackground");
		// The controller may have been collected with the card; nothing is reloaded then.
		ContactCardController controller = contactCardController.get();
		if(controller == null){
			return null;
		}
		ContactCardEntry contactCardEntry = controller.getContactCardEntry();
		// A contactId of 0 skips the query, and the entry already in the controller is displayed
		// unchanged.
		if(contactCardEntry.getRootEntry().contactId != 0){
			contactCardEntry = controller.getContactsDBFacade().
					getContactCardEntry(contactCardEntry.getRootEntry().contactId,
							contactCardEntry.getRootEntry().isCustomContactEntry);
			controller.setContactCardEntry(contactCardEntry);
			Log.add(TAG, contactCardEntry.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.add(TAG, ": onPostExecute");
		final ContactCardController controller = contactCardController.get();
		if(controller == null){
			return;
		}
		final ContactCardEntry contactCardEntry = controller.getContactCardEntry();
		if(avatarImageView.get()!=null && nameTextView.get()!=null && contactCardAdapter.get()!=null &&
				initialsImageView.get()!=null){
			// A null displayName never equals the shown text, so it counts as changed; when the
			// shown text equals the loaded name there is no animation.
			boolean isNameChanged = !nameTextView.get().getText().toString().equals(contactCardEntry.getRootEntry().displayName);
			Log.add(TAG, ": onPostExecute: isNameChanged=", isNameChanged);
			if(isNameChanged){
				// animSetXY fades the name back in and animSetXY2 fades it out. With one value
				// each, an animator runs from the view's current alpha, and animSetXY only starts
				// from animSetXY2's end listener, so the fade-out always comes first.
				final AnimatorSet animSetXY = new AnimatorSet();
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(nameTextView.get(), "alpha", 1f);
				animSetXY.playTogether(anim1);
				animSetXY.setInterpolator(new DecelerateInterpolator());
				animSetXY.setDuration(500);

				final AnimatorSet animSetXY2 = new AnimatorSet();
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(nameTextView.get(), "alpha", 0f);
				animSetXY2.playTogether(anim2);
				animSetXY2.setInterpolator(new DecelerateInterpolator());
				animSetXY2.setDuration(500);
				animSetXY2.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator anim) {
						if(nameTextView.get() != null){
							// The text falls back from the display name to the first phone's
							// formatted number, then to its unformatted one. If both numbers are
							// empty the old text stays, and with no phone entries the display name
							// is set as it is.
							if(contactCardEntry.getRootEntry().displayName != null && !contactCardEntry.getRootEntry().displayName.equals("")){
								nameTextView.get().setText(contactCardEntry.getRootEntry().displayName);
							}else if(contactCardEntry.getPhoneEntries() != null && 
									contactCardEntry.getPhoneEntries().size() > 0 && 
									contactCardEntry.getPhoneEntries().get(0) != null){
								if(!"".equals(contactCardEntry.getPhoneEntries().get(0).numberFormatted)){
									nameTextView.get().setText(contactCardEntry.getPhoneEntries().get(0).numberFormatted);
								}else if(!"".equals(contactCardEntry.getPhoneEntries().get(0).numberNotFormatted)){
									nameTextView.get().setText(contactCardEntry.getPhoneEntries().get(0).numberNotFormatted);
								}
							}else{
								nameTextView.get().setText(contactCardEntry.getRootEntry().displayName);
							}

							animSetXY.start();
							controller.setAvatar(avatarImageView.get(), initialsImageView.get());

							controller.setFieldEntries(controller.getContactCardItems(),
									contactCardAdapter.get());
						}
					}
				});
				animSetXY2.start();
			}else{
				contactCardController.get().setAvatar(avatarImageView.get(), initialsImageView.get());

				contactCardController.get().setFieldEntries(contactCardController.get().getContactCardItems(),
						contactCardAdapter.get());
			}
			if(contactCardEntry.getRootEntry().isStarred){
				addToFavorite.get().setImageResource(R.drawable.aa_contact_card_favorite_on);
			}else{
				addToFavorite.get().setImageResource(R.drawable.aa_contact_card_favorite_off);
			}
			// Marks the card as up to date only when the views were present and have been
			// refreshed.
			contactCardController.get().setContactChanged(false);
		}
		// These run whenever the controller is alive, even if a view has been released and the
		// card was not redrawn.
		controller.refreshNoInformationViewVisibility();
		controller.startDiscoveryPolling();
	}
}
