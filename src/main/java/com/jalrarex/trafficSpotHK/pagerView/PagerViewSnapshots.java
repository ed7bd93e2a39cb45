/*
 * Shows a pull-to-refresh grid of snapshot images, where each cell's URL and title come from the
 * stored grid configuration and each image comes from the service data loader. A pull calls
 * reloadSnapShotGridViewData, which asks the loader to refresh images. refreshLastUpdateText then
 * ends the refresh, re-enables pulling and redraws the grid with the update time. A cell shows a
 * cached image, a spinner while the loader holds a listener for its download, or a placeholder
 * icon. Tapping a cell with a loaded image writes it as a PNG to a private file and opens the
 * preview activity on that file.
 */
package com.jalrarex.trafficSpotHK.pagerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrarex.trafficSpotHK.PreviewActivity;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.UIComponents.PullToRefreshGrid;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.dataLoader.DataLoader;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PagerViewSnapshots implements PagerViewDelegate {
	static final String LOGCAT_ID = "pagerviewsnapshots";
	
	PullToRefreshGrid mSnapshotGridView = null;
	
	private Activity mActivity;

	private LayoutInflater mInflater;

	private ServiceDataLoaderImpl mDataLoader;

	/**
	 * Holds the image of the most recently tapped cell; it is set in the click handler and only
	 * used to write the snapshot file.
	 */
	private Drawable mPreviewDrawable = null;

	/**
	 * Passed to the loader with each waiting cell so that finished downloads are delivered through
	 * it.
	 */
	private Handler mHandler;

	public DataStorage mDataStorage;

	/**
	 * A single private file name is used for every preview, so each tap overwrites the previous
	 * snapshot and the preview receives only the name.
	 */
	final String SNAPSHOT_FILE = "preview_snapshot.png";
	
	public PagerViewSnapshots(Activity activity,
			ServiceDataLoaderImpl dataLoader, Handler handler,
			DataStorage dataStorage) {
		mActivity = activity;
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataLoader = dataLoader;
		mHandler = handler;
		mDataStorage = dataStorage;

		// initialize gridview, also pull to refresh
		mSnapshotGridView = new PullToRefreshGrid(mInflater, new SnapshotAdapter());
		
		if (mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE)) {
			mSnapshotGridView.setPullToRefreshEnabled(false);
		}
		else {
			mSnapshotGridView.setPullToRefreshEnabled(true);
		}
		
		Preference pref = new Preference(mActivity.getApplicationContext());
		GridContainer gridData = dataStorage.getGridConfigure();
		// Pulling ends up enabled only when a configuration is stored and validConfig returns
		// non-zero for the configured image count; this replaces the choice made from the loader's
		// refresh state just above.
		if(gridData != null && gridData.validConfig(pref.getImageCount()) != 0) {
			mSnapshotGridView.setPullToRefreshEnabled(true);
		} else {
			mSnapshotGridView.setPullToRefreshEnabled(false);
		}

		mSnapshotGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						reloadSnapShotGridViewData();
					}
				});
	}


	@Override
	public void onViewShow() {

	}

	@Override
	public void onViewHide() {

	}

	@Override
	public RelativeLayout getPagerView() {
		// The page view is the grid's own layout, so the grid owns everything the pager shows.
		return mSnapshotGridView.getLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return false;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mSnapshotGridView.setPullToRefreshEnabled(enable);
	}
	
	/**
	 * A null drawable shows the cross icon centred instead; in both cases the image is made
	 * visible and the spinner hidden.
	 */
	public void setGridDrawable(Drawable d, View view)
    {
      ImageView image = (ImageView)view.findViewById(R.id.griditem_imageView);
      ProgressBar progress = (ProgressBar)view.findViewById(R.id.griditem_progressBar);
      
      if(d != null)
          image.setImageDrawable(d);
      else {
          image.setImageResource(R.drawable.ic_cross);
          image.setVisibility(View.VISIBLE);
          image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      }
      image.setVisibility(View.VISIBLE);
      progress.setVisibility(View.INVISIBLE);
    }
	
	private void reloadSnapShotGridViewData() 
	{
      // Skips while a refresh of the images is already running, so repeated pulls do not start
      // overlapping loads.
      if (!mDataLoader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE))
      {
    	  mDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE);
          mSnapshotGridView.notifyDataSetChanged();
      }
	}
	
	public void refreshLastUpdateText(Date date) {
		// update snapshot pagerview
	      if(date != null)
	      {
	    	  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	    	  
	    	  mSnapshotGridView.setPullToRefreshEnabled(true);
	    	  mSnapshotGridView.setLastUpdateText(mActivity.getApplicationContext().getString(R.string.last_update_) + sdf.format(date));
	    	  
	          mSnapshotGridView.onRefreshComplete();
	          mSnapshotGridView.notifyDataSetChanged();
	      }		
	}
	
	/**
	 * Builds each grid cell from the stored configuration and the loader's image cache.
	 */
	private class SnapshotAdapter extends BaseAdapter
    {
	  
      SnapshotAdapter()
      {
        // Drops image listeners already registered with the loader before this adapter adds its
        // own in getView.
        mDataLoader.clearImageListener();
      }
      
      public int getCount() {
    	// Read from preferences on every call, so a changed image count shows after the next
    	// notifyDataSetChanged.
    	Preference pref = new Preference(mActivity.getApplicationContext());
    	
        return pref.getImageCount();
      }

      public Object getItem(int position) {
        return null;
      }

      @Override
      public long getItemId(int position) {
        Log.v(LOGCAT_ID, "Get grid item id " + Integer.toString(position));
        return position;
      }

      public String getPreviewSnapShotFilePath()
      {
    	return SNAPSHOT_FILE;
      }
      
      public View getView(final int position, View convertView, ViewGroup parent) 
      {
        final GridContainer gridData = mDataStorage.getGridConfigure();
        String url = null;
        String title = null;
        
        View view; 
        Log.v(LOGCAT_ID, "Get grid image item " + Integer.toString(position));
        
          // A new cell is inflated on every call and convertView is ignored, so each call attaches
          // a fresh click listener and, for a pending image, a fresh loader listener.
          view = mInflater.inflate(R.layout.griditem, null);
          
        if (view != null) 
        {
          view.setOnClickListener(new View.OnClickListener() 
          {
            public void onClick(View v) 
            {
              // Looked up at tap time, so an image that finished after the cell was drawn is still
              // used; with no configuration or no image, a toast is shown instead.
              mPreviewDrawable = gridData != null ? mDataLoader.getImage(gridData.get(position).getUrl()) : null;
              if(mPreviewDrawable != null)
              {
                try
                {
            	  FileOutputStream snapshot = mActivity.openFileOutput(SNAPSHOT_FILE, Context.MODE_PRIVATE);
                  // Assumes the loader returns a BitmapDrawable; PNG is lossless, so the quality
                  // value has no effect. If writing fails, the trace is printed and the preview
                  // still starts.
                  Bitmap bm = ((BitmapDrawable)mPreviewDrawable).getBitmap();
                  bm.compress(Bitmap.CompressFormat.PNG, 100, snapshot);
                  snapshot.close();
                } 
                catch (IOException e)
                {
                  e.printStackTrace();
                }
                Intent intent = new Intent(mActivity.getApplicationContext(), PreviewActivity.class);
                
                intent.putExtra("mode", PreviewActivity.PREVIEW_MODE_DRAWABLE);
                intent.putExtra("filepath", SNAPSHOT_FILE);
                intent.putExtra("title",  gridData.get(position).getTitle());
                mActivity.startActivityForResult(intent, Constants.ActivityType.ACTIVITY_PREVIEW);
              } 
              else
              {
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.please_setup), Toast.LENGTH_SHORT).show();
              }
            }          
          });
          
          TextView details = (TextView) view.findViewById(R.id.griditem_textViewDetails);
          details.setVisibility(View.INVISIBLE);
          ImageView image = (ImageView) view.findViewById(R.id.griditem_imageView);
          ProgressBar progress = (ProgressBar) view.findViewById(R.id.griditem_progressBar);
          TextView textTitle = (TextView) view.findViewById(R.id.griditem_textViewTitle);
            
          // If the layout lacks the image or spinner, null is returned for this cell.
          if(image != null && progress != null)
          {
            if(gridData != null)
            {
              url = gridData.get(position).getUrl();
              title = gridData.get(position).getTitle();
            }
            
            image.setVisibility(View.INVISIBLE);
            // The URL stays null when no configuration is stored: the cell shows the broken-link
            // icon and the "not yet set up" title, with no spinner.
            if(url == null) 
            {
              progress.setVisibility(View.INVISIBLE);
              textTitle.setText(mActivity.getApplicationContext().getString(R.string.not_yet_setup));
              image.setImageResource(R.drawable.ic_brokenlink);
              image.setVisibility(View.VISIBLE);
              image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            else
            {
              Drawable d = mDataLoader.getImage(url);
              if(d != null)
            	  setGridDrawable(d, view);
              else
              {
                // Any reason other than REASON_ENTRY_NOTEXIST or REASON_LOADING_ERROR sets neither the image nor the spinner here, so the
                // image stays invisible.
                int reason = mDataLoader.getImageReason(url);
                // no entry yet: listen for the download; failed: show the cross
                if(reason == DataLoader.REASON_ENTRY_NOTEXIST)
                {
                  // Registers this cell with the loader and mHandler so the download result can
                  // reach it; the spinner shows meanwhile.
                  mDataLoader.addImageListener(url, mHandler, view, false);
                  progress.setVisibility(View.VISIBLE);// set to visible
                }
                else if(reason == DataLoader.REASON_LOADING_ERROR)
                  setGridDrawable(null, view);
              }
              // The title is shown for every configured cell, whatever state its image is in.
              textTitle.setText(title);
              textTitle.setVisibility(View.VISIBLE);
            }
          }
          else
            view = null;
        }
        
        return view;
      }
    }

}
