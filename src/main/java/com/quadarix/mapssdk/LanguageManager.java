package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LanguageManager {

    static final String TAG = LanguageManager.class.getSimpleName();
    private static       boolean         initialized;
    private static       LanguageManager instance;
    List<OnLanguageWillChangeListener> willChangeListeners;
    List<OnLanguageDidChangeListener> didChangeListeners;
    Locale locale;
    String language;
    Solution solution;
    String pendingLanguage;

    private LanguageManager() {

        language = null;
        solution = null;
        locale = null;
        //To solve the initial get request for language at startup
        pendingLanguage = null;

        didChangeListeners  = new ArrayList<>();
        willChangeListeners = new ArrayList<>();

        String languageSelected=null;

        // solution was just set to null above, so this branch never runs here; the choice always
        // comes from a pending language or the device locale.
        if (solution != null) {
            languageSelected = hasPendingLanguage() && solution.hasLanguage(pendingLanguage) ? pendingLanguage : null;
            languageSelected = languageSelected == null ? solution.getDefaultLanguage() : languageSelected;
            pendingLanguage = null;
        }
        else {
            if(hasPendingLanguage()) { // This requires a call to setLanguage before init of QuadaRix
                languageSelected = pendingLanguage;
            }
            else {
                // With no solution yet, the device locale language is both the initial choice and
                // the queued pending language, so it is retried once a solution is available.
                languageSelected = Locale.getDefault().getLanguage();
                pendingLanguage = languageSelected;
            }
        }

        if(languageSelected == null) {
            languageSelected = getFallbackLanguage();
            pendingLanguage = getFallbackLanguage();
        }

        // With no solution, canChangeLanguage is false, so this only queues the language and
        // leaves language null until applyPendingLanguage runs.
        setLanguage(languageSelected);
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void initialize() {
       instance = new LanguageManager();
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "Initialized a new LanguageManager");
        }
        initialized = true;
    }

    /**
     * @return true if it has a Pending language 
     */
    private boolean hasPendingLanguage() {
        return pendingLanguage != null;
    }

    /**
     * Applies the pending language, falling back to the solution's default language or the fallback language
     */
    final void applyPendingLanguage() {
        // Nothing is queued, so the current language is kept even if the solution lacks it.
        if(pendingLanguage == null) return;

        // Change to pending language if both solution and pending language is not null
        if (solution != null && isLanguageAvailable(pendingLanguage)) {
            setLanguage(pendingLanguage);
        } else if (solution != null && solution.getDefaultLanguage() != null) {
            setLanguage(solution.getDefaultLanguage());
        } else {
            setLanguage(getFallbackLanguage());
        }
    }

    //region Singleton methods
    static LanguageManager getInstance() {
        if(!initialized)
            initialize();
        return instance;
    }
    //endregion

    private void notifyWillChange(String fromLanguage, String toLanguage) {
        for(OnLanguageWillChangeListener l : willChangeListeners) {
            l.onLanguageWillChange(fromLanguage, toLanguage);
        }
    }

    private void notifyDidChange(String toLanguage, String fromLanguage) {
        for (OnLanguageDidChangeListener l : didChangeListeners) {
            l.onLanguageDidChange(toLanguage, fromLanguage);
        }
    }

    /**
     * Sets the language of this LanguageManager instance IF it's a different one that the one currently used.
     * If the desired language is the same as the one already set, nothing happens.
     */
    final boolean setLanguage(String language) {
        return changeLanguage(this.language, language);
    }

    /**
     * Changes the specified language of this LanguageManager with alternative language.
     */
    final boolean changeLanguage(String currentLanguage, String newLanguage) {
        // Nothing to do if the language is already set
        if(currentLanguage != null && currentLanguage.equalsIgnoreCase(newLanguage)) {
            return true;
        }

        if(!canChangeLanguage()) {

            pendingLanguage = newLanguage;

            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(TAG, "Queing a language change: " + newLanguage);
            }

            return false;
        }

        // A queued language that the solution offers takes priority over the requested one; once
        // changes are allowed, the last queued request wins.
        newLanguage = pendingLanguage != null && isLanguageAvailable(pendingLanguage) ? pendingLanguage : newLanguage;
        // Stored lower-case so the equalsIgnoreCase check and Locale creation see one form, e.g.
        // "DA" becomes "da".
        newLanguage = newLanguage.toLowerCase();

        if (isLanguageAvailable(newLanguage)) {
            // Listeners get the old value first, then the new, while the did-change call passes
            // new then old.
            notifyWillChange(currentLanguage, newLanguage);
            language = newLanguage;

            locale = new Locale(language);

            // Cleared only on success; a rejected language stays pending but is skipped by the
            // override above.
            pendingLanguage = null;

            notifyDidChange(newLanguage, currentLanguage);
            return true;

        } else {

            if(dbglog.isDeveloperMode()){
                dbglog.LogI(TAG,"Language wasn't changed due to invalid language");
            }

            return false;
        }
    }

    private boolean canChangeLanguage() {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "Is Synchronizing : " + QuadaRix.isSynchronizingContent() + " Has solution: " + (solution != null));
        }

        // Changes are queued while content synchronizes or before a solution exists.
        return !QuadaRix.isSynchronizingContent() && (solution != null);

    }//canChangeLanguage

    /**
     * Get current language in ISO 639-1 format
     */
    final String getLanguage2() {
        // Never returns null; before any language is applied this yields "en".
        return language != null ? language : getFallbackLanguage();
    }

    /**
     * Gets the ordered list of preferred languages.
     *
     * @return Ordered list of language strings.
     */
    static List<String> getPreferredLanguages() {
        List<String> languages = new ArrayList<>();
        languages.add(Locale.getDefault().getLanguage());

        //Add the fallback language
        languages.add(getFallbackLanguage());

        return languages;
    }

    private boolean isLanguageAvailable(final String language) {
        // Rejects codes shorter than two characters, such as "" or "e", before any solution
        // lookup.
        if(language.length() < 2)
        {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogW(TAG, "Language format not valid");
            }
            return false;
        }

        // Without a solution or its language list no language is accepted, so changes stay
        // pending.
        if (solution != null && solution.getAvailableLanguages() != null) {

            for (String lang : solution.getAvailableLanguages()) {
                if (language.equalsIgnoreCase(lang)) {
                    return true;
                }
            }

            if (dbglog.isDeveloperMode()) {
                dbglog.LogW(TAG, "Language not available for solution");
            }

            return false;
        }
        else {
            return false;
        }
    }

    static String getFallbackLanguage() {
        return "en";
    }
}//LanguageManager
