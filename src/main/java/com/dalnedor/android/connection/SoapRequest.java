package com.dalnedor.android.connection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP request being built: the envelope document, the Body element the method element is
 * written under (root), and that method element once written (method).
 */
public class SoapRequest {

    public Document document;
    public Element root;
    /**
     * This is null until the subclass sets it. getSoapResponse attaches it under root if it has no
     * parent.
     */
    public Element method;
    public String methodName;

    public SoapRequest(Document document, Element root, String methodName) {
        this.document = document;
        this.root = root;
        this.methodName = methodName;
    }
}
