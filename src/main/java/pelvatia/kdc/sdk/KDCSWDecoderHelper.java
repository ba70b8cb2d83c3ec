/*
 * Static pass-throughs that forward each call unchanged to SwiftPluginHelper and return its
 * result, under names public to this SDK.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.graphics.Point;

import com.honeywell.plugins.SwiftPluginHelper;

public class KDCSWDecoderHelper {
    public static int GetScreenRotation(Context context){
        return SwiftPluginHelper.getScreenRotation(context);
    }

    public static void Beep(Context context){
        SwiftPluginHelper.beep(context);
    }

    public static Point ImgCoordToViewCoord(Point pt, int imgWidth, int imgHeight,
                                            int viewWidth, int viewHeight, int rotation){
        return SwiftPluginHelper.imgCoordToViewCoord(pt, imgWidth, imgHeight,
                viewWidth, viewHeight, rotation);
    }

    /**
     * Same as the six-argument overload, but passes isFitXY on to the library. The shorter
     * overload leaves that choice to the library.
     */
    public static Point ImgCoordToViewCoord(Point pt, int imgWidth, int imgHeight, int viewWidth, int viewHeight,
                                            int rotation, boolean isFitXY){
        return SwiftPluginHelper.imgCoordToViewCoord(pt, imgWidth, imgHeight, viewWidth, viewHeight,
                rotation, isFitXY);
    }
}
