/*
 * Runs the menu load from files, CargaDeCardapioDoArquivo, in two ways. The demo login offers a
 * pending load, and accepting it starts the load activity; the test adds a composition file just
 * before that activity runs and then checks every table that lands in SQLite. The second test
 * writes the required files itself and shows that one file with non-JSON text, or one missing
 * file, stops the load with an error dialog, clears the load-complete flag and saves nothing. The
 * server parser refuses the same text and keeps that part pending.
 */
package net.norterel.restotablet.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.database.AtendimentoTable;
import app.database.CategoriaTable;
import app.database.CompositionDao;
import app.database.GarconTable;
import app.database.ObservacaoDao;
import app.database.ProductDao;
import app.database.UnitDao;
import app.support.ApiDataParser;
import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.login.LoginScreen;
import net.norterel.restotablet.tasks.CargaDeCardapioDoArquivo;
import net.norterel.restotablet.tasks.LoginActivity;

/** Job 4: the menu load from files (CargaDeCardapioDoArquivo), as the demo login runs it, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class MenuFromFilesTest {

    /**
     * The application context for AppSettings and for each DAO and table class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void demoLoginOffersAndRunsDemoLoad() throws IOException {
        LoginActivity login = LoginScreen.open();
        LoginScreen.enter(login, "demo", "demo");
        // The demo login leaves a "Carga Pendente" dialog, and its positive button accepts the
        // load.
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Carga Pendente", shadowOf(pending).getTitle().toString());
        pending.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Sim"

        shadowOf(Looper.getMainLooper()).idle();
        // The login screen also starts a permission request, whose intent has no component, so
        // intents are skipped until the explicit one for the load activity turns up.
        Intent load = shadowOf(login).getNextStartedActivity();
        while (load != null && load.getComponent() == null) { // the permission request of the login screen
            load = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(CargaDeCardapioDoArquivo.class.getName(), load.getComponent().getClassName());
        // The composition file is written after the load intent is captured but before the load
        // activity runs, so the load reads it; its three rows are breads for product 20.
        write(AppSettings.getStorageDir(ctx), "ssresto_produtoscomposicao_cg.txt",
                "{\"DataSetName\":\"Composicao_DataSet\",\"DataFieldList\":["
                        + part(31, "PAO BRIOCHE") + "," + part(32, "PAO AUSTRALIANO") + "," + part(33, "PAO DE BATATA") + "]}");
        // setup() takes the activity through create, start and resume, which starts the load;
        // waitUntil then waits for the complete flag.
        Robolectric.buildActivity(CargaDeCardapioDoArquivo.class, load).setup();
        AppStarter.waitUntil(() -> AppSettings.isCargaCompleta(ctx));
        assertTrue(AppSettings.isCargaCompleta(ctx));
        assertEquals("A carga está completa!", LoginScreen.lastDialogMessage());
        // After a complete load the products file no longer exists in the storage folder.
        assertFalse(new File(AppSettings.getStorageDir(ctx), "ssresto_produtos_cg.txt").exists());

        assertEquals(2, new UnitDao(ctx).findAllUnits().size());
        assertEquals(4, new CategoriaTable(ctx).getAll().size());
        assertEquals("HAMBURGUER DA CASA", new ProductDao(ctx).findProductByIdInt(20).getNome());
        assertEquals(3, new GarconTable(ctx).getAll().size());
        assertTrue(AtendimentoTable.checkPendingAtendimento(ctx, 1, 0));
        assertTrue(new ObservacaoDao(ctx).findAll().isEmpty()); // the notes table is there, with no notes
        // All three composition rows written above come back for product 20 as type "M".
        assertEquals(3, new CompositionDao(ctx).findProductsTypeM(20).size()); // every composition row
    }

    @Test
    public void refusedOrMissingRequiredFileStopsLoad() throws IOException {
        String dir = AppSettings.getStorageDir(ctx);
        // The storage folder may not exist yet in a fresh test, and FileWriter needs it.
        new File(dir).mkdirs();
        write(dir, "ssresto_unidades_cg.txt", "{\"DataSetName\":\"Unidades_DataSet\",\"DataFieldList\":[{\"UnidadeID\":1,\"Nome\":\"MATRIZ\"}]}");
        write(dir, "ssresto_categorias_cg.txt", "{\"DataSetName\":\"Categorias_DataSet\",\"DataFieldList\":[]}");
        write(dir, "ssresto_garcons_cg.txt", "{\"DataSetName\":\"Garcons_DataSet\",\"DataFieldList\":[]}");
        // The load only takes text that starts as a {"DataSetName JSON object, so this HTML body
        // is refused.
        write(dir, "ssresto_produtos_cg.txt", "<html>Erro 500</html>"); // refused: not a {"DataSetName text
        assertLoadRefused();

        new File(dir, "ssresto_produtos_cg.txt").delete(); // a required file missing
        assertLoadRefused();
        // Even though the units file was valid, no unit was saved, so a refused load leaves the
        // tables empty.
        assertTrue(new UnitDao(ctx).findAllUnits().isEmpty()); // nothing landed

        // the server load's parser refuses such a text too: the part counts as not received
        assertTrue(ApiDataParser.parseProdutos("<html>Erro 500</html>").isEmpty());
        // A part the parser refuses counts as not received, so "Produtos" stays among the pending
        // load names.
        assertTrue(ApiDataParser.getPendingLoadNames().contains("Produtos"));
    }

    /** A row of the composition file: a bread to choose for the house burger (product 20). */
    private static String part(int subProductId, String subProductName) {
        // Each row has the same category and product 20, and only the sub-product id and name
        // change; "Tipo" "M" is the type findProductsTypeM returns.
        return "{\"CategoriaID\":5,\"CategoriaNome\":\"PAES\",\"ProdutoID\":20,\"ProdutoNome\":\"HAMBURGUER DA CASA\","
                + "\"SubProdutoID\":" + subProductId + ",\"SubProdutoNome\":\"" + subProductName + "\","
                + "\"Preco\":0,\"Fracionavel\":false,\"Partes\":1,\"Tipo\":\"M\"}";
    }

    private void assertLoadRefused() {
        // The flag is set to true first, so seeing it false afterwards proves the refused load
        // cleared it.
        AppSettings.setCargaCompleta(ctx, true);
        Robolectric.buildActivity(CargaDeCardapioDoArquivo.class,
                new Intent(ctx, CargaDeCardapioDoArquivo.class)).setup();
        // Idling lets the load finish on the main looper and show its dialog before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Erro na carga.  Tente novamente ou dá permissão de gravação dos arquivos.",
                LoginScreen.lastDialogMessage());
        assertFalse(AppSettings.isCargaCompleta(ctx));
        // Clearing the recorded dialogs keeps the next call from passing on the dialog left by
        // this one.
        ShadowAlertDialog.reset();
    }

    private static void write(String dir, String name, String text) throws IOException {
        // try-with-resources closes the writer, so the text is flushed before the load reads it;
        // an existing file of that name is overwritten.
        try (FileWriter out = new FileWriter(new File(dir, name))) {
            out.write(text);
        }
    }
}
