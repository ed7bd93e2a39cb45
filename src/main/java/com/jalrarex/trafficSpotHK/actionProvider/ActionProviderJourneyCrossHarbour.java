/*
 * Provides a spinner action view for the cross-harbour direction and reports the chosen label to a
 * handler as a Message. The three labels are resolved each time the view is created and compared
 * with the selected item's text. A match sets arg1 to 0, 1 or 2 and dispatches the message
 * synchronously through the handler from setHandler. Unlike the plain journey provider, each
 * message also carries a source tag in arg2.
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

public class ActionProviderJourneyCrossHarbour extends ActionProvider  {
	
	private Context mContext = null;
	private Handler mHandler = null;
	public static final int SELECTION_ALL = 0;
	public static final int SELECTION_HK_TO_KOWLOON = 1;
	public static final int SELECTION_KOWLOON_TO_HK = 2;
	
	public ActionProviderJourneyCrossHarbour(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setHandler(Handler hander) {
		mHandler = hander;
	}

	@Override
	public View onCreateActionView() {
		// The strings are resolved before the listener exists, so each new action view captures
		// the strings current when it is created.
		final String optAll = mContext.getResources().getString(R.string.all);
		final String optToKln = mContext.getResources().getString(R.string.hongkongtokowloon);
		final String optToHK = mContext.getResources().getString(R.string.kowloontohongkong);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionprovider_crossharbour, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				String item = spinner.getSelectedItem().toString();
				Message msg = new Message();
				// The class identity hash lets one handler shared by several providers tell that
				// this provider sent the message.
				msg.arg2 = ActionProviderJourneyCrossHarbour.class.hashCode();
				if (item.contentEquals(optAll)) {
					msg.arg1 = SELECTION_ALL;
					ActionProviderJourneyCrossHarbour.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optToKln) ) {
					msg.arg1 = SELECTION_HK_TO_KOWLOON;
					ActionProviderJourneyCrossHarbour.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(optToHK) ) {
					msg.arg1 = SELECTION_KOWLOON_TO_HK;
					ActionProviderJourneyCrossHarbour.this.mHandler.dispatchMessage(msg);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return view;
	}
}
