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

import java.util.ArrayList;

/**
 * Signature Pad custom view
 */
public class DalnedorFEASignatureView extends ADalnedorFEASignatureView implements
		View.OnHoverListener,
		View.OnTouchListener {

    /** Stylus event listener */
    private OnStylusTouchedListener stylusListener;

    /** Drawing canvas */
    private Canvas canvas;
    /** Drawing bitmap */
    private Bitmap bitmap;

    /** Brush to draw pen strokes */
    private Brush currentTool;
    /** A set of brushes */
    private SparseArray<Brush> tools = new SparseArray<Brush>();

    /** Signature status */
    private boolean hasStrokes = false;

    /** Flag indicating whether the finger is enabled for pen strokes */
    private boolean fingerEnabled = false;

    /** Collected points of this signature */
    private ArrayList<DalnedorFEAData.SignaturePoint> points = new ArrayList<DalnedorFEAData.SignaturePoint>();

    /** The derived color of the 'pen' */
    private int penColor = Color.BLACK;
    /** The derived width of the 'pen' */
    private int penWidth = 20;

    /** Flag indicating whether the view should be fitted into its parent,
     *  keeping its aspect ratio, on the next layout pass.
     */
    private boolean fitToParent = false;

    /** Flag indicating a finger stroke has ended, and a zero-pressure point
     *  should be recorded before the first point of the next stroke. */
    private boolean strokeStartPending = false;

    /** The reused drawing paint of the signature */
    private Paint paint = new Paint();

    /** A blank translation, scaling and rotation transformation matrix for
	    the inner representation of the signature*/
    private Matrix matrix = new Matrix();

	/** Creates a new signature view.
     * @param pContext The application's context:
     * Activity, Application object or Service object */
    public DalnedorFEASignatureView(Context pContext) {
        super(pContext);

        // Initialize the view
        init(Boolean.FALSE);
    }

	/** Creates a new signature view.
     * @param pContext The application's context:
     * Activity, Application object or Service object
     * @param pAttrs	Set of attributes: from a Context, in section R.attr */
    public DalnedorFEASignatureView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);

        // Initialize the view
        init(Boolean.FALSE);
    }

	/** Creates a new signature view.
     * @param pContext The application's context:
     * Activity, Application object or Service object
     * @param pEnableFinger Flag indicating whether the finger
	 *                      input should be accepted.  */
    public DalnedorFEASignatureView(Context pContext, Boolean pEnableFinger) {
        super(pContext);

        // Initialize the view
        init(pEnableFinger);
    }

    /** Initialized and sets up the view */
    public void init(Boolean pEnableFinger) {
        // Try to guess a good pen width
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Averages the horizontal and vertical density and divides by 21, so a 420 dpi screen
        // gives a 20 pixel pen.
        penWidth = (int) ((dm.xdpi+dm.ydpi)/2/21);

        // Init
        setOnTouchListener(this);
        setOnHoverListener(this);

        // Setup the transparent background
        setBackgroundColor(Color.TRANSPARENT);

        // Finger input is accepted on unsupported devices or when requested
        setFingerIsEnabled(
                (!FCUtils.isDeviceSupported())
                || pEnableFinger);
    }

	/**{@inheritDoc} */
    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // we only want to apply this just after a call to 'setDimensions'
        if (fitToParent) {
            // fiddle with the provided sizeset for the layout params
            View parent = (ViewGroup) (getParent());
            if (parent != null) {
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();

                if (parentWidth > 0 && parentHeight > 0) {
                    // fit into the parent, keeping the current aspect ratio
                    float aspectRatio = (float) (right - left) / (bottom - top);
                    // When the parent is relatively wider than the view, the height limits the
                    // fit; otherwise the width does. A 400x200 view in a 1000x300 parent becomes
                    // 600x300.
                    if ((float) parentWidth / parentHeight > aspectRatio) {
                        parentWidth = (int) (parentHeight * aspectRatio);
                    } else {
                        parentHeight = (int) (parentWidth / aspectRatio);
                    }

                    final int newWidth = parentWidth;
                    final int newHeight = parentHeight;
                    // Posted rather than applied now, because setting layout params during a
                    // layout pass would request another layout from inside this one.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams params = getLayoutParams();
                            params.width = newWidth;
                            params.height = newHeight;
                            setLayoutParams(params);
                        }
                    });
                }
            }

            // Cleared after one attempt, so a parent with no size yet is not retried on later
            // passes.
            fitToParent = false;
        }

        // Re-Initialize the view when its size changes, keeping the drawn strokes
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            Bitmap previous = bitmap;
            initBitmaps();
            if (previous != null && !previous.isRecycled()) {
                canvas.drawBitmap(previous, 0, 0, null);
            }
        }
    }

	/**{@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	/**{@inheritDoc} */
    @Override
    public void onDraw(Canvas pCanvas) {
        if (bitmap == null) initBitmaps();

        // Redraw the previously-drawn marks
        pCanvas.drawBitmap(bitmap, matrix, paint);
    }

    /** {@inheritDoc} */
    @Override
	public boolean onTouch(View v, MotionEvent e) {
        // Non-stylus input is ignored unless the finger is enabled
		if (e.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && !fingerEnabled) {
			// fingerEnabled is always false here, so this returns true only once a stroke exists;
			// before that, finger events are passed on unconsumed.
			if (hasStrokes || fingerEnabled) {
                return true;
            } else {
                return false;
            }
		}

		// Notify on sign-start
		if (!hasStrokes) {
			if (null != stylusListener) {
				stylusListener.onStylusTouched();
			}
		}

		// We're drawing.
		hasStrokes = true;
		// Must run before drawFill, which dereferences currentTool on every stroke action.
		changeTool(e);

		// Update the bitmap
		boolean handled = false;

		// Draw
		handled |= drawFill(e);

		return handled;
	}

    /** {@inheritDoc} */
	@Override
	public void setFingerIsEnabled(boolean b) {
        fingerEnabled = b;
	}

    /** {@inheritDoc} */
	@Override
	public final DalnedorFEAData.SignatureData getSignature() {
		if (hasStrokes == false) {
			return null;
		}

        DalnedorFEAData.SignatureData signature = new DalnedorFEAData.SignatureData();
		synchronized (points) {
			signature.points = new ArrayList<DalnedorFEAData.SignaturePoint>(getRawSignature());
		}

        // The signature's penWidth field carries the view height and pointCount carries the view
        // width; isOutOfBounds reads them back as the Y and X limits, so the two must stay in
        // step.
        signature.penWidth = getHeight();
        signature.pointCount = getWidth();

        if (FCUtils.isDeviceSupported()) {
			signature.device = FCUtils.getDevice();
		} else {
			signature.device = FCUtils.getGenericDevice(getContext());
		}

        return signature;
	}

    /** {@inheritDoc} */
	@Override
	public void setDimensions(final int width, final int height, final boolean fitToParent) {
        // apply the requested pixel dimensions
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // update the layout params directly
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        } else {
            // create them new
            params = new ViewGroup.LayoutParams(width, height);
            setLayoutParams(params);
        }

        // initiate the transformation sequence
        this.fitToParent = fitToParent;
	}

    /** {@inheritDoc} */
	@Override
	public boolean onHover(View v, MotionEvent event) {
		// Hover samples are recorded only after the first stroke, always with zero weight, so the
		// stream shows the pen lifted between strokes.
		if (hasStrokes) {
            // Collect data
            MotionPoint[] mp = MotionPoint.fromEvent(event, fingerEnabled);
            for (int i = 0; i < mp.length; i++) {
                DalnedorFEAData.SignaturePoint p = new DalnedorFEAData.SignaturePoint(
						mp[i].x, mp[i].y, mp[i].time,
						0.0f);
                // Writers lock on the point list, and isOutOfBounds and isInconsistent lock on the
                // same list while reading it.
                synchronized (points) {
                    points.add(p);
                }
            }
        }
        return true;
	}

    /** {@inheritDoc} */
	@Override
	public void setPenColor(int color) {
        // Record if it's too early
        if (currentTool == null) {
            // With no brush chosen yet, the value is kept and applied to each brush created later
            // in changeTool.
            this.penColor = color;
            return;
        }

        // Set the new current pen color
        currentTool.color = color;
	}

    /** {@inheritDoc} */
	@Override
	public void setPenWidth(int width) {
        // Record if it's too early
        if (currentTool == null) {
            this.penWidth = width;
            return;
        }

        // Set the new current pen width
        currentTool.setDiameter(width);
	}

	/** Internal: Append a normalized point to the signature
     * @param x The value on the X axis
     * @param y The value on the Y axis
     * @param time The value on the time axis
     * @param weight The weight of (the pen at) the point
     * */
    private void addPoint(float x, float y, long time, float weight) {
        DalnedorFEAData.SignaturePoint p = new DalnedorFEAData.SignaturePoint(x, y, time, weight);
        synchronized (points) {
			points.add(p);
		}
    }

    /** Draws new contact material to the signature
     * @param e The input that launched the action
     * @return Whether the input resulted in any change
     * @see {@link Brush}
     */
	protected boolean drawFill(MotionEvent e) {
        MotionPoint[] mp = MotionPoint.fromEvent(e, fingerEnabled);
        for (int i = 0; i < mp.length; i++) {
            // Collect data
            float contactWidth = fingerEnabled? 0.8f: mp[i].pressure;
            addPoint(mp[i].x, mp[i].y, mp[i].time, contactWidth);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                // Draws the final samples before lastPoint is cleared, so the next stroke does not
                // join onto this one.
                currentTool.draw(canvas, mp, fingerEnabled);
                currentTool.lastPoint = null;

                // with finger input, close the stroke with two zero-pressure points
                if (fingerEnabled) {
                    MotionPoint lastPoint = mp[mp.length-1];

                    // Two points one and two pixels and milliseconds past the last sample, with
                    // zero weight, mark the end of a finger stroke in the recorded data.
                    addPoint(lastPoint.x + 1, lastPoint.y + 1, lastPoint.time + 1, 0.0f);
                    addPoint(lastPoint.x + 2, lastPoint.y + 2, lastPoint.time + 2, 0.0f);

                    // the next stroke needs a leading zero-pressure point
                    strokeStartPending = true;
                }

                invalidate();
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture draws nothing more, but its samples are already recorded
                // above.
                currentTool.lastPoint = null;

                // with finger input, close the stroke with two zero-pressure points
                if (fingerEnabled) {
                    MotionPoint lastPoint = mp[mp.length-1];
                    addPoint(lastPoint.x + 1, lastPoint.y + 1, lastPoint.time + 1, 0.0f);
                    addPoint(lastPoint.x + 2, lastPoint.y + 2, lastPoint.time + 2, 0.0f);

                    // the next stroke needs a leading zero-pressure point
                    strokeStartPending = true;
                }

                invalidate();
                return true;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // open a new finger stroke with a zero-pressure point
                if (strokeStartPending) {
                    MotionPoint firstPoint = mp[0];
                    // Backdated by one millisecond so the zero-weight opener sorts just before the
                    // first real point of the new stroke.
                    addPoint(firstPoint.x, firstPoint.y, firstPoint.time - 1, 0.0f);

                    strokeStartPending = false;
                }

                currentTool.draw(canvas, mp, fingerEnabled);

				invalidate();
                return true;

            default:
                return false;
        }
    }

    /** Retrieves a brush
     * @param e The input that launched the action
	 */
	protected void changeTool(MotionEvent e) {
		// The key joins the device id with the tool type shifted 8 bits left, so each device and
		// tool pair keeps its own brush; device ids of 256 or more overlap the tool type bits.
		int toolMask = ((e.getDeviceId()) | (e.getToolType(0) << 8));

		currentTool = tools.get(toolMask);
		if (currentTool == null) {
			currentTool = new Brush();
            currentTool.color = penColor;
            currentTool.setDiameter(penWidth);
			tools.put(toolMask, currentTool);
		}
	}

    /** Sets up the surface and inner bitmap that we draw on. */
    protected void initBitmaps() {
		initBitmaps(getWidth(), getHeight());
		invalidate();
	}

    /** Sets up the surface and inner bitmap that we draw on.
     * @param width The specified width of the selection view
     * @param height The specified height of the selection view
     * */
    protected void initBitmaps(int width, int height) {
		bitmap = Bitmap.createBitmap(
				width<=0? 1: width,
                height<=0? 1: height,
                Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	/** {@inheritDoc} */
	@Override
	public void clearAll() {
		hasStrokes = false;
		initBitmaps();

		// The point list is cleared without taking its lock, unlike the writers.
		points.clear();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEmpty() {
		// Counts every recorded point, including zero-weight hover and closer points.
		return points.size() == 0;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isOutOfBounds() {
		DalnedorFEAData.SignatureData sig = getSignature();
		if (sig != null) {
			synchronized (sig.points) {
				for (DalnedorFEAData.SignaturePoint pt : sig.points) {
					// Only points with positive pressure count; hover samples and the
					// zero-pressure stroke closers may lie outside the view without making the
					// signature out of bounds.
					if (pt.pressure > 0 && (pt.posX < 0 || pt.posX > sig.pointCount ||
							pt.posY < 0 || pt.posY > sig.penWidth)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isInconsistent() {
 		int points = 0;

		DalnedorFEAData.SignatureData sig = getSignature();
		if (sig != null) {
			synchronized (sig.points) {
				for (DalnedorFEAData.SignaturePoint pt : sig.points) {
					if (pt.pressure > 0) {
						// spare the calculations
						if (++points > 40) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

    /** {@inheritDoc} */
	@Override
	protected final ArrayList<DalnedorFEAData.SignaturePoint> getRawSignature() {
		return points;
	}

    /** {@inheritDoc} */
    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /** {@inheritDoc} */
	@Override
	public void destroy() {
		if (bitmap != null) bitmap.recycle();
	}

	@Override
	public void setOnStylusTouchedListener(OnStylusTouchedListener l) {
		stylusListener = l;
	}

	@Override
	public boolean isStylusTouched() {
		return hasStrokes;
	}

	/** Stamp brush that draws the strokes of one input tool. */
	final class Brush {
        /** An offscreen context object that is used for drawing a
		 * reusable bitmap of the brush stamp and alters this bitmap for different brush settings.
		 */
		private Canvas fillCanvas, strokeCanvas;

		/** The Paint object which is used onto the offscreen bitmap. */
		private Paint fillPaint, drawPaint, strokePaint;

		/** Bitmap which is used as a brush stamp. */
		private Bitmap fillBitmap, strokeBitmap;

		/**
		 * Stores the radius of the last fill point. This value is used to calculate the onscreen
		 * range of the
		 * active stroke.
		 */
        private int radiusPixels;

		/** Holds the diameter of the brush for dot and line strokes. */
		private int diameter;

		/** Holds the step of the brush, in percent of the dab diameter. */
		private int stepPercent;

		/** Holds the hardness of the brush, in percent. */
		private int hardness;

		/** Holds the color of the brush. */
		int color;

		/** Default opaque black color */
        private final int COLOR_OPAQUE = 0xff000000;

        /** Keeps the last point of stroke, used for drawing more smooth curves */
        MotionPoint lastPoint;
        
        private DalnedorFEASignatureView owner;
        
        public Brush() {
        	owner = DalnedorFEASignatureView.this;
        	color = COLOR_OPAQUE;
        	drawPaint = new Paint();
        	// Step 10 percent, diameter 20 pixels, hardness 20 percent until a diameter is set.
        	configure(10, 20, 20);
		}

		public final void setDiameter(int diameter) {
			// Rebuilds both stamp bitmaps, so the diameter must be positive for the bitmaps to be
			// created.
			this.configure(this.stepPercent, diameter, this.hardness);
		}

        /** Setup the brush instance with provided parameters */
        private void configure(int stepPercent, int diameter, int hardness) {
			this.stepPercent = stepPercent;
			this.diameter = diameter;
			this.hardness = hardness;

			// Setup the directly-manipulatable bitmap and canvas and paint
			fillBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
			fillCanvas = new Canvas(fillBitmap);

			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(COLOR_OPAQUE);



			strokeBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokeBitmap);

			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(COLOR_OPAQUE);
		}


        /** Draws a set of point directly to the attached surface
         * @param surface The direct drawing surface for showing the results
         * @param mp The array of motion, touch or click event
         * @param fingerEnabled True if finger is enabled
         */
		public final void draw(Canvas surface, MotionPoint[] mp, boolean fingerEnabled) {
            // Draw correct interpolation between previous and current point in motion events stream
            if (lastPoint != null) {
                // Joins this batch onto the previous batch of the same stroke; lastPoint is null
                // only at the start of a stroke.
                drawSegment(surface, lastPoint, mp[0], fingerEnabled);
            }

            // Draw all the motion stream - interpolate each of two point in surface
            for (int i = 1; i < mp.length; i++) {
                drawSegment(surface, mp[i-1], mp[i], fingerEnabled);
            }

            // Store the last motion event in the array
            lastPoint = mp[mp.length-1];
		}

        /** Draws the (infinitesimal) points between the given start and (2D)
         * pressure-influenced cursor location
         * @param surface The direct drawing surface for showing the results
         * @param start The first point to interpolate
         * @param end The second point to interpolate
         * @param fingerEnabled True if finger is enabled
         * */
        private void drawSegment(Canvas surface, MotionPoint start, MotionPoint end, boolean fingerEnabled) {
            // Length of the segment to cover with dabs
            float radiusDelta = MotionPoint.distance(start, end);
            float currentDistance = 0;

            // Draw the interpolated points
            do {
                // A single dab is to be painted
                // A zero-length segment draws one dab at the start point instead of dividing by
                // zero.
                float invRadiusDelta = radiusDelta != 0 ? currentDistance/ radiusDelta : 0;
                MotionPoint thisStep = MotionPoint.interpolate(start, end, invRadiusDelta, fingerEnabled);

                drawDab(surface, thisStep);

                // Next distance step
                // A zero-pressure dab has no radius, so the step is taken as for a one-pixel radius.
                currentDistance += Math.max(radiusPixels, 1) * 2 * this.stepPercent / 100.0;
            } while (currentDistance < radiusDelta);
        }

        /** Draws a single dab.
         * @param surface The direct drawing surface for showing the results
         * @param mp The MotionEvent to draw
         * */
		private void drawDab(Canvas surface, MotionPoint mp) {
			// Dab a brush stamp
			float x = mp.x - (fillBitmap.getWidth() / 2.0f);
			float y = mp.y - (fillBitmap.getHeight() / 2.0f);

			// Pressure above 1 is clamped here; a negative pressure would make buildGradient
			// throw.
			buildGradient(color, Math.min(mp.pressure, 1));

            // Stamp the brush bitmap onto the surface
            surface.drawBitmap(fillBitmap, x, y, drawPaint);
        }

        /** Generates an optimized gradient for the current pressure level and current configuration
         * @param mainColor The color to build the asymptotic effect from
         * @param relativePressure The relative size of the gradient refined by the pressure
         */
		private void buildGradient(int mainColor, float relativePressure) {
			if (relativePressure < 0 || relativePressure > 1) {
				throw new IllegalArgumentException("Radius may only take on values between 0 and 1 (inclusive)");
			}

			float radius = (this.diameter / 2.0f) * relativePressure;
			float center = (this.diameter / 2.0f);

			// The hardness sets where the solid color starts fading out
            float cutoff = hardness / 100f;

			// Rounded up, so any positive pressure yields at least a one-pixel radius for dab
			// spacing.
			radiusPixels = (int) Math.ceil(radius); 

			// The stamp is cleared before every dab, because each dab rebuilds it for its own
			// pressure.
			fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			if (radiusPixels > 0) {
				Shader shader = new RadialGradient(
						center, center, radius,
                        new int[]{mainColor, mainColor,	mainColor & 0xFFFFFF},
                        new float[]{0.0f, cutoff, 1.0f}, Shader.TileMode.CLAMP);
				fillPaint.setShader(shader);

				fillCanvas.drawCircle(
						center, center,
						radius, fillPaint);
			}

			strokePaint.setColor(mainColor);
			strokeCanvas.drawCircle(center, center, center, strokePaint);
		}
	}

    /**
     * Mini-class representing a single motion point of the touch, click or motion event.
     */
    static final class MotionPoint {
        /** The event time */
        long time;
        /** The location of the point */
        float x, y;
        /** Relative value 0 to 1 of the diameter size (radius) of the drawn dab based on the current pressure. */
        float pressure;
        /** The size of the touch area */
        private float size;

        /**
         * Makes an array of points based on up to one batched event.
         *
         * @param event One-point motion event, maybe containing with multiple phases in the MotionEvent history.
         * @param forceTouch True if the pressure should be a fixed value, default to 0.8f
         */
        static MotionPoint[] fromEvent(MotionEvent event, boolean forceTouch) {
            // Number of points in an event
            int numPoint = event.getHistorySize();
            // One slot per historical sample plus one for the current sample, so the array is
            // never empty.
            MotionPoint motionPoints[] = new MotionPoint[numPoint+1];
            for (int i = 0; i < numPoint; i++) {
                motionPoints[i] = new MotionPoint(event, i, forceTouch);
            }
            motionPoints[numPoint] = new MotionPoint(event, forceTouch);
            return motionPoints;
        }

        /** Interpolates two points into a new location
         * @param start The start point
         * @param end The end point
         * @param fraction The interpolation fraction, between 0 and 1 inclusive
         * @param forceTouch True if the pressure should be a fixed value, default to 0.8f
         * @return The new point in the curve
         */
        static MotionPoint interpolate(MotionPoint start, MotionPoint end, float fraction, boolean forceTouch) {
            // Uses float arithmetic to blend the times, so very large timestamps may lose
            // precision.
            long time = (long) (start.time + (end.time - (float) start.time) * fraction);
            float x = start.x + (end.x - start.x) * fraction;
            float y = start.y + (end.y - start.y) * fraction;
            float pressure = start.pressure + (end.pressure - start.pressure) * fraction;
            float size = start.size + (end.size - start.size) * fraction;
            return new MotionPoint(time, x, y, pressure, size, forceTouch);
        }

        /** Returns the distance between two points
         * @param start The start point
         * @param end The end point
         * @return The distance
         */
        static float distance(MotionPoint start, MotionPoint end) {
            return (float) Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
        }

        /**
         * Directly constructor with all parameters
		 *
         * @param time The time stamp
         * @param x The x location
         * @param y The y location
         * @param pressure The pressure
         * @param size The size of the touch area
         * @param forceTouch True if the pressure should be a fixed value, default to 0.8f
         */
        private MotionPoint(long time, float x, float y, float pressure, float size, boolean forceTouch) {
            this.time = time;
            this.x = x;
            this.y = y;
            // The fixed pressure 0.8 replaces the reported pressure whenever forceTouch is set,
            // including on interpolated points.
            this.pressure = forceTouch? 0.8f: pressure;
            this.size = size;
        }

        /**
         * Constructor using the history of touches.
		 *
         * @param event The motion event containing the history
         * @param i The index in the event history
         */
        private MotionPoint(MotionEvent event, int i, boolean forceTouch) {
            this(event.getHistoricalEventTime(i),
                 event.getHistoricalX(i),
                 event.getHistoricalY(i),
                 event.getHistoricalPressure(i),
                 event.getHistoricalSize(i),
                 forceTouch);
        }

        /**
         * Constructor for the current touch.
		 *
         * @param event The motion event
         */
        private MotionPoint(MotionEvent event, boolean forceTouch) {
            this(event.getEventTime(),
                 event.getX(),
                 event.getY(),
                 event.getPressure(),
                 event.getSize(),
                forceTouch);
        }
    }
}
