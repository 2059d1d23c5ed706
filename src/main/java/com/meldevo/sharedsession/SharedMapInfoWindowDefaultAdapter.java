package com.meldevo.sharedsession;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window used when the caller gives none: the marker's title in bold over its snippet,
 * inside the map's default window frame.
 */
public class SharedMapInfoWindowDefaultAdapter implements GoogleMap.InfoWindowAdapter {

	private final Context mContext;

	public SharedMapInfoWindowDefaultAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// null keeps the default frame; the contents come from getInfoContents.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(mContext);
		title.setTypeface(null, Typeface.BOLD);
		title.setText(marker.getTitle());
		layout.addView(title);

		if (!TextUtils.isEmpty(marker.getSnippet())) {
			TextView snippet = new TextView(mContext);
			snippet.setText(marker.getSnippet());
			layout.addView(snippet);
		}
		return layout;
	}
}
