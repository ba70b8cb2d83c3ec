/*
 * The constructor seeds the aimer flag and overlay text from the process's HSMDecoder, and
 * subclasses read the protected fields when they draw. The beep and vibration helpers give
 * feedback on a result. The setters only store values, and setText also schedules a redraw.
 */
package com.honeywell.plugins;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;

/**
 * Base of the decode plugins: the feedback on a result (beep, vibration) and the look (aimer,
 * overlay text, colours) that the subclasses draw.
 */
public abstract class DecodeBasePlugin extends SwiftPlugin {
    protected boolean enableAimer = true;
    protected boolean hideAimer = false;
    protected String overlayText = "";
    protected int accentColor = Color.rgb(238, 49, 36);
    protected int textColor = Color.WHITE;
    private final Context appContext;

    public DecodeBasePlugin(Context context) {
        super(context);
        this.appContext = context;
        HSMDecoder decoder = HSMDecoder.getInstance(context);
        enableAimer = decoder.isAimerEnabled();
        overlayText = decoder.getOverlayText();
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setText(String text) {
        // A null text is stored as empty, so subclasses can draw it without a null check.
        overlayText = text == null ? "" : text;
        invalidate();
    }

    protected void beepIfSoundEnabled() {
        // The sound setting is read from the decoder on every call, so a change applies to the
        // next result.
        if (HSMDecoder.getInstance(appContext).isSoundEnabled()) SwiftPluginHelper.beep(appContext);
    }

    @SuppressWarnings("deprecation")
    protected void vibrateIfEnabled() {
        try {
            Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (v == null || !v.hasVibrator()) return;
            // API 26 and later use a one-shot VibrationEffect, and older versions use the
            // deprecated duration call, both for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            else v.vibrate(100);
        } catch (SecurityException e) {
            // Without vibrate permission the call throws SecurityException, which is logged
            // instead of crashing the result path.
            HSMLog.e(e);
        }
    }
}
