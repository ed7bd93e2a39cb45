/*
 * Shows a map of traffic data: journey-time markers and camera snapshot markers are placed through
 * a marker clustering manager, and options-menu actions switch marker display mode, toggle the
 * live traffic layer, cycle bookmarks, reload data and add a bookmark. The constructor loads image
 * locations and the journey dictionary from raw resources. onActivityCreated finds or adds the
 * child map fragment, and onResume builds the GoogleMap, cluster manager, renderer and listeners
 * once. refreshJourneyInfo feeds new journey times into the lookup, rebuilds mJourneyList and
 * calls updateMarker, which draws nothing until the map, renderer and journey list all exist. A
 * location client connects in onStart, moves the camera to the last known location once, then
 * disconnects and is dropped.
 */
package com.jalrarex.trafficSpotHK.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.AboutActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity;
import com.jalrarex.trafficSpotHK.ConfigureActivity3;
import com.jalrarex.trafficSpotHK.PreviewActivity;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.common.__;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.ImageLocationReader;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.dataStorage.MapBookmark;
import com.jalrarex.trafficSpotHK.mapOverlays.JourneyMarker;
import com.jalrarex.trafficSpotHK.mapOverlays.MarkerRenderer;
import com.jalrarex.trafficSpotHK.mapOverlays.SnapshotMarker;
import com.jalrarex.trafficSpotHK.mapOverlays.TrafficMarker;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the location client's connection and failure listener and as the listener for
 * clicks on clusters, cluster items and their info windows; onResume registers all four cluster
 * listeners.
 */
