/*
 * init ignores its context and only wraps the group name; the private constructor forces creation
 * through init, and permissions starts empty and stays mutable.
 */
package com.meldevo.ims.module.corecommon.common

import android.content.Context

/**
 * The permissions of one Android permission group, presented together; PermissionGroupFactory
 * creates it with init and then fills permissions, mandatory ones first.
 */
class PermissionGroup private constructor(val permissionGroup: String) {

    val permissions: MutableList<Permission> = ArrayList()

    companion object {
        fun init(context: Context, permissionGroup: String): PermissionGroup = PermissionGroup(permissionGroup)
    }
}
