/*
 * STAND-IN for com.belsaro.mupdf.MuPDFCore (the maker's MuPDF viewer library; MuPDF is a native
 * engine that does not run on the JVM). The document is read with iText 5 (already a dependency):
 * page count and sizes, and the form fields (name, widget type as iText numbers them, 7 =
 * signature, value, required flag, page and rectangle). Pages are drawn with Android's
 * android.graphics.pdf.PdfRenderer when it works (on a device); where it does not (Robolectric has
 * no PDF engine) a page is drawn as a white sheet with its number and its form fields outlined and
 * filled with the highlight color of their widget type.
 */
package com.belsaro.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.SparseIntArray;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MuPDFCore {

    /** Widget type of a signature field (iText AcroFields.FIELD_TYPE_SIGNATURE). */
    public static final int WIDGET_TYPE_SIGNATURE = AcroFields.FIELD_TYPE_SIGNATURE;

    /** A form field widget: page index (0-based) and rectangle in PDF points (origin bottom-left). */
    public static class FieldInfo {
        public final String name;
        public final int type;
        public final String value;
        public final boolean required;
        public final int page;
        public final RectF rect;

        FieldInfo(String name, int type, String value, boolean required, int page, RectF rect) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.required = required;
            this.page = page;
            this.rect = rect;
        }
    }

    private final Context mContext;
    private final String mPath;
    private final SparseIntArray mHighlight = new SparseIntArray();
    private final List<float[]> mPageSizes = new ArrayList<>();
    private final List<FieldInfo> mFields = new ArrayList<>();
    private ParcelFileDescriptor mFd;
    private PdfRenderer mRenderer;
    private boolean mRendererTried;

    public MuPDFCore(Context context, String path) throws Exception {
        mContext = context;
        mPath = path;
        load();
    }

    private synchronized void load() throws Exception {
        mPageSizes.clear();
        mFields.clear();
        PdfReader reader = new PdfReader(mPath);
        try {
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                Rectangle r = reader.getPageSizeWithRotation(p);
                mPageSizes.add(new float[]{r.getWidth(), r.getHeight(), r.getLeft(), r.getBottom()});
            }
            AcroFields af = reader.getAcroFields();
            for (Map.Entry<String, AcroFields.Item> e : af.getFields().entrySet()) {
                String name = e.getKey();
                int type = af.getFieldType(name);
                String value = af.getField(name);
                boolean required = false;
                PdfDictionary merged = e.getValue().size() > 0 ? e.getValue().getMerged(0) : null;
                if (merged != null) {
                    PdfNumber ff = merged.getAsNumber(PdfName.FF);
                    required = ff != null && (ff.intValue() & PdfFormField.FF_REQUIRED) != 0;
                }
                List<AcroFields.FieldPosition> positions = af.getFieldPositions(name);
                if (positions == null) continue;
                for (AcroFields.FieldPosition pos : positions) {
                    Rectangle r = pos.position;
                    mFields.add(new FieldInfo(name, type, value == null ? "" : value, required, pos.page - 1,
                            new RectF(r.getLeft(), r.getBottom(), r.getRight(), r.getTop())));
                }
            }
        } finally {
            reader.close();
        }
    }

    public String getPath() {
        return mPath;
    }

    public synchronized int countPages() {
        return mPageSizes.size();
    }

    /** Width and height of page (0-based) in PDF points. */
    public synchronized float[] getPageSize(int page) {
        float[] s = mPageSizes.get(page);
        return new float[]{s[0], s[1]};
    }

    /** Fills the fields of widgetType with color (ARGB) when pages are drawn. */
    public void addHighlightFileType(int widgetType, int color) {
        mHighlight.put(widgetType, color);
    }

    public synchronized List<FieldInfo> getFields(int page) {
        List<FieldInfo> out = new ArrayList<>();
        for (FieldInfo f : mFields) if (f.page == page) out.add(f);
        return out;
    }

    /** The field under the point (PDF points, origin bottom-left) of page, or null. */
    public synchronized FieldInfo fieldAt(int page, float x, float y) {
        float[] s = mPageSizes.get(page);
        for (FieldInfo f : mFields) {
            if (f.page != page) continue;
            if (x >= f.rect.left - s[2] && x <= f.rect.right - s[2] && y >= f.rect.top - s[3] && y <= f.rect.bottom - s[3]) return f;
        }
        return null;
    }

    /**
     * Names of the required signature fields still in the document. A signed field is replaced by
     * its image (the field is removed), so what is left is unsigned.
     */
    public synchronized ArrayList<String> validateRequiredSignatureFields() {
        ArrayList<String> names = new ArrayList<>();
        for (FieldInfo f : mFields) {
            if (f.type == WIDGET_TYPE_SIGNATURE && f.required && f.value.isEmpty() && !names.contains(f.name)) names.add(f.name);
        }
        return names;
    }

    /** Reads the file again (after it was changed on disk). */
    public void reload() {
        closeRenderer();
        try {
            load();
        } catch (Exception e) {
            android.util.Log.e("MuPDFCore", "reload failed", e);
        }
    }

    public void destroy() {
        closeRenderer();
    }

    /** true when pages are drawn by the platform PDF engine. */
    public synchronized boolean hasRenderer() {
        openRenderer();
        return mRenderer != null;
    }

    /**
     * Draws page (0-based) scaled to the bitmap (which should have the page's aspect ratio).
     */
    public synchronized void drawPage(Bitmap bitmap, int page) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float[] s = mPageSizes.get(page);
        float scale = bitmap.getWidth() / s[0];
        boolean rendered = false;
        openRenderer();
        if (mRenderer != null && page < mRenderer.getPageCount()) {
            try (PdfRenderer.Page p = mRenderer.openPage(page)) {
                p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                rendered = true;
            } catch (Throwable t) {
                rendered = false;
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!rendered) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(Math.max(12f, 14f * scale));
            canvas.drawText((page + 1) + " / " + countPages(), 10 * scale, 24 * scale, paint);
        }
        for (FieldInfo f : getFields(page)) {
            RectF r = toBitmapRect(f.rect, page, scale);
            int color = mHighlight.get(f.type, 0);
            if (color != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawRect(r, paint);
            }
            if (!rendered) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(r, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(f.name, r.left + 4, r.bottom - 4, paint);
            }
        }
    }

    /** Rectangle of a field (PDF points) in a bitmap of the page drawn at scale (pixels per point). */
    public synchronized RectF toBitmapRect(RectF pdfRect, int page, float scale) {
        float[] s = mPageSizes.get(page);
        float left = (pdfRect.left - s[2]) * scale;
        float right = (pdfRect.right - s[2]) * scale;
        float top = (s[1] - (pdfRect.bottom - s[3])) * scale;
        float bottom = (s[1] - (pdfRect.top - s[3])) * scale;
        RectF r = new RectF(left, top, right, bottom);
        r.sort();
        return r;
    }

    private void openRenderer() {
        if (mRendererTried) return;
        mRendererTried = true;
        try {
            mFd = ParcelFileDescriptor.open(new File(mPath), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFd);
        } catch (Throwable t) {
            // no platform PDF engine here: pages are drawn as sheets with their fields
            mRenderer = null;
            if (mFd != null) {
                try {
                    mFd.close();
                } catch (Exception ignore) {
                }
                mFd = null;
            }
        }
    }

    private synchronized void closeRenderer() {
        if (mRenderer != null) {
            try {
                mRenderer.close();
            } catch (Throwable ignore) {
            }
        }
        if (mFd != null) {
            try {
                mFd.close();
            } catch (Exception ignore) {
            }
        }
        mRenderer = null;
        mFd = null;
        mRendererTried = false;
    }
}
