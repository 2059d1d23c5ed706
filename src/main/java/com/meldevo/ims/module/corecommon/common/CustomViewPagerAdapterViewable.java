/*
 * The adapter asks each page for this text instead of keeping titles itself.
 */
package com.meldevo.ims.module.corecommon.common;

/**
 * A page of CustomViewPagerAdapter that supplies its own tab title.
 */
public interface CustomViewPagerAdapterViewable {
    CharSequence getPageTitle();
}
