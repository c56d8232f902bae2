/*
 * Loads the Roboto typeface from the app's assets on first use, keeps it in a static field and
 * applies it to views; later calls reuse the cached typeface.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class FontHelper {

    private FontHelper() {

    }

    private static Typeface robotoFontFamily;

    public static void setRobotoFontFamily(Context context, View viewText) {
        // Throws ClassCastException if the view is not a TextView.
        TextView textView = (TextView) viewText;
        textView.setTypeface(getRobotoFontFamily(context));
    }


    public static Typeface getRobotoFontFamily(Context context) {

        if (robotoFontFamily == null) {
            try {
                // If loading fails, the error is logged and rethrown; the field stays null, so the
                // next call tries again.
                robotoFontFamily = Typeface.createFromAsset(context.getAssets(),
                        "fonts/roboto-normal.ttf");

            } catch (Throwable throwable) {
                Log.e("SSRESTO",
                        "Error when try get font(Roboto) from assets/fonts.", throwable);

                throw throwable;
            }

        }

        return robotoFontFamily;
    }

}
