/*
 * Shows the about screen with the app's version name and three icons: one opens a web page, one
 * starts an email intent, and one shows the change log dialog.
 */
package com.jalrarex.trafficSpotHK;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity{

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public Intent getSupportParentActivityIntent() {
		// Up navigation returns this activity's own launching intent.
		return getIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Recipient list passed as EXTRA_EMAIL by the email icon.
		final String[] emailList = { "feedback@mail.example" };
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			final ImageView twitter = (ImageView) findViewById(R.id.imageView1);
			twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("http://twitter.com/sampleapp");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});

			final ImageView email = (ImageView) findViewById(R.id.imageView2);
			email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// ACTION_SEND with text/plain lets the user pick a mail app, with the
					// recipient and subject filled in.
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							emailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"TrafficSpot@HK - suggestion");

					AboutActivity.this.startActivity(emailIntent);
				}
			});

			final ImageView changeLog = (ImageView) findViewById(R.id.imageView3);
			changeLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final ChangeLog changeLog = new ChangeLog(AboutActivity.this);
					changeLog.show();
				}
			});

			final TextView version = (TextView) findViewById(R.id.textView2);
			// getPackageInfo can throw NameNotFoundException, which the catch below handles along
			// with any other setup failure.
			version.setText(getString(R.string.version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
