// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.annots.Widget): the widget annotation of a form field.
package com.pdftron.pdf.annots;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfName;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Field;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;

public class Widget extends Annot {

    public Widget(Annot annot) {
        super(annot.getSDFObj());
    }

    public Widget(Obj obj) {
        super(obj);
    }

    /** Makes the field's dictionary a merged field/widget placed at pos. */
    public static Widget create(SDFDoc doc, Rect pos, Field field) {
        Obj obj = field.getSDFObj();
        obj.putName("Type", "Annot");
        obj.putName("Subtype", "Widget");
        obj.putRect("Rect", pos.getX1(), pos.getY1(), pos.getX2(), pos.getY2());
        return new Widget(obj);
    }

    public Field getField() {
        return Field.forWidget(mObj.getDoc(), mObj);
    }

    public Page getPage() {
        return mObj.getDoc().findPageOf(dict());
    }

    public void setPage(Page page) {
        mObj.getDoc().placeAnnot(this, page);
    }

    public Rect getRect() {
        PdfArray r = dict().getAsArray(PdfName.RECT);
        return r == null ? new Rect() : super.getRect();
    }
}
