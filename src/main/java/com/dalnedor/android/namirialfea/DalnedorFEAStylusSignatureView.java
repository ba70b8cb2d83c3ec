/*
 * Collects a handwritten signature from a stylus, draws it as ink and records every sample for
 * later signing. onTouch hands touch events to the shared Manager, which calls back
 * onStylusMotionEvent. That method creates the single PenTool on first use and passes the event's
 * historical and current samples to drawFill. PenTool.draw fits a quadratic Lagrange curve through
 * three samples at a time and steps along it one time unit at a time. Each step draws a line
 * segment into an offscreen bitmap, which onDraw copies to the screen, and appends a point to the
 * shared points list. Pen-up and cancel close a stroke with zero-pressure marker points, and
 * getSignature, isOutOfBounds and isInconsistent all read that same list.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnedor.android.namirialfeastylus.bt.Device;
import com.dalnedor.android.namirialfeastylus.bt.Manager;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;

/**
 * implementation of ADalnedorFEASignatureView.<br>
 * It manages the graphometric signature detection and normalization.<br>
 * Basic customization instructions in order to change the signature colors and width are:<br>
 * <ul>
 * <li>declare the custom attributes in the attrs.xml file:<br><br>
 * <pre>
 * &#60;attr name=&#34;penColor&#34; format=&#34;color&#34; /&#62;
 * &#60;attr name=&#34;penWidth&#34; format=&#34;integer&#34; /&#62;
 * </pre>
 * </li>
<li>
create a customized DalnedorFEAStylusSignatureView as below and add as property the pen color and width labels:
<pre>
public class CustomDalnedorFEAStylusSignatureView extends DalnedorFEAStylusSignatureView {
 private int pencolor;
 private int penwidth;

 public CustomDalnedorFEAStylusSignatureView(Context context, AttributeSet attributeSet) {
  super(context, attributeSet);
  TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomDalnedorFEAStylusSignatureView, 0, 0);
  try {
   pencolor = (typedArray.getColor(R.styleable.CustomDalnedorFEAStylusSignatureView_penColor, Color.BLACK));
   penwidth = (typedArray.getInteger(R.styleable.CustomDalnedorFEAStylusSignatureView_penWidth,10));
  }
  finally {
   typedArray.recycle();
  }
  initColorProperties();
 }

 protected void initBitmaps(){
  super.initBitmaps();
  initColorProperties();
  invalidate();
 }

 private void initColorProperties(){
  DalnedorFEAStylusSignatureView currView = (DalnedorFEAStylusSignatureView)this;
  currView.setPenWidth(penwidth);
  currView.setPenColor(pencolor);
 }

}
</pre>
<li>
place the customized DalnedorFEAStylusSignatureView as below:
<pre>
    &#60;com.dalnedor.android.namirialfea.samples.CustomDalnedorFEAStylusSignatureView
                android:id=&#34;@+id/feasignatureview&#34;
                android:layout_width=&#34;fill_parent&#34;
                android:layout_height=&#34;fill_parent&#34;
                custom:penColor=&#34;@color/graph&#34;
                custom:penWidth=&#34;10&#34; /&#62;
</pre>
</li>
<li>define in the resource file R.colors.xml the color to apply:<br><br>
<pre>
  &#60;color name=&#34;red&#34;&#62;#ffff0000&#60;/color&#62;
  &#60;color name=&#34;black&#34;&#62;#ff000000&#60;/color&#62;
  &#60;color name=&#34;blue&#34;&#62;#ff0000ff&#60;/color&#62;
  &#60;color name=&#34;green&#34;&#62;#ff00ff00&#60;/color&#62;
  ....
</pre>
</li>
</ul>
 *
 */

public class DalnedorFEAStylusSignatureView extends ADalnedorFEASignatureView implements View.OnTouchListener, Manager.StylusViewEventListener {

	/**
	 * One pen sample: event time, position in view pixels and pressure. Velocity is interpolated
	 * like the other values, but both constructors that read events set it to 0.
	 */
	static final class TimedPoint {
		/**
		 * Timestamp of the motion event
		 */
		long time;

		/**
		 * Horizontal coordinate in pixels
		 */
		float x;

		/**
		 * Vertical coordinate in pixels
		 */
		float y;

