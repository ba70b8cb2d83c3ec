/*
 * Draws a movable, resizable scan rectangle over the camera view, shades everything outside it,
 * and keeps the decoder's decode window in step with it. The window is sent as whole percentages
 * of the current preview size. onDraw creates a default rectangle if none exists, re-sends the
 * window on every frame, and then redraws itself. Touch events reshape the same shared rect. On a
 * decode the plugin beeps and vibrates. In WINDOWING mode it also shifts each barcode's corners by
 * the window's image-space origin, then finishes and hands the results to every listener. onStart
 * applies the chosen mode and onStop sets the decoder's mode to OFF.
 */
package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.WindowMode;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;

@SuppressWarnings("deprecation")
public class WindowingPlugin extends DecodeBasePlugin {
	/**
	 * paintRed draws the overlay text, paintFrame the corner marks, paintBlack the blurred box
	 * outline and paintAlpha the shading; Paint defaults to black, so with alpha 100 the shading
	 * is translucent black.
	 */
	private Paint paintRed, paintFrame, paintAlpha, paintBlack;
	private Context appContext;
	/**
	 * rect is the scan window in view pixels, shared by drawing, touch handling and the decoder
	 * sync; top, bottom, left and right are reused each frame for the four shaded bands.
	 */
	private Rect rect, top, bottom, left, right;
	/**
	 * Refreshed from the view size on every size change and draw; touch clamping and the
	 * screen-to-image conversions read them.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int aimerSize;
	private WindowMode mode = WindowMode.CENTERING;
	private HSMDecoder decoder;
	/**
	 * Read by onTouchEvent through unboxing, so it must not be set to null.
	 */
	private Boolean touchResizingEnabled = true;

