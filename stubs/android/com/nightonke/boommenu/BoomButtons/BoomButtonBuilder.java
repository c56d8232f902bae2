// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.Button;

/**
 * What every boom-button builder holds: its text and its click listener. The menu button turns
 * each builder into a clickable Button when it booms.
 */
public abstract class BoomButtonBuilder {

    String normalText;

    OnBMClickListener listener;

    public String getNormalText() {
        return normalText;
    }

    public OnBMClickListener getListener() {
        return listener;
    }

    /** A Button showing this builder's text and looks; the caller sets its click action. */
    public abstract Button createButton(Context context);
}
