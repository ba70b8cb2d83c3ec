// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.sdf.SignatureHandler).
// PDFDoc.save feeds the signed byte ranges to appendData and writes createSignature()'s bytes into /Contents.
// Before that it probes the handler with the bytes 4..11 to learn the size of the /Contents placeholder.
package com.pdftron.sdf;

public abstract class SignatureHandler {

    public abstract String getName();

    public abstract void appendData(byte[] data);

    public abstract boolean reset();

    public abstract byte[] createSignature();
}
