/*
 * Callback before a language change, receiving the old and new languages.
 */
package com.quadarix.mapssdk;

public interface OnLanguageWillChangeListener {
    void onLanguageWillChange(String oldLanguage, String newLanguage);
}