	/**
	 * Builds the paints and shading rects once, hides the base aimer and fetches the shared
	 * decoder instance that SetDecodeWindow and onDecode use.
	 */
	public WindowingPlugin(Context context) {
		super(context);

		appContext = context;
		//正方形框
		paintBlack = new Paint();
		paintBlack.setStyle(Paint.Style.STROKE);
		paintBlack.setColor(Color.BLACK);
		paintBlack.setStrokeWidth(5);
		paintBlack.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));

		//text
		Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
		paintRed = new Paint();
		paintRed.setStyle(Paint.Style.FILL_AND_STROKE);

		paintRed.setColor(Color.argb(255, 238, 49, 36));
		paintRed.setStrokeWidth(3);
		paintRed.setTextSize(30);
		paintRed.setTypeface(tf);

		//扫描框的4个角
		paintFrame = new Paint();
		paintFrame.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFrame.setColor(Color.argb(255, 238, 49, 36));
		paintFrame.setStrokeWidth(3);
		paintFrame.setTextSize(30);
		paintFrame.setTypeface(tf);

		//alpha区域
		paintAlpha = new Paint();
		paintAlpha.setAlpha(100);
		top = new Rect();
		bottom = new Rect();
		left = new Rect();
		right = new Rect();

		hideAimer = true;
		setText("Place barcode at least partially within box");

		//we need the HSMDeocder for setting for the ImageEngine Decode Window
		decoder = HSMDecoder.getInstance(appContext);
	}



	@Override
	public void setAccentColor(int color) {
		super.setAccentColor(color);
		paintFrame.setColor(color);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		paintRed.setColor(color);
	}

	public void setWindowMode(WindowMode mode) {
		this.mode = mode;
	}

	public WindowMode getWindowMode() {
		return this.mode;
	}

	/**
	 * Stores the caller's Rect itself, so later touch edits change that object too. With null the
	 * decoder sync does nothing, and the next draw replaces it with the default centered window.
	 */
	public void setWindow(Rect rect) {
		this.rect = rect;
		SetDecodeWindow();
	}

	public Rect getWindow_2() {
		return rect;
	}

	public void enableTouchResizing(Boolean flag) {
		touchResizingEnabled = flag;
	}

	public Boolean isTouchResizingEnabled() {
		return touchResizingEnabled;
	}

	/**
	 * The mode must reach the decoder before the window is pushed; the window is then re-sent here
	 * so a rect set while stopped takes effect.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		decoder.setWindowMode(mode);
		System.out.println("paintBlack***************  = ");
		SetDecodeWindow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		decoder.setWindowMode(WindowMode.OFF);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Results are dropped when no window exists yet: no beep, no bounds change, no listener call.
	 * Any exception, including one thrown by a listener, is logged and swallowed.
	 */
	@Override
	protected void onDecode(HSMDecodeResult[] decRes) {
		try {
			super.onDecode(decRes);
			System.out.println(" GOIN TO DECODE *******************");
			if (rect == null) return;

			beepIfSoundEnabled();
			Log.d("DEV", "DEV*********************");
			vibrateIfEnabled();

			// Only WINDOWING rewrites bounds. Each barcode corner is shifted by the window's
			// top-left in preview-image coordinates, and the shifted corners are wrapped in a new
			// BarcodeBounds sized to the last captured image.
			if (mode == WindowMode.WINDOWING) {
				int rotation = SwiftPluginHelper.getScreenRotation(appContext);
				Size previewSize = decoder.getPreviewSize();
				
				System.out.println("previewSize for camera 2  = " + previewSize);

				Bitmap bm = decoder.getLastImage();
				Log.d("DEV", "LastImage: " + bm.getWidth() + "x" + bm.getHeight());

				for(HSMDecodeResult res : decRes) {
					BarcodeBounds barcodeBounds = res.getBarcodeBounds();
					Log.d("DEV", "Orig Bounds: TL:" + barcodeBounds.getTopLeft().x + "x" + barcodeBounds.getTopLeft().y + " TR:" + barcodeBounds.getTopRight().x + "x" + barcodeBounds.getTopRight().y + " BR:" + barcodeBounds.getBottomRight().x + "x" + barcodeBounds.getBottomRight().y + " BL:" + barcodeBounds.getBottomLeft().x + "x" + barcodeBounds.getBottomLeft().y);
					// The four window corners are mapped from view to image space with the current
					// screen rotation; under rotation the image-space top-left can come from any
					// corner.
					Point TL = SwiftPluginHelper.convertScreenToImage(new Point(rect.left, rect.top), viewWidth, viewHeight, previewSize.getWidth(), previewSize.getHeight(), rotation);
					Point TR = SwiftPluginHelper.convertScreenToImage(new Point(rect.right, rect.top), viewWidth, viewHeight, previewSize.getWidth(), previewSize.getHeight(), rotation);
					Point BR = SwiftPluginHelper.convertScreenToImage(new Point(rect.right, rect.bottom), viewWidth, viewHeight, previewSize.getWidth(), previewSize.getHeight(), rotation);
					Point BL = SwiftPluginHelper.convertScreenToImage(new Point(rect.left, rect.bottom), viewWidth, viewHeight, previewSize.getWidth(), previewSize.getHeight(), rotation);


					// The smallest x and the smallest y of the four mapped corners form the
					// offset, e.g. corners with x 120, 520, 520 and 120 give xOffset 120.
					int xOffset = Math.min(TL.x, Math.min(TR.x, Math.min(BR.x, BL.x)));
					int yOffset = Math.min(TL.y, Math.min(TR.y, Math.min(BR.y, BL.y)));

					//		每个条码，将基础的x,y坐标转化为窗口坐标
					//getx = F(Orig Bounds.x)
					//gety = F(Orig Bounds.y)
					int left = barcodeBounds.getTopLeft().x + xOffset;			// F(Orig Bounds.x) + xOffset
					int top = barcodeBounds.getTopLeft().y + yOffset;			// F(Orig Bounds.y) + yOffset
					int[] topLeft =	{left,top};
					int[] topRight = {barcodeBounds.getTopRight().x + xOffset, barcodeBounds.getTopRight().y + yOffset};
					int[] btmRight = {barcodeBounds.getBottomRight().x + xOffset, barcodeBounds.getBottomRight().y + yOffset};
					int[] btmLeft =	{barcodeBounds.getBottomLeft().x + xOffset, barcodeBounds.getBottomLeft().y + yOffset};
					int[] drawPolyBounds = {topLeft[0], topLeft[1], topRight[0], topRight[1], btmRight[0], btmRight[1], btmLeft[0], btmLeft[1]};

					BarcodeBounds newBounds = new BarcodeBounds(drawPolyBounds, bm.getWidth(), bm.getHeight());

					Log.d("DEV", "Orig Bounds: TL:" + newBounds.getTopLeft().x + "x" + newBounds.getTopLeft().y + " TR:" + newBounds.getTopRight().x + "x" + newBounds.getTopRight().y + " BR:" + newBounds.getBottomRight().x + "x" + newBounds.getBottomRight().y + " BL:" + newBounds.getBottomLeft().x + "x" + newBounds.getBottomLeft().y );
					res.setBarcodeBounds(newBounds);
				}
			}

			// Listeners receive the same array, with bounds replaced in WINDOWING mode.
			NotifyListeners(decRes);
		}catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private void getNewBounds(HSMDecodeResult[] decRes, int rotation, Camera.Size previewSize) {
			Camera.Size camSize = previewSize;

			Bitmap bm = decoder.getLastImage();
			Log.d("DEV", "LastImage: " + bm.getWidth() + "x" + bm.getHeight());

			for(HSMDecodeResult res : decRes) {
				BarcodeBounds barcodeBounds = res.getBarcodeBounds();
				Log.d("DEV", "Orig Bounds: TL:" + barcodeBounds.getTopLeft().x + "x" + barcodeBounds.getTopLeft().y + " TR:" + barcodeBounds.getTopRight().x + "x" + barcodeBounds.getTopRight().y + " BR:" + barcodeBounds.getBottomRight().x + "x" + barcodeBounds.getBottomRight().y + " BL:" + barcodeBounds.getBottomLeft().x + "x" + barcodeBounds.getBottomLeft().y );

				Point TL = SwiftPluginHelper.convertScreenToImage(new Point(rect.left, rect.top), viewWidth, viewHeight, camSize.width, camSize.height, rotation);
				Point TR = SwiftPluginHelper.convertScreenToImage(new Point(rect.right, rect.top), viewWidth, viewHeight, camSize.width, camSize.height, rotation);
				Point BR = SwiftPluginHelper.convertScreenToImage(new Point(rect.right, rect.bottom), viewWidth, viewHeight, camSize.width, camSize.height, rotation);
				Point BL = SwiftPluginHelper.convertScreenToImage(new Point(rect.left, rect.bottom), viewWidth, viewHeight, camSize.width, camSize.height, rotation);


				int xOffset = Math.min(TL.x, Math.min(TR.x, Math.min(BR.x, BL.x)));
				int yOffset = Math.min(TL.y, Math.min(TR.y, Math.min(BR.y, BL.y)));

				//		每个条码，将基础的x,y坐标转化为窗口坐标
				//getx = F(Orig Bounds.x)
				//gety = F(Orig Bounds.y)
				int left = barcodeBounds.getTopLeft().x + xOffset;			// F(Orig Bounds.x) + xOffset
				int top = barcodeBounds.getTopLeft().y + yOffset;			// F(Orig Bounds.y) + yOffset
				int[] topLeft =	{left,top};
				int[] topRight = {barcodeBounds.getTopRight().x + xOffset, barcodeBounds.getTopRight().y + yOffset};
				int[] btmRight = {barcodeBounds.getBottomRight().x + xOffset, barcodeBounds.getBottomRight().y + yOffset};
				int[] btmLeft =	{barcodeBounds.getBottomLeft().x + xOffset, barcodeBounds.getBottomLeft().y + yOffset};
				int[] drawPolyBounds = {topLeft[0], topLeft[1], topRight[0], topRight[1], btmRight[0], btmRight[1], btmLeft[0], btmLeft[1]};

				BarcodeBounds newBounds = new BarcodeBounds(drawPolyBounds, bm.getWidth(), bm.getHeight());

				Log.d("DEV", "Orig Bounds: TL:" + newBounds.getTopLeft().x + "x" + newBounds.getTopLeft().y + " TR:" + newBounds.getTopRight().x + "x" + newBounds.getTopRight().y + " BR:" + newBounds.getBottomRight().x + "x" + newBounds.getBottomRight().y + " BL:" + newBounds.getBottomLeft().x + "x" + newBounds.getBottomLeft().y );
				res.setBarcodeBounds(newBounds);
			}
	}
	@Override
	protected void onDecodeFailed() {
		super.onDecodeFailed();
	}

	@Override
	protected void onImage(byte[] preview, int width, int height) {
		super.onImage(preview,width,height);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		adjustGUIScalars(w, h);
	}

	/**
	 * Runs each frame. It refreshes the view scalars, ensures a window exists and pushes it to the
	 * decoder, then paints the shading, outline, corners, optional aimer and caption.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		adjustGUIScalars(getWidth(), getHeight());

		//id the current window is null(which it is by default) then set the window to be the middle fifty percent of the active surface
		if (rect == null) {
			// The default window is the middle half of the view, e.g. 1080x1920 gives left 270,
			// top 480, right 810, bottom 1440.
			int x = getWidth() / 4;
			int y = getHeight() / 4;
			rect = new Rect();
			rect.left = x;
			rect.right = getWidth() - rect.left;
			rect.top = y;
			rect.bottom = getHeight() - rect.top;
			SetDecodeWindow();
		}
		else { // if there is a rect, still update the current scanner's view to match the specified rect on screen
			// The rect may have changed through touch or setWindow since the last frame, so the
			// decoder window is re-sent every time.
			SetDecodeWindow();
		}

		//shading the areas outside the scanner window
		top.set(0, 0, getWidth(), rect.top);
		// The top and bottom bands span the full width, and the side bands fill only the rect's
		// height, so the bands never overlap.
		bottom.set(0, rect.bottom, getWidth(), getHeight());
		left.set(0, rect.top, rect.left, rect.bottom);
		right.set(rect.right, rect.top, getWidth(), rect.bottom);

		canvas.drawRect(top, paintAlpha);
		canvas.drawRect(bottom, paintAlpha);
		canvas.drawRect(left, paintAlpha);
		canvas.drawRect(right, paintAlpha);

		//draw the square box of the scan window
		canvas.drawRect(rect, paintBlack);

		//draw the corners of the square box
		int halfLen = ((rect.right - rect.left) <= 100) ? rect.right - rect.left : 100;
		// Each corner mark is min(width, height, 100) pixels long, e.g. an 80x60 window gives 80
		// from the first test and then 60.
		halfLen = (halfLen > (rect.bottom - rect.top)) ? rect.bottom - rect.top : halfLen;

		canvas.drawLine(rect.left, rect.top, rect.left + halfLen, rect.top, paintFrame); // the top line of the corner
		canvas.drawLine(rect.left, rect.top, rect.left, rect.top + halfLen, paintFrame); // the left line of the corner
		
		canvas.drawLine(rect.right, rect.top, rect.right - halfLen, rect.top, paintFrame); // the top line of the corner
		canvas.drawLine(rect.right, rect.top, rect.right, rect.top + halfLen, paintFrame); // the right line of the corner
		
		canvas.drawLine(rect.left, rect.bottom, rect.left + halfLen, rect.bottom, paintFrame); // the bottom line of the corner
		canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - halfLen, paintFrame); // the left line of the corner
		
		canvas.drawLine(rect.right, rect.bottom, rect.right - halfLen, rect.bottom, paintFrame); // the bottom line of the corner
		canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - halfLen, paintFrame); // the right line of the corner

		// Integer division happens before the float conversion, so the center is truncated, e.g.
		// width 201 gives half 100.
		float x = rect.width() / 2 + rect.left;
		float y = rect.height() / 2 + rect.top;
		if (enableAimer) SwiftPluginHelper.drawAimer(canvas, (int) x, (int) y, aimerSize);

		int textwidth = (int) paintRed.measureText(overlayText);
		// The caption is centered on the window's x center, with its baseline one text height
		// below the bottom edge.
		canvas.drawText(overlayText, x - (textwidth / 2), rect.bottom + paintRed.getTextSize(), paintRed);

		// Requests another draw at once, so the overlay and decoder window follow rect changes
		// without any other trigger.
		invalidate();
	}

	/**
	 * Returns false when resizing is off (the base handler still runs), otherwise true to keep
	 * receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if (!touchResizingEnabled) return false;

		//multi touch to resize
		if (event.getPointerCount() == 2) {
			// With two fingers the window becomes the box spanned by both points; min and max keep
			// left at or below right and top at or below bottom.
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			rect.bottom = (int) Math.max(y1, y2);
			rect.top = (int) Math.min(y1, y2);
			rect.right = (int) Math.max(x1, x2);
			rect.left = (int) Math.min(x1, x2);
		} else if (event.getPointerCount() == 1) {//sing touch
			float x = event.getX(0);
			float y = event.getY(0);

			// Each distance is the square root of the summed x and y gaps; because the square root
			// keeps order, the nearest point is the one with the smallest summed gap.
			double centerDistance = Math.sqrt(Math.abs(rect.centerX() - x) + Math.abs(rect.centerY() - y));
			double topLeftDistance = Math.sqrt(Math.abs(rect.left - x) + Math.abs(rect.top - y));
			double topRightDistance = Math.sqrt(Math.abs(rect.right - x) + Math.abs(rect.top - y));
			double btmLeftDistance = Math.sqrt(Math.abs(rect.left - x) + Math.abs(rect.bottom - y));
			double btmRightDistance = Math.sqrt(Math.abs(rect.right - x) + Math.abs(rect.bottom - y));

			// The center is tested first, so a tie goes to moving the whole window; corner ties go
			// to top-left, top-right, bottom-right, then bottom-left.
			if (isMin(centerDistance, topLeftDistance, topRightDistance, btmRightDistance, btmLeftDistance)) {
				int xOff = (int) (x - rect.centerX());
				int yOff = (int) (y - rect.centerY());

				// Dragging near the center moves the window so its center follows the finger. Each
				// edge is clamped to the view on its own, so the box can shrink at a border, e.g.
				// left 100, right 300, viewWidth 350 and a touch at x 300 give left 200 and right
				// 350.
				rect.left = rect.left + xOff <= viewWidth ? Math.max(0, rect.left + xOff) : viewWidth;
				rect.right = rect.right + xOff <= viewWidth ? Math.max(0, rect.right + xOff) : viewWidth;
				rect.top = rect.top + yOff <= viewHeight ? Math.max(0, rect.top + yOff) : viewHeight;
				rect.bottom = rect.bottom + yOff <= viewHeight ? Math.max(0, rect.bottom + yOff) : viewHeight;
			} else if (isMin(topLeftDistance, centerDistance, topRightDistance, btmRightDistance, btmLeftDistance)) {
				// Dragging near a corner moves only the two edges that meet at that corner to the
				// finger position.
				rect.top = (int) y;
				rect.left = (int) x;
			} else if (isMin(topRightDistance, centerDistance, topLeftDistance, btmRightDistance, btmLeftDistance)) {
				rect.top = (int) y;
				rect.right = (int) x;
			} else if (isMin(btmRightDistance, centerDistance, topLeftDistance, topRightDistance, btmLeftDistance)) {
				rect.bottom = (int) y;
				rect.right = (int) x;
			} else if (isMin(btmLeftDistance, centerDistance, topLeftDistance, topRightDistance, btmRightDistance)) {
				rect.bottom = (int) y;
				rect.left = (int) x;
			}
		}

		return true;
	}

	/**
	 * True when value is not larger than any of the four others, so equal minima also count.
	 */
	private boolean isMin(double value, double compare1, double compare2, double compare3, double compare4) {
		return (value == Math.min(value, Math.min(compare1, Math.min(compare2, Math.min(compare3, compare4)))));
	}
	/**
	 * Scales the aimer and caption to the shorter view side, e.g. 1080x1920 gives aimerSize 98 and
	 * text size 36.
	 */
	private void adjustGUIScalars(int width, int height) {
		viewWidth = width;
		viewHeight = height;

		//adjust the aimer size based on the shortest side of the view
		aimerSize =  Math.min(height, width)/ 11;
		paintRed.setTextSize( Math.min(height, width)/ 30);
	}

	/**
	 * finish() runs before the listeners are called. Every registered listener must be a
	 * DecodeResultListener; any other type throws a ClassCastException, which onDecode catches and
	 * logs.
	 */
	private void NotifyListeners(HSMDecodeResult[] decRes) {
		finish();

		for(PluginResultListener li : this.getResultListeners()) {
			DecodeResultListener listener = (DecodeResultListener)li;
			listener.onHSMDecodeResult(decRes);
		}
		System.out.println("results aftre  = " + decRes);
	}

	/**
	 * Needs both the decoder and rect. The window's corners go to preview-image pixels, then to
	 * whole percentages of the preview size, which are the units passed to decoder.setWindow.
	 */
	private void SetDecodeWindow() {
		if (decoder != null && rect != null) {
			int rotation = SwiftPluginHelper.getScreenRotation(appContext);
			com.honeywell.barcode.Size size = decoder.getCurrentPreviewSize();

			Point TL = new Point(rect.left, rect.top);
			Point TR = new Point(rect.right, rect.top);
			Point BR = new Point(rect.right, rect.bottom);
			Point BL = new Point(rect.left, rect.bottom);


			// All four corners are converted because rotation can swap axes; taking the min and
			// max of them afterwards gives an upright box in image space.
			Point pt1 = SwiftPluginHelper.convertScreenToImage(TL, viewWidth, viewHeight, size.width, size.height, rotation);
			Point pt2 = SwiftPluginHelper.convertScreenToImage(TR, viewWidth, viewHeight, size.width, size.height, rotation);
			Point pt3 = SwiftPluginHelper.convertScreenToImage(BR, viewWidth, viewHeight, size.width, size.height, rotation);
			Point pt4 = SwiftPluginHelper.convertScreenToImage(BL, viewWidth, viewHeight, size.width, size.height, rotation);

			int left = Math.min(pt1.x, Math.min(pt2.x, Math.min(pt3.x, pt4.x)));
			int right = Math.max(pt1.x, Math.max(pt2.x, Math.max(pt3.x, pt4.x)));
			int top = Math.min(pt1.y, Math.min(pt2.y, Math.min(pt3.y, pt4.y)));
			int bottom = Math.max(pt1.y, Math.max(pt2.y, Math.max(pt3.y, pt4.y)));

			// window edges as percentages of the preview size
			float tempX = (float)left / (float)size.width;
			float tempY = (float)top / (float)size.height;

			// Percentages are truncated, e.g. left 160 of width 640 gives 25 and right 479 gives
			// 74.
			left = (int)(tempX * 100.0f);
			top = (int)(tempY * 100.0f);
			tempX = (float)right / (float)size.width;
			tempY = (float)bottom / (float)size.height;

			right = (int)(tempX * 100.0f);
			bottom = (int)(tempY * 100.0f);

			// The min and max already keep right at or above left, so this only rejects a window
			// that truncates to zero width or height. The decoder then keeps its previous window.
			if (right > left && bottom > top)
				decoder.setWindow(left, right, top, bottom);
		}
	}
}
