// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.Annot): an annotation dictionary of a PDFDoc.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.pdftron.sdf.Obj;

public class Annot {

    // annotation types (getType)
    public static final int e_Widget = 19;
    public static final int e_Unknown = 28;

    // annotation flags (getFlag/setFlag): bit positions of /F
    public static final int e_print = 2;
    public static final int e_read_only = 6;

    private static final String[] SUBTYPES = {"Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon",
            "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget", "Screen"};

    protected final Obj mObj;

    public Annot(Obj obj) {
        mObj = obj;
    }

    protected PdfDictionary dict() {
        return (PdfDictionary) mObj.getPdfObject();
    }

    public boolean isValid() {
        return mObj != null && mObj.isDict();
    }

    public Obj getSDFObj() {
        return mObj;
    }

    public int getType() {
        PdfName subtype = dict().getAsName(PdfName.SUBTYPE);
        if (subtype != null) {
            String name = PdfName.decodeName(subtype.toString());
            for (int i = 0; i < SUBTYPES.length; i++) {
                if (SUBTYPES[i].equals(name)) {
                    return i;
                }
            }
        }
        return e_Unknown;
    }

    public boolean getFlag(int flag) {
        PdfNumber f = dict().getAsNumber(PdfName.F);
        return f != null && (f.intValue() & (1 << flag)) != 0;
    }

    public void setFlag(int flag, boolean value) {
        PdfNumber f = dict().getAsNumber(PdfName.F);
        int bits = f == null ? 0 : f.intValue();
        bits = value ? bits | (1 << flag) : bits & ~(1 << flag);
        dict().put(PdfName.F, new PdfNumber(bits));
    }

    public Rect getRect() {
        PdfArray r = dict().getAsArray(PdfName.RECT);
        if (r == null || r.size() < 4) {
            return new Rect();
        }
        Rect rect = new Rect(r.getAsNumber(0).doubleValue(), r.getAsNumber(1).doubleValue(),
                r.getAsNumber(2).doubleValue(), r.getAsNumber(3).doubleValue());
        rect.normalize();
        return rect;
    }

    /** Sets the normal appearance (a form XObject from ElementWriter.end()). */
    public void setAppearance(Obj appearance) {
        // PDFNet writes the stream into the annotation's /AP entry at once; this stub only hands
        // it to PDFDoc, which uses it just for the field signed on save, and drops it without a
        // document.
        if (mObj.getDoc() != null) {
            mObj.getDoc().setAppearance(dict(), appearance);
        }
    }

    /**
     * An empty body, where PDFNet regenerates the appearance stream.
     */
    public void refreshAppearance() {
        // appearances are written by PDFDoc.save
    }
}
