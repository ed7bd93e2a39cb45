/*
 * Stand-in for the ad SDK's ResUtil (an ad service, not rebuilt here): every named image is a
 * plain placeholder, a dark grey square.
 */
package hk.com.galrenix.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ResUtil {
	public static Bitmap getBitmap(String name) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		return bitmap;
	}
}
