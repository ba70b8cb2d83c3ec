package com.dalnedor.android.namirialfea.license.wsclient.license;
import java.util.Date;

/**
 * Plain holder for one license row. Every accessor advances the two static counters before or
 * after touching its field, so the order of calls across all instances decides which accessors
 * return normally.
 */
public class mrjLicSeLicenseRowData extends LicenseRecord {
    // Counters updated by every accessor; their parity decides the guarded branches below.
    private static int branchState = 1;
    /**
     * Starts at 0 while branchState starts at 1. Each update is reduced modulo 128 from
     * non-negative sums, so both counters stay within 0..127 and cannot overflow.
     */
    private static int branchSeed;
    private Date wfnzNotesNextContactDate;
    private String orderID;
    private Date lastDate;
    private Integer lastVerMajor;
    private Integer lastVerMinor;
    private String wfnzLnkProducts;
    private Integer lastVerBuild;
    private String wfnzLnkBrands;
    private String wfnzSubscriptioRGC;
    private String wfnzBrandPrefix;
    private Integer wfnzSubscriptioState;
    private Date wfnzSubscriptioDateStart;
    private String wfnzProductPrefix;
    private Integer wfnzSubscriptioWorkStation;
    private String wfnzSubscriptioOrderID;
    private String wfnzSubscriptioFeatures;
    private Integer wfnzSubscriptioEvaluation;
    private Date wfnzSubscriptioDateEnd;
    private String wfnzProductTimeStampUrl;
    private Long wfnzSubscriptioDateEndUTCEpoch;
    private Long wfnzSubscriptioDateStartUTCEpoch;
    private Integer platform;

