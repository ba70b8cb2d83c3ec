package it.custom.printer.api.android.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.PrinterStatus;
import it.custom.printer.api.android.ScannerCardData;
import it.custom.printer.api.android.ScannerImage;
import it.custom.printer.api.android.ScannerStatus;
import it.custom.printer.api.android.barcode.BarcodeBitmapCreator;
import it.custom.printer.api.android.barcode.BarcodeEncoder;
import it.custom.printer.api.android.bitmap.BitmapPrinter;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.encoding.CodePageTable;
import it.custom.printer.api.android.encoding.FontCommands;
import it.custom.printer.api.android.encoding.TextEncoder;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;
import it.custom.printer.api.android.protocol.PrintConfig;
import it.custom.printer.api.android.protocol.StatusFlags;

/**
 * Base Printer Class
 */
abstract class BasePrinter extends CustomPrinter {
    /* Protected Vars */
    protected PrinterConnection connection = null; // Connessione
    protected PrinterFont font = new PrinterFont(); // Font Corrente
    /**
     * Starts at zero so the first status read always queries the printer instead of returning the
     * 500 ms cached copy in lastStatusBuffer.
     */
    protected long lastStatusTime = 0; // data ultima lettura dello status
    /**
     * Holds the four status bytes of the last real query. A cache hit in
     * getPrinterFullStatusBuffer returns this array itself, not a copy, so a caller that changes
     * it also changes the cached status.
     */
    protected byte[] lastStatusBuffer = new byte[4]; // buffer ultimo status
    /**
     * Starts at zero so the first scanner status read always queries the device.
     */
    protected long lastScannerStatusTime = 0; // data ultima lettura dello status scanner
    protected byte[] lastScannerStatusBuffer = new byte[4]; // buffer ultimo status scanner
    public int pageWidth; // Larghezza Pagina Stampa
    public int voidPageWidth; // Larghezza Pagina Stampa Void Ticket
    public int resolution; // Risoluzione testina
    public boolean inverted; // Flag inversione immagine
    // Compressione immagine
    public BitmapPrinter.Compression imageLayout;

    // Features stampante
    protected StatusFlags features = null; // Flags features stampante
    /**
     * Stays null unless set elsewhere, and printBarcodeWithSelfTest rejects every call with code 9
     * while it is null.
     */
    protected int[] supportedBarcodes = null; // array supportedBarcodes
    protected int model = -1; // Modello stampante
    protected int lastError = -1; // Ultimo errore

    // Image Processor Args
    protected boolean ignoreWhite = false; // true : ignorare le immagini totalmente bianche
    /**
     * Only 0 (default) and -1 (black and white) are accepted by setGrModeToBlackWhite.
     */
    protected int grayMode = 0; // Gray Mode
    protected int[] grayArgs = null; // Gray Mode Args
    protected boolean autoFeed = true; // Auto feed
    protected boolean rollMode = false; // true : abilita la modalita' roll

    /* Costanti */
    public static final String API_VERSION = "2.87";

    /* Nome stampante */
    public String printerName;

    /* Lista code page supportate */
    public int[][] internationalTables = CodePageTable.getCodePages();

    /* Flag supporto GET PRINTER FEATURES */
    public boolean featuresSupported = false;
    /* Flag stampa disponibile */
    public boolean printAvailable = true;
    /* Flag scanner disponibile */
    public boolean scannerAvailable = false;
    /* Flag lettura barcode disponibile (scanner) */
    public boolean barcodesSupported = false;

    /* Protected Method */

    public BasePrinter(int model, PrinterConnection connection)
    {
        // The connection is stored as given. Most methods dereference it without a null check, so
        // only the methods that test it first report code 3 for a missing connection.
        this.model = model;
        this.connection = connection;
    }

    // Scanner Read Image
    private Bitmap readScannerImage(int imageType, boolean incrementID, byte[] header) throws CustomException {
        int len;
        // Query Scanner to Init the Image File Data

        if (incrementID) imageType |= 0x00000030;  // increment ID
        connection.syncBuffers();

        // Sized for the command plus one parameter byte. The same array is reused for SET_SPEED
        // below, so SET_SPEED must not be longer than SET_DENSITY, and any extra SET_DENSITY bytes
        // past SET_SPEED.length + 1 would be sent again.
        int[] seq = new int[EscPosCommands.SET_DENSITY.length + 1];
        System.arraycopy(EscPosCommands.SET_DENSITY, 0, seq, 0, EscPosCommands.SET_DENSITY.length);
        seq[EscPosCommands.SET_DENSITY.length] = ByteUtils.toSignedByte(imageType);
        connection.write(ByteUtils.toSignedBytes(seq));

        // The device first answers with the file size as a 4-byte little-endian integer. For
        // example, bytes 10 27 00 00 give 10000.
        byte b_res[] = connection.readBytes(4);  //return 4 bytes size
        len = ByteUtils.bytesToIntLE(b_res);
        Logger2.info("File Size :" + len);
        // Only a negative size is rejected here. A size of zero passes, the read loop below ends
        // after one pass, and an empty buffer is decoded.
        if(len < 0) {
            Logger2.error("Wrong Image File Size");
            throw new CustomException(4L);
        }

        // Leggo il contenuto del file
        int timeOutCR = connection.readTimeout;
        // The read timeout is shortened for the transfer and put back after the loop. An exception
        // thrown in between leaves the 2000 ms value in place.
        connection.readTimeout = 2000; //2 secs timeout
        byte[] fileData = new byte[len];
        long t1 = System.currentTimeMillis();
        int l = 0;

        System.arraycopy(EscPosCommands.SET_SPEED, 0, seq, 0, EscPosCommands.SET_SPEED.length);
        seq[EscPosCommands.SET_SPEED.length] = ByteUtils.toSignedByte(imageType);
        connection.write(ByteUtils.toSignedBytes(seq));
        // Reads chunks until len bytes are stored. t1 is reset on every chunk, so the 2500 ms
        // limit is an idle gap, not a total time. If the limit is reached, the missing tail stays
        // zero and the partial buffer is still decoded. Bytes past len are dropped by the
        // Math.min.
        do {
            byte[] b = null;
            try { b = connection.readAll(); } catch (Exception err) { }
            if (b == null || b.length == 0) {
                if ((System.currentTimeMillis() - t1) > 2500) break;
            }
            else {
                t1 = System.currentTimeMillis();
                int n = Math.min(b.length, len - l);
                System.arraycopy(b, 0, fileData, l, n);
                l += n;
            }
        }
        while (l != len);
        connection.readTimeout = timeOutCR;

        // Copio i primi 50 bytes del file nell'header passato dal chiamante
        System.arraycopy(fileData, 0, header, 0, Math.min(Math.min(50, header.length), len));

        // Estraggo dall'immagine l'oggetto Bitmap
        return BitmapFactory.decodeByteArray(fileData, 0, len);
    }

    // Scanner Send Feeder Command
    private void sendFeederCommand(int feed) throws CustomException {
        // features is null until loadPrinterFeatures runs, so this throws NullPointerException if
        // it is called earlier. Veriprint devices use a different command pair for the same feed
        // values.
        if(features.veriprint) {
            switch (feed) {
                case 1 : {
                    connection.write(ByteUtils.toSignedBytes(EscPosCommands.PRINT_RASTER_FULL)); // = 1
                    break;
                }
                case 0 : {
                    connection.write(ByteUtils.toSignedBytes(EscPosCommands.PRINT_RASTER_HALF)); // = 0
                    break;
                }
                // Callers already restrict feed to 0 or 1, so this is reached only if the method
                // is called directly with another value.
                default: {
                    throw new CustomException(2L);
                }
            }
        }
        else {
            switch (feed) {
                case 1 : {
                    connection.write(ByteUtils.toSignedBytes(EscPosCommands.PRINT_RASTER)); // = 1
                    break;
                }
                case 0 : {
                    connection.write(ByteUtils.toSignedBytes(EscPosCommands.PRINT_RASTER_ALT)); // = 0
                    break;
                }
                default: {
                    throw new CustomException(2L);
                }
            }
        }
    }

