/*
 * Provides a spinner action view for picking a destination area and reports the pick to a handler
 * as a Message. The selected item's text is matched against three localized area names, which map
 * to DEST_HARBOUR, DEST_SHATIN or DEST_TKTW in arg1. The message is dispatched synchronously to
 * the handler given by setHandler, which must be set first.
 */
package com.jalrarex.trafficSpotHK.actionProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrarex.trafficSpotHK.R;

public class ActionProviderJourneyDest extends ActionProvider  {
	
	private Context mContext = null;
	private Handler mHandler = null;
	public static final int DEST_HARBOUR = 0;
	public static final int DEST_SHATIN = 1;
	public static final int DEST_TKTW = 2;
	
	public ActionProviderJourneyDest(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setHandler(Handler hander) {
		mHandler = hander;
	}

	@Override
	public View onCreateActionView() {
		final String optCrossHarbour = mContext.getResources().getString(R.string.cross_harbour);
		final String optShatin = mContext.getResources().getString(R.string.shatin_area);
		final String optTKTW = mContext.getResources().getString(R.string.tinkau_tusenwan);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionprovider_dest, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				String item = spinner.getSelectedItem().toString();
				Message msg = new Message();
				// Tags the message with this class's identity hash, so a shared handler can
				// separate destination picks from other providers' messages.
				msg.arg2 = ActionProviderJourneyDest.class.hashCode();
				// A label that matches none of the three names leaves the message unsent.
				if (item.contentEquals(optCrossHarbour)) {
					msg.arg1 = DEST_HARBOUR;
					ActionProviderJourneyDest.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optShatin) ) {
					msg.arg1 = DEST_SHATIN;
					ActionProviderJourneyDest.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optTKTW) ) {
					msg.arg1 = DEST_TKTW;
					ActionProviderJourneyDest.this.mHandler.dispatchMessage(msg);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return view;
	}
}
