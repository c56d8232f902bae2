package support;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen facts shown in the device information dialog: the display density (scale factor, e.g.
 * 1.5 for hdpi) and the screen width and height in pixels.
 */
public final class DisplayHelper {

	private DisplayHelper() {
	}

	public static float getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
