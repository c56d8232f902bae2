/*
 * Plays a voice alert every 20 seconds while the last count of PedidoDao rows is above zero. The
 * count changes only through refreshCount (called directly or through getWaitingCount) and
 * resetCount; the timer task only reads it.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import app.database.PedidoDao;
import app.ui.TabletApplication;
import net.norterel.restotablet.R;

public class WaitingAlertMonitor {
    private static int waitingCount;
    private static Timer alertTimer;

    static {
        // -1 marks a count that was never taken, and like 0 it keeps playAlert silent.
        waitingCount = -1;
    }

    public static void playAlert() {
        if (WaitingAlertMonitor.waitingCount > 0) {
            SoundPlayer.play(TabletApplication.getAppContext(), R.raw.voz02);
            SoundPlayer.init(TabletApplication.getAppContext());
        }
    }

    public static int getWaitingCount(final Context context) {
        refreshCount(context);
        return WaitingAlertMonitor.waitingCount;
    }

    private static int countWaiters() {
        final PedidoDao pedidoDao = new PedidoDao(TabletApplication.getAppContext());
        // The count is the number of rows that PedidoDao.findAll returns.
        final int result = pedidoDao.findAll().size();
        pedidoDao.finalize();
        return result;
    }

    public static void refreshCount(final Context context) {
        WaitingAlertMonitor.waitingCount = countWaiters();
    }

    public static void startTimer(Activity activity) {
        // Only the first call creates the Timer. It starts at once and repeats every 20000 ms on
        // the Timer's own thread.
        if (WaitingAlertMonitor.alertTimer == null) {
            (WaitingAlertMonitor.alertTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    WaitingAlertMonitor.playAlert();
                }
            }, 0L, 20000L);
        }
    }

    public static void resetCount() {
        // Silences alerts until the next refresh finds rows.
        WaitingAlertMonitor.waitingCount = 0;
    }

}
