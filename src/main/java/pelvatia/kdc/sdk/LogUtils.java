/*
 * Gates android.util.Log output on a static list of enabled debug categories that is shared across
 * the whole process. enableDebugCategory edits the list. The LOG* methods, like
 * isDebugCategoryEnabled, pass a message through when its category or ALL_CATEGORY is in the list.
 */
package pelvatia.kdc.sdk;

import android.util.Log;

import java.util.ArrayList;

class LogUtils {
    /**
     * Each category appears at most once, because enabling checks contains before adding.
     */
    private static ArrayList<KDCConstants.DebugCategory> debugCategories = new ArrayList<KDCConstants.DebugCategory>();

    /**
     * ALL_CATEGORY first clears the list, so enabling it leaves just ALL_CATEGORY and disabling it
     * leaves the list empty. Disabling one category does not silence it while ALL_CATEGORY stays
     * in the list. For example, after enable(ALL_CATEGORY, true) and then enable(c, false),
     * messages for c are still logged.
     */
    static void enableDebugCategory(KDCConstants.DebugCategory debugCategory, boolean enable) {
        if(debugCategory == KDCConstants.DebugCategory.ALL_CATEGORY) {
            debugCategories.clear();
        }

        if(enable) {
            if(!debugCategories.contains(debugCategory)) debugCategories.add(debugCategory);
        } else {
            debugCategories.remove(debugCategory);
        }
    }

    static boolean isDebugCategoryEnabled(KDCConstants.DebugCategory debugCategory) {
        return debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory);
    }

    /**
     * Unlike isDebugCategoryEnabled, this ignores ALL_CATEGORY and is true only when the category
     * itself was enabled.
     */
    static boolean isDebugCategoryExplicitEnabled(KDCConstants.DebugCategory debugCategory) {
        return debugCategories.contains(debugCategory);
    }

    /**
     * Logs at debug level only when the same test as isDebugCategoryEnabled passes. The four
     * methods below differ only in log level.
     */
    static void LOGD(KDCConstants.DebugCategory debugCategory, String TAG, String msg) {
        if(debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory)) Log.d(TAG, msg);
    }

    static void LOGV(KDCConstants.DebugCategory debugCategory, String TAG, String msg) {
        if(debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory)) Log.v(TAG, msg);
    }

    static void LOGI(KDCConstants.DebugCategory debugCategory, String TAG, String msg) {
        if(debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory)) Log.i(TAG, msg);
    }

    public static void LOGW(KDCConstants.DebugCategory debugCategory, String TAG, String msg) {
        if(debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory)) Log.w(TAG, msg);
    }

    static void LOGE(KDCConstants.DebugCategory debugCategory, String TAG, String msg) {
        if(debugCategories.contains(KDCConstants.DebugCategory.ALL_CATEGORY) || debugCategories.contains(debugCategory)) Log.e(TAG, msg);
    }

    /**
     * The private constructor stops instances from being made; all members are static.
     */
    private LogUtils() {
    }

}
