// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.Rect): a rectangle in PDF user space.
package com.pdftron.pdf;

public class Rect {

    private double mX1, mY1, mX2, mY2;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(double x1, double y1, double x2, double y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public double getX1() { return mX1; }
    public double getY1() { return mY1; }
    public double getX2() { return mX2; }
    public double getY2() { return mY2; }
    public void setX1(double v) { mX1 = v; }
    public void setY1(double v) { mY1 = v; }
    public void setX2(double v) { mX2 = v; }
    public void setY2(double v) { mY2 = v; }

    public double getWidth() {
        return Math.abs(mX2 - mX1);
    }

    public double getHeight() {
        return Math.abs(mY2 - mY1);
    }

    /** Makes x1,y1 the lower-left and x2,y2 the upper-right corner. */
    public void normalize() {
        double x1 = Math.min(mX1, mX2), x2 = Math.max(mX1, mX2);
        double y1 = Math.min(mY1, mY2), y2 = Math.max(mY1, mY2);
        mX1 = x1; mX2 = x2; mY1 = y1; mY2 = y2;
    }

    @Override
    public String toString() {
        return "Rect[" + mX1 + "," + mY1 + "," + mX2 + "," + mY2 + "]";
    }
}
