package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/** Job 6: a product picked from the product list into the order screen, its quantity set with + and -. */
@RunWith(RobolectricTestRunner.class)
public class ProductEntryTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void productFromTheListWithQuantityPlusAndMinus() {
        OrderSession.loggedIn(3, "maria", "2222");
        NovosPedidos2Activity order = OrderSession.orderScreen("4");

        press(order, R.id.novospedidos2activity_btnPesquisarProduto);
        Produto_ListView products = Robolectric.buildActivity(Produto_ListView.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        ListView list = products.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Produto) list.getAdapter().getItem(i)).getId() == 2) {
                list.performItemClick(null, i, i);
            }
        }
        OrderSession.returnResult(order, products);

        press(order, R.id.novospedidos2activity_btnMais);
        press(order, R.id.novospedidos2activity_btnMais);
        press(order, R.id.novospedidos2activity_btnMenos);
        assertEquals("SUCO DE LARANJA 1 LITRO",
                ((TextView) order.findViewById(R.id.novospedidos2activity_btnPesquisarProduto)).getText().toString());
        assertEquals("2", ((EditText) order.findViewById(R.id.novospedidos2activity_edQuantidade)).getText().toString());
        assertTrue(((TextView) order.findViewById(R.id.novospedidos2activity_vwPreco)).getText().toString().contains("25,00"));
    }
}
