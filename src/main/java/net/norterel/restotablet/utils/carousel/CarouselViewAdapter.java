package net.norterel.restotablet.utils.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;

/**
 * Wraps every position onto the list by modulo so the carousel can ask for positions past the end.
 * For example, with 5 items, position 12 shows item 2. An empty list shows a placeholder item.
 */
public class CarouselViewAdapter extends BaseAdapter {

	/**
	 * Holds the unfiltered list. It is captured on the first filter run, so later filters search
	 * every item, not the previous result.
	 */
	private List<CarouselDataItem> itensOrig;
	private List<CarouselDataItem> itens;  // Itens definidos pelo usuario
	private Context context;
	int width, height;
	int galleryItemBackground;

	public CarouselViewAdapter(Context context, List<CarouselDataItem> itens,
			int w, int h) {
		this.width = w;
		this.height = h;

		this.itens = itens;
		this.context = context;
	}

	// Create a new bitmap with the original image and a faded reflection below it
	private Bitmap createReflectedImage(Bitmap originalImage) {
		if(originalImage == null)
			return null;

		//The gap we want between the reflection and the original image
		final int reflectionGap = 0;

		// The output is width x (height + height/4). For example, a 200x100 image gives a 200x125
		// bitmap whose bottom 25 rows are the flipped last quarter.
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();


		//This will not scale but will flip on the Y axis
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		//Create a Bitmap with the flip matrix applied to it.
		//We only want the bottom quarter of the image
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - height/4, width, height/4, matrix, false);


		//Create a new bitmap with same width but taller to fit reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/4), Bitmap.Config.ARGB_8888);

		//Create a new Canvas with the bitmap that's big enough for
		//the image plus gap plus reflection
		Canvas canvas = new Canvas(bitmapWithReflection);
		//Draw in the original image
		canvas.drawBitmap(originalImage, 0, 0, null);
		//Draw in the gap
		Paint defaultPaint = new Paint();
		// With a zero gap this rectangle has no height. A non-zero gap would be filled with the
		// default paint, which is opaque black.
		canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
		//Draw in the reflection
		canvas.drawBitmap(reflectionImage,0, height + reflectionGap, null);

		//Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		// DST_IN keeps the reflection's pixels but scales them by the gradient's alpha, from 0x70
		// at its top edge down to fully transparent at the bottom.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight() , 0, 
				bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, 
				Shader.TileMode.CLAMP);
		//Set the paint to use this shader (linear gradient)
		paint.setShader(shader);
		//Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		//Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, originalImage.getHeight(),width, 
				bitmapWithReflection.getHeight() + reflectionGap, paint);

		// The pixels are drawn into a new bitmap, so the caller may recycle the original once this
		// returns.
		return bitmapWithReflection;
	}

	public int getCount() {
		return itens.size();
	}

	public Object getItem(int position) {
		if (itens.size() == 0)
			return null;
		else
			return itens.get((position >= itens.size()) ? position
					% itens.size() : position);
	}

	/**
	 * Ids repeat each lap, so a wrapped position has the same id as its base item. With an empty
	 * list the id is 0.
	 */
	public long getItemId(int position) {
		int p = 0;
		if (itens.size() == 0)
			p = 0;
		else
			p = (position >= itens.size()) ? position % itens.size() : position;
		return p;
	}

	/**
	 * Each call decodes the file again and builds a new view. A path that does not decode gives a
	 * null bitmap, and the item is shown with its name and no image.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (itens.size() == 0) {
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
			Bitmap reflectedImage = createReflectedImage(b);
			b.recycle();
			return new CarouselViewItem(context, reflectedImage, "Não encontrado", width, height, CarouselConstants.textSizeMedium);
		}

		int p = (position >= itens.size()) ? position % itens.size() : position;

		Bitmap bi = BitmapFactory.decodeFile(itens.get(p).getPath());
		Bitmap reflectedImage = createReflectedImage(bi);

		if (bi != null)
			bi.recycle();

		return new CarouselViewItem(context, reflectedImage, itens.get(p)
				.getName(), width, height, CarouselConstants.textSizeMedium);
	}

	/**
	 * The list must not be empty. With zero items the modulo throws ArithmeticException.
	 */
	public int checkPosition(int position) {
		int p = 0;
		p = (position >= itens.size()) ? position % itens.size() : position;
		return p;
	}

	/**
	 * Scale halves for each step away from the centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives
	 * 0.25. The focused flag does not affect the result.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	public Filter getFilter() {

		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Names are lowercased but the constraint is not, so matching ignores case only
				// when the constraint is already lowercase. An empty constraint matches every
				// item.
				FilterResults results = new FilterResults();
				ArrayList<CarouselDataItem> newValues = new ArrayList<CarouselDataItem>();

				if (itensOrig == null)
					itensOrig = itens;

				if (constraint != null) {
					if (itensOrig != null && itensOrig.size() > 0) {
						for (final CarouselDataItem g : itensOrig) {
							if (g.getName().toLowerCase()
									.contains(constraint.toString())) newValues.add(g);
						}
					}
					results.values = newValues;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// atualiza o list com o resultado filtrado
				itens = (ArrayList<CarouselDataItem>) results.values;
				// Only the shown list is replaced. The original list stays in itensOrig, so a
				// later, broader constraint can bring items back.
				notifyDataSetChanged();
			}
		};
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


}
