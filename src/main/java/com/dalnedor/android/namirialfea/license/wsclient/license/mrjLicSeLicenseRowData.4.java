package com.dalnedor.android.namirialfea.license.wsclient.license;
import java.util.Date;

/**
 * Plain holder for one license row's order, dealer, renewal, subscription and custom fields. Every
 * accessor also steps the two static counters below, so the calls on any instance change which
 * branch later calls on every instance take.
 */
public class mrjLicSeLicenseRowData extends LicenseRecord {
   // Counters stepped by every accessor; their parity picks the (mostly dead) branches below.
   private static int branchCounter = 1;
   /**
    * Both counters are only ever assigned a value mod 128 of a non-negative sum, so they stay in
    * 0..127.
    */
   private static int branchIndex;
   private Integer orderActivationDays;
   private Long orderPurchaseUtcEpoch;
   private String orderId;
   private String platformName;
   private String features;
   private Integer internalUse;
   private Double renewalPrice;
   private String dealerName;
   private String renewalType;
   private String reseller;
   private String dealerLinkInfo;
   private Date customDate01;
   private Date customDate02;
   private Integer subscriptionRenewalPeriod;
   private String dealerLinkCode;
   private Date customDate03;
   private String customText02;
   private String customText03;
   private String customText01;
   private String subscriptionInvoiceRequestId;
   private String subscriptionInvoiceRenewalType;

