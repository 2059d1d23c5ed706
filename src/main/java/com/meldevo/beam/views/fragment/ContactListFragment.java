/*
 * Shows one kind of contact list (personal, business or favorite), chosen by an arguments Bundle
 * from one of three static factories that also carry the parent's selection type and main mode.
 * onCreateView builds the RecyclerView with an endless-scroll listener and configures the
 * ContactListController from the arguments. It then creates the adapter for the list type with
 * sticky headers, and initContent hands the adapter, the listener and the parent
 * ContactMainFragment to the controller. initContent then fills the list, running a search instead
 * when the parent has one. updateEmptyContactListView swaps between the list and a message for the
 * list type.
 */
package com.meldevo.beam.views.fragment;

import sticky.header.recycler.StickyHeaderItemDecoration;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactBusinessAdapter;
import com.meldevo.beam.adapters.ContactFavoriteAdapter;
import com.meldevo.beam.adapters.ContactPersonalAdapter;
import com.meldevo.beam.controllers.ContactListController;
import com.meldevo.beam.controllers.ContactListController.CONTACT_LIST_TYPE;
import com.meldevo.beam.customlistener.EndlessScrollContactListener;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.contacts.DBContactPhoneEntry;

public class ContactListFragment extends OblafenFragment
{
    private static final String TAG = "ContactListFragment";

    /**
     * The list type is stored as a serializable enum; main mode and selection type are stored as
     * enum names and parsed back with valueOf in initController.
     */
    private static final String EXTRA_CONTACT_LIST_TYPE = "EXTRA_CONTACT_LIST_TYPE";
    private static final String EXTRA_CONTACT_MAIN_MODE = "EXTRA_CONTACT_MAIN_MODE";
    private static final String EXTRA_CONTACT_SELECTION_TYPE = "EXTRA_CONTACT_SELECTION_TYPE";
    private RecyclerView recyclerView;
    private TextView emptyListTitle;
    private View contactListAreaView;
    /**
     * Created together with the fragment, so it exists before onCreateView and getController can
     * return it at any time.
     */
    private ContactListController contactListController = new ContactListController();
    private ContactPersonalAdapter contactPersonalAdapter;
    private ContactFavoriteAdapter contactFavoriteAdapter;
    private ContactBusinessAdapter contactBusinessAdapter;

    /**
     * Built in initViews around the layout manager and handed to the controller in initContent.
     */
    private EndlessScrollContactListener endlessScrollContactListener;

