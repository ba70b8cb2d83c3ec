package com.dalnedor.android.namirialfea.license.wsclient.license;

import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

/**
 * One row of package licence data read from an XML element. The fields listed here hold the
 * subscription invoice and vendor-licence values added on top of those kept by PackageRow.
 */
public class mrjLicSeLicenseRowData extends PackageRow {
	// Counters stepped by every accessor
	private static int flowStateA = 1;

	/**
	 * Both counters are always stored as a value modulo 128, so they stay in 0..127. Each step
	 * adds a constant of at most 123 to a value below 128, so the sum never overflows an int.
	 */
	private static int flowStateB;

	/**
	 * Not read or written by any accessor in this class.
	 */
	private String textValue;

	private String invoiceExtreme;

	private Integer waitingPayment;

	private Integer invoiceAnno;

	private Boolean enabled;

	private String deviceType;

	private String deviceLabel;

	private Double rate;

	private String extraInfo;

	/**
	 * Returns the value stored by setwfnzSubscriptioInvoicePayed. It may be null when the element
	 * had no such value. The counter arithmetic only updates the static counters and never changes
	 * the returned field.
	 */
	public Boolean getwfnzSubscriptioInvoicePayed() {
        try {
            // Example: with flowStateA at its start value of 1, this gives 44, so flowStateB
            // becomes 44.
            int i = flowStateA + 43;
            flowStateB = i % 128;
            int i2 = i % 2;
            Boolean bool = this.enabled;
            if (!(i2 != 0)) {
                return bool;
            }
            try {
                Object obj = null;
                obj.hashCode();
                return bool;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Stores the invoice-paid flag as given, including null. The field is written before any of
	 * the branches that follow.
	 */
	public void setwfnzSubscriptioInvoicePayed(Boolean value) {
        int i = flowStateB;
        int i2 = i + 15;
        flowStateA = i2 % 128;
        int i3 = i2 % 2 == 0 ? 42 : 4;
        this.enabled = value;
        if (i3 != 4) {
            try {
                int i4 = 71 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        i += 121;
        flowStateA = i % 128;
        if ((i % 2 == 0 ? 94 : 84) == 84) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	/**
	 * Returns the stored invoice extreme string unchanged. Null is returned as null.
	 */
	public String getwfnzSubscriptioInvoiceExtreme() {
		int i = flowStateA;
		int i2 = i + 63;
		flowStateB = i2 % 128;
        int r2 = i2 % 2;
		String str = this.invoiceExtreme;
		int i3 = i + 53;
		flowStateB = i3 % 128;
		int i4 = i3 % 2;
		return str;
	}

	/**
	 * Stores the value before the counter checks, so the field is set whichever branch runs.
	 */
	public void setwfnzSubscriptioInvoiceExtreme(String value) {
        int i = flowStateA + 61;
        int i2 = flowStateB = i % 128;
        int i3 = i % 2;
        this.invoiceExtreme = value;
        int i5 = i2 + 49;
        flowStateA = i5 % 128;
        if ((i5 % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).super$hashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	/**
	 * The field is only read inside the first branch. The counter update comes first, so the
	 * static state changes even before the value is returned.
	 */
	public Integer getwfnzSubscriptioInvoiceAnno() {
		int i = flowStateB;
		int i2 = i + 19;
		flowStateA = i2 % 128;
		if ((i2 % 2 == 0 ? 8 : 35) != 8) {
			Integer num = this.invoiceAnno;
			i += 79;
			flowStateA = i % 128;
            int r2 = i % 2;
			return num;
		}
		try {
			((mrjLicSeLicenseRowData) null).super$hashCode();
			throw null;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * The field is assigned before the branch on the counter parity.
	 */
	public void setwfnzSubscriptioInvoiceAnno(Integer value) {
		int i = flowStateB + 121;
		int i3 = flowStateA = i % 128;
		int i4 = i % 2;
		this.invoiceAnno = value;
		int i5 = i3 + 17;
		flowStateB = i5 % 128;
		if ((i5 % 2 != 0 ? 0 : 1) != 0) {
			return;
		}
		try {
			int i7 = 78 / 0;
			return;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Returns the waiting-payment count as stored. Null means the element did not supply it.
	 */
	public Integer getwfnzSubscriptioWaitingPayment() {
        int i = flowStateA;
		int i2 = i + 49;
		flowStateB = i2 % 128;
		int r2 = i2 % 2;
		Integer num = this.waitingPayment;
		int i3 = i + 123;
		flowStateB = i3 % 128;
		int i4 = i3 % 2;
		return num;
	}

	/**
	 * The assignment happens between the parity check and the use of the flag. The flag does not
	 * affect what is stored.
	 */
	public void setwfnzSubscriptioWaitingPayment(Integer value) {
		try {
			int i = flowStateB;
            boolean flag = false;
			int i2 = i + 91;
			flowStateA = i2 % 128;
			if (i2 % 2 == 0) {
				flag = true;
			}
			this.waitingPayment = value;
			if (flag) {
				try {
					int length = "".length() / 0;
				} catch (Throwable th) {
					throw th;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Getter for the value set by setwfnzPkgVendorLicRenewalType, kept in the deviceType field.
	 * Both branches return the same string.
	 */
	public String getwfnzPkgVendorLicRenewalType() {
        try {
			int i = flowStateB + 33;
            int i2 = i % 128;
            flowStateA = i2;
            int i3 = i % 2;
			String str = this.deviceType;
            try {
                int i4 = i2 + 75;
                flowStateB = i4 % 128;
                if (i4 % 2 != 0) {
                    return str;
                }
                return str;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e2) {
            throw e2;
        }
	}

	/**
	 * Stores into deviceType. The counter updates around it never change the stored value.
	 */
	public void setwfnzPkgVendorLicRenewalType(String value) {
		try {
			int i = flowStateA;
			int i2 = i + 35;
			flowStateB = i2 % 128;
			int i3 = i2 % 2;
			this.deviceType = value;
            boolean flag = true;
			try {
				int i4 = i + 19;
                int i5 = i4 % 128;
                flowStateB = i5;
                if (i4 % 2 == 0) {
                    flag = false;
                }
                if (flag) {
                    int i6 = 90 / 0;
                }
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e2) {
			throw e2;
		}
	}

	/**
	 * Returns the renewal price held in the rate field. Both counter steps are based on the
	 * flowStateB value read at entry.
	 */
	public Double getwfnzPkgVendorLicRenewalPrice() {
		try {
			int i = flowStateB;
			int i2 = i + 53;
			int i3 = i2 % 128;
			flowStateA = i3;
			int i4 = i2 % 2;
			Double d = this.rate;
			try {
				int i5 = i + 77;
                int i6 = i5 % 128;
				flowStateA = i6;
				int i7 = i5 % 2;
				return d;
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e2) {
			throw e2;
		}
	}

	/**
	 * Writes the price into rate first. Only the static counters depend on the branches that
	 * follow.
	 */
	public void setwfnzPkgVendorLicRenewalPrice(Double value) {
        int i = flowStateB + 27;
        int i2 = i % 128;
		flowStateA = i2;
		int i3 = i % 2 == 0 ? 37 : 5;
		this.rate = value;
		if (i3 == 5) {
			i2 += 13;
			flowStateB = i2 % 128;
			if ((i2 % 2 != 0 ? 0 : 1) == 1) {
				return;
			}
			try {
				((mrjLicSeLicenseRowData) null).super$hashCode();
				throw null;
			} catch (Throwable th) {
				throw th;
			}
		}
		try {
			((mrjLicSeLicenseRowData) null).super$hashCode();
			throw null;
		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Getter for the value set by setwfnzPkgVendorLicDealerLinkInfo, which is held in deviceLabel.
	 */
	public String getwfnzPkgVendorLicDealerLinkInfo() {
		try {
			int i = flowStateA + 1;
			flowStateB = i % 128;
            if ((i % 2 != 0 ? 1 : 0) != 1)
                return this.deviceLabel;
            try {
                int i2 = 29 / 0;
                return this.deviceLabel;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
	}

	/**
	 * Stores the dealer link info into deviceLabel before the counter checks.
	 */
	public void setwfnzPkgVendorLicDealerLinkInfo(String value) {
        int i = flowStateB + 59;
        int i2 = flowStateA = i % 128;
        int i3 = i % 2;
        this.deviceLabel = value;
        int i4 = i2 + 27;
        flowStateB = i4 % 128;
        if ((i4 % 2 != 0 ? 21 : 73) == 73) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).super$hashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	/**
	 * Returns the locked version string held in extraInfo.
	 */
	public String getwfnzLockedVersion() {
        try {
            int i = flowStateA + 7;
            flowStateB = i % 128;
            if (!(i % 2 != 0)) {
                return this.extraInfo;
            }
            Object obj = null;
            try {
                obj.hashCode();
                return this.extraInfo;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Stores into extraInfo. Further down, flowStateA is derived from flowStateB and then
	 * flowStateB from that result, so the order of the two counter writes matters to every later
	 * accessor.
	 */
	public void setwfnzLockedVersion(String value) {
        int i = flowStateB + 57;
        int i2 = flowStateA = i % 128;
        int i3 = i % 2;
        this.extraInfo = value;
        int i4 = i2 + 89;
        flowStateB = i4 % 128;
        if ((i4 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).super$hashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	/**
	 * Builds a row from an element. When WSHelper.isNull reports the element as null, no instance
	 * is created. Otherwise the new instance is filled by load before it is returned.
	 */
	public static mrjLicSeLicenseRowData loadFrom(Element el) throws Exception {
        if ((WSHelper.isNull(el) ? 0 : 1) != 1) {
            int i = flowStateB + 75;
            flowStateA = i % 128;
            if ((i % 2 == 0 ? 1 : 0) != 1) {
                return null;
            }
            try {
                int i3 = 78 / 0;
                return null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // A fresh instance is used for each call, so loading never overwrites a row that already
        // exists.
        mrjLicSeLicenseRowData lData = new mrjLicSeLicenseRowData();
        lData.load(el);
        int i2 = flowStateB + 97;
        flowStateA = i2 % 128;
        int length = i2 % 2;
        return lData;
	}

    @Override
    protected void load(Element el) throws Exception {
        try {
            int i = flowStateA + 61;
            flowStateB = i % 128;
            int i2 = i % 2;
            // The base class loads its own part first. The setters below then overwrite any field
            // of the same name with the value from this element.
            super.load(el);
            try {
                // The decodeString offsets run in sequence: each starts where the previous name
                // ended (0+11=11, 11+25=36, 36+4=40). Inserting or removing a field means shifting
                // every offset that follows.
                setLnkPackages(WSHelper.getString(el, decodeString((char) 0, 11, 0).intern(), false));

                setLnkPackageVendorLicensing(WSHelper.getString(el, decodeString((char) 0, 25, 11).intern(), false));
                setCode(WSHelper.getString(el, decodeString((char) 0, 4, 36).intern(), false));
                setDealerCode(WSHelper.getString(el, decodeString((char) 2552, 10, 40).intern(), false));
                setPromoCode(WSHelper.getString(el, decodeString((char) 33745, 9, 50).intern(), false));
                setRefDate(WSHelper.getDate(el, decodeString((char) 366, 7, 59).intern(), false));
                setRefVerMajor(WSHelper.getInteger(el, decodeString((char) 60940, 11, 66).intern(), false));
                setRefVerMinor(WSHelper.getInteger(el, decodeString((char) 0, 11, 77).intern(), false));
                setRefVerBuild(WSHelper.getInteger(el, decodeString((char) 41686, 11, 88).intern(), false));
                setFrozen(WSHelper.getInteger(el, decodeString((char) 36730, 6, 99).intern(), false));
                setAllowLiveUpdate(WSHelper.getInteger(el, decodeString((char) 39410, 15, 105).intern(), false));
                setAllowLicenseRecovery(WSHelper.getInteger(el, decodeString((char) 0, 20, 120).intern(), false));
                setNote(WSHelper.getString(el, decodeString((char) 28586, 4, 140).intern(), false));
                setUserName(WSHelper.getString(el, decodeString((char) 0, 8, 144).intern(), false));
                setUserSocialNumber(WSHelper.getString(el, decodeString((char) 0, 16, 152).intern(), false));
                setUserCompanyName(WSHelper.getString(el, decodeString((char) 0, 15, 168).intern(), false));
                setUserCompanyVAT(WSHelper.getString(el, decodeString((char) 39077, 14, 183).intern(), false));
                setUserMailAddress(WSHelper.getString(el, decodeString((char) 33350, 15, 197).intern(), false));
                setUserMailPECAddress(WSHelper.getString(el, decodeString((char) 43042, 18, 212).intern(), false));
                setUserResidenceAddress(WSHelper.getString(el, decodeString((char) 6098, 20, 230).intern(), false));
                setUserResidenceZipCode(WSHelper.getString(el, decodeString((char) 0, 20, 250).intern(), false));
                setUserResidenceCity(WSHelper.getString(el, decodeString((char) 64421, 17, 270).intern(), false));
                setUserResidenceProvince(WSHelper.getString(el, decodeString((char) 1770, 21, 287).intern(), false));
                setUserResidenceCountry(WSHelper.getString(el, decodeString((char) 13519, 20, 308).intern(), false));
                setUserTels(WSHelper.getString(el, decodeString((char) 0, 8, 328).intern(), false));
                setUserNote(WSHelper.getString(el, decodeString((char) 0, 8, 336).intern(), false));
                setMachineID(WSHelper.getString(el, decodeString((char) 30470, 9, 344).intern(), false));
                setInvoiceName(WSHelper.getString(el, decodeString((char) 0, 11, 353).intern(), false));
                setInvoiceVAT(WSHelper.getString(el, decodeString((char) 15177, 10, 364).intern(), false));
                setInvoiceMailPEC(WSHelper.getString(el, decodeString((char) 0, 14, 374).intern(), false));
                setInvoiceAddress(WSHelper.getString(el, decodeString((char) 0, 14, 388).intern(), false));
                setInvoiceZipCode(WSHelper.getString(el, decodeString((char) 55375, 14, 402).intern(), false));
                setInvoiceCity(WSHelper.getString(el, decodeString((char) 0, 11, 416).intern(), false));
                setInvoiceProvince(WSHelper.getString(el, decodeString((char) 56828, 15, 427).intern(), false));
                setInvoiceCountry(WSHelper.getString(el, decodeString((char) 0, 14, 442).intern(), false));
                setInvoiceTels(WSHelper.getString(el, decodeString((char) 1246, 11, 456).intern(), false));
                setInvoiceNote(WSHelper.getString(el, decodeString((char) 0, 11, 467).intern(), false));
                setTimeStampUserName(WSHelper.getString(el, decodeString((char) 0, 17, 478).intern(), false));
                setTimeStampUserPassword(WSHelper.getString(el, decodeString((char) 0, 21, 495).intern(), false));
                setLastDate(WSHelper.getDate(el, decodeString((char) 58158, 8, 516).intern(), false));
                setLastVerMajor(WSHelper.getInteger(el, decodeString((char) 47926, 12, 524).intern(), false));
                setLastVerMinor(WSHelper.getInteger(el, decodeString((char) 0, 12, 536).intern(), false));
                setLastVerBuild(WSHelper.getInteger(el, decodeString((char) 56390, 12, 548).intern(), false));
                setwfnzLnkBrands(WSHelper.getString(el, decodeString((char) 41449, 13, 560).intern(), false));
                setwfnzLnkProducts(WSHelper.getString(el, decodeString((char) 46917, 15, 573).intern(), false));
                setwfnzBrandPrefix(WSHelper.getString(el, decodeString((char) 47382, 15, 588).intern(), false));
                setwfnzProductPrefix(WSHelper.getString(el, decodeString((char) 48457, 17, 603).intern(), false));
                setwfnzSubscriptioState(WSHelper.getInteger(el, decodeString((char) 64091, 20, 620).intern(), false));
                setwfnzSubscriptioRGC(WSHelper.getString(el, decodeString((char) 0, 18, 640).intern(), false));
                setwfnzSubscriptioDateStart(WSHelper.getDate(el, decodeString((char) 0, 24, 658).intern(), false));
                setwfnzSubscriptioDateEnd(WSHelper.getDate(el, decodeString((char) 3804, 22, 682).intern(), false));
                setwfnzSubscriptioWorkStation(WSHelper.getInteger(el, decodeString((char) 964, 26, 704).intern(), false));
                setwfnzSubscriptioEvaluation(WSHelper.getInteger(el, decodeString((char) 0, 25, 730).intern(), false));
                setwfnzSubscriptioFeatures(WSHelper.getString(el, decodeString((char) 0, 23, 755).intern(), false));
                setwfnzSubscriptioOrderID(WSHelper.getString(el, decodeString((char) 12047, 22, 778).intern(), false));
                setwfnzNotesNextContactDate(WSHelper.getDate(el, decodeString((char) 26683, 24, 800).intern(), false));
                setwfnzProductTimeStampUrl(WSHelper.getString(el, decodeString((char) 0, 23, 824).intern(), false));
                setPlatform(WSHelper.getInteger(el, decodeString((char) 59213, 8, 847).intern(), false));
                // These two epoch values are read with getLong, unlike the date fields above,
                // which use getDate.
                setwfnzSubscriptioDateStartUTCEpoch(WSHelper.getLong(el, decodeString((char) 0, 32, 855).intern(), false));
                setwfnzSubscriptioDateEndUTCEpoch(WSHelper.getLong(el, decodeString((char) 0, 30, 887).intern(), false));
                setOrderID(WSHelper.getString(el, decodeString((char) 0, 7, 917).intern(), false));
                setOrderPurchaseUTCEpoch(WSHelper.getLong(el, decodeString((char) 59496, 21, 924).intern(), false));
                setOrderActivationDays(WSHelper.getInteger(el, decodeString((char) 36571, 19, 945).intern(), false));
                setPlatFormName(WSHelper.getString(el, decodeString((char) 48612, 12, 964).intern(), false));
                setFeatures(WSHelper.getString(el, decodeString((char) 0, 8, 976).intern(), false));
                setInternalUse(WSHelper.getInteger(el, decodeString((char) 50725, 11, 984).intern(), false));
                setReseller(WSHelper.getString(el, decodeString((char) 0, 8, 995).intern(), false));
                setRenewalType(WSHelper.getString(el, decodeString((char) 0, 11, 1003).intern(), false));
                setRenewalPrice(WSHelper.getDouble(el, decodeString((char) 0, 12, 1014).intern(), false));
                setDealerName(WSHelper.getString(el, decodeString((char) 0, 10, 1026).intern(), false));
                setDealerLinkCode(WSHelper.getString(el, decodeString((char) 0, 14, 1036).intern(), false));
                setDealerLinkInfo(WSHelper.getString(el, decodeString((char) 0, 14, 1050).intern(), false));
                setwfnzSubscriptioRenewalPeriod(WSHelper.getInteger(el, decodeString((char) 37646, 28, 1064).intern(), false));
                setCustomDate01(WSHelper.getDate(el, decodeString((char) 0, 12, 1092).intern(), false));
                setCustomDate02(WSHelper.getDate(el, decodeString((char) 58330, 12, 1104).intern(), false));
                setCustomDate03(WSHelper.getDate(el, decodeString((char) 56657, 12, 1116).intern(), false));
                setCustomText01(WSHelper.getString(el, decodeString((char) 49256, 12, 1128).intern(), false));
                setCustomText02(WSHelper.getString(el, decodeString((char) 18869, 12, 1140).intern(), false));
                setCustomText03(WSHelper.getString(el, decodeString((char) 0, 12, 1152).intern(), false));
                setwfnzSubscriptioInvoiceRequestId(WSHelper.getString(el, decodeString((char) 0, 31, 1164).intern(), false));
                setwfnzSubscriptioInvoiceRenewalType(WSHelper.getString(el, decodeString((char) 0, 33, 1195).intern(), false));
                // From here on, the setters are the ones defined in this class, so these values
                // end up in the fields above. Any failure in a getter or setter propagates out of
                // load unchanged.
                setwfnzSubscriptioInvoicePayed(WSHelper.getBoolean(el, decodeString((char) 33657, 27, 1228).intern(), false));
                setwfnzSubscriptioInvoiceExtreme(WSHelper.getString(el, decodeString((char) 24541, 29, 1255).intern(), false));
                setwfnzSubscriptioInvoiceAnno(WSHelper.getInteger(el, decodeString((char) 7344, 26, 1284).intern(), false));
                setwfnzSubscriptioWaitingPayment(WSHelper.getInteger(el, decodeString((char) 0, 29, 1310).intern(), false));
                setwfnzPkgVendorLicRenewalType(WSHelper.getString(el, decodeString((char) 19006, 27, 1339).intern(), false));
                setwfnzPkgVendorLicRenewalPrice(WSHelper.getDouble(el, decodeString((char) 0, 28, 1366).intern(), false));
                setwfnzPkgVendorLicDealerLinkInfo(WSHelper.getString(el, decodeString((char) 0, 30, 1394).intern(), false));
                setwfnzLockedVersion(WSHelper.getString(el, decodeString((char) 0, 17, 1424).intern(), false));
                try {
                    // Only advances the shared counters after all fields have been set. It does
                    // not change the row.
                    int i3 = flowStateB + 47;
                    int i4 = i3 % 128;
                    flowStateA = i4;
                    int i5 = i3 % 2;
                } catch (Throwable th) {
                    throw th;
                }
            } catch (Throwable th2) {
                throw th2;
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
