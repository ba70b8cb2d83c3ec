package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belsaro.mdc.android.log.Logger;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class LocalizationHelper {

    private static final String TAG = LocalizationHelper.class.getSimpleName();

    private LocalizationHelper() {}


    /**
     * Applies the specified language to the resources of the specified context
     * and sets it as default locale.
     *
     * @param context Context to be updated.
     * @param lang Language of the locale to be applied.
     *
     * @return the passed context.
     */
    public static Context applyLanguageContext(Context context, String lang) {

        // Any failure is logged and ignored, and the context is returned unchanged.
        try {
            Locale targetLocale = new Locale(lang);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // This also changes the default locale for the whole process, not only for this
            // context.
            Locale.setDefault(targetLocale);
            configuration.locale = targetLocale;

            resources.updateConfiguration(configuration, displayMetrics);

            if (isAtLeastSdkVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                resources.updateConfiguration(configuration, displayMetrics);
                configuration.setLocale(targetLocale);
                // The context created here is not used; the method returns the context that was
                // passed in.
                context.createConfigurationContext(configuration);
            }


        } catch (Exception e){
            Logger.e(TAG, "applyLanguageContext", e);
        }

        return context;
    }


    /*
     * Helper to check sdk version.
     */
    private static boolean isAtLeastSdkVersion(int versionCode) {
        return android.os.Build.VERSION.SDK_INT >= versionCode;
    }

}
