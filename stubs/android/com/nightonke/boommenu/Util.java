// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu;

import android.content.res.Resources;

/**
 * Unit conversion for sizes given to the boom-button builders.
 */
public class Util {

    /** Density-independent pixels to pixels, with the screen's density. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
