/*
 * Converts dates and times between the strings shown to the user and a fixed internal form.
 * Displayed dates follow the device locale's short date pattern, widened to a four-digit year,
 * while times use HH:mm on both sides. Each public method branches on Type. A parse or format
 * failure is logged and becomes an empty string, except in viewParse, which returns the current
 * date instead.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppDateTimeFormat {
    /**
     * The view time pattern equals the internal one, so a TIME conversion in internalFormat only
     * normalizes the string. For example, 9:05 parses and comes back as 09:05.
     */
    private static final String VIEW_TIME_FORMAT_PATTERN = "HH:mm";
    private static final String INTERNAL_TIME_FORMAT_PATTERN = "HH:mm";
    private static final String INTERNAL_DATE_FORMAT_PATTERN = "dd/MM/yyyy";

    private static final String TAG = "APP_DATETIME_FORMAT";

    /**
     * The internal formats use a fixed Locale.ITALY, so the stored strings do not depend on the
     * device locale. These static instances are shared by every call.
     */
    private static final DateFormat mDateInternalFormat = new SimpleDateFormat(INTERNAL_DATE_FORMAT_PATTERN, Locale.ITALY);
    private static final DateFormat mTimeInternalFormat = new SimpleDateFormat(INTERNAL_TIME_FORMAT_PATTERN, Locale.ITALY);
    private static final DateFormat mDateTimeInternalFormat = new SimpleDateFormat(INTERNAL_DATE_FORMAT_PATTERN + " " + INTERNAL_TIME_FORMAT_PATTERN, Locale.ITALY);
    private static final DateFormat mTimeViewFormat = new SimpleDateFormat(VIEW_TIME_FORMAT_PATTERN, Locale.ITALY);
    /**
     * Built from the default locale on first use and cached afterwards, so it keeps the pattern of
     * the locale active at that moment.
     */
    private static SimpleDateFormat mDateViewFormat = null;
    private static SimpleDateFormat getViewDateFormatter() {
        if (mDateViewFormat == null) {
            // Takes the locale's SHORT date pattern, trims it, and counts its y letters to decide
            // how to widen the year.
            String mPattern = StringUtils.trim(((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern());
            int count = StringUtils.countOccurrences(mPattern, "y");

            // Example: dd/MM/yy has two y, so yy becomes yyyy, giving dd/MM/yyyy. A count of zero
            // or four or more leaves the pattern unchanged.
            if (count == 1) mPattern = StringUtils.replace(mPattern, "y", "yyyy");
            else if (count == 2) mPattern = StringUtils.replace(mPattern, "yy", "yyyy");
            else if (count == 3) mPattern = StringUtils.replace(mPattern, "yyy", "yyyy");

            mDateViewFormat = new SimpleDateFormat(mPattern, Locale.getDefault());
        }
        // Returns a clone because the DATE_TIME branches call applyPattern on the result. Without
        // the clone they would alter the cached formatter for every later DATE call.
        return (SimpleDateFormat) mDateViewFormat.clone();
    }

    public enum Type {DATE, TIME, DATE_TIME};

    /* -----BEGIN DOC-----
        Funzione che converte dalla stringa mostrata all'utente
        al formato utilizzato internamente (dd/MM/yyyy, HH:mm, dd/MM/yyyy HH:mm)
        -----END DOC------ */
    public static String internalFormat(Type type, String value) {
        if (type == Type.DATE) {
            try {
                // Parses with the locale view pattern and formats with the fixed internal one. Any
                // failure, including a null value, is caught and yields an empty string.
                Date date = getViewDateFormatter().parse(value);
                return mDateInternalFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "internalFormat: " + value, e);
                return "";
            }
        }
        else if (type == Type.TIME) {
            try {
                Date date = mTimeViewFormat.parse(value);
                return mTimeInternalFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "internalFormat: " + value, e);
                return "";
            }
        }
        else if (type == Type.DATE_TIME) {
            try {
                SimpleDateFormat mFormat = getViewDateFormatter();
                // The time part is appended to the widened date pattern, so the input must hold
                // the locale date, a space, and then HH:mm.
                mFormat.applyPattern(mFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);
                Date data = mFormat.parse(value);
                return mDateTimeInternalFormat.format(data);
            } catch (Exception e) {
                Logger.e(TAG, "internalFormat: " + value, e);
                return "";
            }
        }
        // Reached only when type is null, which also gives an empty string.
        return "";
    }


    /* -----BEGIN DOC-----
        Funzione che converte da Date alla stringa mostrata all'utente
        -----END DOC------ */
    public static String viewFormat(Type type, Date date) {
        if (type == Type.DATE) {
            try {
                // Formatting failures are caught, logged with the offending date, and give an
                // empty string.
                return getViewDateFormatter().format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        else if (type == Type.TIME) {
            try {
                return mTimeViewFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        else if (type == Type.DATE_TIME) {
            try {
                SimpleDateFormat mFormat = getViewDateFormatter();
                mFormat.applyPattern(mFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);

                return mFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        return "";
    }

    /* -----BEGIN DOC-----
        Funzione che converte la data corrente nella stringa mostrata all'utente
        -----END DOC------ */
    public static String viewFormat(Type type) {
        // Runs the same three branches as viewFormat(Type, Date), applied to the current moment.
        Date date = new Date();

        if (type == Type.DATE) {
            try {
                return getViewDateFormatter().format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        else if (type == Type.TIME) {
            try {
                return mTimeViewFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        else if (type == Type.DATE_TIME) {
            try {
                SimpleDateFormat mFormat = getViewDateFormatter();
                mFormat.applyPattern(mFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);

                return mFormat.format(date);
            } catch (Exception e) {
                Logger.e(TAG, "viewFormat: " + date, e);
                return "";
            }
        }
        return "";
    }

    /* -----BEGIN DOC-----
        Funzione che converte dalla stringa mostrata all'utente a Date;
        in caso di errore restituisce la data corrente
        -----END DOC------ */
    public static Date viewParse(Type type, String value) {
        if (type == Type.DATE) {
            try {
                return getViewDateFormatter().parse(value);
            } catch (Exception e) {
                // Unlike the other methods, the catch blocks here do not return, so a failed parse
                // falls through to the final return.
                Logger.e(TAG, "viewParse: " + value, e);
            }
        }
        else if (type == Type.TIME) {
            try {
                return mTimeViewFormat.parse(value);
            } catch (Exception e) {
                Logger.e(TAG, "viewParse: " + value, e);
            }
        }
        else if (type == Type.DATE_TIME) {
            try {
                SimpleDateFormat mFormat = getViewDateFormatter();
                mFormat.applyPattern(mFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);

                return mFormat.parse(value);
            } catch (Exception e) {
                Logger.e(TAG, "viewParse: " + value, e);
            }
        }
        // Reached on any parse failure and for a null type, so the caller cannot tell a bad value
        // from the current time.
        return new Date();
    }
}
