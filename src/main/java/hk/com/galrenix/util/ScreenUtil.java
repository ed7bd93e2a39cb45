package hk.com.galrenix.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
	/**
	 * Same values as AdUtil.BANNER_AD_TYPE and AdUtil.INTERSTITIAL_AD_TYPE.
	 */
	public static final int BannerAd = 0;
	public static final int InterstitialAd = 1;
	
	private Context context;
	
	/* Referenced Widths: 800, 480 */
	private static final int[] bannerW = {800, 480};
	
	/* Reference Height: 125, 75 */
	private static final int[] bannerH = {125, 75};
	
	/* Interstitial Resolutions W: 800, 480 */
	private static final int[] crazyW = {800, 480};
	
	/* Interstitial Resolution H: 1200, 720*/
	private static final int[] crazyH = {1200, 720};
	
	/* Banner heights */
	public static final int BANNER_1 = 125;
	public static final int BANNER_2 = 112;
	public static final int BANNER_3 = 84;
	public static final int BANNER_4 = 75;
	 
	final double[] screenRatio = {0,0,6,12};
	
	/* All the possible width / height ratio */
	int[] screenX = {2, 3, 32 ,12};
	int[] screenY = {3, 4, 5, 1};

	/* Banner Mode or Interstitial Mode */
	int mode = 0;
	private int width;
	private int height;
	
	int choose;
	double min;
	
	/**
	 * Leaves context null; getMetrics needs an instance built with a Context.
	 */
	public ScreenUtil() {}

	public ScreenUtil(Context context) {
		// Holding the application context keeps no Activity alive through this object.
		this.context = context.getApplicationContext();
	}
	
	public void setAdType(int adType) {
		this.mode = adType;
	}
	
	private void findBestFitDimension() {
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		/* 
		 * Deprecated method
		 */
		this.width = display.getWidth();
		this.height = display.getHeight();
	}
	
	/**
	 * Reads the current display width and height.
	 */
	public void getMetrics() {
		// Until this runs, getWidth and getHeight return 0.
		findBestFitDimension();
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	/**
	 * Description: Convert DP to Pixel
	 * @param dp
	 * @return int
	 */
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, metrics );
	    // The cast truncates: 10.5 dp at density 1.5 is 15.75 px, returned as 15.
	    return (int)px;
	}
}
