/*
 * Builds display-ready descriptions of Android runtime permissions. Each instance pairs a manifest
 * permission string with its permission group, localized name and description, an icon resource,
 * whether it is granted and whether it is mandatory. Instances come only from the companion's init
 * overloads. The first overload reads the current grant state from the system and passes it to the
 * second. The second maps each of fifteen supported permissions to its string resources and asks
 * PermissionGroupFactory for the group. Equality and hashing use the permission string alone, so
 * two instances for the same permission match even when their flags differ; the factory relies on
 * this to drop duplicates.
 */
package com.meldevo.ims.module.corecommon.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.meldevo.ims.module.corecommon.R

/**
 * The whole class is marked for API 23 (Marshmallow) and later, the level from which permissions
 * are granted at run time. Lint flags callers that may run on older levels.
 */
@RequiresApi(Build.VERSION_CODES.M)
class Permission {

    /**
     * The manifest permission name, and the only key for equals and hashCode. Changing it on an
     * instance already stored in a hashed collection would leave that instance filed under its old
     * hash.
     */
    var permission: String
    /**
     * The group name returned by PermissionGroupFactory.getPermissionGroupForPermission, for
     * example SMS for both READ_SMS and SEND_SMS. The factory uses it as the map key when it
     * buckets permissions.
     */
    var permissionGroup: String
    /**
     * This label and the description below are read from string resources through the Context
     * passed to init. They therefore reflect that Context's configuration at the moment of
     * creation.
     */
    var permissionFriendlyName: String
    var permissionDescription: String
    /**
     * A drawable resource id; every supported permission gets the same drawable.
     */
    var permissionIcon: Int
    /**
     * The grant state as passed in or, through the Context-only overload, as read by
     * checkSelfPermission at creation. Nothing in this class refreshes it afterwards.
     */
    var isPermissionEnabled: Boolean;
    /**
     * The false initializer never survives, because the only constructor assigns this field from
     * its argument.
     */
    var isPermissionMandatory = false

    /**
     * Private, so every instance comes from init. This keeps the permission one of the supported
     * ones, with a group and texts that agree with it.
     */
    private constructor(permission: String,
                        permissionGroup: String,
                        permissionFriendlyName: String,
                        permissionDescription: String,
                        permissionIcon: Int,
                        isPermissionEnabled: Boolean,
                        isPermissionMandatory: Boolean) {
        this.permission = permission
        this.permissionGroup = permissionGroup
        this.permissionFriendlyName = permissionFriendlyName
        this.permissionDescription = permissionDescription
        this.permissionIcon = permissionIcon
        this.isPermissionEnabled = isPermissionEnabled
        this.isPermissionMandatory = isPermissionMandatory
    }

    companion object {
        /**
         * Reads the grant state itself: ContextCompat.checkSelfPermission returns
         * PERMISSION_GRANTED or PERMISSION_DENIED, and only the former yields true. Both overloads
         * start with the same two parameters. A positional call such as init(ctx, p, true)
         * resolves to this overload, because it leaves no default unfilled, so the Boolean becomes
         * isMandatory, as the factory expects.
         */
        fun init(context: Context,
                 permission: String,
                 isMandatory: Boolean = false): Permission {
            return init(context = context, permission = permission, isMandatory = isMandatory,
                    isPermissionEnabled = ContextCompat.checkSelfPermission(context,
                            permission) == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Matches the permission string against a chain of equality checks; the branches differ
         * only in which name and description resources they read. An unknown permission throws a
         * plain Exception before any group lookup runs. Example: init(ctx, CAMERA,
         * isPermissionEnabled = false) yields group CAMERA with the camera name and description,
         * not enabled and not mandatory.
         */
        fun init(context: Context,
                 permission: String,
                 isPermissionEnabled: Boolean,
                 isMandatory: Boolean = false): Permission {
            // The == here compares string contents, so any string equal to the manifest constant
            // takes this branch.
            if (permission == android.Manifest.permission.READ_SMS) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_read_sms),
                        permissionDescription = context.getString(R.string.corecommon_permission_read_sms_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.SEND_SMS) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_send_sms),
                        permissionDescription = context.getString(R.string.corecommon_permission_send_sms_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.READ_EXTERNAL_STORAGE) {
                // READ_ and WRITE_EXTERNAL_STORAGE share one name and description, so both show
                // the same texts. They still count as different by equality because their
                // permission strings differ.
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_external_storage),
                        permissionDescription = context.getString(R.string.corecommon_permission_external_storage_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_external_storage),
                        permissionDescription = context.getString(R.string.corecommon_permission_external_storage_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.READ_CONTACTS) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_read_contacts),
                        permissionDescription = context.getString(R.string.corecommon_permission_read_contacts_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.WRITE_CONTACTS) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_write_contacts),
                        permissionDescription = context.getString(R.string.corecommon_permission_write_contacts_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.READ_CALL_LOG) {
                // This branch and the four phone-related branches after it all resolve to the
                // PHONE group, so they are listed together under one group in the factory's
                // output.
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_phone_read_call_log),
                        permissionDescription = context.getString(R.string.corecommon_permission_phone_read_call_log_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.WRITE_CALL_LOG) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_phone_write_call_log),
                        permissionDescription = context.getString(R.string.corecommon_permission_phone_write_call_log_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.READ_PHONE_STATE) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_phone_read_phone_state),
                        permissionDescription = context.getString(R.string.corecommon_permission_phone_read_phone_state_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.CALL_PHONE) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_phone_call_phone),
                        permissionDescription = context.getString(R.string.corecommon_permission_phone_call_phone_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.PROCESS_OUTGOING_CALLS) {
                // PROCESS_OUTGOING_CALLS reuses the CALL_PHONE name and description.
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_phone_call_phone),
                        permissionDescription = context.getString(R.string.corecommon_permission_phone_call_phone_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.RECORD_AUDIO) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_microphone),
                        permissionDescription = context.getString(R.string.corecommon_permission_microphone_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.CAMERA) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_camera),
                        permissionDescription = context.getString(R.string.corecommon_permission_camera_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_location_fine),
                        permissionDescription = context.getString(R.string.corecommon_permission_location_fine_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else if (permission == android.Manifest.permission.ACCESS_COARSE_LOCATION) {
                return Permission(permission = permission,
                        permissionGroup = PermissionGroupFactory.getPermissionGroupForPermission(
                                permission),
                        permissionFriendlyName = context.getString(R.string.corecommon_permission_location_coarse),
                        permissionDescription = context.getString(R.string.corecommon_permission_location_coarse_description),
                        permissionIcon = R.drawable.corecommon_ic_permission,
                        isPermissionEnabled = isPermissionEnabled,
                        isPermissionMandatory = isMandatory)
            } else {
                // Reached for any permission outside the fifteen handled above, including others
                // the platform defines. Callers must pass only supported names;
                // createPermissionGroups lets this exception propagate to its caller.
                throw Exception("Unknown permission: permission=" + permission)
            }
        }
    }

    /**
     * Compares only the permission string and ignores group, texts, grant state and the mandatory
     * flag. The factory's contains check depends on this to treat an optional entry as a duplicate
     * of a mandatory one.
     */
    override fun equals(other: Any?): Boolean {
        return permission == (other as Permission).permission
    }

    /**
     * Hashes the same field that equals compares, so equal instances always share a hash code.
     */
    override fun hashCode(): Int {
        return permission.hashCode()
    }
}
