// Stand-in for the PDFTron/Apryse PDFNet SDK (com.pdftron.pdf.Date): a PDF date string (D:YYYYMMDDHHmmSSOHH'mm')
// split into its fields. UT is 'Z', '+' or '-' (0 when absent).
package com.pdftron.pdf;

import com.pdftron.sdf.Obj;

public class Date {

    private short mYear;
    private byte mMonth, mDay, mHour, mMinute, mSecond, mUT, mUTHour, mUTMinutes;

    public Date() {
    }

    public Date(Obj obj) {
        if (obj != null && obj.isString()) {
            parse(obj.getAsPDFText());
        }
    }

    private void parse(String s) {
        String t = s.startsWith("D:") ? s.substring(2) : s;
        mYear = (short) num(t, 0, 4, 0);
        mMonth = (byte) num(t, 4, 2, 1);
        mDay = (byte) num(t, 6, 2, 1);
        mHour = (byte) num(t, 8, 2, 0);
        mMinute = (byte) num(t, 10, 2, 0);
        mSecond = (byte) num(t, 12, 2, 0);
        if (t.length() > 14) {
            char ut = t.charAt(14);
            if (ut == 'Z' || ut == '+' || ut == '-') {
                mUT = (byte) ut;
                String rest = t.substring(15).replace("'", "");
                mUTHour = (byte) num(rest, 0, 2, 0);
                mUTMinutes = (byte) num(rest, 2, 2, 0);
            }
        }
    }

    private static int num(String s, int from, int len, int dflt) {
        if (s.length() < from + len) {
            return dflt;
        }
        try {
            return Integer.parseInt(s.substring(from, from + len));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public short getYear() { return mYear; }
    public byte getMonth() { return mMonth; }
    public byte getDay() { return mDay; }
    public byte getHour() { return mHour; }
    public byte getMinute() { return mMinute; }
    public byte getSecond() { return mSecond; }
    public byte getUT() { return mUT; }
    public byte getUTHour() { return mUTHour; }
    public byte getUTMinutes() { return mUTMinutes; }

    public boolean isValid() {
        return mYear > 0;
    }
}
