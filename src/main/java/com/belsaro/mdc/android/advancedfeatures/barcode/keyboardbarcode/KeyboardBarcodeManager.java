/*
 * Turns text typed into an EditText by a keyboard-style barcode scanner into barcode values. The
 * scanner ends each scan with a newline, and a TextWatcher uses it to start onNewBarcode. That
 * method takes out the new code and passes it to the data-collection script. Only when the script
 * returns a positive record id is the field rewritten and the callback fired. In bulk mode the
 * field holds every accepted code as "(code) " entries. Otherwise it shows only the last accepted
 * code, and mCanWrite blocks a second scan while a script call is pending.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.keyboardbarcode;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;

public class KeyboardBarcodeManager {

  private static final String BARCODES_SEPARATOR = " ";
  private static final String BARCODE_PREFIX = "(";
  private static final String BARCODE_SUFFIX = ")";
  /**
   * When true, a bulk-mode scan already found in the rebuilt field text is dropped without calling
   * the script.
   */
  private static final boolean SKIP_ALREADY_EXIST_BARCODE_IN_BULK_MODE = true;

  public interface IntegratedBarcodeCallback {
    void onBarcodeData(String data);
  }

  private FrmMdcApp mFrmMdcApp;
  private Question mCurrentQuestion;
  private EditText mTxt;
  private IntegratedBarcodeCallback mCallback = null;
  private MHandler mRequestFocusHandler = null;
  private MHandler mCallBackHandler = null;
  /**
   * Field text as of the last accepted scan, without newlines. In single mode it marks where the
   * next scan starts; a blocked scan is reset to it.
   */
  private String mLastValue = "";
  /**
   * Cleared while a script call is pending and set again in every script result path, so scans
   * that arrive meanwhile are undone.
   */
  private boolean mCanWrite = true;
  private boolean mBulkMode = false;

  public KeyboardBarcodeManager(final FrmMdcApp frmMdcApp, Question question, final EditText txt) {
    this.mFrmMdcApp = frmMdcApp;
    this.mCurrentQuestion = question;
    this.mTxt = txt;
    this.mBulkMode = question.isBarcodeBulkMode();

    mRequestFocusHandler = new MHandler() {
      @Override
      public void handleMessage(Message msg) {
        txt.requestFocus();
      }
    };

    mCallBackHandler = new MHandler() {
      @Override
      public void handleMessage(Message msg) {
        if (mCallback != null) {
          mCallback.onBarcodeData(msg.obj.toString()); // Execute callback
        }
      }
    };

    mTxt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Rewrites in onNewBarcode never end in '\n' or '\r', so setting the text here does not
        // start another scan.
        if (s != null && s.length() > 0) {
          char lastChar = s.charAt(s.length() - 1);
          if (lastChar == '\n' || lastChar == '\r') {
            onNewBarcode();
          }
        }
      }
    });
    // Init value
    mLastValue = trimAndRemoveNewLine(mTxt.getText().toString());

    // Add separator if is on bulkMode
    if (mBulkMode && !mLastValue.isEmpty()) {
      // The trailing separator makes the next scan a token of its own instead of being joined to
      // the last saved code.
      setText(mTxt, mLastValue + " ");
    }
  }

  /**
   * Remove last code from edittext
   */
  public void removeLastScannedCode() {
    String currValue = mTxt.getText().toString().trim();
    // Cuts at the last "(" so the last bulk entry goes away: "(A) (B)" gives "(A) ". With no "("
    // the field is emptied.
    int index = currValue.lastIndexOf(BARCODE_PREFIX);
    String value = "";
    if (index >= 0) {
      value = currValue.substring(0, index).trim() +BARCODES_SEPARATOR;
    }
    // Set value
    mLastValue = value;
    mTxt.setText(value);
    mTxt.setSelection(value.length());
  }

  public void setBarcodeCallback(IntegratedBarcodeCallback callback) {
    this.mCallback = callback;
  }
  
  private void onNewBarcode() {

    if (!mCanWrite) {
      // Reset to last value
      setText(mTxt, mLastValue);
      return;
    }
    mCanWrite = false;

    // Bulk example: a field of "(A) B\n" gives "(A) B", split into "(A)" and "B".
    String newValue = trimAndRemoveNewLine(mTxt.getText().toString());

    // Only last barcode
    final String lastBarcode;
    if (mBulkMode) {
      StringTokenizerUtils stReceived = new StringTokenizerUtils(newValue, BARCODES_SEPARATOR);

      String finalValue = "";
      int count = stReceived.size();
      // Tokens from index 1 up to, but not counting, size() are treated as codes already saved.
      // Bare ones are wrapped in the prefix and suffix. The token at index size() is taken below
      // as the new scan, so "(A) B" rebuilds "(A) " and yields "B".
      for (int i = 1; i < count; i++) {
        String token = StringUtils.trim(stReceived.getString(i));
        if (!token.isEmpty()) {
          if (!token.startsWith(BARCODE_PREFIX)) {
            finalValue += BARCODE_PREFIX + token + BARCODE_SUFFIX + BARCODES_SEPARATOR;
          } else {
            finalValue += token + BARCODES_SEPARATOR;
          }
        }
      }
      setText(mTxt, finalValue.isEmpty() ? "" : finalValue);  // Write only barcode

      lastBarcode = stReceived.getString(count);

      // If barcode is already added
      if (SKIP_ALREADY_EXIST_BARCODE_IN_BULK_MODE && finalValue.indexOf(lastBarcode) >= 0) {
        // Skip this barcode, because is already exist
        mCanWrite = true;
        // Focus is asked for after a 10 ms delay through the handler, not straight away.
        mRequestFocusHandler.sendEmptyMessageDelayed(0, 10);
        return;
      }

    } else {
      // The new scan is what follows mLastValue; a field that no longer begins with it (a refused
      // code emptied it, or it was cleared by hand) is the scan as a whole.
      lastBarcode = newValue.startsWith(mLastValue) ? newValue.substring(mLastValue.length()) : newValue;
      setText(mTxt, "");  // Reset text
    }

    // Try to insert the barcode
    AppDataCollectionScript.getInstance().barcodeData(mCurrentQuestion.getIdd(), "INTEGRATED_KEYBOARD", lastBarcode, new JSReturnCallBack() {
      @Override
      public void onReturn(int idRecord, boolean stopTimer) {
        // A record id of 0 or less means the script refused the code. The field then keeps what
        // was set above: the earlier entries in bulk mode, or empty otherwise.
        if (idRecord > 0) {
          // Form valid save the value
          String finalValue = "";

          if (mBulkMode) {
            // Appends the accepted code to the field, which at this point holds only the earlier
            // entries, so "(A) " becomes "(A) (B) ".
            finalValue = mTxt.getText() + BARCODE_PREFIX + lastBarcode + BARCODE_SUFFIX + BARCODES_SEPARATOR;

          } else {
            finalValue = lastBarcode;
          }

          // Save the final value
          mLastValue = finalValue;
          setText(mTxt, mLastValue);

          // Fire callback
          fireCallbackEvent(lastBarcode);
        }

        mCanWrite = true;
        mRequestFocusHandler.sendEmptyMessageDelayed(0, 10);
      }

      @Override
      public void onError(String error) {
        JSUtils.catchJsError(mFrmMdcApp, error);
        mCanWrite = true;
        mRequestFocusHandler.sendEmptyMessageDelayed(0, 10);
      }
    });

  }


  private void fireCallbackEvent(String data){
    Message msgCallback = mCallBackHandler.obtainMessage();
    msgCallback.obj = data;
    // The listener is called through the handler about 100 ms after the field has been updated.
    // Nothing happens if no callback is set.
    mCallBackHandler.sendMessageDelayed(msgCallback, 100);
  }

  private String trimAndRemoveNewLine(String string) {
    if (string == null) {
      return "";
    }
    // Removes both '\n' and '\r'.
    return string.replace("\n", "").replace("\r", "");
  }

  private void setText(EditText editText, String value){
    editText.setText(value);
    // Keeps the cursor at the end so the scanner's next characters go after the existing entries.
    editText.setSelection(editText.getText().toString().length());  //Force cursor to the end of the text
  }

}
