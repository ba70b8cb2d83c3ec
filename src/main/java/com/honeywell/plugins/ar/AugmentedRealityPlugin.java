/*
 * Draws numbered outlines over each barcode decoded in the camera view and lets the user pick one
 * by tapping inside its outline or by saying its number. onDecode maps each result's four corners
 * from image coordinates to view coordinates, gives it a number that stays the same for the same
 * data and symbology, and swaps the new list in for onDraw, which keeps redrawing itself. A tap,
 * or a recognized spoken digit that matches a frame number, marks that frame selected, calls
 * finish and hands that single result to each registered listener. Speech input comes from Ears,
 * and spoken replies come from a TextToSpeech engine; enableSpeech creates both.
 */
package com.honeywell.plugins.ar;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.CanvasIcon;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class AugmentedRealityPlugin extends DecodeBasePlugin implements EarsEventListener, TextToSpeech.OnInitListener {

    private Context appContext;

    private Paint paintFrame;
    private Paint paintText;
    private Paint paintSelected;

    private int viewWidth;
    private int viewHeight;

    private ArrayList<ARFrame> arFrames;
    /**
     * Once true, onDraw draws only selected frames and further taps are ignored; only onStart and
     * onDecodeFailed set it back to false.
     */
    private boolean touched;
    private boolean speechEnabled;
    /**
     * Set by the Ears speech start and end callbacks and drawn centred at the bottom of the view
     * while it is not the empty literal.
     */
    private String speechOverlay;
    private CanvasIcon touchIcon;
    private CanvasIcon speakIcon;

    private Hashtable<String, String> frameNumHashTable; // Used for creating an assigning recurring frame numbers.
    private int iFailures; // Counts failed decodes; the frames are cleared after several in a row.

    private Ears ears;
    private TextToSpeech mouth;

    /**
     * Passing true here creates Ears and the TextToSpeech engine through enableSpeech; onStart
     * passes the current flag, which is then already true, so nothing more is created.
     */
    public AugmentedRealityPlugin(Context appContext, Boolean speechEnabled) {
        super(appContext);

        this.appContext = appContext;

        // Intialize Paint objects for ui elements.
        this.paintFrame = new Paint();
        this.paintFrame.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paintFrame.setColor(Color.argb(255, 238, 49, 36));
        this.paintFrame.setStrokeWidth(4);
        this.paintFrame.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));

        this.paintText = new Paint();
        this.paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paintText.setColor(Color.argb(255, 238, 49, 36));
        this.paintText.setStrokeWidth(4);
        this.paintText.setTextSize(60);

        this.paintSelected = new Paint();
        this.paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paintSelected.setColor(Color.YELLOW);
        this.paintSelected.setStrokeWidth(1);
        this.paintSelected.setAlpha(100); // Semi-transparent.

        this.speechEnabled = false;
        enableSpeech(speechEnabled);
        this.touchIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(appContext, "hsm_touch"));
        this.speakIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(appContext, "hsm_speak"));
    }

    /**
     * Acts only when the requested state differs from the current flag. Enabling builds a new Ears
     * (only when Ears.IsAvailable passes) and a new TextToSpeech. Disabling stops listening but
     * keeps both objects, so a later enable builds them again.
     */
    public void enableSpeech(Boolean enableSpeech)
    {
        if (enableSpeech && !speechEnabled)
        {
            if (Ears.IsAvailable(appContext))
            {
                ears = new Ears(appContext);
                ears.enableListenBeep(false);
                ears.setOnEarsEventListener(this);
            }
            // The engine is created even when Ears is unavailable; onInit sets its language once
            // the engine reports in.
            mouth = new TextToSpeech(appContext, this);
            speechEnabled = true;
        }
        else if (!enableSpeech && speechEnabled)
        {
            if (ears != null) ears.stopListening();
            speechEnabled = false;
        }
    }

    public Boolean isSpeechEnabled() {
        return this.speechEnabled;
    }

    @Override
    public void setAccentColor(int color) {
        // The outline and label colours follow the accent colour, while the yellow selection fill
        // keeps its own colour.
        super.setAccentColor(color);
        paintFrame.setColor(color);
        paintText.setColor(color);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // State is reset on each start, so frame numbering starts again at 1 and earlier
        // selections are forgotten.
        this.frameNumHashTable = new Hashtable<>();
        this.arFrames = new ArrayList<>();
        this.touched = false;
        this.speechOverlay = "";
        this.iFailures = 0;

        // With the flag already true from the constructor this call does nothing, so ears is
        // created by the constructor or an earlier enableSpeech(true) call.
        enableSpeech(speechEnabled);
        if (ears != null)
        {
            ears.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.ears != null) {
            this.ears.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.ears != null) this.ears.dispose();
        if (this.mouth != null) this.mouth.shutdown();
    }

    @Override
    protected void onDecode(HSMDecodeResult[] hsmDecodeResults) {

        try {
            super.onDecode(hsmDecodeResults);

            // Create array for drawing frames.
            ArrayList<ARFrame> frames = new ArrayList<>();

            for (HSMDecodeResult result: hsmDecodeResults) {

                // Get decode bounds (how big the image was when it decoded).
                BarcodeBounds bounds = result.getBarcodeBounds();
                int imgWidth = bounds.getOriginalImageWidth();
                int imgHeight = bounds.getOriginalImageHeight();

                // Get screen rotation to understand how the raw frame (image) maps to the screen/view.
                int rotation = SwiftPluginHelper.getScreenRotation(appContext);

                // Convert raw image coordinates from barcode bounds to screen/view coordinates.
                Point tl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point tr = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point bl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);
                Point br = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), viewWidth, viewHeight, imgWidth, imgHeight, rotation);

                // The number depends only on the barcode's data and symbology, not on its
                // position, so a symbol keeps its label as it moves.
                int assignedNum = AssignFrameNumber(result);
                ARFrame frame = new ARFrame(result, tl, tr, bl, br, assignedNum);
                frames.add(frame);
            }

            // Switch new frames with current frames for 'view' update.
            this.arFrames = frames;
        }catch (Exception e)
        {
            // Any exception drops the whole batch, and the previous frames stay on screen.
            HSMLog.e(e);
        }
    }

    @Override
    protected void onDecodeFailed() {
        super.onDecodeFailed();
        this.touched = false;

        // After x number of failed decodes, refresh the frames.
        iFailures += 1;
        if (iFailures > 5) {
            this.arFrames = new ArrayList<>();
            iFailures = 0;
        }
    }

    @Override
    protected void onImage(byte[] data, int width, int height) {
        super.onImage(data, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustGUIScalars(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw relatively static elements.
        try {

            // The size is refreshed on every pass, so the next onDecode maps corners against the
            // current view size.
            adjustGUIScalars(getWidth(), getHeight());

            // Both icons sit at the top left. The speak icon starts 25 px after the touch icon's
            // width, which leaves a 10 px gap from the touch icon's 15 px left margin.
            this.touchIcon.Draw(canvas, 15, 15, this.paintSelected);
            if (speechEnabled) this.speakIcon.Draw(canvas, this.touchIcon.getWidth() + 25, 15, this.paintSelected);

            if (this.speechOverlay != "") {
                float width = this.paintText.measureText(this.speechOverlay);
                canvas.drawText(this.speechOverlay, getWidth() / 2 - width / 2, getHeight() - 20, this.paintText);
            }

            // Loop through and draw any tracked frames.
            for (ARFrame f : this.arFrames) {

                // The translucent fill is drawn before the outline so that the outline and label
                // appear on top of it.
                if (f.selected) {
                    Path sPath = new Path();
                    sPath.moveTo(f.tl.x, f.tl.y); // Top-Left
                    sPath.lineTo(f.tr.x, f.tr.y); // Top-Right
                    sPath.lineTo(f.br.x, f.br.y); // Bottom-Right
                    sPath.lineTo(f.bl.x, f.bl.y); // Bottom-Left
                    sPath.lineTo(f.tl.x, f.tl.y); // Top-Left
                    canvas.drawPath(sPath, paintSelected);
                }

                // If touched already, skip the other frames.
                if (!touched || f.selected) {
                    canvas.drawLine(f.tl.x, f.tl.y, f.tr.x, f.tr.y, paintFrame);
                    canvas.drawLine(f.tr.x, f.tr.y, f.br.x, f.br.y, paintFrame);
                    canvas.drawLine(f.br.x, f.br.y, f.bl.x, f.bl.y, paintFrame);
                    canvas.drawLine(f.bl.x, f.bl.y, f.tl.x, f.tl.y, paintFrame);

                    Point c = f.GetCentroid(); // get the center of the frame.
                    String lbl = String.valueOf(f.number);
                    float width = this.paintText.measureText(lbl);
                    // Text is drawn from its baseline, so the label is centred horizontally on the
                    // centroid and sits just above it vertically.
                    canvas.drawText(lbl, c.x - width / 2.0f, c.y, paintText);
                }
            }
        }catch (Exception e)
        {
            HSMLog.e(e);
        }
        // Requesting another draw at the end of every pass keeps the overlay redrawing
        // continuously.
        invalidate(); // loop...
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Only the first press after the frames appear can select a frame. Raw coordinates minus
        // the view's window offset give view-relative points that can be compared with the frame
        // corners.
        if (!touched && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (ARFrame f : this.arFrames) {
                int[] location = new int[2];
                getLocationInWindow(location); // current view location on screen

                // Determine if the frame is 'touched'.
                if (f.IsPointWithin((int)event.getRawX() - location[0], (int)event.getRawY() - location[1])) {
                    touched = true;
                    NotifyListeners(f);
                    // When outlines overlap, the first frame in list order that contains the point
                    // wins.
                    break;
                }
            }
        }
        // Returning true consumes every touch event, whether or not a frame was hit.
        return true;
    }

    private void adjustGUIScalars(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onSpeachRecognition(ArrayList<String> texts) {
        try {
            if (texts != null) {
                for (String t : texts) {
                    if (t.length() == 1) {
                        int num = Integer.parseInt(t);

                        for (ARFrame f : arFrames) {
                            if (f.number == num) {
                                mouth.speak(t, TextToSpeech.QUEUE_FLUSH, null);
                                NotifyListeners(f);
                                return;
                            }
                        }
                    }
                }
            }
        }catch (Exception e)
        {
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        this.speechOverlay = "Speech detected...";
    }

    @Override
    public void onEndOfSpeech() {
        this.speechOverlay = "";
    }

    @Override
    public void onInit(int i) {
        // The status argument is not checked before the language is set.
        mouth.setLanguage(Locale.US);
    }

    // Barcodes can be read multiple times; each symbol must get the same number
    // every time, that's the purpose of this table.
    private int AssignFrameNumber(HSMDecodeResult r) {
        int num;

        String key = r.getBarcodeData() + r.getSymbology();
        String existNum = this.frameNumHashTable.get(key);

        if (existNum != null) {
            // Use the existing barcode.
            num = Integer.parseInt(existNum);
        }
        else {
            // Generate the new symbol number.
            Integer next = this.frameNumHashTable.size() + 1;
            this.frameNumHashTable.put(key, next.toString());
            num = next;
        }
        return num;
    }

    private void NotifyListeners(ARFrame f)
    {
        beepIfSoundEnabled();
        vibrateIfEnabled();
        // Selection is marked before finish and before the listeners run, so onDraw highlights
        // this frame.
        f.selected = true;
        HSMDecodeResult[] r = new HSMDecodeResult[1];
        r[0] = f.result;
        finish();
        // Each registered listener is cast to DecodeResultListener, so any other listener type
        // makes the cast throw.
        for (PluginResultListener listener : getResultListeners()) {
            ((DecodeResultListener)listener).onHSMDecodeResult(r);
        }
        signalResultFound(20);
    }
}