    // Stampa QRCode Data
    private void printBarcode2DImpl(String text, int symSize, int imageAlignment, int imageSize) throws CustomException {
        if (text == null) {
            Logger2.error("Wrong Data / Text");
            throw new CustomException(2L);
        }
        if (this.connection == null || this.connection.isOpen())
            throw new CustomException(3L);
        if(!isPrinterOnline())
            throw new CustomException(4L);

        // No-op in this class. It is public and not final, so a subclass can add its own
        // preparation before the data is sent.
        syncBuffers();

        // Crezione Barcode 2D Bitmap
        BarcodeBitmapCreator creator = new BarcodeBitmapCreator();
        Bitmap printData = creator.createBarcode(text, symSize, imageSize);
        // Invio dati di stampa coi parametri correnti
        Logger2.info("Barcode image created");
        // Flushes the connection before the width checks, so nothing from a rejected image is left
        // pending.
        connection.syncBuffers();
        if (printData == null) {
            Logger2.error("Wrong Barcode Image");
            throw new CustomException(2L,"Barcode 2D Creation Error");
        }
        // A zero-width or wider-than-page bitmap is rejected before print status mode is switched
        // on, so no partial image is sent.
        if (printData.getWidth() == 0 || printData.getWidth() > pageWidth) {
            Logger2.error("Wrong Barcode Image Width");
            throw new CustomException(2L);
        }

        // Print status mode is on only while the image is sent. If printImage throws, the mode-off
        // command below is never sent.
        setPrintStatusMode(true);
        BitmapPrinter.printImage(connection, imageLayout, printData, resolution, imageAlignment,0,
                0, pageWidth, inverted, 0,
                false, 0, null,
                rollMode, autoFeed);

        setPrintStatusMode(false);

        // Check Long Image Printing
        boolean printStarted = false;
        long t1 = 0;
        // Images taller than 1.5 times the resolution are waited on. For example, resolution 200
        // gives 300 rows. Nothing is waited on unless PrintConfig.ready is set.
        int max = (int) (resolution * 1.5);
        if(PrintConfig.ready) {
            if (printData.getHeight() > max) {
                Logger2.info("Image big: check the status");
                t1 = System.currentTimeMillis();
                // Waits up to 10 s for printing to start, shown as spooling or paper rolling. When
                // it starts, t1 is reset, allowing another 10 s for both flags to clear. Status
                // errors are ignored and the loop polls every 50 ms. fetchPrinterStatus bypasses
                // the 500 ms cache, so each pass queries the printer.
                while ((10000 + t1) >= System.currentTimeMillis()) {
                    try {
                        PrinterStatus status = fetchPrinterStatus();
                        if (printStarted) {
                            if (!status.stsSPOOLING && !status.stsPAPERROLLING) break; // Stampa Finita
                        } else {
                            if (status.stsSPOOLING || status.stsPAPERROLLING) {
                                t1 = System.currentTimeMillis();
                                Logger2.info("Print Start...");
                                printStarted = true;
                            }
                        }
                    } catch (Exception errSTS) { }
                    try { Thread.sleep(50); } catch (InterruptedException errS) { }
                }
            } else Logger2.info("Image Small: do no check the status");
        }
        // The bitmap was created here, so it is recycled here only after the status wait. It must
        // not be used after this point.
        printData.recycle();
        Logger2.info("Print End");
    }

    /**
     * Stampa di un testo
     * Una volta terminata la stampa reimposta il font di default mantenendo il Line Spacing (non su S'Print)
     * @param text Testo da Stampare
     * @param offset Offset sinistro
     * @param width Larghezza Area di stampa (-1: tutta la pagina)
     * @param curFont Fonts correnti
     * @param pgWidth Larghezza pagina
     * @param codePages code pages supportate
     * @throws CustomException Errori durante la stampa
     */
    private void printTextImpl(String text, int offset, int width, PrinterFont curFont, int pgWidth, int[][] codePages) throws CustomException
    {
        if(curFont == null) {
            throw new CustomException(5L);
        }
        if(this.connection == null || this.connection.isOpen()) {
            throw new CustomException(3L);
        }
        // -1 means the full page width. Any other width must be 1 through pgWidth.
        if(width != -1 && (width < 1 || width > pgWidth)) {
            throw new CustomException(2L);
        }
        if(offset < 0 || offset > pgWidth) {
            throw new CustomException(2L);
        }
        // Offset plus width must fit the page. For example, offset 100 and width 400 on a 480-dot
        // page give 500 and are rejected. With width -1 only the offset is counted.
        if( (width == -1 ? 0 : width) + offset > pgWidth)  {
            throw new CustomException(2L);
        }
        // Gestione NewLine
        boolean isScanner = (this.printerName.contains("S'Print"));
        // Order matters. "\r\n" and "\n\r" are collapsed before lone "\r" is mapped, so "a\r\nb"
        // becomes "a\nb" and not "a\n\nb".
        text = text.replaceAll("\\r\\n", "\n");
        text = text.replaceAll("\\n\\r", "\n");
        text = text.replaceAll("\\r", "\n");
        // Synch e Set Font Corrente
        syncBuffers();
        if(!isScanner)
            connection.write(FontCommands.buildFontCommand(curFont, offset, width));
        else
            connection.write(FontCommands.buildBasicFontCommand(curFont, offset, width));
        // The font command is sent before the encoded text, so the text is printed with curFont,
        // the given offset and width, and the chosen international character set.
        connection.write(TextEncoder.encodeText(text,codePages,curFont.getInternationalCharSet(), curFont.getInternationalCharSetString()));
        // Su S'Print non riporto il font di default
        PrinterFont dfont = new PrinterFont();
        dfont.setLineSpacing(curFont.getLineSpacing());
        if(!isScanner)
            connection.write(FontCommands.buildFontCommand(dfont, 0, width));
    }

    // Stampa Barcode Data
    private void printBarcodeImpl(byte b[], int len, int sym, int hri, int align, int typeFont, int height) throws CustomException {
        // Check Parameters
        if (b == null) {
            Logger2.error("Wrong data / text");
            throw new CustomException(2L);
        }
        if (this.connection == null || this.connection.isOpen())
            throw new CustomException(3L);
        if(!isPrinterOnline())
            throw new CustomException(4L);

        syncBuffers();
        BarcodeEncoder encoder = new BarcodeEncoder();
        // One-element array used as an out parameter. The encoder stores the human-readable text
        // in it for the HRI bitmap.
        String[] hriData = new String[1];
        ByteList data = encoder.encodeData(this.connection, b, len, hriData, sym, typeFont);
        // Invio dati di stampa coi parametri correnti
        Logger2.info("Barcode data sent");
        connection.syncBuffers();
        // Each data byte is 8 dots wide. For example, 60 bytes give 480 dots, which must not
        // exceed pageWidth. Null data skips this check and is rejected just below.
        if(data != null && data.size()*8 > pageWidth) {
            Logger2.error("Wrong Barcode Width");
            throw new CustomException(2L);
        }
        if(data == null || data.size() == 0) {
            Logger2.error("Wrong Barcode Data Output");
            throw new CustomException(2L);
        }
        // Stampa il barcode "compreso" del suo HRI ricreato in Bitmap
        Bitmap hriBitmap = null;
        // hri 0 means no text, 1 above the bars, 2 below, and 3 both. Any other non-zero value
        // builds the bitmap but never prints it.
        if (hri != 0) {
            hriBitmap = encoder.createHriBitmap(hriData[0], (data.size()*8), height);
            if (hriBitmap.getWidth() == 0 || hriBitmap.getWidth() > pageWidth) {
                Logger2.error("Wrong HRI Image Width");
                throw new CustomException(2L);
            }
        }
        // Fixed level 128 used with gray mode -1 to turn the HRI bitmap into black and white.
        int grayParams[] = {128};
        setPrintStatusMode(true);
        if (hri == 1 || hri == 3) {
            BitmapPrinter.printImage(this.connection, imageLayout, hriBitmap, this.resolution, align, 0, 0, pageWidth, this.inverted, 4, false, -1, grayParams, rollMode, autoFeed);
        }
        BitmapPrinter.printBarcodeData(this.connection, imageLayout, data, this.resolution, height, align, pageWidth, inverted, 4, rollMode);
        if (hri == 2 || hri == 3) {
            BitmapPrinter.printImage(this.connection, imageLayout, hriBitmap, this.resolution, align, 0, 0, pageWidth, this.inverted, 4, false, -1, grayParams, rollMode, autoFeed);
        }
        setPrintStatusMode(false);

        // Check Long Image Printing
        if(hriBitmap != null) hriBitmap.recycle();
        boolean printStarted = false;
        long t1 = 0;
        int max = (int) (resolution * 1.5);
        if(PrintConfig.ready) {
            // Compared against the requested bar height, not a bitmap height. Only bars taller
            // than 1.5 times the resolution are waited on.
            if (height > max) {
                Logger2.info("Image big: check the status");
                t1 = System.currentTimeMillis();
                // Same start and end wait as for 2D barcodes: up to 10 s to start, then up to 10 s
                // more after printing is seen, polling every 50 ms.
                while((10000+t1) >= System.currentTimeMillis()) {
                    try {
                        PrinterStatus status = fetchPrinterStatus();
                        if(printStarted) {
                            if (!status.stsSPOOLING && !status.stsPAPERROLLING) break; // Stampa Finita
                        } else {
                            if(status.stsSPOOLING || status.stsPAPERROLLING) {
                                t1 = System.currentTimeMillis();
                                Logger2.info("Print Start...");
                                printStarted = true;
                            }
                        }
                    }
                    catch (Exception e) { }
                    try { Thread.sleep(50); } catch (InterruptedException e) { }
                }
            } else Logger2.info("Image Small: do no check the status");
        }
        Logger2.info("Print End");
    }


