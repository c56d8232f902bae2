/*
 * A Gallery drawn as a cover-flow: each child gets a static matrix that rotates it about the Y
 * axis by an angle proportional to its distance from the gallery's centre and pushes it back in
 * depth as it turns. onSizeChanged stores that centre, getChildStaticTransformation works out the
 * angle for each child, and transformImageBitmap builds the matrix with one shared Camera.
 */
package net.norterel.restotablet.utils.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Carrousel
 */
public class CarouselView extends Gallery
{
	public CarouselView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this flag the framework never calls getChildStaticTransformation, so no child
		// would be rotated.
		this.setStaticTransformationsEnabled(true);
	}
	
	public CarouselView(Context context)
	{
		super(context);
		this.setStaticTransformationsEnabled(true);
	}
	
	public CarouselView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	/**
	 * Horizontal centre of the content area, set in onSizeChanged; it stays 0 until the first size
	 * change.
	 */
	private int coverFlowCenter;

	public int getMaxRotationAngle()
	{
		return mMaxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle)
	{
		mMaxRotationAngle = maxRotationAngle;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		/*
		 * calculate the center for the CoverFlow's center, this is where the
		 * centered CoverFlow child's center will be in reference to this
		 * CoverFlow
		 */
		coverFlowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressWarnings(
	{ "SuspiciousNameCombination" })
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Every child must be a CarouselViewItem, or this cast throws.
		CarouselViewItem item = (CarouselViewItem) child;

		final int childCenter = item.getLeft() + item.getMaxWidth() / 2;
		final int childWidth = item.getMaxWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == coverFlowCenter)
		{
			transformImageBitmap(item, t, 0);
		}
		else
		{

			// The angle scales with how far the child sits from the centre, measured in child
			// widths: centre 400, child centre 300 and width 200 give (100/200)*60 = 30. Anything
			// more than one width away is clamped to plus or minus mMaxRotationAngle.
			int rotationAngle = (int) ((float) (coverFlowCenter - childCenter) / childWidth * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle)
			{
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}

			transformImageBitmap(item, t, rotationAngle);
		}

		return true;
	}

	private void transformImageBitmap(CarouselViewItem child, Transformation t, int rotateAngle)
	{
		// save and restore stop the shared camera's translate and rotate from piling up across
		// children.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getMaxHeight();
		final int imageWidth = child.getMaxWidth();
		final int rotation = Math.abs(rotateAngle);

		/*
		 * This essentially moves the camera back when the image is rotated.
		 */
		mCamera.translate(0.0f, 0.0f, 3.0f * rotation);

		mCamera.rotateY(rotateAngle);
		mCamera.getMatrix(imageMatrix);
		// Moving the image to the origin first and back afterwards makes the rotation pivot on the
		// image's centre rather than its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
