// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.sdf.DictIterator): here the result of Obj.find(key),
// positioned on the entry found (hasNext() true) or at the end (hasNext() false).
package com.pdftron.sdf;

public class DictIterator {

    private final String mKey;
    private Obj mValue;

    public DictIterator(String key, Obj value) {
        mKey = key;
        mValue = value;
    }

    public boolean hasNext() {
        return mValue != null;
    }

    public Obj value() {
        return mValue;
    }
}
