// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.common.PDFNetException), not served by any registry.
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
