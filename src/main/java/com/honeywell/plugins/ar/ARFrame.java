package com.honeywell.plugins.ar;

import android.graphics.Point;

import com.honeywell.barcode.HSMDecodeResult;

/** A barcode outlined on the preview: its corners in view coordinates and its label number. */
class ARFrame {
    HSMDecodeResult result;
    Point tl, tr, bl, br;
    int number;
    boolean selected;

    ARFrame(HSMDecodeResult result, Point tl, Point tr, Point bl, Point br, int number) {
        this.result = result;
        this.tl = tl;
        this.tr = tr;
        this.bl = bl;
        this.br = br;
        this.number = number;
    }

    Point GetCentroid() {
        // Average of the four corners, using integer division that truncates toward zero.
        return new Point((tl.x + tr.x + bl.x + br.x) / 4, (tl.y + tr.y + bl.y + br.y) / 4);
    }

    /** Whether (x, y) lies inside the quadrilateral tl-tr-br-bl. */
    boolean IsPointWithin(int x, int y) {
        // The order tl, tr, br, bl walks the outline. The order tl, tr, bl, br would cross itself.
        Point[] poly = {tl, tr, br, bl};
        boolean inside = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            // Even-odd ray casting counts edges crossing a ray to the right of (x, y). The y test
            // excludes horizontal edges, so the division never divides by zero.
            if ((poly[i].y > y) != (poly[j].y > y)
                    && x < (double) (poly[j].x - poly[i].x) * (y - poly[i].y) / (double) (poly[j].y - poly[i].y) + poly[i].x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
