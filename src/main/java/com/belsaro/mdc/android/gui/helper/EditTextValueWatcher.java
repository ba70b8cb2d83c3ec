package com.belsaro.mdc.android.gui.helper;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

/**
 * Reports a value change at most once per distinct trimmed value, either while typing with focus
 * or when focus is lost. Events are posted to the handler, not sent directly.
 */
public class EditTextValueWatcher {

    /**
     * Delay for change fire, milliseconds
     */
    private static final int DELAY_MS = 350;

    /**
     * Fire when textwatcher listener afterTextChanged
     */
    private static final int WHAT_FROM_DELAY = 1;

    /**
     * Fire when onFocusChange(false)
     */
    private static final int WHAT_FROM_FOCUS_LOST = 2;



    /**
     * Reference to the handler used to deliver the change events
     */
    private MHandler mHandler;

    /**
     * Whether the edittext currently has focus
     */
    private boolean mHasFocus;

    /**
     * Value sent with the last change event
     */
    private String mValueOfLastValueChangeEvent;

    /**
     * Whether a change event from typing waits for its delay
     */
    private boolean mDelayedEventPending;


    /**
     * Callback interface
     */
    public interface OnValueChangeListener {
        void onValueChanged(View view, String newValue);
    }



    public EditTextValueWatcher(EditText txt, final OnValueChangeListener listener) {

        // Create the handler
        mHandler = new MHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The value was taken when the event was fired, not when it is handled.
                String newValue = (String) msg.obj;
                if (msg.what == WHAT_FROM_DELAY)
                    mDelayedEventPending = false;
                switch (msg.what) {
                    case WHAT_FROM_DELAY:
                        Logger.d("EditTextValueWatcher onValueChanged(WHAT_FROM_DELAY): " + newValue);
                        break;
                    case WHAT_FROM_FOCUS_LOST:
                        Logger.d("EditTextValueWatcher onValueChanged(WHAT_FROM_FOCUS_LOST): " + newValue);
                        break;
                }
                listener.onValueChanged(txt, newValue);
            }
        };


        // Add text change listener
        txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This lock and the one in the focus listener share the same EditText monitor,
                // guarding mHasFocus and the last value.
                synchronized (txt) {
                    // Edits made without focus, such as a setText from code, fire no event.
                    if (mHasFocus) {
                        String newValue = txt.getText().toString();
                        if (isValueChanged(newValue))
                            fireEvent(WHAT_FROM_DELAY, newValue);
                    }
                }
            }

        });


        // Add focus change listener
        txt.setOnFocusChangeListener((v, hasFocus) -> {
            Logger.d("EditTextValueWatcher onFocusChange: " + hasFocus);
            synchronized (txt) {
                // Focus is updated before the check, so a focus loss reports any value typed but
                // not yet reported, and at once any value still waiting for its delay.
                mHasFocus = hasFocus;
                String newValue = txt.getText().toString();
                if (!mHasFocus && (mDelayedEventPending || isValueChanged(newValue)))
                    fireEvent(WHAT_FROM_FOCUS_LOST, newValue);
            }
        });


        // Retrieve the current focus state
        mHasFocus = txt.hasFocus();


        // Retrieve the current value and set state
        String currentValue = txt.getText().toString();
        // The initial text counts as already reported, so only later changes fire.
        mValueOfLastValueChangeEvent = currentValue;

    }



    private boolean isValueChanged(String newValue) {
        // Whitespace at the ends is ignored, so "5 " and "5" count as the same value.
        return !newValue.trim().equals(mValueOfLastValueChangeEvent.trim());
    }


    /**
     * The last value is recorded before the message is sent, so a repeat of the same value is
     * suppressed even before the handler runs.
     */
    private synchronized void fireEvent(int what, String value) {
        mValueOfLastValueChangeEvent = value;
        Message m = mHandler.obtainMessage();
        m.what = what;
        m.obj = value;
        mHandler.removeMessages(WHAT_FROM_DELAY);
        mDelayedEventPending = what == WHAT_FROM_DELAY;
        if (mDelayedEventPending) {
            mHandler.sendMessageDelayed(m, DELAY_MS);
        } else {
            mHandler.sendMessage(m);
        }
    }

}
