// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.Field): an interactive form field. Type, value and
// flags are read with inheritance through /Parent, as the PDF specification asks.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfString;
import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

public class Field {

    // field types (getType)
    public static final int e_button = 0;
    public static final int e_check = 1;
    public static final int e_radio = 2;
    public static final int e_text = 3;
    public static final int e_choice = 4;
    public static final int e_signature = 5;
    public static final int e_null = 6;

    // field flags (getFlag): bit positions of /Ff
    public static final int e_read_only = 0;

    private final PDFDoc mDoc;
    private final Obj mField;
    private final Obj mWidget;

    Field(PDFDoc doc, Obj field, Obj widget) {
        mDoc = doc;
        mField = field;
        mWidget = widget;
    }

    /** The field a widget belongs to: the widget itself when merged (it has /T), else its /Parent. */
    public static Field forWidget(PDFDoc doc, Obj widget) {
        PdfDictionary w = (PdfDictionary) widget.getPdfObject();
        if (w.get(PdfName.T) == null && w.get(PdfName.PARENT) != null) {
            return new Field(doc, Obj.wrap(doc, w.get(PdfName.PARENT)), widget);
        }
        return new Field(doc, widget, widget);
    }

    private PdfDictionary dict() {
        return (PdfDictionary) mField.getPdfObject();
    }

    private PdfObject inherited(PdfName key) {
        PdfDictionary d = dict();
        for (int depth = 0; d != null && depth < 32; depth++) {
            PdfObject v = d.get(key);
            if (v != null) {
                return v;
            }
            d = d.getAsDict(PdfName.PARENT);
        }
        return null;
    }

    public boolean isValid() {
        return mField != null && mField.isDict();
    }

    /** Fully qualified name: the /T of each ancestor joined by dots. */
    public String getName() {
        StringBuilder name = new StringBuilder();
        PdfDictionary d = dict();
        for (int depth = 0; d != null && depth < 32; depth++) {
            PdfString t = d.getAsString(PdfName.T);
            if (t != null) {
                name.insert(0, name.length() == 0 ? t.toUnicodeString() : t.toUnicodeString() + ".");
            }
            d = d.getAsDict(PdfName.PARENT);
        }
        return name.toString();
    }

    public int getType() {
        PdfObject ft = inherited(PdfName.FT);
        int ff = flags();
        if (PdfName.SIG.equals(ft)) {
            return e_signature;
        } else if (PdfName.TX.equals(ft)) {
            return e_text;
        } else if (PdfName.CH.equals(ft)) {
            return e_choice;
        } else if (PdfName.BTN.equals(ft)) {
            if ((ff & (1 << 16)) != 0) {
                return e_button;
            }
            return (ff & (1 << 15)) != 0 ? e_radio : e_check;
        }
        return e_null;
    }

    /** The /V entry, or null when the field has no value (an empty signature field). */
    public Obj getValue() {
        return Obj.wrap(mDoc, inherited(PdfName.V));
    }

    private int flags() {
        PdfObject ff = inherited(PdfName.FF);
        return ff instanceof PdfNumber ? ((PdfNumber) ff).intValue() : 0;
    }

    public boolean getFlag(int flag) {
        return (flags() & (1 << flag)) != 0;
    }

    public Obj getSDFObj() {
        return mField;
    }

    /** The rectangle of the field's widget. */
    public Rect getUpdateRect() {
        return new Annot(mWidget).getRect();
    }

    /** Attaches the handler registered with PDFDoc.addSignatureHandler; returns the new signature dictionary (/V). */
    public Obj useSignatureHandler(long handlerId) throws PDFNetException {
        return mDoc.useSignatureHandler(this, handlerId);
    }
}
