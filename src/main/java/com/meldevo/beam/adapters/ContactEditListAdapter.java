/*
 * Feeds a RecyclerView with the rows of a contact edit form. Each entry of itemList carries a
 * rowType; getItemViewType maps it to one of seven layouts, onCreateViewHolder inflates that
 * layout and wires its buttons, spinners and text fields to callbacks, and onBindViewHolder copies
 * the item's values into the reused holder. Edits flow back in three ways: text watchers are
 * pointed at the bound item, spinner selections overwrite the item's label and fieldType, and
 * button clicks are handed to the ContactEditController or, for the root row, to a
 * RootSectionClickListener built with it. The list and the controller come from outside through
 * setItemList and setContactEditController. Callbacks find their item by adapter position when the
 * event happens, not when the holder was bound.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.beam.customlistener.ContactEditFieldTextWatcher;
import com.meldevo.beam.customlistener.RootSectionClickListener;
import com.meldevo.beam.model.ContactEditSectionItem;
import com.meldevo.beam.models.ContactEditAddressItem;
import com.meldevo.beam.models.ContactEditEmailItem;
import com.meldevo.beam.models.ContactEditEventItem;
import com.meldevo.beam.models.ContactEditHeaderItem;
import com.meldevo.beam.models.ContactEditListItem;
import com.meldevo.beam.models.ContactEditListItem.ROW_TYPE;
import com.meldevo.beam.models.ContactEditNoteItem;
import com.meldevo.beam.models.ContactEditPhoneItem;
import com.meldevo.beam.models.ContactEditRootSectionItem;
import com.meldevo.beam.models.ContactEditSpinnerItem;
import com.meldevo.beam.models.ContactEditWebsiteItem;
import com.meldevo.beam.viewhelper.ContactEditCustomSpinner;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneNumberTextWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.contacts.db.ContactsCustomDBHandler;
import oblafen.contacts.db.ContactsDBHelper;

/**
 * A single adapter instance owns one shared focus listener and two typefaces that every holder it
 * creates reuses, so per-field state lives in the holders' watchers and in the list items, not in
 * the adapter.
 */
