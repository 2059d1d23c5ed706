package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

/**
 * Anything a shared session carries: it travels in a Parcel and may have a view that draws it,
 * or null when it has no visual form.
 */
public interface Sketch extends Parcelable {

    SketchView getSketchView(Context context);
}
