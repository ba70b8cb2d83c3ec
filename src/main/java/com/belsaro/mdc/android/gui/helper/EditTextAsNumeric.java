/*
 * Restricts an EditText to numeric input by registering itself as the field's TextWatcher. Before
 * each change the current text is saved. If the changed text does not parse, the saved text is put
 * back. After a change, any '.' is replaced by the locale decimal separator. Only whole numbers
 * are allowed unless decimals are accepted.
 */
package com.belsaro.mdc.android.gui.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;

public class EditTextAsNumeric implements TextWatcher {

    // Separator
    public static final char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

    // Edittext control
    private EditText txt;

    // Value for control the current text
    private String currentText = "";
    private int currentPosition = 0;
    private boolean acceptDecimal;

    private boolean doneChanged = false;

    // Time for the automatic watch in case of input -
    private static final int WATCH_SIGNONLY_DELAY_MS = 2000;


    private EditTextAsNumeric(EditText txt, boolean accept) {
        this.txt = txt;
        this.acceptDecimal = accept;
        this.txt.addTextChangedListener(this);
    }

    public static void watchText(EditText txt, boolean accept) {
        new EditTextAsNumeric(txt, accept);
    }

    /**
     * Empty text, a lone separator and a lone minus sign are accepted so that typing can begin.
     * For example, "-" passes, "-5" parses as a long, and with decimals "1,5" parses as 1.5 once
     * the comma becomes a dot.
     */
    private boolean IsValid(CharSequence cx) {
        if (cx.length() == 0)
            return true;
        if ((cx.length() == 1) && (cx.charAt(0) == decimalSeparator))
            return true;
        if ((cx.length() == 1) && (cx.charAt(0) == '-'))
            return true;

        try {
            if (acceptDecimal) {
                Double.parseDouble(cx.toString().replace(',', '.'));
                return true;
            } else {
                Long.parseLong(cx.toString());
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /* ##############################

        LISTENER

    ############################## */

    @Override
    public void afterTextChanged(Editable s) {

        // Replace separator
        String currAsString = s.toString().replace('.', decimalSeparator);

        // If it differs from both the previous text and the edited text
        if ((!(currAsString.equals(currentText)) && (!currAsString.equals(s.toString())) && (IsValid(currAsString)))) {

            // The text is rewritten only when the swap changed it and the result is valid. The
            // setText call then re-enters the watcher with text that no longer changes, so it does
            // not loop.
            txt.setText(currAsString);
            txt.setSelection(s.toString().length());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        currentText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Check if the inserted text is a valid number,
        // otherwise restore the previous text
        if (!IsValid(s)) {
            // setText re-enters the watcher with the saved text, which was valid, so it is not
            // rejected again. The cursor goes to the end of the region that was replaced.
            txt.setText(currentText);
            txt.setSelection(start + before);
        }
    }

}
