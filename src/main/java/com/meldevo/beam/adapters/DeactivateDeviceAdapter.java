/*
 * Shows a RecyclerView list of devices, each row with a name and a delete icon. The row count
 * comes from listData, while each row's name text is fetched from the controller by the same
 * index, so the two must stay aligned. Tapping the delete icon only asks the user to confirm
 * through a question dialog; the adapter itself removes nothing.
 */
package com.meldevo.beam.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.settings.DeactivateDevicesSettingsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.utils.Log;

import java.util.List;

public class DeactivateDeviceAdapter extends RecyclerView.Adapter<DeactivateDeviceAdapter.ViewHolder> {

    private static final String TAG = "DeactivateDeviceAdapter";
    private final Activity activity;
    private final LayoutInflater mInflater;
    private final List<PridDevice> listData;
    /**
     * Source of the displayed and logged device names, looked up by row position rather than read
     * from listData.
     */
    private DeactivateDevicesSettingsController deactivateDevicesSettingsController;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.device_name);
            deleteButton = itemView.findViewById(R.id.delete_button);
            // The holder is its own click listener, and only the delete icon is wired, so taps
            // elsewhere on the row do nothing here.
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete_button) {
                // The adapter position is read at click time, not captured at bind time, so it
                // reflects the row's current place in the list.
                int pos = getAdapterPosition();
                String deviceName = deactivateDevicesSettingsController.getDeviceName(pos, false);
                Log.add(TAG, ": onClick: deleteRequest for name=" + deviceName + " at position " + pos);
                // The dialog text is formatted with the device name, and pos is passed as the
                // third argument so the dialog carries which row was tapped.
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getQuestionDialogBundle(
                        activity.getString(R.string.settings_deactivate_devices_dialog_title),
                        activity.getString(R.string.settings_deactivate_devices_dialog_text, deviceName),
                        pos));
            }
        }
    }

    public PridDevice getItem(int id) {
        // Indexes straight into the caller's list; an id outside 0..size-1 makes List.get throw.
        return listData.get(id);
    }

    public DeactivateDeviceAdapter(Activity activity, List<PridDevice> listData, DeactivateDevicesSettingsController deactivateDevicesSettingsController) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // The caller's list is stored by reference, so the size seen by getItemCount follows later
        // changes to that list.
        this.listData = listData;
        this.deactivateDevicesSettingsController = deactivateDevicesSettingsController;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String deviceName = deactivateDevicesSettingsController.getDeviceName(position,true);
        holder.myTextView.setText(deviceName);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.aa_deactivated_device_list_item, parent, false);
        return new ViewHolder(view);
    }
}