    /**
     * Selection type and main mode are stored by name, so neither may be null, since name() is
     * called on both.
     */
    public static Bundle getBundleForBusiness( ContactMainFragment.SELECTION_TYPE selectionType, ContactMainFragment.CONTACT_MAIN_MODE mainMode )
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable( ContactListFragment.EXTRA_CONTACT_LIST_TYPE, CONTACT_LIST_TYPE.BUSINESS );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_SELECTION_TYPE, selectionType.name() );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_MAIN_MODE, mainMode.name() );

        return bundle;
    }

    public static Bundle getBundleForFavorite( ContactMainFragment.SELECTION_TYPE selectionType, ContactMainFragment.CONTACT_MAIN_MODE mainMode )
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable( ContactListFragment.EXTRA_CONTACT_LIST_TYPE, CONTACT_LIST_TYPE.FAVORITE );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_SELECTION_TYPE, selectionType.name() );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_MAIN_MODE, mainMode.name() );

        return bundle;
    }

    public static Bundle getBundleForPersonal( ContactMainFragment.SELECTION_TYPE selectionType,
            ContactMainFragment.CONTACT_MAIN_MODE mainMode )
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable( ContactListFragment.EXTRA_CONTACT_LIST_TYPE, CONTACT_LIST_TYPE.PERSONAL );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_SELECTION_TYPE, selectionType.name() );
        bundle.putString( ContactListFragment.EXTRA_CONTACT_MAIN_MODE, mainMode.name() );

        return bundle;
    }

    /**
     * Only the adapter for the current list type is created, and the other two adapter fields stay
     * null. An unknown type returns before any adapter or decoration is set.
     */
    private void initAdapter()
    {
        StickyHeaderItemDecoration headerItemDecoration = null;

        if( contactListController.getContactListType() == CONTACT_LIST_TYPE.PERSONAL )
        {
            contactPersonalAdapter = new ContactPersonalAdapter( getActivity(), contactListController, contactListController
                    .getContactMainSelectionType() );

            recyclerView.setAdapter( contactPersonalAdapter );

            // The decoration draws its sticky headers from the same adapter that fills the list.
            headerItemDecoration = new StickyHeaderItemDecoration( contactPersonalAdapter );
        }
        else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.BUSINESS )
        {
            contactBusinessAdapter = new ContactBusinessAdapter( getActivity(), contactListController, contactListController
                    .getContactMainSelectionType() );

            recyclerView.setAdapter( contactBusinessAdapter );

            headerItemDecoration = new StickyHeaderItemDecoration( contactBusinessAdapter );
        }
        else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.FAVORITE )
        {
            contactFavoriteAdapter = new ContactFavoriteAdapter( getActivity(), contactListController, contactListController
                    .getContactMainSelectionType() );

            recyclerView.setAdapter( contactFavoriteAdapter );

            headerItemDecoration = new StickyHeaderItemDecoration( contactFavoriteAdapter );
        }
        else
        {
            return;
        }

        recyclerView.addItemDecoration( headerItemDecoration );
    }

    /**
     * Runs after initAdapter, because it passes the adapter field for the current type to the
     * controller; an unknown type leaves the area's visibility and the controller's adapter
     * unchanged.
     */
    private void initContent()
    {
        if( contactListController.getContactListType() == CONTACT_LIST_TYPE.PERSONAL )
        {
            contactListAreaView.setVisibility( View.VISIBLE );
            contactListController.setContactListAdapter( contactPersonalAdapter );
        }
        else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.BUSINESS )
        {
            contactListAreaView.setVisibility( View.VISIBLE );
            contactListController.setContactListAdapter( contactBusinessAdapter );
        }
        else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.FAVORITE )
        {
            contactListAreaView.setVisibility( View.VISIBLE );
            contactListController.setContactListAdapter( contactFavoriteAdapter );
        }

        contactListController.setEndlessScrollContactListener(endlessScrollContactListener);

        String currentSearch = "";
        // Without a parent no handler is set and the search stays empty, so the plain list is
        // filled.
        ContactMainFragment pFragment = (ContactMainFragment) getParentFragment( );

        if( pFragment != null )
        {
            contactListController.setContactListHandler( pFragment );

            currentSearch = pFragment
                    .getController()
                    .getCurrentSearch();

            contactListController.setCurrentSearch( currentSearch );
        }

        // An empty search fills the plain list; otherwise the controller runs the search already
        // set from the parent.
        if( TextUtils.isEmpty( currentSearch ) )
        {
            contactListController.fillContactList( 0 );
        }
        else
        {
            contactListController.fillSearchContactList();
        }
    }

    /**
     * Requires arguments from one of the bundle factories, because the list type is read from them
     * before anything else.
     */
    private void initController()
    {
        Log.add( TAG, ": initController" );

        CONTACT_LIST_TYPE contactListType = (CONTACT_LIST_TYPE) getArguments().getSerializable( ContactListFragment.EXTRA_CONTACT_LIST_TYPE );

        Log.add( TAG, ": initController: contactListType=", contactListType );

        contactListController.setActivity( getActivity() );
        contactListController.setFragment( this );
        contactListController.setContactListType( contactListType );
        contactListController.initContactDbFacade( getActivity() );

        // Mode and selection type are applied only for the three known list types and only when
        // their keys are present; valueOf throws IllegalArgumentException if a stored name matches
        // no constant.
        if( contactListController.getContactListType() == CONTACT_LIST_TYPE.PERSONAL
                || contactListController.getContactListType() == CONTACT_LIST_TYPE.BUSINESS
                || contactListController.getContactListType() == CONTACT_LIST_TYPE.FAVORITE )
        {
            if( getArguments() != null )
            {
                if( getArguments().containsKey( ContactListFragment.EXTRA_CONTACT_MAIN_MODE ) )
                {
                    String key = getArguments().getString( ContactListFragment.EXTRA_CONTACT_MAIN_MODE );
                    contactListController.setContactMainMode( ContactMainFragment.CONTACT_MAIN_MODE.valueOf( key ) );
                }

                if( getArguments().containsKey( ContactListFragment.EXTRA_CONTACT_SELECTION_TYPE ) )
                {
                    String key = getArguments().getString( ContactListFragment.EXTRA_CONTACT_SELECTION_TYPE );
                    contactListController.setContactMainSelectionType( ContactMainFragment.SELECTION_TYPE.valueOf( key ) );
                }
            }
        }
    }

    private void initViews( View layout )
    {
        // Get RecycleView
        recyclerView = (RecyclerView) layout.findViewById( R.id.contact_list );
        emptyListTitle = (TextView) layout.findViewById( R.id.empty_list_title );
        contactListAreaView = layout.findViewById( R.id.contact_list_area_view );

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize( true );

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager( getContext(), LinearLayoutManager.VERTICAL, false );
        recyclerView.setLayoutManager( mLayoutManager );

        // Built with the controller and this layout manager and attached here; initContent later
        // hands the same instance to the controller.
        endlessScrollContactListener = new EndlessScrollContactListener(
                contactListController, mLayoutManager);

        recyclerView.addOnScrollListener( endlessScrollContactListener );
    }

    public static ContactListFragment newInstance( Bundle bundle )
    {
        ContactListFragment fragment = new ContactListFragment();

        fragment.setArguments( bundle );

        return fragment;
    }

    public ContactListController getController()
    {
        return contactListController;
    }

    @Override
    public void onAttach( Activity activity )
    {
        Log.add( TAG, ": onAttach" );

        super.onAttach( activity );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.add( TAG, ": onCreate" );

        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Log.add( TAG, ": onCreateView" );

        View layout = inflater.inflate( R.layout.aa_contact_list_fragment, container, false );

        initViews( layout );
        initController();
        initAdapter();

        initContent();

        return layout;
    }

    @Override
    public void onDestroy()
    {
        Log.add( TAG, ": onDestroy" );

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.add( TAG, ": onPause" );

        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.add( TAG, ": onResume" );

        super.onResume();
    }

    @Override
    public void onStart()
    {

        Log.add( TAG, ": onStart" );

        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.add( TAG, ": onStop" );

        super.onStop();
    }

    /**
     * When the page stops being visible the list scrolls back to the top. The scroll is posted to
     * the view's queue, and the null check covers calls made before onCreateView has created the
     * view.
     */
    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );

        if( !isVisibleToUser )
        {
            if( recyclerView != null )
            {
                recyclerView.post( () -> recyclerView.smoothScrollToPosition( 0 ) );
            }
        }
    }

    public void updateContactList( List<DBContactPhoneEntry> contactList )
    {
        contactListController.updateContactList( contactList );
    }

    /**
     * true hides the list and shows the empty title with the text for the list type. An unknown
     * type returns after hiding the list and leaves the title's previous text. false restores the
     * list and hides the title.
     */
    public void updateEmptyContactListView( boolean isVisible )
    {
        Log.add( TAG, ": updateEmptyContactListView: isVisible=", isVisible, " contactListType=", contactListController.getContactListType() );

        if( isVisible )
        {
            emptyListTitle.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );

            if( contactListController.getContactListType() == CONTACT_LIST_TYPE.PERSONAL )
            {
                emptyListTitle.setText( R.string.empty_contact_list_personal_title );
            }
            else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.BUSINESS )
            {
                emptyListTitle.setText( R.string.empty_contact_list_business_title );
            }
            else if( contactListController.getContactListType() == CONTACT_LIST_TYPE.FAVORITE )
            {
                emptyListTitle.setText( R.string.empty_contact_list_favorite_title );
            }
            else
            {
                return;
            }
        }
        else
        {
            emptyListTitle.setVisibility( View.GONE );
            recyclerView.setVisibility( View.VISIBLE );
        }
    }
}
