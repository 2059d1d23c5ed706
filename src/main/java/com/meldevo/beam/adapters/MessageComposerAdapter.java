/*
 * Backs the recipient-search dropdown of the message composer. Rows are drawn from the search list
 * that MessagingController holds, and that list is read again on every call, so the row count
 * follows it. When the list is empty, a single disabled placeholder row is shown. Tapping a row
 * either adds that contact as a token in the token view or runs the row's action (call, voicemail
 * or add to contacts). The token view is held weakly and is also the target of clearEnteredText,
 * which rebuilds its tokens before the add-to-contacts flow starts.
 */
package com.meldevo.beam.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.ContactPickerTokenView;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactSearchEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class MessageComposerAdapter extends BaseAdapter {

    private static final String TAG = "MessageComposerAdapter";

    private final Activity activity;
    private LayoutInflater inflater;
    private final ContactsDBFacade contactsDBFacade;
    private final ForegroundColorSpan searchResultColorSpan;
    private final MessagingController messagingController;
    /**
     * Held weakly so the adapter does not keep the token view alive; each use checks get() for
     * null first.
     */
    private final WeakReference<ContactPickerTokenView> completionView;
    private int currentSearchSize = 0;
    /**
     * Scratch field holding the entry of the row currently being bound; it is overwritten on every
     * getView call and read nowhere else in this class.
     */
    private ContactSearchEntry tempValues = null;

    public MessageComposerAdapter(Activity activity, MessagingController messagingController, ContactPickerTokenView completionView) {
        this.activity = activity;
        this.messagingController = messagingController;
        this.completionView = new WeakReference<>(completionView);

        // Custom span to highlight search results
        searchResultColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.contact_picker_selected_text_color));

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Opened once per adapter and used only in getView to resolve contact IDs that are still
        // 0.
        contactsDBFacade = new ContactsDBFacade(activity);
    }

    /**
     * Stored in each row's tag so a recycled row reuses its child views without another
     * findViewById pass.
     */
    public static class ViewHolder {

        public TextView displayNameText;
        public TextView addToContactText;
        public RelativeLayout numberLabelLayout;
        public TextView number;
        public TextView numberSep;
        public TextView numberLabel;
    }

    @Override
    public int getCount() {
        // Never returns less than 1: with no results the single slot is the "no contact"
        // placeholder, so 0 results give a count of 1 and 3 results give 3.
        return messagingController.getSearchList().size() > 0 ? messagingController.getSearchList().size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; code needing the entry reads
        // messagingController's search list at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.aa_contact_picker_row, null);
                holder = new ViewHolder();

                holder.displayNameText = vi.findViewById(R.id.display_name_txt);
                holder.addToContactText = vi.findViewById(R.id.add_to_contact_txt);
                holder.numberLabelLayout = vi.findViewById(R.id.number_label_layout);
                holder.number = vi.findViewById(R.id.number_txt);
                holder.numberSep = vi.findViewById(R.id.number_sep_txt);
                holder.numberLabel = vi.findViewById(R.id.number_label_txt);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Setting all values in list view

            if (messagingController.getSearchList().size() <= 0) {
                // Placeholder row for an empty list. It is disabled below so that taps do nothing,
                // even though a recycled row may still hold a listener from an earlier binding.
                holder.displayNameText.setText(R.string.contact_picker_no_contact);
                holder.addToContactText.setVisibility(View.INVISIBLE);
                holder.numberLabelLayout.setVisibility(View.INVISIBLE);

                vi.setEnabled(false);
            } else {
                // Re-enabled because a recycled row may come back disabled from having been the
                // placeholder.
                vi.setEnabled(true);
                CharSequence name;
                tempValues = messagingController.getSearchList().get(position);
                CharSequence numberAndLabel;
                currentSearchSize = messagingController.getMessagingTopBarView().getCurrentCompletionViewSearch().length();

                // A null name or number becomes an empty builder, so the span calls below always
                // have a SpannableStringBuilder to cast.
                if (tempValues.displayName != null) {
                    name = new SpannableStringBuilder(tempValues.displayName);
                } else {
                    name = new SpannableStringBuilder("");
                }

                if (tempValues.numberFormatted != null) {
                    numberAndLabel = new SpannableStringBuilder(tempValues.numberFormatted);
                } else {
                    numberAndLabel = new SpannableStringBuilder("");
                }

                // The top row is an action row: its whole name is highlighted and the number and
                // label area gives way to an action caption.
                if (tempValues.isTopRow) {
                    ((SpannableStringBuilder) name).setSpan(this.searchResultColorSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    holder.numberLabelLayout.setVisibility(View.INVISIBLE);
                    holder.addToContactText.setVisibility(View.VISIBLE);

                    // Set appropriate add buttons
                    if (tempValues.isEmergency) {
                        // Captions are checked in the order emergency, voicemail, then add to
                        // contacts; onClick tests the same flags in the same order, so the caption
                        // matches the action taken.
                        holder.addToContactText.setText(activity.getString(R.string.contact_picker_emergency));
                    } else if (tempValues.isVoiceMail) {
                        holder.addToContactText.setText(activity.getString(R.string.contact_picker_voice_mail));
                    } else {
                        holder.addToContactText.setText(activity.getString(R.string.contact_picker_add_to_contacts));
                    }

                    holder.displayNameText.setText(name);
                } else {
                    // The separator is made visible first because a recycled row may still have it
                    // GONE; it is hidden again only when the number or the label is null or empty.
                    holder.numberSep.setVisibility(View.VISIBLE);
                    holder.addToContactText.setVisibility(View.INVISIBLE);
                    holder.numberLabelLayout.setVisibility(View.VISIBLE);

                    // If number or label is empty,
                    // Set "-" invisible
                    if ((tempValues.numberFormatted == null || tempValues.numberFormatted.equals("")) ||
                            (tempValues.numberLabel == null || tempValues.numberLabel.equals(""))) {
                        holder.numberSep.setVisibility(View.GONE);
                    }

                    // Set highlighted search span
                    if (tempValues.startIndexInName != -1) {
                        // highlight the text from start to end index
                        ((SpannableStringBuilder) name).setSpan(this.searchResultColorSpan,
                                tempValues.startIndexInName,
                                tempValues.endIndexInName,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // As with the name above, -1 means no match. Otherwise the color covers start
                    // up to, but not including, end. For example, start 2 and end 5 over "5551234"
                    // colors "512".
                    if (tempValues.startIndexInNumber != -1) {
                        // highlight the text from start to end index
                        ((SpannableStringBuilder) numberAndLabel).setSpan(this.searchResultColorSpan,
                                tempValues.startIndexInNumber,
                                tempValues.endIndexInNumber,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // Look up the contact id if not set
                    if (tempValues.contactId == 0) {
                        // Looked up from the unformatted number and name, then written back into
                        // the list's entry so that later binds of the same entry skip the lookup;
                        // a result of 0 means it is looked up again next time.
                        tempValues.contactId = contactsDBFacade.getContactIDFromNumberName(tempValues.numberNotFormatted, tempValues.displayName, tempValues.isCustomContactEntry);
                    }

                    holder.displayNameText.setText(name);
                    holder.number.setText(numberAndLabel);
                    holder.numberLabel.setText(tempValues.numberLabel);
                }

                // Set on click listener
                vi.setOnClickListener(new OnItemClickListener(position));
            }
        } catch (Exception e) {
            // A failure while binding is logged, and the row is returned as far as it was filled,
            // so one bad entry does not stop the list from drawing.
            Log.printStackTrace(e);
        }

        return vi;
    }

    /**
     * Keeps the position from bind time and reads the entry at tap time, so the tap acts on
     * whatever entry holds that index in the current search list.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private final int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Log.add(TAG, ": onClick: position: " + mPosition);

            ContactSearchEntry contactSearchEntry = messagingController.getSearchList().get(mPosition);

            if (contactSearchEntry != null) {
                if (contactSearchEntry.isTopRow) {
                    // If is emergency item
                    if (contactSearchEntry.isEmergency) {
                        // The entry's displayName is passed as the number to dial here, and it is
                        // also used as the phone value in both add-to-contacts paths below.
                        CallHelper.createNewVoiceCall(activity, contactSearchEntry.displayName);
                        // If is voice mail item
                    } else if (contactSearchEntry.isVoiceMail) {
                        // The voicemail call uses the SDK lifecycle manager's application context
                        // rather than the activity.
                        CallHelper.createNewVoicemailCall(VerizonSDK.getInstance().getLifecycleManager().getApplicationContext());
                        // If add to contact item
                    } else {
                        // The typed search text is cleared before leaving for the add-contact
                        // screen, while the chosen recipients stay.
                        clearEnteredText();

                        // With the enhanced dialer, the system contact editor opens with the phone
                        // prefilled; otherwise the in-app fragment receives the name plus the
                        // formatted and normalized numbers.
                        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactSearchEntry.displayName);
                            activity.startActivity(intent);
                        } else {
                            Bundle bundle = PreAddToContactFragment.getCreateBundle(contactSearchEntry.displayName, contactSearchEntry.numberFormatted, contactSearchEntry.normalizedNumber);
                            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), bundle, true);
                        }
                    }
                } else {
                    // Add the selected contact to outgoing panel
                    messagingController.getMessagingTopBarView().addContactToCompletionViewSelectBox(contactSearchEntry, false);
                    // The weak reference may have been cleared, so it is checked before use.
                    ContactPickerTokenView tokenView = completionView.get();
                    if (tokenView != null) {
                        tokenView.clearRemainingText();
                    }
                }
            }
        }
    }

    /**
     * Removes typed search text by wiping every token from the view and then re-adding the
     * recipients that were already chosen. The list is copied before removeAllObject runs, so the
     * re-add loop does not iterate a list that the removal may change.
     */
    private void clearEnteredText() {
        try {
            Log.add(TAG, ": clearEnteredText");
            if (completionView.get() != null) {
                ArrayList<ContactPhoneEntry> addedContactTokenList = new ArrayList<>(messagingController.getMessagingTopBarView().getAddedContactPhoneEntryList());
                // Remove all contacts from completion view
                completionView.get().removeAllObject();

                Log.add(TAG, ": clearEnteredText: addedContactTokenList=", addedContactTokenList);

                if (addedContactTokenList.size() > 0) {
                    // Re-add the previously added contacts
                    for (ContactPhoneEntry contactPhoneEntry : addedContactTokenList) {
                        messagingController.getMessagingTopBarView().addContactToCompletionViewSelectBox(contactPhoneEntry, false);
                    }
                }
            }
        } catch (Exception e) {
            // Errors here are logged and swallowed, so a tap on the add-to-contacts row still goes
            // on to open the add-contact screen.
            Log.printStackTrace(e);
        }
    }
}
