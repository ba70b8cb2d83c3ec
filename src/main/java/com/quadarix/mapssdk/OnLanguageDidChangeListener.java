/*
 * Callback after a language change, receiving the old and new languages.
 */
package com.quadarix.mapssdk;

public interface OnLanguageDidChangeListener {
    void onLanguageDidChange(String oldLanguage, String newLanguage);
}
