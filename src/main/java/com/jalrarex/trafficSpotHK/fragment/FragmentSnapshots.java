/*
 * Shows a pull-to-refresh grid of traffic snapshots. The cell count comes from the image-count
 * preference, and each cell's URL and title come from the grid configuration in DataStorage. Each
 * cell asks the data loader for a cached image; when there is none yet, it registers the cell view
 * with mHandler as an image listener and shows a progress bar, and the public setGridDrawable
 * later swaps in a drawable or a cross icon. Tapping a cell writes its image to a private PNG file
 * and opens the preview activity on that file. Pull-to-refresh starts an image refresh only when
 * none is running, and refreshLastUpdateText ends the pull.
 */
package com.jalrarex.trafficSpotHK.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrarex.trafficSpotHK.AboutActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity;
import com.jalrarex.trafficSpotHK.PreviewActivity;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.UIComponents.PullToRefreshGrid;
import com.jalrarex.trafficSpotHK.actionProvider.ActionProviderSnapshot;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.dataLoader.DataLoader;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.locator.GridLocator;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentSnapshots extends Fragment implements Handler.Callback
{
	static final String LOGCAT_ID = "pagerviewsnapshots";
    private LayoutInflater mInflater;
    PullToRefreshGrid mSnapshotGridView = null;
    private ViewGroup mRootGroup;
    private ServiceDataLoaderImpl mDataLoader;
    private SnapshotAdapter mSnapshotAdapter;
    private GridLocator mGridLocator;
    private Handler mCallback;
    /**
     * Handler given to the loader with each cell that waits for its image.
     */
    private Handler mHandler;
    private Activity mActivity;
    public DataStorage mDataStorage;    
    /**
     * Image of the last tapped cell; null when there is no grid configuration or no cached image
     * for that cell.
     */
    private Drawable mPreviewDrawable = null;
    /**
     * Name of the file in app-private storage; it is overwritten on each tap and passed to
     * PreviewActivity as "filepath".
     */
    final String SNAPSHOT_FILE = "preview_snapshot.png";
    
    
    /**
     * The inflater is taken from the base context so one exists before onCreateView, which
     * replaces it with the inflater the framework passes.
     */
    public FragmentSnapshots(
			Activity activity,
			ServiceDataLoaderImpl dataLoader,
			Handler callback,
			DataStorage dataStorage) 
    {
    	mActivity = activity;

    	mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		mDataLoader = dataLoader;
		mHandler = callback;
		mDataStorage = dataStorage;
	}

    

	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState); 
    	setHasOptionsMenu(true);
    	mInflater = inflater;
    	mRootGroup = container;
    	createLayout();

    	return mSnapshotGridView.getLayout();
    }


    /**
     * getCount reads the preference on every call, so notifying here picks up a changed image
     * count.
     */
    public void refreshSnapshotCount () {
    	mSnapshotAdapter.notifyDataSetChanged();
    }
    
    public void createLayout () 
    {
    	// Constructing the adapter calls clearImageListener on the loader before any cell of this
    	// grid registers.
    	mSnapshotAdapter = new SnapshotAdapter ();
    	mSnapshotGridView = new PullToRefreshGrid (mInflater, mSnapshotAdapter);
    	
    	if (mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE) == true) {
    		mSnapshotGridView.setPullToRefreshEnabled(false);
    	}
    	else {
    		mSnapshotGridView.setPullToRefreshEnabled(true);
    	}
    	
    	
    	
    	
		// This check runs after the one above and sets the final state: pull is off when there is
		// no grid configuration or validConfig returns 0 for the preferred image count, and on
		// otherwise.
		Preference preference = new Preference (mActivity.getApplicationContext());
		GridContainer gridItem = mDataStorage.getGridConfigure();
		if (gridItem == null || gridItem.validConfig(preference.getImageCount()) == 0) {
			mSnapshotGridView.setPullToRefreshEnabled(false);
		}
		else {
			mSnapshotGridView.setPullToRefreshEnabled(true);	
		}

		mSnapshotGridView.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener() {
			            @Override
			            public void onRefresh() {
			            	reloadSnapShotGridViewData();
			            }
			        }
			);
    }

    
    public void setPullToRefreshEnabled (boolean enable) {
    	mSnapshotGridView.setPullToRefreshEnabled(enable);	
    }

    
    /**
     * A null drawable shows the cross icon centered inside the cell. Both branches end with the
     * image visible and the progress bar hidden.
     */
    public void setGridDrawable (final Drawable drawable, final View view) {
		ImageView griditem_imageView = (ImageView) view.findViewById(R.id.griditem_imageView);
		ProgressBar griditem_progressBar = (ProgressBar) view.findViewById(R.id.griditem_progressBar);

    	if (drawable != null) {
			griditem_imageView.setImageDrawable(drawable);
    	}
    	else {
			griditem_imageView.setImageResource(R.drawable.ic_cross);
			griditem_imageView.setVisibility(View.VISIBLE);
			griditem_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	}

		griditem_imageView.setVisibility(View.VISIBLE);
		griditem_progressBar.setVisibility(View.INVISIBLE);
    }
    
    
    private void reloadSnapShotGridViewData () {
    	// Starts at most one refresh of the images at a time.
    	if (mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE) == false)
    	{
    		mDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE);
        	mSnapshotGridView.notifyDataSetChanged();
    	}

    }
    

    /**
     * A null date does nothing, so pull stays in its current state and the refresh animation is
     * not ended.
     */
    public void refreshLastUpdateText (Date lastUpdate) 
    {
    	if (lastUpdate != null) {
			SimpleDateFormat dt1 = new SimpleDateFormat("HH:mm:ss");
			
	    	mSnapshotGridView.setPullToRefreshEnabled(true);

	    	mSnapshotGridView.setLastUpdateText(
				mActivity.getApplicationContext().getString(R.string.last_update_) + 
				dt1.format(lastUpdate));
	    	    	
	    	
	    	mSnapshotGridView.onRefreshComplete();
	    	mSnapshotGridView.notifyDataSetChanged();
    	}
    }
    
    
    /**
     * Count follows the image-count preference, getItem always gives null, and every cell is built
     * by getPresetView.
     */
    private class SnapshotAdapter extends BaseAdapter
    {
    	SnapshotAdapter() {
			mDataLoader.clearImageListener();
		}
    	
        public int getCount() {
    		// A new Preference is read on each call, so the count tracks the current setting.
    		Preference preference = new Preference (mActivity.getApplicationContext());
    		return preference.getImageCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
        	Log.v(LOGCAT_ID, "Get grid item id " + Integer.toString(position));
            return position;
        }
            
        public String getPreviewSnapShotFilePath () {
        	return SNAPSHOT_FILE;
        }
        
        
        public View getViewByLocation (int position, View convertView, ViewGroup parent) 
        {
			View ll = mInflater.inflate(R.layout.griditem, null);
			if (ll != null) {
				mGridLocator.getGrid();

				ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}

            return ll;
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	// convertView is ignored; getPresetView inflates a fresh cell each time.
        	return getPresetView(position, convertView, parent);
        }
        
        
        public View getPresetView (final int position, View convertView, ViewGroup parent) 
        {
        	// Read for each cell and captured by its click listener; null when nothing has been
        	// configured.
        	final GridContainer gridData = mDataStorage.getGridConfigure();
            Drawable draw = null;
            String url = null;
            String title = null;
            
            Log.v(LOGCAT_ID, "Get grid image item " + Integer.toString(position));

                View ll = mInflater.inflate(R.layout.griditem, null);
                if (ll != null) {
					ll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) 
						{
							
							// The image is looked up again at tap time, so the preview uses
							// whatever is cached now; without one the user is asked to set up
							// instead.
							mPreviewDrawable = (gridData != null)
								? mDataLoader.getImage(gridData.get(position).getUrl())
								: null;
							if (mPreviewDrawable != null) {
					            FileOutputStream fos;
								try {
									fos = mActivity.openFileOutput(SNAPSHOT_FILE, Context.MODE_PRIVATE);
									// The cast requires a BitmapDrawable; PNG is lossless, so the
									// quality value of 100 has no effect.
									Bitmap bmp = ((BitmapDrawable)mPreviewDrawable).getBitmap();
									bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}

					        	// The preview still opens if writing the file failed, because the
					        	// IOException is only printed.
					        	Intent intent = new Intent(mActivity.getApplicationContext(), PreviewActivity.class);
					        	intent.putExtra("mode", PreviewActivity.PREVIEW_MODE_DRAWABLE);
					        	intent.putExtra("filepath", SNAPSHOT_FILE);
					        	intent.putExtra("title", gridData.get(position).getTitle());
					        	mActivity.startActivityForResult (intent, Constants.ActivityType.ACTIVITY_PREVIEW);
							}
							else {
								Toast toast = Toast.makeText(mActivity.getApplicationContext(),
									mActivity.getString(R.string.please_setup),
									Toast.LENGTH_SHORT);
					      		toast.show();
							}
			        	}
					});
                	
					ll.findViewById(R.id.griditem_textViewDetails).setVisibility(View.INVISIBLE);
                }

            if (ll != null) 
            {
				ImageView griditem_imageView = (ImageView) ll.findViewById(R.id.griditem_imageView);
				ProgressBar griditem_progressBar = (ProgressBar) ll.findViewById(R.id.griditem_progressBar);
				TextView griditem_textViewTitle = (TextView) ll.findViewById(R.id.griditem_textViewTitle);

				// If either view is missing from the layout, the cell becomes null.
				if (griditem_imageView != null && griditem_progressBar != null) {
					// get the url and title of the grid item for display
					if (gridData != null) {
						url = gridData.get(position).getUrl();
						title = gridData.get(position).getTitle();
					}		            
		            
					// set the default view first
					griditem_imageView.setVisibility(View.INVISIBLE);

					// url stays null when there is no grid configuration; the cell then shows the
					// not_yet_setup text and a broken-link icon.
					if (url == null) {
						// we don't have url to load the image
						griditem_progressBar.setVisibility(View.INVISIBLE);
						griditem_textViewTitle.setText(
							mActivity.getApplicationContext().getString(R.string.not_yet_setup));
						
						griditem_imageView.setImageResource(R.drawable.ic_brokenlink);
						griditem_imageView.setVisibility(View.VISIBLE);
						griditem_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					else {						
			            draw = mDataLoader.getImage(url);
			            if (draw != null) {
			            	setGridDrawable (draw, ll);
			            }
						else {
							// get the reason why the image is not ready
							int reason = mDataLoader.getImageReason(url);
							// Reasons other than REASON_ENTRY_NOTEXIST and REASON_LOADING_ERROR leave the image hidden and the progress
							// bar as inflated.
							if (reason == DataLoader.REASON_ENTRY_NOTEXIST){
					            
								// add the handler to wait for the image loading
					            mDataLoader.addImageListener(url, mHandler, ll, false);
					            // The loader is given the cell view itself, so the waiting
					            // progress bar belongs to that cell.
					            griditem_progressBar.setVisibility(View.VISIBLE);
							}
							else if (reason == DataLoader.REASON_LOADING_ERROR) {
								// no retry in this stage
								setGridDrawable (null, ll);
							}
						}
				        
				        
				        // The title is shown whenever a URL exists, whether or not the image has
				        // loaded.
				        griditem_textViewTitle.setText (title);
				        griditem_textViewTitle.setVisibility(View.VISIBLE);
					}					
				}
				else {
					ll = null;
				}

            }
            
            return ll;
        }        
    }

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) 
	{		
		inflater.inflate(R.menu.snapshot_actions, menu);
		// The preset/nearby spinner reports its selection to handleMessage.
		((ActionProviderSnapshot) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_snapshot)))
			.setHandler(new Handler(this));

        super.onCreateOptionsMenu(menu, inflater);
	}

	
	/**
	 * Same menu handling as the news page: setup or about for result, and true for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem keyItem) {
		Intent intent;
		
		switch (keyItem.getItemId()) 
		{
        case R.id.action_setup:
        	intent = new Intent(mActivity.getApplicationContext(), ConfigureActivity.class);
        	mActivity.startActivityForResult (intent, Constants.ActivityType.ACTIVITY_CONFIG);        	
        	break;
        case R.id.action_about:
        	intent = new Intent(mActivity.getApplicationContext(), AboutActivity.class);
        	mActivity.startActivityForResult (intent, Constants.ActivityType.ACTIVITY_ABOUT);
        	break;
		}
		
		return true;
	}


	/**
	 * arg1 values ACTION_PRESET and ACTION_NEARBY each show a long toast. Other values and null messages are ignored,
	 * and the message is always reported as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
			if (msg.arg1 == ActionProviderSnapshot.ACTION_PRESET) {
				Toast.makeText(
					mActivity.getApplicationContext(),
					mActivity.getResources().getString(R.string.snap_shot_preset),
					Toast.LENGTH_LONG).show();
			}
			else if (msg.arg1 == ActionProviderSnapshot.ACTION_NEARBY) {
				Toast.makeText(
					mActivity.getApplicationContext(),
					mActivity.getResources().getString(R.string.snap_shot_nearby),
					Toast.LENGTH_LONG).show();
			}
		}
		
		return true;
	}
	
	
}
