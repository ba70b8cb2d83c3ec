package com.belsaro.materialdialogs;

/**
 * The three buttons of a dialog.
 */
public enum DialogAction {
    /**
     * Reordering these constants changes their ordinal() values and their compareTo order.
     */
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
