/*
 * Builds a settings page for a pager by inflating a layout that holds a list of four fixed entries
 * taken from string resources. Tapping an entry starts the matching configuration or about
 * activity for a result, with the list position as the request code. The anonymous adapter reads
 * its row count and labels directly from mListItem. mConfigureActivity records whether the last
 * tap was on the first entry, and isConfigureActivity reads it back. Show, hide and touch events
 * are ignored by this page.
 */
package com.jalrarex.trafficSpotHK.pagerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.AboutActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity2;
import com.jalrarex.trafficSpotHK.ConfigureActivity3;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

public class PagerViewSettings implements PagerViewDelegate {

	/**
	 * A flag that becomes true when ConfigureActivity is selected.
	 */
	protected boolean mConfigureActivity;

	/**
	 * Settings list items.
	 */
	private Integer[] mListItem = { R.string.general,
			R.string.snapshot_and_news, R.string.map_bookmark, R.string.about___ };

	private Handler.Callback mCallback;

	/**
	 * Reference to the activity holding this page.
	 */
	private Activity mActivity;

    private LayoutInflater mInflater;

    private RelativeLayout mLayout;

	private DataStorage mDataStorage;

	private FacebookClient mFacebookClient;
    
	public PagerViewSettings(Activity activity, Handler.Callback callback,
			DataStorage dataStorage, FacebookClient facebookClient) {
		mActivity = activity;
		mCallback = callback;
		
		mDataStorage = dataStorage;
		mFacebookClient = facebookClient;
		
		// create layout
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the layout is not attached anywhere here; getPagerView hands
		// it to the caller to place.
		mLayout = (RelativeLayout) mInflater
				.inflate(R.layout.pager_setting, null);

		// init pages
		// --list view--
		ListView listView = (ListView) mLayout.findViewById(R.id.listView);
		// The adapter's rows are fixed by mListItem: the count is its length, items are null, ids
		// equal positions, and observers are not stored because the data never changes.
		listView.setAdapter(new ListAdapter() {

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public int getCount() {
				return mListItem.length;

			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				// A recycled row is reused when given and a new one is inflated only otherwise;
				// either way the label is reset, e.g. position 1 shows R.string.snapshot_and_news.
				View v = convertView;
				if (v == null) {
					v = mInflater.inflate(R.layout.pager_setting_item, null);
				}
				TextView textView = (TextView) v
						.findViewById(R.id.textView);
				textView.setText(mActivity.getString(mListItem[pos]));
				return v;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return true;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				Intent i = null;
				// Cleared first so that any tap other than position 0 resets a flag left by an
				// earlier tap on the first entry.
				mConfigureActivity = false;
				switch (position) {
				case 0:
					mConfigureActivity = true;
					i = new Intent(mActivity.getApplicationContext(),
							ConfigureActivity.class);
					break;
				case 1:
					i = new Intent(mActivity.getApplicationContext(),
							ConfigureActivity2.class);
					break;
				case 2:
					i = new Intent(mActivity.getApplicationContext(),
							ConfigureActivity3.class);
					break;
				case 3:
					i = new Intent(mActivity.getApplicationContext(),
							AboutActivity.class);
					break;
				}
				// Positions outside 0 to 3 leave i null and start nothing; otherwise the request
				// code is the position, e.g. the about entry returns with 3.
				if (i != null) {
					mActivity.startActivityForResult(i, position);
					mActivity.overridePendingTransition(R.anim.moveinfromright,
							R.anim.moveouttoleft);
				}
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
		return mLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Reports whether the most recent tap was on the first entry; false before any tap.
	 */
	public boolean isConfigureActivity() {
		return mConfigureActivity;
	}
}
