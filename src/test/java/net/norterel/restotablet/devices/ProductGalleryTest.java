/*
 * Checks the two carousel galleries that ProdutosGaleriaActivity and CategoriasGaleriaActivity
 * show. Each gallery's AdapterView is found with AppStarter.firstView, and the main looper is
 * idled before its count is read. This lets the items loaded or filtered after setup reach the
 * adapter. The category gallery is also filtered by typing in its EditText and confirmed with its
 * first Button, which must return the chosen id as RESULT_OK.
 */
package net.norterel.restotablet.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.utils.carousel.CategoriasGaleriaActivity;
import net.norterel.restotablet.utils.carousel.ProdutosGaleriaActivity;

/** Job 13: the galleries open with their items, filter them, and return the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class ProductGalleryTest {

    @Test
    public void galleryShowsFiltersAndReturnsTheChosenItem() {
        CategoriasGaleriaActivity gallery = Robolectric.buildActivity(CategoriasGaleriaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoriasGaleriaActivity.class)).setup().get();
        // The carousel view exists after setup, but its adapter is read only after the idle below.
        AdapterView<?> carousel = AppStarter.firstView(gallery.getWindow().getDecorView(), AdapterView.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Four categories are expected before any filter is applied.
        assertEquals(4, carousel.getAdapter().getCount());
        View first = carousel.getAdapter().getView(0, null, carousel);
        assertEquals("PÃES", AppStarter.firstView(first, TextView.class).getText().toString());

        // Typing "doces" filters the carousel; the idle lets the filtered list reach the adapter,
        // leaving one item.
        AppStarter.firstView(gallery.getWindow().getDecorView(), EditText.class).setText("doces");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, carousel.getAdapter().getCount());
        // Clicks the first Button in the view tree; it must return the id (3) of the single
        // remaining item.
        AppStarter.firstView(gallery.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(3, shadowOf(gallery).getResultIntent().getIntExtra("id", 0));

        ProdutosGaleriaActivity products = Robolectric.buildActivity(ProdutosGaleriaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProdutosGaleriaActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The product gallery opens unfiltered with four items.
        assertEquals(4, AppStarter.firstView(products.getWindow().getDecorView(), AdapterView.class).getAdapter().getCount());
    }
}
