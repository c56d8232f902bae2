package net.norterel.restotablet.utils.carousel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view of a fixed size that scales its bitmap to fit inside that size, keeping proportions.
 */
public class CarouselScalableImageView extends ImageView {

	private final int width;
	private final int height;

	public CarouselScalableImageView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
