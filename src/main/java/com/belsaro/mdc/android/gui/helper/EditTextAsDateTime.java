package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belsaro.android.lib.gui.dialog.DateDialog;
import com.belsaro.android.lib.gui.dialog.TimeDialog;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns an EditText into a read-only date or time field that opens a picker when touched. Text is
 * always shown in the app's date format or as HH:mm.
 */
public class EditTextAsDateTime {

    private static final String TAG = EditTextAsDateTime.class.getSimpleName();

    /**
     * Callback notification of the selected date
     *
     */
    public interface OnDataChangeListener {
        void onDataChanged(View view, String text);
    }

    public enum FieldType {DATE, TIME}

    private Context mContext;
    private EditText mTxt;
    private FieldType mFieldType;
    private OnDataChangeListener mDataChangeListener = null;


    /**
     * The field starts with the current date or time, so the pickers always have text to parse.
     */
    public EditTextAsDateTime(EditText txt, FieldType fieldType, OnDataChangeListener dataChangeListener) {
        mContext = txt.getContext();
        mTxt = txt;
        mFieldType = fieldType;
        mDataChangeListener = dataChangeListener;
        // Key input is disabled before the initial text is set, so the user can only change the
        // value through the picker.
        setEditTextAsDateField();
        setDateTime(new Date());
    }


    public EditTextAsDateTime(EditText txt, FieldType fieldType) {
        this(txt, fieldType, null);
    }



    /* ############################################

        METHODS

    ###########################################*/


    /**
     * Method used to set the text of the edit box with date label or time label
     * of the date parameter passed
     * @param date tentative date to be displayed
     */
    public void setDateTime(Date date) {
        // Calling setDateTime does not notify the listener; only a pick from the dialog does.
        if (mFieldType == FieldType.DATE) {

            // Format date using app format
            String s = AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE, date);

            // View date
            mTxt.setText(s);
        }

        else if (mFieldType == FieldType.TIME) {

            // Format date using app time format
            String s = DateTimeUtil.convertTimeToString(date, 21);

            // View Time
            mTxt.setText(s);
        }
    }

    /**
     * Method used to set the properties of the edit box to be able to view
     * the date or time instead of the text.
     * <p>
     * Sets an OnTouch listener, so after a touch up it displays the date picker
     * or the time picker, depending on the field type
     *
     */
    private void setEditTextAsDateField() {

        // Set edittext properties
        mTxt.setSingleLine(true);
        mTxt.setCursorVisible(false);
        mTxt.setLongClickable(false);
        // With no key listener, the keyboard cannot edit the text.
        mTxt.setKeyListener(null);

        // Set OnTouch listener
        mTxt.setOnTouchListener((v, event) -> {
            // The picker opens on touch-up only, so a swipe starting on the field opens it once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mFieldType == FieldType.DATE) {
                    showDatePicker(mContext, mTxt);
                }
                else if (mFieldType == FieldType.TIME) {
                    showTimePicker(mContext, mTxt);
                }
            }
            // Returning false lets the normal touch handling, such as focus, go on.
            return false;
        });

    }






    /**
     * Method used to display the date picker.
     * <p>
     * Extracts the date from the edit box and begins the DateDialog with this date.
     * Upon modification of the date (notified from the callback of dateDialog), has
     * passed the date set in the edit box.
     *
     */
    private void showDatePicker(Context context, EditText edit) {

        // Retrieves the date from the edit box using the
        // app formatting the date
        Date date = AppDateTimeFormat.viewParse(AppDateTimeFormat.Type.DATE, edit.getText().toString());

        // Get the calendar to initialize the DateDialog
        // with the date recovered from the edit box
        Calendar calendar = Calendar.getInstance();
        // This relies on viewParse having produced a date from the field's text, which is why the
        // field is always pre-filled.
        calendar.setTime(date);

        // Inizialize DateDialog
        DateDialog dateDialog = new DateDialog(context,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Set color
        dateDialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());

        // Show dialog
        dateDialog.show();

        // Set the listener of the notifications of date change
        dateDialog.setOnDateDialogListener(calendar1 -> {

            // Get formatted date using app settings
            String newDate = AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE, calendar1.getTime());

            // Set the new date
            edit.setText(newDate);

            // Notify listener
            if (mDataChangeListener != null)
                mDataChangeListener.onDataChanged(mTxt, newDate);
        });

    }


    /**
     * Method used to display the TimePicker
     * <p>
     * Extracts the time from the edit box and starts the TimeDialog with this time.
     * Upon edit the time of the Calendar (notified from the callback of TimeDialog),
     * Format the time as hours and minutes and sets it in the edit box.
     *
     */
    private void showTimePicker(Context context, EditText edit){

        // Retrieves the time from the edit box using
        // the formatting of application time
        Date time = DateTimeUtil.convertStringToTime(edit.getText().toString(), 21, new Date());


        // Get the calendar to initialize the TimeDialog
        // with the date recovered from the edit box
        Calendar calendar = Calendar.getInstance();
        // When parsing fails, the current time passed to convertStringToTime is used in its place.
        calendar.setTime(time);

        // Inizialize TimeDialog
        TimeDialog timePickerDialog = new TimeDialog(context,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));

        // Set color
        timePickerDialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());

        // Set the listener
        timePickerDialog.setOnTimeDialogListener((hourOfDay, minute, calendar1) -> {

            // Construct new date with security zero at left
            String hour, min;
            // The values are padded to two digits, so 9:5 becomes "09:05", giving the same HH:mm
            // form the field shows.
            hour = (hourOfDay < 10) ? "0" + hourOfDay : String.valueOf(hourOfDay);
            min = (minute < 10) ? "0" + minute : String.valueOf(minute);

            // Get date
            String newTime = hour + ":" + min;

            // Set the new date
            edit.setText(newTime);

            // Notify listener
            if (mDataChangeListener != null)
                mDataChangeListener.onDataChanged(mTxt, newTime);

        });

        // Show dialog
        timePickerDialog.show();
    }



}
