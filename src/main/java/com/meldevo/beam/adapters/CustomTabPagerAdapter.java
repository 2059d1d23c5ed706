package com.meldevo.beam.adapters;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <h>PagerAdapter class</h>
 * class that provide the tabs.
 *
 */

public class CustomTabPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = "CustomTabPagerAdapter";

    /**
     * List that store all the fragments
     */
    private final List<Fragment> fragmentsList = new ArrayList<>();

	/**
	 * List that store the tabs titles
	 */
    private final List<String> fragmentsTitleList = new ArrayList<>();

    /**
     * List that store the tabs icons
     */
    private final List<Integer> fragmentsIconList = new ArrayList<>();

	/**
	 * Class constructor
	 * @param manager - fragment manager
	 */
	public CustomTabPagerAdapter(FragmentManager manager) {
		super(manager);
	}

    /**
     * Method that add a new fragment to the viewPager
     * @param fragment - fragment instance
     * @param position - position in the tabs
     */
    
    public void addFragment(Fragment fragment, int position) {
    	Log.add(TAG, ": addFragment: fragment=" + fragment.getClass().getSimpleName()
    			+ " position=" + position);
        fragmentsList.add(position, fragment);
        fragmentsTitleList.add(position, "");
        fragmentsIconList.add(position, -1);
    }

	/**
	 * Method that add a new fragment to the viewPager
	 * @param fragment - fragment instance
	 * @param title - tab title
	 */
	
	public void addFragment(Fragment fragment, String title) {
		Log.add(TAG, ": addFragment: fragment=" + fragment.getClass().getSimpleName()
				+ " title=" + title);
		fragmentsList.add(fragment);
		fragmentsTitleList.add(title);
        fragmentsIconList.add(-1);
	}

    /**
	 * Method that add a new fragment to the viewPager
	 * @param fragment - fragment instance
	 * @param title - tab title
     * @param position - position in the tabs
	 */
    
    public void addFragment(Fragment fragment, String title, int position) {
    	Log.add(TAG, ": addFragment: fragment=" + fragment.getClass().getSimpleName()
    			+ " title=" + title + " position=" + position);
        fragmentsList.add(position, fragment);
        fragmentsTitleList.add(position, title);
        fragmentsIconList.add(position, -1);
    }

	/**
	 * Method that add a new fragment to the viewPager
	 * @param fragment - fragment instance
	 * @param title - tab title
	 * @param icon - tab icon
	 * @param position - position in the tabs
	 */
	
	public void addFragment(Fragment fragment, String title, int icon, int position) {
		Log.add(TAG, ": addFragment: fragment=" + fragment.getClass().getSimpleName()
				+ " title=" + title + " position=" + position);
		fragmentsList.add(position, fragment);
		fragmentsTitleList.add(position, title);
        fragmentsIconList.add(position, icon);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

    /**
     * List of the fragments
     * @return fragments list
     */
    
    public List<Fragment> getFragmentsList() {
    	return fragmentsList;
    }

	/**
	 * Return the Fragment associated with a specified position.
	 */
	@Override
	public Fragment getItem(int position) {
		Log.add(TAG, ": getItem: position=" + position);
		return fragmentsList.get(position);
	}

    /**
     * Method that returns the tab icon
     *
     * @param position tab position
     * @return the icon to be used
     */
    
    public @DrawableRes int getPageIcon(int position) {
        return fragmentsIconList.get(position);
    }

	/**
	 * Method that returns a specific title text for the tab position.
	 * 
	 * @param position tab position
	 * @return the title to be used
	 */
	@Override
	public String getPageTitle(int position) {
		// generate title based on item position
		return fragmentsTitleList.get(position);
	}

	/**
	 * Method that remove a fragment
	 *
	 * @param position - fragment index
	 */
	public void removeFragment(int position) {
		Log.add(TAG, ": removeFragment: position=" + position);
		fragmentsList.remove(position);
		fragmentsTitleList.remove(position);
		fragmentsIconList.remove(position);
	}
}
