// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.PDFDoc), which no registry serves. It hands on to
// the served iText 5 library (com.itextpdf:itextg): PdfReader reads the document, and save() writes an incremental
// revision with PdfStamper; a field given a SignatureHandler is signed there through PdfSignatureAppearance, the
// handler hashing the byte ranges and returning the PKCS#7 bytes written into /Contents.
package com.pdftron.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfTemplate;
import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.ProgressMonitor;
import com.pdftron.sdf.SDFDoc;
import com.pdftron.sdf.SignatureHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc {

    /** The bytes SignatureHandler implementations answer with a placeholder of the signature's size. */
    private static final byte[] SIZE_PROBE = {4, 5, 6, 7, 8, 9, 10, 11};

    private final byte[] mBytes;
    private PdfReader mReader;
    private int mReadLocks;
    private Map<Integer, Long> mOffsets;

    private final List<SignatureHandler> mHandlers = new java.util.ArrayList<>();
    private final Map<PdfDictionary, PdfStream> mAppearances = new IdentityHashMap<>();
    private final Map<PdfDictionary, Integer> mPlacedPages = new IdentityHashMap<>();
    private final Map<PdfDictionary, Boolean> mCreatedFields = new IdentityHashMap<>();
    private Field mSignatureField;
    private SignatureHandler mSignatureHandler;
    private PdfDictionary mSignatureDict;

    public PDFDoc(byte[] content) throws PDFNetException {
        mBytes = content;
        try {
            mReader = new PdfReader(content);
        } catch (BadPasswordException e) {
            mReader = null; // opened by initSecurityHandler(password)
        } catch (IOException | RuntimeException e) {
            throw new PDFNetException("Not a valid PDF: " + e.getMessage(), e);
        }
    }

    /** Opens an encrypted document with its password; a document without a user password is already open. */
    public boolean initSecurityHandler(String password) throws PDFNetException {
        if (mReader != null) {
            return true;
        }
        try {
            mReader = new PdfReader(mBytes, password == null ? null : password.getBytes(StandardCharsets.ISO_8859_1));
            return true;
        } catch (IOException | RuntimeException e) {
            throw new PDFNetException("Wrong password or damaged document: " + e.getMessage(), e);
        }
    }

    /**
     * Like the password version above, this never returns false where PDFNet reports a failed
     * unlock with false: it tries the empty password and throws PDFNetException instead.
     */
    public boolean initSecurityHandler() throws PDFNetException {
        return initSecurityHandler("");
    }

    public PdfReader getReader() {
        if (mReader == null) {
            throw new IllegalStateException("document is locked: call initSecurityHandler(password)");
        }
        return mReader;
    }

    /**
     * Only counts calls in this stub, with no blocking of other threads, where PDFNet takes a real
     * read lock; unlockRead likewise just decrements, never below zero.
     */
    public void lockRead() throws PDFNetException {
        mReadLocks++;
    }

    public void unlockRead() throws PDFNetException {
        if (mReadLocks > 0) {
            mReadLocks--;
        }
    }

    public int getPageCount() {
        return getReader().getNumberOfPages();
    }

    public Page getPage(int index) {
        return new Page(this, index, getReader().getPageN(index));
    }

    public PageIterator getPageIterator() {
        return new PageIterator(this);
    }

    public SDFDoc getSDFDoc() {
        return new SDFDoc(this);
    }

    public Obj getRoot() {
        return Obj.wrap(this, getReader().getTrailer().get(PdfName.ROOT));
    }

    /** A new field, not yet on a page: Widget.create and Page.annotPushBack place it. */
    public Field fieldCreate(String name, int type) throws PDFNetException {
        // Unlike PDFNet, the field is not added to the AcroForm, and e_button, e_check, e_radio
        // and any other type all get a plain /FT Btn with no /Ff bits, so Field.getType reads push
        // buttons and radios back as e_check.
        PdfDictionary dict = new PdfDictionary();
        dict.put(PdfName.T, new PdfString(name, PdfString.TEXT_UNICODE));
        if (type == Field.e_signature) {
            dict.put(PdfName.FT, PdfName.SIG);
        } else if (type == Field.e_text) {
            dict.put(PdfName.FT, PdfName.TX);
        } else if (type == Field.e_choice) {
            dict.put(PdfName.FT, PdfName.CH);
        } else {
            dict.put(PdfName.FT, PdfName.BTN);
        }
        mCreatedFields.put(dict, Boolean.TRUE);
        Obj obj = new Obj(this, dict, null);
        return new Field(this, obj, obj);
    }

    public long addSignatureHandler(SignatureHandler handler) throws PDFNetException {
        mHandlers.add(handler);
        return mHandlers.size();
    }

    /** Field.useSignatureHandler: the field is signed by that handler on save(). */
    Obj useSignatureHandler(Field field, long handlerId) throws PDFNetException {
        if (handlerId < 1 || handlerId > mHandlers.size()) {
            throw new PDFNetException("Unknown signature handler id " + handlerId);
        }
        mSignatureField = field;
        mSignatureHandler = mHandlers.get((int) handlerId - 1);
        mSignatureDict = new PdfDictionary(PdfName.SIG);
        return new Obj(this, mSignatureDict, null);
    }

    /** Obj.put: the signature dictionary is linked to its field by save(), not by the caller's put. */
    public boolean isSignatureDictionary(Obj obj) {
        return obj != null && mSignatureDict != null && obj.getPdfObject() == mSignatureDict;
    }

    public void setAppearance(PdfDictionary annot, Obj form) {
        if (form != null && form.getPdfObject() instanceof PdfStream) {
            mAppearances.put(annot, (PdfStream) form.getPdfObject());
        }
    }

    public void placeAnnot(Annot annot, Page page) {
        mPlacedPages.put((PdfDictionary) annot.getSDFObj().getPdfObject(), page.getIndex());
    }

    /** The page whose /Annots holds this annotation (or where it was placed), else null. */
    public Page findPageOf(PdfDictionary annot) {
        Integer placed = mPlacedPages.get(annot);
        if (placed != null) {
            return getPage(placed);
        }
        for (int i = 1; i <= getPageCount(); i++) {
            PdfArray annots = getReader().getPageN(i).getAsArray(PdfName.ANNOTS);
            if (annots == null) {
                continue;
            }
            for (int k = 0; k < annots.size(); k++) {
                if (annots.getDirectObject(k) == annot) {
                    return getPage(i);
                }
            }
        }
        return null;
    }

    /** Where "num gen obj" of the newest revision starts in the file, -1 if not found. */
    public synchronized long getObjectOffset(int number) {
        if (mOffsets == null) {
            mOffsets = new HashMap<>();
            Matcher m = Pattern.compile("(?<![0-9])([0-9]+)\\s+[0-9]+\\s+obj\\b")
                    .matcher(new String(mBytes, StandardCharsets.ISO_8859_1));
            while (m.find()) {
                mOffsets.put(Integer.parseInt(m.group(1)), (long) m.start());
            }
        }
        Long offset = mOffsets.get(number);
        return offset == null ? -1 : offset;
    }

    /**
     * The ProgressMonitor is ignored here, unlike PDFNet, which reports progress to it.
     */
    public void save(String path, SDFDoc.SaveMode mode, ProgressMonitor progress) throws PDFNetException {
        try (OutputStream out = new FileOutputStream(path)) {
            save(out, mode);
        } catch (IOException e) {
            throw new PDFNetException("Cannot write " + path + ": " + e.getMessage(), e);
        }
    }

    public byte[] save(SDFDoc.SaveMode mode, ProgressMonitor progress) throws PDFNetException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        save(out, mode);
        return out.toByteArray();
    }

    private void save(OutputStream out, SDFDoc.SaveMode mode) throws PDFNetException {
        // Only INCREMENTAL is honoured: PDFNet acts on its other save modes, such as linearizing
        // or removing unused objects, while here every other mode writes a full copy through
        // PdfStamper.
        boolean append = mode == SDFDoc.SaveMode.INCREMENTAL;
        try {
            if (mSignatureField == null) {
                new PdfStamper(getReader(), out, '\0', append).close();
            } else {
                sign(out, append);
            }
        } catch (IOException | DocumentException e) {
            throw new PDFNetException("Save failed: " + e.getMessage(), e);
        }
    }

    private void sign(OutputStream out, boolean append) throws IOException, DocumentException, PDFNetException {
        PdfStamper stamper = PdfStamper.createSignature(getReader(), out, '\0', null, append);
        PdfSignatureAppearance sap = stamper.getSignatureAppearance();
        PdfDictionary fieldDict = (PdfDictionary) mSignatureField.getSDFObj().getPdfObject();
        String name = mSignatureField.getName();
        if (mCreatedFields.containsKey(fieldDict)) {
            Rect r = mSignatureField.getUpdateRect();
            Integer page = mPlacedPages.get(fieldDict);
            sap.setVisibleSignature(new Rectangle((float) r.getX1(), (float) r.getY1(), (float) r.getX2(),
                    (float) r.getY2()), page == null ? 1 : page, name);
        } else {
            sap.setVisibleSignature(name);
        }
        PdfStream appearance = mAppearances.get(fieldDict);
        Rectangle rect = sap.getRect();
        if (appearance != null && rect != null && rect.getWidth() > 0 && rect.getHeight() > 0) {
            drawAppearance(sap.getLayer(2), appearance, rect);
        }

        // the signature dictionary the caller filled in, less what the signing writes itself
        PdfDictionary dict = new PdfDictionary();
        dict.merge(mSignatureDict);
        dict.remove(PdfName.BYTERANGE);
        dict.remove(PdfName.CONTENTS);
        sap.setCryptoDictionary(dict);

        SignatureHandler handler = mSignatureHandler;
        handler.reset();
        handler.appendData(SIZE_PROBE);
        int size = Math.max(handler.createSignature().length, 8192);
        handler.reset();

        HashMap<PdfName, Integer> exclusion = new HashMap<>();
        exclusion.put(PdfName.CONTENTS, size * 2 + 2);
        sap.preClose(exclusion);

        InputStream range = sap.getRangeStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = range.read(buffer)) > 0) {
            handler.appendData(Arrays.copyOf(buffer, n));
        }
        byte[] signature = handler.createSignature();
        if (signature == null) {
            signature = new byte[0];
        }
        if (signature.length > size) {
            throw new PDFNetException("Signature of " + signature.length + " bytes exceeds its placeholder of " + size);
        }
        PdfDictionary update = new PdfDictionary();
        update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(signature, size)).setHexWriting(true));
        sap.close(update);
    }

    /** Draws the caller's form content (its /BBox, default 0 0 100 100) scaled into the widget. */
    private static void drawAppearance(PdfTemplate layer, PdfStream form, Rectangle rect) throws IOException {
        float bx = 0, by = 0, bw = 100, bh = 100;
        PdfArray bbox = form.getAsArray(PdfName.BBOX);
        if (bbox != null && bbox.size() == 4) {
            bx = bbox.getAsNumber(0).floatValue();
            by = bbox.getAsNumber(1).floatValue();
            bw = bbox.getAsNumber(2).floatValue() - bx;
            bh = bbox.getAsNumber(3).floatValue() - by;
        }
        if (bw <= 0 || bh <= 0) {
            return;
        }
        float sx = rect.getWidth() / bw;
        float sy = rect.getHeight() / bh;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        form.writeContent(content);
        layer.setLiteral(String.format(Locale.US, "q %.4f 0 0 %.4f %.4f %.4f cm\n", sx, sy, -bx * sx, -by * sy));
        layer.setLiteral(new String(content.toByteArray(), StandardCharsets.ISO_8859_1));
        layer.setLiteral("\nQ\n");
    }

    public void close() {
        if (mReader != null) {
            mReader.close();
        }
    }
}
