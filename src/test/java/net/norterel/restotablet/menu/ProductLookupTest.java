/*
 * Walks the product lookup opened from ConsultasActivity's menu button. After the menu is loaded
 * from the server, the lookup lists every product by name; the test then narrows it to one
 * category, sorts by price in both directions, runs a text search through a dialog and picks a
 * row. Picking a row finishes the lookup with RESULT_OK and the product id as a string extra.
 * Helpers read a row's name through the adapter and idle the main looper after each action whose
 * result is posted.
 */
package net.norterel.restotablet.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.MenuLoad;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.view.Produto_ListView;

/** Job 4: the product lookup (Consultas "Cardápio"): category, sort, search, pick a product. */
@RunWith(RobolectricTestRunner.class)
public class ProductLookupTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void findsAndReturnsProductId() {
        // A waiter login is stored before the load, so the lookup runs as a logged-in waiter.
        BackOffice.storeLogin(RuntimeEnvironment.getApplication(), 2, "JOAO", "1111");
        MenuLoad.fromServer();
        ConsultasActivity consultas = Robolectric.buildActivity(ConsultasActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultasActivity.class)).setup().get();
        consultas.findViewById(R.id.btnConsultasCardapio).performClick();
        // The button only starts the lookup activity, so the test builds Produto_ListView from the
        // captured intent.
        Intent started = shadowOf(consultas).getNextStartedActivity();
        assertEquals(Produto_ListView.class.getName(), started.getComponent().getClassName());
        Produto_ListView lookup = Robolectric.buildActivity(Produto_ListView.class, started).setup().get();
        ListView list = lookup.getListView();
        // Unfiltered, all 10 products show and the first, "AGUA MINERAL", sorts first by name.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("AGUA MINERAL", name(list, 0));

        Spinner categories = lookup.findViewById(R.id.spCategoria);
        assertEquals(5, categories.getAdapter().getCount()); // "- TODAS -" + 4
        // Position 4 is the fourth category, as names are in order after the "- TODAS -" entry.
        categories.setSelection(4); // PRATOS (names in order, after "- TODAS -")
        idle();
        // The first click on the price header sorts ascending; a second click on the same header
        // reverses it.
        lookup.findViewById(R.id.produtos_preco).performClick(); // price, ascending
        idle();
        // The counter has a leading space and the plural "itens" for the two dishes of the
        // category.
        assertEquals(" 2 itens", text(lookup, R.id.tvFiltro));
        assertEquals("PEIXE GRELHADO", name(list, 0));
        lookup.findViewById(R.id.produtos_preco).performClick(); // price, descending
        idle();
        assertEquals("PICANHA NA CHAPA", name(list, 0));

        lookup.findViewById(R.id.buttonFiltrar2).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buscar Produto", shadowOf(search).getTitle().toString());
        ((EditText) shadowOf(search).getView()).setText("picanha");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The search keeps the category and the price order, and the counter reads "1 item" in the
        // singular.
        assertEquals("Busca por: picanha 1 item", text(lookup, R.id.tvFiltro));
        assertEquals("1 produto encontrado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());
        // The chosen product goes back as a string extra "Id", here "10" for the only match.
        assertEquals("10", shadowOf(lookup).getResultIntent().getStringExtra("Id"));
    }

    private static String name(ListView list, int row) {
        // getView with no convertView inflates a fresh row, so any adapter row can be read whether
        // or not it is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.produtos_nome)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the work the last action posted to the main looper, such as refiltering and
        // sorting, before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
