/*
 * Builds a full-screen picker in code: a filter field at the top, a select button at the bottom
 * and a carousel in the centre. onCreate starts the carousel with an empty adapter, and subclasses
 * call loadGallery after super.onCreate to install the real items. Typing lowercases the text and
 * filters the adapter. Pressing the button returns the selected item's id as the result and closes
 * the activity.
 */
package net.norterel.restotablet.utils.carousel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import gallery.ImageManager;

import app.server.ProductImageLoader;

import net.norterel.restotablet.R;

/**
 * Activity to display a gallery of images carousel style.
 * 
 *
 */
public class CarouselActivity extends Activity implements OnItemSelectedListener, TextWatcher, View.OnClickListener {
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static Activity activity;
	CarouselView carousel;
	EditText filterInput;
	Button selectButton;
	/**
	 * Taken from the ImageManager singleton in the constructor, before onCreate, so dp conversions
	 * are ready when the layout is built.
	 */
	ImageManager imageManager;
	CarouselViewAdapter adapter;

	public CarouselActivity() {
		adapter = null;
		imageManager = ImageManager.getInstance();
	}

    /**
     * Must be called after onCreate has created the carousel, or carousel is still null. The empty
     * filter text, the same path onTextChanged uses, starts the gallery unfiltered.
     */
    public void loadGallery(CarouselViewAdapter adapter) {
        this.adapter = adapter;
        
		carousel.setAdapter(this.adapter);
		adapter.getFilter().filter("");
    }

	public void afterTextChanged(Editable arg0) {

	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	public void onClick(View v) {
		// Reference comparison is enough because the button is the only view this activity
		// registers as a click source.
		if (v == (View) selectButton) {
			// The selected item id is narrowed to int and used as the adapter index; when getItem
			// gives null, nothing is returned and the activity stays open.
			int itemId = (int) carousel.getSelectedItemId();

			CarouselDataItem item = (CarouselDataItem) adapter.getItem(itemId);
			if (item == null) {
				return;
			}

			// The caller receives the chosen item's getId() under the extra "id" with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("id", item.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Stored before the views exist, so code reading the static field can see an instance that
		// is not fully built.
		activity = this;
		
		// Keeps the keyboard hidden on entry even though the filter field exists.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ImageManager.getInstance().register(this);
		
		int dp10 = imageManager.dp(10);
		RelativeLayout rl = new RelativeLayout(this);
		// A value of -1 is MATCH_PARENT, so the root fills the window.
		rl.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		rl.setPadding(dp10, dp10, dp10, dp10);
		rl.setBackgroundColor(Color.WHITE);
		setContentView(rl);

		filterInput = new EditText(this);
		filterInput.setHint("Texto do filtro");
		filterInput.setSingleLine();
		filterInput.setTextColor(Color.BLACK);
		filterInput.setTextSize(CarouselConstants.textSizeMedium);
		filterInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_search, 0, 0, 0);
		CarouselUtils.AddView(rl, filterInput, -2, -2, new int[][] { { RelativeLayout.CENTER_HORIZONTAL }, { RelativeLayout.ALIGN_PARENT_TOP } }, -1, -1);
		filterInput.addTextChangedListener(this);

		selectButton = new Button(this);
		selectButton.setOnClickListener(this);
		selectButton.setTextColor(Color.BLACK);
		selectButton.setText("Selecionar Item");
		selectButton.setTextSize(CarouselConstants.textSizeMedium);
		Drawable background = getResources().getDrawable(R.drawable.botao_amarelo);
		selectButton.setBackgroundDrawable(background);

		CarouselUtils.AddView(rl, selectButton, -2, -2, new int[][] { { RelativeLayout.CENTER_HORIZONTAL }, { RelativeLayout.ALIGN_PARENT_BOTTOM } }, -1, -1);

		carousel = new CarouselView(this);
        carousel.setSpacing(imageManager.dp(150) * -1);
		carousel.setSelection(0, true);
		carousel.setAnimationDuration(1000);
		carousel.setOnItemSelectedListener(this);

        ArrayList<CarouselDataItem> list = new ArrayList<CarouselDataItem>();

        // Placeholder with no items, so the carousel has an adapter until a subclass calls
        // loadGallery; 400 by 300 dp are the sizes passed to it.
        adapter = new CarouselViewAdapter(this, list, imageManager.dp(400), imageManager.dp(300));

		carousel.setAdapter(this.adapter);

		CarouselUtils.AddView(rl, carousel, -1, -2, new int[][] { { RelativeLayout.CENTER_IN_PARENT } }, -1, -1);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no newer instance has replaced this one.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		CarouselDataItem item = (CarouselDataItem) adapter.getItem((int) id);

        // Each selection shows the image directory path in a short toast.
        Toast.makeText(this, ProductImageLoader.getImageDirectory(), Toast.LENGTH_SHORT).show();
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filterText = s.toString();
		// The text is lowercased before it reaches the adapter's filter.
		filterText = filterText.toLowerCase();
		adapter.getFilter().filter(filterText);
	}
}
