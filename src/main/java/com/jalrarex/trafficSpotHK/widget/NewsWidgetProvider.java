/*
 * Drives a home-screen widget that pages through traffic news held by a bound remote service. Taps
 * on the previous, next, head and reload images come back to this receiver as broadcasts, and
 * those requests are forwarded through the IRemoteService binder. If the binder is not connected
 * yet, the request is parked in a pending field and a bind is started. RemoteServiceConnection
 * then replays that request once the service connects. The static show methods build the three
 * widget states (loading, a news item, no news) and push them through updateWidget, which also
 * rewires the click intents.
 */
package com.jalrarex.trafficSpotHK.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.remoteService.IRemoteService;
import com.jalrarex.trafficSpotHK.remoteService.RemoteService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Set when a reload tap arrives before the service is bound. It is cleared once requestReload
	 * reaches the service.
	 */
	private boolean mPendingRequestReload;
	
	/**
	 * Holds a NAV_ value that is waiting for the service to bind. NAV_INVALID means nothing is
	 * pending.
	 */
	private int mPendingRequestStep = NAV_INVALID;
	
	final String LOGCAT_ID = "widgetnews";
	
    public final static int RELOAD_INVALID 	= -1;
    public final static int RELOAD_RELOAD		= 1;

    
    public final static int NAV_INVALID 		= -1;
    public final static int NAV_PREVIOUS 		= 0;
    public final static int NAV_NEXT			= 1;
    public final static int NAV_HEAD			= 100;
	
    public final static String RELOAD_TYPE 		= "reload";
    public final static String NAV_TYPE			= "nav";
	

	// Intent Action
	public static final String ACTION_WIDGET_NAV_PREVIOUS = "newswidget://prev";
	public static final String ACTION_WIDGET_NAV_NEXT = "newswidget://next";

	public static final int idImageNext = R.id.imageView3;
	public static final int idImagePrevious = R.id.imageView2;
	public static final int idImageHead = R.id.imageView4;
	public static final int idImageReload = R.id.imageView5;
	public static final int idContent = R.id.textView3;
	public static final int idPosition = R.id.textView2;
	public static final int idLoading = R.id.progressBar;
	public static final int idTime = R.id.textView4;

	/**
	 * These two fields are static, so every provider instance shares one connection and binder.
	 * The pending fields, by contrast, belong to each instance.
	 */
	private static RemoteServiceConnection mServiceConn = null;

	public static IRemoteService mService = null;

	int mPos = 0;

	/**
	 * Hides the text, the position, the time and all four buttons, leaving only the progress bar.
	 * The same RemoteViews is then applied to every widget id.
	 */
	public static void showLoading(Context context,AppWidgetManager appWidgetManager, RemoteViews views, int[] appWidgetIds )
	{
		views.setViewVisibility(idContent, View.INVISIBLE );
		views.setViewVisibility(idLoading, View.VISIBLE );
		views.setViewVisibility(idPosition, View.INVISIBLE );
		views.setViewVisibility(idImagePrevious, View.INVISIBLE );
		views.setViewVisibility(idImageHead, View.INVISIBLE);
		views.setViewVisibility(idImageNext, View.INVISIBLE );
		views.setViewVisibility(idPosition, View.INVISIBLE );
		views.setViewVisibility(idTime, View.INVISIBLE );
		views.setViewVisibility(idImageReload, View.INVISIBLE );
		
		for( int widgetId : appWidgetIds )
		{
			updateWidget(context,appWidgetManager,widgetId, views);
		}
	}

	/**
	 * Here pos is zero-based and total is the item count. For example, pos 0 with total 5 shows "1
	 * / 5" with previous and head hidden and next shown, while pos 4 hides next. When total is 1,
	 * all three navigation images are hidden.
	 */
	public static void showNews(Context context,AppWidgetManager appWidgetManager, RemoteViews views, int[] appWidgetIds, Date date, String msg, int pos, int total )
	{
		// Only the time of day is shown, on a 12-hour clock with seconds, using the device default
		// locale and time zone.
		String strPublishDate = new SimpleDateFormat("h:mm:ss a").format(date);

		views.setTextViewText( idTime ,strPublishDate );
		views.setViewVisibility(idTime, View.VISIBLE );

		String strPos = (pos + 1) + " / " + total;

		views.setViewVisibility(idLoading, View.INVISIBLE );
		views.setTextViewText(idContent, msg);
		views.setViewVisibility(idContent, View.VISIBLE );

		views.setTextViewText(idPosition, strPos );
		views.setViewVisibility(idPosition, View.VISIBLE );
		
		views.setViewVisibility(idImageReload, View.VISIBLE );
		
		if( pos == 0 )
		{
			views.setViewVisibility(idImagePrevious, View.INVISIBLE );
			views.setViewVisibility(idImageHead, View.INVISIBLE );
		}
		else
		{
			views.setViewVisibility(idImagePrevious, View.VISIBLE );
			views.setViewVisibility(idImageHead, View.VISIBLE );
		}
		
		if( pos == ( total - 1 ))
			views.setViewVisibility(idImageNext, View.INVISIBLE );
		else
			views.setViewVisibility(idImageNext, View.VISIBLE );


		for( int widgetId : appWidgetIds )
		{
			updateWidget(context,appWidgetManager,widgetId, views);
		}
	}
	
	/**
	 * Shows the localized "no traffic news" text and leaves only the reload button visible, so the
	 * user can retry.
	 */
	public static void showNoNews(Context context,AppWidgetManager appWidgetManager, RemoteViews views, int[] appWidgetIds )
	{
		views.setTextViewText(idContent, context.getText(R.string.no_traffic_news));
		views.setViewVisibility(idContent, View.VISIBLE );
		
		views.setViewVisibility(idLoading, View.INVISIBLE );
		views.setViewVisibility(idPosition, View.INVISIBLE );
		views.setViewVisibility(idImagePrevious, View.INVISIBLE );
		views.setViewVisibility(idImageNext, View.INVISIBLE );
		views.setViewVisibility(idTime, View.INVISIBLE );
		
		views.setViewVisibility(idImageReload, View.VISIBLE );
		
		for( int widgetId : appWidgetIds )
		{
			updateWidget(context,appWidgetManager,widgetId, views);
		}
	}

	/**
	 * A receiver's own context may not bind to a service, so the bind goes through the application
	 * context. Each call replaces the stored connection object, and the boolean result is only
	 * logged.
	 */
	public void bindService(Context context) {
		mServiceConn = new RemoteServiceConnection();
		Intent i = new Intent(context, RemoteService.class);

		boolean result = context.getApplicationContext().bindService(i,
				mServiceConn, Context.BIND_AUTO_CREATE);
		Log.d(LOGCAT_ID, "binding remote service, " + String.valueOf(result));
	}

	/**
	 * Clearing both statics makes the next onUpdate or tap start a fresh bind.
	 */
	public void unbindService(Context context) {
		if (mServiceConn != null) {
			context.getApplicationContext().unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
	}

	@Override
	public void onDisabled(Context context) {
		unbindService(context);
		super.onDisabled(context);
	}

	/**
	 * Clears any parked request before the first bind, so a stale tap is not replayed.
	 */
	@Override
	public void onEnabled(Context context) {

		mPendingRequestStep = NAV_INVALID;
		mPendingRequestReload = false;
		
		bindService(context);

		super.onEnabled(context);
	}

	/**
	 * Maps the widget NAV_ codes onto the service's STEP_ codes. An unknown code sends nothing but
	 * still clears the pending step. If the call throws, the pending step keeps its value.
	 */
	private void requestStep( int nav )
	{
		try {
			
			if( nav == NAV_PREVIOUS )
				mService.requestUpdate(RemoteService.STEP_PREVIOUS);
			else if( nav == NAV_NEXT )
				mService.requestUpdate(RemoteService.STEP_NEXT);
			else if( nav == NAV_HEAD )
				mService.requestUpdate(RemoteService.STEP_HEAD);
			
			mPendingRequestStep = NAV_INVALID;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * super.onReceive must run first, so the standard widget broadcasts still reach onUpdate,
	 * onEnabled and onDisabled.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		Log.d(LOGCAT_ID,"onReceive " + intent.getData());

		try {
			
			int val;
			String type = NAV_TYPE;
			
			// Tap intents carry either a NAV_TYPE or a RELOAD_TYPE extra. Broadcasts carrying
			// neither return here without effect.
			val = intent.getIntExtra(NAV_TYPE, NAV_INVALID );
			
			if( val == NAV_INVALID )
			{
				val = intent.getIntExtra(RELOAD_TYPE, RELOAD_INVALID );
				
				if( val == RELOAD_INVALID )
					return;
				
				// The reload intent stores 0, which differs from RELOAD_INVALID (-1), so a reload
				// tap gets this far.
				type = RELOAD_TYPE;
				
			}
			
			if( mService != null )
			{
				if( type.equals(NAV_TYPE) )
					requestStep(val);
				else if( type.equals(RELOAD_TYPE) )
					requestReload();
			}
			else
			{
				// Only the latest tap of each kind is kept. When the service connects, a parked
				// step wins over a parked reload.
				if( type.equals(NAV_TYPE) )
					mPendingRequestStep = val;
				else
					mPendingRequestReload = true;
				
				bindService(context);
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void requestReload()
	{
		try {
			mService.requestUpdate(RemoteService.RELOAD_DATA);
			mPendingRequestReload = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void updateWidget(Context context, AppWidgetManager appMgr, int appWidgetId, RemoteViews views)
	{
		Intent intentPrevious = new Intent(context, NewsWidgetProvider.class);
		intentPrevious.setData(Uri.parse("content://" + context.getPackageName() + "/navigate/previous/" + appWidgetId ));
		intentPrevious.putExtra(NAV_TYPE, NAV_PREVIOUS );
		
		Intent intentNext = new Intent(context, NewsWidgetProvider.class);
		intentNext.setData(Uri.parse("content://" + context.getPackageName() + "/navigate/next/" + appWidgetId ));
		intentNext.putExtra(NAV_TYPE, NAV_NEXT );
		
		Intent intentHead = new Intent(context, NewsWidgetProvider.class);
		intentHead.setData(Uri.parse("content://" + context.getPackageName() + "/navigate/head/" + appWidgetId ));
		intentHead.putExtra(NAV_TYPE, NAV_HEAD );
		
		Intent intentReload = new Intent(context, NewsWidgetProvider.class);
		intentReload.setData(Uri.parse("content://" + context.getPackageName() + "/reload/" + appWidgetId ));
		intentReload.putExtra(RELOAD_TYPE, 0 );
		
		views.setOnClickPendingIntent(idImagePrevious, PendingIntent.getBroadcast(context, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT));  
		views.setOnClickPendingIntent(idImageNext, PendingIntent.getBroadcast(context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT));  
		views.setOnClickPendingIntent(idImageHead, PendingIntent.getBroadcast(context, 0, intentHead, PendingIntent.FLAG_UPDATE_CURRENT));  
		views.setOnClickPendingIntent(idImageReload, PendingIntent.getBroadcast(context, 0, intentReload, PendingIntent.FLAG_UPDATE_CURRENT));  
		
		// The click handlers are attached before each update, so every state pushed to a widget
		// keeps working buttons.
		appMgr.updateAppWidget(appWidgetId, views);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// When unbound, this shows the spinner and binds unless a bind is already under way; the
		// service redraws the widgets once its loader replies. When bound, it asks the service
		// with step 0 instead of redrawing here.
		if (mService == null) {

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.newswidget);
			showLoading(context, appWidgetManager, views, appWidgetIds);
			if (mServiceConn == null)
				bindService(context);
		} else {
			try {
				
				mService.requestUpdate(RemoteService.STEP_RELOAD);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Forwards to the AppWidgetProvider default once the spinner is shown or the service has
		// been asked.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Inner, non-static class, so its callbacks read and clear the pending fields of the provider
	 * instance that started the bind.
	 */
	class RemoteServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is published statically before the parked request is replayed, because
			// requestStep and requestReload call through mService.
			mService = IRemoteService.Stub.asInterface(service);
			if( mPendingRequestStep != NAV_INVALID )
				requestStep(mPendingRequestStep);
			else if( mPendingRequestReload )
				requestReload();
			
			Log.d(LOGCAT_ID, "remote service is connected");
		}

		/**
		 * Only logs: mService keeps the old binder, so later calls can throw and are caught by the
		 * callers.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_ID, "remote service is disconnnected");
		}
	}

}