   /**
    * The field is assigned before the parity test, so orderId holds the new value even when the
    * method then throws. For example, with branchIndex 0, i is 85, branchCounter becomes 85, i1 is
    * 0, and the method returns normally.
    */
   public void setOrderID(String s) {
      int i = branchIndex + 85;
      // Only the remainder mod 128 is kept, so repeated additions never grow the counter or
      // overflow int.
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 1 : 0;
      orderId = s;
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
    * The read of orderPurchaseUtcEpoch does not depend on counter parity. This getter only
    * advances the counters and returns the field as stored, including null.
    */
   public Long getOrderPurchaseUTCEpoch() {
      int i = branchIndex + 1;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Long l = orderPurchaseUtcEpoch;
      int i3 = i1 + 3;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return l;
   }

   /**
    * Both steps start from the same snapshot i of branchCounter. So the second write to
    * branchIndex, i + 107, replaces the first, i + 25.
    */
   public void setOrderPurchaseUTCEpoch(Long l) {
      int i = branchCounter;
      int i1 = i + 25;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      // The store happens before the parity check, so a throw on the next lines leaves the new
      // value in place.
      orderPurchaseUtcEpoch = l;
      int i3 = i + 107;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 7 : 77) != 7) {
         return;
      }
      try {
         int i4 = 43 / 0;
         return;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * The field is read only on the path where i + 39 is odd. On the other path the method throws
    * before reading it.
    */
   public Integer getOrderActivationDays() {
      int i = branchIndex;
      int i1 = i + 39;
      branchCounter = i1 % 128;
      if ((i1 % 2 == 0 ? 0 : 1) == 1) {
         Integer integer = orderActivationDays;
         i += 35;
         branchCounter = i % 128;
         if ((i % 2 == 0 ? 1 : 0) != 1) {
            return integer;
         }
         try {
            int i2 = 74 / 0;
            return integer;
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
    * With branchIndex 0, i is 97, which is odd, so i2 is 91. The method then also moves
    * branchIndex to (97 + 7) % 128 = 104 and returns.
    */
   public void setOrderActivationDays(Integer integer) {
      int i = branchIndex + 97;
      int i1 = i % 128;
      branchCounter = i1;
      int i2 = i % 2 == 0 ? 99 : 91;
      orderActivationDays = integer;
      if (i2 == 91) {
         i1 += 7;
         branchIndex = i1 % 128;
         int i3 = i1 % 2;
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getPlatFormName() {
      int i = branchIndex + 83;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      String s = platformName;
      int i3 = i1 + 27;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   /**
    * i3 is fixed at 1 and only stands in for the "odd" result in the inner test.
    */
   public void setPlatFormName(String s) {
      int i = branchCounter;
      int i1 = i + 77;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      int i3 = 1;
      int i4 = i2 != 0 ? 0 : 1;
      platformName = s;
      if (i4 == 1) {
         i += 109;
         branchIndex = i % 128;
         if ((i % 2 == 0 ? 0 : i3) != 0) {
            try {
               int i5 = 9 / 0;
               return;
            } catch (Throwable e) {
               throw e;
            }
         }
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
    * Reads features first, then decides from i + 107 whether to return it or throw.
    */
   public String getFeatures() {
      int i = branchCounter;
      int i1 = i + 69;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = features;
      int i3 = i + 107;
      branchIndex = i3 % 128;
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
    * Always stores the value and always returns; the parity results i2 and i4 are computed but
    * never used.
    */
   public void setFeatures(String s) {
      int i = branchCounter + 25;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      features = s;
      int i3 = i1 + 89;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
   }

   public Integer getInternalUse() {
      int i = branchIndex;
      int i1 = i + 21;
      branchCounter = i1 % 128;
      if ((i1 % 2 == 0 ? 61 : 84) != 61) {
         Integer integer = internalUse;
         i += 73;
         branchCounter = i % 128;
         if ((i % 2 == 0 ? 0 : 1) != 0) {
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

   /**
    * Like the other setters, the value is kept even when the i + 49 parity leads to a throw.
    */
   public void setInternalUse(Integer integer) {
      int i = branchIndex;
      int i1 = i + 101;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      internalUse = integer;
      int i3 = i + 49;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 1 : 0) != 1) {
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
    * The getter always returns reseller; it only changes branchIndex, ending at (branchCounter +
    * 47) % 128.
    */
   public String getReseller() {
      int i = branchCounter;
      int i1 = i + 91;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = reseller;
      int i3 = i + 47;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setReseller(String s) {
      int i = branchIndex;
      int i1 = i + 27;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      reseller = s;
      int i3 = i + 5;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 72 : 41) == 41) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getRenewalType() {
      int i = branchCounter + 5;
      branchIndex = i % 128;
      if ((i % 2 != 0 ? 0 : 1) == 1) {
         return renewalType;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setRenewalType(String s) {
      int i = branchIndex + 21;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 0 : 1;
      renewalType = s;
      if (i1 != 0) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Returns renewalPrice only when branchCounter + 81 is even and branchCounter + 111 is odd.
    * Every other combination throws.
    */
   public Double getRenewalPrice() {
      int i = branchCounter;
      int i1 = i + 81;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      int i3 = 0;
      if ((i2 != 0 ? 0 : 1) == 1) {
         Double d = renewalPrice;
         i += 111;
         branchIndex = i % 128;
         if ((i % 2 != 0 ? 1 : i3) != 1) {
            return d;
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

   /**
    * Both throw paths come after the store, so renewalPrice is updated either way.
    */
   public void setRenewalPrice(Double d) {
      int i = branchCounter;
      int i1 = i + 3;
      branchIndex = i1 % 128;
      int i2 = i1 % 2 != 0 ? 0 : 1;
      renewalPrice = d;
      if (i2 == 1) {
         i += 25;
         branchIndex = i % 128;
         if ((i % 2 != 0 ? 36 : 59) == 59) {
            return;
         }
         try {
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

   /**
    * dealerName is read on both branches before any throw, so the returned value never differs by
    * branch.
    */
   public String getDealerName() {
      int i = branchCounter + 51;
      branchIndex = i % 128;
      String s;
      if ((i % 2 != 0 ? 1 : 0) != 0) {
         s = dealerName;
         try {
            int i1 = 80 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         s = dealerName;
      }
      return s;
   }

   /**
    * The first parity check can throw after the store and before branchCounter is advanced, so the
    * counters can be left partly stepped.
    */
   public void setDealerName(String s) {
      int i = branchCounter + 19;
      int i1 = i % 128;
      branchIndex = i1;
      int i2 = i % 2;
      int i3 = 0;
      int i4 = i2 != 0 ? 0 : 1;
      dealerName = s;
      if (i4 == 0) {
         try {
            int i5 = 17 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      i1 += 87;
      branchCounter = i1 % 128;
      if ((i1 % 2 != 0 ? 1 : i3) == 1) {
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
    * The getter always returns dealerLinkCode. It chains the counters: branchIndex is set from
    * branchCounter + 75, and branchCounter then from that result + 107.
    */
   public String getDealerLinkCode() {
      int i = branchCounter + 75;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      String s = dealerLinkCode;
      int i3 = i1 + 107;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   /**
    * Always stores and returns. Both counter writes start from the same branchIndex snapshot, so
    * only i + 97 survives.
    */
   public void setDealerLinkCode(String s) {
      int i = branchIndex;
      int i1 = i + 103;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      dealerLinkCode = s;
      int i3 = i + 97;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
   }

   public String getDealerLinkInfo() {
      int i = branchIndex + 43;
      branchCounter = i % 128;
      if ((i % 2 == 0 ? 0 : 1) != 0) {
         return dealerLinkInfo;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setDealerLinkInfo(String s) {
      int i = branchIndex + 57;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 0 : 1;
      dealerLinkInfo = s;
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
    * The odd names are kept because callers bind to them. The getter returns the field only when
    * branchIndex + 83 is odd.
    */
   public Integer getwfnzSubscriptioRenewalPeriod() {
      int i = branchIndex + 83;
      branchCounter = i % 128;
      if ((i % 2 == 0 ? 99 : 51) != 99) {
         return subscriptionRenewalPeriod;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * The counter update and the return happen only on the even branch, marked 49.
    */
   public void setwfnzSubscriptioRenewalPeriod(Integer integer) {
      int i = branchCounter + 41;
      int i1 = i % 128;
      branchIndex = i1;
      int i2 = i % 2 != 0 ? 45 : 49;
      subscriptionRenewalPeriod = integer;
      if (i2 == 49) {
         i1 += 115;
         branchCounter = i1 % 128;
         int i3 = i1 % 2;
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Date getCustomDate01() {
      int i = branchIndex + 65;
      int i1 = i % 128;
      branchCounter = i1;
      if ((i % 2 == 0 ? 1 : 0) == 0) {
         Date date = customDate01;
         i1 += 15;
         branchIndex = i1 % 128;
         if ((i1 % 2 != 0 ? 58 : 88) == 88) {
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

   /**
    * The method returns normally when i + 69 is even, which maps to 41. Otherwise it throws after
    * the date has been stored.
    */
   public void setCustomDate01(Date date) {
      int i = branchCounter;
      int i1 = i + 17;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      customDate01 = date;
      int i3 = i + 69;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 16 : 41) != 41) {
         try {
            int i4 = 61 / 0;
            return;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   public Date getCustomDate02() {
      int i = branchIndex + 71;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Date date = customDate02;
      int i3 = i1 + 35;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 0 : 1) != 0) {
         return date;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Note that 9 marks the even case here. The method returns only on 91, that is when branchIndex
    * + 85 is odd.
    */
   public void setCustomDate02(Date date) {
      int i = branchIndex + 85;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 9 : 91;
      customDate02 = date;
      if (i1 != 9) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Date getCustomDate03() {
      int i = branchIndex + 29;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Date date = customDate03;
      int i3 = i1 + 45;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return date;
   }

   public void setCustomDate03(Date date) {
      int i = branchCounter + 37;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      customDate03 = date;
      int i3 = i1 + 37;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 69 : 19) == 19) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Always returns customText01 unchanged, null included.
    */
   public String getCustomText01() {
      int i = branchIndex + 71;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      String s = customText01;
      int i3 = i1 + 49;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setCustomText01(String s) {
      int i = branchCounter + 95;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      customText01 = s;
      int i3 = i1 + 89;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 0 : 1) == 1) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * customText02 is read before the throwing division, so the read itself never depends on
    * parity.
    */
   public String getCustomText02() {
      int i = branchCounter + 71;
      branchIndex = i % 128;
      String s;
      if ((i % 2 != 0 ? 0 : 1) != 0) {
         s = customText02;
      } else {
         s = customText02;
         try {
            int i1 = 46 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      return s;
   }

   /**
    * Both counter writes start from the same branchCounter snapshot, so branchIndex ends at (i +
    * 19) % 128.
    */
   public void setCustomText02(String s) {
      int i = branchCounter;
      int i1 = i + 1;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      customText02 = s;
      int i3 = i + 19;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 57 : 47) == 47) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getCustomText03() {
      int i = branchIndex + 121;
      int i1 = i % 128;
      branchCounter = i1;
      if ((i % 2 == 0 ? 0 : 1) == 1) {
         String s = customText03;
         i1 += 71;
         branchIndex = i1 % 128;
         int i2 = i1 % 2;
         return s;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setCustomText03(String s) {
      int i = branchIndex + 39;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      customText03 = s;
      int i3 = i1 + 59;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 45 : 16) != 45) {
         return;
      }
      try {
         int i4 = 22 / 0;
         return;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Always returns the field. branchIndex ends at (branchCounter + 117) % 128.
    */
   public String getwfnzSubscriptioInvoiceRequestId() {
      int i = branchCounter;
      int i1 = i + 75;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = subscriptionInvoiceRequestId;
      int i3 = i + 117;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   /**
    * The value is stored before the parity test, so a throw still leaves the new request id set.
    */
   public void setwfnzSubscriptioInvoiceRequestId(String s) {
      int i = branchIndex + 59;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      subscriptionInvoiceRequestId = s;
      int i3 = i1 + 45;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 15 : 72) != 72) {
         try {
            int i4 = 20 / 0;
            return;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   /**
    * Both counter steps start from the same branchIndex snapshot, and only the second write
    * survives.
    */
   public String getwfnzSubscriptioInvoiceRenewalType() {
      int i = branchIndex;
      int i1 = i + 51;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      String s = subscriptionInvoiceRenewalType;
      int i3 = i + 65;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 1 : 0) != 1) {
         return s;
      }
      try {
         int i4 = 12 / 0;
         return s;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * The method returns normally only when branchIndex + 67 is odd, which maps to 38.
    */
   public void setwfnzSubscriptioInvoiceRenewalType(String s) {
      int i = branchIndex + 67;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 81 : 38;
      subscriptionInvoiceRenewalType = s;
      if (i1 == 38) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }
}
