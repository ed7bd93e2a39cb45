/*
 * Provides a spinner action view that chooses between preset and nearby snapshot modes and reports
 * the choice to a handler. The selected text is compared with two localized labels. A match puts
 * ACTION_PRESET or ACTION_NEARBY (100 or 200) in arg1 and calls dispatchMessage, so the handler
 * runs at once on the calling thread. No source tag is placed in arg2.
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

public class ActionProviderSnapshot extends ActionProvider  {
	
	private Context mContext = null;
	private Handler mHandler = null;
	public static final int ACTION_PRESET = 100;
	public static final int ACTION_NEARBY = 200;
	
	public ActionProviderSnapshot(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setHandler(Handler hander) {
		mHandler = hander;
	}

	@Override
	public View onCreateActionView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionprovider_snapshot, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			// Labels are fetched when the listener is built, once for each action view created.
			private String preset = mContext.getResources().getString(R.string.snap_shot_preset);
			private String nearby = mContext.getResources().getString(R.string.snap_shot_nearby);
			
			@Override
			public void onItemSelected(AdapterView<?> adpater, View view, int pos, long id) {
				String item = spinner.getSelectedItem().toString();
				Message msg = new Message();
				// An item that matches neither label sends no message.
				if (item.contentEquals(preset)) {
					msg.arg1 = ACTION_PRESET;
					ActionProviderSnapshot.this.mHandler.dispatchMessage(msg);
				} else if (item.contentEquals(nearby) ) {
					msg.arg1 = ACTION_NEARBY;
					ActionProviderSnapshot.this.mHandler.dispatchMessage(msg);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return view;
	}
}
