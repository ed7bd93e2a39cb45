/*
 * Settings screen that shows six dropdowns, saves each changed choice to Preference and records
 * which kinds of setting changed as bits in mResult. It binds to the main data loader and news
 * loader services in onCreate and unbinds in onDestroy, so both loaders reach this screen only
 * through the connection callbacks. When the user leaves by finish, back or up, updateData returns
 * mResult as the result code and asks the loaders to reload rates, time slots or images according
 * to the set bits. Choosing a new language stores it, may switch the locale and rebuilds the whole
 * view.
 */
package com.jalrarex.trafficSpotHK;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.List;

public class ConfigureActivity extends ActionBarActivity implements Handler.Callback {

	/**
	 * The flags are distinct powers of two, so several changes combine with OR: a new snapshot
	 * refresh rate plus a new image count gives 0x1 | 0x2 = 0x3, and RESULT_NONE means nothing
	 * changed.
	 */
	static final int RESULT_NONE = 0x0;
	static final int RESULT_SNAPSHOTREFRESH_CHANGED = 0x1;
	static final int RESULT_SNAPSHOTCOUNT_CHANGED = 0x2;
	static final int RESULT_AUTOUPDATE_TIMESLOT = 0x4;
	static final int RESULT_MAPREFRESH_CHANGED = 0x8;
	static final int RESULT_LANG = 0x10;
	
	/**
	 * Null until the news service connection supplies it.
	 */
	private ServiceNewsLoaderImpl mNewsLoader = null;
	
	/**
	 * On connection the binder is cast to the news service's local binder, and the loader is kept,
	 * mounted on this activity and given mHandler for its news messages.
	 */
	private ServiceConnection mNewsServiceCon = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			ServiceNewsLoaderImpl.LocalBinder binder = (ServiceNewsLoaderImpl.LocalBinder) service;
			mNewsLoader = binder.getDataLoader();
			mNewsLoader.mountService(ConfigureActivity.this);
			mNewsLoader.setNewsMessageHandler(mHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
		
	};
	