		/**
		 * Normalized pressure value
		 */
		float pressure;

		/**
		 * Instantaneous stroke speed (currently not used)
		 */
		private float velocity;

		/**
		 * Create an Interpolated point from three TimedPoints.
		 *
		 * @param p0
		 * @param p2
		 * @param time The time of the new point
		 * @return The interpolated point
		 */
		static TimedPoint interpolate(TimedPoint p0, TimedPoint p2, TimedPoint p3, long time) {
			// Each value is interpolated on its own against the same three timestamps. With times
			// 100, 108, 116 and x values 10, 18, 30, time 104 gives the weights 0.375, 0.75 and
			// -0.125, so x = 13.5.
			double x[] = new double[3];
			double y[] = new double[3];
			double t[] = new double[3];
			double pres[] = new double[3];
			double vel[] = new double[3];

			//Set up input coordinate information
			x[0] = p0.x;
			x[1] = p2.x;
			x[2] = p3.x;
			y[0] = p0.y;
			y[1] = p2.y;
			y[2] = p3.y;
			t[0] = p0.time;
			t[1] = p2.time;
			t[2] = p3.time;
			pres[0] = p0.pressure;
			pres[1] = p2.pressure;
			pres[2] = p3.pressure;
			vel[0] = p0.velocity;
			vel[1] = p2.velocity;
			vel[2] = p3.velocity;

			//Choke on a timestamp error
			if (t[1] == t[0] || t[2] == t[1] || t[2] == t[0]) {
				// Lagrange interpolation needs distinct timestamps, so any repeated timestamp
				// returns null, and draw skips that step.
				return null;
			}
			try {
				return new TimedPoint(time,
						(float) new PolynomialFunctionLagrangeForm(t, x).value(time),
						(float) new PolynomialFunctionLagrangeForm(t, y).value(time),
						(float) new PolynomialFunctionLagrangeForm(t, pres).value(time),
						(float) new PolynomialFunctionLagrangeForm(t, vel).value(time)
				);
			} catch (Exception ex) {
				// A failure while building or evaluating the polynomials also returns null, so
				// only that one interpolated point is lost and the stroke goes on.
				ex.printStackTrace();
				return null;
			}
		}

		private TimedPoint(long t, float x, float y, float p, float v) {
			this.time = t;
			this.x = x;
			this.y = y;
			this.pressure = p;
			this.velocity = v;
		}

		/**
		 * Builds the point from the indexed historical sample batched into the event.
		 */
		TimedPoint(Manager.StylusMotionEvent event, int eventIndex) {
			this(event.getHistoricalEventTime(eventIndex), event.getHistoricalX(eventIndex), event.getHistoricalY(eventIndex), event.getHistoricalPressure(eventIndex), 0.0f);
		}

		/**
		 * Builds the point from the event's current sample, which drawFill places after all
		 * historical ones.
		 */
		TimedPoint(Manager.StylusMotionEvent event) {
			this(event.time, event.x, event.y, event.pressure, 0.0f);
		}

	}

	/**
	 * Draws strokes for the view. It keeps the last two samples (previousPoint, currentPoint)
	 * between draw calls, so a stroke spread over many motion events stays one continuous curve
	 * until drawFill resets them.
	 */
	final class PenTool {

		private DalnedorFEAStylusSignatureView owner;
		/**
		 * Used only for the single-tap dot; line segments take a gray shade worked out from
		 * pressure.
		 */
		int color = Color.BLACK;
		private int maxWidth;
		private int width;
		private int alphaPercent;
		private int radius;

		private Bitmap brushBitmap;
		private Canvas brushCanvas;
		private Paint brushPaint;
		private Bitmap strokeBitmap;
		private Canvas strokeCanvas;
		private Paint strokePaint;
		private Paint linePaint;

		TimedPoint previousPoint;
		TimedPoint currentPoint;

		/**
		 * Starts with width 20 and a gradient stop of 20 percent; changeTool sets the real width
		 * right after construction.
		 */
		private PenTool(byte _nothing) {
			this.owner = DalnedorFEAStylusSignatureView.this;
			this.linePaint = new Paint();

			configure(10, 20, 20);
		}

		public PenTool() {
			this((byte) 0);
		}

