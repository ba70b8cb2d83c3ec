package com.dalnedor.android.namirialfea.license.wsclient.license;
import java.util.Date;

/**
 * All accessors share two static counters, so a call on one instance changes whether a later call
 * on any other instance fails. Updates are plain unsynchronized writes, so calls from several
 * threads interleave their sequences.
 */
public class mrjLicSeLicenseRowData extends LicenseRecord {
    // Rolling counters advanced by every accessor; their parity decides whether an accessor fails.
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    private String userResidenceZipCode;
    private String userResidenceCountry;
    private String userResidenceProvince;
    private String userResidenceCity;
    private String userTels;
    private String invoiceMailPEC;
    private String invoiceVAT;
    private String invoiceName;
    private String machineID;
    private String userNote;
    private String invoiceCity;
    private String invoiceZipCode;
    private String invoiceCountry;
    private String invoiceProvince;
    private String invoiceAddress;
    private String invoiceNote;
    private String invoiceTels;
    private Date lastDate;
    private String timeStampUserName;
    private String timeStampUserPassword;
    private String userMailPECAddress;
    private String userMailAddress;
    private String userResidenceAddress;

    /**
     * Starting from primaryCounter 1, the first call computes 1+41=42, which is even, so no
     * exception. secondaryCounter becomes 42, then 42+71=113 is odd, so the second check also
     * passes and primaryCounter becomes 113.
     */
    public String getUserMailAddress() {
        int i10 = primaryCounter + 41;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        String str;
        if ((i10 % 2 != 0 ? 63 : 32) != 32) {
            str = this.userMailAddress;
            // An odd sum reaches this division by zero, which throws ArithmeticException after the
            // field has been read.
            int i12 = 36 / 0;
        } else {
            str = this.userMailAddress;
        }
        i11 += 71;
        primaryCounter = i11 % 128;
        // The counter is updated before this check, so even a throwing call still changes the
        // state seen by later calls.
        if ((i11 % 2 == 0 ? 58 : 25) != 25) {
            int i12 = 33 / 0;
        }
        return str;
    }

    /**
     * Fails when secondaryCounter + 125 is even.
     */
    public void setUserMailAddress(String str) {
        int i10 = secondaryCounter + 125;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 63 : 82;
        // The field is assigned before the parity check, so the new value is kept even when the
        // call then throws.
        this.userMailAddress = str;
        if (i11 == 82) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        // `throw null` raises a NullPointerException.
        throw null;
    }

