/*
 * Shows a pull-to-refresh list of traffic news and lets the user share a tapped item to Facebook
 * or through a plain-text share chooser. The loader, handler and Facebook client come in through
 * the constructor, and onCreateView builds the list through createLayout. createLayout registers
 * the list with the loader for the first stored news source URL and shows a progress state.
 * Results arrive through the public refreshNews, which switches between the no-data view and the
 * filled list and stamps the last-update time. mNewsData and mNewsItemOnClicked are shared between
 * refreshNews, the row click listener and the share popup, so a share reads whatever list
 * refreshNews last stored.
 */
package com.jalrarex.trafficSpotHK.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.AboutActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.UIComponents.PullToRefreshList;
import com.jalrarex.trafficSpotHK.UIComponents.adapter.PullToRefreshListAdatper;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.NewsReader.NewsItem;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class FragmentNews extends Fragment 
{
    /**
     * Tag for the adapter's verbose log line written on every row fetch.
     */
    private String LOGCAT_ID = "pagerviewnews";
    private LayoutInflater mInflater;
    private PullToRefreshList mNewsListView;
    private NewsListAdatper mNewsListAdapter = null;
    private ViewGroup mRootGroup;
    private ServiceDataLoaderImpl mDataLoader;
    private ServiceNewsLoaderImpl mNewsLoader;
    /**
     * Last list given to refreshNews, indexed by mNewsItemOnClicked when sharing; null until
     * refreshNews runs.
     */
    private List<NewsItem> mNewsData;
    private Handler mHandler;
    private Activity mActivity;
    private FacebookClient mFacebookClient;
    /**
     * Position of the most recently tapped row, set just before the share popup opens so the
     * popup's actions know which item to share.
     */
    private int mNewsItemOnClicked;

	/**
	 * Only stores collaborators; views are built later in onCreateView, so mNewsListView and the
	 * adapter stay null until then.
	 */
	public FragmentNews (
			Activity activity,
			Handler.Callback callback,
			ServiceNewsLoaderImpl loader,
			Handler handler,
			FacebookClient facebookClient) {
		mActivity = activity;
		mHandler = handler;
		mNewsLoader = loader;
		mFacebookClient = facebookClient;
	}
		
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
    	// called.
    	setHasOptionsMenu(true);
    	mInflater = inflater;
    	mRootGroup = container;
    	
    	createLayout();
    	// The root view is the layout owned by PullToRefreshList, which createLayout has just
    	// built.
    	return mNewsListView.getLayout();
    }
  

	@Override
	protected void finalize () throws Throwable {
		// Unregisters the list for the default URL, which is read again here, so the URL matches
		// the registration only if the first stored source has not changed since createLayout.
		mNewsLoader.removeNewsListListener(
			getDefaultNewsUrl(), 
			mHandler, 
			mNewsListView);
		
		super.finalize();
	}

	/**
	 * Returns the first stored news source; any exception, such as from an empty source list, is
	 * printed and gives null, which createLayout treats as not configured.
	 */
	private String getDefaultNewsUrl () {
		String url = null;
		try {
			url = DataStorage.getInstanceNewsSource(mActivity.getApplicationContext()).get(0);
		}
		catch (Exception e) {
			e.printStackTrace();			
		}
		return url;
	}

	private void reloadNewsListViewData () 
	{
    	// Skips the request while the news is already refreshing, so repeated pulls or reload
    	// taps start only one refresh.
    	if (mNewsLoader.isRefreshingData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS) == false)
    	{
			mNewsLoader.performRefreshData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS);
        	// Redraws right away; the new items themselves come back later through refreshNews.
        	mNewsListView.notifyDataSetChanged();
    	}
    }
	
	public void createLayout () 
    {
		// Read once here and used both for listener registration and for choosing the initial UI
		// below.
		String defaultUrl = getDefaultNewsUrl();
		
		mNewsListAdapter = new NewsListAdatper(
			mActivity.getApplicationContext());
		mNewsListView = new PullToRefreshList (
			mActivity.getApplicationContext(), 
			mInflater, 
			mRootGroup,
			mNewsListAdapter,
			R.layout.newspage);
		
    	// A view re-created while a news refresh is running starts with pull disabled so it cannot
    	// trigger a second one; refreshLastUpdateText turns it back on.
    	if (mNewsLoader != null &&
    		mNewsLoader.isRefreshingData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS) == true)
    	{
    		mNewsListView.setPullToRefreshEnabled(false);
    	}
    	else {
    		mNewsListView.setPullToRefreshEnabled(true);
    	}
    	

    	
		mNewsListView.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener() {
			            @Override
			            public void onRefresh() {
			            	reloadNewsListViewData();
			            }
			        }
			);




		// Action ids 100 and 101 are matched by the switch in onItemClick below, so they must
		// change together.
		final ActionItem shareFacebookItem = 
			new ActionItem(
				100, 
				mActivity.getApplicationContext().getString(R.string.share_facebook), 
				mActivity.getResources().getDrawable(R.drawable.ic_facebook));
				
		final ActionItem shareTextingItem = 
				new ActionItem(
					101, 
					mActivity.getApplicationContext().getString(R.string.share_texting), 
					mActivity.getResources().getDrawable(R.drawable.ic_message));
					
		final QuickAction newsQuickAction = new QuickAction(mActivity.getApplicationContext(), 0);
		newsQuickAction.addActionItem(shareFacebookItem);
		newsQuickAction.addActionItem(shareTextingItem);

		newsQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
    	{
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) 
			{
				switch (actionId) 
				{
				case 100: 
						try {
							// Posts the tapped row's news text; any exception, including one from
							// a null list or an out-of-range index, is printed and swallowed.
							mFacebookClient.postTextToWall(mNewsData.get(mNewsItemOnClicked).mNews, "");
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
					    break;

				case 101:
						// The shared text is the news text, a CRLF, then the texting footnote
						// string, offered through a chooser.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						
						sharingIntent.putExtra(
							Intent.EXTRA_SUBJECT, 
							"Subject Here");
						sharingIntent.putExtra(
							Intent.EXTRA_TEXT, 
							mNewsData.get(mNewsItemOnClicked).mNews + "\r\n" + 
							mActivity.getApplicationContext().getString(R.string.texting_footnode));
						
						mActivity.startActivity(Intent.createChooser(sharingIntent, "Select Sharing Apps"));
						break;

				default:
					break;
				}
				
				
				
			}    		
    	});

		
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        { 
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
        		// Stored before the popup is shown so the action listener shares this row.
        		mNewsItemOnClicked= position;

        		newsQuickAction.show(view);
    		} 
        });

		
		// message shown when there is no news to display
		mNewsListView.setMessage(R.string.no_traffic_news);
		if (defaultUrl != null &&
			mNewsLoader != null) {
			
			// Runs on every view creation; the clear call comes before this list is registered for
			// the default URL with mHandler.
			mNewsLoader.clearNewsListListener();
			mNewsLoader.addNewsListListener(
				defaultUrl, 
				mHandler, 
				mNewsListView);
		}
		
		
		// With no source there is nothing to reload, so the reload image is hidden; otherwise the
		// progress bar shows until refreshNews is called.
		if (defaultUrl == null) {
			setNoDataUI(false);
		}
		else {
			setLoadingUI();
		}
    }
	
	/**
	 * Hides message, list and reload image so only the progress bar is visible.
	 */
	private void setLoadingUI () 
	{
		mNewsListView.setMessageVisible(false);
		mNewsListView.setListVisible(false);
		mNewsListView.setImageVisible(false);
		mNewsListView.setProgressBarVisible(true);
	}
	
	
	/**
	 * Shows the empty message, with the reload image only when showReloadImage is true. The click
	 * listener is set either way, and a tap switches to the loading state and requests a refresh.
	 */
	private void setNoDataUI (boolean showReloadImage) 
	{
		mNewsListView.setMessageVisible(true);
		if (showReloadImage == true) {
			mNewsListView.setImageVisible(true);
		}
		else {
			mNewsListView.setImageVisible(false);
		}
		
		
		mNewsListView.setImageOnclickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLoadingUI();
					reloadNewsListViewData();
					
					Toast.makeText(
						mActivity.getApplicationContext(), 
						mActivity.getString(R.string.reloading),
						Toast.LENGTH_SHORT).show();
				}
			});
		
		mNewsListView.setListVisible(false);
		mNewsListView.setProgressBarVisible(false);
	}

    
    public void setPullToRefreshEnabled (boolean enable) 
    {
    	mNewsListView.setPullToRefreshEnabled(enable);	
    }

    
    public void refreshNews (List<NewsItem> newsData) 
    {
    	// Stored even when null or empty, so later share taps read this same list.
    	mNewsData = newsData;
    	
    	
    	mNewsListView.setProgressBarVisible(false);

    	// set the message and progress bar
    	if (newsData == null ||
    		newsData.size() == 0) 
    	{
    		// An empty result shows the reload image so the user can retry.
    		setNoDataUI(true);
    	}
    	else {
    		mNewsListView.setMessageVisible(false);
    		mNewsListView.setListVisible(true);
    		mNewsListView.setData(newsData);
    		mNewsListView.notifyDataSetChanged();

    		// Only this branch re-enables pull, sets the update time and ends the pull animation
    		// through refreshLastUpdateText.
    		this.refreshLastUpdateText();
    	}
    }
    
    
    private void refreshLastUpdateText () 
    {
    	// The loader's last update time is shown after the last_update_ string as 24-hour time,
    	// for example 14:05:09.
    	Date lastUpdate = mNewsLoader.getNewsLastUpdateTime().getTime();
		SimpleDateFormat dt1 = new SimpleDateFormat("HH:mm:ss");
		
    	mNewsListView.setPullToRefreshEnabled(true);

    	mNewsListView.setLastUpdateText(
			mActivity.getApplicationContext().getString(R.string.last_update_) + 
			dt1.format(lastUpdate));
    	    	
    	
    	mNewsListView.onRefreshComplete();
    	mNewsListView.notifyDataSetChanged();

    }
    
    
    /**
     * Adapter over mData, which stays null until setData; getCount gives 0 in that case.
     */
    private class NewsListAdatper extends PullToRefreshListAdatper 
    {        
        private LayoutInflater mInflater;
        private List<NewsItem> mData = null;

        NewsListAdatper(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }

        public Object getItem(int position) {
            // An index at or past the end, or no data, gives null instead of throwing.
            return (mData != null && position < mData.size()) ? mData.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given; each row shows the item's date through toLocaleString and
         * its news text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	Log.v(LOGCAT_ID, "Get the news items " + Integer.toString(position));
        	
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.newsrow, null);
            }

            ((TextView) convertView.findViewById(R.id.textViewDate)).setText(mData.get(position).mDate.toLocaleString());
            ((TextView) convertView.findViewById(R.id.textViewContent)).setText(mData.get(position).mNews);

            return convertView;
        }

		@Override
		public void setData(@SuppressWarnings("rawtypes") List data) {
			mData = data;
		}
    }
        
    
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) 
	{		
		inflater.inflate(R.menu.news_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}

	
	/**
	 * Setup and about screens are started for result on the host activity with request codes from
	 * Constants; true is returned for every item, matched or not.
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

	
}
