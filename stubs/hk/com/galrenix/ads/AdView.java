/*
 * Stand-in for the ad SDK's AdView (an ad service, not rebuilt here). loadAd() asks no ad server:
 * it loads a local blank page into the web view, with js exposed to the page as "Android", and
 * then reports adDidLoad(). The cover and uncover hooks tell the listeners set for them.
 */
package hk.com.galrenix.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import hk.com.galrenix.util.JavascriptInterface;

public class AdView extends RelativeLayout {
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	protected boolean autoRefreshMode = true;
	protected WebView adWebView;
	protected JavascriptInterface js = new JavascriptInterface();
	protected PopupDialog popupDialog;
	private AdListener.OnAdViewWillCoverScreenListener mWillCoverListener;
	private AdListener.OnAdViewWillUncoverScreenListener mWillUncoverListener;

	public static class PopupDialog extends Dialog {
		public PopupDialog(Context context, int theme) {
			super(context, theme);
		}

		public void dismissWithAnimation() {
			dismiss();
		}
	}

	public AdView(Context context, int adType) {
		super(context);
		adWebView = new WebView(context);
		adWebView.setId(View.generateViewId());
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.addJavascriptInterface(js, "Android");
		addView(adWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		popupDialog = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public WebView getAdWebView() {
		return adWebView;
	}

	public void loadAd() {
		adWebView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adDidLoad();
			}
		});
	}

	protected void adDidLoad() {
	}

	protected void adViewWillCoverScreen() {
		if (mWillCoverListener != null)
			mWillCoverListener.onAdViewWillCoverScreen(this);
	}

	protected void adViewWillUncoverScreen() {
		if (mWillUncoverListener != null)
			mWillUncoverListener.onAdViewWillUncoverScreen(this);
	}

	public void setOnAdViewWillCoverScreenListener(AdListener.OnAdViewWillCoverScreenListener listener) {
		mWillCoverListener = listener;
	}

	public void setOnAdViewWillUncoverScreenListener(AdListener.OnAdViewWillUncoverScreenListener listener) {
		mWillUncoverListener = listener;
	}

	public void setOnAdViewDidUncoverScreenListener(AdListener.OnAdViewDidUncoverScreenListener listener) {
	}
}