    /**
     * Returns the field only when secondaryCounter + 87 is odd; otherwise throws
     * NullPointerException without reading it.
     */
    public String getUserMailPECAddress() {
        int i10 = secondaryCounter + 87;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 37 : 5) == 5) {
            return this.userMailPECAddress;
        }
        throw null;
    }

    /**
     * Fails when primaryCounter + 125 is odd; the value has already been stored by then.
     */
    public void setUserMailPECAddress(String str) {
        int i10 = primaryCounter + 125;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.userMailPECAddress = str;
        if (i11 != 0) {
            return;
        }
        throw null;
    }

    /**
     * secondaryCounter is updated before the check, so a failing call still moves the sequence.
     */
    public String getUserResidenceAddress() {
        int i10 = primaryCounter + 125;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        if ((i10 % 2 != 0 ? 60 : 26) != 60) {
            String str = this.userResidenceAddress;
            i11 += 103;
            primaryCounter = i11 % 128;
            int i12 = i11 % 2;
            return str;
        }
        throw null;
    }

    /**
     * Stores the value, then throws when secondaryCounter + 91 is even.
     */
    public void setUserResidenceAddress(String str) {
        int i10 = secondaryCounter + 91;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 94 : 16;
        this.userResidenceAddress = str;
        if (i11 != 94) {
            return;
        }
        throw null;
    }

    /**
     * Succeeds only for an odd sum, that is, when secondaryCounter is even, because 63 is odd.
     */
    public String getUserResidenceZipCode() {
        int i10 = secondaryCounter + 63;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 4 : 80) == 80) {
            return this.userResidenceZipCode;
        }
        throw null;
    }

    /**
     * Stores the value, then fails when primaryCounter + 117 is odd.
     */
    public void setUserResidenceZipCode(String str) {
        int i10 = primaryCounter + 117;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 18 : 95;
        this.userResidenceZipCode = str;
        if (i11 != 18) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getUserResidenceCity() {
        int i10 = primaryCounter + 101;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        if ((i10 % 2 != 0 ? 99 : 28) != 99) {
            String str = this.userResidenceCity;
            i11 += 119;
            primaryCounter = i11 % 128;
            int i12 = i11 % 2;
            return str;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * The second counter step starts again from the original secondaryCounter (i10), not from the
     * already-updated primaryCounter.
     */
    public void setUserResidenceCity(String str) {
        int i10 = secondaryCounter;
        int i11 = i10 + 123;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2 == 0 ? 0 : 1;
        this.userResidenceCity = str;
        if (i12 != 0) {
            i10 += 115;
            primaryCounter = i10 % 128;
            int i13 = i10 % 2;
            return;
        }
        throw null;
    }

    /**
     * Both sums start from the same secondaryCounter. 45 and 83 are both odd, so the read always
     * happens, and the call throws ArithmeticException only when secondaryCounter is odd.
     */
    public String getUserResidenceProvince() {
        int i10 = secondaryCounter;
        int i11 = i10 + 45;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userResidenceProvince;
        int i13 = i10 + 83;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 83 : 91) != 83) {
            return str;
        }
        // Reached when the second sum is even; the division throws, so the return below it is not
        // reached.
        int i14 = 99 / 0;
        return str;
    }

    /**
     * Never throws: both parity results are discarded, and the only effect besides the assignment
     * is advancing both counters.
     */
    public void setUserResidenceProvince(String str) {
        int i10 = secondaryCounter + 45;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.userResidenceProvince = str;
        int i13 = i11 + 47;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    /**
     * The value is read on both branches; the odd branch then throws ArithmeticException.
     */
    public String getUserResidenceCountry() {
        int i10 = primaryCounter;
        int i11 = i10 + 115;
        secondaryCounter = i11 % 128;
        String str;
        if ((i11 % 2 != 0 ? 79 : 27) != 79) {
            str = this.userResidenceCountry;
        } else {
            str = this.userResidenceCountry;
            int i12 = 25 / 0;
        }
        i10 += 107;
        secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        return str;
    }

    /**
     * Only the second sum, primaryCounter + 119, decides: an odd result throws after the value is
     * stored.
     */
    public void setUserResidenceCountry(String str) {
        int i10 = primaryCounter;
        int i11 = i10 + 29;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.userResidenceCountry = str;
        int i13 = i10 + 119;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        throw null;
    }

    /**
     * Never throws; the parity results are computed but unused, and secondaryCounter ends as
     * (primaryCounter + 53) % 128.
     */
    public String getUserTels() {
        int i10 = primaryCounter;
        int i11 = i10 + 59;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userTels;
        int i13 = i10 + 53;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Two independent checks: the first division throws when primaryCounter + 67 is even, and the
     * later throw fires when the second sum is odd.
     */
    public void setUserTels(String str) {
        int i10 = primaryCounter + 67;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        int i12 = i10 % 2;
        int i13 = 0;
        int i14 = i12 != 0 ? 0 : 1;
        this.userTels = str;
        if (i14 != 1) {
            int i15 = 23 / 0;
        }
        i11 += 87;
        primaryCounter = i11 % 128;
        // i13 is 0, so this returns only when the sum is odd.
        if ((i11 % 2 == 0 ? 1 : i13) == 0) {
            return;
        }
        throw null;
    }

    /**
     * Never throws; primaryCounter ends as (secondaryCounter + 35) % 128.
     */
    public String getUserNote() {
        int i10 = secondaryCounter;
        int i11 = i10 + 9;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userNote;
        int i13 = i10 + 35;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Throws ArithmeticException after storing when secondaryCounter + 41 is even.
     */
    public void setUserNote(String str) {
        int i10 = secondaryCounter + 41;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 32 : 49;
        this.userNote = str;
        if (i11 == 32) {
            int i12 = 64 / 0;
        }
    }

    /**
     * Never throws; each call advances both counters in a chain.
     */
    public String getMachineID() {
        int i10 = primaryCounter + 37;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.machineID;
        int i13 = i11 + 107;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Two checks in sequence, both taken from the original primaryCounter. Returns only when
     * primaryCounter + 95 is even and primaryCounter + 63 is also even. Both sums share the parity
     * of primaryCounter, so every call with an odd primaryCounter fails at the first check.
     */
    public void setMachineID(String str) {
        int i10 = primaryCounter;
        int i11 = i10 + 95;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2 != 0 ? 0 : 1;
        this.machineID = str;
        if (i12 == 1) {
            i10 += 63;
            secondaryCounter = i10 % 128;
            if ((i10 % 2 != 0 ? 22 : 89) == 89) {
                return;
            }
            throw null;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Never throws.
     */
    public String getInvoiceName() {
        int i10 = primaryCounter + 93;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceName;
        int i13 = i11 + 1;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Stores the value, then throws when the chained sum secondaryCounter + 21 is even.
     */
    public void setInvoiceName(String str) {
        int i10 = primaryCounter + 17;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.invoiceName = str;
        int i13 = i11 + 21;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        throw null;
    }

    /**
     * Never throws.
     */
    public String getInvoiceVAT() {
        int i10 = primaryCounter + 11;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceVAT;
        int i13 = i11 + 85;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Never throws; only primaryCounter is changed.
     */
    public void setInvoiceVAT(String str) {
        int i10 = secondaryCounter;
        int i11 = i10 + 99;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceVAT = str;
        int i13 = i10 + 113;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    /**
     * Returns only when secondaryCounter + 103 is odd.
     */
    public String getInvoiceMailPEC() {
        int i10 = secondaryCounter + 103;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 95 : 64) == 64) {
            return this.invoiceMailPEC;
        }
        throw null;
    }

    /**
     * Returns only when primaryCounter + 21 is even and the chained sum + 13 is odd; every other
     * path throws after storing.
     */
    public void setInvoiceMailPEC(String str) {
        int i10 = primaryCounter + 21;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        int i12 = i10 % 2 != 0 ? 48 : 94;
        this.invoiceMailPEC = str;
        if (i12 == 94) {
            i11 += 13;
            primaryCounter = i11 % 128;
            if ((i11 % 2 == 0 ? 97 : 88) != 97) {
                return;
            }
            throw null;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Returns only when secondaryCounter + 123 is odd.
     */
    public String getInvoiceAddress() {
        int i10 = secondaryCounter + 123;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 76 : 74) == 74) {
            return this.invoiceAddress;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Stores the value, then fails when secondaryCounter + 37 is even.
     */
    public void setInvoiceAddress(String str) {
        int i10 = secondaryCounter;
        int i11 = i10 + 57;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceAddress = str;
        int i13 = i10 + 37;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 91 : 75) != 91) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Returns only when secondaryCounter + 33 is odd.
     */
    public String getInvoiceZipCode() {
        int i10 = secondaryCounter + 33;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 91 : 79) == 79) {
            return this.invoiceZipCode;
        }
        throw null;
    }

    /**
     * Stores the value, then throws ArithmeticException when secondaryCounter + 117 is even.
     */
    public void setInvoiceZipCode(String str) {
        int i10 = secondaryCounter + 117;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 1 : 0;
        this.invoiceZipCode = str;
        if (i11 == 1) {
            int i12 = 88 / 0;
        }
    }

    /**
     * The value is read on both branches; an even sum then throws ArithmeticException.
     */
    public String getInvoiceCity() {
        int i10 = secondaryCounter + 9;
        int i11 = i10 % 128;
        primaryCounter = i11;
        String str;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            str = this.invoiceCity;
        } else {
            str = this.invoiceCity;
            int i12 = 84 / 0;
        }
        i11 += 109;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        return str;
    }

    /**
     * Fails after storing when secondaryCounter + 57 is even.
     */
    public void setInvoiceCity(String str) {
        int i10 = secondaryCounter;
        int i11 = i10 + 71;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceCity = str;
        int i13 = i10 + 57;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Never throws.
     */
    public String getInvoiceProvince() {
        int i10 = primaryCounter + 5;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceProvince;
        int i13 = i11 + 89;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Never throws; the counters are updated in a chain.
     */
    public void setInvoiceProvince(String str) {
        int i10 = secondaryCounter + 111;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.invoiceProvince = str;
        int i13 = i11 + 115;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    /**
     * Throws ArithmeticException when primaryCounter + 99 is odd.
     */
    public String getInvoiceCountry() {
        int i10 = primaryCounter;
        int i11 = i10 + 59;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.invoiceCountry;
        int i13 = i10 + 99;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 48 : 95) != 48) {
            return str;
        }
        int i14 = 96 / 0;
        return str;
    }

    /**
     * Returns only when primaryCounter + 3 is even.
     */
    public void setInvoiceCountry(String str) {
        int i10 = primaryCounter + 3;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.invoiceCountry = str;
        if (i11 != 0) {
            return;
        }
        throw null;
    }

    /**
     * An even sum throws ArithmeticException after the read.
     */
    public String getInvoiceTels() {
        int i10 = secondaryCounter + 5;
        int i11 = i10 % 128;
        primaryCounter = i11;
        String str;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            str = this.invoiceTels;
        } else {
            str = this.invoiceTels;
            int i12 = 61 / 0;
        }
        i11 += 99;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        return str;
    }

    /**
     * Returns only when primaryCounter + 11 is even.
     */
    public void setInvoiceTels(String str) {
        int i10 = primaryCounter + 11;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.invoiceTels = str;
        if (i11 == 1) {
            return;
        }
        throw null;
    }

    /**
     * Throws ArithmeticException when the chained sum + 65 is odd.
     */
    public String getInvoiceNote() {
        int i10 = secondaryCounter + 115;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceNote;
        int i13 = i11 + 65;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 35 : 71) != 35) {
            return str;
        }
        int i14 = 36 / 0;
        return str;
    }

    /**
     * Returns only when primaryCounter + 107 is even.
     */
    public void setInvoiceNote(String str) {
        int i10 = primaryCounter + 107;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 36 : 71;
        this.invoiceNote = str;
        if (i11 == 71) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * Never throws.
     */
    public String getTimeStampUserName() {
        int i10 = secondaryCounter;
        int i11 = i10 + 11;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.timeStampUserName;
        int i13 = i10 + 73;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    /**
     * Returns only when secondaryCounter + 27 is odd.
     */
    public void setTimeStampUserName(String str) {
        int i10 = secondaryCounter + 27;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 0 : 1;
        this.timeStampUserName = str;
        if (i11 == 1) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    /**
     * An even sum throws ArithmeticException after the password has been read.
     */
    public String getTimeStampUserPassword() {
        int i10 = secondaryCounter;
        int i11 = i10 + 125;
        primaryCounter = i11 % 128;
        String str;
        if ((i11 % 2 == 0 ? 35 : 39) != 35) {
            str = this.timeStampUserPassword;
        } else {
            str = this.timeStampUserPassword;
            int i12 = 94 / 0;
        }
        i10 += 117;
        primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        return str;
    }

    /**
     * Returns only when primaryCounter + 15 is even and primaryCounter + 101 is even as well.
     */
    public void setTimeStampUserPassword(String str) {
        int i10 = primaryCounter;
        int i11 = i10 + 15;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2 != 0 ? 44 : 46;
        this.timeStampUserPassword = str;
        if (i12 != 44) {
            i10 += 101;
            secondaryCounter = i10 % 128;
            if ((i10 % 2 != 0 ? 0 : 1) != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * No setter for lastDate appears here, so its value comes only from elsewhere. The read
     * succeeds only when secondaryCounter + 31 is even.
     */
    public Date getLastDate() {
        int i10 = secondaryCounter + 31;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            return this.lastDate;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }
}
