// Stand-in for the PDFTron tools library helper com.pdftron.pdf.utils.Utils (only unlockReadQuietly is used).
package com.pdftron.pdf.utils;

import com.pdftron.pdf.PDFDoc;

public class Utils {

    public static void unlockReadQuietly(PDFDoc doc) {
        if (doc == null) {
            return;
        }
        try {
            doc.unlockRead();
        } catch (Exception ignored) {
            // quietly
        }
    }
}
