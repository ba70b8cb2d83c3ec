/*
 * Converts indoor-map points of interest between the maps SDK's MPLocation and a script-facing
 * object. The MPLocation constructor reads id, name, coordinates, type, floor and building.
 * toMPLocation goes the other way, adding an optional icon decoded from base64 and tinted with
 * iconColor, and getPoint gives just the position. getScript declares the JavaScript constructor
 * that scripts fill in.
 */
package com.belsaro.mdc.android.script.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.Point;

/**
 * Point of interest on an indoor map, passed between scripts and the QuadaRix SDK.
 */
public class JSIndoorMapPOI extends AJSModel {

    public JSIndoorMapPOI() {}

    public JSIndoorMapPOI(String poiId, String buildingId, String name, String latitude, String longitude, String floor, String type) {
    }

    /**
     * The initializers floor = 0 and type = "poi" run before this body even though the fields are
     * declared below it, so the values from aMPLocation replace them.
     */
    public JSIndoorMapPOI(MPLocation aMPLocation) {
        poiId = aMPLocation.getId();
        name = aMPLocation.getName();
        latitude = aMPLocation.getPoint().getLat();
        longitude = aMPLocation.getPoint().getLng();
        type = aMPLocation.getType();
        floor = aMPLocation.getFloor();
        buildingId = aMPLocation.getBuilding();
    }

    public String poiId;
    public String buildingId;
    public String name;
    public double latitude;
    public double longitude;
    public int floor = 0;
    public String type = "poi";
    public String iconBase64;
    public String iconColor;
    public String tag;

    public Point getPoint() {
        return new Point(latitude, longitude, floor);
    }

    public MPLocation toMPLocation(Context context) {
        MPLocation.Builder b = new MPLocation.Builder(poiId);
        // The location type is always "poi", whatever the type field holds.
        b.setPosition(latitude, longitude)
                .setName(name)
                .setType(type)
                .setFloor(floor)
                .setLocationType("poi")
                .setBuilding(buildingId);

        if (iconBase64 != null && !iconBase64.isEmpty()) {
            // Set icon from base64 string (coming from JavaScript)
            byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image; tinting is then
            // skipped and null is passed to setBitmapIcon.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (decodedByte != null && iconColor != null && !iconColor.isEmpty())
                decodedByte = tintImage(decodedByte, Color.parseColor(iconColor));
            b.setBitmapIcon(decodedByte);
        }

        // Set tint
        if (iconColor != null && !iconColor.isEmpty())
            b.setTint(Color.parseColor(iconColor));

        return b.build();
    }

    /**
     * Draws bitmap onto a new ARGB_8888 bitmap of the same size through a SRC_IN color filter,
     * leaving the input unchanged. Each pixel takes the given color scaled by its own alpha:
     * opaque red over a half-transparent pixel gives red at half alpha, and fully transparent
     * pixels stay transparent.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color)
    {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }


    public String getScript() {
        return "function JSIndoorMapPOI(poiId, buildingId, name, latitude, longitude, floor, type) {\n" +
                "     this.poiId = poiId;\n" +
                "     this.buildingId = buildingId;\n" +
                "     this.name = name;\n" +
                "     this.latitude = latitude;\n" +
                "     this.longitude = longitude;\n" +
                "     this.floor = floor;\n" +
                "     this.type = type;\n" +
                "     this.iconBase64 = \"\";\n" +
                "     this.iconColor = \"\";\n" +
                "     this.tag = \"\";\n" +
                "}\n\n";
    }

}
