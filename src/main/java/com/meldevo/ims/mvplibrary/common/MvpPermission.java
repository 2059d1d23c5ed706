/*
 * Permission contract in which the view also handles permissions and the presenter receives an
 * array of permissions together with an array of flags.
 */
package com.meldevo.ims.mvplibrary.common;

public interface MvpPermission {
    public interface Viewable extends com.meldevo.ims.mvplibrary.common.Viewable, PermissionHandler {
    }

    public interface Presenter extends com.meldevo.ims.mvplibrary.common.Presenter {
        void onPermissionChanged(String[] permissions, boolean[] isEnable);
    }
}
