/*
 * Stand-in for the AndroidSwipeLayout library's Attributes (not served here): the item manager's
 * mode, one open row at a time (Single) or several (Multiple).
 */
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
