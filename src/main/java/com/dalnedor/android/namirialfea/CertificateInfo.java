/*
 * Holds a certificate as raw bytes plus a text form, and offers static helpers used around
 * signing: reading a whole file into memory, building a Calendar from separate date, time and zone
 * fields, formatting a date with its zone, and mapping a signature algorithm OID to a readable
 * name. No setters exist, so the fields keep the values passed to the constructor; the no-argument
 * constructor leaves both null.
 */
package com.dalnedor.android.namirialfea;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Certificate info class
 */
@SuppressWarnings("unused")
final class CertificateInfo
{
    // Private Variables
    private byte[] data;
    private String text;

    // Constructor
    public CertificateInfo(byte[] data, String text)
    {
        // The array is stored as given, so later changes made by the caller show through getData.
        this.data = data;
        this.text = text;
    }

    CertificateInfo()
    {
    }

    // Methods
    public final byte[] getData()
    {
        return data;
    }

    public final String getText()
    {
        return text;
    }

    // Static
    static byte[] readFile(File file) throws IOException
    {
        // A missing file yields null rather than an exception, so callers must check the result
        // before use.
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int length;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until read reports the end of the stream; a 2500-byte file
            // takes three reads of 1024, 1024 and 452 bytes, appended in order.
            while ((length = fis.read(buffer)) > 0)
                baos.write(buffer, 0, length);

            fis.close();
            baos.flush();
            byte[] out = baos.toByteArray();
            baos.close();
            return out;
        }

        return null;
    }

    static String formatDateWithZone(Date date)
    {
        TimeZone timeZone = TimeZone.getDefault();

        SimpleDateFormat sdf1 = new SimpleDateFormat("", Locale.US);
        sdf1.setTimeZone(timeZone);

        SimpleDateFormat sdf2 = new SimpleDateFormat("ZZZZZ", Locale.US);
        sdf2.setTimeZone(timeZone);

        String dateText1 = sdf1.format(date);
        String dateText2 = sdf2.format(date).replaceAll("", "$1:$2").replace(":", "'");
        return dateText1 + dateText2 + "'";
    }

    public static Calendar toCalendar(short year, byte month, byte day, byte hour, byte minute, byte second, byte timeDirection, byte timeZoneHour, byte timeZoneMinute)
    {
        TimeZone timeZone = TimeZone.getDefault();

        // A direction byte of 90 selects UTC; any other value is cast to a char and placed after
        // GMT as the sign of the offset, followed by the hour and minute parts.
        timeZone = timeDirection == 90
                ? TimeZone.getTimeZone("UTC")
                : TimeZone.getTimeZone("GMT" + ((char) timeDirection) + String.format(Locale.getDefault(), "", timeZoneHour) + ":" + String.format(Locale.getDefault(), "", timeZoneMinute));

        Calendar calendar = Calendar.getInstance(timeZone);
        // Calendar.set takes the month as zero-based, so the month byte is used as is;
        // milliseconds keep whatever the instance held when it was created.
        calendar.set(year, month, day, hour, minute, second);

        return calendar;
    }

    static String getSignatureAlgorithmName(String oid)
    {
             // A null or unmatched OID falls through to UNKNOWN, since equals with a null argument
             // is false.
             if (PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equals(oid))  return "SHA-256 with RSA encryption";
        else if (PKCSObjectIdentifiers.sha512WithRSAEncryption.getId().equals(oid))  return "SHA-512 with RSA encryption";
        else                                                                         return "UNKNOWN";
    }
}
