// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.PageIterator).
package com.pdftron.pdf;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PageIterator implements Iterator<Page> {

    private final PDFDoc mDoc;
    private int mNext = 1;

    PageIterator(PDFDoc doc) {
        mDoc = doc;
    }

    @Override
    public boolean hasNext() {
        return mNext <= mDoc.getPageCount();
    }

    @Override
    public Page next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return mDoc.getPage(mNext++);
    }
}
