/*
 * Opens the carousel with four fixed entries backed by the four bundled images. onCreate copies
 * those images into the product image directory, builds items that point at the copies, and passes
 * them to loadGallery. This must come after super.onCreate, since that call creates the carousel
 * view being filled.
 */
package net.norterel.restotablet.utils.carousel;

import android.os.Bundle;

import java.util.ArrayList;


import app.server.ProductImageLoader;

/**
 * Activity to display a gallery of images carousel style.
 * 
 *
 */
public class ProdutosGaleriaActivity extends CarouselActivity {
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String baseDir = ProductImageLoader.getImageDirectory();

		// Each asset is copied under its own name, so the item paths below resolve to these
		// copies.
		CarouselUtils.copyAssetImage(this, baseDir + "plasma1.png", "plasma1.png", false);
		CarouselUtils.copyAssetImage(this, baseDir + "plasma2.png", "plasma2.png", false);
		CarouselUtils.copyAssetImage(this, baseDir + "plasma3.png", "plasma3.png", false);
		CarouselUtils.copyAssetImage(this, baseDir + "plasma4.png", "plasma4.png", false);
		
		ArrayList<CarouselDataItem> list = new ArrayList<CarouselDataItem>();
		
		list.add(new CarouselDataItem(1, "P\u00c3ES", baseDir + "plasma1.png", 0L));
		list.add(new CarouselDataItem(2, "CATEGORIA REFRIGERANTES", baseDir + "plasma2.png", 0L));
		list.add(new CarouselDataItem(3, "CATEGORIA DOCES", baseDir + "plasma3.png", 0L));
		list.add(new CarouselDataItem(4, "CATEGORIA BEBIDAS", baseDir + "plasma4.png", 0L));

		// Replaces the empty placeholder adapter that super.onCreate installed, at the same 400 by
		// 300 dp sizes.
		CarouselViewAdapter adapter = new CarouselViewAdapter(this, list, imageManager.dp(400), imageManager.dp(300));
		super.loadGallery(adapter);
	}
}
