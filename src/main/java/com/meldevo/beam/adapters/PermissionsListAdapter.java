/*
 * Lists permission items, each with a title, description, icon and a check image tinted white when
 * the permission is granted and grey otherwise. The adapter's context is used for grant checks,
 * while the fragment's context is used for inflating rows and resolving colours. Tapping a row
 * asks PermissionHelper to request that permission through the hosting fragment with request code
 * 202. The grant state is read on each bind, so a row's tint changes only when that row is bound
 * again.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.List;

public class PermissionsListAdapter extends RecyclerView.Adapter<PermissionsListAdapter.PermissionViewHolder> {

    private static final String TAG = "PermissionsListAdapter";

    private Context context;
    private Fragment fragment;
    /**
     * Held by reference: its size and order drive the row count and positions.
     */
    private List<PermissionHelper.PermissionItem> permissions;

    public PermissionsListAdapter(Context context, Fragment fragment, List<PermissionHelper.PermissionItem> permissions) {
        this.context = context;
        this.fragment = fragment;
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        PermissionHelper.PermissionItem permissionItem = permissions.get(position);

        // The last row hides its bottom separator; for 3 items only position 2 hides it. INVISIBLE
        // keeps the separator's space in the layout.
        if (position == permissions.size() - 1) {
            holder.permissionBottomSeparatorView.setVisibility(View.INVISIBLE);
        } else {
            holder.permissionBottomSeparatorView.setVisibility(View.VISIBLE);
        }

        // Empty titles and descriptions are hidden with INVISIBLE rather than GONE, so every row
        // keeps the same layout.
        if (!TextUtils.isEmpty(permissionItem.getPermissionTitle())) {
            holder.permissionTitleTextView.setVisibility(View.VISIBLE);
            holder.permissionTitleTextView.setText(permissionItem.getPermissionTitle());
        } else {
            holder.permissionTitleTextView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(permissionItem.getPermissionDescription())) {
            holder.permissionDescriptionTextView.setVisibility(View.VISIBLE);
            holder.permissionDescriptionTextView.setText(permissionItem.getPermissionDescription());
        } else {
            holder.permissionDescriptionTextView.setVisibility(View.INVISIBLE);
        }

        // A resource id of 0 means no icon, because 0 is never a valid Android resource id.
        if (permissionItem.getPermissionIcon() != 0) {
            holder.permissionIconImageView.setVisibility(View.VISIBLE);
            holder.permissionIconImageView.setImageResource(permissionItem.getPermissionIcon());
        } else {
            holder.permissionIconImageView.setVisibility(View.INVISIBLE);
        }

        // isGranted is queried with the adapter's context on every bind, so the tint reflects the
        // state at bind time.
        if (permissionItem.isGranted(context)) {
            holder.permissionCheckImageView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        } else {
            holder.permissionCheckImageView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.grey_button), PorterDuff.Mode.SRC_IN);
        }
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The fragment's context inflates rows here, not the adapter's context field.
        View permissionItemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.aa_startup_permission_item, parent, false);
        return new PermissionViewHolder(permissionItemView);
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        public View permissionRootContainerView;
        public ImageView permissionIconImageView;
        public ImageView permissionCheckImageView;
        public TextView permissionTitleTextView;
        public TextView permissionDescriptionTextView;
        public View permissionBottomSeparatorView;

        PermissionViewHolder(View itemView) {
            super(itemView);
            permissionRootContainerView = itemView.findViewById(R.id.permission_root_layout);
            permissionIconImageView = itemView.findViewById(R.id.permission_icon);
            permissionCheckImageView = itemView.findViewById(R.id.permission_check_image);
            permissionTitleTextView = itemView.findViewById(R.id.permission_title);
            permissionDescriptionTextView = itemView.findViewById(R.id.permission_description);
            permissionBottomSeparatorView = itemView.findViewById(R.id.permission_bottom_separator);

            // The listener is attached once per holder and looks up the item by its current
            // adapter position at tap time.
            permissionRootContainerView.setOnClickListener(v -> {
                // NO_POSITION means the holder's position is pending after a data change, so the
                // tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                PermissionHelper.PermissionItem permissionItem = permissions.get(getAdapterPosition());

                // Items without a permission name, or a null fragment, make the tap do nothing.
                if (!TextUtils.isEmpty(permissionItem.getPermissionName())) {
                    if (fragment != null) {
                        // The request is made through the fragment with request code 202, so the
                        // fragment's permission result handling must expect that code.
                        PermissionHelper.requestPermission(fragment, permissionItem.getPermissionName(), 202);
                    }
                }
            });
        }
    }
}