    // Stampa Immagine Bitmap
    private boolean printImageData(Bitmap image, int resolution, int dx, int num_copies, int f, BitmapPrinter.Compression imageLayout, int pWidth, boolean inv) throws CustomException {
        if(image == null) {
            throw new CustomException(1L);
        }
        if(this.connection == null || this.connection.isOpen()) {
            throw new CustomException(3L);
        }
        syncBuffers();
        if(!isPrinterOnline())
            throw new CustomException(4L);
        setPrintStatusMode(true);

        // The result is used below both as a "sent" flag and as the height compared against the
        // threshold. A value of 0 or less means nothing was sent.
        int uvt = BitmapPrinter.printImage(this.connection, imageLayout, image, resolution, dx, num_copies, f, pWidth, inv, -1, ignoreWhite, grayMode, grayArgs, rollMode, autoFeed);

        // Check Long Image Printing
        boolean printStarted = false;
        long t1 = 0;
        // Switched off before the wait, so status queries in the loop are not sent while the mode
        // is on.
        setPrintStatusMode(false);
        if(uvt > 0) {
            Logger2.info("Image data sent");
            connection.syncBuffers();
            int max = (int) (this.resolution * 1.5);
            // This wait depends on PrintConfig.enabled, while the barcode paths check
            // PrintConfig.ready.
            if(PrintConfig.enabled && uvt > 0) {
                if(uvt > max) {
                    Logger2.info("Image big: check the status");
                    t1 = System.currentTimeMillis();
                    // Se la stampa non parte entro 2 secondi esco
                    while((10000+t1) >= System.currentTimeMillis() && (printStarted || (2000+t1) >= System.currentTimeMillis())) {
                        try {
                            PrinterStatus status = fetchPrinterStatus();
                            if(printStarted) {
                                if (!status.stsSPOOLING && !status.stsPAPERROLLING) break; // Stampa Finita
                            } else {
                                if(status.stsSPOOLING || status.stsPAPERROLLING) {
                                    t1 = System.currentTimeMillis();
                                    Logger2.info("Print Start...");
                                    printStarted = true;
                                }
                            }
                        }
                        catch (Exception e) { }
                        try { Thread.sleep(10); } catch (InterruptedException e) { }
                    }
                } else
                    Logger2.info("Image Small: do no check the status");
            }
            Logger2.info("Print End");
            return true;
        }
        else {
            // Reported as a false return, not an exception, so callers can tell an all-white image
            // apart from a failure.
            Logger2.info("Image data not sent (totally white). End");
            return false;
        }
    }


