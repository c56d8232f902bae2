/*
 * Checks the menu load from the back-office server. The first test stores a login, runs the load
 * through MenuLoad and reads back the progress screen, the configuration and each table it filled:
 * units, categories, products with prices, waiters, open tables, compositions and notes. It then
 * starts the login screen to see the licence text. The second test holds all AsyncTask background
 * work in a paused executor, so the first-load activity can be destroyed before its work runs, and
 * checks that the load then ends with a cancel toast and no dialog.
 */
package net.norterel.restotablet.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.SSProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.api.ConfigurationRepository;
import app.database.AtendimentoTable;
import app.database.CategoriaTable;
import app.database.CompositionDao;
import app.database.GarconTable;
import app.database.ObservacaoDao;
import app.database.ProductDao;
import app.database.UnitDao;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.tasks.CargaDeCardapio;
import net.norterel.restotablet.tasks.CargaInicial;
import net.norterel.restotablet.tasks.LoginActivity;

/** Job 4: the menu load from the back-office server lands in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class MenuFromServerTest {

    /**
     * The rule provides the server that both loads read from.
     */
    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void loadsMenuFromServerIntoDatabase() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The load runs as user 1, stored as the app's login.
        BackOffice.storeLogin(ctx, 1, "ADMIN", "1234");

        CargaDeCardapio screen = MenuLoad.fromServer(); // confirms "A carga está completa!"

        String progress = ((SSProgressBar) screen.findViewById(R.id.carga_progressbar)).getText();
        // The status label keeps the text of the last step, the waiters.
        assertEquals("Carregando garçons...", ((TextView) screen.findViewById(R.id.carga_status)).getText().toString());
        // The backreference \1 makes the done count equal the total, so "100% (7 de 7)" matches
        // and "100% (6 de 7)" does not.
        assertTrue(progress, progress.matches("100% \\((\\d+) de \\1\\)"));

        assertTrue(ConfigurationRepository.getInstance().getConfiguration().isPermiteVendaBalcao());
        assertEquals(2, new UnitDao(ctx).findAllUnits().size());
        assertEquals(4, new CategoriaTable(ctx).getAll().size());
        Produto picanha = new ProductDao(ctx).findProductByIdInt(10);
        assertEquals("PICANHA NA CHAPA", picanha.getNome());
        assertEquals(89.90, picanha.getPreco(), 0.001);
        assertEquals(3, new GarconTable(ctx).getAll().size());
        // Table 20 is pending for waiter 2 and not for waiter 3, so the open table is stored with
        // its waiter.
        assertTrue(AtendimentoTable.checkPendingAtendimento(ctx, 20, 2)); // table 20 is JOAO's
        assertFalse(AtendimentoTable.checkPendingAtendimento(ctx, 20, 3));
        CompositionDao compositions = new CompositionDao(ctx);
        assertEquals(2, compositions.findProductsTypeM(10).size());
        assertEquals("BACON", compositions.findProductsTypeA(20).get(0).getSubProdutoNome());
        assertEquals("BEM PASSADA", new ObservacaoDao(ctx).findByProduct(10, false).get(0).getTexto());

        LoginActivity login = AppStarter.startFromLauncher();
        // After a load the login screen still asks for a load to obtain the licence.
        assertEquals("Efetue a carga para obter a licença do equipamento.",
                ((TextView) login.findViewById(R.id.txtLoginLicenca)).getText().toString());
    }

    @Test
    public void leavingTheFirstLoadCancelsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        BackOffice.pointAppAtServer(ctx);
        AppStarter.giveDeviceItsAndroidId(ctx);

        // Every AsyncTask now runs its background work on this paused executor, so nothing runs
        // until runAll().
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        // The activity is created and then destroyed at once, before any of its background work
        // has run.
        Robolectric.buildActivity(CargaInicial.class).setup().pause().stop().destroy();
        // The held work runs only after the destroy, and idling delivers its results, which end in
        // the cancel toast.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O processo de carga foi cancelado", ShadowToast.getTextOfLatestToast());
        // A cancelled load shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
