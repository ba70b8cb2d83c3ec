// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.Page): one page of a PDFDoc (iText page dictionary).
package com.pdftron.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.pdftron.sdf.Obj;

public class Page {

    private final PDFDoc mDoc;
    private final int mIndex;
    private final PdfDictionary mDict;

    Page(PDFDoc doc, int index, PdfDictionary dict) {
        mDoc = doc;
        mIndex = index;
        mDict = dict;
    }

    /** 1-based page number. */
    public int getIndex() {
        return mIndex;
    }

    public boolean isValid() {
        return mDict != null;
    }

    public int getNumAnnots() {
        PdfArray annots = mDict.getAsArray(PdfName.ANNOTS);
        return annots == null ? 0 : annots.size();
    }

    public Annot getAnnot(int index) {
        return new Annot(Obj.wrap(mDoc, mDict.getAsArray(PdfName.ANNOTS).getPdfObject(index)));
    }

    public Rect getCropBox() {
        Rectangle box = mDoc.getReader().getCropBox(mIndex);
        return new Rect(box.getLeft(), box.getBottom(), box.getRight(), box.getTop());
    }

    /** Adds a new widget to this page: PDFDoc.save places the signature field it belongs to here. */
    public void annotPushBack(Annot annot) {
        mDoc.placeAnnot(annot, this);
    }
}
