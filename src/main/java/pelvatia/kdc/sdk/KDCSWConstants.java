/*
 * Holds integer constants for OCR templates, postal groups and barcode symbologies, a symbology
 * list from the Honeywell barcode library, and enums for decoder window mode and camera type.
 */
package pelvatia.kdc.sdk;

import com.honeywell.barcode.Symbology;

public class KDCSWConstants {
    /**
     * Each OCR template flag is a separate bit, so several can be combined with OR: user plus ISBN
     * is 1 | 4 = 5, and a flag is tested with a nonzero AND.
     */
    public final static int OCR_ACTIVE_USER_TEMPLATE = (1 << 0);
    public final static int OCR_ACTIVE_PASSPORT_TEMPLATE = (1 << 1);
    public final static int OCR_ACTIVE_ISBN_TEMPLATE = (1 << 2);
    public final static int OCR_ACTIVE_PRICE_FIELD_TEMPLATE = (1 << 3);
    public final static int OCR_ACTIVE_MICR_TEMPLATE = (1 << 4);

    /**
     * Postal groups are sequential numbers from 1 to 30, not bit flags, so they cannot be combined
     * with OR; 1 | 2 gives 3, which is group 3.
     */
    public final static int SYMBOL_POSTAL_GROUP_1 = 0x0001;
    public final static int SYMBOL_POSTAL_GROUP_2 = 0x0002;
    public final static int SYMBOL_POSTAL_GROUP_3 = 0x0003;
    public final static int SYMBOL_POSTAL_GROUP_4 = 0x0004;
    public final static int SYMBOL_POSTAL_GROUP_5 = 0x0005;
    public final static int SYMBOL_POSTAL_GROUP_6 = 0x0006;
    public final static int SYMBOL_POSTAL_GROUP_7 = 0x0007;
    public final static int SYMBOL_POSTAL_GROUP_8 = 0x0008;
    public final static int SYMBOL_POSTAL_GROUP_9 = 0x0009;
    public final static int SYMBOL_POSTAL_GROUP_10 = 0x000a;
    public final static int SYMBOL_POSTAL_GROUP_11 = 0x000b;
    public final static int SYMBOL_POSTAL_GROUP_12 = 0x000c;
    public final static int SYMBOL_POSTAL_GROUP_13 = 0x000d;
    public final static int SYMBOL_POSTAL_GROUP_14 = 0x000e;
    public final static int SYMBOL_POSTAL_GROUP_15 = 0x000f;
    public final static int SYMBOL_POSTAL_GROUP_16 = 0x0010;
    public final static int SYMBOL_POSTAL_GROUP_17 = 0x0011;
    public final static int SYMBOL_POSTAL_GROUP_18 = 0x0012;
    public final static int SYMBOL_POSTAL_GROUP_19 = 0x0013;
    public final static int SYMBOL_POSTAL_GROUP_20 = 0x0014;
    public final static int SYMBOL_POSTAL_GROUP_21 = 0x0015;
    public final static int SYMBOL_POSTAL_GROUP_22 = 0x0016;
    public final static int SYMBOL_POSTAL_GROUP_23 = 0x0017;
    public final static int SYMBOL_POSTAL_GROUP_24 = 0x0018;
    public final static int SYMBOL_POSTAL_GROUP_25 = 0x0019;
    public final static int SYMBOL_POSTAL_GROUP_26 = 0x001a;
    public final static int SYMBOL_POSTAL_GROUP_27 = 0x001b;
    public final static int SYMBOL_POSTAL_GROUP_28 = 0x001c;
    public final static int SYMBOL_POSTAL_GROUP_29 = 0x001d;
    public final static int SYMBOL_POSTAL_GROUP_30 = 0x001e;

    /**
     * Symbology identifiers are fixed values, and unlike the OCR flags none of them is a single
     * bit.
     */
    public final static int SYMBOL_OCR = 436391937;
    public final static int SYMBOL_COUPON_CODE = 436232193;
    public final static int SYMBOL_TRIOPTIC = 436305921;
    public final static int SYMBOL_S25 = 436314113;
    public final static int SYMBOL_I25 = 436310017;
    public final static int SYMBOL_IATA25 = 436318209;
    public final static int SYMBOL_NEC25 = 436400129;
    public final static int SYMBOL_M25 = 436322305;
    public final static int SYMBOL_HK25 = 436387841;

