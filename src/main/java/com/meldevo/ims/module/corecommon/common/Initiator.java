/*
 * Only a namespace for setup contracts; ViewInitiator, its one member, receives the root view in
 * which child views are looked up.
 */
package com.meldevo.ims.module.corecommon.common;

import android.view.View;

/**
 * Contracts of the parts that set themselves up from something they are given.
 */
public interface Initiator {

    /**
     * Implemented by views and holders that look up their child views once, from the root view
     * they inflated or were given.
     */
    interface ViewInitiator {
        void initViews(View view);
    }
}