	private ServiceDataLoaderImpl mMainDataLoader = null;
	/**
	 * Same steps as the news connection, but no handler is passed.
	 */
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
			mMainDataLoader.mountService(ConfigureActivity.this);
			
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		} 
	};
	
	/**
	 * BIND_AUTO_CREATE creates either service if it is not running; onDestroy undoes both bindings
	 * through doUnbindService.
	 */
	void doBindService() {
		bindService(new Intent(this, ServiceDataLoaderImpl.class), mMainServiceCon, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, ServiceNewsLoaderImpl.class), mNewsServiceCon, Context.BIND_AUTO_CREATE);
		
	}
	
	void doUnbindService() {
		unbindService(mMainServiceCon);
		unbindService(mNewsServiceCon);
	}
	
	
	/**
	 * Change flags for this visit: the spinner listeners and onActivityResult OR bits in, and
	 * updateData reads them.
	 */
	int mResult = RESULT_NONE;
	/**
	 * The callback is this activity, whose handleMessage returns false, so any message the news
	 * loader posts here is reported as not handled.
	 */
	private Handler mHandler = new Handler(this);
	
	private void updateData()
	{
		// The bitmask itself becomes the result code, so the calling activity can test the same
		// flags.
		setResult(mResult, new Intent());
		// Map and snapshot refresh changes share one branch: either bit reloads the update rate in
		// both loaders.
		if( (mResult & RESULT_MAPREFRESH_CHANGED) == RESULT_MAPREFRESH_CHANGED ||
				(mResult & RESULT_SNAPSHOTREFRESH_CHANGED) == RESULT_SNAPSHOTREFRESH_CHANGED ) {
   			mMainDataLoader.refreshUpdateRate();
   			mNewsLoader.refreshUpdateRate();
   			
   		}
   		if( (mResult & RESULT_AUTOUPDATE_TIMESLOT)  == RESULT_AUTOUPDATE_TIMESLOT ) {
   			mMainDataLoader.refreshUpdateTimeSlots();
   			mNewsLoader.refreshUpdateTimeSlots();
   		}
   		// Only an image count change triggers a data reload, and only of images in the main
   		// loader.
   		if( (mResult & RESULT_SNAPSHOTCOUNT_CHANGED) == RESULT_SNAPSHOTCOUNT_CHANGED ) {
   			mMainDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE);
   		}
	}
	
	/**
	 * Each exit path, whether finish, up navigation or back, runs updateData first, so the loaders
	 * see the new settings before the screen goes.
	 */
	@Override
	public void finish()
	{
		updateData();
		super.finish();
	}
	
	/**
	 * For up navigation, the changes are applied and then the intent that started this screen is
	 * returned as the parent intent.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
		updateData();
		return getIntent();
	}
	
	@Override 
	public void onBackPressed() {
		updateData();
		super.onBackPressed();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	 @Override 
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A child screen's result code is ORed in, so the flags it reports join the ones set
         // here.
         mResult |= resultCode;
         super.onActivityResult(requestCode, resultCode, data);
     }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception thrown during setup, including from the view build, is printed and not
		// rethrown.
		try{
			super.onCreate(savedInstanceState);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			doBindService();
			setUpView();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
    protected void onDestroy() {
         super.onDestroy();
         doUnbindService();
         
    }
	@Override
	protected void onPause() {
		// A toast is shown through Utility every time the screen pauses.
		Utility.showToastOnGoToBackground(getApplicationContext(), R.string.application_is_running_on_background);
		super.onPause();
	}
	
	/**
	 * Option lists loaded from Preference; a spinner position indexes straight into its list.
	 */
	private List<Integer> mRefreshRateOptions;
	private List<Integer> mSpeedMapRefreshRateOptions;
	private List<Integer> mImageCountOptions;
	private List<String> mUpdateTimeSlotOptions;
	private List<String> mLanguageOptions;
	private List<String> mSpeedmapTypeOptions;
	private int mImageCount = 0;
	private int mUpdateTimeSlot; 
	private int mSpeedMapRefreshRate = 0;
	private int mSpeedmapType;
	
	/**
	 * Each integer is shown as its decimal text, so 4 shows as "4"; a null spinner or list leaves
	 * the spinner untouched.
	 */
	private void setSpinnerIntegerList(Spinner spinner, List<Integer> l)
	{
		if(spinner != null && l != null)
		{
			String[] labels = new String[l.size()];
			for(int i = 0; i < l.size(); ++i)
			{
				labels[i] = l.get(i).toString();
			}
			ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(this,
							R.layout.configuredropdown, labels);
			adapter.setDropDownViewResource(R.layout.configuredropdown);
			spinner.setAdapter(adapter);
			spinner.setEnabled(true);
		}
	}
	
	/**
	 * A position at or past the item count is ignored, leaving the current selection in place.
	 */
	private void setSpinnerPos(Spinner spinner, int pos)
	{
		if(spinner != null)
		{
			if(pos < spinner.getCount())
				spinner.setSelection(pos);
		}
	}
	
	/**
	 * Rates are shown in whole minutes: 0 becomes the never string, and any other value is divided
	 * by 60 with integer division, so 300 gives "5" and 90 gives "1", each followed by the minute
	 * string.
	 */
	private void setSpinnerRefreshRateList(Spinner spinner, List<Integer> l)
	{
		if(spinner != null && l != null)
		{
			String[] labels = new String[l.size()];
			for(int i = 0; i < l.size(); ++i)
			{
				if(l.get(i) == 0)
					labels[i] = getApplicationContext().getString(R.string.never);
				else
					labels[i] = new StringBuilder(Integer.toString(l.get(i) / 60)).
							append(getApplicationContext().getString(R.string.minute)).toString();
			}
			ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(this,
							R.layout.configuredropdown, labels);
			adapter.setDropDownViewResource(R.layout.configuredropdown);
			spinner.setAdapter(adapter);
			spinner.setEnabled(true);
		}
	}
	
	private void setSpinnerStringList(Spinner spinner, List<String> l)
	{
		if(spinner != null && l != null)
		{
			String[] labels = new String[l.size()];
			for(int i = 0; i < l.size(); ++i)
			{
				labels[i] = l.get(i);
			}
			ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(this,
							R.layout.configuredropdown, labels);
			adapter.setDropDownViewResource(R.layout.configuredropdown);
			spinner.setAdapter(adapter);
			spinner.setEnabled(true);
		}
	}
		
    /**
     * Layout ids for each dropdown in the configure layout.
     */
    private int idSpinnerLang = R.id.spinner5;
    private int idSpinnerRefresh = R.id.spinner1;
    private int idSpinnerSpeedMap = R.id.spinner2;
    private int idSpinnerImage = R.id.spinner3;
    private int idSpinnerAutoUpdate = R.id.spinner4;
    private int idSpinnerSpeedType = R.id.spinner6;
    
	private void setUpView()
	{
		// setContentView runs on every call, so calling setUpView again after a language change
		// inflates fresh spinners with labels in the new locale and attaches new listeners.
		final Preference preference = new Preference(getApplicationContext());
		setContentView(R.layout.configure);
		
		mLanguageOptions = preference.getLanguageOptions();
		Spinner spinnerLang = (Spinner) findViewById(idSpinnerLang);
		setSpinnerStringList(spinnerLang, mLanguageOptions);
		// The stored language is a row position, so it selects the spinner row directly.
		setSpinnerPos(spinnerLang, preference.getLanguage());
		spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				// After a change, the rebuilt spinner starts on the newly stored language, so its
				// first callback sees currentLang equal to pos and does not rebuild again.
				int currentLang = preference.getLanguage();
				if( currentLang != pos ){
					preference.setLanguage(pos);
					mResult |= RESULT_LANG;
					// Spinner positions do not map one-to-one onto the setLocale arguments: 0 ->
					// DEFAULT_LOCALE, 1 -> LOCALE_ZH_TW, 2 -> LOCALE_EN. Positions above 2 store the language but leave the
					// locale unchanged.
					switch(pos){
						case 0:
							Utility.setLocale(getApplicationContext(), MultiLangString.DEFAULT_LOCALE);
							break;
						case 1:
							Utility.setLocale(getApplicationContext(), MultiLangString.LOCALE_ZH_TW);
							break;
						case 2:
							Utility.setLocale(getApplicationContext(), MultiLangString.LOCALE_EN);
							break;
						default:
							break;
					}
					setUpView();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
		});
		
		mRefreshRateOptions = preference.getRefreshRateOptions();
		Spinner spinnerRefresh = (Spinner) findViewById(idSpinnerRefresh);
		setSpinnerRefreshRateList(spinnerRefresh, mRefreshRateOptions);
		// The rate itself is stored rather than its row, so indexOf finds the row that matches it.
		setSpinnerPos(spinnerRefresh, mRefreshRateOptions.indexOf(preference.getImageNewsRefreshRate()));
		spinnerRefresh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				// Only a real change is saved and flagged. The initial callback matches the stored
				// rate, so it does nothing.
				if (mRefreshRateOptions.get(pos) != preference.getImageNewsRefreshRate()) {
					preference.setImageNewsRefreshRate(mRefreshRateOptions.get(pos));
					mResult |= RESULT_SNAPSHOTREFRESH_CHANGED;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
			
		});
		
		mSpeedMapRefreshRateOptions = preference.getSpeedMapRefreshRateOptions();
		// Cached only to find the starting row; the listener compares with the value in
		// Preference.
		mSpeedMapRefreshRate = preference.getSpeedMapRefreshRate();
		
		Spinner spinnerRefreshSpeedMap = (Spinner) findViewById(idSpinnerSpeedMap);
		setSpinnerRefreshRateList(spinnerRefreshSpeedMap, mSpeedMapRefreshRateOptions);
		setSpinnerPos(spinnerRefreshSpeedMap, mSpeedMapRefreshRateOptions.indexOf(mSpeedMapRefreshRate));
		spinnerRefreshSpeedMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				int lr = mSpeedMapRefreshRateOptions.get(pos);
				if (lr != preference.getSpeedMapRefreshRate()) {
					preference.setSpeedMapRefreshRate(lr);
					mResult |= RESULT_MAPREFRESH_CHANGED;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
			
		});
		
				
		mImageCountOptions = preference.getImageCountOptions();
		// Unlike the rate listeners, the image listener compares with and updates this cached
		// field, not Preference.
		mImageCount = preference.getImageCount();
       
		Spinner spinnerImage = (Spinner) findViewById(idSpinnerImage);
		setSpinnerIntegerList(spinnerImage, mImageCountOptions);
		setSpinnerPos(spinnerImage, mImageCountOptions.indexOf(mImageCount));
		spinnerImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
				int count = mImageCountOptions.get(pos);
				if(count != mImageCount)
				{
		            mImageCount = count;
		            mResult |= RESULT_SNAPSHOTCOUNT_CHANGED;
		            preference.setImageCount(mImageCount);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
			}
		});
        
		mUpdateTimeSlotOptions = preference.getAutoUpdateOptions();
        mUpdateTimeSlot = preference.getUpdateTimeSlots();
        Spinner spinnerAutoupdate = (Spinner) findViewById(idSpinnerAutoUpdate);
		setSpinnerStringList(spinnerAutoupdate, mUpdateTimeSlotOptions);
		setSpinnerPos(spinnerAutoupdate, mUpdateTimeSlot);
        spinnerAutoupdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
                // The time slot is stored as a row position, and the size check keeps it inside
                // the options list.
                if(pos < mUpdateTimeSlotOptions.size() && pos != preference.getUpdateTimeSlots())
                {
                	mResult |= RESULT_AUTOUPDATE_TIMESLOT;
                	preference.setAutoUpdate(pos);
    			}
                
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
		});	
        
        // Speed type is saved as a position but sets no result flag, so leaving the screen
        // triggers no loader refresh for it.
        mSpeedmapTypeOptions = preference.getSpeedTypeOptions();
        mSpeedmapType = preference.getSpeedType();
        
        Spinner spinnerSpeedType = (Spinner) findViewById(idSpinnerSpeedType);
        setSpinnerStringList(spinnerSpeedType, mSpeedmapTypeOptions);
        setSpinnerPos(spinnerSpeedType, mSpeedmapType);
        spinnerSpeedType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int pos, long id) {
                if(pos < mSpeedmapTypeOptions.size())
                {
                	preference.setSpeedType(pos);
    			}
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
		});	
	}
	
}