    /**
     * Example with branchSeed at 0: i is 35, which is odd, so the date is stored and the method
     * returns. branchSeed then becomes (35 + 119) % 128 = 26. With an even sum, the method
     * dereferences null instead.
     */
    public void setLastDate(Date date) {
        int i = branchSeed + 35;
        int i1 = i % 128;
        branchState = i1;
        int i2 = i % 2 == 0 ? 13 : 74;
        // The field is assigned before the parity test, so the new date is kept even when the
        // method then throws.
        lastDate = date;
        if (i2 != 13) {
            i1 += 119;
            branchSeed = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns only when both branchState + 73 and branchState + 17 are even, that is, when
     * branchState is odd. Otherwise it throws, from one of two distinct null throws.
     */
    public Integer getLastVerMajor() {
        int i = branchState;
        int i1 = i + 73;
        branchSeed = i1 % 128;
        if ((i1 % 2 != 0 ? 59 : 7) != 59) {
            Integer integer = lastVerMajor;
            i += 17;
            branchSeed = i % 128;
            if ((i % 2 != 0 ? 1 : 0) != 1) {
                return integer;
            }
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setLastVerMajor(Integer integer) {
        int i = branchSeed;
        int i1 = i + 93;
        branchState = i1 % 128;
        int i2 = i1 % 2;
        // The value is stored before the second parity check. An even branchSeed + 63 then ends in
        // an ArithmeticException from the division by zero, with the field already set.
        lastVerMajor = integer;
        int i3 = i + 63;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 5 : 71) != 71) {
            try {
                int i4 = 94 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Always returns the field. The two counter updates only shift state for later accessors.
     */
    public Integer getLastVerMinor() {
        int i = branchState;
        int i1 = i + 93;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        Integer integer = lastVerMinor;
        int i3 = i + 117;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return integer;
    }

    public void setLastVerMinor(Integer integer) {
        int i = branchState + 63;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        // Stored before the check, so a throw on an even i1 + 119 leaves the new value in place.
        lastVerMinor = integer;
        int i3 = i1 + 119;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reads the field only when branchSeed + 23 is odd; an even sum throws a NullPointerException.
     */
    public Integer getLastVerBuild() {
        int i = branchSeed + 23;
        branchState = i % 128;
        if ((i % 2 == 0 ? 24 : 3) == 3) {
            return lastVerBuild;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setLastVerBuild(Integer integer) {
        int i = branchState + 39;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2 != 0 ? 4 : 44;
        lastVerBuild = integer;
        // i2 is 44 only for an even sum. That path still has to pass a second parity test on i1 +
        // 55. An odd sum goes straight to the null dereference.
        if (i2 == 44) {
            i1 += 55;
            branchState = i1 % 128;
            if ((i1 % 2 == 0 ? 94 : 77) != 94) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The field is read before the check, but an odd branchState + 29 throws before returning it.
     */
    public String getwfnzLnkBrands() {
        int i = branchState;
        int i1 = i + 1;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        String s = wfnzLnkBrands;
        int i3 = i + 29;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i4 = 82 / 0;
                return s;
            } catch (Throwable e) {
                throw e;
            }
        }
        return s;
    }

    public void setwfnzLnkBrands(String s) {
        int i = branchState + 85;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        wfnzLnkBrands = s;
        int i3 = i1 + 83;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzLnkProducts() {
        int i = branchSeed + 121;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        String s = wfnzLnkProducts;
        int i3 = i1 + 3;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : 0) != 0) {
            try {
                int i4 = 85 / 0;
                return s;
            } catch (Throwable e) {
                throw e;
            }
        }
        return s;
    }

    /**
     * Never throws. It only stores the value and advances both counters.
     */
    public void setwfnzLnkProducts(String s) {
        int i = branchSeed + 79;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzLnkProducts = s;
        int i3 = i1 + 115;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Returns the prefix only when branchState + 3 is even, that is, when branchState is odd.
     */
    public String getwfnzBrandPrefix() {
        int i = branchState + 3;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 1 : 0) == 0) {
            return wfnzBrandPrefix;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzBrandPrefix(String s) {
        int i = branchState + 65;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        wfnzBrandPrefix = s;
        if (i1 == 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Unconditional getter apart from the counter updates.
     */
    public String getwfnzProductPrefix() {
        int i = branchSeed + 29;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        String s = wfnzProductPrefix;
        int i3 = i1 + 95;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return s;
    }

    public void setwfnzProductPrefix(String s) {
        int i = branchSeed + 69;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzProductPrefix = s;
        int i3 = i1 + 59;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public Integer getwfnzSubscriptioState() {
        int i = branchSeed + 91;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        Integer integer = wfnzSubscriptioState;
        int i3 = i1 + 77;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) == 1) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stored first. An even branchSeed + 3 then throws instead of advancing branchSeed.
     */
    public void setwfnzSubscriptioState(Integer integer) {
        int i = branchSeed + 3;
        int i1 = i % 128;
        branchState = i1;
        int i2 = i % 2 == 0 ? 0 : 1;
        wfnzSubscriptioState = integer;
        if (i2 != 0) {
            i1 += 47;
            branchSeed = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzSubscriptioRGC() {
        int i = branchState + 13;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            return wfnzSubscriptioRGC;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioRGC(String s) {
        int i = branchState;
        int i1 = i + 63;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioRGC = s;
        int i3 = i + 97;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i4 = 31 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Both arms read the same field. The odd-sum arm then divides by zero, so the value is
     * returned only when branchState + 119 is even.
     */
    public Date getwfnzSubscriptioDateStart() {
        int i = branchState + 119;
        branchSeed = i % 128;
        Date date;
        if ((i % 2 != 0 ? 1 : 0) != 1) {
            date = wfnzSubscriptioDateStart;
        } else {
            date = wfnzSubscriptioDateStart;
            try {
                int i1 = 3 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return date;
    }

    public void setwfnzSubscriptioDateStart(Date date) {
        int i = branchState;
        int i1 = i + 43;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioDateStart = date;
        int i3 = i + 83;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 84 : 33) != 84) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Never throws. Note that it writes branchState last, unlike most getters.
     */
    public Date getwfnzSubscriptioDateEnd() {
        int i = branchState + 79;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        Date date = wfnzSubscriptioDateEnd;
        int i3 = i1 + 97;
        branchState = i3 % 128;
        int i4 = i3 % 2;
        return date;
    }

    /**
     * Unconditional setter, and both of its updates target branchState.
     */
    public void setwfnzSubscriptioDateEnd(Date date) {
        int i = branchSeed;
        int i1 = i + 107;
        branchState = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioDateEnd = date;
        int i3 = i + 59;
        branchState = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Unconditional getter. branchSeed ends as (branchState + 107) % 128.
     */
    public Integer getwfnzSubscriptioWorkStation() {
        int i = branchState;
        int i1 = i + 21;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        Integer integer = wfnzSubscriptioWorkStation;
        int i3 = i + 107;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return integer;
    }

    /**
     * When branchSeed + 25 is even, the value is stored and then an ArithmeticException follows.
     */
    public void setwfnzSubscriptioWorkStation(Integer integer) {
        int i = branchSeed + 25;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 17 : 79;
        wfnzSubscriptioWorkStation = integer;
        if (i1 == 17) {
            try {
                int i2 = 62 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Two parity gates: the first on branchState + 65, the second on the updated counter + 41.
     * Since 41 is odd, the second gate flips the parity of the first, so passing one does not
     * guarantee passing the other.
     */
    public Integer getwfnzSubscriptioEvaluation() {
        int i = branchState + 65;
        int i1 = i % 128;
        branchSeed = i1;
        Integer integer;
        if ((i % 2 != 0 ? 81 : 35) != 81) {
            integer = wfnzSubscriptioEvaluation;
        } else {
            integer = wfnzSubscriptioEvaluation;
            try {
                int i2 = 74 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        i1 += 41;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 30 : 59) != 59) {
            try {
                int i2 = 4 / 0;
                return integer;
            } catch (Throwable e) {
                throw e;
            }
        }
        return integer;
    }

    public void setwfnzSubscriptioEvaluation(Integer integer) {
        int i = branchState + 111;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        wfnzSubscriptioEvaluation = integer;
        if (i1 == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzSubscriptioFeatures() {
        int i = branchState;
        int i1 = i + 109;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        String s = wfnzSubscriptioFeatures;
        int i3 = i + 5;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) == 1) {
            return s;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Unconditional setter.
     */
    public void setwfnzSubscriptioFeatures(String s) {
        int i = branchSeed + 113;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzSubscriptioFeatures = s;
        int i3 = i1 + 119;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public String getwfnzSubscriptioOrderID() {
        int i = branchSeed + 125;
        branchState = i % 128;
        if ((i % 2 == 0 ? 10 : 98) == 98) {
            return wfnzSubscriptioOrderID;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Unconditional setter. Only branchSeed changes, and it ends as (branchState + 37) % 128.
     */
    public void setwfnzSubscriptioOrderID(String s) {
        int i = branchState;
        int i1 = i + 99;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioOrderID = s;
        int i3 = i + 37;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Returns the date only when branchState + 121 is even and the next sum with 47 is odd. Both
     * outer outcomes otherwise end in a NullPointerException.
     */
    public Date getwfnzNotesNextContactDate() {
        int i = branchState + 121;
        int i1 = i % 128;
        branchSeed = i1;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            Date date = wfnzNotesNextContactDate;
            i1 += 47;
            branchState = i1 % 128;
            if ((i1 % 2 == 0 ? 10 : 75) == 75) {
                return date;
            }
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzNotesNextContactDate(Date date) {
        int i = branchSeed + 61;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        wfnzNotesNextContactDate = date;
        if (i1 != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzProductTimeStampUrl() {
        int i = branchState + 51;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        // Read before the parity test. An even i1 + 65 throws before the value leaves the method.
        String timeStampUrl = this.wfnzProductTimeStampUrl;
        int i3 = i1 + 65;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 26 : 57) != 57) {
            try {
                int i4 = 64 / 0;
                return timeStampUrl;
            } catch (Throwable e) {
                throw e;
            }
        }
        return timeStampUrl;
    }

    public void setwfnzProductTimeStampUrl(String timeStampUrl) {
        int i = branchState + 87;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2 != 0 ? 0 : 1;
        this.wfnzProductTimeStampUrl = timeStampUrl;
        if (i2 == 1) {
            i1 += 83;
            branchState = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * i3 is fixed at 1, so the second test passes only when i1 + 23 is odd.
     */
    public Integer getPlatform() {
        int i = branchState + 113;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2;
        int i3 = 1;
        Integer integer;
        if ((i2 != 0 ? 1 : 0) != 1) {
            integer = platform;
        } else {
            integer = platform;
            try {
                int i4 = 14 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        i1 += 23;
        branchState = i1 % 128;
        if ((i1 % 2 != 0 ? 0 : i3) == 0) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setPlatform(Integer integer) {
        int i = branchState + 67;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        platform = integer;
        if (i1 != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The field is read before the test, and an odd branchState + 19 throws instead of returning
     * it.
     */
    public Long getwfnzSubscriptioDateStartUTCEpoch() {
        int i = branchState + 19;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 84 : 19;
        Long l = wfnzSubscriptioDateStartUTCEpoch;
        if (i1 == 84) {
            try {
                int i2 = 60 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return l;
    }

    public void setwfnzSubscriptioDateStartUTCEpoch(Long l) {
        int i = branchSeed + 67;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 0 : 1;
        wfnzSubscriptioDateStartUTCEpoch = l;
        if (i1 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Long getwfnzSubscriptioDateEndUTCEpoch() {
        int i = branchState + 37;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 69 : 52) == 52) {
            return wfnzSubscriptioDateEndUTCEpoch;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stored first. An odd branchState + 81 then ends in an ArithmeticException.
     */
    public void setwfnzSubscriptioDateEndUTCEpoch(Long l) {
        int i = branchState + 81;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 39 : 87;
        wfnzSubscriptioDateEndUTCEpoch = l;
        if (i1 != 87) {
            try {
                int i2 = 7 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Requires branchSeed + 51 to be odd and branchSeed + 67 to be even. Both sums have the same
     * parity, so whenever the first gate passes, the second throws.
     */
    public String getOrderID() {
        int i = branchSeed;
        int i1 = i + 51;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 21 : 76) != 21) {
            String s = orderID;
            i += 67;
            branchState = i % 128;
            if ((i % 2 == 0 ? 1 : 0) != 1) {
                return s;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
