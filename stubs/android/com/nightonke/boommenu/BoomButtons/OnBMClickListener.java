// Stand-in for BoomMenu (com.nightonke:boommenu), which no registry serves: only the members the app calls, written from its callers.
package com.nightonke.boommenu.BoomButtons;

/**
 * Called when the boom-button built from a builder is clicked; index is the builder's position.
 */
public interface OnBMClickListener {

    void onBoomButtonClick(int index);
}
