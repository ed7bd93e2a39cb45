/*
 * Shows travel times as a pull-to-refresh list, with one row per journey start and one column per
 * destination, for either the cross-harbour set or one of two district sets. The data loader
 * refreshes the times, and the results arrive through refreshJourney. That method switches between
 * the loading, no-data and data views and pushes the list into the adapter, whose JourneyLookUp
 * matches it against a dictionary read from a raw resource. Spinners in the action bar post
 * Messages to handleMessage, which changes the outer mDirection, the column headers and the
 * adapter's id list. Tapping a row opens a popup that shares that row as text. The list view is
 * created only in createLayout, so refreshJourney, setPullToRefreshEnabled and setListHeader
 * depend on onCreateView having run first.
 */
package com.jalrarex.trafficSpotHK.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.AboutActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.UIComponents.PullToRefreshList;
import com.jalrarex.trafficSpotHK.UIComponents.adapter.PullToRefreshListAdatper;
import com.jalrarex.trafficSpotHK.actionProvider.ActionProviderJourneyCrossHarbour;
import com.jalrarex.trafficSpotHK.actionProvider.ActionProviderJourneyDest;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Acts as the Handler.Callback for both menu action providers, so its Handler is created in
 * onCreateOptionsMenu and its messages are handled in handleMessage.
 */
public class FragmentJourney extends Fragment implements Handler.Callback {
	/**
	 * Log tag used by the adapter's getView.
	 */
	private String LOGCAT_ID = "pagerviewjourney";
	
	private PullToRefreshList mJourneyListView;	
	private JourneyListAdapter mJourneyListAdapter;
	private ServiceDataLoaderImpl mDataLoader;
	/**
	 * Handler passed to the data loader when the journey-time listener is registered. It is
	 * separate from mMsgHandler, which receives the spinner selections.
	 */
	private Handler mHandler;
	private FacebookClient mFacebookClient;
	private ActionBarActivity mActivity;
	/**
	 * Cross-harbour filter menu item. It is assigned in onCreateOptionsMenu and shown only while
	 * the list mode is DEST_HARBOUR.
	 */
	private MenuItem mSpinnerFilter;
	// one of JourneyDictionary's DIRECTION_* values
	private int mDirection = JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK;
	/**
	 * The DEST_* values of ActionProviderJourneyDest select directions 16, 32, 64 in handleMessage.
	 */
	private int mJourneyListMode = ActionProviderJourneyDest.DEST_HARBOUR;
	private ViewGroup mRootGroup;
	private LayoutInflater mInflater;
	/**
	 * Row position of the last tapped item. Both share actions read it once the popup appears.
	 */
	private int mJourneyItemOnClicked;
	/**
	 * Handler wrapping this fragment as its callback, shared by both action providers.
	 */
	private Handler mMsgHandler;
	
	public FragmentJourney(ActionBarActivity activity, Handler.Callback callback, 
			ServiceDataLoaderImpl dataLoader, 
			Handler handler,
			DataStorage dataStorage,
			FacebookClient facebookClient) {
		mActivity = activity;
		mDataLoader = dataLoader;
		mHandler = handler;
		mFacebookClient = facebookClient;
		// mActivity must already be set here, because the adapter constructor reads the
		// application context and resources through it. That constructor also writes the outer
		// mDirection.
		mJourneyListAdapter = new JourneyListAdapter(mActivity.getApplicationContext(), mDirection);
		String journeyUrl = DataStorage.getJourneyTimeSource();
		
		// Registers for journey-time updates using the data source URL held by DataStorage.
		mDataLoader.addJourneyTimeListener(journeyUrl, mHandler, mJourneyListView);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Without this flag, onCreateOptionsMenu is never called, and the spinners and their
		// handler are never set up.
		setHasOptionsMenu(true);
		createLayout(inflater, container);
		return mJourneyListView.getLayout();
	}
	
