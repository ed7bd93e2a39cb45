package com.jalrarex.trafficSpotHK;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.common.MessageSystem;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.FileInputStream;
import java.io.IOException;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Shows one image, either decoded from an app-private file (mode 1) or fetched by URL through the
 * bound loader service. It can also assign the image to a grid slot and share it.
 */
public class PreviewActivity extends ActionBarActivity
	implements Handler.Callback {
	public static final int PREVIEW_MODE_DRAWABLE = 1;
	public static final int PREVIEW_MODE_URL = 2;
	
	final static int RESULT_NONE = 0;
	final static int RESULT_CONFIG_CHANGED = 1;
	
	private static final int QUICKACTION_ITEM_FACEBOOK = 100;
	
	private GridContainer mGridConfig = null;
	private TextView mTextView;
	private String mTitle = null;
	private String mUrl   = null;
	private String mImageKey;
	private DataStorage mDataStorage = null;
	private Drawable mDrawable;
	private FacebookClient mFacebookClient = null;
	
	private ServiceDataLoaderImpl mDataLoader = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		    @Override
		    public void onServiceConnected(ComponentName className,
		            IBinder service) {
		        // This is called when the connection with the service has been
		        // established, giving us the service object we can use to
		        // interact with the service.  Because we have bound to a explicit
		        // service that we know is running in our own process, we can
		        // cast its IBinder to a concrete class and directly access it.
		    	ServiceDataLoaderImpl.LocalBinder binder = (ServiceDataLoaderImpl.LocalBinder)service;
		    	
		    	mDataLoader = binder.getDataLoader();
		    	mDataLoader.mountService(PreviewActivity.this);		    	
		    	// onServiceConnected runs on the main thread after onCreate returns, so mUrl,
		    	// assigned after doBindService, is already set here.
		    	mDataLoader.addImageListener(mUrl, new Handler(PreviewActivity.this), mTextView.getRootView(), true);
		    }

		    @Override
		    public void onServiceDisconnected(ComponentName className) {
		        // This is called when the connection with the service has been
		        // unexpectedly disconnected -- that is, its process crashed.
		    }
	};
	
	void doBindService() {
		Intent intent = new Intent(PreviewActivity.this, ServiceDataLoaderImpl.class);
		 
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	void doUnbindService() {
        unbindService(mConnection);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a URL preview bound the loader.
		if (getIntent().getIntExtra("mode", 0) != PREVIEW_MODE_DRAWABLE)
			doUnbindService();
	}
	
	private int TEXTVIEW_TITLE = R.id.textView1;
	private int SPINNER_SETUP  = R.id.spinner1;
	private int IMAGEVIEW_SNAPSHOT = R.id.imageView2;
	private int PROGRESSBAR_LOADING  = R.id.progressBar1;
	private int IMAGEVIEW_SHARE = R.id.imageView1;
    
	@Override
	public boolean handleMessage(Message msg) {
		// Image replies (what MSG_TYPE_DATALOADER, arg1 DATA_TYPE_IMAGE) carry an ImageReplyMessage.
		// Its mUserData is the root view passed to addImageListener.
		if (msg.what == MessageSystem.MSG_TYPE_DATALOADER
				&& msg.arg1 == ServiceDataLoaderImpl.DATA_TYPE_IMAGE) {
			ServiceDataLoaderImpl.ImageReplyMessage msgObj = (ServiceDataLoaderImpl.ImageReplyMessage) msg.obj;
			setDrawable((View) msgObj.mUserData, msgObj.mDrawable);
		} else if (msg.what == FacebookClient.MSG_STATE_CHANGED) {
			if (msg.arg1 == FacebookClient.MSG_POST_COMPLETED) {
				Toast.makeText(this, getApplicationContext().getString(R.string.share_facebook_complete), Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == FacebookClient.MSG_POST_ERROR
					|| ((msg.arg1 == FacebookClient.MSG_STATE_CHANGED) && (mFacebookClient.getState() == FacebookClient.STATE_ERROR))){

				final AlertDialog dialog = new AlertDialog.Builder(this).create();

				dialog.setTitle(R.string.facebook);
				dialog.setMessage(getString(R.string.error_facebook));
				dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int which) {
						dialog.dismiss();
					}
				});    
				dialog.show();
			} 
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The authorization result is forwarded only while a client exists and signOn() returns
		// true.
		if (mFacebookClient != null
				&& mFacebookClient.signOn()) {
			mFacebookClient.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		
		// Set up action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
		// Pre-create the size
		ImageView image = (ImageView) findViewById(IMAGEVIEW_SNAPSHOT);
		
		// Kept hidden, with the progress bar showing, until setDrawable has an image to show.
		image.setVisibility(View.INVISIBLE);
		 
		// Resize the image
		int screenWidth = Utility.getScreenWidthDP(getWindowManager());
		// 98% of the screen width in dp; for example, 360 dp gives 352 (352.8 truncated).
		int width = (int) (screenWidth * 0.98d);
		 
		if (width == screenWidth) {
			width -= 4;
		}
		 
		ViewGroup.LayoutParams params = image.getLayoutParams();
		 
		params.width = Utility.convertDPToPixel(getWindowManager(), width);
		// Height keeps a 320:240 ratio: a width of 352 dp gives 264 dp.
		params.height = Utility.convertDPToPixel(getWindowManager(), width * 240 / 320);
        
        // Retrieve data
        Intent intent = this.getIntent();
        int mode = intent.getIntExtra("mode", 0);
        // viewonly defaults to true, so without this extra the spinner is hidden and no slot can
        // be set.
        boolean viewOnly = intent.getBooleanExtra("viewonly", true);	// view only will not allow to save to config
        
        // Ready the text view
        mTitle 	= intent.getStringExtra("title");
        mTextView = (TextView) findViewById(TEXTVIEW_TITLE);
        mTextView.setText(mTitle);
		
        // Set the default result
        setResult(RESULT_NONE);
        
        // Retrieve image data
		if (mode == PREVIEW_MODE_DRAWABLE) {
	        // openFileInput resolves this as a file name inside the app's private files directory.
	        String filePath = intent.getStringExtra("filepath");
			
			// Load the drawable
			FileInputStream is;
			
			try {
				is = openFileInput(filePath);
				// If decoding yields null, the image stays hidden and the progress bar keeps
				// showing.
				Drawable drawable = Drawable.createFromStream(is, null);
				is.close();
				
		        if (drawable != null) {
			 		setDrawable(mTextView.getRootView(), drawable);
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			doBindService();
			// Any mode other than PREVIEW_MODE_DRAWABLE is treated as URL mode, including a missing
			// mode extra (0).
			mUrl = intent.getStringExtra("url");
		}
        
        // Handle the setup spinner
        final Spinner spinner = (Spinner) findViewById(SPINNER_SETUP);
        setupSetupSpinner(spinner, !viewOnly);
        
        if (!viewOnly) {		
	        // Display image as?
			mImageKey = intent.getStringExtra("imageid");
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					
					// Row 0 is the placeholder. The spinner reports it when first laid out and
					// after each rebuild, so it must change nothing.
					if (pos != 0) {
						String str = String.format(getApplicationContext().getString(R.string.already_set_image_as), pos, mTitle);
						
						// Row n maps to grid slot n-1; for example, row 1 sets slot 0, shown as
						// location 1.
						mDataStorage.setGridConfigure (pos - 1, mImageKey);
						
						// Rebuilding refreshes the row titles with the new assignment and returns
						// the selection to the placeholder.
						setupSetupSpinner(spinner, true);
						
						// Refresh all Data; a file preview binds no loader, and the main screen
						// reloads the grid on this result.
						setResult(RESULT_CONFIG_CHANGED);
						if (mDataLoader != null)
							mDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_IMAGE);
						
						Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
        }
        
        // Have a share?
        ImageView imageView = (ImageView) findViewById(IMAGEVIEW_SHARE);
        
        imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is offered only once an image is displayed.
				if (mDrawable != null) {
					// Pop up menu for sharing
		            QuickAction quickAction	= new QuickAction(getApplicationContext(), 0);
		            ActionItem fbItem	= new ActionItem(QUICKACTION_ITEM_FACEBOOK, getApplicationContext().getString(R.string.share_facebook), getResources().getDrawable(R.drawable.ic_facebook));
		            
		            quickAction.addActionItem(fbItem);
				               
		            //Set listener for action item clicked
		            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		            	@Override
		            	public void onItemClick(QuickAction source, int pos, int actionId) {
		            		switch (actionId) {
		            		case QUICKACTION_ITEM_FACEBOOK:
		            		{
		                		try {
		    						// A new client is created when none exists or its state is STATE_ERROR;
		    						// otherwise the existing one is reused.
		    						if (mFacebookClient == null
		    								|| mFacebookClient.getState() == FacebookClient.STATE_ERROR) {
		    							// Client replies arrive in handleMessage through this
		    							// activity as Handler.Callback.
		    							mFacebookClient = new FacebookClient(PreviewActivity.this, new Handler(PreviewActivity.this), getApplicationContext());
		    						}
		    						mFacebookClient.postImageToWall(mDrawable, mTitle);
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    					}
		                		break;
		            		}
		            		}
		            	}
		            });
		              
		            quickAction.show(v);
				}
			}
        	
        });
	}
	
	private void setDrawable(View view, Drawable draw) {
        // Since we have a image, perform following
        ImageView image = (ImageView) view.findViewById(IMAGEVIEW_SNAPSHOT);
        ProgressBar progress = (ProgressBar) view.findViewById(PROGRESSBAR_LOADING);
        
        // Tapping the loaded image closes the preview.
        image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        // Apply
        image.setImageDrawable(draw);
        
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
        
        mDrawable = draw;
	}
	
	private void setupSetupSpinner(Spinner spinner, boolean show) {
        // Handling Spinner
        if (show) {
        	Preference pref = new Preference(getApplicationContext());
        	// Storage is fetched here because, when show is true, this runs before any other use
        	// of mDataStorage.
        	mDataStorage = TrafficImageNewsActivity.getDataStorageInstance();
        	
        	// One placeholder row plus one per slot; for example, a maximum of 6 gives 7 rows.
        	String[] dropdown = new String[pref.getImageCountMax() + 1];
        	mGridConfig = mDataStorage.getGridConfigure();
        	
        	dropdown[0] = getApplicationContext().getResources().getString(R.string.set_image_as___);	// Default is nothing
        	
        	for (int i = 0; i < pref.getImageCountMax(); ++i) {
        		String str = new StringBuilder(getApplicationContext().getResources().getString(R.string.location)).append(String.valueOf(i+1)).toString();
        		
        		// Slots without a title show only the location label and number.
        		if (mGridConfig.get(i).getTitle() != null) {
        			// Add a title
        			str = new StringBuilder(str).append(" - ").append(mGridConfig.get(i).getTitle()).toString();
        		}
        		
        		dropdown[i+1] = str;
            }
        
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.configuredropdown , dropdown);
		 	adapter.setDropDownViewResource(R.layout.configuredropdown);
        
		 	spinner.setAdapter(adapter);
		 	spinner.setSelection(0);
		 	spinner.setVisibility(View.VISIBLE);
        } else {
        	spinner.setVisibility(View.GONE);
        }
	}

    /**
     * Up navigation reuses the intent that started this activity.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
    	return getIntent();
    }
}
