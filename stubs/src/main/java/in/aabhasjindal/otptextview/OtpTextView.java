/*
 * STAND-IN for in.aabhasjindal.otptextview.OtpTextView (OtpView, not served by Maven Central): an
 * input of a one-time code. Here a single digits-only EditText; setLength limits its characters
 * (no limit by default, the layout here sets none); getOTP/setOTP read and write its text.
 */
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

public class OtpTextView extends FrameLayout {

    private final EditText mInput;

    public OtpTextView(Context context) {
        this(context, null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput.setGravity(Gravity.CENTER);
        mInput.setLetterSpacing(0.5f);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getOTP() {
        return mInput.getText() == null ? "" : mInput.getText().toString();
    }

    public void setOTP(String otp) {
        mInput.setText(otp == null ? "" : otp);
    }
}
