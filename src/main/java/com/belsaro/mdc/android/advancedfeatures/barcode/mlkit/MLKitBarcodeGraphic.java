/*
 * Draws one detected ML Kit barcode on a GraphicOverlay. It outlines the barcode's corner polygon
 * with a stroke and a half-transparent fill, and it can place a text label inside the bounding
 * box. Each coordinate is mapped from image to view space through translateX and translateY. The
 * colors and the label come from the constructor; a null or blank label is trimmed to empty, and
 * then no text is drawn.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.belsaro.mdc.android.advancedfeatures.barcode.mlkit.common.GraphicOverlay;

import org.apache.commons.lang3.StringUtils;

/**
 * Graphic instance for rendering Barcode position, size, and text within an associated graphic
 * overlay view.
 */
public class MLKitBarcodeGraphic extends GraphicOverlay.Graphic {

  private static final float TEXT_SIZE = 56.0f;
  private static final float STROKE_WIDTH = 10.0f;
  private static final float TEXT_MARGIN = 20.0f;

  private final Paint rectPaint;
  private final Paint textPaint;
  private final Barcode barcode;
  private String text = "";
  private int textColor = Color.BLACK;
  private int overlayColor = Color.GREEN;

  MLKitBarcodeGraphic(GraphicOverlay overlay, Barcode barcode, String text, int textColor, int overlayColor) {
    super(overlay);
    this.barcode = barcode;
    this.text = StringUtils.trimToEmpty(text);
    this.textColor = textColor;
    this.overlayColor = overlayColor;
    rectPaint = new Paint();
    textPaint = new Paint();
  }

  /** Draws the barcode block annotations for position, size, and overlay text on the supplied canvas. */
  @Override
  public void draw(Canvas canvas) {
    if (barcode == null) {
      return;
    }

    // Draws the border
    Point[] point = barcode.getCornerPoints();

    Path polygonPath = new Path();
    // Fewer than three corner points cannot make a polygon, so the outline is skipped, but the
    // label can still be drawn.
    if (point != null && point.length >= 3) {
      polygonPath.moveTo(translateX(point[0].x), translateY(point[0].y));
      for (int i = 1; i < point.length; i++) {
        polygonPath.lineTo(translateX(point[i].x), translateY(point[i].y));
      }
      polygonPath.lineTo(translateX(point[point.length - 1].x), translateY(point[point.length - 1].y));
      polygonPath.close();

      rectPaint.setColor(overlayColor);
      rectPaint.setStyle(Paint.Style.STROKE);
      rectPaint.setStrokeWidth(STROKE_WIDTH);
      canvas.drawPath(polygonPath, rectPaint);

      // set the paint to fill mode
      rectPaint.setStyle(Paint.Style.FILL);
      rectPaint.setColor(overlayColor);
      // setColor also sets alpha, so setAlpha must come after it for the fill to be about 80/255
      // opaque while the stroke stays fully opaque.
      rectPaint.setAlpha(80);
      canvas.drawPath(polygonPath, rectPaint);
    }

    // Draws the barcode value
    if (StringUtils.isNotEmpty(text)) {
      textPaint.setColor(textColor);
      textPaint.setTextSize(TEXT_SIZE);

      RectF boundingBoxAdjusted = new RectF(barcode.getBoundingBox());
      boundingBoxAdjusted.left = translateX(boundingBoxAdjusted.left);
      boundingBoxAdjusted.top = translateY(boundingBoxAdjusted.top);
      boundingBoxAdjusted.right = translateX(boundingBoxAdjusted.right);
      boundingBoxAdjusted.bottom = translateY(boundingBoxAdjusted.bottom);

      // Calculate a correct starting value
      float startStringFromLeft;
      // The smaller side of the box on screen sets the label's indent.
      if (boundingBoxAdjusted.bottom - boundingBoxAdjusted.top > boundingBoxAdjusted.right - boundingBoxAdjusted.left) {
        startStringFromLeft = boundingBoxAdjusted.right - boundingBoxAdjusted.left;

      } else {
        startStringFromLeft = boundingBoxAdjusted.bottom - boundingBoxAdjusted.top;
      }

      // The indent is about a tenth of the smaller side after the stroke width is taken away, plus
      // the stroke width. Example: a side of 210 gives round((200/100)*10) + 10 = 30. The text
      // starts 30 in from the left, with its baseline TEXT_SIZE + 30 below the top.
      float offset =  ( Math.round( ( (startStringFromLeft - STROKE_WIDTH) / 100) * 10) + STROKE_WIDTH );
      canvas.drawText(text, boundingBoxAdjusted.left + offset, boundingBoxAdjusted.top + TEXT_SIZE + offset, textPaint);

    }
  }
}