    public final static int SYMBOL_COMPOSITE = 436363265;
    public final static int SYMBOL_COMPOSITE_WITH_UPC = 436363268;

    /**
     * Linear symbology identifiers; the three RSS values are consecutive, from 436346881 to
     * 436346883.
     */
    public final static int SYMBOL_CODE11 = 436330497;
    public final static int SYMBOL_CODE128 = 436289537;
    public final static int SYMBOL_CODE128_ISBT  = 436289541;
    public final static int SYMBOL_CODE39 = 436297729;
    public final static int SYMBOL_CODE93 = 436326401;
    public final static int SYMBOL_CODABAR = 436334593;
    public final static int SYMBOL_RSS_14 = 436346881;
    public final static int SYMBOL_RSS_LIMITED = 436346882;
    public final static int SYMBOL_RSS_EXPANDED = 436346883;
    public final static int SYMBOL_GS1_128 = 436293633;
    public final static int SYMBOL_MSI = 436342785;
    public final static int SYMBOL_CODABLOCK_F = 436350977;
    public final static int SYMBOL_TELEPEN = 436338689;

    /**
     * Identifiers for two-dimensional stacked and matrix symbologies.
     */
    public final static int SYMBOL_AZTEC = 436367361;
    public final static int SYMBOL_DATAMATRIX = 436375553;
    public final static int SYMBOL_MICROPDF = 436359169;
    public final static int SYMBOL_PDF417 = 436355073;

    public final static int SYMBOL_DATAMATRIX_RECTANGLE = 1073808386;

    public final static int SYMBOL_QR = 436379649;

    public final static int SYMBOL_MAXICODE = 436371457;
    public final static int SYMBOL_HANXIN = 436383745;
    public final static int SYMBOL_DOT = 437653505;
    public final static int SYMBOL_GRID = 437649409;

    /**
     * UPC identifiers; the UPC-E values run from 436277249 to 436277251 for E0, E1 and expanded,
     * with the addenda forms just above them.
     */
    public final static int SYMBOL_UPCA = 436273169;
    public final static int SYMBOL_UPCA_5CHAR_ADDENDA = 436273157;
    public final static int SYMBOL_UPCA_2CHAR_ADDENDA = 436273156;
    public final static int SYMBOL_UPCE0 = 436277249;
    public final static int SYMBOL_UPCE1 = 436277250;
    public final static int SYMBOL_UPCE_EXPAND = 436277251;
    public final static int SYMBOL_UPCE_5CHAR_ADDENDA = 436277255;
    public final static int SYMBOL_UPCE_2CHAR_ADDENDA = 436277254;

    /**
     * EAN identifiers; each addenda form sits a few values above its base code, e.g. EAN-13 at
     * 436285441 with its 2- and 5-character addenda at 436285443 and 436285444.
     */
    public final static int SYMBOL_EAN8 = 436281345;
    public final static int SYMBOL_EAN8_5CHAR_ADDENDA = 436281348;
    public final static int SYMBOL_EAN8_2CHAR_ADDENDA = 436281347;
    public final static int SYMBOL_EAN13 = 436285441;

    public final static int SYMBOL_EAN13_5CHAR_ADDENDA = 436285444;
    public final static int SYMBOL_EAN13_2CHAR_ADDENDA = 436285443;
    public final static int SYMBOL_EAN13_ISBN = 436285447;

    public final static int SYMBOL_KOREA_POST = 437256193;

    /**
     * Refers to the library's own SYMS array, not a copy, so a write to any element is seen
     * through both names.
     */
    public final static int[] SYMBOL_ALL = Symbology.SYMS;


    /**
     * Ordinals run OFF = 0, CENTERING = 1 and WINDOWING = 2, so reordering the constants changes
     * any value taken from ordinal().
     */
    public enum KDCSWDecoderWindowMode {
        OFF, CENTERING, WINDOWING
    }

    /**
     * Ordinals are REAR_FACING = 0 and FRONT_FACING = 1.
     */
    public enum KDCSWDecoderCameraType {
        REAR_FACING, FRONT_FACING
    }
}
