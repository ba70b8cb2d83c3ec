/*
 * Turns the text of a green-pass QR code into JSON of its signed claims by undoing each wrapping
 * layer in turn. decode strips the optional prefix, Base45-decodes the rest, inflates it when it
 * starts with a zlib header, and reads it with the nested CBOR reader as a four-element COSE_Sign1
 * array. The payload bytes are parsed again as CBOR, CWT tags are removed, and toJson converts the
 * values. Errors in any layer surface as exceptions.
 */
package com.belsaro.mdc.android.advancedfeatures.greenpassc19;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import android.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decoder of the EU Digital COVID Certificate ("green pass") QR content: "HC1:" prefix, Base45, zlib, a COSE_Sign1
 * message whose payload is a CBOR Web Token. {@link #decode(String)} gives the token's claims as JSON (claim keys as
 * text: "1" issuer, "4" expiry, "6" issued at, "-260" with the certificate under "1"). The signature is not checked:
 * no signer keys are held here. Malformed content throws.
 */
public class GpC19Decoder {

    private static final String PREFIX = "HC1:";
    private static final String BASE45 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
    /**
     * The CBOR tag that may wrap the claims map; only this tag is stripped from the payload.
     */
    private static final int CWT_TAG = 61;

    public GpC19Decoder() {
    }

    /**
     * @param qrCode the QR text
     * @return the CWT claims as JSON text
     * @throws Exception on malformed content
     */
    public String decode(String qrCode) throws Exception {
        if (qrCode == null) {
            throw new IllegalArgumentException("no qr code");
        }
        String data = qrCode.trim();
        if (data.startsWith(PREFIX)) {
            data = data.substring(PREFIX.length());
        }
        byte[] cose = inflateIfZlib(base45Decode(data));

        Cbor cbor = new Cbor(cose);
        Object message = cbor.read();
        // Any tags around the message are unwrapped whatever their number, such as the tag that
        // marks a COSE_Sign1 structure.
        while (message instanceof Tagged) {
            message = ((Tagged) message).value;
        }
        // COSE_Sign1 is [protected header, unprotected header, payload, signature]; only the
        // payload at index 2 is used, and it must be a byte string.
        if (!(message instanceof Object[]) || ((Object[]) message).length != 4 || !(((Object[]) message)[2] instanceof byte[])) {
            throw new IllegalArgumentException("not a COSE_Sign1 message");
        }
        Object claims = new Cbor((byte[]) ((Object[]) message)[2]).read();
        // Unlike the message, only the CWT tag is removed here; toJson unwraps any other tags
        // anyway.
        while (claims instanceof Tagged && ((Tagged) claims).tag == CWT_TAG) {
            claims = ((Tagged) claims).value;
        }
        return toJson(claims).toString();
    }

