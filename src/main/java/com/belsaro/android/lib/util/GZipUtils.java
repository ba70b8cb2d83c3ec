package com.belsaro.android.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of the data blocks exchanged with the sync server.
 */
public class GZipUtils {

    private static final int BUFFER_SIZE = 8192;

    private GZipUtils() {
    }

    /**
     * GZIP of the UTF-8 bytes of text.
     */
    public static byte[] compress(String text) throws IOException {
        // Null text compresses as no bytes and still yields a complete GZIP stream; a null byte
        // array fails at data.length.
        return compress(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] compress(byte[] data) throws IOException {
        // Half the input, at least 32 bytes, as a first size; the buffer grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        // Closing the GZIP stream writes its trailer, so bos is read only after the try block
        // ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(data);
        }
        return bos.toByteArray();
    }

    /**
     * The bytes of a GZIP stream; throws IOException when data is not GZIP.
     */
    public static byte[] uncompress(byte[] data) throws IOException {
        // Twice the input as a first guess; the buffer grows for higher ratios.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(32, data.length * 2));
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = gzip.read(buffer)) > 0) bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
