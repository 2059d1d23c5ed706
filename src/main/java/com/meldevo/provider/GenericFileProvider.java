/*
 * Subclasses androidx FileProvider unchanged, under its own class name.
 */
package com.meldevo.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
