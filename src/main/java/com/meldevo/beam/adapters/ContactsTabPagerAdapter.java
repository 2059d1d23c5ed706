/*
 * Supplies one contact list tab for each entry of contactListTypes, in array order. getItem turns
 * a tab's type into a bundle carrying the shared selection type and main mode, then asks
 * HomeFragmentsController for a fragment under the CONTACT_LIST tag. getFragment reads back the
 * fragment the pager holds at a position through the view pager id. Tab titles come from string
 * resources chosen by type.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ContactListController;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ContactListFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.utils.Log;

/**
 * Class that provide the tabs.
 *
 */

public class ContactsTabPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = "ContactsTabPagerAdapter";

	/**
	 * Context used for the tab titles
	 */
	private Context context;

	/**
	 * An instance of FragmentManager, to manage the inner pages inside the viewPager
	 */
	private FragmentManager fragmentManager;

	/**
	 * View pager id
	 */
	private int viewPagerId;

	/**
	 * Types of the tabs
	 */
	private ContactListController.CONTACT_LIST_TYPE[] contactListTypes;

	/**
	 * Selection type of the contacts
	 */
	private ContactMainFragment.SELECTION_TYPE selectionType;

	/**
	 * The constructor
	 * @param fm - fragment manager
	 */
	public ContactsTabPagerAdapter(Context context, FragmentManager fm, int viewPagerId,
								   ContactListController.CONTACT_LIST_TYPE[] contactListTypes,
								   ContactMainFragment.SELECTION_TYPE selectionType,
								   ContactMainFragment.CONTACT_MAIN_MODE contactMainMode) {
		super(fm);
		this.context = context;
		// Kept for getFragment, which looks up the pager's own fragments in this manager.
		this.fragmentManager = fm;
		// Must be the id of the ViewPager this adapter serves, because getFragment combines it
		// with the position.
		this.viewPagerId = viewPagerId;
		// Stored as given; its length is the tab count and its order is the tab order.
		this.contactListTypes = contactListTypes;
		this.selectionType = selectionType;
		this.contactMainMode = contactMainMode;
	}

	/**
	 * Passed into every tab's bundle together with selectionType.
	 */
	private ContactMainFragment.CONTACT_MAIN_MODE contactMainMode;

	@Override
	public int getCount() {
		return contactListTypes.length;
	}

	/**
	 * Returns whatever the pager lookup finds at position, cast to ContactListFragment.
	 */
	public ContactListFragment getFragment(int position) {
		ContactListFragment fragment =
				(ContactListFragment) BaseFragmentsController.getFragmentFromViewPager(
						fragmentManager, viewPagerId, position);
		return fragment;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	@NonNull
	@Override
	public Fragment getItem(int position) {
		Log.add(TAG, ": getItem: position=" + position);
		// Stays null when the type is none of business, personal or favorite.
		Bundle bundle = null;
		Fragment fragment;
		// position must be below contactListTypes.length.
		ContactListController.CONTACT_LIST_TYPE type = contactListTypes[position];
		if (type == ContactListController.CONTACT_LIST_TYPE.BUSINESS) {
			bundle = ContactListFragment.getBundleForBusiness(selectionType, contactMainMode);
		} else if (type == ContactListController.CONTACT_LIST_TYPE.PERSONAL) {
			bundle = ContactListFragment.getBundleForPersonal(selectionType, contactMainMode);
		} else if (type == ContactListController.CONTACT_LIST_TYPE.FAVORITE) {
			bundle = ContactListFragment.getBundleForFavorite(selectionType, contactMainMode);
		}

		// Every tab type is requested under the same CONTACT_LIST tag; only the bundle differs
		// between tabs.
		fragment = HomeFragmentsController.getInstance().getFragmentFromTagOrCreateNew(
					FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_LIST.name(), bundle);

		return fragment;
	}

	/**
	 * Method that returns a specific title text for the tab position.
	 *
	 * @param position tab position
	 * @return the title to be used
	 */
	@Override
	public String getPageTitle(int position) {
		// Business, personal and favorite map to their own string resources; any other type gets a
		// null title.
		ContactListController.CONTACT_LIST_TYPE type = contactListTypes[position];
		if (type == ContactListController.CONTACT_LIST_TYPE.BUSINESS) {
			return context.getString(R.string.contact_list_business_title);
		} else if (type == ContactListController.CONTACT_LIST_TYPE.PERSONAL) {
			return context.getString(R.string.contact_list_personal_title);
		} else if (type == ContactListController.CONTACT_LIST_TYPE.FAVORITE) {
			return context.getString(R.string.contact_list_favorite_title);
		}
		return null;
	}
}
