/*
 * Shows a dialog listing the app's change history, read from a raw resource through
 * ChangeLogReader. showIfNeed compares the installed version code with the one saved in
 * Preference. It opens the dialog only when they differ, then saves the current code so the log
 * appears once per version.
 */
package com.jalrarex.trafficSpotHK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarex.trafficSpotHK.dataReader.ChangeLogReader;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.List;

public class ChangeLog {
	
	private Activity mActivity = null;
	private Context mContext = null;
	
	private Preference mPreference = null;
	
	/**
	 * Version code last saved when the log was shown. It is read once in the constructor.
	 */
	private int mLatestVersion = 0;

	public ChangeLog(Activity activity){
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		
		mPreference = new Preference(mContext);
		mLatestVersion = mPreference.getLatestChangesVersion();
	}
	
	/**
	 * Example: saved 0 and installed code 5, so the log shows and 5 is stored. The next call with
	 * code 5 shows nothing.
	 */
	public void showIfNeed(){
		try {
			int currentVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			if (currentVersion != mLatestVersion){
				show();
				
				// Saved after show(), so a failure inside show is caught there and still marks the
				// version as seen.
				mPreference.setLatestChangesVersion(currentVersion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void show(){
		try{
			final Dialog dialog = new Dialog(mActivity);
			dialog.setContentView(R.layout.changeslog);
			dialog.setTitle(R.string.changes_log);
			
			TextView textView = (TextView)dialog.findViewById(R.id.textView);
			
			ChangeLogReader logReader = new ChangeLogReader(mContext.getResources().openRawResource(R.raw.changelogs));
			List<ChangeLogReader.LogList> changeLogs = logReader.getChangesLogFromStream(mContext);
			if(null != changeLogs && changeLogs.size() > 0){
				for ( ChangeLogReader.LogList e : changeLogs){
					// Each version entry starts with a bold header line.
					textView.append(Html.fromHtml("<br /><b>" + mContext.getString(R.string.version) + ":" + e.mVersion + "</b><br />"));
					
					for(int i = 0; i < e.mLog.size(); ++ i){
						// The first item of each entry is treated as its date, and later items as
						// bullet lines.
						if (0 == i){
							textView.append(mContext.getString(R.string.date) + ":" + e.mLog.get(i) + "\r\n");
						} else {
							textView.append("\t - " + e.mLog.get(i) + "\r\n");
						}
					}
				}
			}
				
			Button buttonDismiss = (Button)dialog.findViewById(R.id.button);
			buttonDismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