public class ContactEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContactEditListAdapter";

    // Views id

    private static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder.
     * VIEW_TYPE_DEFAULT (0) covers every rowType the switch does not name; the values only need to
     * be distinct.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_SECTION = 2;
    private static final int VIEW_TYPE_ADDRESS = 3;
    private static final int VIEW_TYPE_LABELED = 4;
    private static final int VIEW_TYPE_PHONE = 5;
    private static final int VIEW_TYPE_ROOT = 6;

    /**
     * Used for the spinners' ArrayAdapters and for the strings and drawable shown on the root
     * row's avatar.
     */
    private final Context context;
    /**
     * Rows in display order, held by reference. The selection callbacks change items in this list
     * in place, so the list's owner sees those edits. Position lookups assume the list still
     * matches what the RecyclerView last laid out.
     */
    private ArrayList<ContactEditListItem> itemList;

    /**
     * Null until setContactEditController runs. The click lambdas and the focus listener read this
     * field when they fire. The root row's RootSectionClickListener is given the value the field
     * holds when that holder is created.
     */
    private ContactEditController contactEditController;

    /**
     * Created once here and passed to every ContactEditFieldTextWatcher, so all text fields in all
     * rows share the same two Typeface objects.
     */
    private final Typeface regularTypeface;
    private final Typeface hintTypeface;

    /**
     * Starts with an empty list, so the adapter reports zero rows until setItemList supplies one.
     */
    public ContactEditListAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();

        // regularTypeface uses the normal sans-serif family and hintTypeface its light variant;
        // both are handed to every watcher.
        this.regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        this.hintTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.contact_edit_title);
        }
    }

    /**
     * Heading row for a group of fields. Its add button reports the holder's current adapter
     * position to the ClickListener that onCreateViewHolder supplies.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView addButton;
        public TextView title;

        public SectionViewHolder.ClickListener clickListener;

        public SectionViewHolder(View view, SectionViewHolder.ClickListener clickListener) {
            super(view);

            this.clickListener = clickListener;
            this.addButton = (ImageView) view.findViewById(R.id.contact_edit_add_button);
            this.title = (TextView) view.findViewById(R.id.contact_edit_title);

            this.addButton.setOnClickListener(this);
        }

        /**
         * Reads getAdapterPosition at click time rather than a stored position, so the section
         * looked up by the callback reflects inserts and removals made after binding.
         */
        @Override
        public void onClick(View v) {
            this.clickListener.onAddButtonClicked(getAdapterPosition());
        }

        public interface ClickListener {

            void onAddButtonClicked(int position);
        }
    }

    /**
     * Root row of the form: the avatar button, the expand control, and eight name, company and
     * position fields, each paired with a label view.
     */
    public static class RootSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View avatarButton;
        public ImageView avatarButtonBackground;
        public TextView avatarEditionText;
        public TextView expandFullNameButton;
        public TextView fullNameLabel;
        public TextView companyLabel;
        public TextView positionLabel;
        public TextView namePrefixLabel;
        public TextView firstNameLabel;
        public TextView middleNameLabel;
        public TextView lastNameLabel;
        public TextView nameSuffixLabel;

        public EditText fullNameEditText;
        public EditText companyEditText;
        public EditText positionEditText;
        public EditText namePrefixEditText;
        public EditText firstNameEditText;
        public EditText middleNameEditText;
        public EditText lastNameEditText;
        public EditText nameSuffixEditText;

        public ContactEditFieldTextWatcher fullNameTextWatcher;
        public ContactEditFieldTextWatcher companyTextWatcher;
        public ContactEditFieldTextWatcher positionTextWatcher;
        public ContactEditFieldTextWatcher namePrefixTextWatcher;
        public ContactEditFieldTextWatcher firstNameTextWatcher;
        public ContactEditFieldTextWatcher middleNameTextWatcher;
        public ContactEditFieldTextWatcher lastNameTextWatcher;
        public ContactEditFieldTextWatcher nameSuffixTextWatcher;

        public ClickListener clickListener;

        /**
         * Each of the eight text fields gets its own ContactEditFieldTextWatcher. It is added once
         * here and pointed at the bound item on every bind. All eight fields share the adapter's
         * focus listener.
         */
        public RootSectionViewHolder(View view, ClickListener clickListener, View.OnFocusChangeListener onFocusChangeListener, Typeface regularTypeface, Typeface hintTypeface) {
            super(view);

            this.clickListener = clickListener;

            this.expandFullNameButton = (TextView) view.findViewById(R.id.contact_edit_expand_full_name);
            this.avatarButtonBackground = (ImageView) view.findViewById(R.id.contact_edit_avatar_background);
            this.avatarButton = view.findViewById(R.id.contact_edit_avatar);
            this.avatarEditionText = (TextView) view.findViewById(R.id.contact_edit_avatar_text);
            this.fullNameLabel = (TextView) view.findViewById(R.id.contact_edit_full_name_label);
            this.companyLabel = (TextView) view.findViewById(R.id.contact_edit_company_label);
            this.positionLabel = (TextView) view.findViewById(R.id.contact_edit_position_label);
            this.namePrefixLabel = (TextView) view.findViewById(R.id.contact_edit_name_prefix_label);
            this.firstNameLabel = (TextView) view.findViewById(R.id.contact_edit_first_name_label);
            this.middleNameLabel = (TextView) view.findViewById(R.id.contact_edit_middle_name_label);
            this.lastNameLabel = (TextView) view.findViewById(R.id.contact_edit_last_name_label);
            this.nameSuffixLabel = (TextView) view.findViewById(R.id.contact_edit_name_suffix_label);

            this.fullNameEditText = (EditText) view.findViewById(R.id.contact_edit_full_name);
            this.companyEditText = (EditText) view.findViewById(R.id.contact_edit_company);
            this.positionEditText = (EditText) view.findViewById(R.id.contact_edit_position);
            this.namePrefixEditText = (EditText) view.findViewById(R.id.contact_edit_name_prefix);
            this.firstNameEditText = (EditText) view.findViewById(R.id.contact_edit_first_name);
            this.middleNameEditText = (EditText) view.findViewById(R.id.contact_edit_middle_name);
            this.lastNameEditText = (EditText) view.findViewById(R.id.contact_edit_last_name);
            this.nameSuffixEditText = (EditText) view.findViewById(R.id.contact_edit_name_suffix);

            this.fullNameTextWatcher = new ContactEditFieldTextWatcher(this.fullNameEditText, regularTypeface, hintTypeface);
            this.companyTextWatcher = new ContactEditFieldTextWatcher(this.companyEditText, regularTypeface, hintTypeface);
            this.positionTextWatcher = new ContactEditFieldTextWatcher(this.positionEditText, regularTypeface, hintTypeface);
            this.namePrefixTextWatcher = new ContactEditFieldTextWatcher(this.namePrefixEditText, regularTypeface, hintTypeface);
            this.firstNameTextWatcher = new ContactEditFieldTextWatcher(this.firstNameEditText, regularTypeface, hintTypeface);
            this.middleNameTextWatcher = new ContactEditFieldTextWatcher(this.middleNameEditText, regularTypeface, hintTypeface);
            this.lastNameTextWatcher = new ContactEditFieldTextWatcher(this.lastNameEditText, regularTypeface, hintTypeface);
            this.nameSuffixTextWatcher = new ContactEditFieldTextWatcher(this.nameSuffixEditText, regularTypeface, hintTypeface);

            this.fullNameEditText.addTextChangedListener(this.fullNameTextWatcher);
            this.companyEditText.addTextChangedListener(this.companyTextWatcher);
            this.positionEditText.addTextChangedListener(this.positionTextWatcher);
            this.namePrefixEditText.addTextChangedListener(this.namePrefixTextWatcher);
            this.firstNameEditText.addTextChangedListener(this.firstNameTextWatcher);
            this.middleNameEditText.addTextChangedListener(this.middleNameTextWatcher);
            this.lastNameEditText.addTextChangedListener(this.lastNameTextWatcher);
            this.nameSuffixEditText.addTextChangedListener(this.nameSuffixTextWatcher);

            this.fullNameEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.companyEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.positionEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.namePrefixEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.firstNameEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.middleNameEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.lastNameEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.nameSuffixEditText.setOnFocusChangeListener(onFocusChangeListener);

            // The expand control and the avatar both use this holder as their click listener, so
            // onClick tells them apart by view id.
            this.expandFullNameButton.setOnClickListener(this);
            this.avatarButton.setOnClickListener(this);
        }

        /**
         * A click on any other view that reaches this listener does nothing. The expand callback
         * receives the holder itself, so the listener can reach its views.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.contact_edit_avatar) {
                this.clickListener.onAddPhotoButtonClicked();
            } else if (id == R.id.contact_edit_expand_full_name) {
                this.clickListener.onExpandFullNameClicked(this);
            }
        }

        public interface ClickListener {

            void onExpandFullNameClicked(RootSectionViewHolder viewHolder);

            void onAddPhotoButtonClicked();
        }
    }

    /**
     * Single text field with a remove button, used for every rowType without a dedicated layout.
     * bindDefaultViewHolder chooses the hint, input type and text by rowType.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView removeButton;

        public EditText editText;

        public ContactEditFieldTextWatcher editTextWatcher;

        public DefaultViewHolder.ClickListener clickListener;

        public DefaultViewHolder(View view, DefaultViewHolder.ClickListener clickListener, View.OnFocusChangeListener onFocusChangeListener, Typeface regularTypeface, Typeface hintTypeface) {
            super(view);

            this.clickListener = clickListener;
            this.removeButton = (ImageView) view.findViewById(R.id.contact_edit_delete_button);
            this.editText = (EditText) view.findViewById(R.id.contact_edit_default_edit_text);
            // The watcher is created once per holder and tracks whatever item the last bind gave
            // it through setContactEditListItem.
            this.editTextWatcher = new ContactEditFieldTextWatcher(this.editText, regularTypeface, hintTypeface);

            this.editText.addTextChangedListener(this.editTextWatcher);
            this.editText.setOnFocusChangeListener(onFocusChangeListener);
            this.removeButton.setOnClickListener(this);
        }

        /**
         * Like the other removable rows, this sends the position at click time to the callback,
         * which forwards it to onFieldRemoveButtonClicked.
         */
        @Override
        public void onClick(View v) {
            this.clickListener.onRemoveButtonClicked(getAdapterPosition());
        }

        public interface ClickListener {

            void onRemoveButtonClicked(int position);
        }
    }

    /**
     * Row with a text field, a remove button and a label spinner. spinnerList is the backing list
     * of spinnerAdapter and is refilled on every bind. The holder itself listens for spinner
     * selections and passes them on to itemSelectedListener.
     */
    public static class LabeledViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener {

        public ImageView removeButton;
        public EditText editText;
        public ContactEditCustomSpinner spinner;
        public ArrayAdapter<ContactEditSpinnerItem> spinnerAdapter;
        public ContactEditFieldTextWatcher editTextWatcher;
        public ArrayList<ContactEditSpinnerItem> spinnerList;
        public ClickListener clickListener;
        public SelectionListener itemSelectedListener;

        public LabeledViewHolder(Context context, View view, ClickListener clickListener, View.OnFocusChangeListener onFocusChangeListener, SelectionListener itemSelectedListener, Typeface regularTypeface, Typeface hintTypeface) {
            super(view);

            this.clickListener = clickListener;
            this.itemSelectedListener = itemSelectedListener;

            this.removeButton = (ImageView) view.findViewById(R.id.contact_edit_delete_button);
            this.editText = (EditText) view.findViewById(R.id.contact_edit_phone_edit_text);
            this.spinner = (ContactEditCustomSpinner) view.findViewById(R.id.contact_edit_label_spinner);

            this.editTextWatcher = new ContactEditFieldTextWatcher(this.editText, regularTypeface, hintTypeface);

            this.editText.addTextChangedListener(this.editTextWatcher);
            this.editText.setOnFocusChangeListener(onFocusChangeListener);
            this.removeButton.setOnClickListener(this);

            // The ArrayAdapter wraps this exact list object. That is why the binders clear and
            // refill spinnerList and then call notifyDataSetChanged instead of building a new
            // adapter.
            this.spinnerList = new ArrayList<>();
            this.spinnerAdapter = new ArrayAdapter<>(context, R.layout.aa_contact_edit_spinner_item, this.spinnerList);
            this.spinnerAdapter.setDropDownViewResource(R.layout.aa_contact_edit_spinner_dropdown_item);

            this.spinner.setAdapter(this.spinnerAdapter);
            this.spinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onClick(View v) {
            this.clickListener.onRemoveButtonClicked(getAdapterPosition());
        }

        /**
         * position here is the index of the spinner entry. It is turned into the
         * ContactEditSpinnerItem from spinnerList and reported together with the row's adapter
         * position.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            this.itemSelectedListener.onItemSelected(getAdapterPosition(), this.spinnerList.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }

        public interface ClickListener {

            void onRemoveButtonClicked(int position);
        }

        public interface SelectionListener {

            void onItemSelected(int position, ContactEditSpinnerItem spinnerItem);

        }
    }

    /**
     * Same wiring as LabeledViewHolder, but it looks up a different spinner id and attaches an
     * extra watcher to the number field.
     */
    public static class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener {

        public ImageView removeButton;
        public EditText editText;
        public ContactEditCustomSpinner spinner;
        public ArrayAdapter<ContactEditSpinnerItem> spinnerAdapter;
        public ContactEditFieldTextWatcher phoneTextWatcher;
        public ArrayList<ContactEditSpinnerItem> spinnerList;
        public ClickListener clickListener;
        public SelectionListener itemSelectedListener;

        public PhoneViewHolder(Context context, View view, ClickListener clickListener, View.OnFocusChangeListener onFocusChangeListener, SelectionListener itemSelectedListener, Typeface regularTypeface, Typeface hintTypeface) {
            super(view);

            this.clickListener = clickListener;
            this.itemSelectedListener = itemSelectedListener;

            this.removeButton = (ImageView) view.findViewById(R.id.contact_edit_delete_button);
            this.editText = (EditText) view.findViewById(R.id.contact_edit_phone_edit_text);
            this.spinner = (ContactEditCustomSpinner) view.findViewById(R.id.contact_edit_phone_spinner);

            this.phoneTextWatcher = new ContactEditFieldTextWatcher(this.editText, regularTypeface, hintTypeface);

            this.editText.addTextChangedListener(this.phoneTextWatcher);
            // A second watcher, PhoneNumberTextWatcher, is attached with the field wrapped in a
            // WeakReference and the NumberUtils.FORMAT.US_VERIZON setting. Like the field watcher,
            // it stays attached for the holder's whole life, across rebinds.
            this.editText.addTextChangedListener(new PhoneNumberTextWatcher(new WeakReference<>(this.editText), NumberUtils.FORMAT.US_VERIZON));
            this.editText.setOnFocusChangeListener(onFocusChangeListener);
            this.removeButton.setOnClickListener(this);

            this.spinnerList = new ArrayList<>();
            this.spinnerAdapter = new ArrayAdapter<>(context, R.layout.aa_contact_edit_spinner_item, this.spinnerList);
            this.spinnerAdapter.setDropDownViewResource(R.layout.aa_contact_edit_spinner_dropdown_item);

            this.spinner.setAdapter(this.spinnerAdapter);
            this.spinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onClick(View v) {
            this.clickListener.onRemoveButtonClicked(getAdapterPosition());
        }

        /**
         * Selections are forwarded with the row's position; the phone callback built in
         * onCreateViewHolder writes them only into items whose rowType is PHONE.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            this.itemSelectedListener.onItemSelected(getAdapterPosition(), this.spinnerList.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }

        public interface ClickListener {

            void onRemoveButtonClicked(int position);
        }

        public interface SelectionListener {

            void onItemSelected(int position, ContactEditSpinnerItem spinnerItem);

        }
    }

    /**
     * Postal address row: five text fields, each with its own watcher, plus a label spinner and a
     * remove button.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener {

        public ImageView removeButton;
        public EditText streetAddressEditText;
        public EditText cityEditText;
        public EditText stateEditText;
        public EditText zipCodeEditText;
        public EditText countryEditText;
        public ContactEditCustomSpinner spinner;
        public ArrayAdapter<ContactEditSpinnerItem> spinnerAdapter;
        public ContactEditFieldTextWatcher streetAddressTextWatcher;
        public ContactEditFieldTextWatcher cityTextWatcher;
        public ContactEditFieldTextWatcher stateTextWatcher;
        public ContactEditFieldTextWatcher zipCodeTextWatcher;
        /**
         * countyTextWatcher is the watcher attached to countryEditText.
         */
        public ContactEditFieldTextWatcher countyTextWatcher;
        public ArrayList<ContactEditSpinnerItem> spinnerList;
        public ClickListener clickListener;
        public SelectionListener itemSelectedListener;

        public AddressViewHolder(Context context, View view, ClickListener clickListener, View.OnFocusChangeListener onFocusChangeListener, SelectionListener itemSelectedListener, Typeface regularTypeface, Typeface hintTypeface) {
            super(view);

            this.clickListener = clickListener;

            this.removeButton = (ImageView) view.findViewById(R.id.contact_edit_delete_button);
            this.streetAddressEditText = (EditText) view.findViewById(R.id.contact_edit_street_address_edit_text);
            this.cityEditText = (EditText) view.findViewById(R.id.contact_edit_city_edit_text);
            this.stateEditText = (EditText) view.findViewById(R.id.contact_edit_state_edit_text);
            this.zipCodeEditText = (EditText) view.findViewById(R.id.contact_edit_zip_code_edit_text);
            this.countryEditText = (EditText) view.findViewById(R.id.contact_edit_country_edit_text);

            this.spinner = (ContactEditCustomSpinner) view.findViewById(R.id.contact_edit_label_spinner);
            this.itemSelectedListener = itemSelectedListener;

            this.spinnerList = new ArrayList<>();

            this.streetAddressTextWatcher = new ContactEditFieldTextWatcher(this.streetAddressEditText, regularTypeface, hintTypeface);
            this.cityTextWatcher = new ContactEditFieldTextWatcher(this.cityEditText, regularTypeface, hintTypeface);
            this.stateTextWatcher = new ContactEditFieldTextWatcher(this.stateEditText, regularTypeface, hintTypeface);
            this.zipCodeTextWatcher = new ContactEditFieldTextWatcher(this.zipCodeEditText, regularTypeface, hintTypeface);
            this.countyTextWatcher = new ContactEditFieldTextWatcher(this.countryEditText, regularTypeface, hintTypeface);

            this.streetAddressEditText.addTextChangedListener(this.streetAddressTextWatcher);
            this.cityEditText.addTextChangedListener(this.cityTextWatcher);
            this.stateEditText.addTextChangedListener(this.stateTextWatcher);
            this.zipCodeEditText.addTextChangedListener(this.zipCodeTextWatcher);
            this.countryEditText.addTextChangedListener(this.countyTextWatcher);

            this.streetAddressEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.cityEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.stateEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.zipCodeEditText.setOnFocusChangeListener(onFocusChangeListener);
            this.countryEditText.setOnFocusChangeListener(onFocusChangeListener);

            // The spinner adapter is built over spinnerList, which was created above. The list
            // starts empty and is filled by bindAddressViewHolder.
            this.spinnerAdapter = new ArrayAdapter<>(context, R.layout.aa_contact_edit_spinner_item, this.spinnerList);
            this.spinnerAdapter.setDropDownViewResource(R.layout.aa_contact_edit_spinner_dropdown_item);

            this.spinner.setAdapter(this.spinnerAdapter);
            this.spinner.setOnItemSelectedListener(this);

            this.removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.clickListener.onRemoveButtonClicked(getAdapterPosition());
        }

        /**
         * The address callback built in onCreateViewHolder copies the chosen label and fieldType
         * into the ContactEditAddressItem at this position.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            this.itemSelectedListener.onItemSelected(getAdapterPosition(), this.spinnerList.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }

        public interface ClickListener {

            void onRemoveButtonClicked(int position);
        }

        public interface SelectionListener {

            void onItemSelected(int position, ContactEditSpinnerItem spinnerItem);

        }
    }

    /**
     * Maps the item's rowType to a view type. A null rowType means a section heading, EMAIL and
     * EVENT share the labeled layout, and anything the switch does not list falls through to
     * VIEW_TYPE_DEFAULT. For example, an item with rowType EVENT yields 4, and one with rowType
     * NOTE yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        ROW_TYPE type = this.itemList.get(position).rowType;

        // Section items are recognised by having no rowType. Checking for null first also keeps
        // the enum switch below from throwing a NullPointerException on them.
        if (type == null) {
            return VIEW_TYPE_SECTION;
        }
        switch (type) {
            case HEADER: return VIEW_TYPE_HEADER;
            case PHONE: return VIEW_TYPE_PHONE;
            case ADDRESS: return VIEW_TYPE_ADDRESS;
            case EMAIL: return VIEW_TYPE_LABELED;
            case EVENT: return VIEW_TYPE_LABELED;
            case ROOT_SECTION: return VIEW_TYPE_ROOT;
        }

        return VIEW_TYPE_DEFAULT;
    }

    /**
     * The row count is simply the size of the current list. setItemList does not notify, so a new
     * count only takes effect after the caller notifies the RecyclerView.
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Inflates the layout that matches the view type, with parent supplying layout params but
     * without attaching (false). It then builds the holder with callbacks that capture this
     * adapter. Those callbacks look up itemList and contactEditController when they fire, not now.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_HEADER) {
            View header_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_header_item, parent, false);
            viewHolder = new HeaderViewHolder(header_item);
        } else if (viewType == VIEW_TYPE_SECTION) {
            View section_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_section_item, parent, false);
            // The controller's setPromptCancelDialog(true) runs first, so the flag is already set
            // when onSectionAddButtonClicked handles the section.
            viewHolder = new SectionViewHolder(section_item, position -> {
                contactEditController.setPromptCancelDialog(true);

                // Casts the item at the clicked position to ContactEditSectionItem. This relies on
                // items with a null rowType being ContactEditSectionItem instances.
                contactEditController.onSectionAddButtonClicked(position, (ContactEditSectionItem) itemList.get(position));

            });
        } else if (viewType == VIEW_TYPE_ADDRESS) {
            View row_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_address_item, parent, false);
            // Remove clicks go straight to onFieldRemoveButtonClicked. The selection callback
            // copies the chosen entry's label and fieldType into the address item. If the item at
            // that position is no longer an ADDRESS row, it changes nothing.
            viewHolder = new AddressViewHolder(this.context, row_item, position -> contactEditController.onFieldRemoveButtonClicked(position), onFocusChangeListener, (position, spinnerItem) -> {
                ContactEditListItem item = itemList.get(position);

                if (item.rowType == ROW_TYPE.ADDRESS) {
                    ContactEditAddressItem address = (ContactEditAddressItem) item;
                    address.label = spinnerItem.label;
                    address.fieldType = spinnerItem.fieldType;
                }
            }, this.regularTypeface, this.hintTypeface);
        } else if(viewType == VIEW_TYPE_PHONE) {
            View row_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_phone_item, parent, false);
            // Same pattern as the address row: a selection is written back only when the item at
            // the position still has rowType PHONE.
            viewHolder = new PhoneViewHolder(this.context, row_item, position -> contactEditController.onFieldRemoveButtonClicked(position), onFocusChangeListener, (position, spinnerItem) -> {
                ContactEditListItem item = itemList.get(position);

                if (item.rowType == ROW_TYPE.PHONE) {
                    ContactEditPhoneItem phone = (ContactEditPhoneItem) item;
                    phone.label = spinnerItem.label;
                    phone.fieldType = spinnerItem.fieldType;
                }
            }, this.regularTypeface, this.hintTypeface);
        } else if (viewType ==  VIEW_TYPE_LABELED) {
            View row_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_labeled_item, parent, false);
            // Labeled rows hold EMAIL or EVENT items, so the selection callback checks rowType and
            // writes label and fieldType into whichever item type it finds. It also handles PHONE
            // items, and leaves any other rowType untouched.
            viewHolder = new LabeledViewHolder(this.context, row_item, position -> contactEditController.onFieldRemoveButtonClicked(position), onFocusChangeListener, (position, spinnerItem) -> {
                ContactEditListItem item = itemList.get(position);

                if (item.rowType == ROW_TYPE.PHONE) {
                    ContactEditPhoneItem phone = (ContactEditPhoneItem) item;
                    phone.label = spinnerItem.label;
                    phone.fieldType = spinnerItem.fieldType;
                } else if (item.rowType == ROW_TYPE.EVENT) {
                    ContactEditEventItem event = (ContactEditEventItem) item;
                    event.label = spinnerItem.label;
                    event.fieldType = spinnerItem.fieldType;
                } else if (item.rowType == ROW_TYPE.EMAIL) {
                    ContactEditEmailItem email = (ContactEditEmailItem) item;
                    email.label = spinnerItem.label;
                    email.fieldType = spinnerItem.fieldType;
                }
            }, this.regularTypeface, this.hintTypeface);
        } else if (viewType == VIEW_TYPE_ROOT) {
            View row_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_root_section_item, parent, false);
            // The root holder's listener is built from the first list entry, cast to
            // ContactEditRootSectionItem, and from the controller value current at creation time.
            // So the root item must sit at index 0 whenever this row is created.
            viewHolder = new RootSectionViewHolder(row_item, new RootSectionClickListener((ContactEditRootSectionItem) this.itemList.get(0), this.contactEditController), this.onFocusChangeListener, this.regularTypeface, this.hintTypeface);
        } else {
            View default_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_default_item, parent, false);
            // The default row's remove button shares the same controller callback as the phone,
            // address and labeled rows.
            viewHolder = new DefaultViewHolder(default_item, position -> contactEditController.onFieldRemoveButtonClicked(position), onFocusChangeListener, this.regularTypeface, this.hintTypeface);
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder's class and casts the item to the type that holder expects. The
     * seven holder classes do not extend one another, so the order of the instanceof checks does
     * not change the result.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ContactEditListItem item = itemList.get(position);

            if (holder instanceof HeaderViewHolder) {
                bindHeaderViewHolder((HeaderViewHolder) holder, (ContactEditHeaderItem) item);
            } else if (holder instanceof SectionViewHolder) {
                bindSectionViewHolder((SectionViewHolder) holder, (ContactEditSectionItem) item);
            }  else if (holder instanceof RootSectionViewHolder) {
                bindRootSectionViewHolder((RootSectionViewHolder) holder, (ContactEditRootSectionItem) item);
            } else if (holder instanceof LabeledViewHolder) {
                bindLabeledViewHolder((LabeledViewHolder) holder, item);
            } else if (holder instanceof PhoneViewHolder) {
                bindPhoneViewHolder((PhoneViewHolder) holder, item);
            } else if (holder instanceof AddressViewHolder) {
                bindAddressViewHolder((AddressViewHolder) holder, (ContactEditAddressItem) item);
            } else if (holder instanceof DefaultViewHolder) {
                bindDefaultViewHolder((DefaultViewHolder) holder, item);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, for example a ClassCastException when the
            // item at this position does not match the holder. The row then keeps whatever values
            // were set before the failure.
            Log.printStackTrace(e);
        }
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, ContactEditHeaderItem item) {
        holder.title.setText(item.title);
    }

    private void bindSectionViewHolder(SectionViewHolder holder, ContactEditSectionItem item) {
        holder.title.setText(item.title);
    }

    /**
     * Points all eight watchers at this item first. The setText calls below fire those watchers,
     * so they act on this item rather than on the one a recycled holder last showed.
     */
    private void bindRootSectionViewHolder(RootSectionViewHolder holder, ContactEditRootSectionItem item) {
        holder.fullNameTextWatcher.setContactEditListItem(item);
        holder.companyTextWatcher.setContactEditListItem(item);
        holder.positionTextWatcher.setContactEditListItem(item);
        holder.namePrefixTextWatcher.setContactEditListItem(item);
        holder.firstNameTextWatcher.setContactEditListItem(item);
        holder.middleNameTextWatcher.setContactEditListItem(item);
        holder.lastNameTextWatcher.setContactEditListItem(item);
        holder.nameSuffixTextWatcher.setContactEditListItem(item);

        // A null thumbnail from the controller means there is no photo, so the add-photo drawable
        // and add text are shown. Otherwise the bitmap becomes the background and the text
        // switches to the edit wording.
        if (this.contactEditController.getRoundedCropThumbnail() == null) {
            holder.avatarEditionText.setText(this.context.getString(R.string.contact_edit_add_photo));
            holder.avatarButtonBackground.setImageDrawable(this.context.getDrawable(R.drawable.aa_avatar_add_photo));
        } else {
            holder.avatarButtonBackground.setImageBitmap(this.contactEditController.getRoundedCropThumbnail());
            holder.avatarEditionText.setText(this.context.getString(R.string.contact_edit_edit_photo));
        }

        // Only the full-name watcher gets this flag, and it is set right before the fields are
        // refilled from the item.
        holder.fullNameTextWatcher.setTextSetManually(true);

        holder.fullNameEditText.setText(item.fullName);
        holder.companyEditText.setText(item.company);
        holder.positionEditText.setText(item.position);
        holder.namePrefixEditText.setText(item.namePrefix);
        holder.firstNameEditText.setText(item.firstName);
        holder.middleNameEditText.setText(item.middleName);
        holder.lastNameEditText.setText(item.lastName);
        holder.nameSuffixEditText.setText(item.nameSuffix);

        // Expanded shows the five split name fields and hides the full-name field; collapsed does
        // the opposite. Alpha is reset together with visibility, so a recycled holder starts fully
        // opaque or fully transparent to match the flag, whatever alpha it was left at.
        if (item.isFullNameExpanded) {
            holder.fullNameEditText.setVisibility(View.GONE);
            holder.namePrefixEditText.setVisibility(View.VISIBLE);
            holder.firstNameEditText.setVisibility(View.VISIBLE);
            holder.middleNameEditText.setVisibility(View.VISIBLE);
            holder.lastNameEditText.setVisibility(View.VISIBLE);
            holder.nameSuffixEditText.setVisibility(View.VISIBLE);

            holder.namePrefixEditText.setAlpha(1f);
            holder.firstNameEditText.setAlpha(1f);
            holder.middleNameEditText.setAlpha(1f);
            holder.lastNameEditText.setAlpha(1f);
            holder.nameSuffixEditText.setAlpha(1f);
        } else {
            holder.fullNameEditText.setVisibility(View.VISIBLE);
            holder.namePrefixEditText.setVisibility(View.GONE);
            holder.firstNameEditText.setVisibility(View.GONE);
            holder.middleNameEditText.setVisibility(View.GONE);
            holder.lastNameEditText.setVisibility(View.GONE);
            holder.nameSuffixEditText.setVisibility(View.GONE);

            holder.namePrefixEditText.setAlpha(0f);
            holder.firstNameEditText.setAlpha(0f);
            holder.middleNameEditText.setAlpha(0f);
            holder.lastNameEditText.setAlpha(0f);
            holder.nameSuffixEditText.setAlpha(0f);
        }

        // hasFocus is a one-shot request. Focus goes to the full-name field and the flag is
        // cleared, so later rebinds of this row do not pull focus again.
        if (item.hasFocus) {
            holder.fullNameEditText.requestFocus();

            item.hasFocus = false;
        }
    }

    /**
     * For each handled rowType, sets the input type and hint before the text. Any rowType outside
     * the three cases only has its watcher pointed at the item; the field keeps its previous hint,
     * input type and text.
     */
    private void bindDefaultViewHolder(DefaultViewHolder holder, ContactEditListItem item) {
        holder.editTextWatcher.setContactEditListItem(item);

        switch (item.rowType) {
            case NOTE: {
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                holder.editText.setHint(R.string.contact_edit_note_hint);
                holder.editText.setText(((ContactEditNoteItem) item).note);
                break;
            }
            case EMAIL: {
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                holder.editText.setHint(R.string.contact_edit_email_hint);
                holder.editText.setText(((ContactEditEmailItem) item).email);
                break;
            }
            case WEBSITE: {
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                holder.editText.setHint(R.string.contact_edit_website_hint);
                holder.editText.setText(((ContactEditWebsiteItem) item).url);
                break;
            }
        }
    }

    /**
     * Each branch fills the text field, rebuilds the spinner entries for that kind of row, and
     * selects the entry whose label equals the item's label. The watcher is pointed at the item
     * before any setText, as in the other binders.
     */
    private void bindLabeledViewHolder(LabeledViewHolder holder, ContactEditListItem item) {
        holder.editTextWatcher.setContactEditListItem(item);

        if (item.rowType == ROW_TYPE.PHONE) {
            ContactEditPhoneItem phone = (ContactEditPhoneItem) item;

            holder.editText.setHint(R.string.contact_edit_phone_hint);
            holder.editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.editText.setText(phone.number);

            // phone type codes understood by ContactsDBHelper
            int[] fullList = new int[]{ ContactsCustomDBHandler.TYPE_DIRECT_LINE, ContactsCustomDBHandler.TYPE_MAIN_LINE, ContactsCustomDBHandler.TYPE_HOME, ContactsCustomDBHandler.TYPE_MOBILE, ContactsCustomDBHandler.TYPE_FAX, ContactsCustomDBHandler.TYPE_OTHER };
            // The shared spinnerList is rebuilt from scratch on each bind. The same holder can
            // have shown a different row kind before, such as an EVENT row with other labels than
            // an EMAIL row.
            holder.spinnerList.clear();
            for (int it : fullList) {
                ContactEditSpinnerItem spinnerItem = new ContactEditSpinnerItem();
                spinnerItem.fieldType = it;
                spinnerItem.label = ContactsDBHelper.getPhoneTypeStringFromInt(it);
                holder.spinnerList.add(spinnerItem);
            }

            // getIndexOfSpinnerItem compares display labels. An item is preselected only if its
            // label equals the string ContactsDBHelper returns for one of these codes; otherwise
            // -1 is passed to setSelection.
            holder.spinner.setSelection(this.getIndexOfSpinnerItem(holder.spinnerList, phone.label));
            holder.spinnerAdapter.notifyDataSetChanged();
        } else if (item.rowType == ROW_TYPE.EVENT) {
            ContactEditEventItem event = (ContactEditEventItem) item;

            holder.editText.setHint(R.string.contact_edit_event_hint);
            holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.editText.setText(event.date);

            // Event rows offer birthday, anniversary and other, using the platform Event type
            // codes, each labeled through getEventTypeStringFromInt.
            int[] fullList = new int[]{ Event.TYPE_BIRTHDAY, Event.TYPE_ANNIVERSARY, Event.TYPE_OTHER };
            holder.spinnerList.clear();
            for (int it : fullList) {
                ContactEditSpinnerItem spinnerItem = new ContactEditSpinnerItem();
                spinnerItem.fieldType = it;
                spinnerItem.label = ContactsDBHelper.getEventTypeStringFromInt(it);
                holder.spinnerList.add(spinnerItem);
            }

            holder.spinner.setSelection(this.getIndexOfSpinnerItem(holder.spinnerList, event.label));
            holder.spinnerAdapter.notifyDataSetChanged();
        } else if (item.rowType == ROW_TYPE.EMAIL) {
            ContactEditEmailItem email = (ContactEditEmailItem) item;

            holder.editText.setHint(R.string.contact_edit_email_hint);
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.editText.setText(email.email);

            // Email rows offer home, work and other, using the platform Email type codes, each
            // labeled through getEmailTypeStringFromInt.
            int[] fullList = new int[]{ Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER };
            holder.spinnerList.clear();
            for (int it : fullList) {
                ContactEditSpinnerItem spinnerItem = new ContactEditSpinnerItem();
                spinnerItem.fieldType = it;
                spinnerItem.label = ContactsDBHelper.getEmailTypeStringFromInt(it);
                holder.spinnerList.add(spinnerItem);
            }

            holder.spinner.setSelection(this.getIndexOfSpinnerItem(holder.spinnerList, email.label));
            holder.spinnerAdapter.notifyDataSetChanged();
        }

        // Same one-shot focus handling as the root row: the flag is consumed as soon as focus is
        // requested.
        if (item.hasFocus) {
            holder.editText.requestFocus();
            item.hasFocus = false;
        }
    }

    /**
     * Unlike bindLabeledViewHolder, this binder points the watcher at the item only inside the
     * PHONE branch. The hasFocus handling below runs whatever the rowType.
     */
    private void bindPhoneViewHolder(PhoneViewHolder holder, ContactEditListItem item) {
        if (item.rowType == ROW_TYPE.PHONE) {
            ContactEditPhoneItem phone = (ContactEditPhoneItem) item;

            holder.editText.setHint(R.string.contact_edit_phone_hint);
            holder.editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // The watcher is repointed after setInputType, which sets the field's previous text
            // again, and before setText, which fires both attached watchers.
            holder.phoneTextWatcher.setContactEditListItem(item);
            holder.editText.setText(phone.number);

            // phone type codes understood by ContactsDBHelper
            int[] fullList = new int[]{ ContactsCustomDBHandler.TYPE_DIRECT_LINE, ContactsCustomDBHandler.TYPE_MAIN_LINE, ContactsCustomDBHandler.TYPE_HOME, ContactsCustomDBHandler.TYPE_MOBILE, ContactsCustomDBHandler.TYPE_FAX, ContactsCustomDBHandler.TYPE_OTHER };
            holder.spinnerList.clear();
            for (int it : fullList) {
                ContactEditSpinnerItem spinnerItem = new ContactEditSpinnerItem();
                spinnerItem.fieldType = it;
                spinnerItem.label = ContactsDBHelper.getPhoneTypeStringFromInt(it);
                holder.spinnerList.add(spinnerItem);
            }

            // The six phone codes are rebuilt in the same fixed order on every bind, so the index
            // found here matches the entry shown by the spinner after the notify below.
            holder.spinner.setSelection(this.getIndexOfSpinnerItem(holder.spinnerList, phone.label));
            holder.spinnerAdapter.notifyDataSetChanged();
        }

        if (item.hasFocus) {
            holder.editText.requestFocus();
            item.hasFocus = false;
        }
    }

    /**
     * Points all five watchers at the item first. It then rebuilds the home, work and other label
     * list, selects the item's label, and only last fills the five fields, so the setText calls
     * fire watchers that already target this item.
     */
    private void bindAddressViewHolder(AddressViewHolder holder, ContactEditAddressItem item) {
        holder.streetAddressTextWatcher.setContactEditListItem(item);
        holder.cityTextWatcher.setContactEditListItem(item);
        holder.stateTextWatcher.setContactEditListItem(item);
        holder.zipCodeTextWatcher.setContactEditListItem(item);
        holder.countyTextWatcher.setContactEditListItem(item);

        int[] fullList = new int[]{ StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER };
        holder.spinnerList.clear();
        for (int it : fullList) {
            ContactEditSpinnerItem spinnerItem = new ContactEditSpinnerItem();
            spinnerItem.fieldType = it;
            spinnerItem.label = ContactsDBHelper.getAddressTypeStringFromInt(it);
            holder.spinnerList.add(spinnerItem);
        }

        // The selection is applied to the refilled spinnerList before notifyDataSetChanged tells
        // the adapter about it. A label that is not in the list gives -1.
        holder.spinner.setSelection(this.getIndexOfSpinnerItem(holder.spinnerList, item.label));
        holder.spinnerAdapter.notifyDataSetChanged();

        holder.streetAddressEditText.setText(item.streetAddress);
        holder.cityEditText.setText(item.city);
        holder.stateEditText.setText(item.state);
        holder.zipCodeEditText.setText(item.zipCode);
        holder.countryEditText.setText(item.country);
    }

    /**
     * Linear search by label that returns the index of the first match or -1. index is incremented
     * after every comparison, including the matching one, so on a hit it is one past the match.
     */
    private int getIndexOfSpinnerItem(ArrayList<ContactEditSpinnerItem> list, String targetLabel) {
        int index = 0;
        boolean found = false;

        Iterator<ContactEditSpinnerItem> iterator = list.iterator();

        while (iterator.hasNext() && !found) {
            ContactEditSpinnerItem item = iterator.next();

            found = item.label.equals(targetLabel);
            index++;
        }

        // For a list of Home, Work, Other and the target Work: the first pass leaves index 1 with
        // found false, and the second finds Work with index 2. The loop then stops and 1 is
        // returned. For the target Mobile, all three passes fail, index ends at 3 and -1 is
        // returned. An empty list or a null target also gives -1, since equals(null) is false.
        return found ? index - 1 : -1;
    }

    /**
     * Stores the caller's list itself, without copying it or notifying the RecyclerView. The
     * caller has to notify so that counts and view types are recomputed. The list's first entry
     * must be the root item before the root row is created.
     */
    public void setItemList(ArrayList<ContactEditListItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Needed before rows are bound or clicked. Root binding calls getRoundedCropThumbnail on the
     * controller, and the click and focus callbacks call into it.
     */
    public void setContactEditController(ContactEditController contactEditController) {
        this.contactEditController = contactEditController;
    }

    /**
     * Shared by every editable field in every holder. Gaining focus calls
     * setPromptCancelDialog(true) on the controller, while losing focus is only logged.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.add(TAG, ": onFocusChange: v=" + v + ", hasFocus=" + hasFocus);

            if (hasFocus) {
                contactEditController.setPromptCancelDialog(true);
            }
        }
    };
}
