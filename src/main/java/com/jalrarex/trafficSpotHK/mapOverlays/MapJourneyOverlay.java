/*
 * Draws journey-time markers straight onto a GoogleMap, one per entry of a journey lookup. Each
 * marker's snippet lists times to three tunnel exits and the last update time. setLookup builds
 * the entry list that drawMarker walks, so it must come first, and setLastUpdateTime must be
 * called before drawing any entry with data. Added markers are kept in a list so
 * notifyDataSetChanged can take them off the map.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapJourneyOverlay implements MapMakerInf {
	private List<Map.Entry<String, JourneyDictionary.JourneyItem>> mList = null;
	private GoogleMap mGoogleMap;
	private List<Marker> mMarkerList = Collections.synchronizedList(new ArrayList<Marker>());
	private Context mContext;
	private int mIconId;
	private JourneyLookUp mJourneyLookUp;
	private Calendar mLastUpdateTime;

	public MapJourneyOverlay(int defaultMarker, Context context, GoogleMap map) {
		mContext = context;
		mGoogleMap = map;
		mIconId = defaultMarker;
		// A map holds only one marker click listener, so this one applies to every marker on it.
		// Returning false keeps the map's default click behaviour of centring on the marker and
		// opening its info window.
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.d("MapJourney", "marker clicked");
				return false;
			}

		});

	}

	private List<Map.Entry<String, JourneyDictionary.JourneyItem>> createJourneyList(JourneyLookUp journeyLookUp) {
		// Copies the entries into a list so drawMarker can reach them by index. Later additions to
		// or removals from the map returned by getJourneyList are not seen until setLookup runs
		// again.
		return Collections.
				synchronizedList(new ArrayList<Map.Entry<String, JourneyDictionary.JourneyItem>> (journeyLookUp.getJourneyList().entrySet()));
	}

	protected String formatContentString(JourneyLookUp.JourneyLookUpItem item) {
		// Returns an empty string when the entry has no data. Otherwise each destination found
		// adds a line that starts with a line break, so the text itself begins with one, and
		// destinations without a time are left out.
		String s = "";
		if (item.mData.hasData()) {
			final String h = formatTimeString(item,JourneyLookUp.DEST_CH);
			if (h != null)
				s += "\r\n" + mContext.getString(R.string.to_exit_of_hunghomtunnel) + " : " + h;
			final String eh = formatTimeString(item,JourneyLookUp.DEST_EH);
			if (eh != null)
				s += "\r\n" + mContext.getString(R.string.to_exit_of_easttunnel) + " : " + eh;
			final String w = formatTimeString(item,JourneyLookUp.DEST_WH);
			if (w != null)
				s += "\r\n" + mContext.getString(R.string.to_exit_of_westtunnel) + " : " + w;
			final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			s += "\r\n" + "\r\n" + mContext.getString(R.string.last_update_) + df.format(mLastUpdateTime.getTime());
		}
		return s;
	}

	protected String formatTimeString(JourneyLookUp.JourneyLookUpItem item, int destination) {
		String ret = null;
		final JourneyTimeReader.JourneyTime jt = item.mData.getByDestination(destination);
		if (jt != null)
			ret = jt.mData + mContext.getString(R.string.minute);
		return ret;
	}


	public void notifyDataSetChanged() {

		// Removes the markers from the map but leaves them in the list; drawMarker clears the list
		// before adding new ones.
		for (Marker m : mMarkerList) {
			m.remove();
		}
	}

	public void setJourneyTime() {

	}
	public void setLastUpdateTime(Calendar journeyLastUpdateTime) {
		mLastUpdateTime = journeyLastUpdateTime;

	}

	public void setLookup(JourneyLookUp journeyLookUp) {
		mJourneyLookUp = journeyLookUp;
		mList = createJourneyList(mJourneyLookUp);


	}
	public List<Map.Entry<String, JourneyDictionary.JourneyItem>> getList() {
		return mList;
	}

	public int size()
	{
		return (mList == null)?0:mList.size();
	}

	@Override
	public void drawMarker() {
		mMarkerList.clear();
		for (int i=0; i<mList.size();i++) {
			JourneyLookUp.JourneyLookUpItem item = mJourneyLookUp.getById(mList.get(i).getKey());
			Marker m = mGoogleMap.addMarker(new MarkerOptions()
			.position(mList.get(i).getValue().mLocation)
			.title(mList.get(i).getValue().mTitle.getString())
			.snippet(formatContentString(item))
			.flat(true)
			.icon(BitmapDescriptorFactory
					.fromResource(mIconId)));
			mMarkerList.add(m);
		}
	}

}
