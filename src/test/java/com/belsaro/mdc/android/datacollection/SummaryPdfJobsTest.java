package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.FrmSignature;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.ServerStore;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The summary PDF jobs from the app's start, on questionnaire 20 "Contratto di servizio" of the local server (opened
 * from the navigation drawer; it keeps local copies, |STR|): the summary panel fills the server's AcroForm
 * template (resources/templates/contratto_servizio.pdf) with what the question's mapping script gives, the template's
 * link annotation becoming a required signature field; FrmSignature writes the freehand signature into that
 * field, the collection is stored; the calendar of local copies opens a copy in FrmPdfView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class SummaryPdfJobsTest {

    // Holds the local server, the host and the database helpers shared by the tests; setUp starts
    // and boots it before each test, and tearDown stops it after each one.
    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
        mDc.boot();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    // Pauses before each Next tap so it is not taken as a repeat of the previous tap, then runs
    // the host 1000 ms so the next question is up before the caller looks at it.
    private void next() throws Exception {
        mDc.pause();
        mDc.host.tap("btnNext");
        mDc.host.run(1000);
    }

    // Compares against the resource's text in the current locale, so the check follows whatever
    // language the app runs in.
    private boolean shows(int stringRes) {
        return mDc.host.texts().contains(App.getInstance().getString(stringRes));
    }

    /** Opens questionnaire 20 from the navigation drawer. */
    private void openContract() throws Exception {
        mDc.waitFor(() -> mDc.host.texts().contains("Visita cliente"));
        mDc.host.tap("Open the menu");
        mDc.host.drawFrames(10); // the drawer slides in as frames are drawn
        mDc.host.tap("Contratto di servizio");
        // Waits on the current question's id, not on screen text, so layout or translation changes
        // do not break the wait.
        mDc.waitFor(() -> AppDataCollection.getInstance().getCurrentQuestion().getIdq() == 20);
        mDc.host.run(500);
    }

    /** Answers questions 1 and 2 and waits for the summary's PDF; returns it. */
    private File openSummary() throws Exception {
        openContract();
        mDc.host.type("txtInput", "Officina Verdi");
        next();
        mDc.host.tap("Manutenzione completa");
        next();
        // "1/1" is the PDF panel's page counter: the filled summary has one page.
        mDc.waitFor(() -> mDc.host.texts().contains("1/1"));
        mDc.host.run(1500); // the page is laid out, the waiting dialog gone
        // The summary of questionnaire 20, question 3 is named "20-3-...-summary.pdf"; exactly one
        // must exist, so a second file with that pattern fails the count.
        File[] pdfs = App.getInstance().getFilesDir().listFiles((d, n) -> n.startsWith("20-3-") && n.endsWith("-summary.pdf"));
        assertEquals(1, pdfs.length);
        return pdfs[0];
    }

    @Test
    public void summaryPdfIsFilledFromTheTemplate_thenSignedAndTheCollectionIsStored() throws Exception {
        File pdf = openSummary();
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        AcroFields fields = reader.getAcroFields();
        assertEquals("Officina Verdi", fields.getField("cliente"));
        assertEquals("Manutenzione completa", fields.getField("servizio"));
        // The date field is filled with today's date as dd/MM/yyyy, and this compares it with the
        // date at the moment of the assertion.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), fields.getField("data"));
        assertEquals(AcroFields.FIELD_TYPE_SIGNATURE, fields.getFieldType("FirmaCliente"));
        reader.close();

        // the signature field is required: Next says so and stays
        next();
        assertTrue(shows(R.string.msgSignatureRequired));
        // After the refused Next, the current question is still question 3, the summary.
        assertEquals(3, AppDataCollection.getInstance().getCurrentQuestion().getIdd());
        mDc.host.tap("OK");
        mDc.host.run(500);

        // a tap on the signature field (PDF 60,200-535,400 of the A4 page, drawn to the panel's width)
        float scale = mDc.host.find("pdfContentLLayout").getWidth() / 595f;
        // The field's centre in PDF points is x (60+535)/2 ≈ 297 and y 842 − (200+400)/2 = 542
        // from the top of an 842-pt A4 page. Scaling by the panel width gives pixels: a 720 px
        // panel gives scale ≈ 1.21 and a tap near 359,656.
        mDc.host.touch("pdfContentLLayout", (297 * scale) + "," + (542 * scale));
        mDc.waitFor(() -> mDc.host.current() instanceof FrmSignature);
        mDc.host.run(500);
        // Several connected points, so the capture is a stroke rather than a dot and the signature
        // is not empty.
        mDc.host.touch("signatureCapure", "60,60 160,120 260,50 360,130 460,70");
        mDc.host.tap("Signature");
        mDc.waitFor(() -> mDc.host.current() instanceof FrmMdcApp);

        // the field is replaced by the signature's image
        reader = new PdfReader(pdf.getAbsolutePath());
        // The field item is gone: signing removes the AcroForm field instead of only filling it.
        assertNull(reader.getAcroFields().getFieldItem("FirmaCliente"));
        // The signature image is added to page 1 as an XObject resource.
        assertTrue(reader.getPageResources(1).getAsDict(com.itextpdf.text.pdf.PdfName.XOBJECT).size() > 0);
        reader.close();

        next();
        assertTrue(shows(R.string.msqFrmQuestionConfirmDataCollection));
        mDc.host.tap("Yes");
        // Waits until exactly one stored answer row exists for questionnaire 20, question 3. A
        // second store of the same collection would fail the wait.
        mDc.waitFor(() -> DcTestSupport.count("answers", "idq = 20 AND idd = 3") == 1);
        mDc.host.run(1000);
        mDc.host.tap("OK"); // the "stored" message (guicustomshowcollectionsavedmessage)

        // the next sync sends the answers and the signed PDF; the PDF sent is flattened (PdfUtil.optimize at the
        // store): no fields are left, their values are in the page
        assertEquals("OK 1", mDc.sync());
        assertTrue(mDc.server.getStore().rows("answers").stream().anyMatch(r -> "20".equals(r.get("idq")) && "3".equals(r.get("idd"))));
        ServerStore.MediaFile sent = mDc.server.getStore().media().stream().filter(m -> m.idq == 20).findFirst().get();
        reader = new PdfReader(sent.data);
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Officina Verdi"));
        reader.close();
        // and the local copy of the summary holds the answers, each value on its line
        File[] copies = App.getInstance().getFilesDir().listFiles((d, n) -> n.startsWith("20_") && n.endsWith(".pdf"));
        assertEquals(1, copies.length);
        reader = new PdfReader(copies[0].getAbsolutePath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains("Officina Verdi") && text.contains("Manutenzione completa"));
    }

    @Test
    public void htmlSummaryHeaderImageIsTheDownloadedFile() throws Exception {
        // a resource is downloaded under its lower-cased name
        File header = new File(AppResources.getDownloadFolder(), "logo_header.png");
        header.getParentFile().mkdirs();
        assertTrue(header.createNewFile());
        // The name is passed in mixed case while the file on disk is lower-case, so the lookup
        // must lower-case it to find the file.
        File html = new AppDataCollectionSummary(App.getInstance()).getSummary()
                .getHtmlSummaryFile("Logo_Header.png", "", new File(header.getParentFile(), "summary.html"));
        String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        // The img src is the downloaded file's full path, not the name that was passed in.
        assertTrue(page, page.contains("<img src='" + header.getPath() + "'"));
    }

    @Test
    public void localCopyOpensFromTheCalendar() throws Exception {
        // a copy as AppDataCollection.storeDataCollection names it: idq_yyyyMMdd_idgr_lastAccessMillis.pdf
        long now = System.currentTimeMillis();
        // The yyyyMMdd part and the millis suffix come from the same "now", so the date in the
        // name and the access time agree. idgr is 7.
        File copy = new File(App.getInstance().getFilesDir(), "20_" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + "_7_" + now + ".pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(copy));
        doc.open();
        doc.add(new Paragraph("Contratto"));
        // A second page, so the viewer's counter reads "1 / 2" and shows the whole file was
        // opened.
        doc.newPage();
        doc.add(new Paragraph("Firma"));
        doc.close();

        openContract();
        mDc.host.tap(App.getInstance().getString(R.string.dcaMenuLocalCopies));
        mDc.waitFor(() -> mDc.host.find("itemValueReported") != null);
        mDc.host.tap("itemValueReported");
        mDc.waitFor(() -> mDc.host.current() instanceof FrmPdfView);
        assertTrue(mDc.host.texts().contains("1 / 2"));
        assertTrue(mDc.host.texts().contains(copy.getName()));
    }

    @Test
    public void signatureFormOpensWithoutItsBackgroundImage() throws Exception {
        File pdf = new File(App.getInstance().getFilesDir(), "unsigned.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("Contratto"));
        doc.close();

        // the extras the summary panel gives when it could not write the background PNG: its path is empty
        Intent intent = new Intent(App.getInstance(), FrmSignature.class)
                .putExtra(FrmSignature.KEY_EXTRA_PDF_FILE_NAME, pdf.getAbsolutePath())
                .putExtra(FrmSignature.KEY_EXTRA_SIGN_FIELD_NAME, "FirmaCliente")
                .putExtra(FrmSignature.KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME, "")
                .putExtra(FrmSignature.KEY_EXTRA_SIGN_BACKGROUND_TEXT, "");
        // setup() runs create, start and resume. The form must still be running afterwards: an
        // empty background path does not close it.
        FrmSignature form = Robolectric.buildActivity(FrmSignature.class, intent).setup().get();
        assertFalse(form.isFinishing());
    }
}
