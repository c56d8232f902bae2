package app.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Singleton roboto font applier. 
 */
public final class RobotoFontHelper {

	/** Private roboto typeface singleton */ 
	private static Typeface robotoTypeface;

	/**
	 * Return roboto typeface. 
	 * @return the {@link Typeface} loaded from roboto file.
	 */
	public static Typeface getRobotoTypeface(Context context) {
		
		// Create the roboto typeface
		if (robotoTypeface == null) {
			try {
				robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-normal.ttf");				
			}
			catch (Throwable t) {
				Log.e("SSRESTO", "Error when try get font(Roboto) from assets/fonts.", t);
				throw t;
			}
		}
		
		// Return roboto
		return robotoTypeface;
	}

	/**
	 * Apply roboto font to a {@link TextView}.<br>
	 * <b>Attention: the parameter <tt>textView</tt> MUST be a {@link TextView} subclass</b>. 
	 * @param context {@link Context}
	 * @param textView {@link View} which will be applied font.
	 */
	public static void applyRobotoFont(Context context, View textView) {
		((TextView) textView).setTypeface(getRobotoTypeface(context));
	}

}
