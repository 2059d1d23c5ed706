package com.pelvatix.bvolte.mms.model;

import java.util.ArrayList;

/**
 * The slides of an MMS message, in order.
 */
public class SlideshowModel extends ArrayList<SlideModel> {
}
