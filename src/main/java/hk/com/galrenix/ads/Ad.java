package hk.com.galrenix.ads;

/**
 * Callbacks for ad view lifecycle events. Each method receives the AdView that raised the event.
 */
public interface Ad {

	/** Sent when an ad request loaded an ad; */
	public void OnAdViewDidLoad(AdView adView);

	/** Sent when ad request failed to load ad */
	public void OnDidFailWithError(AdView adView, int errorCode, String errorMessage,
			String errorResponse);

	/** Sent just before presenting the user a full screen view */
	public void OnAdViewWillCoverScreen(AdView adView);

	/** Sent before dismissing a fullscreen view */
	public void OnAdViewWillUncoverScreen(AdView adView);

	/** Sent just after dismissing a full screen view */
	public void OnAdViewDidUncoverScreen(AdView adView);

	/** Sent just before the application will background or terminate */
	public void OnAdViewWillExitApplication(AdView adView);

}
