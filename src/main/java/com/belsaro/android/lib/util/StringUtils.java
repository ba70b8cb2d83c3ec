package com.belsaro.android.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * A fixed pool of 50 spaces that getSpace slices from.
     */
    private static final String multiSpace = getStringOf(' ', 50);

    /**
     * Ottieni una stringa costituita dal carattere ripetuto più volte
     *
     * @param c
     * @param size
     * @return string
     */
    public static String getStringOf(char c, int size) {
        String result = "";
        for (int i = 0; i < size; i++)
            result += c;
        return result;
    }

    /**
     * Ottieni la stringa costituita dalla stringa in ingresso più uno o più spazi fino alla dimensione indicata
     *
     * @param st
     * @param count
     * @return string
     */
    public static String getStringEndFill(String st, int count) {
        String extract = st;
        // Only pads: a string already count characters long or longer is returned unchanged. st
        // must not be null.
        for (int i = 0; i < (count - st.length()); i++)
            extract += " ";
        return extract;
    }

    /**
     * Ottieni la stringa costituita dalla stringa in ingresso più uno o più caratteri indicati fino alla dimensione indicata
     *
     * @param st
     * @param count
     * @param fillWith
     * @return string
     */
    public static String getStringEndFillOf(String st, int count, char fillWith) {
        String extract = st;
        for (int i = 0; i < (count - st.length()); i++)
            extract += String.valueOf(fillWith);
        return extract;
    }

    /**
     * Ottieni la stringa costituita da una serie di caratteri spazio
     *
     * @param size
     * @return string
     */
    public static String getSpace(int size) {
        // A negative size becomes 1. A size above 50 throws StringIndexOutOfBoundsException.
        if (size < 0) size = 1;
        return multiSpace.substring(0, size);
    }

    /**
     * Esegui il trim della stringa (se diversa da Null)
     *
     * @param st
     * @return string
     */
    public static String trim(String st) {
        return ((st != null) ? st.trim() : "");
    }

    /**
     * Esegui il trim della stringa (se è diversa da null) e rimuovi eventuali caratteritere semplici di \n
     *
     * @param st
     * @return string
     */
    public static String trimAndRemoveNewLine(String st) {
        return trim(st).replace('\n', ' ');
    }

    /**
     * Aggiungi quote alla stringa passata
     *
     * @param s
     * @return string
     */
    public static String quote(String s) {
        // Wraps the text in single quotes and doubles any inner quote, SQL literal style: it's
        // becomes 'it''s'. null gives ''.
        String returnString = "";
        s = (s == null ? "" : s);
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            if (ch.equalsIgnoreCase("'")) {
                returnString = returnString + ch + ch;
            } else {
                returnString = returnString + ch;
            }
        }
        return "'" + returnString + "'";
    }

    /**
     * Esegui replace su una stringa dopo averne eseguito il trim (null diventa stringa vuota)
     *
     * @param st
     * @param from
     * @param to
     * @return string
     */
    public static String replace(String st, String from, String to) {
        // Trimming runs before the replace, so whitespace at either end of st never survives.
        st = trim(st);
        return st.replace(from, to);
    }

    static final byte[] HEX_CHAR_TABLE = {(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'};

    public static String getHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;
        for (int i = 0; i < raw.length; i++) {
            int v = raw[i] & 0xFF;
            // High nibble first, in lowercase: byte 0xAF gives "af".
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
        return new String(hex);
    }

    public static byte[] getByteArray(String str) {
        int len = str.length();
        // Expects an even-length hex string. An odd length throws on the last charAt, and a
        // non-hex character gives digit -1 and a wrong byte.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Ottieni il numero di caratteri che rispondono alla regex di selezione
     *
     * @param str
     * @param selectionRegex
     * @return Numero di occorrenze della regex di selezione del carattere
     */
    public static int countOccurrences(String str, String selectionRegex) {
        int res = 0;
        str = trim(str);
        if (str.length() > 0) {
            selectionRegex = trim(selectionRegex);
            // selectionRegex becomes the body of a character class, so "0-9" counts digits: "a1b2"
            // gives 2. It must be non-empty, because "[^]" does not compile. Whitespace at either
            // end of str is never counted.
            res = str.replaceAll("[^" + selectionRegex + "]", "").length();
        }
        return res;
    }

    /**
     * Ottieni il valore true se la stringa può essere convertita in un Double
     *
     * @param str
     * @return true if it is a number
     */
    public static boolean isNumber(String str) {
        boolean res = false;
        try {
            // parseDouble also accepts surrounding whitespace, "NaN", "Infinity" and exponents
            // such as "1e3". A null str gives false.
            Double.parseDouble(str);
            res = true;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Ottieni la stringa in MD5
     *
     * @param str
     * @return MD5 string
     */
    public static String md5(String str) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on different devices.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // %02x on a byte always gives two lowercase digits, even for negative bytes, so
                // the result has 32 characters. It is empty if MD5 is unavailable.
                hexString.append(String.format("%02x", aMessageDigest));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Ottieni true se la regex verifica almeno una volta
     *
     * @param str
     * @param regex
     * @return if match at least one
     */
    public static boolean match(String str, String regex) {
        return matchCount(str, regex) > 0;
    }

    /**
     * Ottieni il numero di volte in cui una regex è verificata
     *
     * @param str
     * @param regex
     * @return count
     */
    public static int matchCount(String str, String regex) {
        int count = 0;
        Matcher m = Pattern.compile(regex).matcher(str);
        // find counts non-overlapping matches: "aaa" against "aa" gives 1.
        while (m.find()) {
            count++;
        }
        return count;
    }

}
