/*
 * Shows the stored quick responses as editable rows, followed by one "new response" row, and
 * writes changes back through QuickResponseDBFacade. Each row is in VIEW_MODE or EDIT_MODE.
 * Tapping a row's image puts it in edit mode and records currentSelectedPosition, and the earlier
 * selection moves to previousSelectedPosition so that the next bind returns that row to view mode.
 * The update and delete buttons check the input, save or remove the item, reset both positions,
 * hide the keyboard and rebind the whole list. All row state lives on the
 * QuickResponseSettingsRowItem objects, and binding only copies it onto the views.
 */
package com.meldevo.beam.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.models.QuickResponseSettingsRowItem;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.quickresponse.db.QuickResponseDBFacade;

public class QuickResponseSettingsAdapter extends RecyclerSwipeAdapter<QuickResponseSettingsAdapter.QuickResponseViewHolder>
{
    private static final Object TAG = "QuickResponseSettingsAdapter";
    /**
     * These values are stored as the setting image's tag, and onClick compares the tag with them
     * to choose between editing a row and adding a new one.
     */
    public static final String IMAGE_TYPE_EDIT = "edit";
    public static final String IMAGE_TYPE_ADD = "add";

    private final Activity activity;
    private final LayoutInflater mInflater;
    QuickResponseDBFacade quickResponseDBFacade;

    /**
     * Holds the database rows followed by one trailing add row. getList returns this same list, so
     * adding to it or removing from it changes the adapter's contents directly.
     */
    private ArrayList<QuickResponseSettingsRowItem> quickResponseSettingsRowItems;

    /**
     * A value of -1 means no row is selected, and the other values are list indices.
     */
    private int previousSelectedPosition;
    private int currentSelectedPosition;

    //
    // ViewHolder Class
    //
    public static class QuickResponseViewHolder extends RecyclerView.ViewHolder
    {
        public ImageButton settingImage;
        public EditText editableText;
        public View editableImagesLayout;
        public ImageButton updateButton;
        public ImageButton deleteButton;

        public QuickResponseViewHolder(View view)
        {
            super(view);

            settingImage = (ImageButton) view.findViewById(R.id.setting_image);
            editableText = (EditText) view.findViewById(R.id.editable_text);
            editableImagesLayout = view.findViewById(R.id.editable_buttons_layout);
            updateButton = (ImageButton) view.findViewById(R.id.update_button);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        }
    }

    public QuickResponseSettingsAdapter(Activity activity)
    {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);

        // No elements are selected at this moment
        this.currentSelectedPosition = -1;
        this.previousSelectedPosition = -1;

        // The facade must exist before initContent runs, because initContent loads the rows
        // through it.
        quickResponseDBFacade = new QuickResponseDBFacade(activity);

