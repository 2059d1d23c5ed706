/*
 * Turns lists of permission strings into PermissionGroup objects for display. It builds a
 * Permission for each string, buckets them by the group name that getPermissionGroupForPermission
 * assigns, and wraps each bucket in a PermissionGroup. Mandatory permissions are processed before
 * optional ones, so an optional entry for a permission already added as mandatory is dropped and
 * the mandatory flag wins.
 */
package com.meldevo.ims.module.corecommon.common

import a.q.a.a.b.Logger

import android.Manifest
import android.app.Activity
import android.os.Build

import androidx.annotation.RequiresApi

class PermissionGroupFactory {
    companion object {
        private const val TAG = "PermissionGroupFactory"

        /**
         * Example: mandatory [CAMERA] and permissions [CAMERA, READ_SMS, SEND_SMS] give two
         * groups. CAMERA holds a single mandatory CAMERA entry, and SMS holds READ_SMS and
         * SEND_SMS. Any unsupported string throws from Permission.init and aborts the whole call.
         */
        fun createPermissionGroups(activity: Activity,
                                   permissions: List<String>,
                                   mandatoryPermissions: List<String>): List<PermissionGroup> {
            val permissionGroups = ArrayList<PermissionGroup>()

            // Keyed by group name. Because it is a HashMap, the order of groups in the returned
            // list follows hash iteration, not input order.
            val permissionMap = HashMap<String, MutableList<Permission>>()

            // Mandatory entries are added without a duplicate check, so a permission listed twice
            // here appears twice in its group.
            for (i in mandatoryPermissions.indices) {
                val mandatoryPermission = Permission.init(activity, mandatoryPermissions[i], true)

                Logger.debug("PermissionGroupFactory createPermissionGroups: mandatoryPermission=" + mandatoryPermission.permission)

                if (permissionMap[mandatoryPermission.permissionGroup] == null) {
                    permissionMap[mandatoryPermission.permissionGroup] = ArrayList()
                }

                permissionMap[mandatoryPermission.permissionGroup]?.add(mandatoryPermission)
            }

            for (i in permissions.indices) {
                val permission = Permission.init(activity, permissions[i])

                Logger.debug("PermissionGroupFactory createPermissionGroups: permission=" + permission.permission)

                if (permissionMap[permission.permissionGroup] == null) {
                    permissionMap[permission.permissionGroup] = ArrayList()
                }

                // Relies on Permission.equals, which compares only the permission string. A
                // permission already added as mandatory, or earlier in this list, is therefore
                // skipped.
                if (permissionMap[permission.permissionGroup]?.contains(permission) == false) {
                    permissionMap[permission.permissionGroup]?.add(permission)
                }
            }

            for (permissionGroup in permissionMap.keys) {
                val permissionGroupObj = PermissionGroup.init(activity, permissionGroup)
                // The !! cannot fail, since every key was stored with a non-null list above.
                permissionGroupObj.permissions.addAll(permissionMap[permissionGroup]!!)

                permissionGroups.add(permissionGroupObj)
            }

            return permissionGroups
        }

        /**
         * Covers the same fifteen permissions as Permission.init and maps them to platform
         * permission group names. Any other string throws IllegalArgumentException.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        fun getPermissionGroupForPermission(permission: String) =
                if (permission == Manifest.permission.READ_SMS || permission == Manifest.permission.SEND_SMS) {
                    Manifest.permission_group.SMS
                } else if (permission == Manifest.permission.READ_EXTERNAL_STORAGE || permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    Manifest.permission_group.STORAGE
                } else if (permission == Manifest.permission.READ_CONTACTS || permission == Manifest.permission.WRITE_CONTACTS) {
                    Manifest.permission_group.CONTACTS
                } else if (permission == Manifest.permission.READ_CALL_LOG
                        || permission == Manifest.permission.WRITE_CALL_LOG
                        || permission == Manifest.permission.READ_PHONE_STATE
                        || permission == Manifest.permission.CALL_PHONE
                        || permission == Manifest.permission.PROCESS_OUTGOING_CALLS) {
                    Manifest.permission_group.PHONE
                } else if (permission == Manifest.permission.RECORD_AUDIO) {
                    Manifest.permission_group.MICROPHONE
                } else if (permission == Manifest.permission.CAMERA) {
                    Manifest.permission_group.CAMERA
                } else if (permission == Manifest.permission.ACCESS_FINE_LOCATION || permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    Manifest.permission_group.LOCATION
                } else {
                    throw IllegalArgumentException("Unsupported permission: permission=" + permission)
                }
    }
}