	public void createLayout(LayoutInflater inflater, ViewGroup container) {
		mInflater = inflater;
		// Builds the list widget around the shared adapter, using the journeypage layout. The
		// returned view and the header labels both come from this widget.
		mJourneyListView = new PullToRefreshList(mActivity.getApplicationContext(), mInflater, mRootGroup, mJourneyListAdapter, R.layout.journeypage);
		// Pulling is disabled while a refresh of the journey times is running.
		if (mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY))
			mJourneyListView.setPullToRefreshEnabled(false);
		else
			mJourneyListView.setPullToRefreshEnabled(true);		
		mJourneyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadJourneyListViewData();
			}
		});
		// Action ids 100 and 101 are the values the switch in onItemClick matches on.
		ActionItem fbAction = new ActionItem(100, mActivity.getApplicationContext().getString(R.string.share_facebook), mActivity.getResources().getDrawable(R.drawable.ic_facebook));
		ActionItem textingAction = new ActionItem(101, mActivity.getApplicationContext().getString(R.string.share_texting), mActivity.getResources().getDrawable(R.drawable.ic_message));
		
		final QuickAction journeyQuickAction = new QuickAction(mActivity.getApplicationContext(), 0);
		journeyQuickAction.addActionItem(fbAction);
		journeyQuickAction.addActionItem(textingAction);
		
		// setup the action item click listener
		journeyQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId)
				{
					case 100:{
							// Any exception from posting is printed and swallowed, so a failed
							// post leaves the popup and list as they were.
							try {
								// Post text to fb
								mFacebookClient.postTextToWall(mJourneyListAdapter.getRowString( mJourneyItemOnClicked), "");
							} catch ( Exception ex ) {
								ex.printStackTrace();
							}
						}break;
					case 101: {
							// Plain-text share built from the tapped row's text plus a CRLF and
							// the footnote string. The user picks the receiving app from a
							// chooser.
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType( "text/plain");
							sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here"); 
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mJourneyListAdapter.getRowString( mJourneyItemOnClicked) + "\r\n" + mActivity.getApplicationContext().getString(R.string.texting_footnode)); 
							mActivity.startActivity(Intent.createChooser(sharingIntent, "Select Sharing Apps")); 
						}break;
				}
			}
		});
		
		mJourneyListView.setMessage(R.string.no_traffic_news);
		mJourneyListView.setMessageVisible(false);		
		mJourneyListView.setImageVisible(false);
		
		// Picks the first view state. A running refresh shows the spinner over the list. Otherwise
		// an empty adapter shows the message and reload image, and a non-empty one shows the list.
		if (mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY)) {
			mJourneyListView.setPullToRefreshEnabled(false);
			showLoadingUI();
		} else {
			if (mJourneyListAdapter.getCount() == 0) {
				showNoDataUI();
			} else {
				mJourneyListView.setPullToRefreshEnabled(true);
				showDataUI();
			}
		}
		
		mJourneyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// The position is stored before the popup is shown, so whichever share action is
				// picked uses this row.
				mJourneyItemOnClicked = pos; 
				journeyQuickAction.show(view);
			}
		});
		// Headers can be set only now, because their TextViews live inside the list widget's
		// layout.
		setListHeader(mDirection); 
	} 
	
	private void reloadJourneyListViewData() {
		// Skips the request while a journey refresh is already running, so repeated pulls or image
		// taps don't start duplicate loads.
		if (!mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY)) {
			mDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY);                        
			mJourneyListView.notifyDataSetChanged();
		}                   
	}
	
	/**
	 * Keeps the list visible underneath the progress bar and hides the message and image.
	 */
	private void showLoadingUI() {
		mJourneyListView.setMessageVisible(false);
		mJourneyListView.setListVisible(true);
		mJourneyListView.setProgressBarVisible(true);
		mJourneyListView.setImageVisible(false);
	}
	
	/**
	 * Error state: the list is hidden and the no-data message and image appear. Tapping the image
	 * switches to the loading view and starts a reload.
	 */
	private void showNoDataUI() {
		mJourneyListView.setMessageVisible(true);
		mJourneyListView.setListVisible(false);
		mJourneyListView.setProgressBarVisible(false);
		mJourneyListView.setImageVisible(true);	
		mJourneyListView.setImageOnclickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showLoadingUI();
				reloadJourneyListViewData();
				Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.reloading), Toast.LENGTH_SHORT ).show();
			}
		});
	}
	
	/**
	 * Leaves the image's visibility untouched. Only showNoDataUI and showLoadingUI change it.
	 */
	private void showDataUI() {		
		mJourneyListView.setProgressBarVisible(false);
		mJourneyListView.setMessageVisible(false);
		mJourneyListView.setListVisible(true);
	}
	
	public void refreshJourney(List<JourneyTimeReader.JourneyTime> list) {
		// A null or empty list only switches to the no-data view. Pull-to-refresh state, the
		// last-update text and refresh completion are left unchanged.
		if (list == null || list.size() == 0) {
				// Show no data if no traffic news data
				showNoDataUI();
		} else {
			showDataUI();
			mJourneyListView.setData(list);
			mJourneyListView.notifyDataSetChanged();
			refreshLastUpdateText();
		}
	}
	
	private void refreshLastUpdateText() {		
		// The time shown comes from the loader's last-update value, not from the list passed in.
		Date date = mDataLoader.getJourneyLastUpdateTime().getTime();
		// Formats a 24-hour time, for example 14:05:09, appended to the "last update" label.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
		// Turns pulling back on once data has arrived. It was turned off in createLayout while a
		// refresh was running.
		mJourneyListView.setPullToRefreshEnabled(true);
		mJourneyListView.setLastUpdateText(mActivity.getApplicationContext().getString(R.string.last_update_) +  df.format(date));
		mJourneyListView.onRefreshComplete();
		mJourneyListView.notifyDataSetChanged();
	}
	
	/**
	 * Dereferences the list widget, so it must not be called before createLayout.
	 */
	public void setPullToRefreshEnabled(boolean enable) {
		mJourneyListView.setPullToRefreshEnabled(enable);
	}	
	
	/**
	 * Maps the current direction's journey ids to rows, with each row's columns filled from
	 * JourneyLookUp data for fixed destinations.
	 */
	private class JourneyListAdapter extends PullToRefreshListAdatper {
		
		/**
		 * Holds both the dictionary of journeys and the latest journey-time data, and resolves an
		 * id to a JourneyLookUpItem.
		 */
		private JourneyLookUp mLookUp = new JourneyLookUp();
		/**
		 * Ids for the current direction, in row order. Its size is the row count.
		 */
		private List<String> mIdList = null;
		/**
		 * Added to getCount. At 0 the row count equals the id count.
		 */
		final int ROW_OFFSET = 0;		

		public JourneyListAdapter(Context context, int direction) {
			// Writes the outer fragment's mDirection, since this class has no field of its own by
			// that name.
			mDirection = direction;
			mLookUp.setDictionary(new JourneyDictionary(mActivity.getApplicationContext(), 
					mActivity.getApplicationContext().getResources().openRawResource(R.raw.journeylist)));
		
			// The row list comes from the dictionary alone, so getCount can be non-zero before any
			// journey times are loaded.
			mIdList = mLookUp.getIdList(mDirection);
		}		

		/**
		 * Joins the raw value with the localised minute suffix. For example, mData 12 gives "12"
		 * followed by that suffix.
		 */
		public String getMinuteString(JourneyTimeReader.JourneyTime journeyTime) {
			return new StringBuilder(String.valueOf(journeyTime.mData)).append(mActivity.getString(R.string.minute)).toString();
		}
		
		/**
		 * Title line, then one CRLF-separated line per column of the current direction, in the
		 * header's order and under its names; destinations without data are left out.
		 */
		public String getRowString(int position) {
			String ret = "";
			// Builds "<from> \"<title>\" <to>", then appends one line per destination. If the
			// direction matches none of the branches, only this title line is returned.
			JourneyLookUp.JourneyLookUpItem lookUpItem = mLookUp.getById(mIdList.get(position));
			ret += mActivity.getString(R.string.from) + " \"" + lookUpItem.mItem.mTitle.getString() + "\" "+ mActivity.getString(R.string.to); 
			// The cross-harbour branch runs only when every bit of DIRECTION_CROSSHARBOUR_MASK is
			// set in mDirection. The two district directions are matched by equality.
			if ((mDirection & JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK) == JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK) {
				ret += getTunnelString(lookUpItem, JourneyLookUp.DEST_WH, R.string.westtunnel) + getTunnelString(lookUpItem, JourneyLookUp.DEST_EH, R.string.easttunnel)
						+ getTunnelString(lookUpItem, JourneyLookUp.DEST_CH, R.string.hunghomtunnel);
			} else if (mDirection == JourneyDictionary.DIRECTION_DISTRICT_SHATIN) {
				ret += getTunnelString(lookUpItem, JourneyLookUp.DEST_LRT, R.string.lionrocktunnel) + getTunnelString(lookUpItem, JourneyLookUp.DEST_SMT, R.string.shingmuntunnel)
						+ getTunnelString(lookUpItem, JourneyLookUp.DEST_TCT, R.string.tatecairntunnel) + getTunnelString(lookUpItem, JourneyLookUp.DEST_TSCA, R.string.tsingshacontrol);
			} else if (mDirection == JourneyDictionary.DIRECTION_DISTRICT_TUSENWAN_TINGKAU) {
				ret += getTunnelString(lookUpItem, JourneyLookUp.DEST_TKTL, R.string.tingkau_via_tailamtunnel) + getTunnelString(lookUpItem, JourneyLookUp.DEST_TKTM, R.string.tingkau_via_tuenmunroad)
						+ getTunnelString(lookUpItem, JourneyLookUp.DEST_TWCP, R.string.tsuenwan_via_castelpeak) + getTunnelString(lookUpItem, JourneyLookUp.DEST_TWTM, R.string.tsuenwan_via_tuenmun);
			}
			return ret;
		}
		
		private String getTunnelString(JourneyLookUp.JourneyLookUpItem lookUpItem, int destination, int tunnel) {
			JourneyTimeReader.JourneyTime journeyTime = lookUpItem.mData.getByDestination(destination);
			// A missing destination contributes an empty string. A present one adds CRLF, the
			// tunnel name and "(" minutes ")", for example "\r\n" + name + "(12" + suffix + ")".
			return journeyTime == null ? "" : "\r\n" + mActivity.getString(tunnel) + "(" + getMinuteString(journeyTime) + ")";
		}
		
		@Override
		public int getCount() {
			return mIdList.size() + ROW_OFFSET;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object, so callers must go through mIdList and mLookUp by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position.
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {				
			Log.v(LOGCAT_ID, "Get the journey items " + Integer.toString(position));
			
			// A recycled view is reused only if its tag, set at the end of this method, matches
			// this position. Otherwise a fresh row is inflated.
			if (convertView != null) {
				Integer id = (Integer) convertView.getTag();
				if (id != position) {
					convertView = null;
				}
			}	
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.journeyitem, mRootGroup, false);
			}
            JourneyLookUp.JourneyLookUpItem lookUpItem = mLookUp.getById(mIdList.get(position));
            ((TextView)convertView.findViewById(R.id.textViewJourneyItem)).setText(lookUpItem.mItem.mTitle.getString());
            // Cross-harbour rows use three columns, with Time4 hidden. WH goes to Time3, EH to
            // Time2 and CH to Time1.
            if ((mDirection & JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK) == JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK) {
            	setTextViewInVisible((TextView)convertView.findViewById(R.id.textViewJourneyTime4));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_WH), (TextView)convertView.findViewById(R.id.textViewJourneyTime3));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_EH), (TextView)convertView.findViewById(R.id.textViewJourneyTime2));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_CH), (TextView)convertView.findViewById(R.id.textViewJourneyTime1));  
            } else if (mDirection == JourneyDictionary.DIRECTION_DISTRICT_SHATIN) {
            	// District rows fill all four columns. setTextView makes each one visible again,
            	// which matters when a view hidden in cross-harbour mode is reused for the same
            	// position.
            	setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_LRT), (TextView)convertView.findViewById(R.id.textViewJourneyTime4));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_SMT), (TextView)convertView.findViewById(R.id.textViewJourneyTime3));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TCT), (TextView)convertView.findViewById(R.id.textViewJourneyTime2));
                setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TSCA), (TextView)convertView.findViewById(R.id.textViewJourneyTime1));                
            } else if (mDirection == JourneyDictionary.DIRECTION_DISTRICT_TUSENWAN_TINGKAU) {
            	setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TKTL), (TextView)convertView.findViewById(R.id.textViewJourneyTime4));
            	setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TKTM), (TextView)convertView.findViewById(R.id.textViewJourneyTime3));
            	setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TWCP), (TextView)convertView.findViewById(R.id.textViewJourneyTime2));
            	setTextView(lookUpItem.mData.getByDestination(JourneyLookUp.DEST_TWTM), (TextView)convertView.findViewById(R.id.textViewJourneyTime1));
            }            
            // The position tag is what the reuse check at the top of this method compares against.
            convertView.setTag(Integer.valueOf(position));         
            return convertView;
		}	
		
		@SuppressWarnings("unchecked")
		@Override
		public void setData(List<?> data) {
			// Unchecked cast: the caller must pass JourneyTimeReader.JourneyTime elements, or a
			// ClassCastException can surface later when elements are read.
			mLookUp.setData((List<JourneyTimeReader.JourneyTime>)data);
		}
		
		/**
		 * Changes the shared outer direction, rebuilds the id list for it and redraws. The header
		 * is not updated here.
		 */
		public void setListDirection(int direction) {
			mDirection = direction;
			mIdList= mLookUp.getIdList(mDirection);
			mJourneyListAdapter.notifyDataSetChanged();
		}
		
		private void setTextView(JourneyTimeReader.JourneyTime journeyTime, TextView textView) {
			if (journeyTime != null) {
				textView.setText(String.valueOf(journeyTime.mData));
				textView.setTextColor(journeyTime.mColor);						
			} else {
				// No data for a destination shows "-" in white instead of the value's own colour.
				textView.setText("-");
				textView.setTextColor(Color.WHITE);
			}
			textView.setVisibility(View.VISIBLE);	                
		}
		
		private void setTextViewInVisible(TextView textView) {			                
			textView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// newDirection stays 0 if arg1 matches no known selection, and 0 is still applied to the
		// adapter in the cross-harbour branch.
		int newDirection = 0;
		// arg2 identifies the sending provider by its class hashCode, and arg1 carries the
		// selected value.
		if (msg.arg2 == ActionProviderJourneyCrossHarbour.class.hashCode() || msg.arg2 == ActionProviderJourneyDest.class.hashCode()) {    		
			if (msg.arg2 == ActionProviderJourneyCrossHarbour.class.hashCode()) {
				if (msg.arg1 == ActionProviderJourneyCrossHarbour.SELECTION_ALL)
					newDirection = JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK;
				else if (msg.arg1 == ActionProviderJourneyCrossHarbour.SELECTION_HK_TO_KOWLOON)
					newDirection = JourneyDictionary.DIRECTION_HKTOKLN;
				else if (msg.arg1 == ActionProviderJourneyCrossHarbour.SELECTION_KOWLOON_TO_HK)
					newDirection = JourneyDictionary.DIRECTION_KLNTOHK;
				// Sub-selections change only the rows. The column headers keep their cross-harbour
				// labels.
				mJourneyListAdapter.setListDirection(newDirection);				
			} else if (msg.arg2 == ActionProviderJourneyDest.class.hashCode()) {
					// Re-selecting the current mode does nothing, so the header and id list aren't
					// rebuilt needlessly.
					if (msg.arg1 != mJourneyListMode) {
						mJourneyListMode = msg.arg1;
						if (mJourneyListMode == ActionProviderJourneyDest.DEST_HARBOUR) {
							// Switching back to harbour mode shows the filter again and resets to
							// all cross-harbour journeys, not to the last sub-selection.
							mSpinnerFilter.setVisible(true);
							newDirection = JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK;
						} else {
							mSpinnerFilter.setVisible(false);
							if (mJourneyListMode == ActionProviderJourneyDest.DEST_SHATIN)							
								newDirection = JourneyDictionary.DIRECTION_DISTRICT_SHATIN;								
							else if (mJourneyListMode == ActionProviderJourneyDest.DEST_TKTW)
								newDirection = JourneyDictionary.DIRECTION_DISTRICT_TUSENWAN_TINGKAU;	
						}
						setListHeader(newDirection); 
						mJourneyListAdapter.setListDirection(newDirection);
					}
				}
		}

		// Returning false lets the Handler fall through to its own handleMessage.
		return false;
	}
	
	/**
	 * Sets the column titles in the list widget's layout. A direction other than the three matched
	 * here leaves the labels as they were.
	 */
	private void setListHeader(int direction) {
		View rootView = mJourneyListView.getLayout();
		TextView tv4 = (TextView)rootView.findViewById(R.id.textViewJourneyTunnel4); 
		TextView tv3 = (TextView)rootView.findViewById(R.id.textViewJourneyTunnel3); 
		TextView tv2 = (TextView)rootView.findViewById(R.id.textViewJourneyTunnel2); 
		TextView tv1 = (TextView)rootView.findViewById(R.id.textViewJourneyTunnel1); 
		
		// Only an exact match of the full cross-harbour mask hides the fourth header column.
		if (direction == JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK) {
			tv4.setText(R.string.westtunnel);
			tv3.setText(R.string.easttunnel);
			tv2.setText(R.string.hunghomtunnel);
			tv1.setVisibility(View.GONE);
		} else if (direction == JourneyDictionary.DIRECTION_DISTRICT_SHATIN) {
			tv4.setText(R.string.lionrocktunnel);
			tv3.setText(R.string.shingmuntunnel);
			tv2.setText(R.string.tatecairntunnel);
			tv1.setText(R.string.tsingshacontrol);
			tv1.setVisibility(View.VISIBLE);
		} else if (direction == JourneyDictionary.DIRECTION_DISTRICT_TUSENWAN_TINGKAU) {
			tv4.setText(R.string.tingkau_via_tailamtunnel);
			tv3.setText(R.string.tingkau_via_tuenmunroad);
			tv2.setText(R.string.tsuenwan_via_castelpeak);
			tv1.setText(R.string.tsuenwan_via_tuenmun);
			tv1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
		inflater.inflate(R.menu.journey_actions, menu);
		
		// Created on the thread running the menu callback, and shared by both providers.
		// handleMessage tells them apart by arg2.
		mMsgHandler = new Handler(this);
		
		MenuItem spinnerDest = menu.findItem(R.id.action_dest);
		ActionProviderJourneyDest ap = (ActionProviderJourneyDest)MenuItemCompat.getActionProvider(spinnerDest);
		ap.setHandler(mMsgHandler);
		
		mSpinnerFilter = menu.findItem(R.id.action_mode);
		// The menu can be rebuilt, so the filter's visibility is restored from the saved list mode
		// rather than reset.
		mSpinnerFilter.setVisible(mJourneyListMode == ActionProviderJourneyDest.DEST_HARBOUR);
		
		ActionProviderJourneyCrossHarbour ap2 = (ActionProviderJourneyCrossHarbour)MenuItemCompat.getActionProvider(mSpinnerFilter);		
		ap2.setHandler(mMsgHandler);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
        	case R.id.action_setup:{
        			Intent intent = new Intent(mActivity.getApplicationContext(), ConfigureActivity.class);    		
        			// Started through the activity, so the result goes to the activity's
        			// onActivityResult, not to this fragment.
        			mActivity.startActivityForResult(intent, Constants.ActivityType.ACTIVITY_CONFIG);  
        		} break;
        	case R.id.action_explain:{
        		showExplain();
        		} break;
        	case R.id.action_about: {
	        		Intent intent = new Intent(mActivity.getApplicationContext(), AboutActivity.class);    		
	        		mActivity.startActivityForResult(intent, Constants.ActivityType.ACTIVITY_ABOUT);
	        	} break;
        	default:
        		// Unhandled items fall back to the default handling. Every handled case returns
        		// true.
        		return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Shows the explanation dialog. The button fades in and dismisses the dialog.
	 */
	private void showExplain() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.journeylistexplain);
        dialog.setTitle(R.string.annotate);    
        LinearLayout linearLayout = (LinearLayout)dialog.findViewById(R.id.linearLayout3);
        // linearLayout3 is hidden when the app locale is LOCALE_ZH_TW.
        if (Utility.getLocale(mActivity.getApplicationContext()) == MultiLangString.LOCALE_ZH_TW)
        	linearLayout.setVisibility(View.GONE);
        Button buttonDismiss = (Button)dialog.findViewById(R.id.button);
        buttonDismiss.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), android.R.anim.fade_in));
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });        
        dialog.show();
	}
}
