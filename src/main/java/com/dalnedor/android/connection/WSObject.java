package com.dalnedor.android.connection;

import org.w3c.dom.Element;

/**
 * An object exchanged with a SOAP web service: it writes itself as XML under a parent element.
 */
public abstract class WSObject {

    /** Creates this object's element (with its children) for the request; the caller appends it. */
    public abstract Element toXMLElement(WSHelper helper, Element parent);

    /** Writes this object's properties as children of the given element. */
    public abstract void fillXML(WSHelper helper, Element element);
}
