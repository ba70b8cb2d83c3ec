// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.sdf.SDFDoc): the low-level view of a PDFDoc.
package com.pdftron.sdf;

import com.pdftron.pdf.PDFDoc;

public class SDFDoc {

    /** How PDFDoc.save writes the file: INCREMENTAL appends a revision to the original bytes. */
    public enum SaveMode { INCREMENTAL, REMOVE_UNUSED, LINEARIZED, NO_FLAGS }

    private final PDFDoc mDoc;

    public SDFDoc(PDFDoc doc) {
        mDoc = doc;
    }

    public PDFDoc getPDFDoc() {
        return mDoc;
    }
}
