/*
 * Lets the user assign a link to each numbered slot of the grid configuration kept in DataStorage.
 * Two linked dropdowns pick an area and then a place within it. Tapping a list row opens a
 * quick-action menu: set stores the chosen place in that row's slot, and clear stores an empty
 * LinkTree. Each change writes the grid back to DataStorage and flags
 * RESULT_SNAPSHOTCOUNT_CHANGED, which finish returns as the result code and uses to make the bound
 * main loader reload images. A preview button opens PreviewActivity on the chosen place's link.
 */
package com.jalrarex.trafficSpotHK;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainerVer1;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ConfigureActivity2 extends ActionBarActivity {
	
	/**
	 * Null until the service connection supplies it; updateData uses it on exit.
	 */
	private ServiceDataLoaderImpl mMainDataLoader = null;
	private ServiceConnection mMainServiceCon = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own
			// process, we can cast its IBinder to a concrete class and directly access it.
			ServiceDataLoaderImpl.LocalBinder binder = (ServiceDataLoaderImpl.LocalBinder) service;
			mMainDataLoader = binder.getDataLoader();
			mMainDataLoader.mountService(ConfigureActivity2.this);
			
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		} 
	};
	
	/**
	 * Holds ConfigureActivity's flag values, so a caller can decode the results of both screens
	 * the same way.
	 */
	int mResult = ConfigureActivity.RESULT_NONE;
	
	/**
	 * Same flag handling as ConfigureActivity.updateData, but only the main loader is bound here,
	 * so only it is told to refresh.
	 */
	private void updateData()
	{
		if( (mResult & ConfigureActivity.RESULT_MAPREFRESH_CHANGED) == ConfigureActivity.RESULT_MAPREFRESH_CHANGED ||
				(mResult & ConfigureActivity.RESULT_SNAPSHOTREFRESH_CHANGED) == ConfigureActivity.RESULT_SNAPSHOTREFRESH_CHANGED ) {
   			mMainDataLoader.refreshUpdateRate();
   		}
   		if( (mResult & ConfigureActivity.RESULT_AUTOUPDATE_TIMESLOT)  == ConfigureActivity.RESULT_AUTOUPDATE_TIMESLOT ) {
   			mMainDataLoader.refreshUpdateTimeSlots();
   		}
   		if( (mResult & ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED) == ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED ) {
   			mMainDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE);
   		}
	}
	
	@Override
	public void finish() {
		
        // The result code is set before the loader refresh; the intent carries no extras.
        Intent intent = new Intent();
        
        setResult(mResult, intent);
        updateData();
        super.finish();
	}
	
	/**
	 * Only the main data loader is bound here; onDestroy unbinds it.
	 */
	void doBindService() {
		bindService(new Intent(this, ServiceDataLoaderImpl.class), mMainServiceCon, Context.BIND_AUTO_CREATE);
	}
	
	void doUnbindService() {
		unbindService(mMainServiceCon);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private LinkListAdatper mListAdapter = null;
	private List<LinkTree> mLinksMap = null;
	private GridContainer mGridConfig = null;
	private DataStorage mDataStorage = null;
	private int mImageCount = 0;
	/**
	 * Action ids given to the quick-action items and passed back as actionId in the click
	 * callback.
	 */
	static final int QUICKACTION_ITEM_SET = 100;
	static final int QUICKACTION_ITEM_CLEAR = 200;
	
	/**
	 * Row whose quick-action menu is open, or -1; the row click listener sets it and it is reset
	 * after an action is handled.
	 */
	private int mListViewOnMenu = -1;
	
	 @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure2);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		doBindService();
		
		Preference preference = new Preference(getApplicationContext());
		
		// The storage comes from a static accessor on TrafficImageNewsActivity, and edits are
		// written back to it with setGridConfigure.
		mDataStorage = TrafficImageNewsActivity.getDataStorageInstance();
		
		mLinksMap = mDataStorage.getImageLinkMap();
		mGridConfig = mDataStorage.getGridConfigure();
		// Read once; it fixes how many rows the list shows.
		mImageCount = preference.getImageCount();
		
		// With no stored grid, a new GridContainerVer1 is edited instead.
		if(mGridConfig == null)
			mGridConfig = new GridContainerVer1();
		
		//Actionitems && QuickAction
        final ActionItem setItem 		= new ActionItem(QUICKACTION_ITEM_SET, 
        		getApplicationContext().getString(R.string.set), getResources().getDrawable(R.drawable.ic_add));
        final ActionItem removeItem 	= new ActionItem(QUICKACTION_ITEM_CLEAR, 
        		getApplicationContext().getString(R.string.clear), getResources().getDrawable(R.drawable.ic_remove));
        
        //create QuickAction
        final QuickAction quickAction 	= new QuickAction(this, 0);
        
        quickAction.addActionItem(setItem);
        quickAction.addActionItem(removeItem);
        
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The spinner rows are read when the menu item is tapped, so set uses the area and
				// place chosen at that moment.
				final SpinnersInfo info = new SpinnersInfo();
				getSpinnerSelection(info);
				switch(actionId)
				{
					case QUICKACTION_ITEM_SET:
						// The tile is set to the child link currently chosen in the second
						// spinner, under the parent chosen in the first. An area without places
						// (or no areas at all) has nothing to set.
						if (mLinksMap == null || mLinksMap.get(info.mParentPos).getChildNode() == null)
							return;
						mGridConfig.setTileData(mListViewOnMenu,
								mLinksMap.get(info.mParentPos).getChildNode().get(info.mChildPos));
						break;
					case QUICKACTION_ITEM_CLEAR:
						// Clear stores a new empty LinkTree in the open row's slot.
						mGridConfig.setTileData(mListViewOnMenu, new LinkTree());
						break;
					default:
						break;
				}
		    	
				// Both set and clear reach this point, but the early return on a missing place
				// skips it and leaves the grid unsaved. The flag is assigned rather than ORed
				// because it is the only one this screen sets.
				mListViewOnMenu = -1;
		    	mListAdapter.notifyDataSetChanged();
		    	mResult = ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED;
		    	mDataStorage.setGridConfigure(mGridConfig);
			}
		});
                
        //set listener for on dismiss event
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
				
			}
		});
		
		
		// A row tap records the row index and opens the quick action anchored on that row's view.
		ListView list = (ListView) findViewById(idListView);
		mListAdapter = new LinkListAdatper(getApplicationContext(), mGridConfig);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int row, long id) {
				mListViewOnMenu = row;
				quickAction.show(view);
			}
		});
		list.setAdapter(mListAdapter);
		Button buttonPreview = (Button)findViewById(idPreviewButton);
		buttonPreview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent preview = new Intent(getApplicationContext(), PreviewActivity.class);
				Spinner spinnerArea1 = (Spinner) findViewById(idSpinnerArea1);
				Spinner spinnerArea2 = (Spinner) findViewById(idSpinnerArea2);
				// This is the same parent/child lookup the quick action uses for a set; an area
				// without places gives no link.
				List<LinkTree> places = mLinksMap == null ? null
						: mLinksMap.get(spinnerArea1.getSelectedItemPosition()).getChildNode();
				// When a place is found, PreviewActivity gets URL mode with the link's URL and
				// name; otherwise the tap does nothing.
				LinkTree link = places == null ? null : places.get(spinnerArea2.getSelectedItemPosition());
				
				if(link != null) {
					preview.putExtra("mode", PreviewActivity.PREVIEW_MODE_URL);
			    	preview.putExtra("url", link.getUrl());
			    	preview.putExtra("title", link.getName());
		    		startActivityForResult(preview, 0);
		    	}
			}

		});

		setupAreaSpinners();
	}
	 
	final int idSpinnerArea1 = R.id.spinner1;
	final int idSpinnerArea2 = R.id.spinner2;
	
	final int idListView = R.id.listView;
	final int idPreviewButton = R.id.button;
	
	/**
	 * Fills the given SpinnersInfo with the first spinner's row as the parent index and the
	 * second's as the child index.
	 */
	private void getSpinnerSelection(SpinnersInfo info)
	{
		Spinner spinnerArea1 = (Spinner) findViewById(idSpinnerArea1);
		Spinner spinnerArea2 = (Spinner) findViewById(idSpinnerArea2);
		info.mParentPos = spinnerArea1.getSelectedItemPosition();
		info.mChildPos = spinnerArea2.getSelectedItemPosition();		
	}
	
	/**
	 * A null or empty list shows one blank row with the spinner disabled, so the adapter is never
	 * empty; otherwise each row shows a LinkTree's name.
	 */
	private void setSpinnerAreaList(Spinner spinner, List<LinkTree> l)
	{
		if(spinner != null)
		{
			boolean listEnabled = true;
			if(l == null || l.isEmpty()) {
				listEnabled = false;
			}
			String[] labels;
			
			if(listEnabled == false) {
				labels = new String[1];
				labels[0] = "";
			}
			else
			{
				labels = new String[l.size()];
				for(int i = 0; i < l.size(); ++i)
				{
					labels[i] = l.get(i).getName();
				}
			}
			
			ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(this,
							R.layout.configuredropdown, labels);
			adapter.setDropDownViewResource(R.layout.configuredropdown);
			spinner.setAdapter(adapter);
			spinner.setEnabled(listEnabled);
		}
	}
	
	/**
	 * The listener is attached before the first spinner gets its adapter, so choosing an area
	 * refills the second spinner with that area's child nodes; a null map or a position past its
	 * size leaves the second spinner blank and disabled.
	 */
	private void setupAreaSpinners()
	{
		final Spinner spinnerArea1 = (Spinner) findViewById(idSpinnerArea1);
		final Spinner spinnerArea2 = (Spinner) findViewById(idSpinnerArea2);
				
		spinnerArea1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				if( mLinksMap != null && pos < mLinksMap.size() ) {
					setSpinnerAreaList(spinnerArea2, 
							mLinksMap.get(pos).getChildNode());
				}
				else
				{
					setSpinnerAreaList(spinnerArea2, null);
				}
				
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		setSpinnerAreaList(spinnerArea1, mLinksMap);
	}
	 
	/**
	 * Keeps a row's two text views in the view tag, so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		TextView title;
		TextView details;
	}
	
	/**
	 * The row count comes from the image count, not the grid's size, so there is one row per slot
	 * in use.
	 */
	private class LinkListAdatper extends BaseAdapter {

		
		final int ListTitleId = R.id.title;
		final int ListTitleDetail = R.id.details;
		private LayoutInflater mInflater;
		private GridContainer mData;
		
		LinkListAdatper(Context context, GridContainer data)
		{
			mData = data;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mImageCount;
		}

		@Override
		public Object getItem(int position) {
			return mData != null && position < mImageCount ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.configurelinkmaprow, null);
				
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(ListTitleId);
				holder.details = (TextView) convertView.findViewById(ListTitleDetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are numbered from one: row 0 shows the location string, a space and "1".
			holder.title.setText(new StringBuilder(
					getApplicationContext().getString(R.string.location))
					.append(" ").append(Integer.toString(position+1)).toString());
			
			// The details line shows the title of the link stored in this slot.
			holder.details.setText(mData.get(position).getTitle());
			return convertView;
		}
		
	}

	/**
	 * Before up navigation, the loader refresh runs and the intent that started this screen is
	 * returned as the parent intent.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
		updateData();
		return getIntent();
	}
	

}
