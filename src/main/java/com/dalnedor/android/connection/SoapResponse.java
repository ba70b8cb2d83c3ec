package com.dalnedor.android.connection;

import org.w3c.dom.Element;

/**
 * A SOAP response: the envelope's Header element (null when absent) and its Body element.
 */
public class SoapResponse {

    /**
     * Header may be null, so check it before use. Body is never null when built by SoapWebService.
     */
    public Element header;
    public Element body;

    public SoapResponse(Element header, Element body) {
        this.header = header;
        this.body = body;
    }
}
