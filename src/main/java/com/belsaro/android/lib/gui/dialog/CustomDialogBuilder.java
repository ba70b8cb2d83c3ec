package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaro.materialdialogs.DialogAction;

/**
 * Builds a CustomDialog, an AlertDialog-like dialog: title, text content, custom view, single-choice
 * item list, icon list (MaterialSimpleListAdapter), text input, progress, and up to three buttons.
 * Buttons dismiss the dialog after their listener unless auto-dismiss is turned off for the dialog
 * (setAutoDismiss) or for the button (the boolean of the 3-argument setXxxButton).
 */
public class CustomDialogBuilder {

    final Context mContext;

    CharSequence mTitle;
    CharSequence mContent;
    View mCustomView;
    boolean mWrapCustomViewInScroll;
    int mAccentColor = 0xFF009688;
    boolean mAutoDismiss = true;
    boolean mCancelable = true;

    // Buttons, indexed by DialogAction.ordinal()
    final CharSequence[] mButtonText = new CharSequence[3];
    final DialogInterface.OnClickListener[] mButtonListener = new DialogInterface.OnClickListener[3];
    final Boolean[] mButtonAutoDismiss = new Boolean[3];

    // Single-choice items
    CharSequence[] mItems;
    int mSelectedIndex = -1;
    OnDialogSingleChoice mSingleChoice;

    // Icon list
    MaterialSimpleListAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    // Input
    boolean mInput;
    boolean mInputAllowEmpty = true;
    OnDialogInput mInputCallback;
    int mInputType = InputType.TYPE_CLASS_TEXT;
    int mInputMinLength = -1;
    int mInputMaxLength = -1;
    CharSequence mInputHint;
    CharSequence mInputPrefill;

    // Progress
    boolean mProgress;
    boolean mProgressIndeterminate;
    int mProgressMax;

    // Full screen with toolbar
    boolean mFullscreen;
    boolean mShowToolbar;
    int mToolbarImage;
    Integer mToolbarBackgroundColor;
    Integer mToolbarForegroundColor;

    public CustomDialogBuilder(Context context) {
        mContext = context;
    }

    public CustomDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public CustomDialogBuilder setTitle(int titleRes) {
        return setTitle(mContext.getString(titleRes));
    }

    public CustomDialogBuilder setContent(CharSequence content) {
        mContent = content;
        return this;
    }

    public CustomDialogBuilder setContent(int contentRes) {
        return setContent(mContext.getText(contentRes));
    }

    public CustomDialogBuilder setView(View view) {
        return setView(view, false);
    }

    /**
     * @param wrapInScrollView true to put the view in a ScrollView (for views taller than the screen)
     */
    public CustomDialogBuilder setView(View view, boolean wrapInScrollView) {
        mCustomView = view;
        mWrapCustomViewInScroll = wrapInScrollView;
        return this;
    }

    public CustomDialogBuilder setAccentColor(int color) {
        mAccentColor = color;
        return this;
    }

    public CustomDialogBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public CustomDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public CustomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.POSITIVE, text, null, listener);
    }

    public CustomDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textRes), listener);
    }

    public CustomDialogBuilder setPositiveButton(CharSequence text, boolean autoDismiss, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.POSITIVE, text, autoDismiss, listener);
    }

    public CustomDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.NEGATIVE, text, null, listener);
    }

    public CustomDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textRes), listener);
    }

    public CustomDialogBuilder setNegativeButton(CharSequence text, boolean autoDismiss, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.NEGATIVE, text, autoDismiss, listener);
    }

    public CustomDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.NEUTRAL, text, null, listener);
    }

    public CustomDialogBuilder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNeutralButton(mContext.getText(textRes), listener);
    }

    public CustomDialogBuilder setNeutralButton(CharSequence text, boolean autoDismiss, DialogInterface.OnClickListener listener) {
        return setButton(DialogAction.NEUTRAL, text, autoDismiss, listener);
    }

    private CustomDialogBuilder setButton(DialogAction action, CharSequence text, Boolean autoDismiss, DialogInterface.OnClickListener listener) {
        int i = action.ordinal();
        mButtonText[i] = text;
        mButtonAutoDismiss[i] = autoDismiss;
        mButtonListener[i] = listener;
        return this;
    }

    /**
     * A single-choice list with selectedIndex checked (-1 for none); the callback gets the checked
     * item when the positive button is pressed.
     */
    public CustomDialogBuilder setItems(CharSequence[] items, int selectedIndex, OnDialogSingleChoice callback) {
        mItems = items;
        mSelectedIndex = selectedIndex;
        mSingleChoice = callback;
        return this;
    }

    /**
     * A list of icon+text rows; layoutManager null means a vertical list.
     */
    public CustomDialogBuilder adapter(MaterialSimpleListAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
        return this;
    }

    /**
     * A text field; the callback gets its text when the positive button is pressed. With
     * allowEmptyInput false the positive button stays disabled while the field is empty.
     */
    public CustomDialogBuilder setInput(boolean allowEmptyInput, OnDialogInput callback) {
        mInput = true;
        mInputAllowEmpty = allowEmptyInput;
        mInputCallback = callback;
        return this;
    }

    public CustomDialogBuilder setInput(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, OnDialogInput callback) {
        mInputHint = hint;
        mInputPrefill = prefill;
        return setInput(allowEmptyInput, callback);
    }

    public CustomDialogBuilder setInputType(int inputType) {
        mInputType = inputType;
        return this;
    }

    /**
     * Length limits of the input text; the positive button is disabled outside them. -1 for no
     * limit.
     */
    public CustomDialogBuilder setInputRange(int minLength, int maxLength) {
        mInputMinLength = minLength;
        mInputMaxLength = maxLength;
        return this;
    }

    /**
     * Shows a progress bar: a spinner when indeterminate, otherwise a horizontal bar from 0 to max.
     */
    public CustomDialogBuilder setProgress(boolean indeterminate, int max) {
        mProgress = true;
        mProgressIndeterminate = indeterminate;
        mProgressMax = max;
        return this;
    }

    public CustomDialogBuilder setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        return this;
    }

    public CustomDialogBuilder setShowToolbar(boolean showToolbar) {
        mShowToolbar = showToolbar;
        return this;
    }

    public CustomDialogBuilder setToolbarImage(int drawableRes) {
        mToolbarImage = drawableRes;
        return this;
    }

    public CustomDialogBuilder setToolbarBackgroundColor(int color) {
        mToolbarBackgroundColor = color;
        return this;
    }

    public CustomDialogBuilder setToolbarForegroundColor(int color) {
        mToolbarForegroundColor = color;
        return this;
    }

    public CustomDialog create() {
        return new CustomDialog(this);
    }

    public CustomDialog show() {
        CustomDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
