/*
 * Tests graphometric signing of a PDF signature field. `@BeforeClass` creates one RSA key, a
 * self-signed certificate and a PKCS12 store holding both, which are shared by all tests.
 * `pdfWithSignatureField` writes a one-page PDF with an empty field using iText. Tests sign
 * through `PdfSigner` or through the static `FCAndroid` setters, then read the file back with
 * `FCSignaturesEmptyField` and `FCSignaturesData`. The failure cases check that the file is left
 * unchanged. A last test checks that a destroyed stylus view ignores touch events from `Manager`.
 */
package com.dalnedor.android.namirialfea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.dalnedor.android.namirialfeastylus.bt.Manager;

import org.robolectric.RuntimeEnvironment;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Graphometric signature of a PDF signature field: the field is found, signed with the captured
 * strokes (PKCS#7 detached, biometric data encrypted for its certificate) and read back as a valid
 * signature. Runs the Kotlin signing code over the pdftron stand-in (iText).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DalnedorSignatureFieldTest {

    private static final String FIELD = "Firma1";
    /**
     * Protects both the PKCS12 store and its key entry; it is passed to the signing code as a
     * String.
     */
    private static final char[] PASSWORD = "p12-test".toCharArray();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because they are built once in `signer()` and used by every test: the certificate as
     * the brand certificate, and the private key to open the biometric envelope.
     */
    private static KeyPair keys;
    private static X509Certificate cert;
    private static byte[] p12;

    @BeforeClass
    public static void signer() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // An RSA key can both sign and receive the enveloped biometric data; the EC test below
        // shows that an EC brand key makes signing fail.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        keys = kpg.generateKeyPair();
        X500Name dn = new X500Name("CN=Test Signer, O=Test, C=IT");
        // Self-signed: the same name is used as issuer and subject, with serial 4242. It is valid
        // from one day (86400000 ms) before now to 365 days after, so it is valid whenever the
        // test runs.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(4242),
                new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L * 365),
                dn, keys.getPublic());
        cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(keys.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12", bc);
        // Loading with null initialises an empty store before the key entry is added.
        ks.load(null, null);
        ks.setKeyEntry("signer", keys.getPrivate(), PASSWORD, new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stored bytes are what the tests pass to `CertificateInfo` and `FCAndroid` as the
        // signing store.
        ks.store(out, PASSWORD);
        p12 = out.toByteArray();
    }

    /** A one-page contract with the empty signature field "Firma1"; FrmSignatureAdvancedTest signs it too. */
    public static File pdfWithSignatureField(TemporaryFolder tmp) throws Exception {
        File file = tmp.newFile("contract.pdf");
        Document doc = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(doc, out);
            doc.open();
            doc.add(new Paragraph("Contract"));
            PdfFormField field = PdfFormField.createSignature(writer);
            // Corners (100,100) and (300,160) give a field 200 wide and 60 high, the values
            // checked in the test.
            field.setWidget(new Rectangle(100, 100, 300, 160), null);
            field.setFieldName(FIELD);
            field.setFlags(PdfAnnotation.FLAGS_PRINT);
            // Puts the field on the current page, the only one, which `FCSignatureEmptyField`
            // reports as page 1.
            field.setPage();
            writer.addAnnotation(field);
            // The document is closed inside the try block, so the PDF is complete before the
            // stream closes.
            doc.close();
        }
        return file;
    }

    @Test
    public void signsTheEmptyFieldWithTheCapturedStrokes() throws Exception {
        File pdf = pdfWithSignatureField(tmp);

        // the empty field, where the form places the signature view
        FCSignaturesEmptyField empty = new FCSignaturesEmptyField(pdf, "", new DalnedorFEA());
        assertEquals(1, empty.emptyFields.size());
        FCSignatureEmptyField field = empty.emptyFields.get(0);
        assertEquals(FIELD, field.name);
        assertEquals(1, field.page);
        assertEquals(200f, field.width, 0.01f);
        assertEquals(60f, field.height, 0.01f);

        // strokes as the signature view records them, signed as DalnedorFEA.signField does (past the licence:
        // the licence's signing store and brand certificate)
        PdfSigner signer = new PdfSigner(FCUtils.getGenericDevice(RuntimeEnvironment.getApplication()));
        signer.setLabels("info@example.org", "Agreement", "Milano");
        signer.brandCertificate = new CertificateInfo(cert.getEncoded(), "");
        signer.setSignatureCertificate(new CertificateInfo(p12, new String(PASSWORD)));
        // The capture area is 400 by 120.
        signer.setSize(400, 120);
        long t = 1000;
        for (int i = 0; i < 20; i++) {
            // Twenty points: x runs from 20 to 305 in steps of 15, y cycles through 60, 68, 76,
            // 84, 92, pressure is 0.5, and timestamps are 10 apart starting at 1000.
            signer.addPoint(20 + i * 15, 60 + (i % 5) * 8, 0.5f, t + i * 10);
        }
        signer.setFingerEnabled(true);
        signer.setDescription(FIELD);

        // Signs the file in place at the same path; true means the signature was written.
        assertTrue(signer.signPdf(pdf.getAbsolutePath(), ""));

        FCSignaturesData signed = new FCSignaturesData(pdf, "", new DalnedorFEA());
        assertEquals(1, signed.signaturesData.size());
        FCSignatureData s = signed.signaturesData.get(0);
        assertEquals(FIELD, s.name);
        assertTrue("CMS signature verifies", s.valid);
        assertTrue("signature covers the whole document", s.coverWholeDocument);
        assertEquals("Test Signer", s.certUserName);
        assertEquals("Agreement", s.reason);
        assertEquals("Milano", s.location);
        assertArrayEquals(cert.getEncoded(), s.signingCertificate);
        // Once signed, the field no longer appears among the empty fields.
        assertTrue(new FCSignaturesEmptyField(pdf, "", new DalnedorFEA()).emptyFields.isEmpty());

        // the biometric data is enveloped for its certificate: only its private key opens it
        CMSEnvelopedData env = new CMSEnvelopedData(s.encBiodata);
        // Takes the first recipient of the envelope, the one made for the brand certificate.
        RecipientInformation recipient = env.getRecipientInfos().getRecipients().iterator().next();
        byte[] bio = recipient.getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate()).setProvider(new BouncyCastleProvider()));
        String text = BiometricData.fromByteArray(bio, true);
        assertTrue(text.startsWith("Model=0"));
        assertTrue(text.contains("MaxX=40000"));
    }

    @Test
    public void biometricDataThatCannotBeEncryptedLeavesTheDocumentUnsigned() throws Exception {
        File pdf = pdfWithSignatureField(tmp);
        // The file's bytes before signing, compared afterwards to prove nothing was written.
        byte[] before = java.nio.file.Files.readAllBytes(pdf.toPath());

        // a brand certificate with an EC key: the biometric data can't be enveloped for it
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // A 256-bit EC key from the BouncyCastle provider, used only for the brand certificate.
        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC", bc);
        ecGen.initialize(256);
        KeyPair ec = ecGen.generateKeyPair();
        X500Name dn = new X500Name("CN=Brand, O=Test, C=IT");
        X509Certificate ecCert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(7), new Date(System.currentTimeMillis() - 86400000L),
                        new Date(System.currentTimeMillis() + 86400000L * 365), dn, ec.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(bc).build(ec.getPrivate())));

        PdfSigner signer = new PdfSigner(FCUtils.getGenericDevice(RuntimeEnvironment.getApplication()));
        signer.setLabels("info@example.org", "Agreement", "Milano");
        signer.brandCertificate = new CertificateInfo(ecCert.getEncoded(), "");
        signer.setSignatureCertificate(new CertificateInfo(p12, new String(PASSWORD)));
        signer.setSize(400, 120);
        for (int i = 0; i < 20; i++) {
            signer.addPoint(20 + i * 15, 60 + (i % 5) * 8, 0.5f, 1000 + i * 10);
        }
        signer.setFingerEnabled(true);
        signer.setDescription(FIELD);

        // Signing fails, and the file stays byte-for-byte the same, so the failure happens before
        // anything is written.
        assertFalse(signer.signPdf(pdf.getAbsolutePath(), ""));
        assertArrayEquals(before, java.nio.file.Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void refusesAFieldTheDocumentDoesNotHave() throws Exception {
        File pdf = pdfWithSignatureField(tmp);
        PdfSigner capture = new PdfSigner(FCUtils.getGenericDevice(RuntimeEnvironment.getApplication()));
        capture.setSize(400, 120);
        capture.addPoint(10, 10, 0.5f, 1);
        capture.addPoint(20, 20, 0.5f, 2);
        // Configures signing through the static setters: signing store and certificate, the
        // biometric public key, the points captured by `capture`, digitizer information and empty
        // labels.
        FCAndroid.setSigningCertificate(p12, new String(PASSWORD), cert.getEncoded());
        FCAndroid.setBiometricDataPublicKeyCertificate(cert.getEncoded());
        FCAndroid.setBiometricDataPoints(capture.buildSamples(), true);
        FCAndroid.setDigitizerInfo(capture.graphometricData);
        FCAndroid.setSignatureInfo(new SignatureLabels("", "", ""));
        // The document has only "Firma1", so this field name cannot be found.
        FCAndroid.setSignatureEmptyFieldName("NoSuchField");
        long before = pdf.length();

        // Signing must fail without changing the file's length and without adding a signature.
        assertFalse(FCAndroid.signPdfFile(pdf.getAbsolutePath(), ""));
        assertEquals(before, pdf.length());
        assertTrue(new FCSignaturesData(pdf, "", new DalnedorFEA()).signaturesData.isEmpty());
    }

    @Test
    public void aDestroyedStylusViewGetsNoMoreTouches() {
        DalnedorFEAStylusSignatureView view = new DalnedorFEAStylusSignatureView(RuntimeEnvironment.getApplication());
        // The view is destroyed before any touch is delivered.
        view.destroy();

        // A down event at (10,10) goes to the `Manager` singleton; the destroyed view must not
        // report a stylus touch.
        Manager.getInstance().registerMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(view.isStylusTouched());
    }
}
