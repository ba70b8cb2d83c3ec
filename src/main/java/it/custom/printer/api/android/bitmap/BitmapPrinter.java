/*
 * Turns Android bitmaps, or raw barcode bytes, into 1-bit BitMatrix rows and streams them to a
 * PrinterConnection as raster command sequences. printImage checks placement and scaling, draws
 * the source onto a white canvas as wide as the page, then converts it to black and white with
 * ditherFloyd or thresholdDither. It hands the matrix to one of three senders, chosen by
 * Compression. Each sender writes a header, encodes every row with one row encoder, collects bytes
 * in a ByteList that is written out whenever it reaches MAX_CHUNK_SIZE, and finally writes
 * whatever is left. printBarcodeData skips dithering and builds the matrix straight from the
 * bytes; all senders take the row count from the Bitmap height, so the matrix must have at least
 * that many rows.
 */
package it.custom.printer.api.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.connection.EscPosCommands;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.protocol.ByteList;
import it.custom.printer.api.android.protocol.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BitmapPrinter {

    /**
     * Flush threshold in bytes (204800): once the pending buffer reaches it, senders write it to
     * the connection and clear it, which caps memory for tall images.
     */
    private static final int MAX_CHUNK_SIZE = 100 * 2048; // 200 KB Flush
    /**
     * Top padding used by all three senders whenever the caller passes a negative padding.
     */
    private static final int DEFAULT_PADDING = 0x10;
    private static final int ZERO_VALUE = 0;

    private static final int INIT_CMD[] = { 0x18 };

    /**
     * Written by printImage after the whole page when enableRasterHeader is set.
     */
    private static final int RASTER_HEADER[] = { 0x1d, 0x50, 0x00, 0x00 };
    private static final int SET_RASTER_CMD[] = { 0x1b, 0x2a, 0x74 };
    private static final int SET_MODE_CMD[] = { 0x52 };
    private static final int SET_ALIGN_CMD[] = { 0x1b, 0x26, 0x6c };
    private static final int SET_LEFT_CMD[] = { 0x50 };
    private static final int SET_CENTER_CMD[] = { 0x52 };
    private static final int SET_WIDTH_CMD[] = { 0x1b, 0x26, 0x6c };
    private static final int SET_WIDTH_END_CMD[] = { 0x54 };
    private static final int END_PAGE_CMD[] = { 0x1b, 0x2a, 0x62, 0x30, 0x4d };
    private static final int START_PAGE_CMD[] = { 0x1b, 0x2a, 0x62, 0x32, 0x4d };
    private static final int SET_OFFSET_CMD[] = { 0x1b, 0x2a, 0x70 };
    private static final int FINISH_CMD[] = { 0x58 };
    private static final int ROW_CMD[] = { 0x1b, 0x2a, 0x70 };
    private static final int ROW_END_CMD[] = { 0x59 };

    /**
     * RLE_HEADER, the byte count and RLE_FOOTER open every row produced by encodeRowRle and
     * encodeRowPlain.
     */
    private static final int RLE_HEADER[] = { 0x1b, 0x2a, 0x62 };
    private static final int RLE_FOOTER[] = { 0x57 };

    /**
     * Sent by sendRawGamPage once for each blank row instead of row data.
     */
    private static final int BLANK_ROW_CMD[] = { 0x1b, 0x2a, 0x62, 0x31, 0x57, 0x00 };

    private static final int TRAILER_CMD[] = { 0x1b, 0x2a, 0x72, 0x42 };

    /**
     * Followed by a two-byte big-endian count in sendRleSingleLine, both for the top padding and
     * for each run of blank rows.
     */
    private static final int ZERO_RUN_CMD[] = { 0x1b, 0x41 };

    /**
     * Precedes a one-byte length and the row bytes in encodeRowFixed.
     */
    private static final int ROW_PREFIX_CMD[] = { 0x1d, 0x57 };

    /**
     * Returns the channel value unchanged when all three channels match; otherwise it returns the
     * weighted sum truncated to int, e.g. r=255, g=0, b=0 gives 0.3*255 = 76.5, which becomes 76.
     */
    public static int toGray(Byte r, Byte g, Byte b) {
        int intColorB = ByteUtils.toUnsigned(b);
        int intColorG = ByteUtils.toUnsigned(g);
        int intColorR = ByteUtils.toUnsigned(r);

        if ((intColorB == intColorG) && (intColorG == intColorR)) // already gray
            return intColorR;
        else
            return (int) ((0.3 * intColorR) + (0.59 * intColorG) + (0.11 * intColorB));
    }

    /**
     * Round-trips the bitmap through an encode and decode, so a lossy format at low quality
     * changes pixels; the result is whatever BitmapFactory decodes, which is null when the bytes
     * cannot be decoded.
     */
    public static Bitmap compressBitmap(Bitmap oldBitmap, Bitmap.CompressFormat format, int quality){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        oldBitmap.compress(format,quality,stream);
        byte[] byteArray = stream.toByteArray();
        Bitmap newBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return newBitmap;
    }


    /**
     * Floyd-Steinberg dithering into packed words, eight pixels per word with the leftmost pixel
     * in bit 0x80; a set bit means black. With checkblack set, it returns null when no pixel came
     * out black.
     */
    public static BitMatrix ditherFloyd(Bitmap imageIn, boolean checkblack) {

        int imageIn_width = imageIn.getWidth();
        int imageIn_height = imageIn.getHeight();
        Logger2.info("Create imageOutColors");
        BitMatrix imageOutColors = new BitMatrix(imageIn_width, imageIn_height);
        Logger2.info("Create imageOutColors End");

        Logger2.info("Create dErr");
        // dErr[x][0] holds the error for the current row and dErr[x][1] the error collected for
        // the next row; only two rows are kept, so memory grows with width alone.
        int[][] dErr = new int[imageIn_width][2];
        int i, j;

        // Inizializzazione Vettore Errori
        for (i = 0; i < imageIn_width; i++) {
            dErr[i][0] = 0;
            dErr[i][1] = 0;
        }
        Logger2.info("Create dErr End");

        /* Floyd-Steinberg Dithering */

        int threshold = 128;

        Logger2.info("Threshold: " + (threshold));

        // Reads four bytes per pixel and steps rows by getRowBytes, so the input must be a 32-bit
        // config such as the ARGB_8888 bitmaps that printImage builds.
        final ByteBuffer buffer = ByteBuffer.allocate(imageIn.getRowBytes() * imageIn_height);
        imageIn.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        Logger2.info("Start Dithering");

        int bI = 0;

        boolean blackfound = false;

        for (i = 0; i < imageIn_height; i++) {
            bI = i * imageIn.getRowBytes();

            // Passaggio 2
            for (j = 0; j < imageIn_width; j++) {
                // Moves the error gathered for this row into the current slot and clears the
                // next-row slot before any pixel of the row is read.
                dErr[j][0] = dErr[j][1];
                dErr[j][1] = 0;
            }

            // Passaggio 1
            byte b;
            byte g;
            byte r;
            int color;
            int buffCol = 0x80;
            int buffByte = 0;
            // byte column of the current row
            int wordIndex = 0;

            for (j = 0; j < imageIn_width; j++) {
                r = pixels[bI++];
                g = pixels[bI++];
                b = pixels[bI++];
                // The fourth byte of each pixel is skipped; only the first three feed toGray.
                bI++;

                color = toGray(r, g, b);

                // Pure black and pure white pixels take no diffused error, so solid areas stay
                // solid.
                if ((color != 0) && (color != 0xff))
                    color += dErr[j][0];

                // The error becomes the value itself for black (black counts as 0) or value minus
                // 255 for white. For example, 100 is black with error 100, while 200 is white with
                // error -55.
                if (color <= threshold) {
                    buffByte |= buffCol;
                    blackfound = true;
                } else {
                    color -= 0xff; // con blanco = 0
                }

                buffCol >>= 1;

                // After eight pixels the word is complete; only non-zero words are stored, then
                // the column advances and the mask resets to 0x80.
                if (buffCol == 0) {
                    if (buffByte != 0)
                        imageOutColors.setWord(wordIndex, i, buffByte);

                    wordIndex++;
                    buffByte = 0x00;
                    buffCol = 0x80;
                }

                // Distribuzione Errore Direzione L->R
                if (j < (imageIn_width - 1))
                    dErr[j + 1][0] += (color * 7) >> 4;
                if ((j > 0) && (i < (imageIn_height - 1)))
                    dErr[j - 1][1] += (color * 3) >> 4;
                if (i < (imageIn_height - 1))
                    dErr[j][1] += (color * 5) >> 4;
                if ((j < (imageIn_width - 1)) && (i < (imageIn_height - 1)))
                    dErr[j][1] += (color * 1) >> 4;
            }

            // bit residuo
            if (buffByte != 0)
                imageOutColors.setWord(wordIndex, i, buffByte);
        }

        Logger2.info("End Dithering");
        // Runs after the per-row buffers are out of scope, because the pixel copy can be large.
        System.gc();

        if (checkblack) {
            if (blackfound == false) {
                return null;
            }
        }

        return imageOutColors;
    }

    /**
     * Same packing as ditherFloyd but with no error diffusion: a gray value at or below threshold
     * becomes black, so threshold 128 turns 128 black and 129 white.
     */
    public static BitMatrix thresholdDither(Bitmap imageIn, boolean checkblack, int threshold) {

        int imageIn_width = imageIn.getWidth();
        int imageIn_height = imageIn.getHeight();
        Logger2.info("Create imageOutColors");
        BitMatrix imageOutColors = new BitMatrix(imageIn_width, imageIn_height);
        Logger2.info("Create imageOutColors End");

        int i, j;

        Logger2.info("Threshold: " + threshold);

        final ByteBuffer buffer = ByteBuffer.allocate(imageIn.getRowBytes() * imageIn_height);
        imageIn.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();

        Logger2.info("Start Dithering Threshold");

        int bI = 0;

        boolean blackfound = false;

        for (i = 0; i < imageIn_height; i++) {
            bI = i * imageIn.getRowBytes();

            // Passaggio 1
            byte b;
            byte g;
            byte r;
            int color;
            int buffCol = 0x80;
            int buffByte = 0;
            // byte column of the current row
            int wordIndex = 0;

            for (j = 0; j < imageIn_width; j++) {
                r = pixels[bI++];
                g = pixels[bI++];
                b = pixels[bI++];
                bI++;

                color = toGray(r, g, b);

                if (color <= threshold) {
                    buffByte |= buffCol;
                    blackfound = true;
                }

                buffCol >>= 1;

                if (buffCol == 0) {
                    if (buffByte != 0)
                        imageOutColors.setWord(wordIndex, i, buffByte);

                    wordIndex++;
                    buffByte = 0x00;
                    buffCol = 0x80;
                }
            }

            // bit residuo
            if (buffByte != 0)
                imageOutColors.setWord(wordIndex, i, buffByte);
        }

        Logger2.info("End Dithering Threshold");
        System.gc();

        if (checkblack) {
            if (blackfound == false) {
                return null;
            }
        }

        return imageOutColors;

    }

    /**
     * Builds a matrix where every row repeats the barcode bytes as words. The width counts padding
     * in pixels, but the word offset is padding/8 rounded down, so padding 12 shifts the bars by
     * only one word (8 pixels).
     */
    public static BitMatrix barcodeToDotImage(ByteList data, int height, int padding_margin_left) {

        Logger2.info("Create imageOutColors");
        BitMatrix imageOutColors = new BitMatrix((data.size() * 8) + padding_margin_left, height);
        Logger2.info("Create imageOutColors End");

        int i, j;

        Logger2.info("Start Dithering Barcode");

        int padding_margin_left_bytes = padding_margin_left / 8;
        for (i = 0; i < data.size(); i++) {
            int word = ByteUtils.toUnsigned(data.get(i));
            for (j = 0; j < height; j++) {
                imageOutColors.setWord(i + padding_margin_left_bytes, j, word);
            }
        }

        Logger2.info("End Dithering Barcode");

        return imageOutColors;
    }

    /**
     * Returns null for a row with no stored word (lastIndex -1), which callers treat as blank.
     * Otherwise it run-length encodes words up to lastIndex: a single word is sent as one byte,
     * and a run of two or more as value, value, length.
     */
    public static ByteList encodeRowRle(BitMatrix bitmap, int row) {

        int prev_value;
        int value;
        int len;
        int skipped_cells;
        int i;

        ByteList ret = new ByteList();
        ByteList cmd_body = new ByteList();

        // se riga bianca ritorna null
        if (bitmap.rows[row].lastIndex == -1) {
            return null;
        }

        prev_value = -1;
        len = 0;
        skipped_cells = 0;
        for (i = 0; i <= bitmap.rows[row].lastIndex; i++) {
            value = bitmap.rows[row].words[i];
            if (prev_value == -1) { // first cell
                prev_value = value;
                len = 1;
                continue;
            }
            // A run is cut at 250 words, so a 260-word run of 0xFF is sent as two elements, of 250
            // and 10.
            if ((prev_value == value) && (len < 0xfa)) { // add to current RLE element (max len is 250 - 0xfa)
                len++;
                continue;
            }

            // finalise previous RLE element
            cmd_body.addUnsignedByte(prev_value);
            if (len == 1) {
                skipped_cells++;
            }
            else {
                cmd_body.addUnsignedByte(prev_value);
                cmd_body.addUnsignedByte(len);
                skipped_cells += 3;
            }

            // initialise new RLE element
            prev_value = value;
            len = 1;
        }

        // finalise previous RLE element
        cmd_body.addUnsignedByte(prev_value);
        if (len == 1) {
            skipped_cells++;
        }
        else {
            cmd_body.addUnsignedByte(prev_value);
            cmd_body.addUnsignedByte(len);
            skipped_cells += 3;
        }

        // send out row header & command
        ret.addInts(RLE_HEADER);
        ret.addDecimal(skipped_cells);
        ret.addInts(RLE_FOOTER);

        // send out row data
        ret.append(cmd_body);
        return ret;
    }

    /**
     * Same framing as encodeRowRle, but the body is the raw words 0..lastIndex, so trailing zero
     * words are never sent and the count equals the number of bytes sent.
     */
    public static ByteList encodeRowPlain(BitMatrix bitmap, int row) {

        int value;
        int skipped_cells;
        int i;

        ByteList ret = new ByteList();
        ByteList cmd_body = new ByteList();

        // se riga bianca ritorna null
        if (bitmap.rows[row].lastIndex == -1) {
            return null;
        }

        for (i = 0; i <= bitmap.rows[row].lastIndex; i++) {
            value = bitmap.rows[row].words[i];
            cmd_body.addUnsignedByte(value);
        }

        skipped_cells = cmd_body.size();

        // send out row header & command
        ret.addInts(RLE_HEADER);
        ret.addDecimal(skipped_cells);
        ret.addInts(RLE_FOOTER);

        // send out row data
        ret.append(cmd_body);
        return ret;
    }

    /**
     * Raw row bytes behind ROW_PREFIX_CMD, with their length in a single unsigned byte; null again
     * marks a blank row.
     */
    public static ByteList encodeRowFixed(BitMatrix bitmap, int row) {

        int value;
        int i;

        ByteList ret = new ByteList();
        ByteList cmd_body = new ByteList();

        // se riga bianca ritorna null
        if (bitmap.rows[row].lastIndex == -1) {
            return null;
        }

        for (i = 0; i <= bitmap.rows[row].lastIndex; i++) {
            value = bitmap.rows[row].words[i];
            cmd_body.addUnsignedByte(value);
        }

        ret.addInts(ROW_PREFIX_CMD);
        ret.addUnsignedByte(cmd_body.size());
        ret.append(cmd_body);
        return ret;
    }

    /**
     * Row stream without page framing: header, then the top padding as a zero-run count, then
     * fixed-format rows. The row count comes from sourceIm, and rows are read from bitmap.
     */
    public static void sendRleSingleLine(PrinterConnection conn, Bitmap sourceIm, BitMatrix bitmap, int res, boolean manualWidth, int padding) throws CustomException {

        ByteList ret = new ByteList();
        ByteList slice;

        if (padding < 0) {
            padding = DEFAULT_PADDING;
        }

        ret.addInts(INIT_CMD);

        // 3. set raster graphics resolution
        ret.addInts(SET_RASTER_CMD);
        ret.addDecimal(res);

        // 4. set data compression mode
        ret.addInts(SET_MODE_CMD);

        ret.addInts(ZERO_RUN_CMD);
        // Padding is split high byte first, e.g. 0x10 gives 0x00 0x10; only the low 16 bits are
        // kept.
        ret.addUnsignedByte((padding >> 8) & 0xFF);
        ret.addUnsignedByte(padding & 0xFF);

        Logger2.info("Send Data");

        // 5. send out raster graphics data
        int blank_rows = 0;
        for (int row = 0; row < sourceIm.getHeight(); row++) {
            if ((slice = encodeRowFixed(bitmap, row)) == null) {
                blank_rows++;
                continue;
            }

            // Blank rows are only counted; the count is flushed as a zero run just before the next
            // non-blank row, so rows counted after the last printed row produce no command.
            if (blank_rows != 0) {
                ret.addInts(ZERO_RUN_CMD);
                ret.addUnsignedByte((blank_rows >> 8) & 0xff);
                ret.addUnsignedByte(blank_rows & 0xff);
                blank_rows = 0;
            }
            ret.append(slice);

            if (ret.size() >= MAX_CHUNK_SIZE) {
                conn.write(ret.toArray());
                ret.clear();
            }
        }

        Logger2.info("Send Data End");

        // Sends the remainder even when it is empty or holds only the header.
        conn.write(ret.toArray());
    }

    /**
     * RLE page: the header declares the total height (image rows plus top padding), alignment and,
     * optionally, the width, then opens the page at row position padding. Rows are run-length
     * encoded and blank runs become position jumps; the page is closed with END_PAGE_CMD and
     * TRAILER_CMD.
     */
    public static void sendRleGamPage(PrinterConnection conn, Bitmap sourceIm, BitMatrix bitmap, int res, boolean manualWidth, int padding, boolean centerAlign) throws CustomException {
        ByteList ret = new ByteList();
        ByteList slice;

        if(padding < 0) {
            padding = DEFAULT_PADDING;
        }

        int totalHeight = sourceIm.getHeight() + padding;

        // send out the GAM header, start and descriptor

        // 0. printerstring query
        ret.addInts(EscPosCommands.PRINTER_ID_QUERY);

        // 3. set raster graphics resolution
        ret.addInts(SET_RASTER_CMD);
        ret.addDecimal(res);

        // 4. set data compression mode
        ret.addInts(SET_MODE_CMD);

        // 5. set page header alignment
        // ESC &
        ret.addInts(SET_ALIGN_CMD);
        ret.addDecimal(totalHeight);

        if(centerAlign)
            ret.addInts(SET_CENTER_CMD);
        else
            ret.addInts(SET_LEFT_CMD);

        if(manualWidth) {
            ret.addInts(SET_WIDTH_CMD);
            // The declared width is the image width plus 16, e.g. 576 becomes 592.
            ret.addDecimal(sourceIm.getWidth() + 16);
            ret.addInts(SET_WIDTH_END_CMD);
        }

        // 6. GAM start
        ret.addInts(START_PAGE_CMD);

        ret.addInts(ROW_CMD);
        ret.addDecimal(padding);
        ret.addInts(ROW_END_CMD);

        ret.addInts(SET_OFFSET_CMD);
        ret.addDecimal(0);

        ret.addInts(FINISH_CMD);

        Logger2.info("Send GAM Page");

        // 7. send out raster graphics data
        int blank_rows = 0;
        for (int row = 0; row < sourceIm.getHeight(); row++) {
            if ((slice = encodeRowRle(bitmap, row)) == null) {
                blank_rows++;
                continue;
            }

            // The jump goes to an absolute position offset by the top padding, e.g. padding 16
            // with rows 0 to 4 blank places row 5 at 21.
            if (blank_rows != 0) {
                ret.addInts(ROW_CMD);
                ret.addDecimal(row + padding);
                ret.addInts(ROW_END_CMD);
                blank_rows = 0;
            }
            ret.append(slice);

            if (ret.size() >= MAX_CHUNK_SIZE) {
                conn.write(ret.toArray());
                ret.clear();
            }
        }

        Logger2.info("Send GAM Page End");

        // 8. end page
        ret.addInts(END_PAGE_CMD);
        // 9. end printing
        ret.addInts(TRAILER_CMD);

        conn.write(ret.toArray());
    }

    /**
     * Prints a barcode given as bytes, each byte being eight dots of one column group, repeated
     * for imgHeight rows. imgPosX follows the same codes as printImage: 0 left, -1 center, -2
     * right, any other value an explicit margin.
     */
    public static void printBarcodeData(PrinterConnection conn, Compression compression, ByteList barcode, int res, int imgHeight, int imgPosX, int maxPageWidth, boolean manualWidth, int padding, boolean centerAlign) throws CustomException {

        if (barcode == null) {
            // Null data is rejected with code 10 before anything is written.
            throw new CustomException(10L, "Data Null");
        }

        int padding_left = imgPosX;

        if (imgPosX == 0) {
            Logger2.info("leftMargin = IMAGE_ALIGN_TO_LEFT. Forced to Left Margin: 0");
            padding_left = 0;
        } else {
            if (imgPosX == -1) {

                // For example, maxPageWidth 576 and 20 bytes (160 dots) give (576-160)/2 = 208
                // when centered, and 416 when right-aligned.
                padding_left = (maxPageWidth - (barcode.size() * 8)) / 2;

                Logger2.info("leftMargin = IMAGE_ALIGN_TO_CENTER. Forced to Left Margin: " + padding_left);
            } else {
                if (imgPosX == -2) {

                    padding_left = maxPageWidth - (barcode.size() * 8);

                    Logger2.info("leftMargin = IMAGE_ALIGN_TO_RIGHT. Forced to Left Margin: " + padding_left);
                }
            }
        }

        // Code 2 covers a negative margin, whether too-wide data made it negative or the caller
        // passed it, and any margin past the last page column.
        if ((padding_left < 0) || (padding_left > (maxPageWidth - 1))) {
            throw new CustomException(2L);
        }

        int imageOut_width = (barcode.size() * 8) + padding_left;
        int imageOut_height = imgHeight;

        Logger2.info("New Output Image : " + imageOut_width + " x " + imageOut_height);

        Logger2.info("Left Margin: " + padding_left);

        BitMatrix imageOutColors = barcodeToDotImage(barcode, imgHeight, padding_left);

        Logger2.info("Converted to BW");

        // This blank bitmap only supplies the size: its height sets the row loop and its width the
        // manual width; the dots come from imageOutColors.
        Bitmap temp = Bitmap.createBitmap(imageOut_width, imageOut_height, Bitmap.Config.ARGB_8888);

        Logger2.info("Start send data to printer");

        // A null compression matches no branch, so nothing is sent.
        if(compression == Compression.NONE){
            Logger2.info("Compression : NONE");
            sendRawGamPage(conn, temp, imageOutColors, res, manualWidth, padding, centerAlign);
        }else if(compression == Compression.FE_RLE){
            Logger2.info("Compression : FE-RLE");
            sendRleGamPage(conn, temp, imageOutColors, res, manualWidth, padding, centerAlign);
        }else if(compression == Compression.SINGLE_LINE){
            Logger2.info("Compression : NONE (SINGLE LINE)");
            sendRleSingleLine(conn, temp, imageOutColors, res, manualWidth, padding);
        }

        Logger2.info("End send data to printer");
    }

    /**
     * Uncompressed page: same header fields as sendRleGamPage, then every row is sent in plain
     * form. Each blank row is sent as BLANK_ROW_CMD, so the row stream always holds one entry per
     * image row.
     */
    public static void sendRawGamPage(PrinterConnection conn, Bitmap sourceIm, BitMatrix bitmap, int res, boolean manualWidth, int padding, boolean centerAlign) throws CustomException {
        ByteList ret = new ByteList();
        ByteList slice;

        if(padding < 0) {
            padding = DEFAULT_PADDING;
        }

        int totalHeight = sourceIm.getHeight() + padding;

        // 3. set raster graphics resolution
        ret.addInts(EscPosCommands.PRINTER_ID_QUERY);
        ret.addInts(SET_RASTER_CMD);
        ret.addDecimal(res);

        // 4. set data compression mode
        ret.addInts(SET_MODE_CMD);

        // 5. set page header alignment
        ret.addInts(SET_ALIGN_CMD);
        ret.addDecimal(totalHeight);

        if(centerAlign)
            ret.addInts(SET_CENTER_CMD);
        else
            ret.addInts(SET_LEFT_CMD);

        if(manualWidth) {
            ret.addInts(SET_WIDTH_CMD);
            ret.addDecimal(sourceIm.getWidth() + 16);
            ret.addInts(SET_WIDTH_END_CMD);
        }

        ret.addInts(END_PAGE_CMD);
        ret.addInts(ROW_CMD);
        ret.addDecimal(padding);
        ret.addInts(ROW_END_CMD);

        ret.addInts(SET_OFFSET_CMD);
        ret.addDecimal(0);

        ret.addInts(FINISH_CMD);

        Logger2.info("Send GAM Page");

        // 7. send out raster graphics data
        for (int row = 0; row < sourceIm.getHeight(); row++) {
            if ((slice = encodeRowPlain(bitmap, row)) == null) {
                ret.addInts(BLANK_ROW_CMD);
                continue;
               }

            ret.append(slice);

            if (ret.size() >= MAX_CHUNK_SIZE) {
                conn.write(ret.toArray());
                ret.clear();
            }
        }

        Logger2.info("Send GAM Page End");

        // 8. end page
        ret.addInts(END_PAGE_CMD);
        // 9. end printing
        ret.addInts(TRAILER_CMD);

        conn.write(ret.toArray());
    }

    /**
     * NONE selects sendRawGamPage, FE_RLE selects sendRleGamPage, and SINGLE_LINE selects
     * sendRleSingleLine.
     */
    public enum Compression {
        NONE, FE_RLE, SINGLE_LINE
    }

    /**
     * Prints one bitmap and returns the height in dots of the rendered image, or -1 when
     * rejectWhite is set and dithering found no black pixel, in which case nothing is sent.
     * Invalid options throw CustomException code 2 before any write; a null image throws code 1.
     */
    public static int printImage(PrinterConnection conn, Compression compression, Bitmap selectedImage, int res, int imgPosx, int imgOption, int imgWidth, int maxPageWidth, boolean manualWidth,
                                 int padding, boolean rejectWhite, int ditherAlg, int[] ditherParam, boolean centerAlign, boolean enableRasterHeader)
            throws CustomException {

        if (selectedImage == null) {
            throw new CustomException(1L, "image Null");
        }

        // imgOption: 0 = no scaling, 1 = fit to page width, 2 = scale to imgWidth
        if ((imgOption < 0) || (imgOption > 3)) {
            throw new CustomException(2L);
        }

        // A non-positive width in scale mode falls back to the source width; the range check below
        // can still reject it if it exceeds the page.
        if ((imgOption == 2) && (imgWidth <= 0)) {
            imgWidth = selectedImage.getWidth();
            Logger2.info("imgWidth = 0. Forced to Image Width: " + imgWidth);
        }

        if ((imgOption == 2)
                && ((imgWidth < 1) || (imgWidth > maxPageWidth))) {
            throw new CustomException(2L);
        }

        int padding_left = imgPosx;

        // imgPosx: 0 = left, -1 = center, -2 = right, otherwise an explicit left margin
        if (imgPosx == 0) {
            Logger2.info("leftMargin = IMAGE_ALIGN_TO_LEFT. Forced to Left Margin: 0");
            padding_left = 0;
        } else {
            if (imgPosx == -1) {

                // Fit-to-width fills the page, so center and right both resolve to margin 0; the
                // other modes use the leftover width, e.g. page 576 and width 200 centre at 188.
                if (imgOption == 0) {
                    padding_left = (maxPageWidth - selectedImage.getWidth()) / 2;
                } else {
                    if (imgOption == 1) {
                        padding_left = 0;
                    } else {
                        if (imgOption == 2) {
                            padding_left = (maxPageWidth - imgWidth) / 2;
                        }
                    }
                }

                Logger2.info("leftMargin = IMAGE_ALIGN_TO_CENTER. Forced to Left Margin: " + padding_left);
            } else {
                if (imgPosx == -2) {

                    if (imgOption == 0) {
                        padding_left = maxPageWidth - selectedImage.getWidth();
                    } else {
                        if (imgOption == 1) {
                            padding_left = 0;
                        } else {
                            if (imgOption == 2) {
                                padding_left = maxPageWidth - imgWidth;
                            }
                        }
                    }

                    Logger2.info("leftMargin = IMAGE_ALIGN_TO_RIGHT. Forced to Left Margin: " + padding_left);
                }
            }
        }

        // An explicit negative imgPosx other than -1 or -2 fails this check, because it passes
        // through unchanged.
        if ((padding_left < 0) || (padding_left > (maxPageWidth - 1))) {
            throw new CustomException(2L);
        }

        // In scale mode the margin plus the scaled width must fit on the page, e.g. 400 + 200 >
        // 576 is rejected.
        if ((imgOption == 2)
                && ((imgWidth + padding_left) > maxPageWidth)) {
            throw new CustomException(2L);
        }

        // Fine controlli

        int imageIn_width = selectedImage.getWidth();
        int imageIn_height = selectedImage.getHeight();

        int imageOut_width = selectedImage.getWidth();
        int imageOut_height = selectedImage.getHeight();

        Bitmap temp = null;

        switch (imgOption) {
            case 0:

                // The canvas is page-wide and white-filled, so the dither always sees maxPageWidth
                // columns and any part of a source wider than the page after the margin is
                // clipped.
                imageOut_width = maxPageWidth;
                imageOut_height = selectedImage.getHeight();

                temp = Bitmap.createBitmap(imageOut_width, imageOut_height, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(temp);

                tempCanvas.drawARGB(255, 255, 255, 255);

                tempCanvas.drawBitmap(selectedImage, padding_left, 0f, null);

                break;

            case 1:

                int imageOut_Width_new = maxPageWidth - padding_left;

                // Height scales with integer division, e.g. a 1000x500 source on a 576 page with
                // margin 0 becomes 576x288.
                imageOut_height = imageIn_height * imageOut_Width_new / imageIn_width;

                temp = Bitmap.createBitmap(maxPageWidth, imageOut_height, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas2 = new Canvas(temp);

                tempCanvas2.drawARGB(255, 255, 255, 255);

                // Scaling uses no filtering; the scaled copy is recycled once drawn, since its
                // pixels already live in temp.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedImage, imageOut_Width_new, imageOut_height, false);

                tempCanvas2.drawBitmap(scaledBitmap, padding_left, 0f, null);

                scaledBitmap.recycle();

                break;

            case 2:

                imageOut_width = imgWidth;
                // For example, a 400x300 source with imgWidth 200 gives height 300*200/400 = 150.
                imageOut_height = imageIn_height * imgWidth / imageIn_width;

                if(imageOut_width > maxPageWidth)
                    imageOut_width = maxPageWidth;

                temp = Bitmap.createBitmap(maxPageWidth, imageOut_height, Bitmap.Config.ARGB_8888);

                Canvas tempCanvas3 = new Canvas(temp);

                tempCanvas3.drawARGB(255, 255, 255, 255);

                Bitmap scaledImage2 = Bitmap.createScaledBitmap(selectedImage, imageOut_width, imageOut_height, false);

                tempCanvas3.drawBitmap(scaledImage2, padding_left, 0f, null);

                scaledImage2.recycle();

                break;
        }

        Logger2.info("New Output Image : " + temp.getWidth() + " x " + temp.getHeight());

        Logger2.info("Left Margin: " + padding_left);

        BitMatrix imageOutColors = null;

        // ditherAlg: 0 = Floyd-Steinberg, -1 = fixed threshold
        if (ditherAlg == 0) {
            imageOutColors = ditherFloyd(temp, rejectWhite);
        } else {
            if (ditherAlg == -1) {
                // Only ditherParam[0] is read, and it serves as the threshold.
                imageOutColors = thresholdDither(temp, rejectWhite, ditherParam[0]);
            } else {
                throw new CustomException(2L);
            }
        }

        Logger2.info("Converted to BW");

        if (rejectWhite)
            if (imageOutColors == null) {
                Logger2.info("Image totally white");
                return -1;
            }

        Logger2.info("Start send data to printer");

        if(compression == BitmapPrinter.Compression.NONE){
            Logger2.info("Compression : NONE");
            sendRawGamPage(conn, temp, imageOutColors, res, manualWidth, padding, centerAlign);
        }else if(compression == BitmapPrinter.Compression.FE_RLE){
            Logger2.info("Compression : FE-RLE");
            sendRleGamPage(conn, temp, imageOutColors, res, manualWidth, padding, centerAlign);
        }else if(compression == BitmapPrinter.Compression.SINGLE_LINE){
            Logger2.info("Compression : NONE (SINGLE LINE)");
            sendRleSingleLine(conn, temp, imageOutColors, res, manualWidth, padding);
        }

        // Written as a separate write after the page.
        if(enableRasterHeader){
            conn.write(ByteUtils.toSignedBytes(BitmapPrinter.RASTER_HEADER));
        }

        // temp is released here, after every sender that reads it has returned.
        temp.recycle();

        Logger2.info("End send data to printer");

        // In mode 0 this equals the source height; in modes 1 and 2 it is the scaled height.
        return imageOut_height;
    }




}
