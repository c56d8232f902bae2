package gallery;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen-density helper for the carousel screens: register the current activity, then convert dp
 * to pixels with its display density.
 */
public final class ImageManager {

	private static ImageManager instance;

	private float density = 1f;

	private ImageManager() {
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/** Takes the display density of the given activity. */
	public void register(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
	}

	/** The given dp value in pixels, rounded. */
	public int dp(int value) {
		return Math.round(value * density);
	}
}
