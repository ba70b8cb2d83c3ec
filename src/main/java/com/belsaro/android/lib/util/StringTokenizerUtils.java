/*
 * Splits a string on a literal separator into pieces numbered from 1 and keeps two maps, number to
 * piece and piece to number. The constructor fills both. nextString walks the pieces in number
 * order and uses the key enumeration only to count how many remain, while getString and getIndex
 * look pieces up either way.
 */
package com.belsaro.android.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class StringTokenizerUtils {

    private final Hashtable<Integer, String> hsString = new Hashtable<Integer, String>();

    /**
     * A repeated piece keeps the number of its last occurrence, because each put overwrites the
     * earlier one.
     */
    private final Hashtable<String, Integer> hsIndex = new Hashtable<String, Integer>();

    private Enumeration<Integer> enStrings = null;

    private int lastRetIndex = 0;

    public StringTokenizerUtils(String S, String STag) {
        String S1;
        int iPos;
        int iIndex = 0;
        int iCount = 0;
        int iTag_length;
        String S_ToStore;
        iTag_length = STag.length();
        if (S == null)
            S = "";
        // STag must be non-empty: with length 0, indexOf matches at iIndex every time and iIndex
        // never advances.
        while ((iPos = S.indexOf(STag, iIndex)) >= 0) {
            S1 = S.substring(iIndex, iPos);
            iCount += 1;
            S_ToStore = S1;
            hsString.put(new Integer(iCount), S_ToStore);
            hsIndex.put(S1, new Integer(iCount));

            iIndex = iPos + iTag_length;
        }
        // Example: "a,b," split on "," stores 1=a and 2=b, then the empty tail adds 3=""; an empty
        // or null input also yields one empty piece.
        S1 = S.substring(iIndex, S.length());
        if (!S1.equals("")) {
            iCount += 1;
            S_ToStore = S1;
            hsString.put(new Integer(iCount), S_ToStore);
            hsIndex.put(S1, new Integer(iCount));
        } else {
            if (iIndex >= S.length()) {
                iCount += 1;
                S_ToStore = "";
                hsString.put(new Integer(iCount), S_ToStore);
                hsIndex.put("", new Integer(iCount));
            }
        }
        enStrings = hsString.keys();
    }

    public boolean hasMoreElements() {
        return this.enStrings.hasMoreElements();
    }

    /**
     * Call only while hasMoreElements is true, since the enumeration throws once it is exhausted.
     */
    public String nextString() {
        this.enStrings.nextElement();
        this.lastRetIndex += 1;
        return hsString.get(new Integer(this.lastRetIndex));
    }

    public String getString(int iIndex) {
        return hsString.get(new Integer(iIndex));
    }

    /**
     * Returns 0 for an unknown string, which cannot clash with a piece number because numbering
     * starts at 1.
     */
    public int getIndex(String str) {
        int iRetVal = 0;
        if (hsIndex.get(str) != null)
            iRetVal = hsIndex.get(str).intValue();
        return iRetVal;
    }

    public int size() {
        return hsString.size();
    }

    public String toString() {
        // Hashtable key order is unspecified, so pieces may not appear in number order; each entry
        // ends with a comma.
        Enumeration<Integer> enSupport = this.hsString.keys();
        Integer inSupport;
        String S = "";
        while (enSupport.hasMoreElements()) {
            inSupport = enSupport.nextElement();
            S = S + "(" + inSupport.toString() + ") "
                    + hsString.get(inSupport) + ",";
        }
        return S;
    }

}