        initContent();
    }

    @Override
    public QuickResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = mInflater.inflate(R.layout.aa_settings_quick_response_row_item, parent, false);
        return new QuickResponseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuickResponseViewHolder holder, int position)
    {
        // Positions outside the list are skipped, leaving the holder as it was.
        if(getList() != null && position < getList().size())
        {
            QuickResponseSettingsRowItem quickResponseSettingsRowItem = getList().get(position);

            if(quickResponseSettingsRowItem.settingImage != null)
            {
                String imageType = quickResponseSettingsRowItem.settingImage;

                if(imageType.equals(IMAGE_TYPE_EDIT))
                {
                    holder.settingImage.setImageResource(R.drawable.aa_icon_menu_edit);
                }

                else if(imageType.equals(IMAGE_TYPE_ADD))
                {
                    holder.settingImage.setImageResource(R.drawable.aa_icon_message_action_attach);
                }

                // onClick reads this tag to tell the add row from an editable row.
                holder.settingImage.setTag(imageType);

                // One listener serves all three buttons and keeps the position from bind time.
                // notifyDataSetChanged after each click rebinds every row, so the positions are
                // refreshed after a removal.
                QuickResponseClickListener quickResponseClickListener = new QuickResponseClickListener(holder, position);
                holder.settingImage.setOnClickListener(quickResponseClickListener);
                holder.deleteButton.setOnClickListener(quickResponseClickListener);
                holder.updateButton.setOnClickListener(quickResponseClickListener);
                holder.settingImage.setVisibility(View.VISIBLE);
            }

            // The text is set before the mode is applied, so an adding row in EDIT_MODE has it
            // cleared again just below.
            holder.editableText.setText(quickResponseSettingsRowItem.settingName);

            // While there at least one element that previously in EDIT selected mode and the user clicks on another item
            // the previous one has to transform to VIEW_MODE.
            if(previousSelectedPosition > -1 && position == previousSelectedPosition)
            {
                quickResponseSettingsRowItem.mode = "VIEW_MODE";

                if(quickResponseSettingsRowItem.isAdding)
                {
                    quickResponseSettingsRowItem.isAdding = false;
                }
            }

            handleEditableSettingsItemMode(holder, quickResponseSettingsRowItem);
        }
    }

    private void handleEditableSettingsItemMode(QuickResponseViewHolder holder, QuickResponseSettingsRowItem quickResponseSettingsRowItem)
    {
        // we are in EDIT_MODE or VIEW_MODE
        if(quickResponseSettingsRowItem.mode.equals("EDIT_MODE"))
        {
            // INVISIBLE keeps the space the hidden views take up, so switching modes does not move
            // the row's contents.
            holder.settingImage.setVisibility(View.INVISIBLE);
            holder.editableImagesLayout.setVisibility(View.VISIBLE);
            handleEditTextMode(holder.editableText, true);
            holder.editableText.requestFocus();

            if(quickResponseSettingsRowItem.isAdding)
            {
                // To clear the text
                holder.editableText.setText("");
            }

            // Put the cursor at the end of the text
            holder.editableText.setSelection(holder.editableText.getText().length());
        }

        else
        {
            holder.settingImage.setVisibility(View.VISIBLE);
            holder.editableImagesLayout.setVisibility(View.INVISIBLE);
            handleEditTextMode(holder.editableText, false);
        }
    }

    /**
     * Handle the EDIT_MODE when the user clicks settings_edit_button
     *  @param editableText the item that has to get the focus
     * @param isEditMode whether the text can be edited
     */
    private void handleEditTextMode(EditText editableText, boolean isEditMode)
    {
        // A disabled EditText cannot take focus or text input, which locks the row in view mode.
        editableText.setEnabled(isEditMode);
        editableText.setClickable(isEditMode);
        editableText.setLongClickable(isEditMode);
    }

    /**
     * Only the name is set here, and every other field keeps the item's default.
     */
    private QuickResponseSettingsRowItem getQuickResponseSettingsRowItem(String name)
    {
        QuickResponseSettingsRowItem quickResponseSettingsRowItem = new QuickResponseSettingsRowItem();
        quickResponseSettingsRowItem.settingName = name;
        return quickResponseSettingsRowItem;
    }

    private void initContent()
    {
        // The loaded rows replace the list, and the add row is appended after them, so it is
        // always the last item.
        quickResponseSettingsRowItems = quickResponseDBFacade.getAllResponses();
        addCreateNewResponseRow();
    }

    private void addCreateNewResponseRow()
    {
        // The add row gets the placeholder name and the add image type, but no database id.
        QuickResponseSettingsRowItem quickResponseSettingsRowItem = getQuickResponseSettingsRowItem(activity.getString(R.string.settings_quick_response_new));
        quickResponseSettingsRowItem.settingImage = IMAGE_TYPE_ADD;
        getList().add(quickResponseSettingsRowItem);
    }

    @Override
    public int getSwipeLayoutResourceId(int position)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        return getList().size();
    }

    @Override
    public long getItemId(int position)
    {
        return getList().get(position).databaseId;
    }

    //
    // QuickResponse ClickListener
    //
    private class QuickResponseClickListener implements View.OnClickListener
    {
        private QuickResponseViewHolder holder;
        private int position;

        public QuickResponseClickListener(QuickResponseViewHolder holder, int position)
        {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            int viewId = view.getId();
            Object tag = view.getTag();
            // The item is looked up by the position recorded at bind time.
            QuickResponseSettingsRowItem quickResponseSettingsRowItem = getList().get(position);
            Log.add(TAG, ": onClick: position=", position,
                    ", quickResponseSettingsRowItem=", quickResponseSettingsRowItem);

            if(viewId == R.id.delete_button)
            {
                quickResponseSettingsRowItem.mode = "VIEW_MODE";

                // Delete button clicked on new row item
                // Replace it with 'Add new response'
                if(quickResponseSettingsRowItem.isAdding)
                {
                    quickResponseSettingsRowItem.settingName = activity.getString(R.string.settings_quick_response_new);
                    quickResponseSettingsRowItem.isAdding = false;
                }

                // Delete from db
                else if(quickResponseDBFacade.deleteResponse(quickResponseSettingsRowItem))
                {
                    // The row is removed only if the database delete succeeds. If it fails, the
                    // row stays, already back in view mode.
                    getList().remove(position);
                }

                // Both positions are reset so that no later bind forces some other row back to
                // view mode.
                currentSelectedPosition = -1;
                previousSelectedPosition = -1;

                View focusedView = NativeKeyboardController.getInstance().getViewWithFocus();

                if (focusedView != null)
                {
                    NativeKeyboardController.getInstance().hideKeyboard(activity, focusedView);
                }

                handleEditTextMode(holder.editableText, false);

            }

            else if(viewId == R.id.update_button)
            {
                quickResponseSettingsRowItem.mode = "VIEW_MODE";

                String newText = holder.editableText.getText().toString();
                // Text longer than 40 characters is rejected, so a 41-character response shows the
                // error and nothing is written to the database.
                if(TextUtils.isEmpty(newText) || newText.length() > 40)
                {
                    Toast.makeText(activity, activity.getString(R.string.settings_quick_response_error_upd), Toast.LENGTH_LONG).show();
                    return;
                }

                // Case 1: add button clicked
                if(quickResponseSettingsRowItem.isAdding)
                {
                    // Update to edit image
                    quickResponseSettingsRowItem.settingImage = IMAGE_TYPE_EDIT;

                    if(!TextUtils.isEmpty(newText))
                    {
                        quickResponseSettingsRowItem.settingName = newText;

                        // Create the new element in database
                        long rowId = quickResponseDBFacade.addResponse(quickResponseSettingsRowItem);
                        // A row id above -1 means the insert succeeded, and that id becomes the
                        // item's databaseId.
                        if(rowId > -1)
                        {
                            quickResponseSettingsRowItem.databaseId = (int) rowId;

                            // Add a new item "Add new response"
                            addCreateNewResponseRow();
                        }

                        else
                        {
                            // If the insert fails, the row goes back to being the add row, with
                            // the placeholder name.
                            quickResponseSettingsRowItem.settingImage = IMAGE_TYPE_ADD;
                            quickResponseSettingsRowItem.settingName = activity.getString(R.string.settings_quick_response_new);
                        }
                     }

                    else
                    {
                        quickResponseSettingsRowItem.settingImage = IMAGE_TYPE_ADD;
                        quickResponseSettingsRowItem.settingName = activity.getString(R.string.settings_quick_response_new);
                    }

                    // The adding process is finished
                    quickResponseSettingsRowItem.isAdding = false;
                }

                else
                {
                    // Keep the old name in case the update fails
                    String oldSettingName = quickResponseSettingsRowItem.settingName;

                    // The name is set before the update call because the facade reads the new name
                    // from the item.
                    quickResponseSettingsRowItem.settingName = newText;

                    // Update in database
                    if(!quickResponseDBFacade.updateResponse(quickResponseSettingsRowItem))
                    {
                        // Failed to update, remain the same
                        quickResponseSettingsRowItem.settingName = oldSettingName;
                    }
                }

                // Same reset and keyboard handling as for delete, so the list leaves edit mode
                // after any save.
                currentSelectedPosition = -1;
                previousSelectedPosition = -1;
                handleEditTextMode(holder.editableText, false);
                View focusedView = NativeKeyboardController.getInstance().getViewWithFocus();
                if (focusedView != null)
                {
                    NativeKeyboardController.getInstance().hideKeyboard(activity, focusedView);
                }
            }

            // Edit button clicked
            else
            {

                // The edit and add tags both open edit mode. Only the add path sets isAdding,
                // which makes the update button insert the row instead of updating it.
                if(tag != null && tag.equals(IMAGE_TYPE_EDIT))
                {
                    onEditClicked(quickResponseSettingsRowItem);
                }

                // User clicked on 'Add new Response' item
                else if(tag != null && tag.equals(IMAGE_TYPE_ADD))
                {
                    // Change the flag that the user clicked "Add new Response" and handle it in updating mode
                    quickResponseSettingsRowItem.isAdding = true;
                    onEditClicked(quickResponseSettingsRowItem);
                }

                else
                {
                    // A click on a view with any other tag changes nothing and skips the rebind.
                    return;
                }
            }

            // A full rebind applies the new modes, the add row changes and the positions to every
            // row.
            notifyDataSetChanged();
        }



        private void onEditClicked(QuickResponseSettingsRowItem quickResponseSettingsRowItem)
        {
            handleEditTextMode(holder.editableText, true);
            quickResponseSettingsRowItem.mode = "EDIT_MODE";

            // Make the previous selected view set the VEW_MODE
            if(currentSelectedPosition > -1)
            {
                previousSelectedPosition = currentSelectedPosition;
            }

            currentSelectedPosition = position;

            NativeKeyboardController.getInstance().setViewWithFocus(holder.editableText);
            // The keyboard is shown only if it is not already showing. The focus target is updated
            // either way, so hiding the keyboard later acts on this field.
            if(!NativeKeyboardController.getInstance().isShowingKeyboard())
            {
                NativeKeyboardController.getInstance().showKeyboard(activity, holder.editableText);
            }
        }
    }

    public ArrayList<QuickResponseSettingsRowItem> getList()
    {
        // Returns the field itself, so changes made by callers change the rows the adapter shows.
        return quickResponseSettingsRowItems;
    }
}
