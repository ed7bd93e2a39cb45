/*
 * Shows a fixed number of map bookmark slots, each row labelled with its 1-based slot number and
 * the stored bookmark's title, and lets the user name, rename or clear a slot. The bookmark
 * storage from TrafficImageNewsActivity is the shared state: the adapter reads it each time a row
 * is drawn, and editName and removeItem write to it and then invalidate the adapter. When started
 * with mode "add" plus a zoom level and coordinates, tapping any slot saves a new bookmark with
 * those values and closes the activity. Otherwise, tapping a filled slot opens an edit/clear popup
 * and tapping an empty one shows a hint.
 */
package com.jalrarex.trafficSpotHK;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.dataStorage.MapBookmark;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ConfigureActivity3 extends ActionBarActivity {
	/**
	 * Intent extra keys read in onCreate; the three location keys are read only when ModeKey
	 * equals ModeValue_Add.
	 */
	public final static String ModeKey = "mode";
	public final static String ModeValue_Add = "add";
	public final static String LatitudeKey = "latitude";
	public final static String LongitudeKey = "longitude";
	public final static String ZoomLevelKey = "zoomlevel"; 
	
	/**
	 * Action ids given to the popup's ActionItems and matched in its click listener to choose
	 * rename or removal.
	 */
	protected static final int QUICKACTION_ITEM_EDIT = 100;
	protected static final int QUICKACTION_ITEM_REMOVE = 200;
	
	/**
	 * When true, every slot tap opens the naming dialog, and saving builds a new bookmark and then
	 * closes the activity.
	 */
	boolean mInsertMode = false;
	/**
	 * Number of rows the list always shows, however many bookmarks are actually stored.
	 */
	final int MAX_BOOKMARK = Constants.MAX_MAP_BOOKMARK;
	private DataStorage mDataStorage = null;
	private BookmarkListAdapter mListAdapter;
	private LayoutInflater mInflater;
    private ListView mListView;
    /**
     * Set from the intent extras only in insert mode and otherwise left at 0; these values are
     * used only when a new MapBookmark is built.
     */
    private int mZoomLevel;
    private int mLatitude;
    private int mLongitude;
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
    
    /**
     * A list position is used directly as the bookmark slot index; the slot counts as filled when
     * storage returns a bookmark for it.
     */
    private boolean isExist(int position) {
    	MapBookmark book = mDataStorage.getMapBookmark(position);
    	
    	return book != null;
    }
    
    private void removeItem(int position) {
    	mDataStorage.removeMapBookmark(position);
    	// Invalidating makes the list redraw, so getView reads storage again and the cleared slot
    	// shows an empty detail line.
    	mListAdapter.notifyDataSetInvalidated();
    }
    
    /**
     * When the slot has a title, the dialog is prefilled with it and the text is fully selected,
     * so typing replaces it.
     */
    private void editName(final int position) {
    	final EditText editText;
		final Button buttonOk;
		final Button buttonCancel;
		final Dialog dialog;
		View view = mInflater.inflate(R.layout.inputtext, null);
		MapBookmark book = mDataStorage.getMapBookmark(position);
		 
		 editText = (EditText) view.findViewById(R.id.editText1);
		 buttonOk = (Button) view.findViewById(R.id.button1);
		 buttonCancel = (Button) view.findViewById(R.id.button2);
		 
		 if (book != null) {
			 // Show current title
			 editText.setText(book.mTitle);
			 editText.selectAll();
		 }
		 
		 editText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveinfromtop));
		 buttonOk.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveinfromleft));
		 buttonCancel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moveinfromright));
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setView(view);
		 dialog = builder.create();
		 dialog.setTitle(this.getString(R.string.bookmark_name));
		 
		 buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapBookmark book = mDataStorage.getMapBookmark(position);
				
				// A new bookmark holding the typed title and the intent's zoom and coordinates
				// replaces the slot's content in insert mode, or when the slot is empty, in which
				// case the location fields are still 0. Otherwise only the title changes and the
				// stored location is kept.
				if (book == null || mInsertMode) {
					// Name it
					book = new MapBookmark(position, 
							editText.getEditableText().toString(), 
							mZoomLevel, 
							mLatitude, 
							mLongitude);
				} else {
					// Rename it
					book.mTitle = editText.getEditableText().toString();
				}
				
				// The bookmark is stored before invalidation so that the redrawn row shows the new
				// title.
				mDataStorage.updateMapBookmark(book);
				mListAdapter.notifyDataSetInvalidated();
				dialog.dismiss();
				
				// In insert mode, one save ends the activity.
				if (mInsertMode) {
					// Leave directly
					finish();
				}
			}
		 });
		 
		 buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		 });
		 
		 dialog.show();
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure3);
		
		// Set up action bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		mDataStorage = TrafficImageNewsActivity.getDataStorageInstance();
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			String mode = bundle.getString(ModeKey);
			
			// Insert mode is enabled only by the exact value "add"; a missing bundle or any other
			// mode keeps the browse behaviour.
			if (mode != null && mode.equals(ModeValue_Add)) {
				mInsertMode = true;
				mZoomLevel = bundle.getInt(ZoomLevelKey);
				mLatitude = bundle.getInt(LatitudeKey);
				mLongitude = bundle.getInt(LongitudeKey);
			
				Toast.makeText(getApplicationContext(), getString(R.string.select_slot_to_bookmark_location), Toast.LENGTH_LONG).show();
			}
		} 
		
		mInflater = LayoutInflater.from(getApplicationContext());
		
		// Have a list view
        mListView = (ListView) findViewById(R.id.listView);
        mListAdapter = new BookmarkListAdapter();
        mListView.setAdapter(mListAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				
				// Three cases: insert mode names any slot, a filled slot gets the edit/clear
				// popup, and an empty slot shows a toast.
				if (mInsertMode) {
					editName(position);
				} else if (isExist(position)) {
		            QuickAction quickAction 	= new QuickAction(ConfigureActivity3.this, 0);
		        	
		            ActionItem editItem 	= new ActionItem(QUICKACTION_ITEM_EDIT, getApplicationContext().getString(R.string.edit), getResources().getDrawable(R.drawable.ic_edit));
		            ActionItem removeItem 	= new ActionItem(QUICKACTION_ITEM_REMOVE, getApplicationContext().getString(R.string.clear), getResources().getDrawable(R.drawable.ic_remove));
		            
		            //add action items into QuickAction
		            quickAction.addActionItem(editItem);
		            quickAction.addActionItem(removeItem);
		            
		            //Set listener for action item clicked
		            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		            	@Override
		            	public void onItemClick(QuickAction source, int pos, int actionId) {
		            		switch (actionId) {
		            		case QUICKACTION_ITEM_EDIT:
		            			// Uses the list position captured from the outer listener, not
		            			// pos, which is the index of the popup item.
		            			editName(position);
		            			break;
		            		case QUICKACTION_ITEM_REMOVE:
		            			removeItem(position);
		            			break;
		            		}
		            	}
		            });
		            quickAction.show(view);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.goto_mapview_to_add), Toast.LENGTH_LONG).show();
				}
			}
        });
	}
    	
    /**
     * Up navigation reuses the intent that started this activity.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
    	return getIntent();
    }
    
    /**
     * Holds no items of its own; each row is rebuilt from storage by slot position.
     */
    private class BookmarkListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			
	        if (null == convertView) {
	        	row = mInflater.inflate(R.layout.configurelinkmaprow, null);
	        		
	        } else {
	        	row = convertView;
	        }
	        
	        // Update header
	        TextView title = (TextView) row.findViewById(R.id.title);
	        // The header is the bookmark string, a space and position+1, so position 0 is labelled
	        // 1.
	        title.setText(new StringBuilder(getApplicationContext().getString(R.string.bookmark)).append(" ").append(Integer.toString(position+1)).toString());
	        
	        // Update details
	        MapBookmark book = mDataStorage.getMapBookmark(position);
	        TextView details = (TextView) row.findViewById(R.id.details);
	        if (null != book) {
	        	details.setText(book.mTitle);
	        } else {
	        	// Empty slots must clear the detail text, because a recycled row may still show
	        	// another slot's title.
	        	details.setText("");
	        }

	        return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Row data comes from storage inside getView, so no item object is returned here.
			return null;
		}

		@Override
		public int getCount() {
			// The list length is fixed at the slot count.
			return MAX_BOOKMARK;
		}
	  
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	  
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}		
	}
}
