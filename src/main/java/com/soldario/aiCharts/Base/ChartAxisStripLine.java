package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Strip line class.
 */
public final class ChartAxisStripLine {

	/**
	 * NaN means the axis visible minimum is read each time the strip is drawn.
	 */
	private double m_start = Double.NaN;

	private double m_end = Double.NaN;

	/**
	 * An infinite width makes a single band span from the resolved start to the resolved end.
	 */
	private double m_width = Double.POSITIVE_INFINITY;

	/**
	 * Zero means the band is drawn once. Otherwise each band starts this far after the previous
	 * one.
	 */
	private double m_period = 0d;

	private Drawable m_background = null;

	private Paint m_paint = new Paint();

	private String m_text = null;

	private Alignment m_horizontalAlignment = Alignment.Center;

	private Alignment m_verticalAlignment = Alignment.Center;

	private Paint m_textPaint = new Paint();

	public ChartAxisStripLine() {
		m_paint.setColor(Color.argb(100, 255, 255, 255));
		m_paint.setAntiAlias(true);
	}
	
	public ChartAxisStripLine(double width, double period) {
		this();
		
		m_width = width;
		m_period = period;
	}

	/** Returns value of strip line's start position */
	public double getStart() {
		return this.m_start;
	}

	/**
	 * Sets the value of strip line's start.
	 * Set double.NaN value to use axis minimum.
	 */
	public void setStart(double start) {
		this.m_start = start;
	}

	/** Returns value of strip line's end position */
	public double getEnd() {
		return this.m_end;
	}

	/**
	 * Sets the value of strip line's end.
	 * Set double.NaN value to use axis maximum.
	 */
	public void setEnd(double end) {
		this.m_end = end;
	}

	/**
	 * Gets the width of strip line.
	 * @return strip line width in axis coordinates
	 */
	public double getWidth() {
		return this.m_width;
	}

	/**
	 * Sets strip line width.
	 * @param width strip line width in axis coordinates
	 */
	public void setWidth(double width) {
		this.m_width = width;
	}

	/** Returns frequency of strip line */
	public double getPeriod() {
		return this.m_period;
	}

	/** Sets frequency of strip line */
	public void setPeriod(double period) {
		this.m_period = period;
	}

	/**
	 * Returns the color of strip line.
	 * This operation have no sense when you set background image
	 */
	public int getColor() {
		return this.m_paint.getColor();
	}

	/** Sets the color of strip line */
	public void setColor(int color) {
		this.m_paint.setColor(color);
	}

	/**
	 * Returns background of strip line.
	 * Normally this value is equals to null.
	 * See {@link #setBackground(Drawable)} method for more information.
	 */
	public Drawable getBackground() {
		return this.m_background;
	}

	/**
	 * Sets strip line background.
	 * If this value is not null then instead of solid color will be used background
	 */
	public void setBackground(Drawable background) {
		this.m_background = background;
	}

	/** Sets the text that will be shown above the strip line */
	public void setText(String text) {
		this.m_text = text;
	}

	/** Gets the text that will be shown above the strip line */
	public String getText() {
		return this.m_text;
	}

	/** Gets paint used for drawing with label */
	public Paint getTextPaint() {
		return this.m_textPaint;
	}

	/**
	 * Sets text alignment inside label rect.
	 */
	public void setAlignment(Alignment horizontal, Alignment vertical) {
		setHorizontalAlignment(horizontal);
		setVerticalAlignment(vertical);
	}

	/**
	 * Sets alignment of strip line text in vertical direction.
	 */
	public void setVerticalAlignment(Alignment vertical) {
		if (this.m_verticalAlignment != vertical) {
			this.m_verticalAlignment = vertical;
		}
	}

	/** Gets alignment of strip line text in vertical direction */
	public Alignment getVerticalAlignment() {
		return this.m_verticalAlignment;
	}

