/*
 * Shows an ad full screen in its own dialog and closes it again. show() starts a load, and when
 * adDidLoad finds banner content in the web view, it signals "will cover" and opens
 * fullScreenDialog. In every case it schedules autoCloseTask for DEFAULT_AUTOCLOSE_INTERVAL
 * seconds later. The close button, the back key on the inherited popupDialog and the timer each
 * signal "will uncover" and dismiss the dialog. Losing window focus or detaching cancels the
 * pending auto-close.
 */
package hk.com.galrenix.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.com.galrenix.util.AdUtil;
import hk.com.galrenix.util.ResUtil;

public class InterstitialAd extends AdView{
		
	PopupDialog fullScreenDialog;
	
	private AdListener.OnAdViewWillCoverScreenListener onAdViewWillCoverScreenListener;

	private AdListener.OnAdViewWillUncoverScreenListener onAdViewWillUncoverScreenListener;

	private AdListener.OnAdViewDidUncoverScreenListener onAdViewDidUncoverScreenListener;

	/**
	 * Checks isShowing first, so the timer is harmless if the ad was never shown or was already
	 * closed.
	 */
	private Runnable autoCloseTask = new Runnable() {
		@Override
		public void run() {
			if (fullScreenDialog.isShowing()) {
				adViewWillUncoverScreen();
				fullScreenDialog.dismissWithAnimation();
			}
		}
	};

	private ImageView closeBtn;

	public InterstitialAd(Context context) {
		super(context, AdUtil.INTERSTITIAL_AD_TYPE);
		autoRefreshMode = false;
		closeBtn = new ImageView(context);
		closeBtn.setImageBitmap(ResUtil.getBitmap("close_btn.png"));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the timer first, so it cannot fire a second uncover callback after this
				// manual close.
				mHandler.removeCallbacks(autoCloseTask);
				adViewWillUncoverScreen();
				fullScreenDialog.dismissWithAnimation();
			}
		});
		// The close button is 40 by 40 and aligned with the top edge of the ad web view.
		LayoutParams relativeParams = new LayoutParams(40, 40);
		relativeParams.addRule(RelativeLayout.ALIGN_TOP, getAdWebView().getId());
		addView(closeBtn, relativeParams);

		fullScreenDialog = new AdView.PopupDialog(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The whole ad view, including the close button, becomes the dialog's content.
		fullScreenDialog.setContentView(this);

		// Back on the inherited popupDialog closes both dialogs and consumes the key. Any other
		// key returns false so default handling continues.
		popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					fullScreenDialog.dismissWithAnimation();
					adViewWillUncoverScreen();
					popupDialog.dismissWithAnimation();
					return true;
				}
				return false;
			}
		});

		// Dismissing popupDialog by any route also tears down the full-screen dialog.
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				fullScreenDialog.dismiss();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			Log.i(AdUtil.TAG, "Interstitial Pause");
			mHandler.removeCallbacks(autoCloseTask);
		} else {
			Log.i(AdUtil.TAG, "Interstitial Resume");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i(AdUtil.TAG, "Interstitial onDetachedFromWindow");
		mHandler.removeCallbacks(autoCloseTask);
	}

	public void show() {
		loadAd();
	}

	@Override
	protected void adDidLoad() {
		super.adDidLoad();
		boolean result = AdUtil.containBanner(adWebView, js);
		if(result) {			
			adViewWillCoverScreen();
			fullScreenDialog.show();
		} 
		// Converts seconds to milliseconds: an interval of 5 gives a delay of 5000 ms.
		mHandler.postDelayed(autoCloseTask, (long) (AdUtil.DEFAULT_AUTOCLOSE_INTERVAL * 1000));
	}

	/**
	 * Each setter keeps its own copy of the listener and also registers it with AdView, so the
	 * base class's callbacks still fire.
	 */
	@Override
	public void setOnAdViewWillCoverScreenListener(
			AdListener.OnAdViewWillCoverScreenListener onAdViewWillCoverScreenListener) {
		this.onAdViewWillCoverScreenListener = onAdViewWillCoverScreenListener;
		super.setOnAdViewWillCoverScreenListener(onAdViewWillCoverScreenListener);
	}

	@Override
	public void setOnAdViewWillUncoverScreenListener(
			AdListener.OnAdViewWillUncoverScreenListener onAdViewWillUncoverScreenListener) {
		this.onAdViewWillUncoverScreenListener = onAdViewWillUncoverScreenListener;
		super.setOnAdViewWillUncoverScreenListener(onAdViewWillUncoverScreenListener);
	}

	@Override
	public void setOnAdViewDidUncoverScreenListener(
			AdListener.OnAdViewDidUncoverScreenListener onAdViewDidUncoverScreenListener) {
		this.onAdViewDidUncoverScreenListener = onAdViewDidUncoverScreenListener;
		super.setOnAdViewDidUncoverScreenListener(onAdViewDidUncoverScreenListener);
	}
}
