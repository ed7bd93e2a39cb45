package hk.com.galrenix.ads;

/**
 * Groups one single-method listener per ad event, so a caller can register only the events it
 * needs. The landing callbacks follow an ad click from just before the browser opens until the
 * landing page finishes loading.
 */
public interface AdListener {
	/**
	 * Sent when an ad request loaded an ad;
	 */
	public interface OnAdDidLoadListener {
		void onAdDidLoad(AdView adView);
	}

	/**
	 * Sent when ad request failed to load ad
	 */
	public interface OnAdDidFailListener {
		void onAdDidFail(AdView adView, int errorCode, String errorMessage,
				String errorResponse);
	}

	/**
	 * Sent just before presenting the user a full screen view
	 */
	public interface OnAdViewWillCoverScreenListener {
		void onAdViewWillCoverScreen(AdView adView);
	}

	/**
	 * Sent before dismissing a fullscreen view
	 */
	public interface OnAdViewWillUncoverScreenListener {
		void onAdViewWillUncoverScreen(AdView adView);
	}

	/**
	 * Sent just after dismissing a full screen view
	 */
	public interface OnAdViewDidUncoverScreenListener {
		void onAdViewDidUncoverScreen(AdView adView);
	}

	/**
	 * Called just before opening the user's default mobile browser to handle an
	 * ad click
	 */
	public interface OnLandingActionWillBeginListener {
		void onLandingActionWillBegin(AdView adView);
	}

	/**
	 * A callback at the time when the landing URL begins loading in the In-App
	 * Browser
	 */
	public interface OnLandingActionDidBeginListener {
		void onLandingActionDidBegin(AdView adView);
	}

	/**
	 * A callback at the time when the landing page finishes loading in the
	 * In-App Browser
	 */
	public interface OnLandingActionDidEndListener {
		void onLandingActionDidEnd(AdView adView);
	}
}
