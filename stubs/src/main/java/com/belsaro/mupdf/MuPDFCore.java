/*
 * STAND-IN for com.belsaro.mupdf.MuPDFCore (the maker's MuPDF viewer library; MuPDF is a native
 * engine that does not run on the JVM). The document is read with iText 5 (already a dependency):
 * page count and sizes, and the form fields (name, widget type as iText numbers them, 7 =
 * signature, value, required flag, page and rectangle). Pages are drawn with Android's
 * android.graphics.pdf.PdfRenderer when it works (on a device); where it does not (Robolectric has
 * no PDF engine) a page is drawn as a white sheet with its number, the text and images of its
 * content as iText's content parser reads them (positions and sizes, no fonts), and its form fields
 * outlined with their value (or name), filled with the highlight color of their widget type.
 */
package com.belsaro.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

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
    private final List<PageContent> mContents = new ArrayList<>();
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
        mContents.clear();
        PdfReader reader = new PdfReader(mPath);
        try {
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                Rectangle r = reader.getPageSizeWithRotation(p);
                mPageSizes.add(new float[]{r.getWidth(), r.getHeight(), r.getLeft(), r.getBottom()});
                PageContent content = new PageContent();
                try {
                    parser.processContent(p, content);
                } catch (Exception e) {
                    android.util.Log.w("MuPDFCore", "page " + p + " content not read", e);
                }
                mContents.add(content);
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
            mContents.get(page).draw(canvas, s, scale);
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
                canvas.drawText(f.value.isEmpty() ? f.name : f.value, r.left + 4, r.bottom - 4, paint);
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

    /** Text runs {text, x, y, size} and images {bytes, mask bytes, x, y, w, h} of a page, in PDF points. */
    private static class PageContent implements RenderListener {
        final List<Object[]> texts = new ArrayList<>();
        final List<Object[]> images = new ArrayList<>();

        @Override
        public void beginTextBlock() {
        }

        @Override
        public void endTextBlock() {
        }

        @Override
        public void renderText(TextRenderInfo info) {
            Vector start = info.getBaseline().getStartPoint();
            float size = info.getAscentLine().getStartPoint().get(Vector.I2) - info.getDescentLine().getStartPoint().get(Vector.I2);
            texts.add(new Object[]{info.getText(), start.get(Vector.I1), start.get(Vector.I2), size});
        }

        @Override
        public void renderImage(ImageRenderInfo info) {
            try {
                Matrix m = info.getImageCTM();
                PdfImageObject image = info.getImage();
                PRStream smask = (PRStream) PdfReader.getPdfObject(image.getDictionary().get(PdfName.SMASK));
                byte[] mask = smask != null ? new PdfImageObject(smask).getImageAsBytes() : null;
                images.add(new Object[]{image.getImageAsBytes(), mask, m.get(Matrix.I31), m.get(Matrix.I32), m.get(Matrix.I11), m.get(Matrix.I22)});
            } catch (Exception e) {
                android.util.Log.w("MuPDFCore", "image not read", e);
            }
        }

        void draw(Canvas canvas, float[] size, float scale) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            for (Object[] t : texts) {
                paint.setTextSize(Math.max(1f, (Float) t[3] * scale));
                canvas.drawText((String) t[0], ((Float) t[1] - size[2]) * scale, (size[1] - ((Float) t[2] - size[3])) * scale, paint);
            }
            for (Object[] i : images) {
                Bitmap bmp = BitmapFactory.decodeByteArray((byte[]) i[0], 0, ((byte[]) i[0]).length);
                if (bmp == null) continue;
                if (i[1] != null) bmp = masked(bmp, BitmapFactory.decodeByteArray((byte[]) i[1], 0, ((byte[]) i[1]).length));
                float left = ((Float) i[2] - size[2]) * scale;
                float top = (size[1] - ((Float) i[3] + (Float) i[5] - size[3])) * scale;
                canvas.drawBitmap(bmp, null, new RectF(left, top, left + (Float) i[4] * scale, top + (Float) i[5] * scale), null);
            }
        }

        /** The image with the soft mask's gray as its alpha. */
        private static Bitmap masked(Bitmap image, Bitmap mask) {
            if (mask == null || mask.getWidth() != image.getWidth() || mask.getHeight() != image.getHeight()) return image;
            Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
            int[] px = new int[out.getWidth() * out.getHeight()];
            int[] alpha = new int[px.length];
            out.getPixels(px, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
            mask.getPixels(alpha, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
            for (int k = 0; k < px.length; k++) px[k] = (px[k] & 0xFFFFFF) | ((alpha[k] & 0xFF) << 24);
            out.setPixels(px, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
            return out;
        }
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
