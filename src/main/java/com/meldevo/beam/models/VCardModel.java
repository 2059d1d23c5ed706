/*
 * Pairs a parsed ez-vcard VCard with an avatar bitmap.
 */
package com.meldevo.beam.models;

import android.graphics.Bitmap;

import ezvcard.VCard;

public class VCardModel
{
	public VCard		vCard;
	public Bitmap		avatar;
}