public class FragmentMap extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener,
ClusterManager.OnClusterClickListener<TrafficMarker>,ClusterManager.OnClusterItemClickListener<TrafficMarker>,
ClusterManager.OnClusterInfoWindowClickListener<TrafficMarker>,ClusterManager.OnClusterItemInfoWindowClickListener<TrafficMarker>{
	final String LOGCAT_ID= "pageviewmap";

	// global configuration
	final int PANEL_TIMEOUT=3000;
	/**
	 * Default zoom and camera center, used on first map setup and again in onConnected when no
	 * last location is known.
	 */
	final int mLocationZoomLevel= Constants.DEFAULT_MAP_ZOOM;
	final float mLocationLat= 22.302675f;
	final float mLocationLong= 114.174040f;
	
	private RelativeLayout mMapViewLayout;
	protected boolean mQickActionOnShow=false;
	private LocationClient mLocationClient;
	private SupportMapFragment mMapView;
	private GoogleMap mGoogleMap;
	private FragmentActivity mActivity;
	private ServiceDataLoaderImpl mDataLoader;
	private FacebookClient mFacebookClient= null;
	private Preference mPreference;
	/**
	 * Read once from the speed type preference in the constructor and compared only against
	 * TRAFFIC_MODE_TD in refreshSpeedInfo.
	 */
	private int mTrafficEnable;
	public static final int ACTIVITY_PREVIEW_CONFIG=1;
	private Map<String,LatLng> mImageLocationMap;
	private LayoutInflater mInflater;
	/**
	 * Marker modes cycle 0, 1, 2, 0 on each press of the marker action: normal draws with
	 * clustering, expand draws every marker unclustered, invisible adds no items.
	 */
	private final int MARKER_MODE_NORMAL= 0;
	private final int MARKER_MODE_EXPAND= 1;
	private final int MARKER_MODE_INVISIBLE= 2;
	/**
	 * Stays null until the first refreshJourneyInfo call, and updateMarker does nothing while it
	 * is null.
	 */
	private List<Map.Entry<String, JourneyDictionary.JourneyItem>> mJourneyList;

	private ClusterManager<TrafficMarker> mClusterManager;
	private MarkerRenderer mRenderer;
	/**
	 * Set by onClusterClick only for clusters of four or fewer items, and read by
	 * CustomClusterAdapter to list their titles.
	 */
	private Cluster<TrafficMarker> mClickedCluster;
	private DataStorage mDataStorage;
	private JourneyLookUp mJourneyLookUp;
	/**
	 * Starts at 0 and is incremented before each lookup, so the first bookmark press tries index
	 * 1.
	 */
	protected int mBookmarkIndex;
	private boolean mShowTraffic=false;
	private int mMarkerMode= MARKER_MODE_NORMAL;
	static int TRAFFIC_MODE_OFF = 0;
	static int TRAFFIC_MODE_TD= 1;
	static int TRAFFIC_MODE_GOOG= 2;
	
	/**
	 * Opens both raw resources and builds the lookup at construction time; the LocationClient is
	 * only created here and is connected later in onStart.
	 */
	public FragmentMap(FragmentActivity activity,Handler.Callback callback,ServiceDataLoaderImpl dataloader,
			DataStorage dataStorage,FacebookClient facebookClient,Preference preference) {	
		mDataStorage= dataStorage;
		mDataLoader= dataloader;
		mActivity=activity;
		mFacebookClient= facebookClient;
		mPreference= preference;
		mTrafficEnable= mPreference.getSpeedType();
		mLocationClient = new LocationClient(mActivity,this,this);
		ImageLocationReader imageLocationReader= new ImageLocationReader(mActivity.getApplicationContext().getResources().openRawResource(R.raw.imagelocation));
		mImageLocationMap=imageLocationReader.getMap();
		mJourneyLookUp=new JourneyLookUp();
		mJourneyLookUp.setDictionary(new JourneyDictionary(mActivity.getApplicationContext(),mActivity.getApplicationContext().getResources().openRawResource(R.raw.journeylist)));
	}

	// -Optional- to add menu item to fragment
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.map_actions, menu);
		// Sets the icons from the current toggle state, so a recreated menu shows the same modes
		// the user last chose.
		updateTrafficActionIcons(menu.findItem(R.id.action_traffic));
		updateMarkerActionIcons(menu.findItem(R.id.action_marker));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void updateTrafficActionIcons(MenuItem item){
		if(mShowTraffic){	
			item.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_speedmeter));
		}else{
			item.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_speedmeter_bw));
		}	
	}
	
	private void updateMarkerActionIcons(MenuItem item){
		if(mMarkerMode == MARKER_MODE_NORMAL){	
			item.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_mapmarker));
		}else if(mMarkerMode == MARKER_MODE_EXPAND){
			item.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_mapmarker_expanded));
		}else{
			item.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_mapmarker_disabled));
		}	
	}

	// -Optional- to add menu item to fragment
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence text;
		Context context= mActivity.getApplicationContext();
		int duration= Toast.LENGTH_LONG;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_setup:
			Intent intent= new Intent(mActivity.getApplicationContext(),ConfigureActivity.class);
			mActivity.startActivityForResult(intent,Constants.ActivityType.ACTIVITY_CONFIG);
			break;
		case R.id.action_about:
			Intent aboutintent= new Intent(mActivity.getApplicationContext(),AboutActivity.class);
			mActivity.startActivityForResult(aboutintent,Constants.ActivityType.ACTIVITY_ABOUT);
			break;
		case R.id.action_marker:
			// Worked example: in invisible mode (2) the increment gives 3, which is past 2, so the
			// mode wraps to normal (0) and no toast is shown for normal.
			mMarkerMode++;
			if(mMarkerMode > MARKER_MODE_INVISIBLE){
				mMarkerMode= MARKER_MODE_NORMAL;
			}
			if(mMarkerMode != MARKER_MODE_NORMAL){
				if(mMarkerMode==MARKER_MODE_EXPAND){
					text= mActivity.getResources().getString(R.string.marker_expand);
				}else{
					text= mActivity.getResources().getString(R.string.marker_hide);
				}
				Toast toast= Toast.makeText(context, text, duration);
				toast.show();
			}
			updateMarkerActionIcons(item);
			updateMarker();
			break;
		case R.id.action_traffic:
			text= "";
			mShowTraffic= !mShowTraffic;
			if(mShowTraffic){
				text= mActivity.getResources().getString(R.string.show_traffic);
			}else{
				text= mActivity.getResources().getString(R.string.hide_traffic);
			}
			Toast toast= Toast.makeText(context, text, duration);
			toast.show();
			updateTrafficActionIcons(item);
			// Only the map's built-in traffic layer is switched here; mTrafficEnable is not
			// changed by this toggle.
			mGoogleMap.setTrafficEnabled(mShowTraffic);
			break;
		case R.id.action_bookmark:

			MapBookmark bookmark=null;
			// Returns early before the search loop below, which ends only once getMapBookmark
			// gives a non-null bookmark.
			if(mDataStorage.getMapBookmarkCount()==0){
				Toast.makeText(mActivity.getApplicationContext(),mActivity.getString(R.string.no_map_bookmark),Toast.LENGTH_SHORT).show();
				break;
			}
			// Each press advances the index and skips slots where getMapBookmark returns null, so
			// a single bookmark is found in whichever slot it is. The index wraps to 0 only after
			// passing the max count, so the max count itself is tried as an index.
			while(bookmark==null){
				mBookmarkIndex++;
				if(mBookmarkIndex > mDataStorage.getMapBookmarkMaxCount()){
					mBookmarkIndex=0;
				}
				bookmark=mDataStorage.getMapBookmark(mBookmarkIndex);
			}
			if(mGoogleMap != null){
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bookmark.mMapCenter,bookmark.mZoomLevel));
				Toast.makeText(mActivity.getApplicationContext(),mActivity.getString(R.string.goto_next_bookmark)+"-"+bookmark.mTitle,Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.action_reload:
			mDataLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY);
			break;
		case R.id.action_addbookmark:

			Intent intentConfigure= new Intent(mActivity.getApplicationContext(),ConfigureActivity3.class);
			intentConfigure.putExtra(ConfigureActivity3.ModeKey,ConfigureActivity3.ModeValue_Add);
			if(mGoogleMap != null){
				// The zoom is truncated to an int and the coordinates are sent as integer
				// microdegrees: a zoom of 14.7 becomes 14 and a latitude of 22.5 becomes 22500000.
				intentConfigure.putExtra(ConfigureActivity3.ZoomLevelKey,(int)mGoogleMap.getCameraPosition().zoom);
				intentConfigure.putExtra(ConfigureActivity3.LatitudeKey,(int)(mGoogleMap.getCameraPosition().target.latitude*1e6));
				intentConfigure.putExtra(ConfigureActivity3.LongitudeKey,(int)(mGoogleMap.getCameraPosition().target.longitude*1e6));
			}
			// If the map is not ready yet, the activity starts with only the add-mode extra and no
			// position.
			mActivity.startActivityForResult(intentConfigure,Constants.ActivityType.ACTIVITY_MAPBOOKMARK);

			break;

		default:
			break;
		}
		// Every branch falls through to the superclass result, so the handled actions above also
		// return its value.
		return super.onOptionsItemSelected(item);
	}

	// -Optional- to add menu item to fragment
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	public void onStart(){
		super.onStart();
		// Null after the first successful connection, so later starts do not reconnect.
		if(mLocationClient != null){
			mLocationClient.connect();
		}		
	}

	public void onStop(){
		if(mLocationClient != null){
			mLocationClient.disconnect();
		}
		super.onStop();
	}

	public void onResume(){
		super.onResume();
		// Map setup runs only on the first resume that finds mGoogleMap null; it needs mMapView to
		// have been set in onActivityCreated.
		if(mGoogleMap==null){
			mGoogleMap = mMapView.getMap();
			mClusterManager=new ClusterManager<TrafficMarker>(mActivity,mGoogleMap);
			mRenderer=new MarkerRenderer(mInflater,mActivity.getApplicationContext(), mGoogleMap, mClusterManager);

			mClusterManager.setRenderer(mRenderer);

			mClusterManager.setOnClusterClickListener(this);
			mClusterManager.setOnClusterInfoWindowClickListener(this);
			mClusterManager.setOnClusterItemClickListener(this);
			mClusterManager.setOnClusterItemInfoWindowClickListener(this);
			// The cluster and single-item marker collections each get their own info window
			// adapter, and the map's adapter below routes to them through the marker manager.
			mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomClusterAdapter());
			mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new CustomClusterItemAdapter());
			// The map passes camera changes, marker clicks and info window clicks to the cluster
			// manager, which re-clusters and dispatches to the listeners set above.
			mGoogleMap.setOnCameraChangeListener(mClusterManager);
			mGoogleMap.setOnMarkerClickListener(mClusterManager);
			mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
			mGoogleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

			LatLng latLong = new LatLng(mLocationLat, mLocationLong);
			CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLong, mLocationZoomLevel);
			mGoogleMap.moveCamera(cameraUpdate);

			// Draws markers at once in case journey data arrived before the map existed.
			updateMarker();

		}
	}

	public void onPause(){
		super.onPause();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
		// be invoked.
		setHasOptionsMenu(true); // add option menu support to this fragment

		mInflater=inflater;
		// attachToRoot is false because the caller adds the returned view to the container.
		mMapViewLayout= (RelativeLayout)inflater.inflate(R.layout.trafficmap,container, false);
		return mMapViewLayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		try{
			FragmentManager fm= getChildFragmentManager();
			mMapView =(SupportMapFragment) fm.findFragmentById(R.id.map);
			// A map fragment restored by the child fragment manager is reused; only when none
			// exists is a new one added into R.id.map.
			if(mMapView==null){
				mMapView= SupportMapFragment.newInstance();
				fm.beginTransaction().replace(R.id.map,mMapView).commit(); // add MapFragment at runtime
			}		
			setupUIComponent();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void setupUIComponent(){
		
	}

	private void updateMarker(){
		// mClusterManager is created together with mRenderer in onResume, so checking mRenderer
		// also covers it.
		if(mGoogleMap!=null && mJourneyList != null && mRenderer != null){
			// Clearing first lets every refresh or mode change rebuild the full marker set without
			// duplicating items.
			mClusterManager.clearItems();
			mRenderer.setClusterEnable(mMarkerMode==MARKER_MODE_NORMAL);
			if(mMarkerMode!=MARKER_MODE_INVISIBLE){
				Iterator<Map.Entry<String, JourneyDictionary.JourneyItem>> itJ = mJourneyList.iterator();
				while (itJ.hasNext()) {
					Map.Entry<String, JourneyDictionary.JourneyItem> itemPairs = itJ.next();
					JourneyLookUp.JourneyLookUpItem jlu= mJourneyLookUp.getById(itemPairs.getKey());
					// Each journey marker gets the same last update time from the data loader,
					// plus its lookup entry by journey id.
					JourneyMarker jm= new JourneyMarker(mActivity.getApplicationContext(),itemPairs.getValue().mLocation,jlu,mDataLoader.getJourneyLastUpdateTime());
					mClusterManager.addItem(jm);
				}

				// add snapshot marker
				Iterator<Map.Entry<String, LatLng>> itC = mImageLocationMap.entrySet().iterator();
				while(itC.hasNext()){
					Map.Entry<String, LatLng> itemPairs = itC.next();
					// Each image location key is resolved to a stored link, which supplies the
					// marker's name and URL.
					LinkTree link=mDataStorage.getImageLinkByKey(itemPairs.getKey());
					SnapshotMarker snapshotMarker =new SnapshotMarker(mActivity.getApplicationContext(),itemPairs.getValue(),
							link.getMultiName(),link.getUrl(),itemPairs.getKey());
					mClusterManager.addItem(snapshotMarker);
				}
			}
			// Re-clustering after the clear is what removes old markers, so in invisible mode the
			// map ends up with no markers.
			mClusterManager.cluster();
		}


	}
	
	/**
	 * Scales the longer side down to 480 with integer math and keeps the aspect ratio: 960x640
	 * becomes 480x320, a 600-wide by 1200-high image becomes 240x480, and 800x800 takes the else
	 * branch to 480x480. Images already within 480 on both sides, and any that fail to scale, are
	 * returned unchanged.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap){
		int maxSize= 480;
		int height= bitmap.getHeight();
		int width= bitmap.getWidth();
		try{
			// scale down so the longer side fits maxSize
			if(height > maxSize || width > maxSize){
				if(bitmap.getHeight() > bitmap.getWidth()){
					bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth()*maxSize)/bitmap.getHeight(), maxSize, false);
				}else{
					bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, (bitmap.getHeight()*maxSize)/bitmap.getWidth(), false);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}	
		return bitmap;
	}

	private void setLastUpdateTime(){

	}


	/**
	 * Acts only when the stored speed type equals TRAFFIC_MODE_TD.
	 */
	public void refreshSpeedInfo(){
		if(mTrafficEnable == TRAFFIC_MODE_TD)
			setLastUpdateTime();
	}

	public void refreshJourneyInfo(List<JourneyTimeReader.JourneyTime> data){
		if(mJourneyLookUp != null){
			mJourneyLookUp.setData(data);
			// Copies the lookup's current entries into a new synchronized list, which updateMarker
			// then iterates.
			mJourneyList= Collections.synchronizedList(new ArrayList<Map.Entry<String, JourneyDictionary.JourneyItem>>(mJourneyLookUp.getJourneyList().entrySet()));
			updateMarker();
		}
	}


	@Override
	public void onClusterItemInfoWindowClick(TrafficMarker item) {
		Log.d(__.FILE__(), "onClusterItemInfo");		
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<TrafficMarker> cluster) {
		Log.d(__.FILE__(), "onClusterInfo");
	}

	@Override
	public boolean onClusterItemClick(TrafficMarker item) {
		// Only snapshot markers open the preview; returning true for every item consumes the
		// click, so the map skips its default marker click handling.
		if(item.getType().contentEquals("snapshot")){
			SnapshotMarker snapshot= (SnapshotMarker)item;

			Intent intentPreview= new Intent(mActivity.getApplicationContext(),PreviewActivity.class);
			// Opens the preview in URL mode, not view-only, with the image key so the preview can
			// refer back to this snapshot.
			intentPreview.putExtra("mode", PreviewActivity.PREVIEW_MODE_URL);
			intentPreview.putExtra("url", snapshot.getUrl());
			intentPreview.putExtra("title", snapshot.getTitle());
			intentPreview.putExtra("viewonly",false);
			intentPreview.putExtra("imageid", snapshot.getKey());
			mActivity.startActivityForResult(intentPreview,Constants.ActivityType.ACTIVITY_PREVIEW);
		}
		return true;
	}

	@Override
	public boolean onClusterClick(Cluster<TrafficMarker> cluster) {
		Log.d(__.FILE__(), "onCluster");
		boolean zoomFlag=false;
		// A cluster of more than four items returns true and consumes the click, so no info window
		// opens. A smaller one is remembered and returns false, so the map's default handling
		// opens the window built by CustomClusterAdapter. For example, size 5 gives true and size
		// 3 gives false.
		if(cluster.getSize() > 4){
			zoomFlag=true;
		}else{
			mClickedCluster=cluster;
		}
		return zoomFlag;

	}


	/**
	 * Fills the cluster info window with each item's title on its own line and sizes the text view
	 * to the item count; three items give three lines.
	 */
	private class CustomClusterAdapter implements GoogleMap.InfoWindowAdapter{

		@Override
		public View getInfoContents(Marker marker) {
			final View popup = mInflater.inflate(R.layout.mapinfocluster, null);
			TextView tv= (TextView)popup.findViewById(R.id.textView1);
			Collection<TrafficMarker> list=mClickedCluster.getItems();
			if(list.size() > 0){
				String titles="";
				for (TrafficMarker tm:list){
					titles+=tm.getTitle()+"\n";
				}
				tv.setText(titles);
				tv.setMaxLines(list.size());
				tv.setLines(list.size());
			}else{
				tv.setVisibility(View.GONE);
			}

			return popup;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A null window makes the map draw its default frame around the contents from
			// getInfoContents.
			return null;
		}

	}

	/**
	 * Returning null from both methods leaves single markers with the map's default info window.
	 */
	private class CustomClusterItemAdapter implements GoogleMap.InfoWindowAdapter{

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}
	/**
	 * Uses the last known location, or the default center when none is available, then turns on
	 * the my-location layer. It disconnects and drops the client, so this camera move happens only
	 * once.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Location current= mLocationClient.getLastLocation();
		LatLng latLong = new LatLng(mLocationLat, mLocationLong);
		if(current!= null)
			latLong = new LatLng(current.getLatitude(), current.getLongitude());
		CameraUpdate  cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLong, mLocationZoomLevel);
		mGoogleMap.animateCamera(cameraUpdate);
		mGoogleMap.setMyLocationEnabled(true);
		
		mLocationClient.disconnect();
		mLocationClient=null;
	}
	@Override
	public void onDisconnected() {
		
	}
}
