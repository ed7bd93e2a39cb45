package hk.com.galrenix.util;

import android.webkit.WebView;

/**
 * Utility methods class for the project.
 *
 */
public class AdUtil {

	
	/**
	* Toggle for logging
	*/
	public static final boolean LOG = true;
	
	/**
	* TAG used for debug logging
	*/
	public static final String TAG = "GalreNix";
	
	/**
	* Toggle the markup type: banner or interstitial
	*/
	public static final int BANNER_AD_TYPE = 0;
	/**
	 * Values match ScreenUtil.BannerAd and ScreenUtil.InterstitialAd, which setAdType stores as
	 * the mode.
	 */
	public static final int INTERSTITIAL_AD_TYPE = 1;
	
	/**
	* Default auto refresh rate in seconds
	*/
	public static final float DEFAULT_REFRESH_INTERVAL = 15;
	
	/**
	* Default auto close rate in seconds
	*/
	public static final float DEFAULT_AUTOCLOSE_INTERVAL = 8;
		
	/**
	* Add extra time to load the ad: redirected ad requires extra time to load in the world of certain latency
	*/
	public static final float DEFAULT_LOADING_FINISH_BUFFER = 1.5f;
	
	/**
	 * Used to detect Doubleclick Ads that redirect the request/response before getting to the adview.
	 * 
	 */
	public static final java.util.regex.Pattern DOUBLECLICK_REDIRECT_PATTERN =
									java.util.regex.Pattern.compile(
									"(^http.?://.+\\.doubleclick\\.net/.+(adurl=)" +
									"|^http.?://.+\\.googleadservices.*\\.com/.+(adurl=))");
	
	/**
	 * used for launching a message dialog
	 * the link carries these parameters:
	 *  lang=
	 *  title=
	 *  message=
	 *  cancel=
	 *  ok=
	 */
	public static final java.util.regex.Pattern MESSAGE_PATTERN =
									java.util.regex.Pattern.compile("lang=(.+)&&title=(.+)&&message=(.+)&&cancel=(.+)&&ok=(.+)//");
	/**
	 * used for launching email app
	 * pattern in ad banner: <a href='mailto:...'>email</a>
	 */
	public static final java.util.regex.Pattern EMAIL_PATTERN =
									java.util.regex.Pattern.compile("mailto:.*",
									java.util.regex.Pattern.DOTALL);
	
	/**
	 * used for launching Googlemap App
	 * pattern in ad banner: <a href='http://maps.google.com?param='>Find the park</a>
	 */
	public static final java.util.regex.Pattern GOOGLE_MAP_URL_PATTERN = 
									java.util.regex.Pattern.compile
									("^http.?://maps.google.com.*/?"+
									 "|^http.?://g.co/maps/?");
	
	/**
	 * used for launching Phone Dialer App
	 * pattern in ad banner: <a href='tel:...'>Call</a>
	 */
	public static final java.util.regex.Pattern PHONE_URL_PATTERN = 
									java.util.regex.Pattern.compile
									("tel:/?/?[\\d-]+");	
	
	/**
	 * used for launching PlayStore App
	 * pattern in ad banner: <a href='market://hdsafkd'>Download now</a>
	 */
	public static final java.util.regex.Pattern PLAYSTORE_URL_PATTERN = 
									java.util.regex.Pattern.compile
									("(market://.+)");
	
	
	/**
	 * Download supported type file 
	 * image: jpeg,jpg,png,bmp,gif
	 */
    public static final java.util.regex.Pattern IMAGE_EXTENSION_PATTERN =
			java.util.regex.Pattern.compile(
					"^http.?://.+(\\.jpg|\\.jpeg|\\.png|\\.gif|\\.bmp)");

    /**
	 * Download supported type file 
	 * video: mp4,mov,m4v,ogv,webm,3gp
	 */
	    public static final java.util.regex.Pattern VIDEO_EXTENSION_PATTERN =
			java.util.regex.Pattern.compile(
					"^http.?://.+(\\.mp4|\\.mov|\\.m4v|\\.ogv|\\.webm|\\.3gp)");
    
    public static final String CUSTOM_ERROR_DOMAIN = "MMErrorDomain";

	/**
	 * Check whether the html contains banner elements
	 * Returns true also when the script did not report back in time.
	 */
    
    public static boolean containBanner(WebView view, JavascriptInterface jsInterface) {
        // Find the first img-tag
        // find the first canvas-tag
        // if we find an iframe, then we search it recursively

        String query = "function detectBanner(target) {" +
                       "var found = false;" +
                       "var doc = (target.contentWindow) ? target.contentWindow.document : target;" +
                       "found = doc.getElementsByTagName('img').length > 0 || doc.getElementsByTagName('canvas').length > 0;" +
                       "var iframes = doc.getElementsByTagName('iframe');" +
                       "for (var i=0; !found && i < iframes.length; i++) {" +
                       "found = detectBanner(iframes[i]);" +
                       "}" +
                       "return found;" +
                   "}" +
                   "Android.sendResult(detectBanner(document));";

        // The script checks img and canvas tags and descends into each iframe's document, stopping
        // once one is found. It reports through a bridge object named Android, so jsInterface must
        // be exposed to the page under that name.
        view.loadUrl("javascript:" + query);
        // loadUrl returns before the script runs, so the flags are read only after this wait,
        // which gives up after 2000 ms.
        jsInterface.waitForEvent();
        // A cross-origin iframe makes contentWindow.document throw, so the script never reports.
        // The call then ends as a timeout and returns true after about two seconds.
        return jsInterface.result || !jsInterface.isExecuted;
    }

}
