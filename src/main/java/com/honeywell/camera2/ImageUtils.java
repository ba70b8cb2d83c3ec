/*
 * Copies the luminance plane out of a YUV Image and can then strip the row padding so each row is
 * exactly width bytes.
 */
package com.honeywell.camera2;

import android.media.Image;

import java.nio.ByteBuffer;

public class ImageUtils {

    public static byte[] getYPlaneFromYuvImage(Image imgYuv) {
        Image.Plane[] planes = imgYuv.getPlanes();

        Image.Plane Y = planes[0];

        ByteBuffer yBuffer = Y.getBuffer();

        // Sized as height × row stride so padded rows fit; any bytes past the buffer's remaining
        // count stay zero.
        byte[] yBytes = new byte[imgYuv.getHeight()* planes[0].getRowStride()];

        yBuffer.get(yBytes,0,yBuffer.remaining());

        return yBytes;
    }

    public static byte[] getYPlaneFromYuvImageWoStride(byte[] yBytes, int width, int height, int rowstride)
    {
        // Copy each row, skipping the padding at the end of the row
        int pading = rowstride - width;
        byte[] yOnlyStride = new byte[width*height];

        int index = 0;
        for(int i=0;i<height;i++)
        {
            int pos = i*width;
            for(int k=0;k<width;k++)
            {
                yOnlyStride[pos+k] = yBytes[index+k];
            }
            // The source advances a full stride per row, e.g. width 4, stride 6: row 2 reads from
            // 12 and writes to 8.
            index+=width+pading;
        }

        return yOnlyStride;
    }
}
