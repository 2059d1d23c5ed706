/*
 * Renders a contact card as a RecyclerView list of section headers and typed contact fields, on
 * top of ContactCardGenericAdapter, which places its overlay header rows ahead of these items. A
 * caller supplies ContactCardItem rows through setFieldEntryList. getViewType maps each row to a
 * view-type constant, onCreateContentView inflates the matching layout and holder, and onBindView
 * casts the holder back and hands it to one bind method per field type. The bind methods fill in
 * text and attach click actions: maps for addresses, a browser for websites, an email chooser for
 * emails, and voice call, video call and messaging for phone numbers. Phone rows also ask the SDK
 * contact manager for video-calling state and in-call presence each time they are bound.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.UriFormat;
import oblafen.contacts.AddressEntry;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.EventEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.NoteEntry;
import oblafen.contacts.SipAddressEntry;
import oblafen.contacts.WebsiteEntry;
import oblafen.contacts.db.ContactsCustomDBHandler;
import oblafen.uce.Capability;
import oblafen.uce.VideoCallingState;

/*
 * This is an overridden implementation of the generic contact card adapter
 * it contains the logic for rendering contact card components
 */
public class ContactCardAdapter extends ContactCardGenericAdapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the root entry in setContactCardEntry; it selects which numbering scheme
     * getIconForNumberType reads the phone type in, platform constants or ContactsCustomDBHandler
     * constants.
     */
    private boolean isCustomContact;
    /**
     * Content rows in display order, without the base class's overlay headers; positions passed to
     * getViewType and onBindView index straight into this list.
     */
    private ArrayList<ContactCardItem> itemList;
    /**
     * Within this class it is read only once, in setContactCardEntry, to derive isCustomContact.
     */
    private ContactCardEntry contactCardEntry;
    /**
     * Kept for resource lookups and for starting activities from click handlers, because the base
     * constructor ignores the context it is given.
     */
    private Context context;

    /**
     * Starts with an empty list so getCount returns 0, rather than failing, before any data is
     * set.
     */
    public ContactCardAdapter(Context context) {
        super(context);
        this.context = context;
        itemList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * to it appear at the next refresh; notifyDataSetChanged rebinds every row.
     */
    public void setFieldEntryList(ArrayList<ContactCardItem> list) {
        itemList = list;
        notifyDataSetChanged();

    }

    /**
     * Needs a non-null entry with a root entry. It does not trigger a refresh, so call it before
     * setFieldEntryList when the custom-contact flag must be in place for the next bind.
     */
    public void setContactCardEntry(ContactCardEntry contactCardEntry) {
        this.contactCardEntry = contactCardEntry;
        isCustomContact = contactCardEntry.getRootEntry().isCustomContactEntry;
    }

    /**
     * Swaps in a new empty list without notifying the RecyclerView; rows already on screen stay
     * until something else triggers a refresh.
     */
    public void clearFieldEntryList() {
        itemList = new ArrayList<>();

    }

    /**
     * One row of the contact card: either a section header or a field entry.
     */
    public static class ContactCardItem implements Serializable {
        public FieldEntry fieldEntry;
        public boolean isHeader;
        public FieldEntry.HEADER_TYPE headerType;

    }

    @Override
    public int getCount() {
        // Content count only; the base getItemCount adds the overlay headers to this and uses it
        // to toggle the empty view.
        return itemList.size();
    }

    @Override
    public int getViewType(int position) {
        // The position here is already shifted past the overlay headers by the base
        // getItemViewType.
        ContactCardItem item = itemList.get(position);

        // Check if the item is header wrapper object.
        if (item.isHeader) {
            return VIEW_TYPE_BODY_HEADER;
        }

        // Extract the item type
        FieldEntry.FIELD_ENTRY_TYPE type = item.fieldEntry.fieldType;


        // Each field type gets its own view-type constant so that onCreateContentView and
        // onBindView agree on the holder class. For example, an EmailEntry row yields
        // VIEW_TYPE_BODY_EMAIL, which creates an EmailViewHolder, which bindEmailEntry then
        // receives.
        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
            return VIEW_TYPE_BODY_EMAIL;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
            return VIEW_TYPE_BODY_PHONE;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
            return VIEW_TYPE_BODY_ADDRESS;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE) {
            return VIEW_TYPE_BODY_SIP;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
            return VIEW_TYPE_BODY_WEBSITE;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
            return VIEW_TYPE_BODY_EVENT;
        }

        if (type == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
            return VIEW_TYPE_BODY_NOTE;
        }

        // Field types not matched above fall back to the plain item type.
        return VIEW_TYPE_BODY_ITEM;
    }

    // Create the views.
    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        //body header
        if (viewType == VIEW_TYPE_BODY_HEADER) {
            // Every layout is inflated with attachToRoot false, because the RecyclerView attaches
            // the returned view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_list_item_header, parent, false);
            return new HeaderViewHolder(view);
        }

        //phone items
        if (viewType == VIEW_TYPE_BODY_PHONE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_phone_item, parent, false);
            return new PhoneViewHolder(view);
        }

        //email items
        if (viewType == VIEW_TYPE_BODY_EMAIL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_email_item, parent, false);
            return new EmailViewHolder(view);
        }

        //sip
        if (viewType == VIEW_TYPE_BODY_SIP) {
            // SIP, website, event and note rows all share the generic label-plus-content layout
            // and GenericViewHolder; only their bind methods differ.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_generic_item, parent, false);
            return new GenericViewHolder(view);
        }

        //url
        if (viewType == VIEW_TYPE_BODY_WEBSITE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_generic_item, parent, false);
            return new GenericViewHolder(view);
        }

        //event
        if (viewType == VIEW_TYPE_BODY_EVENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_generic_item, parent, false);
            return new GenericViewHolder(view);
        }

        //note
        if (viewType == VIEW_TYPE_BODY_NOTE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_generic_item, parent, false);
            return new GenericViewHolder(view);
        }

        //address
        if (viewType == VIEW_TYPE_BODY_ADDRESS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aa_contact_card_address_item, parent, false);
            return new AddressViewHolder(view);
        }

        // View types without a branch here get no holder.
        return null;
    }

    /**
     * Each branch casts both the entry and the holder. The casts hold only while getViewType and
     * onCreateContentView keep the same type-to-holder mapping; a mismatch throws
     * ClassCastException, which is caught below, so the row is simply left unbound.
     */
    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, int position) {

        try {

            // The position has already had the overlay header count subtracted by the base
            // onBindViewHolder.
            ContactCardItem cardViewItem = itemList.get(position);

            //if header show only title
            if (cardViewItem.isHeader) {

                // Header rows were given a HeaderViewHolder because getViewType checks isHeader
                // before it looks at the field entry.
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

                headerViewHolder.title.setText(getHeaderTitle(cardViewItem.headerType));

            } else {

                FieldEntry fieldEntry = cardViewItem.fieldEntry;
                // A non-header row without an entry is left as inflated, with no text set.
                if (fieldEntry == null) {
                    return;
                }

                // Field types without a branch here, such as the ones mapped to
                // VIEW_TYPE_BODY_ITEM, are not bound.
                if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
                    bindPhoneEntry((ContactPhoneEntry) cardViewItem.fieldEntry, (PhoneViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
                    bindEmailEntry((EmailEntry) cardViewItem.fieldEntry, (EmailViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
                    bindAddressEntry((AddressEntry) cardViewItem.fieldEntry, (AddressViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE) {
                    bindSIPEntry((SipAddressEntry) cardViewItem.fieldEntry, (GenericViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
                    bindWebsiteEntry((WebsiteEntry) cardViewItem.fieldEntry, (GenericViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
                    bindNoteEntry((NoteEntry) cardViewItem.fieldEntry, (GenericViewHolder) viewHolder);
                } else if (cardViewItem.fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
                    bindEventEntry((EventEntry) cardViewItem.fieldEntry, (GenericViewHolder) viewHolder);
                }
            }
        } catch (Exception e) {
            // Any failure while binding, including a bad cast or a null field inside an entry, is
            // logged and swallowed, so a single bad row does not stop the list from rendering.
            Log.printStackTrace(e);
        }
    }

    /**
     * The label comes from a fixed string resource, while the content shows the note text as
     * stored.
     */
    private void bindNoteEntry(final NoteEntry noteEntry, GenericViewHolder holder) {
        // set note label.
        holder.label.setText(R.string.contact_card_note_label);

        // set note on generic card view.
        holder.content.setText(noteEntry.note);
    }


    /**
     * Shows the type label followed by a colon, then the address across up to three lines with the
     * first line bold, grey and 10% larger. Tapping the row opens a maps search.
     */
    private void bindAddressEntry(final AddressEntry addressEntry, AddressViewHolder holder) {
        // Hide the address label content until the content is processed.
        holder.addressContent.setVisibility(View.GONE);
        // Extract the address part and concatenate last 3 parts
        // Parts of the address may not exist if they are null.
        String extractedAddress = "";
        // The limit of -1 keeps trailing empty parts, so an address that ends in blank fields
        // still reaches seven parts and takes the structured branch.
        String[] addressPart = addressEntry.address.split(";", -1);

        // With seven or more parts, parts 2 to 6 are joined as "p2, p3;p4, p5;p6". For example
        // "a;b;12 Main St;Apt 4;Springfield;IL;62701" becomes "12 Main St, Apt 4;Springfield,
        // IL;62701". Parts 0 and 1, and any part past 6, are dropped.
        if (addressPart.length >= 7) {
            extractedAddress += addressPart[2];
            // The comma goes in only when the next part has text, so an empty part 3 leaves just
            // "12 Main St" on the first line.
            if (!TextUtils.isEmpty(addressPart[3]))
                extractedAddress += ", ";
            extractedAddress += addressPart[3];
            extractedAddress += ";";
            extractedAddress += addressPart[4];
            if (!TextUtils.isEmpty(addressPart[5]))
                extractedAddress += ", ";
            extractedAddress += addressPart[5];
            extractedAddress += ";";
            extractedAddress += addressPart[6];
        } else {
            // Addresses with fewer than seven parts are shown as stored, with each ';' still
            // turned into a line break below.
            extractedAddress = addressEntry.address;
        }

        // The first segment before ';' sets how many characters the emphasis spans cover. In the
        // example above it is "12 Main St, Apt 4", so the first 17 characters are styled.
        String firstLine = extractedAddress.split(";", -1)[0];
        //Process the string to get rid of ";" as well as extra whitespace.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(extractedAddress.replace(';', '\n').trim());
        // Resources.getColor without a theme is used here, unlike the ContextCompat.getColor calls
        // in bindPhoneEntry.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.grey_button));
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
        // All three spans share the same range, so the whole first line gets colour, weight and
        // size together, and the lines after it keep the TextView's default style.
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(boldStyleSpan, 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(relativeSizeSpan, 0, firstLine.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Set the type of the address.
        holder.type.setText(addressEntry.addressLabel + ":");

        // Set the content of the address and show the label.
        holder.addressContent.setText(spannableStringBuilder);
        // The content is set before it is shown again, so a recycled row never flashes the
        // previous address.
        holder.addressContent.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            //open in maps.
            Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(addressEntry.address.replace(';', ' ')));
            Intent intent = new Intent(Intent.ACTION_VIEW, location);
            // Restricting the intent to one package means no other maps app is offered.
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        });
    }

    /**
     * The start date is shown as the stored string, with no date formatting.
     */
    private void bindEventEntry(final EventEntry eventEntry, GenericViewHolder holder) {
        holder.label.setText(eventEntry.eventLabel);
        holder.content.setText(eventEntry.startDate);
    }

    /**
     * The URL is underlined over its full length to mark it as tappable, and only the content
     * TextView, not the whole row, opens it.
     */
    private void bindWebsiteEntry(final WebsiteEntry websiteEntry, GenericViewHolder holder) {
        SpannableString content = new SpannableString(websiteEntry.url);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        // Set the label and content for the website
        holder.label.setText(R.string.contact_card_website_label);
        holder.content.setText(content);

        // open the website in a browser.
        holder.content.setOnClickListener(view -> {
            String url = websiteEntry.url;

            if (!url.contains("http")) {
                url = "https://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        });
    }

    /**
     * Label from a fixed resource; content is the SIP address as stored, with no click action.
     */
    private void bindSIPEntry(final SipAddressEntry sipAddressEntry, GenericViewHolder genericViewHolder) {
        // Set the label and content for sip address
        genericViewHolder.label.setText(R.string.contact_card_sip_label);
        genericViewHolder.content.setText(sipAddressEntry.sipAddress);
    }


    /**
     * Underlines the address and makes only the content TextView start an email.
     */
    private void bindEmailEntry(final EmailEntry emailEntry, EmailViewHolder emailViewHolder) {

        SpannableString content = new SpannableString(emailEntry.email);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        // Set the type of the address and the email address
        emailViewHolder.type.setText(emailEntry.emailLabel + ":");
        emailViewHolder.content.setText(content);

        // Start the mail intent
        emailViewHolder.content.setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI built by Uri.fromParts limits the offered apps to
            // ones that handle mailto, and the chooser lets the user pick one each time.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", emailEntry.email, null));
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.contact_card_email_chooser)));
        });
    }


    /**
     * Binds the number, its type label, the presence styling, the video button state and four
     * click actions. The SDK is queried on every bind, so the state follows the latest capability
     * data whenever the row is redrawn.
     */
    private void bindPhoneEntry(final ContactPhoneEntry phoneEntry, PhoneViewHolder phoneViewHolder) {

        // The capabilities URI is built once from the normalized number and stored on the entry,
        // so later binds of the same entry reuse it.
        if (phoneEntry.remoteUri == null) {
            phoneEntry.remoteUri = VerizonSDK.getInstance().getContactManager().formatUriFromPhoneNumber(phoneEntry.normalizedNumber, UriFormat.CAPABILITIES);
        }

        //show video call button only if video call capabilities exists.
        if (phoneEntry.remoteUri != null) {
            // Video calling state is looked up only when a URI exists. AVAILABLE shows an enabled
            // button, CAPABLE shows it disabled, and any other state hides it.
            VideoCallingState state = VerizonSDK.getInstance().getContactManager().getVideoCallingServiceState(phoneEntry.normalizedNumber);
            if (state == VideoCallingState.VIDEO_CALL_AVAILABLE) {
                //enable button
                phoneViewHolder.videoButton.setVisibility(View.VISIBLE);
                phoneViewHolder.videoButton.setEnabled(true);
            } else if (state == VideoCallingState.VIDEO_CALL_CAPABLE) {
                //show the button disabled
                phoneViewHolder.videoButton.setVisibility(View.VISIBLE);
                phoneViewHolder.videoButton.setEnabled(false);
            } else {
                //fallback: hide the button
                phoneViewHolder.videoButton.setVisibility(View.GONE);
            }
        }

        // On clicking of the phone number, start a voice call
        phoneViewHolder.number.setOnClickListener(view -> CallHelper.createNewVoiceCall(context, phoneEntry));

        // On clicking of the call button, start a voice call
        phoneViewHolder.callButton.setOnClickListener(view -> CallHelper.createNewVoiceCall(context, phoneEntry));

        //message button
        phoneViewHolder.messageButton.setOnClickListener(v -> {
            // The delays in this handler order the fragment transitions so that each hide happens
            // before the next transition starts.
            HomeFragmentsViewsController viewInstance = HomeFragmentsViewsController.getInstance();
            //in multi-pane mode hide the contact card first.
            int delay = 0;
            // Created inside the click handler, so it posts to the thread the click runs on.
            Handler mainHandler = new Handler();
            if (UICommons.isMultiPaneMode(context)) {
                // In multi-pane mode the contact card is hidden at once, and every later step
                // waits 400 ms more.
                delay += 400;
                viewInstance.hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), true);
            }
            // hide messaging if visible
            if (viewInstance.getFragmentController().isFragmentVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name())) {
                // The open messaging view is hidden after the delay so far, and the new one waits
                // a further 400 ms. For example, in multi-pane mode with messaging open, the card
                // is hidden at 0 ms, messaging is hidden at 400 ms and shown again at 800 ms; in
                // single-pane mode with messaging closed, it is shown at 0 ms.
                mainHandler.postDelayed(() -> viewInstance.hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), true), delay);
                delay += 400;
            }

            // Even with no delay this is posted, so it runs after the current click handling
            // returns.
            mainHandler.postDelayed(() -> {
                // The bundle is built from the phone entry when the post runs, and messaging is
                // shown with it.
                Bundle messagingArgs = MessagingFragment.getMessagingDisplayModeBundle(phoneEntry);
                viewInstance.showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), messagingArgs, true);
            }, delay);

        });

        // On clicking of the video button, start a video call
        phoneViewHolder.videoButton.setOnClickListener(view -> CallHelper.createNewVideoCall(context, phoneEntry));

        // Set the phone number for the item
        phoneViewHolder.number.setText(phoneEntry.numberFormatted);
        // Add line under the phone number so it can be differentiated as a call button.
        phoneViewHolder.number.setPaintFlags(phoneViewHolder.number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Add in the icon for incall presence
        // Show the presence description only when the presence is activated
        if (VerizonSDK.getInstance().getContactManager().hasServiceCap(phoneEntry.normalizedNumber, Capability.IN_CALL_PRESENCE_STATE)) {
            // Both branches set the visibility, the colour filter and the background, so a
            // recycled row never keeps the previous number's presence styling.
            phoneViewHolder.presenceDescriptionText.setVisibility(View.VISIBLE);
            phoneViewHolder.presenceDescriptionText.setText(context.getString(R.string.contact_card_in_call_presence_description));
            phoneViewHolder.phoneIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            phoneViewHolder.phoneIcon.setBackgroundResource(R.drawable.aa_circle_shape);
        } else {
            phoneViewHolder.presenceDescriptionText.setVisibility(View.GONE);
            phoneViewHolder.phoneIcon.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
            phoneViewHolder.phoneIcon.setBackgroundResource(R.color.transparent);
        }

        // Set the type of phone number the item is.
        // Values 101-106 are app-defined number types.
        switch (phoneEntry.numberType) {
            // Platform and ContactsCustomDBHandler constants for the same meaning share one label,
            // so custom and device contacts read alike.
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsCustomDBHandler.TYPE_HOME:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            // Work mobile and work pager numbers are labelled as work rather than mobile or pager.
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
            case ContactsCustomDBHandler.TYPE_WORK:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_work);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            case ContactsCustomDBHandler.TYPE_MOBILE:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_mobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
            case ContactsCustomDBHandler.TYPE_MAIN_LINE:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_main_line);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsCustomDBHandler.TYPE_FAX:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_fax);
                break;
            // Other fax, pager and MMS numbers share the generic "other" label.
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_other);
                break;
            case ContactsCustomDBHandler.TYPE_DIRECT_LINE:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_direct_line);
                break;
            // Any type not listed, including custom and callback types, is shown as "other".
            default:
                phoneViewHolder.type.setText(R.string.contact_card_phone_type_other);
                return;
        }

    }

    /**
     * Maps a phone type to a drawable, reading the value as a ContactsCustomDBHandler type for
     * custom contacts and as a platform type otherwise.
     */
    private int getIconForNumberType(int phoneNumberType) {
        if (isCustomContact) {
            // app-defined number types of custom contacts
            switch (phoneNumberType) {
                // Direct line and main line share the work icon. For example, a custom contact's
                // TYPE_MAIN_LINE gives aa_contact_card_work.
                case ContactsCustomDBHandler.TYPE_DIRECT_LINE:
                case ContactsCustomDBHandler.TYPE_MAIN_LINE:
                case ContactsCustomDBHandler.TYPE_WORK:
                    return R.drawable.aa_contact_card_work;
                case ContactsCustomDBHandler.TYPE_HOME:
                    return R.drawable.aa_contact_card_home;
                case ContactsCustomDBHandler.TYPE_FAX:
                    return R.drawable.aa_contact_card_fax;
            }
        } else {
            switch (phoneNumberType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    return R.drawable.aa_contact_card_home;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    return R.drawable.aa_contact_card_work;
            }
        }
        // Every type without a match in the chosen scheme, mobile included, ends up with the
        // mobile icon.
        return R.drawable.aa_contact_card_mobile;
    }


    /**
     * Only HEADER_WORK has a title. Any other header type returns null, and TextView.setText shows
     * null as empty text.
     */
    private String getHeaderTitle(FieldEntry.HEADER_TYPE headerType) {
        String _title = null;
        switch (headerType) {
            case HEADER_WORK:
                _title = context.getString(R.string.contact_card_header_work);
                break;
        }
        return _title;
    }

    /*
     * This class holds the views of a phone item of the contact card.
     * */
    public class PhoneViewHolder extends RecyclerView.ViewHolder
    {
        public TextView number;
        public TextView type;
        public ImageView primaryIcon;
        public ImageView callButton;
        public ImageView videoButton;
        public ImageView messageButton;
        public ImageView phoneIcon;
        public TextView presenceDescriptionText;

        /**
         * Looks up every child view once, so binding never searches the view tree. An exception
         * during lookup is logged, and the fields not yet assigned stay null.
         */
        public PhoneViewHolder(View itemView) {
            super(itemView);

            try {
                type = (TextView) itemView.findViewById(R.id.contact_card_phone_item_type_label);
                number = (TextView) itemView.findViewById(R.id.contact_card_phone_item_number);
                messageButton = (ImageView) itemView.findViewById(R.id.contact_card_phone_item_message_button);
                callButton = (ImageView) itemView.findViewById(R.id.contact_card_phone_item_call_button);
                videoButton = (ImageView) itemView.findViewById(R.id.contact_card_phone_item_video_button);
                phoneIcon = (ImageView) itemView.findViewById(R.id.contact_card_phone_item_type_icon);
                primaryIcon = (ImageView) itemView.findViewById(R.id.contact_card_phone_item_primary_icon);
                presenceDescriptionText = (TextView) itemView.findViewById(R.id.contact_card_phone_item_presence_description);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }
    /*
     * This class holds the views of an email item of the contact card.
     * */
    public class EmailViewHolder extends RecyclerView.ViewHolder
    {
        public TextView content;
        public TextView type;

        /**
         * Keeps the type label and the address view, which bindEmailEntry fills in.
         */
        public EmailViewHolder(View itemView) {
            super(itemView);

            try {
                type = (TextView) itemView.findViewById(R.id.contact_card_email_item_type_label);
                content = (TextView) itemView.findViewById(R.id.contact_card_email_item_content);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /*
     * This class holds the views of an address item of the contact card.
     * */
    public class AddressViewHolder extends RecyclerView.ViewHolder
    {
        public TextView type;
        public TextView addressContent;

        /**
         * Holds the two TextViews that bindAddressEntry fills in; it hides and then re-shows
         * addressContent on each bind.
         */
        public AddressViewHolder(View itemView)
        {
            super(itemView);
            try {
                type = (TextView) itemView.findViewById(R.id.contact_card_address_type);
                addressContent = (TextView) itemView.findViewById(R.id.contact_card_address_content);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /*
     * This class holds the title view of a header of the contact card.
     * */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // Unlike the other holders, this lookup is not wrapped in a try block, so a failure
            // here reaches the caller.
            title = (TextView) itemView.findViewById(R.id.contact_card_header_title);
        }
    }

    /*
     * This class holds the views of generic items of the contact card like sip address,website etc.
     * */
    public class GenericViewHolder extends RecyclerView.ViewHolder
    {

        public TextView content;
        public TextView label;

        /**
         * Shared by SIP, website, event and note rows, so each bind method must set both label and
         * content, or a recycled row keeps the text of a different field type.
         */
        public GenericViewHolder(View itemView)
        {
            super(itemView);

            try {
                content = (TextView) itemView.findViewById(R.id.contact_card_generic_item_content);
                label = (TextView) itemView.findViewById(R.id.contact_card_generic_item_label);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }
}
