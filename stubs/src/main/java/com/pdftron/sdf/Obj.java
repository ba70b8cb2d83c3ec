// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.sdf.Obj): one PDF object of a PDFDoc, backed by
// iText 5's object model (com.itextpdf.text.pdf.PdfObject). Keeps the indirect reference it was reached by,
// so getOffset() can tell where the object starts in the file.
package com.pdftron.sdf;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;
import com.pdftron.pdf.PDFDoc;

public class Obj {

    private final PDFDoc mDoc;
    private final PdfObject mObj;
    private final PdfIndirectReference mRef;

    public Obj(PDFDoc doc, PdfObject obj, PdfIndirectReference ref) {
        mDoc = doc;
        mObj = obj;
        mRef = ref;
    }

    /** Wraps what a dictionary or array holds, resolving an indirect reference; null stays null. */
    public static Obj wrap(PDFDoc doc, PdfObject value) {
        if (value == null) {
            return null;
        }
        PdfIndirectReference ref = value.isIndirect() ? (PdfIndirectReference) value : null;
        PdfObject direct = PdfReader.getPdfObject(value);
        return direct == null ? null : new Obj(doc, direct, ref);
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public PdfObject getPdfObject() {
        return mObj;
    }

    public boolean isDict() {
        return mObj.isDictionary() || mObj.isStream();
    }

    public boolean isArray() {
        return mObj.isArray();
    }

    public boolean isString() {
        return mObj.isString();
    }

    public boolean isNumber() {
        return mObj.isNumber();
    }

    public boolean isName() {
        return mObj.isName();
    }

    /** Position of the object in the file it was read from; -1 for a direct or new object. */
    public long getOffset() {
        return mRef == null || mDoc == null ? -1 : mDoc.getObjectOffset(mRef.getNumber());
    }

    public Obj findObj(String key) {
        if (!isDict()) {
            return null;
        }
        return wrap(mDoc, ((PdfDictionary) mObj).get(new PdfName(key)));
    }

    public DictIterator find(String key) {
        return new DictIterator(key, findObj(key));
    }

    public Obj getAt(int index) {
        return wrap(mDoc, ((PdfArray) mObj).getPdfObject(index));
    }

    public double getNumber() {
        return ((PdfNumber) mObj).doubleValue();
    }

    public String getName() {
        return PdfName.decodeName(mObj.toString());
    }

    /** The bytes of a string object (hex strings decoded). */
    public byte[] getRawBuffer() {
        if (mObj.isString()) {
            return ((PdfString) mObj).getBytes();
        }
        return mObj.getBytes();
    }

    public String getAsPDFText() {
        if (mObj.isString()) {
            return ((PdfString) mObj).toUnicodeString();
        }
        return mObj.isName() ? getName() : mObj.toString();
    }

    public Obj putName(String key, String name) {
        return put(key, new PdfName(name));
    }

    public Obj putString(String key, String value) {
        return put(key, new PdfString(value, PdfObject.TEXT_UNICODE));
    }

    public Obj putString(String key, byte[] value) {
        return put(key, new PdfString(value == null ? new byte[0] : value).setHexWriting(true));
    }

    public Obj putNumber(String key, double value) {
        return put(key, new PdfNumber(value));
    }

    public Obj putRect(String key, double x1, double y1, double x2, double y2) {
        PdfArray rect = new PdfArray(new float[]{(float) x1, (float) y1, (float) x2, (float) y2});
        return put(key, rect);
    }

    public Obj putArray(String key) {
        return put(key, new PdfArray());
    }

    /** Stores a reference to another object; a signature dictionary is linked by PDFDoc.save instead. */
    public Obj put(String key, Obj value) {
        if (mDoc != null && mDoc.isSignatureDictionary(value)) {
            return value;
        }
        return put(key, value.mRef != null ? value.mRef : value.mObj);
    }

    private Obj put(String key, PdfObject value) {
        ((PdfDictionary) mObj).put(new PdfName(key), value);
        return new Obj(mDoc, value, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Obj && ((Obj) o).mObj == mObj;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mObj);
    }
}