    // Stampa Barcode Data
    private boolean printBarcodeWithSelfTest(byte b[], int len, int sym, int hri, int align, int binSize, int height) throws CustomException {
        // Check Parameters
        if (b == null) {
            Logger2.error("Wrong data / text");
            throw new CustomException(2L);
        }
        if (this.connection == null || this.connection.isOpen())
            throw new CustomException(3L);
        if(!isPrinterOnline())
            throw new CustomException(4L);
        // The symbology must appear in supportedBarcodes, and below only -6 and -9 are actually
        // sent. Any other listed value is still rejected with code 2.
        if(supportedBarcodes == null) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        boolean found = false;
        for(int i = 0; i < supportedBarcodes.length; i++) {
            if(supportedBarcodes[i] == sym) {
                found = true;
                break;
            }
        }
        if(!found) {
            Logger2.error("This printer doesn't support this barcode");
            throw new CustomException(2L);
        }
        byte[] seq = new byte[1];
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_BARCODE_HEIGHT));
        // Only the low byte is sent. For example, height 300 is sent as 44. The same applies to
        // binSize below.
        seq[0] = ByteUtils.toSignedByte(height & 0xFF);
        connection.write(seq);
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_BARCODE_WIDTH));
        seq = new byte[1];
        seq[0] = ByteUtils.toSignedByte(binSize & 0xFF);
        connection.write(seq);
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_ALIGN_MODE));
        seq = new byte[1];
        // Alignment 0, -1 and -2 map to parameter bytes 0, 1 and 2. Every other value is rejected
        // after height and width were already sent.
        if(align == 0)
            seq[0] = 0;
        else if(align == -1)
            seq[0] = 1;
        else if(align == -2)
            seq[0] = 2;
        else
        {
            Logger2.error("Barcode Justification error");
            throw new CustomException(2L);
        }
        connection.write(seq);
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_BARCODE_TEXT));
        seq = new byte[1];
        // hri 3 is sent the same as 2, since this command has no "both" setting.
        if(hri == 0)
            seq[0] = 0;
        else if(hri == 1)
            seq[0] = 1;
        else if(hri == 2)
            seq[0] = 2;
        else if(hri == 3)
            seq[0] = 2;
        else
        {
            Logger2.error("Barcode HRI error");
            throw new CustomException(2L);
        }
        connection.write(seq);
        // Flushed so all setup bytes reach the device before the symbology command and the data.
        connection.syncBuffers();

        if(sym == -6) {
            connection.write(ByteUtils.toSignedBytes(EscPosCommands.DEFINE_BITMAP));
        }
        else if(sym == -9) {
            connection.write(ByteUtils.toSignedBytes(EscPosCommands.PRINT_BITMAP));
        }
        else {
            Logger2.error("Barcode not supported error");
            throw new CustomException(2L);
        }
        // The data is prefixed with a one-byte length, so only len values up to 255 are stated
        // correctly. len must not exceed b.length, or the copy throws
        // ArrayIndexOutOfBoundsException.
        seq = new byte[len+1];
        seq[0] = ByteUtils.toSignedByte(len & 0xFF);
        for(int i = 0; i < len; i++) seq[i+1] = b[i];
        connection.write(seq);

        // Attendo la risposta della stampante (0x06 OK, 0x15 NOT OK)
        Logger2.info("Print End");
        // Fixed 1 s pause before polling. After it, the reply is awaited for up to 10 s. The first
        // 0x06 means verified, the first 0x15 means not verified, and other bytes are ignored. A
        // timeout returns false.
        try { Thread.sleep(1000); } catch (InterruptedException e) { }
        boolean ok = false;
        boolean exit = false;
        long t1 = System.currentTimeMillis();
        while(!exit) {
            if((t1+10000) < System.currentTimeMillis()) {
                Logger2.info("Self read exit for timeout");
                break;
            }
            byte[] a = null;
            try { a = connection.readAll(); } catch (Exception e) {   }
            if(a != null) {
                for(int i = 0; i < a.length; i++) {
                    if(a[i] == 0x06) {
                        try { Logger2.info("Self read OK"); } catch (Exception ex) { }
                        ok = true;
                        exit = true;
                        break;
                    }
                    else if(a[i] == 0x15) {
                        try { Logger2.info("Self read NOT OK"); } catch (Exception ex) { }
                        ok = false;
                        exit = true;
                        break;
                    }
                }
            }
            if(!exit) {
                try { Thread.sleep(50); } catch (InterruptedException e) { }
            }
        }
        Logger2.info("Wait Answer End");
        if(!ok) {
            Logger2.info("Self read fails");
            return false;
        }
        return true;
    }

    /**
     * Legge il flag di stato della stampante
     * @return Ritorna i 4 bytes di stato lato stampante
     * @throws CustomException Errore stampante
     * @see CustomException
     */
    private byte[] readStatusBytes() throws CustomException {
        int index;
        clearReadBuffer();
        // The reply is 6 bytes, and the four status bytes are at offsets 2 to 5. Unlike
        // getPrinterFullStatusBuffer, this neither reads nor updates the 500 ms cache, so status
        // polling sees fresh values.
        byte[] buffer = readBytes(ByteUtils.toSignedBytes(EscPosCommands.STATUS_QUERY), 6);
        if(buffer == null) throw new CustomException(4L);
        byte[] toReturn = new byte[4];
        System.arraycopy(buffer, 2, toReturn, 0, 4);
        String status = "";
        for(index = 0; index < 4; index++) {
            status += " " + ByteUtils.formatByteHex(toReturn[index]);
        }
        Logger2.info("Status : " + status);
        return toReturn;
    }

    /**
     * Legge il flag di stato completo della stampante
     * @return ritorna la l'oggetto con il flag di stato completo
     * @throws CustomException errore stampante
     * @see CustomException
     */
    private PrinterStatus fetchPrinterStatus() throws CustomException {
        byte[] clean_buffer = readStatusBytes();
        clearReadBuffer();
        // The printer status is read little-endian. For example, bytes 01 00 00 80 give
        // 0x80000001. Scanner status below is read big-endian.
        long status = ByteUtils.bytesToLongLE(clean_buffer);
        Logger2.info("Status :" + ByteUtils.formatLongHex(status));
        return PrinterStatus.FillPrinterStatusFromPrinterFullStatus(status);
    }

    // Legge le features della stampante
    private StatusFlags readPrinterFeatures() throws CustomException {
        StatusFlags res = new StatusFlags();
        // At most 1024 bytes are kept. Later bytes are read and dropped until the line goes idle.
        byte[] readBuffer = new byte[1024];
        connection.syncBuffers();
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.HEADER_SEQUENCE));
        long t1 = System.currentTimeMillis();
        int pos = 0;
        // Keeps reading until no data arrives for 500 ms. t1 is reset on every chunk, so a device
        // that keeps sending keeps the loop running.
        while(true) {
            byte[] b = null;
            try { b = connection.readAll(); }
            catch (Exception err) { }
            if((b == null || b.length == 0) ) {
                if((System.currentTimeMillis() - t1) > 500) break;
                continue;
            }
            t1 = System.currentTimeMillis();
            int n = Math.min(b.length, readBuffer.length - pos);
            System.arraycopy(b, 0, readBuffer, pos, n);
            pos += n;
        }
        // No bytes at all is an error. Any non-empty reply is handed to parseStatus as is.
        if(pos == 0) {
            Logger2.error("No Get Features Answer");
            throw new CustomException(4L);
        }
        res.parseStatus(readBuffer, pos);
        return res;
    }

    // Lettura immagine Veriprint
    private Bitmap readVeriprintImage() throws CustomException {
        int len;
        connection.syncBuffers();

        byte b_res[];
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LOGO_MODE));
        b_res = connection.readBytes(4);  //return 4 bytes size
        len = ByteUtils.bytesToIntLE(b_res);
        Logger2.info("File Size :" + len);
        // Unlike scanner images, a zero size is rejected here with code 1, meaning no Veriprint
        // image is available.
        if(len <= 0) {
            Logger2.error("Veriprint Image not available");
            throw new CustomException(1L);
        }

        // Leggo il contenuto del file
        int timeOutCR = connection.readTimeout;
        connection.readTimeout = 2000; //2 secs timeout
        byte[] fileData = new byte[len];
        long t1 = System.currentTimeMillis();
        int l = 0;

        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_LOGO_MODE_ALT));
        // Same transfer as readScannerImage: 2500 ms idle limit, and bytes past len are dropped.
        do {
            byte[] b = null;
            try { b = connection.readAll(); } catch (Exception err) { }
            if (b == null || b.length == 0) {
                if ((System.currentTimeMillis() - t1) > 2500) break;
            }
            else {
                t1 = System.currentTimeMillis();
                int n = Math.min(b.length, len - l);
                System.arraycopy(b, 0, fileData, l, n);
                l += n;
            }
        }
        while (l != len);
        connection.readTimeout = timeOutCR;

        // Estraggo dall'immagine l'oggetto Bitmap
        return BitmapFactory.decodeByteArray(fileData, 0, len);
    }

    /* Public Methods */

    /**
     * Imposta l'allineamento di stampa della stampante
     * Non disponibile per questo dispositivo
     */
    @Override
    public void align(int align) throws CustomException {
        // Always throws code 9. The printAvailable check only changes what is logged. Subclasses
        // that support alignment override this. cut, eject and present follow the same pattern.
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        throw new CustomException(9L);
    }

    @Override
    public void clearReadBuffer() throws CustomException {
        connection.syncBuffers();
    }

    @Override
    public void close() throws CustomException {
        connection.close2();
    }

    /**
     * Taglia il foglio di stampa
     * Non disponibile per questo dispositivo
     */
    @Override
    public void cut(int cut) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        throw new CustomException(9L);
    }

    /**
     * Fa rientrare o uscire il foglio dalla stampante
     * Non disponibile per questo dispositivo
     */
    @Override
    public void eject(int pos) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        throw new CustomException(9L);
    }

    @Override
    public void feed(int count) throws CustomException {
        // Check Parameters
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        // Zero or negative counts are rejected. Otherwise count copies of the first LF byte are
        // sent in one write. For example, 3 sends three LF bytes.
        if(count <= 0) throw new CustomException(2L, "Number of Feeds must be > 0");
        // Invio comando di Avanzamento riga N volte
        byte[] b = new byte[count];
        for(int i = 0; i < count; i++) {
            b[i] = ByteUtils.toSignedByte(EscPosCommands.LF[0]);
        }
        connection.write(b);
    }

    @Override
    public String getAPIVersion() throws CustomException {
        return API_VERSION;
    }

    @Override
    public int getCommPortType() throws CustomException {
        if(this.connection == null) throw new CustomException(3L);
        return this.connection.available();
    }

    @Override
    public String getFirmwareVersion() throws CustomException {
        clearReadBuffer();
        // The 4 reply bytes are decoded with the platform default charset.
        byte b[] = readBytes(ByteUtils.toSignedBytes(EscPosCommands.FIRMWARE_QUERY), 4);
        return new String(b);
    }

    @Override
    public int getPageWidth() {
        return this.pageWidth;
    }

    @Override
    public PrinterStatus getPrinterFullStatus() throws CustomException {
        // Cleared after reading so leftover reply bytes do not reach the next command. Within 500
        // ms of a real query this uses the cached bytes.
        byte[] clean_buffer = getPrinterFullStatusBuffer();
        clearReadBuffer();
        long status = ByteUtils.bytesToLongLE(clean_buffer);
        Logger2.info("Status :" + ByteUtils.formatLongHex(status));
        return PrinterStatus.FillPrinterStatusFromPrinterFullStatus(status);
    }

    @Override
    public byte[] getPrinterFullStatusBuffer() throws CustomException {
        int index;
        long t1 = System.currentTimeMillis() - lastStatusTime;
        // Within 500 ms of the last real query, the cached bytes are returned without any I/O.
        // Both the buffer and the time are updated only after a successful query.
        if(t1 < 500)
        {
            String status = "";
            for(index = 0; index < 4; index++) {
                status += " " + ByteUtils.formatByteHex(lastStatusBuffer[index]);
            }
            Logger2.info("Status(F) :" + status);
            return lastStatusBuffer;
        }
        clearReadBuffer();
        byte[] buffer = readBytes(ByteUtils.toSignedBytes(EscPosCommands.STATUS_QUERY), 6);
        if(buffer == null) throw new CustomException(4L);
        byte[] toReturn = new byte[4];
        System.arraycopy(buffer, 2, toReturn, 0, 4);
        String status = "";
        for(index = 0; index < 4; index++) {
            status += " " + ByteUtils.formatByteHex(toReturn[index]);
        }
        Logger2.info("Status :" + status);
        lastStatusTime = System.currentTimeMillis();
        System.arraycopy(toReturn, 0, lastStatusBuffer, 0, 4);
        return toReturn;
    }

    @Override
    public int getPrinterId() throws CustomException {
        clearReadBuffer();
        return connection.getStatus();
    }

    @Override
    public String getPrinterInfo() {
        return this.connection.getAddress();
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    public long getReadTimeout() throws CustomException {
        return this.connection.readTimeout;
    }

    @Override
    public int getResolution() {
        return this.resolution;
    }

    /**
     * The write timeout is stored as the connection's poll interval, and setWriteTimeout writes
     * the same field.
     */
    @Override
    public long getWriteTimeout() throws CustomException {
        return this.connection.pollInterval;
    }

    @Override
    public void ignoreWhiteImages(boolean ignore) throws CustomException {
        this.ignoreWhite = ignore;
    }

    @Override
    public boolean isPrintAvailable() {
        return printAvailable;
    }

    // Cerca di leggere lo stato lato stampante; in caso di errore attende 100 ms e ritorna false
    @Override
    public boolean isPrinterOnline() throws CustomException {
        // Any status that can be read counts as online, including a cached one under 500 ms old.
        // Only CustomException is caught. It costs a 100 ms pause and returns false, and other
        // exceptions propagate.
        try {
            PrinterStatus ps;
            ps = this.getPrinterFullStatus();
            if(ps != null) return true;
        }
        catch(CustomException e) { }
        try { Thread.sleep(100); } catch (InterruptedException e) { }
        return false;
    }

    @Override
    public boolean isScannerAvailable() {
        return scannerAvailable;
    }

    @Override
    public boolean isVeriprintAvailable() {
        // If features is still null, the NullPointerException is caught here and reported as not
        // available.
        try {
            if(features.veriprint == true) return true;
            else {
                Logger2.error("No veriprint Found...");
                return false;
            }
        }
        catch(Exception e) {
            Logger2.error("Error during Get Printer Features...");
            return false;
        }
    }

    /**
     * Load printer Features
     */
    public void loadPrinterFeatures() {
        int attempt = 0;
        // Up to 5 attempts. After the fifth failure, or when the command is not supported,
        // features is set to an empty StatusFlags, so it is never null after this method.
        if(featuresSupported) {
            do {
                try {
                    features = readPrinterFeatures();
                    Logger2.info("GET PRINTER FEATURES... OK");
                    break;
                } catch (Exception e) {
                    attempt++; // Il Get Printer Features non va a buon fine
                    if (attempt >= 5) {
                        Logger2.info("GET PRINTER FEATURES... FAILS");
                        features = new StatusFlags();
                        break;
                    }
                }
            }
            while (true);
        }
        else {
            Logger2.info("This printer doesn't supports GET PRINTER FEATURES...");
            features = new StatusFlags();
        }
    }

    /**
     * Set Print Status Mode (On / Off)
     *
     * @param mode mode
     * @throws CustomException errore stampante
     */
    public void setPrintStatusMode(Boolean mode) throws CustomException {
        if(mode) {
            connection.write(ByteUtils.toSignedBytes(EscPosCommands.MODE_SET_ON));
        } else {
            connection.write(ByteUtils.toSignedBytes(EscPosCommands.MODE_SET_OFF));
        }
    }

    // Invia i primi len bytes del buffer
    public void writeBytes(byte data[], int len) throws CustomException {
        // Sends data[0..len). len above data.length is rejected with code 2 by writeData.
        this.writeData(data, 0, len);
    }

    // Invia i primi len valori del buffer
    public void writeInts(int data[], int len) throws CustomException {
        this.writeData(data, 0, len);
    }

    // Pulisce il buffer di lettura e interroga la connessione
    public int getAvailableBytes() throws CustomException {
        clearReadBuffer();
        return connection.getLastError();
    }

    /**
     * Invia un comando alla stampante
     * @param b buffer dati da inviare
     * @param size numero di bytes da leggere
     * @return buffer con i dati in risposta
     * @throws CustomException errore a livello stampante
     */
    protected byte[] readBytes(byte[] b, int size) throws CustomException {
        // Sends b and returns the device's reply of the given size.
        return this.connection.transformBytes(b, size);
    }

    /* Public Methods */

    // Sincronizzazione buffer prima della stampa: nessuna operazione in questa classe
    public void syncBuffers() throws CustomException {
    }

    @Override
    public void present(int pos) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        throw new CustomException(9L);
    }

    /**
     * Stampa un barcode
     * @param text Testo del barcode
     * @param sym Simbologia barcode
     * @param hri Stampa HRI
     * @param align Allineamento
     * @param typeFont Tipo Fonts
     * @param height Altezza barcode
     * @throws CustomException exception principale delle API
     * @see CustomException
     */
    @Override
    public void printBarcode(String text, int sym, int hri, int align,int typeFont, int height) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        // The length counts characters, while getBytes uses the default charset. Text is passed in
        // full only when each character encodes to exactly one byte.
        int wd = text.length(); //converto qui la stringa in ByteArray
        printBarcodeImpl(text.getBytes(), wd, sym, hri, align, typeFont, height);
    }

    @Override
    public void printBarcode(byte b[], int len, int sym, int hri, int align, int typeFont, int height) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        printBarcodeImpl(b, len, sym, hri, align, typeFont, height);
    }

    @Override
    public void printBarcode2D(String text, int dimension, int imageAlignment, int imageSize) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        printBarcode2DImpl(text, dimension, imageAlignment, imageSize);
    }

    @Override
    public void printBarcode2D(byte b[], int len, int dimension, int imageAlignment, int imageSize) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        // Decoded with the default charset from the whole array.
        String text = new String(b);
        printBarcode2DImpl(text, dimension, imageAlignment, imageSize);
    }


    @Override
    public boolean printImage(Bitmap bmp) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        if(bmp == null) {
            Logger2.error("Image null");
            throw new CustomException(1L);
        }
        // Prints one copy with alignment 0, 0 feeds, and the current layout, width and inversion.
        return printImageData(bmp, this.resolution, 0, 1, 0, this.imageLayout, this.pageWidth, this.inverted);
    }

    @Override
    public boolean printImage(Bitmap bmp, int align, int number, int feeds) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        if(bmp == null) {
            Logger2.error("Image null");
            throw new CustomException(1L);
        }
        return printImageData(bmp, this.resolution, align, number, feeds, this.imageLayout, this.pageWidth, this.inverted);
    }

    /**
     * Stampa un testo con il font corrente
     * @param text Testo da Stampare
     * @throws CustomException Errori durante la stampa
     * @see CustomException
     */
    @Override
    public void printText(String text) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text, 0, -1, this.font, this.pageWidth, this.internationalTables);
    }

    @Override
    public void printText(String text, int offset, int width, PrinterFont f) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text, offset, width, f, this.pageWidth, this.internationalTables);
        // The current font is replaced only after the text was sent without an exception.
        this.font = f;
    }

    @Override
    public void printText(String text, PrinterFont f) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text, 0, -1, f, this.pageWidth, this.internationalTables);
        this.font = f;
    }

    @Override
    public void printTextLF(String text) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text, 0, -1, this.font, this.pageWidth, this.internationalTables);
        // The line feed is sent after the text, using the current font state.
        this.feed(1);
    }

    @Override
    public void printTextLF(String text, int offset, int width, PrinterFont f) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text,offset, width, f,this.pageWidth, this.internationalTables);
        this.font = f;
        this.feed(1);
    }

    @Override
    public void printTextLF(String text, PrinterFont f) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        this.printTextImpl(text,0, -1, f,this.pageWidth, this.internationalTables);
        this.font = f;
        this.feed(1);
    }

    @Override
    public int[] readData() throws CustomException {
        long t1 = System.currentTimeMillis();
        // Waits for the first non-empty read or until readTimeout has passed since the call.
        // Returns bytes as values 0 to 255, or null on timeout. Exceptions from readAll propagate.
        while(true) {
            byte[] a = connection.readAll();
            if(a == null || a.length == 0) {
                if((t1+connection.readTimeout) < System.currentTimeMillis()) break;
                continue;
            }
            int[] out = new int[a.length];
            for(int i = 0; i < a.length; i++) out[i] = ByteUtils.toUnsigned(a[i]);
            return out;
        }
        return null;
    }

    /**
     * Pulicsce il buffer del barcode scanner
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerCleanBuffers() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SCANNER_CLEAN_BUFFERS));
    }

    @Override
    public void scannerEject(int eject) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Only 49 and 50 are accepted, and the value is sent as the single parameter byte.
        if(eject != 49 && eject != 50)
            throw new CustomException(2L, "Param value not supported");
        else {
            int[] seq = new int[EscPosCommands.SET_PAGE_ORIGIN.length + 1];
            System.arraycopy(EscPosCommands.SET_PAGE_ORIGIN, 0, seq, 0, EscPosCommands.SET_PAGE_ORIGIN.length);
            seq[seq.length - 1] = eject;
            connection.write(ByteUtils.toSignedBytes(seq));
        }
    }

    /**
     * Invia il comando feeder allo scanner
     * @param feed 1 o 0
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerFeeder(int feed) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        if(feed != 1 && feed != 0)
            throw new CustomException(2L, "Param value not supported");
        else {
            sendFeederCommand(feed);
        }
    }

    /**
     * Legge l'ultimo barcode letto dallo scanner
     * @return Buffer Byte con il barcode, (lo status di fine lettura e' sempre 06 se diverso errore Exception)
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public byte[] scannerGetBarcode() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // A scanner that is still searching reports code 1. A finished scan with no barcode
        // reports code 11.
        ScannerStatus status = this.scannerGetFullStatus();
        if(status.stsSCANNERSEARCHING) {
            Logger2.error("Scanner still in searching...");
            throw new CustomException(1L);
        }
        if(! status.stsSCANNERBARCODEFOUND) {
            Logger2.error("No Barcode Found...");
            throw new CustomException(11L);
        }
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_UNIT));  // setup the cmd for return barcode data
        byte[] readBuffer = new byte[1024];
        byte[] b = null;
        int timeOutCR, pos = 0;
        // Collects the reply until 500 ms pass without data, using a 100 ms read timeout restored
        // afterwards. At most 1024 bytes are kept.
        long startRW = System.currentTimeMillis(); //ottengo in istante temporale di inizio
        timeOutCR = connection.readTimeout;
        connection.readTimeout = 100;  //temporary timeout modified
        while(true) {
            try { b = connection.readAll(); }
            catch (Exception err) { }
            if((b == null || b.length == 0) ) {
                if((System.currentTimeMillis() - startRW) > 500) break;
                continue;
            }
            startRW = System.currentTimeMillis(); //new instant of time
            int n = Math.min(b.length, readBuffer.length - pos);
            System.arraycopy(b, 0, readBuffer, pos, n);
            pos += n;
            b = null;
        }
        connection.readTimeout = timeOutCR; //ripristino lo stato del timeOut
        Logger2.info("Buffer Read Size:" + pos);
        if(pos == 0) {
            Logger2.error("Barcode Read Error...(1)");
            throw new CustomException(4L);
        }
        // Reply layout is status byte 0x06, a one-byte length, then data. For example, 06 03 41 42
        // 43 returns the 3 bytes 41 42 43.
        if(readBuffer[0] != 0x06)  //byte 0 return the status code
        {
            Logger2.error("No Barcode Data Read...");
            throw new CustomException(11L);
        }
        if(pos < 2) {
            Logger2.error("Barcode Read Error...(2)");
            throw new CustomException(4L);
        }
        int buffer_size = ByteUtils.toUnsigned(readBuffer[1]);  //byte 1 return the barcode size
        Logger2.info("Data Buffer Read Size:" + buffer_size);
        // The full declared length must have arrived. A short reply is an I/O error, code 4.
        if(pos < (buffer_size+2)) {
            Logger2.error("Barcode Read Error...(3)");
            throw new CustomException(4L);
        }
        byte[] bc = new byte[buffer_size];
        System.arraycopy(readBuffer, 2, bc, 0, buffer_size);  //estraggo dal buffer di lettura il barcode, saltando i primi 2 bytes

        return bc;
    }

    /**
     * Legge i dati della carta letta dallo scanner
     * @return Oggetto ScannerCardData con status, lunghezza e dati
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public ScannerCardData scannerGetCardData() throws CustomException {
        int slen;
        byte[] readBuffer = new byte[1024], b = null;
        int timeOutCR, pos = 0;
        long startRW;

        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Same status gate as scannerGetBarcode, but for the card flag.
        ScannerStatus status = this.scannerGetFullStatus();
        if(status.stsSCANNERSEARCHING) {
            Logger2.error("Scanner still in searching...");
            throw new CustomException(1L);
        }
        if(!status.stsSCANNERCARDFOUND) {
            Logger2.error("No Card Found...");
            throw new CustomException(11L);
        }
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.GET_CARD_DATA)); // setup the cmd for return card data

        startRW = System.currentTimeMillis(); //ottengo in istante temporale di inizio
        timeOutCR = connection.readTimeout;
        connection.readTimeout = 100;  //temporary timeout modified
        while(true) {
            try { b = connection.readAll(); }
            catch (Exception err) { }
            if((b == null || b.length == 0) ) {
                if((System.currentTimeMillis() - startRW) > 500) break;
                continue;
            }
            startRW = System.currentTimeMillis(); //new instant of time
            int n = Math.min(b.length, readBuffer.length - pos);
            System.arraycopy(b, 0, readBuffer, pos, n);
            pos += n;
            b = null;
        }
        connection.readTimeout = timeOutCR; //ripristino lo stato del timeOut
        Logger2.info("Buffer Read Size:" + pos);
        if(pos == 0) {
            Logger2.error("Card Read Error...(1)");
            throw new CustomException(4L);
        }
        // A zero status byte means no card data (code 11). Any non-zero status is accepted.
        if(readBuffer[0] == 0x00)  //il byte 0 di ritorno e' lo stato
        {
            Logger2.error("No Card Data Read...");
            throw new CustomException(11L);
        }
        if(pos < 3) {   //stato + lunghezza: 3 bytes
            Logger2.error("Card Read Error...(2)");
            throw new CustomException(4L);
        }
        // The length is two bytes little-endian after the status. For example, 01 05 00 followed
        // by 5 data bytes gives slen 5 and an 8-byte result. Lengths above 1021 cannot fit
        // readBuffer and fail the check below.
        slen = ByteUtils.toUnsigned(readBuffer[1]) | (ByteUtils.toUnsigned(readBuffer[2]) << 8);
        Logger2.info("Data Buffer Read Size:" + slen);
        if(pos < (slen+3)) {
            Logger2.error("Card Read Error...(3)");
            throw new CustomException(4L);
        }

        byte[] cardData = new byte[slen + 3];
        // The status and length bytes are kept in front of the data for ScannerCardData.
        System.arraycopy(readBuffer, 0, cardData, 0, cardData.length);  // tengo stato + lunghezza + dati
        return new ScannerCardData(cardData);
    }

    /**
     * Returns the scanner status
     * @return scanner full status
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public ScannerStatus scannerGetFullStatus() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        byte[] clean_buffer = scannerGetFullStatusBuffer();
        clearReadBuffer();
        // Scanner status is read big-endian, unlike the printer status.
        long status = ByteUtils.bytesToLongBE(clean_buffer);
        Logger2.info("Scanner Status :" + ByteUtils.formatLongHex(status));
        return ScannerStatus.FillScannerStatusFromScannerFullStatus(status);
    }

    /**
     * Returns the scanner status buffer
     * @return scanner status buffer
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public byte[] scannerGetFullStatusBuffer() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        int index;
        String status;
        long t1 = System.currentTimeMillis() - lastScannerStatusTime;
        // Within 500 ms of the last real query, the shared cached array is returned without any
        // I/O.
        if(t1 < 500)  // if more than 500mS ask for new status flags
        {
            status = "";
            for(index = 0; index < 4; index++) {
                status += " " + ByteUtils.formatByteHex(lastScannerStatusBuffer[index]);
            }
            Logger2.info("Scanner Status(F) :" + status);
            return lastScannerStatusBuffer;
        }
        clearReadBuffer();
        byte[] buffer = readBytes(ByteUtils.toSignedBytes(EscPosCommands.STATUS_FLAGS), 6);
        if(buffer == null) throw new CustomException(4L);
        byte[] toReturn = new byte[4];
        System.arraycopy(buffer, 2, toReturn, 0, 4);
        status = "";
        // Only the first of the four status bytes is logged.
        status += " " + ByteUtils.formatByteHex(toReturn[0]);
        Logger2.info("Scanner Status :" + status);
        lastScannerStatusTime = System.currentTimeMillis();
        System.arraycopy(toReturn, 0, lastScannerStatusBuffer, 0, 4);
        return toReturn;
    }

    /**
     * Legge l'immagine scansionata dalla stampante
     * @param imageType SCAN_IMAGE_BLACK o SCAN_IMAGE_GRAY
     * @param incrementID se true incrementa l'ID immagine
     * @return Oggetto ScannerImage
     * @see CustomException
     */
    @Override
    public ScannerImage scannerGetImage(int imageType, boolean incrementID) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // The ID is queried before the status. An ID of 0 means no scanned image and reports code
        // 1 before any other check.
        int imgID = scannerGetImageScannedID();
        if(imgID == 0) {
            Logger2.error("No Image Available...(1)");
            throw new CustomException(1L, "Image not available (Image ID == 0)");
        }
        // Carica lo status
        ScannerStatus status = this.scannerGetFullStatus();
        if(!(status.stsSCANNERGRAYCREATED || status.stsSCANNERBWCREATED)) {
            Logger2.error("No Image Available...(2)");
            throw new CustomException(1L, "Gray or BW Image not available");
        }
        if(status.stsSCANNERSEARCHING) {
            Logger2.error("Scanner still in searching...");
            throw new CustomException(1L);
        }
        // Only types 1 and 2 are accepted, after the image and searching checks.
        if(imageType != 1 && imageType != 2) {
            Logger2.error("Image type " + imageType + " not recognized");
            throw new CustomException(2L, "Param value not supported");
        }
        // Lego l'immagine
        byte resHeader[] = new byte[50];  //will contain image header
        Bitmap b = readScannerImage(imageType, incrementID, resHeader);
        // Any failure building ScannerImage from the bitmap and header is reported as code 2.
        try {       // Construct ImageScanner Class with received parameters
            return new ScannerImage(b, resHeader);
        }
        catch (Exception e) {
            throw new CustomException(2L, "Param value not supported");
        }
    }

    /**
     * Legge l'ImageID dell'ultima immagine scansionata
     * @return imageID dell'immagine scansionata corrente
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public int scannerGetImageScannedID() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Interrogo l'Image ID
        clearReadBuffer();
        byte[] b = readBytes(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_MODE), 2);
        if(b == null) throw new CustomException(4L);
        // Two bytes little-endian. For example, 05 01 give 261.
        int id = ByteUtils.toUnsigned(b[0]) + (ByteUtils.toUnsigned(b[1])<<8);
        Logger2.info("Image ID :" + id);
        return id;
    }

    /**
     * Legge l'immagine del Veriprint
     * @return Bitmap dell'immagine Veriprint
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public Bitmap scannerGetImageVeriprint() throws CustomException {
        // features must be loaded first, or this throws NullPointerException.
        if(!features.veriprint) {
            Logger2.error("No veriprint Found...");
            throw new CustomException(9L);
        }
        return readVeriprintImage();
    }

    /**
     * Ritorna i thresholds software e hardware dello scanner
     * @return array di int { idx = 0:hw threshold, idx = 1:sw threshold }
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public int[] scannerGetThresholds() throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Su scanner hw print threshold
        clearReadBuffer();
        byte[] b = readBytes(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_BORDER_ON), 1);
        if(b == null || b.length != 1) throw new CustomException(4L);
        int threshold = ByteUtils.toUnsigned(b[0]);
        Logger2.info("HW Threshold:" + threshold);
        int hwThreshold = threshold;
        // Su scanner sw bar threshold
        b = readBytes(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_PRINT_ON), 1);
        if(b == null || b.length != 1) throw new CustomException(4L);
        threshold = ByteUtils.toUnsigned(b[0]);
        Logger2.info("SW Threshold:" + threshold);
        int swThreshold = threshold;

        return new int[] { hwThreshold, swThreshold };
    }

    /**
     * Stampa il barcode passato e lo verifica leggendo la self response
     * @return true: il barcode è stato stampato correttamente, false altrimenti
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public boolean scannerPrintBarcodeAndVerify(String barcode, int symbology, int hri, int justification, int binSize, int height) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        // Flushed before the Veriprint check, so pending data is sent even when the call is then
        // rejected.
        connection.syncBuffers();
        if(!features.veriprint) {
            Logger2.error("No veriprint Found...");
            throw new CustomException(9L);
        }
        // Same character-count versus encoded-byte rule as printBarcode(String).
        int wd = barcode.length(); //converto qui la stringa in ByteArray
        return printBarcodeWithSelfTest(barcode.getBytes(), wd, symbology, hri, justification, binSize, height);
    }

    @Override
    public boolean scannerPrintBarcodeAndVerify(byte barcode[], int len, int symbology, int hri, int justification, int binSize, int height) throws CustomException {
        if(!printAvailable) {
            Logger2.error("This device doesn't support printer functions");
            throw new CustomException(9L);
        }
        connection.syncBuffers();
        if(!features.veriprint) {
            Logger2.error("No veriprint Found...");
            throw new CustomException(9L);
        }
        return printBarcodeWithSelfTest(barcode, len, symbology, hri, justification, binSize, height);
    }

    /**
     * Carica i Tickets sulla stampante
     * @param imageFileData dati da caricare
     * @param skipFlash se true non programma i tickets nella FLASH
     * @return true: caricati correttamente, false altrimenti
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public boolean scannerProgramTickets(byte[] imageFileData, boolean skipFlash) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        if(imageFileData == null || imageFileData.length == 0) {
            Logger2.error("File buffer error");
            throw new CustomException(2L, "Param value file empty");
        }
        int len = imageFileData.length;
        clearReadBuffer();
        // Sending Program Tickets Bytes and Data
        int[] seq = new int[EscPosCommands.PROGRAM_TICKETS.length + 3];//program tickets
        System.arraycopy(EscPosCommands.PROGRAM_TICKETS, 0, seq, 0, EscPosCommands.PROGRAM_TICKETS.length);
        seq[EscPosCommands.PROGRAM_TICKETS.length] = (len & 0x000000FF);
        seq[EscPosCommands.PROGRAM_TICKETS.length + 1] = (len >> 8) & 0x000000FF;
        seq[EscPosCommands.PROGRAM_TICKETS.length + 2] = (len >> 16) & 0x000000FF;
        connection.write(ByteUtils.toSignedBytes(seq));
        connection.write(imageFileData);
        // Waiting the Answer from printer (max 2 secondi)
        byte clean_buffer[] = null;
        long t1 = System.currentTimeMillis();
        int oldTimeOut = connection.readTimeout;
        connection.readTimeout = 100;
        // Waits up to about 2 s for a non-empty read, using a 100 ms read timeout restored
        // afterwards. A null result is "no answer". An empty array is "wrong answer", since its
        // length is not 1.
        do {
            try { clean_buffer = connection.readAll(); } catch (Exception errSTS) { }
        }
        while((clean_buffer == null || clean_buffer.length == 0) && (System.currentTimeMillis() - t1) <= 2000);
        connection.readTimeout = oldTimeOut;
        if(clean_buffer == null) {
            Logger2.error("No answer from the device");
            throw new CustomException(4L);
        }
        if(clean_buffer.length != 1) {
            Logger2.error("Wrong answer from the device");
            throw new CustomException(4L);
        }
        // Any single byte other than 0x06 is a refusal and returns false without an exception.
        if(clean_buffer[0] != 0x06) {
            Logger2.error("Program Ticket answer Error:" + clean_buffer[0]);
            return false;
        }
        // When skipFlash is false, a second command stores the tickets in flash, and its one-byte
        // reply is checked the same way.
        if(skipFlash) return true;
        // Programmazione dei tickets nella FLASH
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_RESET));
        // Waiting the Answer from printer (max 2 secondi)
        clean_buffer = null;
        t1 = System.currentTimeMillis();
        oldTimeOut = connection.readTimeout;
        connection.readTimeout = 100;
        do {
            try { clean_buffer = connection.readAll(); } catch (Exception errSTS) { }
        }
        while((clean_buffer == null || clean_buffer.length == 0) && (System.currentTimeMillis() - t1) <= 2000);
        connection.readTimeout = oldTimeOut;
        if(clean_buffer == null) {
            Logger2.error("No answer from the device Programming Ticket into FLASH");
            throw new CustomException(4L);
        }
        if(clean_buffer.length != 1) {
            Logger2.error("Wrong answer from the device Programming Ticket into FLASH");
            throw new CustomException(4L);
        }
        if(clean_buffer[0] != 0x06) {
            Logger2.error("Program Ticket into FLASH answer Error:" + clean_buffer[0]);
            return false;
        }

        return true;
    }

    /**
     * Imposta L'End Scan Movement
     * @param move move
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerSetEndScanMovement(int move) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Only 48, 49 and 50 are accepted, sent as the single parameter byte.
        if(move != 48 && move != 49 && move != 50)
            throw new CustomException(2L, "Param value not supported");
        else {
            int[] seq = new int[EscPosCommands.SET_PAGE_DIRECTION.length + 1];
            System.arraycopy(EscPosCommands.SET_PAGE_DIRECTION, 0, seq, 0, EscPosCommands.SET_PAGE_DIRECTION.length);
            seq[seq.length - 1] = move;
            connection.write(ByteUtils.toSignedBytes(seq));
        }
    }

    /**
     * Imposta il tipo di ricerca dello scanner
     * @param type type barcode / card
     * @param mode mode
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerSetSearchType(int type, boolean mode) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        int ascii = 0, trackBarcodeMode;
        // Masked to two bits, so, for example, 5 becomes 1. mode selects which of two fixed bytes
        // is sent before the type.
        type &= 3; // Allow only 0-3 values
        Logger2.info("Search Type :" + type);
        int[] seq = new int[EscPosCommands.SET_PAGE_AREA.length + 2];
        System.arraycopy(EscPosCommands.SET_PAGE_AREA, 0, seq, 0, EscPosCommands.SET_PAGE_AREA.length);
        if(mode == true) ascii = 87;
        else ascii = 119;
        seq[EscPosCommands.SET_PAGE_AREA.length] = ascii;
        trackBarcodeMode = (3 & type);
        seq[EscPosCommands.SET_PAGE_AREA.length + 1] = trackBarcodeMode;
        connection.write(ByteUtils.toSignedBytes(seq));
    }

    /**
     * Impostas le soglie hw e sw sull'unita scanner
     * @param hw hw threshold : value between 0-255
     * @param sw sw threshold : value between 0-255
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerSetThresholds(int hw, int sw) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        if(hw < 0 || hw > 255) {
            Logger2.error("Param value HW out of range:" + hw);
            throw new CustomException(2L, "Param value HW out of range");
        }
        if(sw < 0 || sw > 255) {
            Logger2.error("Param value SW out of range:" + sw);
            throw new CustomException(2L, "Param value SW out of range");
        }
        // The current thresholds are read first, and each command is sent only for a value that
        // differs.
        int[] thresholds = scannerGetThresholds();
        // Su scanner hw print threshold
        if(thresholds[0] != hw) {
            int[] seq = new int[EscPosCommands.SET_PAGE_BORDER_OFF.length + 1];
            System.arraycopy(EscPosCommands.SET_PAGE_BORDER_OFF, 0, seq, 0, EscPosCommands.SET_PAGE_BORDER_OFF.length);
            seq[seq.length - 1] = hw;
            connection.write(ByteUtils.toSignedBytes(seq));
        }
        // Su scanner sw bar threshold
        if(thresholds[1] != sw) {
            int[] seq = new int[EscPosCommands.SET_PAGE_PRINT_OFF.length + 1];
            System.arraycopy(EscPosCommands.SET_PAGE_PRINT_OFF, 0, seq, 0, EscPosCommands.SET_PAGE_PRINT_OFF.length);
            seq[seq.length - 1] = sw;
            connection.write(ByteUtils.toSignedBytes(seq));
        }
    }

    /**
     * Voidizza l'ultimo barcode letto
     * @param voidLogo Bitmap con il logo da stampare sopra al barcode
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerVoidBarcode(Bitmap voidLogo) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        // Requires a finished scan with a barcode found and a void printer in features. features
        // must be loaded, or the voidPrinter check throws NullPointerException.
        ScannerStatus status = this.scannerGetFullStatus();
        if(status.stsSCANNERSEARCHING) {
            Logger2.error("Scanner still in searching...");
            throw new CustomException(1L);
        }
        if(! status.stsSCANNERBARCODEFOUND) {
            Logger2.error("No Barcode Found...");
            throw new CustomException(11L);
        }
        if(features.voidPrinter != true) {
            Logger2.error("No Void printer Found...");
            throw new CustomException(9L);
        }
        // The setup commands are sent before the logo, which is printed at voidPageWidth instead
        // of pageWidth.
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_FILL));	//setup the print command
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_OFFSET));	//setup the alignment Y axis
        // stampo il logo

        BitmapPrinter.printImage(connection, imageLayout, voidLogo, resolution, 0, 1, 0, voidPageWidth, inverted, -1, false, 0, null, rollMode, autoFeed);
        Logger2.info("Image data sent");
        // Flushed so the logo is fully sent before the closing command.
        connection.syncBuffers();  //flush TX buffer
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_SPACING));
    }

    /**
     * Stampa un voucher di annullamento dopo avere stampato il logo
     * @param voidLogo Bitmap con il logo del ticket
     * @param cutheight avanzamento di cutheight punti (x8)
     * @throws CustomException errore stampante scanner
     * @see CustomException
     */
    @Override
    public void scannerVoidTicket(Bitmap voidLogo, int cutheight) throws CustomException {
        if(!scannerAvailable) {
            Logger2.error("This device doesn't support scanner functions");
            throw new CustomException(9L);
        }
        if(features.voidPrinter != true) {
            Logger2.error("No Void printer Found...");
            throw new CustomException(9L);
        }
        // Zero sends no move command. Otherwise the value is multiplied by 8 and sent as two bytes
        // little-endian. For example, 10 becomes 80, sent as 50 00. Only the low 16 bits are sent,
        // so values above 8191 wrap.
        if(cutheight != 0) {  // 0: no move from the current position
            int cut_height = cutheight * 8;
            if (cut_height < 0) cut_height += 0;
            int[] seq = new int[EscPosCommands.SET_PAGE_ROTATION.length+2]; //set/mode page feed/cut
            System.arraycopy(EscPosCommands.SET_PAGE_ROTATION, 0, seq, 0, EscPosCommands.SET_PAGE_ROTATION.length);
            seq[seq.length-2] = (cut_height&0x000000FF);	  //LSB
            seq[seq.length-1] = (cut_height&0x0000FF00)>>8;	//MSB
            connection.write(ByteUtils.toSignedBytes(seq));
        }
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_OFFSET));	//set/mode page offset

        BitmapPrinter.printImage(connection, imageLayout, voidLogo, resolution, 0, 1, 0, voidPageWidth, inverted, -1, false, 0, null, rollMode, autoFeed);
        Logger2.info("Image data sent");
        connection.syncBuffers();  // flush TX buffer
        connection.write(ByteUtils.toSignedBytes(EscPosCommands.SET_PAGE_SPACING));
    }

    /**
     * Imposta la modalita sul processor gray mode
     * @param mode 0 : Default // -1: Black White
     * @param args : Se la modalita e' -1 deve essere una lista della grandezza di 1 elemento int con un valore nel range 0 => 255
     * level param for black white
     * @throws CustomException errore stampante
     * @see CustomException
     */
    @Override
    public void setGrModeToBlackWhite(int mode, int[] args) throws CustomException {
        // Mode 0 also stores args, even when args is null.
        if(mode == 0) {
            grayMode = mode;
        } else if(mode == -1) {
            // grayMode is set before the args are checked. A rejected args array leaves grayMode
            // at -1 with the previous grayArgs.
            grayMode = mode;
            if(args == null) throw new CustomException(2L, "Argument array can't be NULL");
            if(args.length != 1) throw new CustomException(2L, "Argument array bust be size = 1");
            int level = args[0];
            if(level < 0 || level > 255) throw new CustomException(2L, "Argument value bust be in the range 0-255");
        } else throw new CustomException(2L, "Type not supported");
        this.grayArgs = args;
    }

    /**
     * Imposta la Page Mode su roll
     * @param roll true: abilita la modalita' roll
     * @throws CustomException errore stampante
     * @see CustomException
     */
    @Override
    public void setPageModeToRoll(boolean roll) throws CustomException {
        rollMode = roll;
    }

    /* Public Setters */

    @Override
    public void setPageWidth(int w) throws CustomException {
        // Accepted widths are 1 to 4200 dots.
        if(w <= 0 || w > 4200) throw new CustomException(2L);
        this.pageWidth = w;
    }

    @Override
    public void setReadTimeout(int ms) throws CustomException {
        // Accepted values are 50 to 30000 ms.
        if(ms < 50 || ms > 30000) throw new CustomException(2L);
        this.connection.readTimeout = ms;
    }

    @Override
    public void setWriteTimeout(int ms) throws CustomException {
        if(ms < 50 || ms > 30000) throw new CustomException(2L);
        this.connection.pollInterval = ms;
    }

    /**
     * Invia un comando alla stampante
     * @param b buffer dati da inviare
     * @throws CustomException errore a livello stampante
     */
    @Override
    public void writeData(byte[] b) throws CustomException {
        this.writeData(b, 0, b.length);
    }

    /**
     * Invia un comando alla stampante
     * @param b buffer dati da inviare
     * @param offset offset
     * @param size dati da inviare
     * @throws CustomException errore a livello stampante
     */
    @Override
    public void writeData(byte[] b, int offset, int size) throws CustomException {
        // Only the upper bound is checked. A negative offset or size surfaces as an array index or
        // array size exception from the copy.
        if(size + offset > b.length)
            throw new CustomException(2L, "Number of bytes > buffer size");
        byte[] buf = new byte[size];
        for(int i = 0; i < size; i++) buf[i] = b[i + offset];
        connection.write(buf);
    }

    /**
     * Invia un comando alla stampante
     * @param cmd buffer dati da inviare
     * @throws CustomException errore a livello stampante
     */
    @Override
    public void writeData(int[] cmd) throws CustomException {
        this.writeData(cmd, 0, cmd.length);
    }

    /**
     * Invia un comando alla stampante
     * @param cmd buffer dati da inviare
     * @param offset offset
     * @param size dati da inviare
     * @throws CustomException errore a livello stampante
     */
    @Override
    public void writeData(int[] cmd, int offset, int size) throws CustomException {
        // The whole int array is converted to bytes first, and then the offset and size are
        // applied to the result.
        this.writeData(ByteUtils.toSignedBytes(cmd), offset, size);
    }
}
