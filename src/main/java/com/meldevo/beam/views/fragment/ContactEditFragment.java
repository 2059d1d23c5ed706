/*
 * Hosts a screen for creating or editing a contact card. Static builders pack the mode flag, an
 * optional phone number and an optional ContactCardEntry into an arguments Bundle. onCreateView
 * wires the views, a ContactEditController and a ContactEditListAdapter in that order, then
 * initContent seeds the controller from those arguments or from saved state. Button clicks and the
 * back key are forwarded to the controller. An avatar comes back through onActivityResult: a
 * gallery or camera result goes into the controller's crop temp file and on to a crop activity,
 * and that crop's result makes the controller load the avatar.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactEditListAdapter;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.ContactCardEntry;

public class ContactEditFragment extends OblafenFragment implements View.OnClickListener
{
    /**
     * Argument keys read back by initContent; IS_CREATE_EXTRA true means a new contact, false
     * means CONTACT_CARD_ENTRY_EXTRA holds the card being edited.
     */
    private static final String IS_CREATE_EXTRA = "IS_CREATE_EXTRA";
    private static final String NUMBER_CREATE_EXTRA = "NUMBER_CREATE_EXTRA";
    private static final String CONTACT_CARD_ENTRY_EXTRA = "CONTACT_CARD_ENTRY_EXTRA";

    /**
     * Keys under which onSaveInstanceState stores the controller's item list, rounded thumbnail
     * and header item counts, so initContent can restore them after the fragment is recreated.
     */
    private static final String SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST = "SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST";
    private static final String SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE = "SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE";
    private static final String SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER = "SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER";

    private static final String TAG = "ContactEditFragment";

    /**
     * Request codes seen by onActivityResult; startCroppingIntent turns GALLERY_REQUEST into
     * CROP_GALLERY_PICTURE and any other source request into CROP_CAMERA_PICTURE.
     */
    public static final int CAMERA_REQUEST = 1001;
    public static final int GALLERY_REQUEST = 1002;
    public static final int CROP_GALLERY_PICTURE = 1003;
    public static final int CROP_CAMERA_PICTURE = 1004;

    private ContactEditController contactEditController;
    private RecyclerView contactEditList;
    private ContactEditListAdapter contactEditListAdapter;

    private View cancelButton;
    private TextView saveButton;
    private View deleteButton;

    /**
     * Set when save is clicked; onDestroy then keeps the crop temp file instead of deleting it.
     */
    private boolean saveButtonClicked = false;
    
    public static ContactEditFragment newInstance( Bundle bundleIntent )
    {
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments( bundleIntent );
        return fragment;
    }

    public static Bundle getCreateBundle()
    {
        Bundle bundle = new Bundle();

        bundle.putBoolean( ContactEditFragment.IS_CREATE_EXTRA, true );

        return bundle;
    }

    /**
     * With no entry the bundle opens create mode with the number prefilled; with an entry it opens
     * that card in edit mode, and initContent appends the number to its list on a fresh start.
     */
    public static Bundle getAddNumberBundle( String number, ContactCardEntry entry )
    {
        Bundle bundle = new Bundle();

        if( entry == null )
        {
            bundle.putBoolean( ContactEditFragment.IS_CREATE_EXTRA, true );
        }
        else
        {
            bundle.putBoolean( ContactEditFragment.IS_CREATE_EXTRA, false );
            bundle.putSerializable( ContactEditFragment.CONTACT_CARD_ENTRY_EXTRA, entry );
        }

        bundle.putString( ContactEditFragment.NUMBER_CREATE_EXTRA, number );

        return bundle;
    }
    public static Bundle getEditBundle( ContactCardEntry contactCardEntry )
    {
        Bundle bundle = new Bundle();

        bundle.putBoolean( ContactEditFragment.IS_CREATE_EXTRA, false );
        bundle.putSerializable( ContactEditFragment.CONTACT_CARD_ENTRY_EXTRA, contactCardEntry );

        return bundle;
    }

    /**
     * Must run after initControllers so the adapter receives a non-null controller.
     */
    private void initAdapters()
    {
        contactEditListAdapter.setContactEditController( contactEditController );
    }

    /**
     * The mode is read from the arguments on every creation, so the save label and delete button
     * are set again after recreation. The item list is built by the controller only on a fresh
     * start and is otherwise taken from saved state.
     */
    private void initContent( Bundle bundleIntent, Bundle bundleSavedInstance )
    {
        boolean isCreateMode = bundleIntent.getBoolean( ContactEditFragment.IS_CREATE_EXTRA );
        String number = bundleIntent.getString( ContactEditFragment.NUMBER_CREATE_EXTRA );

        contactEditController.setCreateMode( isCreateMode );

        // Edit mode relabels save as update and shows delete; create mode hides delete.
        if( isCreateMode == false )
        {
            ContactCardEntry contactCardEntry = (ContactCardEntry) bundleIntent.getSerializable( ContactEditFragment.CONTACT_CARD_ENTRY_EXTRA );

            contactEditController.setContactCardEntry( contactCardEntry );
            saveButton.setText( R.string.contact_edit_update );
            deleteButton.setVisibility( View.VISIBLE );
        }
        else
        {
            deleteButton.setVisibility( View.GONE );
        }

        // The number is appended only on a fresh start, so a rotation does not add it a second
        // time.
        if( bundleSavedInstance == null )
        {
            contactEditController.initItemList();

            if( TextUtils.isEmpty( number ) == false )
                contactEditController.addNumberToList( number );
        }
        else
        {
            // The restored list is given to the controller first and then read back from it for
            // the adapter, so both hold the controller's list.
            @SuppressWarnings( { "unchecked", "rawtypes" } )
            ArrayList itemList = (ArrayList) bundleSavedInstance.getSerializable( SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST );

            contactEditController.setItemList( itemList );
            contactEditListAdapter.setItemList( contactEditController.getItemList() );

            Bitmap roundedThumbnailPicture = (Bitmap) bundleSavedInstance.getParcelable( SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE );
            contactEditController.setRoundedThumbnailPicture( roundedThumbnailPicture );

            @SuppressWarnings( { "unchecked", "rawtypes" } )
            HashMap headerItemsNumber = (HashMap) bundleSavedInstance.getSerializable( SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER );
            contactEditController.setHeaderItemsNumber( headerItemsNumber );

            // A cropped picture still on disk from before recreation is reloaded with the same
            // call that a gallery crop result makes.
            File cropedTempPhotoFile = ContactEditController.getCropTempFile( getActivity() );

            if( cropedTempPhotoFile.exists() )
            {
                contactEditController.setAvatarFromResult( false );
            }
        }
    }

    /**
     * Needs contactEditList and the adapter created in initViews, so it runs second in
     * onCreateView.
     */
    private void initControllers()
    {
        contactEditController = new ContactEditController( getActivity(), this );
        contactEditController.initViews( contactEditList, contactEditListAdapter );

    }

    /**
     * Creates the adapter here, so initControllers and initAdapters must follow it.
     */
    private void initViews( View layout )
    {
        contactEditList = (RecyclerView) layout.findViewById( R.id.contact_edit_list );
        cancelButton = layout.findViewById( R.id.contact_edit_cancel_button );
        saveButton = (TextView) layout.findViewById( R.id.contact_edit_save_button );
        deleteButton = layout.findViewById( R.id.contact_edit_delete_button );

        // improve performance because the layout is always the same size
        contactEditList.setHasFixedSize( true );

        LinearLayoutManager mLayoutManager = new LinearLayoutManager( getActivity() );
        contactEditList.setLayoutManager( mLayoutManager );

        contactEditListAdapter = new ContactEditListAdapter( getActivity() );
        contactEditList.setAdapter( contactEditListAdapter );

        cancelButton.setOnClickListener( this );
        saveButton.setOnClickListener( this );
        deleteButton.setOnClickListener( this );
    }

    public void deleteContactConfirmation()
    {
        contactEditController.deleteContact();
    }

    public void focusInvalidField()
    {
        contactEditController.focusInvalidField();
    }

    /**
     * Back is routed to the same handler as the cancel button and is always reported as consumed.
     */
    @Override
    public boolean handleBackKey()
    {
        contactEditController.cancelButtonClicked();

        return true;
    }

    /**
     * There are three outcomes. An OK gallery or camera result starts cropping, and an OK crop
     * result with data loads the avatar. Anything else shows a short cancel toast, including a
     * cancelled pick, a crop with null data or an unknown request code.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        Log.add( TAG, ": onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data );

        if( ( resultCode == Activity.RESULT_OK ) && ( requestCode == GALLERY_REQUEST || requestCode == CAMERA_REQUEST ) )
        {
            try
            {
                File cropTempFile = ContactEditController.getCropTempFile( getActivity() );

                // Reuses the temp file if present and otherwise creates it, so the crop always has
                // a target file.
                if( cropTempFile.exists() == false )
                    cropTempFile = ContactEditController.createNewCropTempFile( getActivity() );

                Uri newUri = null;

                if( data != null )
                {
                    newUri = data.getData();
                }

                // A returned Uri has its content copied into the temp file before cropping. With
                // no Uri the temp file is cropped as it already stands.
                if( newUri != null )
                {
                    Log.add( TAG, ": onActivityResult: GALLERY_REQUEST copying file to folder" );

                    FileUtils.copyUriToFile( getContext(), cropTempFile, newUri );

                    // The file is exposed through the app's file provider authority so the crop
                    // activity can reach it by Uri.
                    startCroppingIntent(
                            FileUtils.fromFileToExternalWriting(
                                    getContext( ),
                                    cropTempFile,
                                    getContext( ).getString( R.string.oblafen_file_provider_authority ) ),
                            requestCode );
                }
                else
                {
                    startCroppingIntent(
                            FileUtils.fromFileToExternalWriting(
                                    getContext( ),
                                    cropTempFile,
                                    getContext( ).getString( R.string.oblafen_file_provider_authority ) ),
                            requestCode );
                }
            }
            catch( ActivityNotFoundException anfe )
            {
                // no crop activity available; ignored
            }
        }
        else if( ( resultCode == Activity.RESULT_OK ) && ( requestCode == CROP_GALLERY_PICTURE ) && ( data != null ) )
        {
            // The gallery and camera crop results differ only in the flag passed to the
            // controller.
            contactEditController.setAvatarFromResult( false );
        }
        else if( ( resultCode == Activity.RESULT_OK ) && ( requestCode == CROP_CAMERA_PICTURE ) && ( data != null ) )
        {
            contactEditController.setAvatarFromResult( true );
        }
        else
        {
            String errorMessage = getString( R.string.contact_edit_gallery_cancel );
            Toast toast = Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_SHORT );
            toast.show();
        }
    }

    @Override
    public void onAttach( Activity activity )
    {
        Log.add( TAG, ": onAttach" );

        super.onAttach( activity );
    }

    @Override
    public void onClick( View view )
    {
        int id = view.getId();

        if( id == R.id.contact_edit_cancel_button )
        {
            contactEditController.cancelButtonClicked();
        }
        else if( id == R.id.contact_edit_save_button )
        {
            // Recorded before saving so onDestroy keeps the crop temp file.
            saveButtonClicked = true;

            // The keyboard is hidden only when some view holds focus, because hideKeyboard is
            // given that view.
            if( getActivity().getCurrentFocus() != null )
                NativeKeyboardController.getInstance().hideKeyboard( getActivity(), getActivity().getCurrentFocus() );

            contactEditController.saveButtonClicked();
        }
        else if( id == R.id.contact_edit_delete_button )
        {
            contactEditController.deleteButtonClicked();
        }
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

        View layout = inflater.inflate( R.layout.aa_contact_edit_fragment, container, false );

        initViews( layout );
        initControllers();
        initAdapters();

        initContent( getArguments(), savedInstanceState );

        return layout;
    }

    @Override
    public void onDestroy()
    {
        Log.add( TAG, ": onDestroy" );

        super.onDestroy();

        // The temp file is deleted only when leaving without saving and not during a configuration
        // change, because the recreated fragment's initContent still checks for it.
        if( saveButtonClicked == false && getActivity().isChangingConfigurations() == false )
        {
            ContactEditController.deleteCropTempFile( getContext( ) );
        }
    }

    @Override
    public void onPause()
    {
        Log.add( TAG, ": onPause" );

        super.onPause();

        // Pause and resume are passed on so the controller follows the fragment's lifecycle.
        contactEditController.onPause();
    }

    @Override
    public void onResume()
    {
        Log.add( TAG, ": onResume" );

        super.onResume();

        contactEditController.onResume();
    }

    @Override
    public void onSaveInstanceState( Bundle bundle )
    {
        Log.add( TAG, ": onSaveInstanceState" );

        super.onSaveInstanceState( bundle );

        // Stored under the keys that initContent reads back when savedInstanceState is non-null.
        bundle.putSerializable( SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST, contactEditController.getItemList() );
        bundle.putParcelable( SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE, contactEditController.getRoundedCropThumbnail() );
        bundle.putSerializable( SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER, contactEditController.getHeaderItemsNumber() );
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

    public void removeAvatarBitmap()
    {
        // After the controller drops its bitmaps, only the adapter's first row is redrawn.
        contactEditController.removeBitmaps();
        contactEditListAdapter.notifyItemChanged( 0 );
    }

    public void startCroppingIntent( Uri pictureUri, int requestCode )
    {
        // crop the picture in place into a square 640x640 image
        Intent intent = new Intent( "com.android.camera.action.CROP" );
        intent.setDataAndType( pictureUri, "image/*" );
        intent.putExtra( "output", pictureUri );
        intent.putExtra( "crop", "true" );
        intent.putExtra( "aspectX", 1 );
        intent.putExtra( "aspectY", 1 );
        intent.putExtra( "outputX", 640 );
        intent.putExtra( "outputY", 640 );
        intent.putExtra( "return-data", true );
        // The read and write grants let the crop activity open and overwrite the provider Uri
        // passed as both input and output.
        intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

        // The source request picks the crop code: for example, GALLERY_REQUEST 1002 becomes
        // CROP_GALLERY_PICTURE 1003, while CAMERA_REQUEST 1001 becomes CROP_CAMERA_PICTURE 1004.
        // onActivityResult maps these back to the avatar flag.
        startActivityForResult( intent, requestCode == GALLERY_REQUEST ? CROP_GALLERY_PICTURE : CROP_CAMERA_PICTURE );
    }
}
