/*
 * Builds one carousel entry: a scalable image centred in a relative layout, with its name in black
 * text below it. The image view gets id 100 before it is added, and the text is placed with a
 * BELOW rule on that id, so the image must be added first. The chosen text size also sets how long
 * the shown name may be.
 */
package net.norterel.restotablet.utils.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CarouselViewItem extends RelativeLayout {
	int width, height;
	public Context context;

    /**
     * Width and height stay 0 with this constructor, so getMaxWidth and getMaxHeight return 0.
     */
    public CarouselViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

	public int getMaxWidth() {
		return width;
	}

	public int getMaxHeight() {
		return height;
	}

	public CarouselViewItem(Context context, Bitmap bitmap, String imageName,
                            int width, int height, int textSize) {
		super(context);

		this.width = width;
		this.height = height;

		CarouselScalableImageView iv = new CarouselScalableImageView(context,
				width, height);
		iv.setId(100);
		iv.setImageBitmap(bitmap);

		int[][] regras1 = {{RelativeLayout.CENTER_IN_PARENT}};
		CarouselUtils.AddView(this, iv, width, height, regras1, -1, -1);

		TextView text = new TextView(context);

		// Smaller text allows a longer name: small keeps 25 characters, medium 18, big 12. Any
		// other size falls back to medium with 18.
		if (textSize == CarouselConstants.textSizeSmall) {
			text.setText(CarouselUtils.ShortText(imageName, 25));
			text.setTextSize(textSize);
		} else if (textSize == CarouselConstants.textSizeMedium) {
			text.setText(CarouselUtils.ShortText(imageName, 18));
			text.setTextSize(textSize);
		} else if (textSize == CarouselConstants.textSizeBig) {
			text.setText(CarouselUtils.ShortText(imageName, 12));
			text.setTextSize(textSize);
		} else {
			text.setText(CarouselUtils.ShortText(imageName, 18));
			text.setTextSize(CarouselConstants.textSizeMedium);
		}

		text.setTextColor(Color.BLACK);

		int[][] regras = {{RelativeLayout.CENTER_HORIZONTAL}, {RelativeLayout.BELOW, 100}};
		CarouselUtils.AddView(this, text, -2, -2, regras, -1, -1);
	}

}
