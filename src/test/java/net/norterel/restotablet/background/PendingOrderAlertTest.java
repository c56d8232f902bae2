/*
 * Checks the pending-order voice alert. With voice notices on, the media player shadow is given
 * durations for two raw clips, and every MediaPlayer created is recorded through a create
 * listener. An item for table 5 is saved without sending and the home screen is built. The test
 * then pumps the main looper for up to 25 s, until a recorded player is STARTED on clip voz02.
 */
package net.norterel.restotablet.background;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.R;

/** Job 12: while an order is saved but not sent, the home screen's monitor plays the pending-order voice alert. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderAlertTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    /**
     * Copy-on-write, so played() can stream the list while the create listener adds players to it.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @After
    public void stopListening() {
        // The create listener is static shadow state; clearing it stops later tests from adding
        // players to this instance's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void savedUnsentOrderMakesTheHomeScreenPlayTheAlert() throws InterruptedException {
        Context ctx = Waiter.context();
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        AppSettings.setAvisosDeVoz(ctx, true);
        // the device's media player knows the app's voice clips
        for (int clip : new int[]{R.raw.voz02, R.raw.voz22}) {
            // The shadow player needs media info for a source before it can play it; here each
            // clip lasts 500 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + clip),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Waiter.saveItem(Waiter.orderScreen(5), 1);
        Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup();
        // the monitor checks every 20 s
        long end = System.currentTimeMillis() + 25000;
        while (!played(R.raw.voz02) && System.currentTimeMillis() < end) {
            // The main looper is idled by hand each round so the monitor's posted work runs. The
            // 50 ms sleep lets real time pass toward the monitor's next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(played(R.raw.voz02));
    }

    private boolean played(int clip) {
        // True when any recorded player has this clip as its source and is in state STARTED; a
        // player that was created but is not started does not count.
        return players.stream().anyMatch(p -> p.getSourceResId() == clip
                && p.getState() == ShadowMediaPlayer.State.STARTED);
    }
}
