/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.graphics.ZebraImageI;

/** An Android bitmap as a printer image: a pixel prints when it is opaque and darker than mid-grey. */
public class ZebraImageAndroid implements ZebraImageI {
    private final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public boolean isBlack(int x, int y) {
        int c = bitmap.getPixel(x, y);
        if (Color.alpha(c) < 128) return false;
        int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        return lum < 128;
    }
}
