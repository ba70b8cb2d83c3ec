/*
 * Holds a selected LookupItem behind an EditText with a hidden cursor. setItem stores the item and
 * shows its plain-text form, or empty text for null. Each constructor calls init, which registers
 * a watcher that clears any error indicator after every text change.
 */
package com.belsaro.mdc.android.gui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belsaro.mdc.android.model.TabGen;

public class LookupEditText extends AppCompatEditText{

	// Save the item value when is selected by filter
	private LookupItem mItem  = null;

	
	public LookupEditText(Context context) {
		super(context);
		init();
	}
	
	
	public LookupEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	public LookupEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	    init();
	}


	
	public LookupItem getItem(){
		return mItem;
	}
	
	
	public void setItem(LookupItem pItem){
		this.mItem = pItem;
		if(pItem!=null){
			// setText runs the watcher from init, so any error shown on the field is cleared here
			// too.
			this.setText(pItem.toString());
		}else{
			this.setText("");
		}
	}



	private void init() {
	   
		this.setCursorVisible(false);
		
		
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, typed or set through setItem, drops a previously set error.
				setError(null);
			}
		});
		
		
	}

	
	
	public static class LookupItem{
		
		private TabGen tg = null;
		
		
		public LookupItem(TabGen pTg){
			this.tg = pTg;
		}
		
		
		
		public TabGen getTg(){
			return tg;
		}
		
 

	    /**
	     * Get object String value.
	     */
	    public String toString() {
	    	if(tg!=null){
	    		// The value is parsed as HTML and its markup stripped, so "<b>A</b>" gives "A".
	    		return Html.fromHtml(tg.getVal01()).toString();
	    	}else{
	    		return "";
	    	}
	    }


	}

}
