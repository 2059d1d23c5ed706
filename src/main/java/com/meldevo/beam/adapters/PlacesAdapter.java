/*
 * Supplies address suggestions for a searchable text field by asking the platform Geocoder for up
 * to ten matches to the typed text. The Filter's worker step performs the lookup, and its publish
 * step swaps the resulting list into resultList and notifies observers. getCount, getItem and
 * getView all read resultList, so the adapter's contents change only when publishResults runs.
 * Rows are inflated once and reused through a ViewHolder tag, and each row shows the first two
 * lines of an address.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * Adapter for text views of places in the places searching widget
 * 
 */
public class PlacesAdapter extends ArrayAdapter<Address> implements Filterable {
	private static final String TAG = "PlacesAdapter";

	private List<Address> resultList;

	private LayoutInflater layoutinflater;

	private Geocoder geocoder;


	/**
	 * @param context
	 *            The context
	 */
	public PlacesAdapter(Context context) {
		// The -1 layout id is never inflated by the base class, because getView builds every row
		// itself and getCount and getItem read resultList instead of the base class's list.
		super(context, -1);
		layoutinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Geocoder lookups block while they run, so they are made only from performFiltering,
		// which Filter runs off the UI thread.
		geocoder = new Geocoder(context);
	}


	@Override
	public int getCount() {
		// resultList stays null until the first filtering pass succeeds. The super call was given
		// no backing list, so the count is zero until then.
		return resultList == null ? 0 : resultList.size();
	}


	@Override
	public Filter getFilter() {
		// A new Filter is built on each call, but every instance writes into the same resultList
		// field.
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();
				// A null constraint skips the lookup and returns empty results with count 0, so
				// publishResults invalidates the data but keeps the old list.
				if (constraint != null) {
					try {
						List<Address> list = geocoder.getFromLocationName(
								constraint.toString(), 10);
						filterResults.values = list;
						// The new list replaces the one that getCount and getItem read only in
						// publishResults, on the UI thread.
						filterResults.count = list.size();
					} catch (IOException e) {
						// When the lookup throws, values stay null and count stays 0, which is
						// handled the same way as a null constraint.
						Log.printStackTrace(e);
					}
				}
				return filterResults;
			}




			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				
				// A null values field keeps the previous list, while an empty, non-null result
				// replaces it and makes getCount return 0.
				if (results != null && results.values != null) {
					resultList = (List<Address>) results.values;
				}
				// Any positive count leads to a refresh. Zero, from no matches or a failed lookup,
				// marks the data invalid instead.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	
	@Override
	public Address getItem(int position) {
		// Callers stay below getCount, and getCount is positive only once resultList has been set,
		// so the list is never read while it is still null.
		return resultList.get(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Address address = getItem(position);
		ViewHolder holder;
		// A recycled view is reused only if its tag is a ViewHolder, which means this adapter
		// inflated it.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}
		else {
			// The row is inflated without a parent, so it does not take layout params from the
			// list it will be shown in.
			convertView = layoutinflater.inflate(R.layout.places_search_item, null);			
			holder = new ViewHolder();
			holder.firstLine = (TextView) convertView.findViewById(R.id.places_search_first_line);
			holder.secondLine = (TextView) convertView.findViewById(R.id.places_search_second_line);			
			convertView.setTag(holder);
		}					
		holder.firstLine.setText(address.getAddressLine(0));
		if (address.getMaxAddressLineIndex() > 0) {
			holder.secondLine.setText(address.getAddressLine(1));
		}
		else {
			// The line is cleared because a recycled row may still show the previous address's
			// second line.
			holder.secondLine.setText("");
		}
		return convertView;
	}

	
	class ViewHolder {
		TextView firstLine;
		TextView secondLine;
	}	
}
