/*
 * Journey-time map item that wraps a lookup entry. Its title and per-destination times feed the
 * cluster renderer, which calls getSnippetCount and then getSnippets for each index below that
 * count. setData swaps in a fresh lookup entry, so later renders show new times without rebuilding
 * the marker.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;

import java.util.Calendar;

public class JourneyMarker extends TrafficMarker{
	private JourneyLookUp.JourneyLookUpItem mLU;
	private Calendar mLastUpdateTime;

	public JourneyMarker(Context c, LatLng pos, JourneyLookUp.JourneyLookUpItem lu, Calendar lut) {
		super(c,pos);
		mLU = lu;
		mLastUpdateTime = lut;
	}

	public void setData(JourneyLookUp.JourneyLookUpItem item) {
		mLU = item;
	}

	@Override
	public String getType() {
		return "journey";
	}


	@Override
	public String getTitle() {
		// The title comes from the dictionary item inside the lookup entry, not from the time
		// data.
		return mLU.mItem.mTitle.getString();
	}


	@Override
	public int getSnippetCount() {
		// Zero when the entry has no time data, so the renderer builds no snippet lines.
		return (!mLU.mData.hasData())?0:mLU.mData.size();
	}


	@Override
	public String getSnippets(int idx) {
		// Stays null when there is no data; callers only ask for indexes below getSnippetCount,
		// which is zero in that case.
		String ret = null;
		if (mLU.mData.hasData()) {
			ret = "";
			// map the destination code to its localized label
			JourneyTimeReader.JourneyTime t = mLU.mData.get(idx);
			if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_CH)) 
				ret += mContext.getString(R.string.to_exit_of_hunghomtunnel);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_EH)) 
				ret += mContext.getString(R.string.to_exit_of_easttunnel);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_LRT)) 
				ret += mContext.getString(R.string.to_exit_of_liontunnel);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_SMT)) 
				ret += mContext.getString(R.string.to_exit_of_shungmuntunnel);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TCT)) 
				ret += mContext.getString(R.string.to_exit_of_tatecairntunnel);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TKTL)) 
				ret += mContext.getString(R.string.to_exit_of_taikauviatailam);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TKTM)) 
				ret += mContext.getString(R.string.to_exit_of_taikauvaituenmun);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TSCA)) 
				ret += mContext.getString(R.string.to_tsingsha);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TWCP)) 
				ret += mContext.getString(R.string.to_tsuenwanviacastlepeak);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_TWTM)) 
				ret += mContext.getString(R.string.to_tsuenwanviatuenmun);
			else if (t.mDestination.equalsIgnoreCase(JourneyLookUp.KEY_DEST_WH)) 
				ret += mContext.getString(R.string.to_exit_of_westtunnel);
			// Appended even when no destination matched, which leaves just the colon, the time and
			// the minute label. For example, a destination matching KEY_DEST_EH (case ignored)
			// with mData 12 yields the east tunnel label, then ":12" and the minute label.
			ret += ":" + t.mData + mContext.getString(R.string.minute);
		}
		return ret; 
	}
}
