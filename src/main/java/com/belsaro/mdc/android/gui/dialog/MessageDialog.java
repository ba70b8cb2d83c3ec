/*
 * Static helpers that build and show two non-cancelable dialogs: a message with up to three
 * buttons and an optional auto-press timer, and a text input dialog. A plain DialogCallback
 * receives only positive results. A CompleteDialogCallback also receives negative and neutral
 * presses. Exceptions while building are logged and swallowed.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.OnDialogInput;
import com.belsaro.materialdialogs.DialogAction;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.log.Logger;

public class MessageDialog {


	/**
	 * onPositiveButton gets the typed text from the input dialog, and an empty string from the
	 * message dialog.
	 */
	public static abstract class DialogCallback{
		public abstract void onPositiveButton(String inputValue);
	}
	public static abstract class CompleteDialogCallback extends DialogCallback{
		public abstract void onNegativeButton();
		public abstract void onNeutralButton();
	}	


	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * methods.
	 */
	private MessageDialog(){}



	public static void showDialog(Context context, String title, String message, String textButPositive, String textButNegative, String textButNeutral, int triggetTimer, int buttonTimer, DialogCallback callback){

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			// The title is set only when it is not blank. The message is always parsed as HTML.
			if(title != null && title.trim().length() > 0) builder.setTitle(title);
			builder.setContent(Html.fromHtml(message));					 
			builder.setCancelable(false);
			// The positive button is always added, whatever its text.
			builder.setPositiveButton(textButPositive, true, (dialog, k) -> {
					if(callback != null) callback.onPositiveButton("");
			});
			// The negative and neutral buttons are added only for non-blank text. Their presses
			// reach only a CompleteDialogCallback and are ignored for a plain DialogCallback.
			if(textButNegative != null && textButNegative.trim().length() > 0){
				builder.setNegativeButton(textButNegative, true, (dialog, k) -> {
					if(callback != null && callback instanceof CompleteDialogCallback)
						((CompleteDialogCallback)callback).onNegativeButton();
				});
			}
			if(textButNeutral != null && textButNeutral.trim().length() > 0){
				builder.setNeutralButton(textButNeutral, true, (dialog, k) -> {
					if(callback instanceof CompleteDialogCallback)
						((CompleteDialogCallback)callback).onNeutralButton();
				});
			}
			
			CustomDialog dialog = builder.show();
			
			// The timer applies only when both values are above 0. buttonTimer 1, 2 or 3 picks
			// positive, negative or neutral; any other positive value passes a null action.
			// Example: 5 and 2 call setTimeout(5, NEGATIVE).
			if(triggetTimer > 0 && buttonTimer > 0){
				DialogAction action = null;
				switch (buttonTimer) {
				case 1:
					action = DialogAction.POSITIVE;
					break;
				case 2:
					action = DialogAction.NEGATIVE;
					break;
				case 3:
					action = DialogAction.NEUTRAL;
					break;
				}
				dialog.setTimeout(triggetTimer, action);
			}

		}catch(Exception ex){
			Logger.e(ex);
		}
	}


	public static void showInputDialog(Context context, String title, String message, boolean password, int minLength, int maxLength, String buttonOK, String buttonCancel, DialogCallback callback){

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			if(title != null && title.trim().length() > 0) builder.setTitle(title);
			builder.setContent(Html.fromHtml(message));					 
			builder.setCancelable(false);
			if (password)
				builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				builder.setInputType(InputType.TYPE_CLASS_TEXT);
			// The range is applied only when both bounds are 0 or more; passing -1 for either
			// leaves the input unlimited.
			if(minLength >= 0 && maxLength >= 0) builder.setInputRange(minLength, maxLength);
			// The typed value reaches the callback through this input listener; the positive
			// button below has no listener of its own.
			builder.setInput(false, new OnDialogInput(){
				public void onInput(CustomDialog inputDialog, CharSequence value) {
					if(callback != null) callback.onPositiveButton(value.toString());
				}
			});
			builder.setPositiveButton(buttonOK, null);
			if(buttonCancel != null && buttonCancel.trim().length() > 0){
				builder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						if(callback != null && callback instanceof CompleteDialogCallback)
							((CompleteDialogCallback)callback).onNegativeButton();
					}
				});				
			}
			
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.show();

		}catch(Exception ex){
			Logger.e(ex);
		}
	}
}
