package net.norterel.restotablet.orders;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's ShadowTabActivity answers getTabHost() with a new, empty TabHost; a device answers
 * the TabHost of the screen's layout (android:id/tabhost), as this shadow does. Tab specs are still
 * recorded by ShadowTabHost, which starts no tab activity: a test starts the tab's intent itself.
 */
@Implements(TabActivity.class)
public class TabHostInLayout extends ShadowTabActivity {

    @RealObject
    private TabActivity realActivity;

    @Implementation
    protected TabHost getTabHost() {
        return realActivity.findViewById(android.R.id.tabhost);
    }
}