		public final void setWidth(int _width) {
			configure(maxWidth, _width, alphaPercent);
		}

		/**
		 * Recreates the brush and stroke bitmaps at width by width pixels. Bitmap.createBitmap
		 * needs a positive width, and each width change throws away the old brush.
		 */
		private void configure(int maxWidth, int width, int alphaPercent) {
			this.maxWidth = maxWidth;
			this.width = width;
			this.alphaPercent = alphaPercent;
			brushBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			brushCanvas = new Canvas(brushBitmap);
			brushPaint = new Paint();
			brushPaint.setStyle(Paint.Style.FILL);
			brushPaint.setColor(Color.BLACK);
			strokeBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokeBitmap);
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.BLACK);
		}

		/**
		 * Each element of points becomes p3 together with the two points remembered from before.
		 * lastPointUp means the final element ends the stroke.
		 */
		public final void draw(Canvas canvas, TimedPoint[] points, boolean lastPointUp) {

			for (int i = 0; i < points.length; i++) {
				TimedPoint p1 = previousPoint;
				TimedPoint p2 = currentPoint;
				TimedPoint p3 = points[i];

				boolean isLastPoint = lastPointUp && (i == (points.length - 1));

				// Curves are drawn only once two earlier points exist; the first two samples of a
				// stroke only fill previousPoint and currentPoint.
				if ((p1 != null) && (p2 != null)) {

					/*
					 * Calculate how much time to generate strokes for.  If this is the end of the
					 * stroke, include time for p3, otherwise don't and just interpolate to p2.
					 */
					long strokeTime;
					// Usually only the span from p1 to p2 is filled, and the next sample covers p2
					// to p3. At the end of a stroke the span runs all the way to p3, because no
					// later sample will cover it. With times 100, 108, 116 that is 9 steps or 17
					// steps.
					if (isLastPoint) {
						strokeTime = Math.abs(p3.time - p1.time);
					} else {
						strokeTime = Math.abs(p2.time - p1.time);
					}

					TimedPoint oldPoint = null;
					// Steps one time unit at a time, including both ends. The first valid step
					// only sets oldPoint, so a span of 8 units gives 8 segments and 8 recorded
					// points.
					for (long t = p1.time; t <= (p1.time + strokeTime); t++) {
						TimedPoint newPoint = TimedPoint.interpolate(p1, p2, p3, t);
						if (newPoint == null) {
							continue;
						}
						if (oldPoint != null) {
							//Strokes are drawn with a fixed time, so they are always well spaced in time.
							owner.addPoint(newPoint.x, newPoint.y, newPoint.time, newPoint.pressure);

							// Segment width grows with the older point's pressure: pressure 0.6 at
							// width 20 gives ceil(4.0) = 4 pixels.
							int newWidth = (int) Math.ceil(oldPoint.pressure * this.width / 3.0f);
							// Segment ends are shifted up and left by half the brush size, while
							// addPoint above records the unshifted position.
							float startX = oldPoint.x - brushBitmap.getWidth() / 2.0f;
							float startY = oldPoint.y - brushBitmap.getHeight() / 2.0f;
							float endX = newPoint.x - brushBitmap.getWidth() / 2.0f;
							float endY = newPoint.y - brushBitmap.getHeight() / 2.0f;
							linePaint.setStyle(Paint.Style.STROKE);
							linePaint.setAntiAlias(true);

							// Heavier pressure gives a darker gray. Pressure 0.2 gives 90; any
							// pressure from 0.5 up gives 0 or less, which is clamped to black.
							int c = (int) Math.ceil(150.0f - (oldPoint.pressure * 300.0f));
							if (c < 0) {
								c = 0;
							}
							linePaint.setARGB(255, c, c, c);
							linePaint.setStrokeWidth(newWidth);
							canvas.drawLine(startX, startY, endX, endY, linePaint);
						}
						oldPoint = newPoint;
					}
				} else if (isLastPoint) {
					// A stroke that ends before two earlier points exist, such as a tap, is drawn
					// as one soft dot at p3.
					float startX = p3.x - brushBitmap.getWidth() / 2.0f;
					float startY = p3.y - brushBitmap.getHeight() / 2.0f;
					int color = this.color;
					// Pressure above 1 is capped at 1; a negative pressure reaches the check below
					// and throws.
					float radius = Math.min(p3.pressure, 1.0f);
					if ((radius < 0.0f) || (radius > 1.0f)) {
						throw (new IllegalArgumentException("Radius may only take on values between 0 and 1 (inclusive)"));
					}
					float centerPx = this.width / 2.0f;
					float radiusPx = radius * (this.width / 2.0f);
					// This is a gradient stop position between 0 and 1, not pixels. With
					// alphaPercent 20 the colour stays solid up to 0.2 of the radius, then fades
					// to zero alpha at the edge.
					float focusPx = (this.alphaPercent / 100.0f) * 1.0f;
					this.radius = (int) Math.ceil(radiusPx);
					brushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					if (this.radius > 0) {
						RadialGradient gradient = new RadialGradient(centerPx, centerPx, radiusPx, new int[]{color, color, color & 0x00FFFFFF}, new float[]{0.0f, focusPx, 1.0f}, Shader.TileMode.CLAMP);
						brushPaint.setShader(gradient);
						brushCanvas.drawCircle(centerPx, centerPx, radiusPx, brushPaint);
					}
					strokePaint.setColor(color);
					strokeCanvas.drawCircle(centerPx, centerPx, centerPx, strokePaint);
					// The brush bitmap is width pixels wide and is placed half a width up and
					// left, so the dot is centred on p3.
					canvas.drawBitmap(brushBitmap, startX, startY, linePaint);
					owner.addPoint(p3.x, p3.y, p3.time, p3.pressure);
				}

				// The pair of remembered points moves forward by one after every input point,
				// whichever branch ran.
				previousPoint = currentPoint;
				currentPoint = points[i];
			}
		}
	}

	private OnStylusTouchedListener touchedListener;
	private Manager manager;
	private Bitmap bitmap;
	private Canvas canvas;

	private PenTool penTool;
	/**
	 * Holds tools by id; changeTool only ever stores one tool, under id 0.
	 */
	private SparseArray<PenTool> toolsById = new SparseArray<PenTool>();
	/**
	 * Set by the first stylus event and cleared by clearAll; getSignature returns null while it is
	 * false.
	 */
	private boolean stylusTouched = false;
	/**
	 * Recorded samples, including the zero-pressure stroke markers. addPoint appends to it under
	 * the list's lock, and getSignature hands out this same list.
	 */
	private ArrayList<DalnedorFEAData.SignaturePoint> points = new ArrayList<DalnedorFEAData.SignaturePoint>();
	private int penColor = Color.BLACK;
	/**
	 * Kept here until changeTool creates the pen tool, which then takes the value.
	 */
	private int penWidth = 20;
	private boolean resizePending = false;

	/**
	 * Becomes true once a stroke is closed, so the next stroke first records a zero-pressure
	 * lead-in point.
	 */
	private boolean strokeOpen = false;
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();

	public DalnedorFEAStylusSignatureView(Context context) {
		super(context);
		init();
	}

	public DalnedorFEAStylusSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The default pen width is the average screen density divided by 21: with xdpi and ydpi both
	 * 420 it is 20 pixels. Registering with the Manager is what routes motion events back to
	 * onStylusMotionEvent.
	 */
	public void init() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		penWidth = (int) ((metrics.xdpi + metrics.ydpi) / 2.0f / 21);
		setOnTouchListener(this);
		setBackgroundColor(0x00000000);
		manager = Manager.getInstance();
		manager.registerForStylusMotionEventNotification(this);
	}

	/**
	 * On a pending resize, fits the view's aspect ratio inside the parent. A 400 by 200 view
	 * (ratio 2) in a 1000 by 800 parent (ratio 1.25) becomes 1000 by 500. If the parent's ratio is
	 * the larger one, the view fills the parent's height instead.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (resizePending) {

			final ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				final int parentWidth = parent.getWidth();
				final int parentHeight = parent.getHeight();
				if ((parentWidth > 0) && (parentHeight > 0)) {
					final DalnedorFEAStylusSignatureView view = this;

					float w = (float) (r - l);
					float h = (float) (b - t);
					float pw = (float) parentWidth;
					float ph = (float) parentHeight;
					float srcAR = w / h;
					float dstAR = pw / ph;
					int nw, nh;
					if (dstAR > srcAR) {
						nh = (int) ph;
						nw = (int) (ph * srcAR);
					} else {
						nw = (int) pw;
						nh = (int) (pw / srcAR);
					}

					final int targetWidth = nw, targetHeight = nh;

					// The new layout params are posted, so they are applied after the current
					// layout pass rather than during it.
					post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams layoutParms = view.getLayoutParams();
							layoutParms.width = targetWidth;
							layoutParms.height = targetHeight;
							view.setLayoutParams(layoutParms);
						}
					});

				}
			}
			// Cleared even when there is no parent or it has no size yet, so each request is tried
			// only once.
			resizePending = false;
		}
		// Every layout replaces the drawing bitmap, so earlier ink is no longer shown, while the
		// recorded points remain.
		initBitmaps();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Creates the bitmap when drawing happens before any layout.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap == null) {
			initBitmaps();
		}
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Consumes every touch and only hands it to the Manager; drawing waits for the Manager's
	 * callback.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		manager.registerMotionEvent(event);
		return true;
	}

	/**
	 * Returns null unless the stylus has touched the view and the Manager has a selected device.
	 * Otherwise it wraps the live points list, puts the view height in penWidth and the view width
	 * in pointCount, and adds a generic device description extended with the stylus name and
	 * maximum pressure.
	 */
	@Override
	public final DalnedorFEAData.SignatureData getSignature() {
		if (stylusTouched) {
			DalnedorFEAData.SignatureData result = new DalnedorFEAData.SignatureData();
			result.points = getRawSignature();
			result.penWidth = getHeight();
			result.pointCount = getWidth();
			FCUtils.Device device = FCUtils.getGenericDevice(getContext());
			if (manager.isADeviceSelected()) {
				Device stylusDevice = manager.getSelectedDevice();
				if (stylusDevice != null) {
					device.pressure_levels = stylusDevice.getMaximumPressure();
					device.name += " + " + stylusDevice.getName();
					device.friendlyName += " + " + stylusDevice.getName();
					result.device = device;
					return result;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Only records the requested size. With resizeImmediate true, the next onLayout fits that size
	 * to the parent's aspect ratio.
	 */
	@Override
	public void setDimensions(int width, int height, boolean resizeImmediate) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
		} else {
			setLayoutParams(new ViewGroup.LayoutParams(width, height));
		}
		resizePending = resizeImmediate;
	}

	/**
	 * Before the first stylus event the colour is kept for changeTool; after that it goes straight
	 * to the pen tool.
	 */
	@Override
	public void setPenColor(int color) {
		if (penTool == null) {
			penColor = color;
		} else {
			penTool.color = color;
		}
	}

	/**
	 * Before the pen tool exists the width is stored for changeTool; after that a width change
	 * rebuilds the tool's brush bitmaps through configure.
	 */
	@Override
	public void setPenWidth(int width) {
		if (penTool == null) {
			penWidth = width;
		} else {
			penTool.setWidth(width);
		}
	}

	@Override
	public void setFingerIsEnabled(boolean fingerEnabled) {
	}

	private void addPoint(float x, float y, long time, float pressure) {
		DalnedorFEAData.SignaturePoint point = new DalnedorFEAData.SignaturePoint(x, y, time, pressure);
		// Locks the list because getSignature hands it out, and isOutOfBounds and isInconsistent
		// iterate it under the same lock.
		synchronized (points) {
			points.add(point);
		}
	}

	/**
	 * changeTool must run first, because penTool is used for every handled action;
	 * onStylusMotionEvent keeps that order.
	 */
	protected boolean drawFill(Manager.StylusMotionEvent event) {
		int historySize = event.getHistorySize();
		// One slot per historical sample plus the current sample last, so the samples stay in time
		// order.
		TimedPoint[] historical = new TimedPoint[historySize + 1];
		for (int i = 0; i < historySize; i++) {
			historical[i] = new TimedPoint(event, i);
		}
		historical[historySize] = new TimedPoint(event);
		switch (event.type) {
			case  MotionEvent.ACTION_DOWN:
			case  MotionEvent.ACTION_MOVE:
				if (strokeOpen) {
					TimedPoint first = historical[0];
					// The lead-in point has zero pressure and sits one time unit before the
					// stroke's first sample, marking pen-down in the recorded data.
					addPoint(first.x, first.y, first.time - 1, 0.0f);
					strokeOpen = false;
				}
				penTool.draw(canvas, historical, false);
				invalidate();
				break;
			case  MotionEvent.ACTION_UP:
				// Only pen-up draws the final batch with lastPointUp true; a cancel draws nothing
				// and just closes the stroke.
				penTool.draw(canvas, historical, true);
				// falls through: a finished stroke is closed like a cancelled one
			case  MotionEvent.ACTION_CANCEL:
				// Clearing the remembered points stops the next stroke from being interpolated
				// from this one's samples.
				penTool.previousPoint = null;
				penTool.currentPoint = null;
				TimedPoint last = historical[historical.length - 1];
				// Two zero-pressure points follow the last sample, one and two time units later
				// and one and two pixels off on each axis, marking pen-up. isOutOfBounds skips
				// them because their pressure is 0.
				addPoint(last.x + 1, last.y + 1, last.time + 1, 0.0f);
				addPoint(last.x + 2, last.y + 2, last.time + 2, 0.0f);
				strokeOpen = true;
				invalidate();
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Creates the single pen tool on first use and copies in the colour and width stored by the
	 * setters; later calls change nothing.
	 */
	protected void changeTool(Manager.StylusMotionEvent event) {
		if (penTool == null) {
			penTool = new PenTool();
			penTool.color = penColor;
			penTool.setWidth(penWidth);
			toolsById.put(0, penTool);
		}
	}

	protected void initBitmaps() {
		initBitmaps(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * Sizes of zero or less become 1 because Bitmap.createBitmap rejects them; this happens before
	 * the view has been laid out.
	 */
	protected void initBitmaps(int w, int h) {
		if (w <= 0) {
			w = 1;
		}
		if (h <= 0) {
			h = 1;
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	/**
	 * Resetting stylusTouched makes the next stylus event call the touched listener again.
	 */
	@Override
	public void clearAll() {
		stylusTouched = false;
		initBitmaps();
		points.clear();
	}

	@Override
	public boolean isEmpty() {
		// Marker points count too, so any closed stroke makes the view non-empty.
		return (points.size() == 0);
	}

	/**
	 * Checks only points with pressure, against the width and height that getSignature stored;
	 * returns false when getSignature gives null.
	 */
	@Override
	public boolean isOutOfBounds() {
		DalnedorFEAData.SignatureData data = getSignature();
		if (data != null) {
			synchronized (data.points) {
				for (DalnedorFEAData.SignaturePoint pt : data.points) {
					if ((pt.pressure > 0) && ((pt.posX < 0) || (pt.posX > data.pointCount) || (pt.posY < 0) || (pt.posY > data.penWidth))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns false as soon as more than 40 pressured points are found. Forty or fewer, or no
	 * signature from getSignature, counts as inconsistent.
	 */
	@Override
	public boolean isInconsistent() {
		int validPoints = 0;
		DalnedorFEAData.SignatureData data = getSignature();
		if (data != null) {
			synchronized (data.points) {
				for (DalnedorFEAData.SignaturePoint pt : data.points) {
					if (pt.pressure > 0) {
						validPoints++;
						if (validPoints > 40) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	protected final ArrayList<DalnedorFEAData.SignaturePoint> getRawSignature() {
		return points;
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {
		// Passing null to the Manager stops further callbacks to this view before the bitmap is
		// released.
		manager.registerForStylusMotionEventNotification(null);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public void setOnStylusTouchedListener(OnStylusTouchedListener l) {
		touchedListener = (l);
	}

	@Override
	public boolean isStylusTouched() {
		return stylusTouched;
	}

	/**
	 * The listener fires only on the first event after construction or clearAll. The tool is then
	 * ensured before drawing, which drawFill relies on.
	 */
	@Override
	public void onStylusMotionEvent(Manager.StylusMotionEvent event) {
		if (!stylusTouched) {
			if (touchedListener != null) {
				touchedListener.onStylusTouched();
			}
		}
		stylusTouched = true;
		changeTool(event);
		drawFill(event);
	}

}