    static byte[] base45Decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        // Each group of three characters gives two bytes, a final pair gives one byte, and a lone
        // last character is rejected.
        while (i < s.length()) {
            int remaining = s.length() - i;
            if (remaining == 1) {
                throw new IllegalArgumentException("bad base45 length");
            }
            int c0 = digit(s.charAt(i)), c1 = digit(s.charAt(i + 1));
            if (remaining >= 3) {
                // Digits are least significant first: "BB8" is 11 + 11 × 45 + 8 × 2025 = 16706 =
                // 0x4142, written as the bytes 0x41 0x42.
                int n = c0 + c1 * 45 + digit(s.charAt(i + 2)) * 45 * 45;
                // Three digits can reach 91124, so values over 0xffff are invalid, as are pairs
                // over 0xff.
                if (n > 0xffff) throw new IllegalArgumentException("bad base45 triplet");
                out.write(n >> 8);
                out.write(n & 0xff);
                i += 3;
            } else {
                int n = c0 + c1 * 45;
                if (n > 0xff) throw new IllegalArgumentException("bad base45 pair");
                out.write(n);
                i += 2;
            }
        }
        return out.toByteArray();
    }

    private static int digit(char c) {
        int d = BASE45.indexOf(c);
        if (d < 0) throw new IllegalArgumentException("bad base45 character " + c);
        return d;
    }

    private static byte[] inflateIfZlib(byte[] data) throws DataFormatException {
        // A zlib stream starts with 0x78 for the usual deflate window; other data, such as plain
        // CBOR, passes through untouched.
        if (data.length < 2 || (data[0] & 0xff) != 0x78) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // Without this check, a stream that ends early would make inflate return 0 forever and
            // the loop would never finish.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated zlib data");
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Tagged) return toJson(((Tagged) v).value);
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof byte[]) return new JsonPrimitive(Base64.encodeToString((byte[]) v, Base64.NO_WRAP));
        // maps (pairs) before arrays: an Object[][] is also an Object[]
        if (v instanceof Object[][]) {
            JsonObject o = new JsonObject();
            for (Object[] kv : (Object[][]) v) {
                // Keys that aren't text, such as integer claim keys, become decimal text, so -260
                // becomes "-260"; a repeated key keeps its last value.
                Object k = kv[0];
                o.add(k instanceof String ? (String) k : String.valueOf(k), toJson(kv[1]));
            }
            return o;
        }
        if (v instanceof Object[]) {
            JsonArray a = new JsonArray();
            for (Object o : (Object[]) v) a.add(toJson(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A CBOR tag and its content. */
    private static final class Tagged {
        final long tag;
        final Object value;

        Tagged(long tag, Object value) {
            this.tag = tag;
            this.value = value;
        }
    }

    /**
     * Minimal CBOR reader (RFC 8949): integers, byte and text strings (also indefinite), arrays as Object[], maps as
     * Object[][] of key/value pairs in order, tags, simple values and floats.
     */
    private static final class Cbor {
        /**
         * The sentinel for the CBOR break byte: readItem returns it so that indefinite-length
         * loops can stop, and read rejects it everywhere else.
         */
        private static final Object BREAK = new Object();
        private final byte[] mData;
        private int mPos;

        Cbor(byte[] data) {
            mData = data;
        }

        /**
         * Reads one complete item; used wherever a break may not appear, such as definite-length
         * contents and map values.
         */
        Object read() {
            Object v = readItem();
            if (v == BREAK) throw new IllegalArgumentException("unexpected CBOR break");
            return v;
        }

        private int u8() {
            if (mPos >= mData.length) throw new IllegalArgumentException("truncated CBOR");
            return mData[mPos++] & 0xff;
        }

        /**
         * info below 24 is the value itself; 24 to 27 mean that 1, 2, 4 or 8 following bytes hold
         * it big-endian, so info 25 followed by 0x01 0x03 gives 259. 28 to 31 throw, so callers
         * test for 31 first.
         */
        private long argument(int info) {
            if (info < 24) return info;
            int n;
            switch (info) {
                case 24: n = 1; break;
                case 25: n = 2; break;
                case 26: n = 4; break;
                case 27: n = 8; break;
                default: throw new IllegalArgumentException("bad CBOR length");
            }
            long v = 0;
            for (int i = 0; i < n; i++) v = (v << 8) | u8();
            return v;
        }

        private byte[] bytes(long len) {
            // len comes from the input, so it is checked against the remaining bytes before
            // anything is allocated.
            if (len < 0 || mPos + len > mData.length) throw new IllegalArgumentException("truncated CBOR");
            byte[] b = new byte[(int) len];
            System.arraycopy(mData, mPos, b, 0, (int) len);
            mPos += (int) len;
            return b;
        }

        private Object readItem() {
            int ib = u8();
            // The top three bits are the major type and the low five the additional info, so 0x39
            // is major 1, info 25.
            int major = ib >> 5, info = ib & 0x1f;
            switch (major) {
                case 0: {
                    long v = argument(info);
                    // An 8-byte argument of 2^63 or more wraps negative in a long, so it is
                    // rebuilt as a BigInteger from its unsigned text.
                    return v >= 0 ? (Number) v : new BigInteger(Long.toUnsignedString(v));
                }
                case 1: {
                    long v = argument(info);
                    // Negative integers store -1 - n: the claim key 0x39 0x01 0x03 has argument
                    // 259 and reads as -260.
                    return v >= 0 ? (Number) (-1 - v) : new BigInteger(Long.toUnsignedString(v)).negate().subtract(BigInteger.ONE);
                }
                case 2:
                case 3: {
                    byte[] b;
                    // An indefinite string is a run of definite chunks ended by a break; text
                    // chunks are turned back into UTF-8 bytes so that both kinds join as bytes.
                    if (info == 31) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        while (true) {
                            Object chunk = readItem();
                            if (chunk == BREAK) break;
                            byte[] c = chunk instanceof String ? ((String) chunk).getBytes(StandardCharsets.UTF_8) : (byte[]) chunk;
                            out.write(c, 0, c.length);
                        }
                        b = out.toByteArray();
                    } else {
                        b = bytes(argument(info));
                    }
                    return major == 2 ? b : new String(b, StandardCharsets.UTF_8);
                }
                case 4: {
                    java.util.List<Object> items = new java.util.ArrayList<>();
                    if (info == 31) {
                        // Indefinite arrays use readItem so that the break can end them; definite
                        // ones use read, where a break is an error.
                        for (Object o = readItem(); o != BREAK; o = readItem()) items.add(o);
                    } else {
                        long n = argument(info);
                        for (long i = 0; i < n; i++) items.add(read());
                    }
                    return items.toArray();
                }
                case 5: {
                    java.util.List<Object[]> pairs = new java.util.ArrayList<>();
                    if (info == 31) {
                        for (Object k = readItem(); k != BREAK; k = readItem()) pairs.add(new Object[]{k, read()});
                    } else {
                        long n = argument(info);
                        for (long i = 0; i < n; i++) pairs.add(new Object[]{read(), read()});
                    }
                    return pairs.toArray(new Object[0][]);
                }
                case 6:
                    return new Tagged(argument(info), read());
                default:
                    // Major type 7: 22 and 23 both give null, and half, single and double floats
                    // all become Double.
                    switch (info) {
                        case 20: return Boolean.FALSE;
                        case 21: return Boolean.TRUE;
                        case 22:
                        case 23: return null;
                        case 25: return halfToDouble((int) argument(25));
                        case 26: return (double) Float.intBitsToFloat((int) argument(26));
                        case 27: return Double.longBitsToDouble(argument(27));
                        case 31: return BREAK;
                        default:
                            if (info < 24) return null;
                            // A one-byte simple value: its extra byte is skipped and it reads as
                            // null.
                            if (info == 24) { u8(); return null; }
                            throw new IllegalArgumentException("bad CBOR simple value");
                    }
            }
        }

        /**
         * Half precision has 5 exponent and 10 mantissa bits with bias 15. 0x3C00 has exponent 15
         * and mantissa 0, giving 1024 × 2^-10 = 1.0. Exponent 0 is subnormal and 31 is infinity or
         * NaN.
         */
        private static double halfToDouble(int h) {
            int exp = (h >> 10) & 0x1f, mant = h & 0x3ff;
            double v;
            if (exp == 0) v = mant * Math.pow(2, -24);
            else if (exp != 31) v = (mant + 1024) * Math.pow(2, exp - 25);
            else v = mant == 0 ? Double.POSITIVE_INFINITY : Double.NaN;
            return (h & 0x8000) != 0 ? -v : v;
        }
    }
}
