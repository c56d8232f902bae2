/*
 * Opens the order screen on a checked table and covers two ways a product reaches it. In the
 * first, the product list started by the product button is clicked, then + and - adjust the
 * quantity, and the name, quantity and price are checked. In the second, a product code is keyed
 * and a long press opens the details screen. That screen must show the name, price and a picture
 * decoded from a JPEG written beforehand into the storage dir.
 */
package net.norterel.restotablet.orders;

import static net.norterel.restotablet.orders.OrderSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.support.AppSettings;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.DeviceLogin;
import net.norterel.restotablet.DeviceLogin.DeviceProfile;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.tasks.DetalhesImagemActivity;
import net.norterel.restotablet.tasks.NovosPedidos2Activity;

/**
 * Job 6: a product picked from the product list into the order screen, its quantity set with + and -;
 * the product's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductEntryTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void productFromTheListWithQuantityPlusAndMinus() {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        NovosPedidos2Activity order = OrderSession.orderScreen("4");

        // The product button starts the product list, which is built from the started intent.
        press(order, R.id.novospedidos2activity_btnPesquisarProduto);
        Produto_ListView products = Robolectric.buildActivity(Produto_ListView.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        ListView list = products.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Produto) list.getAdapter().getItem(i)).getId() == 2) {
                // The row whose product has id 2 is clicked, and the list then finishes with that
                // product as its result.
                list.performItemClick(null, i, i);
            }
        }
        OrderSession.returnResult(order, products);

        press(order, R.id.novospedidos2activity_btnMais);
        press(order, R.id.novospedidos2activity_btnMais);
        // Two + and one - leave the quantity at 2, and the product button now shows the chosen
        // product's name.
        press(order, R.id.novospedidos2activity_btnMenos);
        assertEquals("SUCO DE LARANJA 1 LITRO",
                ((TextView) order.findViewById(R.id.novospedidos2activity_btnPesquisarProduto)).getText().toString());
        assertEquals("2", ((EditText) order.findViewById(R.id.novospedidos2activity_edQuantidade)).getText().toString());
        // The price is checked only for containing 25,00, with the comma that the displayed amount
        // uses.
        assertTrue(((TextView) order.findViewById(R.id.novospedidos2activity_vwPreco)).getText().toString().contains("25,00"));
    }

    @Test
    public void longPressOnTheProductShowsItsPicture() throws Exception {
        DeviceLogin.loginWithProfileAndMenu(3, "maria", "2222", DeviceProfile.WAITER);
        // the product's picture file on the device: <storage dir>/<code>.jpg
        File picture = new File(AppSettings.getStorageDir(OrderSession.context()), "1.jpg");
        // mkdirs creates the storage dir if it is missing, so the stream can open the file.
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 4x4 bitmap compressed to JPEG is enough for the details screen to decode a
            // drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NovosPedidos2Activity order = OrderSession.orderScreen("4");
        // Digit 1 keys product code 1, whose picture was written above.
        press(order, OrderSession.DIGITS[1]);

        // A long click on the product button starts the picture details screen.
        order.findViewById(R.id.novospedidos2activity_btnPesquisarProduto).performLongClick();
        DetalhesImagemActivity details = Robolectric.buildActivity(DetalhesImagemActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals("1 - COCA COLA LATA", ((TextView) details.findViewById(R.id.detalhesImagem_lbNome)).getText().toString());
        // The price may use either a comma or a dot before 00.
        assertTrue(((TextView) details.findViewById(R.id.detalhesImagem_lbPreco)).getText().toString().matches(".*6[.,]00"));
        // A BitmapDrawable shows that the JPEG was loaded into the image view.
        assertTrue(((ImageView) details.findViewById(R.id.detalhesImagem_imgProduto)).getDrawable() instanceof BitmapDrawable);
    }
}
