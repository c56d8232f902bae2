package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Horizontal progress bar that also shows a line of text (e.g. "37% (3 de 8)") drawn centred over
 * the bar. Used by the load screens (CargaDeCardapio, CargaInicial).
 */
public class SSProgressBar extends ProgressBar {

	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public SSProgressBar(Context context) {
		this(context, null);
	}

	public SSProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SSProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Sets the text drawn over the bar and redraws it.
	 */
	public synchronized void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text.length() == 0) return;
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		float x = (getWidth() - bounds.width()) / 2f - bounds.left;
		float y = (getHeight() + bounds.height()) / 2f - bounds.bottom;
		canvas.drawText(text, x, y, textPaint);
	}
}
