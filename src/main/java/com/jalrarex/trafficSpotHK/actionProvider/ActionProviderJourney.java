/*
 * Supplies a toolbar spinner that turns the chosen direction label into a Message sent straight to
 * the handler given by setHandler. The selected item's text is compared with three localized
 * strings. A match puts 0, 1 or 2 into arg1, and Handler.dispatchMessage then runs the handler on
 * the calling thread. setHandler must be called before the spinner reports a selection.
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

public class ActionProviderJourney extends ActionProvider  {
	
	private Context mContext = null;
	private Handler mHandler = null;
	public static final int SELECTION_ALL = 0;
	public static final int SELECTION_HK_TO_KOWLOON = 1;
	public static final int SELECTION_KOWLOON_TO_HK = 2;
	
	public ActionProviderJourney(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setHandler(Handler hander) {
		mHandler = hander;
	}

	@Override
	public View onCreateActionView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionprovider_journey, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			// Labels are read once, when the listener is created, in the context's current locale.
			private String optAll = mContext.getResources().getString(R.string.all);
			private String optToKln = mContext.getResources().getString(R.string.hongkongtokowloon);
			private String optToHK = mContext.getResources().getString(R.string.kowloontohongkong);
			
			@Override
			public void onItemSelected(AdapterView<?> adpater, View view, int pos, long id) {
				// Matching is by displayed text, so the spinner entries must equal these strings
				// exactly. An item that matches none of them sends nothing.
				String item = spinner.getSelectedItem().toString();
				Message msg = new Message();
				
				if (item.contentEquals(optAll)) {
					msg.arg1 = SELECTION_ALL;
					ActionProviderJourney.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optToKln) ) {
					msg.arg1 = SELECTION_HK_TO_KOWLOON;
					ActionProviderJourney.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optToHK) ) {
					msg.arg1 = SELECTION_KOWLOON_TO_HK;
					ActionProviderJourney.this.mHandler.dispatchMessage(msg);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return view;
	}
}
