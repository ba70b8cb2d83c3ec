// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.ElementWriter): collects content-stream bytes and
// ends with a form XObject (an iText PdfStream) that Annot.setAppearance can take.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfStream;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;

import java.io.ByteArrayOutputStream;

public class ElementWriter {

    private ByteArrayOutputStream mContent;
    private SDFDoc mDoc;

    /**
     * compress is ignored; PDFNet compresses the stream when it is true.
     */
    public void begin(SDFDoc doc, boolean compress) {
        mDoc = doc;
        mContent = new ByteArrayOutputStream();
    }

    public void writeBuffer(byte[] data) {
        mContent.write(data, 0, data.length);
    }

    public Obj end() {
        PdfStream form = new PdfStream(mContent.toByteArray());
        form.put(PdfName.TYPE, PdfName.XOBJECT);
        form.put(PdfName.SUBTYPE, PdfName.FORM);
        mContent = null;
        return new Obj(mDoc == null ? null : mDoc.getPDFDoc(), form, null);
    }
}