	/**
	 * Sets alignment of strip line text in horizontal direction.
	 */
	public void setHorizontalAlignment(Alignment horizontal) {
		if (this.m_horizontalAlignment != horizontal) {
			this.m_horizontalAlignment = horizontal;
		}
	}

	/** Gets alignment of strip line text in horizontal direction */
	public Alignment getHorizontalAlignment() {
		return this.m_horizontalAlignment;
	}
	
	/**
	 * Draws strip line on the canvas inside given rect.
	 */
	protected void draw(Canvas canvas, Rect bounds, ChartAxis parent) {
		Rect backgroundRect = new Rect();
		Rect textRect = new Rect();

		RectF filledRect = new RectF(bounds); // preallocated object

		ChartAxisScale scale = parent.getScale();
		boolean vertical = parent.getPosition().IsVertical;
		boolean drawText = !TextUtils.isEmpty(m_text);
		double localStart = Double.isNaN(m_start) ? scale.getVisibleMinimum() : m_start;
		double localEnd = Double.isNaN(m_end) ? scale.getVisibleMaximum() : m_end;
		// Width is resolved after start and end, so the NaN defaults feed into it. Example:
		// visible range 0..10 with NaN start and end and infinite width gives one band of width
		// 10.
		double localWidth = Double.isInfinite(m_width) ? localEnd - localStart : m_width;

		// get size of the string
		if (drawText) {
			// Text bounds are measured once, outside the loop, because the same text is drawn in
			// every band.
			m_textPaint.getTextBounds(m_text, 0, m_text.length(), textRect);
		}

		// Bands repeat until the start reaches the end, but the last band may reach past the end.
		// Example: start 0, end 20, width 2, period 5 gives bands at 0, 5, 10 and 15.
		while (localStart < localEnd) {
			// Coefficients are fractions of the axis length. Non-inverted vertical axes count from
			// the bottom edge upward, and inverted horizontal axes count from the right edge.
			double min = scale.valueToCoefficient(localStart);
			double max = scale.valueToCoefficient(localStart + localWidth);

			filledRect.set(bounds);
			if (vertical) {
				if(parent.isInverted()) {
					filledRect.top = (float) (bounds.top + (bounds.height() * min));
					filledRect.bottom = (float) (bounds.top + (bounds.height() * max));
				} else {
					filledRect.bottom = (float) (bounds.bottom - (bounds.height() * min));
					filledRect.top = (float) (bounds.bottom - (bounds.height() * max));
				}
			} else {
				if(parent.isInverted()) {
					filledRect.right = (float) (bounds.right - (bounds.width() * min));
					filledRect.left = (float) (bounds.right - (bounds.width() * max));
				} else {
					filledRect.left = (float) (bounds.left + (bounds.width() * min));
					filledRect.right = (float) (bounds.left + (bounds.width() * max));
				}
			}

			// draw background image
			if (m_background == null) {
				canvas.drawRect(filledRect, m_paint);
			} else {
				// backgroundRect first holds the rounded band bounds. getPadding then overwrites
				// it with the drawable's padding, which insets the label rect.
				filledRect.round(backgroundRect);

				m_background.setBounds(backgroundRect);
				m_background.draw(canvas);

				// adjust label bounds
				m_background.getPadding(backgroundRect);

				filledRect.left += backgroundRect.left;
				filledRect.top += backgroundRect.top;
				filledRect.right -= backgroundRect.right;
				filledRect.bottom -= backgroundRect.bottom;
			}

			if (drawText) {
				// filledRect is both the input area and the output, so after this call it holds
				// the text rect.
				LayoutUtils.layoutInsideRect(filledRect, textRect.width(), textRect.height(), m_horizontalAlignment,
						m_verticalAlignment, filledRect);
				// drawText takes a baseline, so the bottom of the laid-out rect is passed as y.
				canvas.drawText(m_text, filledRect.left, filledRect.bottom, m_textPaint);
			}

			// without a period the strip line is drawn only once
			if (m_period == 0d) {
				break;
			}

			localStart += m_period;
		}
	}
}
