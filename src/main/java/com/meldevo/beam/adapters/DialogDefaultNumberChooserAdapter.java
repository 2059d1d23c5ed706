/*
 * Lists a contact's phone numbers grouped by number type so the user can pick one default number
 * inside a dialog. Each row is one type key from contactPhoneEntriesMap; a type with one distinct
 * formatted number shows it as text, otherwise a spinner offers the choices. A row click or
 * spinner choice records the chosen entry and row holder in shared fields, enables the dialog's
 * confirm button and rebinds all rows so the check mark moves to the chosen one. Spinner choices
 * also move the picked entry to the front of its type's list in the caller's map.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.view.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsCustomDBHandler;

public class DialogDefaultNumberChooserAdapter extends RecyclerView.Adapter<DialogDefaultNumberChooserAdapter.ViewHolder> {
    /**
     * Starts as the entry passed in by the caller and is replaced on each new pick; read back
     * through getSelectedContactPhoneEntry.
     */
    private ContactPhoneEntry selectedContactPhoneEntry = null;
    private Context context;
    private Map<Integer, List<ContactPhoneEntry>> contactPhoneEntriesMap;
    private List<Integer> numberTypeList;
    /**
     * Holder of the row the user picked; null until the first click or spinner choice, and while
     * null the check mark follows the type of selectedContactPhoneEntry instead.
     */
    private ViewHolder selectedItem;
    private VerizonDialogFragment verizonDialogFragment;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public View item;
        public ImageView checkMark;
        public TextView type;
        public TextView oneNumberText;
        public CustomSpinner defaultNumberSpinner;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.dialog_default_number_chooser_item);
            checkMark = itemView.findViewById(R.id.dialog_default_number_chooser_item_checkmark);
            type = itemView.findViewById(R.id.dialog_default_number_chooser_item_type);
            oneNumberText = itemView.findViewById(R.id.dialog_default_number_chooser_item_one_number);
            defaultNumberSpinner = itemView.findViewById(R.id.dialog_default_number_chooser_item_spinner);
        }
    }

    public DialogDefaultNumberChooserAdapter(Context context, VerizonDialogFragment verizonDialogFragment,
                                             Map<Integer, List<ContactPhoneEntry>> contactPhoneEntriesMap, ContactPhoneEntry selectedContactPhoneEntry) {
        this.context = context;
        this.contactPhoneEntriesMap = contactPhoneEntriesMap;
        this.selectedContactPhoneEntry = selectedContactPhoneEntry;
        // A fixed snapshot of the map's keys in its iteration order, so row positions follow that
        // order and keys added to the map later get no row.
        this.numberTypeList = Arrays.asList(contactPhoneEntriesMap.keySet().toArray(new Integer[0]));
        this.verizonDialogFragment = verizonDialogFragment;
    }

    /**
     * Keys entries by formatted number in list order; two entries with the same formatted text
     * collapse to one key holding the later entry, so the spinner shows distinct strings only.
     */
    private Map<String, ContactPhoneEntry> getFormattedNumbersMap(List<ContactPhoneEntry> contactPhoneEntries) {
        Map<String, ContactPhoneEntry> formattedNumberMap = new LinkedHashMap<>();
        for (ContactPhoneEntry a_contactPhoneEntry : contactPhoneEntries) {
            formattedNumberMap.put(a_contactPhoneEntry.numberFormatted, a_contactPhoneEntry);
        }
        return formattedNumberMap;
    }

    /**
     * Flattens every type's list into one list in key order, skipping types whose list is null;
     * after spinner choices the picked entry leads its type's group.
     */
    public ArrayList<ContactPhoneEntry> getContactPhoneEntriesList() {
        ArrayList<ContactPhoneEntry> contactPhoneEntriesList = new ArrayList<>();
        for (int numberType : contactPhoneEntriesMap.keySet()) {
            if (contactPhoneEntriesMap.get(numberType) != null) {
                contactPhoneEntriesList.addAll(contactPhoneEntriesMap.get(numberType));
            }
        }
        return contactPhoneEntriesList;
    }

    @Override
    public int getItemCount() {
        return numberTypeList.size();
    }

    public ContactPhoneEntry getSelectedContactPhoneEntry() {
        return selectedContactPhoneEntry;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Integer numberType = numberTypeList.get(position);
        List<ContactPhoneEntry> contactPhoneEntriesList = contactPhoneEntriesMap.get(numberType);
        // Rows for type -1 or with no entries return before any text, check mark or listener is
        // set.
        if (numberType == -1 || contactPhoneEntriesList == null || contactPhoneEntriesList.isEmpty()) {
            return;
        }
        Map<String, ContactPhoneEntry> formattedNumbersMap = getFormattedNumbersMap(contactPhoneEntriesList);

        // Android phone types (1..18) and the app's own phone types (101..106)
        switch (numberType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            case ContactsCustomDBHandler.TYPE_FAX:
                holder.type.setText(R.string.contact_card_phone_type_fax);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsCustomDBHandler.TYPE_HOME:
                holder.type.setText(R.string.contact_card_phone_type_home);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            case ContactsCustomDBHandler.TYPE_MOBILE:
                holder.type.setText(R.string.contact_card_phone_type_mobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
            case ContactsCustomDBHandler.TYPE_MAIN_LINE:
                holder.type.setText(R.string.contact_card_phone_type_main_line);
                break;
            case ContactsCustomDBHandler.TYPE_DIRECT_LINE:
                holder.type.setText(R.string.contact_card_phone_type_direct_line);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
            case ContactsCustomDBHandler.TYPE_WORK:
                holder.type.setText(R.string.contact_card_phone_type_work);
                break;
            default:
                holder.type.setText(R.string.contact_card_phone_type_other);
                break;
        }
        // One distinct number hides the spinner and shows that number as plain text; two or more
        // fill the spinner with the formatted strings, whose positions match the list indexes when
        // no formatted numbers repeat.
        if (formattedNumbersMap != null && !formattedNumbersMap.isEmpty()) {
            if (formattedNumbersMap.size() == 1) {
                holder.defaultNumberSpinner.setVisibility(View.GONE);
                holder.oneNumberText.setVisibility(View.VISIBLE);
                holder.oneNumberText.setText(formattedNumbersMap.entrySet().iterator().next().getKey());
            } else {
                holder.defaultNumberSpinner.setVisibility(View.VISIBLE);
                holder.oneNumberText.setVisibility(View.GONE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.default_number_spinner_item_selected, R.id.default_number_spinner_item_text, formattedNumbersMap.keySet().toArray(new String[0]));
                adapter.setDropDownViewResource(R.layout.default_number_spinner_item);
                holder.defaultNumberSpinner.setAdapter(adapter);
            }
        }

        /* Because we have only one select item container we have to have on who is selected */
        if (selectedContactPhoneEntry != null && selectedItem == null) {
            // Before any pick, the row whose type matches the preset entry's numberType gets the
            // check mark.
            if (selectedContactPhoneEntry.numberType == numberType) {
                holder.checkMark.setVisibility(View.VISIBLE);
            }
        } else {
            // After a pick, holder identity decides: only the recorded holder shows the mark, and
            // every other row hides it but keeps its space.
            holder.checkMark.setVisibility(selectedItem == holder ? View.VISIBLE : View.INVISIBLE);
        }

        holder.item.setOnClickListener(view -> {
            if (selectedItem != holder) {
                selectedItem = holder;
                // With one distinct number the first list entry is taken; otherwise the spinner's
                // current string is looked up in the map, so a click keeps whatever the spinner
                // shows.
                selectedContactPhoneEntry = formattedNumbersMap.size() == 1 ?
                        contactPhoneEntriesList.get(0) : formattedNumbersMap.get((String) holder.defaultNumberSpinner.getSelectedItem());
                // The fragment may be null, in which case the pick is only recorded here.
                if (verizonDialogFragment != null) {
                    verizonDialogFragment.setConfirmButtonEnabled(true);
                }
                // Rebinding every row is what clears the check mark from the previously picked
                // row.
                notifyDataSetChanged();
            }
        });
        holder.defaultNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ContactPhoneEntry contactPhoneEntry =
                        formattedNumbersMap.get(holder.defaultNumberSpinner.getSelectedItem());
                selectedContactPhoneEntry = contactPhoneEntry;
                selectedItem = holder;
                // Moves the picked entry to index 0 of this type's list in the caller's map, so
                // picking position 2 of [A, B, C] gives [C, B, A]; the rebind below then builds
                // this row's spinner with C first.
                Collections.swap(contactPhoneEntriesMap.get(numberType), holder.defaultNumberSpinner.getSelectedItemPosition(), 0);
                if (verizonDialogFragment != null) {
                    verizonDialogFragment.setConfirmButtonEnabled(true);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aa_dialog_default_number_item, parent, false);
        return new ViewHolder(view);
    }
}
