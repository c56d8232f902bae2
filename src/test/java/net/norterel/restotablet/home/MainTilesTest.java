/*
 * Drives the home screen against the back office of the BackOffice rule. Each test logs a device
 * in with the waiter profile and its menu, opens an order on one table through HomeSession, starts
 * MainActivity and reads its attendance RecyclerView. The tiles helper turns the attached rows
 * into an ordered map from tile label to the drawable its background came from, so one assert
 * covers both which tables show and their state colour. The filter test clicks one button twice
 * and waits after each click, because the list reloads after the click returns.
 */
package net.norterel.restotablet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.MainActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.tasks.SolicitarContaActivity;

/** Job 5, home: the table tiles MainActivity shows from the server, its filter and a tile's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTilesTest {

    /**
     * JUnit applies this rule around each test, so every test here runs with the BackOffice in
     * place.
     */
    @Rule
    public final BackOffice backOffice = new BackOffice();

    /** Tile texts in order, each with the drawable its background was made from. */
    private static Map<String, Integer> tiles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.attendanceList);
        // A LinkedHashMap keeps the on-screen order, so keySet().toString() yields text such as
        // "[20, 21, 22, 23]"; a repeated label would overwrite the earlier entry.
        Map<String, Integer> out = new LinkedHashMap<>();
        // Only rows currently attached to the RecyclerView are read, not every adapter item, which
        // is why the filter test scrolls before it looks for table 20.
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            // getCreatedFromResId gives the resource id the background drawable was loaded from,
            // comparable with the R.drawable constants.
            out.put(((TextView) tile.findViewById(R.id.labelItem)).getText().toString(),
                    shadowOf(tile.getBackground()).getCreatedFromResId());
        }
        return out;
    }

    @Test
    public void waiterSeesHisTablesBusyOrFree() {
        DeviceLogin.loginWithProfileAndMenu(2, "JOAO", "1111", DeviceProfile.WAITER);
        // Table 20 gets an order for waiter 2, the one just logged in, so it is expected blue
        // while table 21 stays green.
        HomeSession.order(20, 2);

        MainActivity main = HomeSession.startMain();
        // Printed only as a diagnostic in the test output; nothing asserts on it.
        System.out.println("== MainActivity\n" + AppStarter.visibleTexts(main));

        Map<String, Integer> tiles = tiles(main);
        assertEquals("[20, 21, 22, 23]", tiles.keySet().toString());
        assertEquals(R.drawable.attendance_grid_item_bg_blue, (int) tiles.get("20"));
        assertEquals(R.drawable.attendance_grid_item_bg_green, (int) tiles.get("21"));
    }

    @Test
    public void filterSwitchesBetweenMyTablesAndAllTables() {
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        HomeSession.order(5, 3);
        MainActivity main = HomeSession.startMain();
        assertEquals("[5]", tiles(main).keySet().toString());

        main.findViewById(R.id.btnFilterMyAttendances).performClick();
        // The click only starts the reload, so the test waits until more than one tile shows; the
        // "my tables" view held a single tile.
        AppStarter.waitUntil(() -> tiles(main).size() > 1);
        assertEquals("Atendimentos", main.getSupportActionBar().getTitle().toString());
        Map<String, Integer> all = tiles(main);
        assertTrue(all.keySet().toString(), all.keySet().containsAll(Arrays.asList("1", "5", "12")));
        // table 20 is reserved to another waiter
        RecyclerView list = main.findViewById(R.id.attendanceList);
        // Scrolling to the last adapter position makes the RecyclerView lay out and attach the row
        // for table 20, which is off-screen in the full list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStarter.waitUntil(() -> tiles(main).containsKey("20"));
        assertEquals(R.drawable.attendance_grid_item_bg_gray, (int) tiles(main).get("20"));

        main.findViewById(R.id.btnFilterMyAttendances).performClick();
        // A second click on the same button switches back, and the wait ends once the list is down
        // to the single own table.
        AppStarter.waitUntil(() -> tiles(main).size() == 1);
        assertEquals("Meus Atendimentos", main.getSupportActionBar().getTitle().toString());
        assertFalse(tiles(main).containsKey("1"));
    }

    @Test
    public void tileMenuPrintBillOpensBillScreenForThatTable() {
        DeviceLogin.loginWithProfileAndMenu(3, "MARIA", "2222", DeviceProfile.WAITER);
        HomeSession.order(5, 3);
        MainActivity main = HomeSession.startMain();

        RecyclerView list = main.findViewById(R.id.attendanceList);
        // In the "my tables" view the first child is table 5, the only one shown.
        list.getChildAt(0).performClick();
        HomeSession.assertBoomButtonsReadable(main);
        AppStarter.clickButton(main, "Imprimir a Conta");

        // getNextStartedActivity takes the intent the menu action started; the table travels as a
        // string extra keyed by the name of BundleKey.ATENDIMENTO.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SolicitarContaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra(BundleKey.ATENDIMENTO.name()));
    }
}
