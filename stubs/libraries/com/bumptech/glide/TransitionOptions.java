/*
 * Stand-in for Glide's TransitionOptions (com.bumptech.glide:glide, not served). The stand-in
 * shows the picture at once; a transition changes nothing.
 */
package com.bumptech.glide;

public abstract class TransitionOptions {
}
