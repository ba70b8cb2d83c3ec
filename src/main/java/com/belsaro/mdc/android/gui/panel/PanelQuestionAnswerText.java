/*
 * Builds and runs the answer panel for one question whose answer is free text, memo text, an
 * integer, a decimal, a message, a time, a date or a date plus time. onAddComponents inflates the
 * layout for the question type and restores the stored answer, a computed total or the default
 * value. It wires any capture buttons and keeps the question's "fieldValue" extra info in step
 * with each edit. Later, getCurrentAnswerValue, getCurrentAnswerSummaryValue and onValidate read
 * the same widgets back. Barcode, KDC, NFC, address and speech input arrive through onClick,
 * onBarcodeData, onKdcSwDecoderReady and setDataFromActivityResult, and all of them write into the
 * one text field. The widget fields are assigned only in onAddComponents, so every other method
 * relies on it having run first, and only the widgets for the question's own type exist.
 */
package com.belsaro.mdc.android.gui.panel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.keyboardbarcode.KeyboardBarcodeManager;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.helper.EditTextAsNumeric;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance is the click listener for every capture button it reveals, so onClick tells the
 * buttons apart by comparing identity against the button fields.
 */
public class PanelQuestionAnswerText extends PanelQuestion implements View.OnClickListener {


    /**
     * The memo field is sized to exactly this many lines, with its text aligned to the top.
     */
    private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;

    /**
     * Request code handed to startActivityForResult for speech recognition;
     * setDataFromActivityResult uses a result only when its code equals this value.
     */
    private static final int SPEECH_TO_TEXT_REQUEST = 2634;

    /**
     * Key under which the current widget value is written into the question's extra info each time
     * the text, time or date-time widgets change.
     */
    private static final String Q_EXTRA_INFO_FIELDVALUE = "fieldValue";


    // Risposta alla domanda
    private EditText txtCurrentAnswer1 = null;
    /**
     * Used by time, date and date-time questions; both pickers stay null for text, number and
     * message questions.
     */
    private TimePicker tpCurrentAnswer = null;
    private DatePicker dpCurrentAnswer = null;

    // Pulsanti di acquisizione (barcode, NFC, indirizzo, KDC, microfono)
    private ImageButton btnTakeBarcode = null;
    /**
     * For text-like questions every button is looked up and hidden; at most one acquisition mode
     * then reveals its button, and the microphone shows only when no acquisition mode applies.
     */
    private ImageButton btnTakeNfc = null;
    private ImageButton btnTakeMapsAddress = null;
    private ImageButton btnKdc = null;
    private ImageButton btnIntegratedBarcodeBack = null;
    private ImageButton btnMicrophone = null;
    /**
     * Created only when the integrated scanner works as an emulated keyboard; the back button uses
     * it to drop the last scanned code.
     */
    private KeyboardBarcodeManager mKeyboardBarcodeManager = null;
    /**
     * Gates onBarcodeData: it is set only for the integrated IP scanner and for the mandatory or
     * optional KDC modes, so barcode data pushed to any other question is ignored.
     */
    private boolean mCanUseBarcode = false;

    /**
     * Limit given to the length filter and to the camera and KDC capture forms; it stays 0 for
     * message, time and date questions.
     */
    private int mMaxChars = 0;


    /**
     * Only stores what super needs; no view exists until onAddComponents runs.
     */
    public PanelQuestionAnswerText(FrmMdcApp act, LayoutInflater pLayoutInflater, Question pQuestion) {
        super(act, pLayoutInflater, pQuestion);
    }


    @Override
    public PanelQuestionComponent onAddComponents() {
        // Message questions clear this so the panel shows only the rendered message and the
        // question text is not shown as well.
        boolean ifShowQuestionText = true;

        // Recupero dati per gestrire lo stile dei componenti
        AppGuiCustomization appStyle = AppGuiCustomization.getInstance();
        int colorAccent = appStyle.getAccentColor();

        // Inizializzo l'interfaccia
        LinearLayout llMain = (LinearLayout) mInflater.inflate(R.layout.panel_question_text, null);

        // Stays empty unless the default value is a TOTAL_AMOUNT(...) expression; when it is
        // filled it takes priority over the stored answer when the text field is first set.
        String sTotalAmount = "";
        String sCustomValDef = mCurrentQuestion.getValdef();
        // Example: a default of TOTAL_AMOUNT(12,15) takes the text between the first "(" and the
        // first ")", which is "12,15". It sums the computed lookup values of questions 12 and 15,
        // so partial values 3.5 and 10 give 13.5.
        if (sCustomValDef.startsWith("TOTAL_AMOUNT")) {
            // Formato: TOTAL_AMOUNT(id1,id2,...)
            String sParamTotalAmount = sCustomValDef.substring(sCustomValDef.indexOf("(") + 1, sCustomValDef.indexOf(")"));
            StringTokenizerUtils stk = new StringTokenizerUtils(sParamTotalAmount, ",");
            double dTotalAmount = 0;
            while (stk.hasMoreElements()) {
                String sItem = stk.nextString();
                int iIDQuestionLookup = NumberUtils.convertStringToInteger(sItem);
                // The loop adds each question's computed value into a running sum, so a single id
                // gives that value alone.
                double dPartialAmount = AppDataCollection.getInstance().getComputeValueOfLookupQuestion(iIDQuestionLookup, 6);
                dTotalAmount = dTotalAmount + dPartialAmount;
            }
            // The pattern always prints two decimals and at least one integer digit, so a sum of 0
            // becomes "0.00". The separator follows the default locale.
            DecimalFormat df = new DecimalFormat("##0.00");
            sTotalAmount = df.format(dTotalAmount);
        }


        // A message question has no input; its description is rendered as HTML and it yields an
        // empty answer value.
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MESSAGGIO) {
            // --------------------------
            // ------ MESSAGE

            LinearLayout llMessage = (LinearLayout) mInflater.inflate(R.layout.panel_question_message, null);
            TextView txtMessage = (TextView) llMessage.findViewById(R.id.txtMessage);
            String sMesage = mCurrentQuestion.getDesc();
            // The spannable buffer keeps the styling spans produced from the HTML markup.
            txtMessage.setText(Html.fromHtml(sMesage), TextView.BufferType.SPANNABLE);
            llMain.addView(llMessage);

            ifShowQuestionText = false;


        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TESTO
                || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MEMO
                || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_INTERA
                || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DECIMALE) {
            // --------------------------
            // ------ TEXT or NUMBER or MEMO_TEXT

            LinearLayout llTextInput = (LinearLayout) mInflater.inflate(R.layout.panel_question_freeinput_txt, null);
            txtCurrentAnswer1 = (EditText) llTextInput.findViewById(R.id.txtInput);
            // Each change, whether typed, pasted or set by a scanner, copies the whole text into
            // the fieldValue extra info. The watcher is attached before the initial setText
            // further down, so the restored value is recorded as well.
            txtCurrentAnswer1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the field rather than the Editable argument; both hold the same text
                    // once the change is done.
                    mCurrentQuestion.addExtraInfo(Q_EXTRA_INFO_FIELDVALUE, txtCurrentAnswer1.getText().toString());
                }
            });

            if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TESTO) {
                // --------------------------
                // ------ TEXT

                mMaxChars = AppGlobalConstant.MAX_CHAR_OF_TEXT_ANSWER;
                // A positive per-question maximum overrides the global text limit, while zero or a
                // negative value keeps the global one; for example a maxChars of 0 leaves the
                // global limit.
                if (mCurrentQuestion.getMaxChars() > 0) {
                    mMaxChars = mCurrentQuestion.getMaxChars();
                }
                // setFilters replaces any filters declared in the layout, so the emoji filter and
                // the length cap are the only ones in force.
                InputFilter[] newFilter = new InputFilter[]{UiUtils.getEmojiFilter(), new InputFilter.LengthFilter(mMaxChars)};
                int inputType;
                // The password variation hides the typed characters; the summary masks this value
                // as well.
                if (mCurrentQuestion.isMasked()) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
                }
                txtCurrentAnswer1.setInputType(inputType);
                txtCurrentAnswer1.setFilters(newFilter);

                // Gestisco l'evento di next automatico
                txtCurrentAnswer1.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Advances on release of the Enter key, but only when the question has
                        // auto-next and is not stop-next. Returning false still lets the field
                        // handle the key itself.
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (!mCurrentQuestion.isStopNext() && mCurrentQuestion.isAutoNext()) {
                                mFrmMdcApp.asyncNextUI();
                            }
                        }
                        return false;
                    }
                });

                // Kdc barcode (serve per la gestione di subito)
                isKdcSwDecoderAutoStartRequired = mCurrentQuestion.isKdcBarcodeAcquireMandatory();
            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MEMO) {
                // --------------------------
                // ------ MEMO TEXT

                mMaxChars = AppGlobalConstant.MAX_CHAR_OF_MULTILINE_TEXT_ANSWER;
                // Memo text uses its own global limit, which a positive per-question maximum
                // overrides in the same way as plain text.
                if (mCurrentQuestion.getMaxChars() > 0) {
                    mMaxChars = mCurrentQuestion.getMaxChars();
                }
                InputFilter[] newFilter = new InputFilter[]{UiUtils.getEmojiFilter(), new InputFilter.LengthFilter(mMaxChars)};
                int inputType;
                if (mCurrentQuestion.isMasked()) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
                }
                txtCurrentAnswer1.setInputType(inputType);
                // setLines fixes the height at six lines, and top gravity starts the text at the
                // first line instead of centring it.
                txtCurrentAnswer1.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
                txtCurrentAnswer1.setGravity(Gravity.TOP);
                txtCurrentAnswer1.setFilters(newFilter);

                // Gestisco l'evento di next automatico
                txtCurrentAnswer1.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Same Enter rule as plain text: advance on release only with auto-next
                        // and without stop-next.
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (!mCurrentQuestion.isStopNext() && mCurrentQuestion.isAutoNext()) {
                                mFrmMdcApp.asyncNextUI();
                            }
                        }
                        return false;
                    }
                });
            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_INTERA) {
                // --------------------------
                // ------ NUMBER

                mMaxChars = AppGlobalConstant.MAX_CHAR_OF_INTEGER_ANSWER;
                // Integer answers ignore any per-question maximum and get no emoji filter; only
                // the global integer length applies.
                InputFilter[] newFilter = new InputFilter[]{new InputFilter.LengthFilter(mMaxChars)};
                int inputType;
                if (mCurrentQuestion.isMasked()) {
                    // The signed flag allows a leading minus; a lone "-" is later treated as an
                    // empty answer.
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                } else {
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                }
                txtCurrentAnswer1.setInputType(inputType);
                txtCurrentAnswer1.setFilters(newFilter);
                txtCurrentAnswer1.setHint("0");

                // Gestisco il formato numerico intero
                EditTextAsNumeric.watchText(txtCurrentAnswer1, false);
            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DECIMALE) {
                // --------------------------
                // ------ DECIMAL

                mMaxChars = AppGlobalConstant.MAX_CHAR_OF_DECIMAL_ANSWER;
                // Decimal answers also take only the global length limit, ignoring the question's
                // maximum.
                InputFilter[] newFilter = new InputFilter[]{new InputFilter.LengthFilter(mMaxChars)};
                int inputType;
                if (mCurrentQuestion.isMasked()) {
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                } else {
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                }
                txtCurrentAnswer1.setInputType(inputType);
                txtCurrentAnswer1.setFilters(newFilter);
                // The hint follows the locale's decimal separator, for example "0,00" with a comma
                // separator or "0.00" with a dot.
                txtCurrentAnswer1.setHint("0" + DecimalFormatSymbols.getInstance().getDecimalSeparator() + "00");

                // Gestisco il formato decimale
                EditTextAsNumeric.watchText(txtCurrentAnswer1, true);
            }

            // Imposto i pulsanti NFC e Barcode (che potrebbero anche non essere gestiti, motivo per cui li nascondo qundi)
            btnTakeBarcode = (ImageButton) llTextInput.findViewById(R.id.btnTakeBarcode);
            // Each capture button starts hidden, so a layout default can never leave one showing
            // for a mode the question does not use.
            btnTakeBarcode.setVisibility(View.GONE);
            btnTakeNfc = (ImageButton) llTextInput.findViewById(R.id.btnTakeNfc);
            btnTakeNfc.setVisibility(View.GONE);
            btnTakeMapsAddress = (ImageButton) llTextInput.findViewById(R.id.btnTakeMapsAddress);
            btnTakeMapsAddress.setVisibility(View.GONE);
            btnKdc = (ImageButton) llTextInput.findViewById(R.id.btnKdc);
            btnKdc.setVisibility(View.GONE);
            btnIntegratedBarcodeBack = (ImageButton) llTextInput.findViewById(R.id.btnIntegratedBarcodeBack);
            btnIntegratedBarcodeBack.setVisibility(View.GONE);
            btnMicrophone = (ImageButton) llTextInput.findViewById(R.id.btnMicrophone);
            btnMicrophone.setVisibility(View.GONE);

            // A read-only question gets a disabled field, and onClick also returns early for it.
            if (mCurrentQuestion.isReadOnly()) {
                txtCurrentAnswer1.setEnabled(false);
            }

            // The initial text is chosen in this order: clear-on-enter empties the field;
            // otherwise the computed total, then the stored answer, then a non-empty default. A
            // computed total always has at least "0.00", so a TOTAL_AMOUNT default is never shown
            // raw and it replaces any stored answer each time the panel is built.
            if (mCurrentQuestion.isClearOnEnter()) {
                txtCurrentAnswer1.setText("");
            } else {
                if (sTotalAmount != null && sTotalAmount.length() > 0) {
                    // Se calcolo l'importo totale della domanda me lo "preimposto"
                    txtCurrentAnswer1.setText(sTotalAmount);
                } else if (mCurrentQuestion.getAnswer() != null) {
                    txtCurrentAnswer1.setText(mCurrentQuestion.getAnswer().getVal());
                } else if (!sCustomValDef.equals("")) {
                    txtCurrentAnswer1.setText(sCustomValDef);
                }
            }


            // Barcode da barcode integrato
            if (mCurrentQuestion.isIntegratedBarcodeAcquireMandatory()) {

                // Blocco la possibilità di scrivere mannualmente sulla casella
                setCurrentAnswerFieldEditable(false);
                // With an emulated-keyboard scanner, KeyboardBarcodeManager puts scans into the
                // field and the callback advances on non-empty data when auto-next is set. Unlike
                // the Enter handler, that path does not check stop-next. In IP mode scans arrive
                // through onBarcodeData, so only the gate flag is set.
                if (BarcodeManager.isIntegratedBarcodeEmulatedKeyboardEnabled()) {
                    // Barcode embedded in emulated keyboard
                    btnIntegratedBarcodeBack.setVisibility(View.VISIBLE);
                    btnIntegratedBarcodeBack.setOnClickListener(this);
                    mKeyboardBarcodeManager = new KeyboardBarcodeManager(mFrmMdcApp, mCurrentQuestion, txtCurrentAnswer1);
                    mKeyboardBarcodeManager.setBarcodeCallback(new KeyboardBarcodeManager.IntegratedBarcodeCallback() {
                        @Override
                        public void onBarcodeData(String pData) {
                            if (pData != null && pData.length() > 0) {
                                if (mCurrentQuestion.isAutoNext()) {
                                    mFrmMdcApp.asyncNextUI();
                                }
                            }
                        }
                    });
                } else if (BarcodeManager.isIntegratedBarcodeIPEnabled()) {
                    // Barcode embedded IP
                    mCanUseBarcode = true;
                }


                // Barcode da fotocamera
            } else if (mCurrentQuestion.isCameraBarcodeAcquireMandatory()) {
                // Each else-if runs only when every earlier mode is off. A question flagged for
                // several modes uses the first one in this order: integrated, camera mandatory,
                // camera optional, KDC mandatory, KDC optional, NFC mandatory, NFC optional,
                // address mandatory, address optional; otherwise the microphone is offered.
                btnTakeBarcode.setVisibility(View.VISIBLE);
                btnTakeBarcode.setOnClickListener(this);
                // Blocco la possibilità di scrivere mannualmente sulla casella
                setCurrentAnswerFieldEditable(false);

            } else if (mCurrentQuestion.isCameraBarcodeAcquireOptional()) {
                // The optional modes show the same button as the mandatory ones but leave the
                // field open to typing; only the mandatory modes call
                // setCurrentAnswerFieldEditable(false).
                btnTakeBarcode.setVisibility(View.VISIBLE);
                btnTakeBarcode.setOnClickListener(this);

            } else if (mCurrentQuestion.isKdcBarcodeAcquireMandatory()) {
                btnKdc.setVisibility(View.VISIBLE);
                btnKdc.setOnClickListener(this);
                // Blocco la possibilità di scrivere mannualmente sulla casella
                setCurrentAnswerFieldEditable(false);
                // The flag lets pushed KDC data fill the field even though manual typing is
                // blocked.
                mCanUseBarcode = true;

            } else if (mCurrentQuestion.isKdcBarcodeAcquireOptional()) {
                btnKdc.setVisibility(View.VISIBLE);
                btnKdc.setOnClickListener(this);
                mCanUseBarcode = true;

            } else if (mCurrentQuestion.isNfcAcquireObligatory()) {
                btnTakeNfc.setVisibility(View.VISIBLE);
                btnTakeNfc.setOnClickListener(this);
                // The NFC reader starts as soon as the panel is built, in both the mandatory and
                // optional modes; the capture form itself opens only from the button or from
                // autostart.
                mFrmMdcApp.startNfcReader();
                // Blocco la possibilità di scrivere mannualmente sulla casella
                setCurrentAnswerFieldEditable(false);

            } else if (mCurrentQuestion.isNfcAcquireOptional()) {
                btnTakeNfc.setVisibility(View.VISIBLE);
                btnTakeNfc.setOnClickListener(this);
                mFrmMdcApp.startNfcReader();

            } else if (mCurrentQuestion.isMapsAddressAcquireObligatory()) {
                btnTakeMapsAddress.setVisibility(View.VISIBLE);
                btnTakeMapsAddress.setOnClickListener(this);
                // Blocco la possibilità di scrivere mannualmente sulla casella
                setCurrentAnswerFieldEditable(false);

            } else if (mCurrentQuestion.isMapsAddressAcquireOptional()) {
                btnTakeMapsAddress.setVisibility(View.VISIBLE);
                btnTakeMapsAddress.setOnClickListener(this);

            } else {
                // The microphone is the fallback input when no acquisition mode is set; its result
                // comes back through setDataFromActivityResult.
                btnMicrophone.setVisibility(View.VISIBLE);
                btnMicrophone.setOnClickListener(this);
            }


            // Mi sposto subito sulle domande di tipo testo
            llMain.addView(llTextInput);
            // Focus goes to the field once it is in the layout.
            txtCurrentAnswer1.requestFocus();

        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TIME) {
            // --------------------------
            // ------ TIME

            Calendar cal = Calendar.getInstance();
            LinearLayout llTimeInput = (LinearLayout) mInflater.inflate(R.layout.panel_question_freeinput_time, null);

            tpCurrentAnswer = (TimePicker) llTimeInput.findViewById(R.id.tmInput);
            tpCurrentAnswer.setVisibility(View.VISIBLE);
            // The picker uses 24-hour view and starts at the current hour and minute, which stay
            // in place for clear-on-enter or when there is nothing to restore.
            tpCurrentAnswer.setIs24HourView(true);
            tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
            // Each change rebuilds the time on today's calendar and stores it under fieldValue
            // with format code 22, while getCurrentAnswerValue uses code 21, so the two strings
            // are produced differently.
            tpCurrentAnswer.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal1.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                String sTime = DateTimeUtil.convertTimeToString(cal1.getTime(), 22);
                mCurrentQuestion.addExtraInfo(Q_EXTRA_INFO_FIELDVALUE, sTime + "");
            });

            if (mCurrentQuestion.isReadOnly()) {
                tpCurrentAnswer.setEnabled(false);
            }

            // Recupero la risposta (se c'è)
            if (mCurrentQuestion.isClearOnEnter()) {
                // Non faccio niente
            } else {
                // The stored answer is parsed with code 21, the same code getCurrentAnswerValue
                // writes, so a saved time returns to the picker; otherwise a non-empty default is
                // used, parsed the same way.
                if (mCurrentQuestion.getAnswer() != null) {
                    Date d = DateTimeUtil.convertStringToTime(mCurrentQuestion.getAnswer().getVal(), 21);
                    cal.setTime(d);
                } else if (!sCustomValDef.equals("")) {
                    Date d = DateTimeUtil.convertStringToTime(sCustomValDef, 21);
                    cal.setTime(d);
                }
                // Rimetto nel componente la risposta precedentemente memorizzata
                tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
            }

            llMain.addView(llTimeInput);
            tpCurrentAnswer.requestFocus();

            // Faccio il refresh forzato della UI
            MHandler.uPostDelayed(() -> tpCurrentAnswer.requestLayout(), 200L);


        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE) {
            // --------------------------
            // ------ DATE

            Calendar cal = Calendar.getInstance();
            LinearLayout llDateInput = (LinearLayout) mInflater.inflate(R.layout.panel_question_freeinput_date, null);

            LinearLayout llDtInput = (LinearLayout) llDateInput.findViewById(R.id.llDtInput);
            llDtInput.setVisibility(View.VISIBLE);
            dpCurrentAnswer = (DatePicker) llDateInput.findViewById(R.id.dtInput);
            dpCurrentAnswer.setVisibility(View.VISIBLE);
            // The picker starts at today's date; init also attaches the date-change listener.
            dpCurrentAnswer.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), (view, year, monthOfYear, dayOfMonth) -> {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal1.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal1.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                String sDate = DateTimeUtil.convertDateToString(cal1.getTime(), 7);
            });


            if (mCurrentQuestion.isReadOnly()) {
                dpCurrentAnswer.setEnabled(false);
            }

            // Recupero la risposta (se c'è)
            if (mCurrentQuestion.isClearOnEnter()) {
                // Non faccio niente
            } else {
                // The stored answer is parsed with code 2, the same code getCurrentAnswerValue
                // writes for dates; otherwise a non-empty default is parsed, and with neither the
                // picker keeps today.
                if (mCurrentQuestion.getAnswer() != null) {
                    Date d = DateTimeUtil.convertStringToDate(mCurrentQuestion.getAnswer().getVal(), 2);
                    cal.setTime(d);
                } else if (!sCustomValDef.equals("")) {
                    Date d = DateTimeUtil.convertStringToDate(sCustomValDef, 2);
                    cal.setTime(d);
                }
                // Rimetto nel componente la risposta precedentemente memorizzata
                dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }

            llMain.addView(llDateInput);
            dpCurrentAnswer.requestFocus();


        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE_TIME) {
            // --------------------------
            // ------ DATETIME

            Calendar cal = Calendar.getInstance();
            // The two calendars let the date and the time be restored from separately parsed
            // strings, one feeding each picker.
            Calendar calCurrentTime = Calendar.getInstance();
            LinearLayout llDateTimeInput = (LinearLayout) mInflater.inflate(R.layout.panel_question_freeinput_datetime, null);

            tpCurrentAnswer = (TimePicker) llDateTimeInput.findViewById(R.id.tmInput);

            LinearLayout llDtInput = (LinearLayout) llDateTimeInput.findViewById(R.id.llDtInput);
            llDtInput.setVisibility(View.VISIBLE);
            dpCurrentAnswer = (DatePicker) llDateTimeInput.findViewById(R.id.dtInput);
            dpCurrentAnswer.setVisibility(View.VISIBLE);
            // On each date change it stores the date (code 7) followed directly by the time (code
            // 22) with no separator, whereas the answer value joins the parts with "|".
            dpCurrentAnswer.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                    cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                    cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                    String sDate = DateTimeUtil.convertDateToString(cal.getTime(), 7);
                    cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                    cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                    String sTime = DateTimeUtil.convertTimeToString(cal.getTime(), 22);
                    mCurrentQuestion.addExtraInfo(Q_EXTRA_INFO_FIELDVALUE, sDate + sTime);
                }
            });

            // The time picker starts at the current time in 24-hour view.
            tpCurrentAnswer.setVisibility(View.VISIBLE);
            tpCurrentAnswer.setIs24HourView(true);
            tpCurrentAnswer.setCurrentHour(calCurrentTime.get(Calendar.HOUR_OF_DAY));
            tpCurrentAnswer.setCurrentMinute(calCurrentTime.get(Calendar.MINUTE));
            // A time change rebuilds the same date-plus-time string as the date listener, so
            // fieldValue matches whichever picker moved last.
            tpCurrentAnswer.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal1.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal1.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                String sDate = DateTimeUtil.convertDateToString(cal1.getTime(), 7);
                cal1.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal1.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                String sTime = DateTimeUtil.convertTimeToString(cal1.getTime(), 22);
                mCurrentQuestion.addExtraInfo(Q_EXTRA_INFO_FIELDVALUE, sDate + sTime);
            });

            if (mCurrentQuestion.isReadOnly()) {
                dpCurrentAnswer.setEnabled(false);
                tpCurrentAnswer.setEnabled(false);
            }

            // Recupero la risposta (se c'è)
            if (mCurrentQuestion.isClearOnEnter()) {
                // Non faccio niente
            } else {

                // A stored value has the form "date|time": the first token is the date, the second
                // the time, and further tokens are ignored. For example "A|B|C" restores date A
                // and time B.
                String sDate = "";
                String sTime = "";
                if (mCurrentQuestion.getAnswer() != null) {
                    StringTokenizerUtils stk = new StringTokenizerUtils(mCurrentQuestion.getAnswer().getVal(), "|");
                    int iCounter = 0;
                    while (stk.hasMoreElements()) {
                        iCounter++;
                        String sField = stk.nextString();
                        if (iCounter == 1) sDate = sField;
                        if (iCounter == 2) sTime = sField;
                    }
                    Date d = DateTimeUtil.convertStringToDate(sDate, 2);
                    cal.setTime(d);
                    Date t = DateTimeUtil.convertStringToTime(sTime, 21);
                    calCurrentTime.setTime(t);

                } else if (!sCustomValDef.equals("")) {
                    // A default value is split the same way as the stored answer.
                    StringTokenizerUtils stk = new StringTokenizerUtils(sCustomValDef, "|");
                    int iCounter = 0;
                    while (stk.hasMoreElements()) {
                        iCounter++;
                        String sField = stk.nextString();
                        if (iCounter == 1) sDate = sField;
                        if (iCounter == 2) sTime = sField;
                    }
                    Date d = DateTimeUtil.convertStringToDate(sDate, 2);
                    cal.setTime(d);
                    Date t = DateTimeUtil.convertStringToTime(sTime, 21);
                    calCurrentTime.setTime(t);
                }

                // Rimetto nel componente la risposta precedentemente memorizzata
                dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                tpCurrentAnswer.setCurrentHour(calCurrentTime.get(Calendar.HOUR_OF_DAY));
                tpCurrentAnswer.setCurrentMinute(calCurrentTime.get(Calendar.MINUTE));
            }

            llMain.addView(llDateTimeInput);
            dpCurrentAnswer.requestFocus();
        }

        // Avvio automatico dell'acquisizione se il campo è vuoto
        if ((mCurrentQuestion.isCameraBarcodeAcquireMandatory() || mCurrentQuestion.isCameraBarcodeAcquireOptional())
                && mCurrentQuestion.isAcquireAutostart()
                && txtCurrentAnswer1.getText().length() <= 0) {
            mFrmMdcApp.showBarcodeCaptureForm(txtCurrentAnswer1, mMaxChars);
        }
        if ((mCurrentQuestion.isNfcAcquireObligatory() || mCurrentQuestion.isNfcAcquireOptional())
                && mCurrentQuestion.isAcquireAutostart()
                && txtCurrentAnswer1.getText().length() <= 0) {
            mFrmMdcApp.showNfcCapture(txtCurrentAnswer1);
        }

        // Ritorno il PanelQuestionComponent
        PanelQuestionComponent pqc = new PanelQuestionComponent(llMain, false, false);
        // Message questions pass false here, so only the rendered message appears.
        pqc.setShowQuestionText(ifShowQuestionText);
        return pqc;
    }


    @Override
    public boolean onValidate() {
        // Only integer and decimal answers are checked; every other type is always valid.
        boolean isValid = true;

        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_INTERA
                || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DECIMALE) {
            String sValueToValidate = getCurrentAnswerValue();
            // An empty number passes validation here.
            if (sValueToValidate.equals("")) {
                return isValid;
            }

            // Text that does not parse falls back to 0.0 and is then range-checked; for example
            // "abc" with a minimum of 1 fails.
            double dValueToValidate = NumberUtils.convertStringToDouble(sValueToValidate, 0.0);
            if (dValueToValidate < mCurrentQuestion.getRangeMin() || dValueToValidate > mCurrentQuestion.getRangeMax()) {
                isValid = false;
            }

            if (!isValid) {
                String sErrorHint = "";
                // Bounds equal to ±Double.MAX_VALUE count as unset and are left out of the hint.
                // With range 1 to 10 and input 12 the hint is "min: 1.0 max: 10.0"; with only a
                // maximum of 10 the trim turns " max: 10.0" into "max: 10.0".
                if (mCurrentQuestion.getRangeMin() != -Double.MAX_VALUE) sErrorHint += "min: " + mCurrentQuestion.getRangeMin();
                if (mCurrentQuestion.getRangeMax() != Double.MAX_VALUE) sErrorHint += " max: " + mCurrentQuestion.getRangeMax();
                if (sErrorHint.length() > 0) sErrorHint = "\n" + sErrorHint.trim();
                mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgFrmQuestionAnswerInvalidValue) + sErrorHint, mFrmMdcApp.getString(R.string.ok));
            }
        }
        return isValid;
    }


    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a speech result with RESULT_OK is used, and the first recognised string replaces
        // the field's text. The method returns true in every case.
        if (requestCode == SPEECH_TO_TEXT_REQUEST && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            txtCurrentAnswer1.setText(spokenText);
            return true;
        }
        return true;
    }


    @Override
    public String getCurrentAnswerValue() {
        // The value is built per type: a date with code 2, a time with code 21, and a date-time as
        // date, "|", time, which is the form onAddComponents splits back. If an exception occurs
        // it is logged and whatever had been appended so far is returned.
        String sReturnValue = "";
        StringBuilder vAnswerValue = new StringBuilder();
        vAnswerValue.setLength(0);

        try {
            if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE) {
                // Calendar.getInstance starts from now, so only the picked fields change and the
                // rest stay current.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                vAnswerValue.append(DateTimeUtil.convertDateToString(cal.getTime(), 2));

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TIME) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                vAnswerValue.append(DateTimeUtil.convertTimeToString(cal.getTime(), 21));

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE_TIME) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                vAnswerValue.append(DateTimeUtil.convertDateToString(cal.getTime(), 2));
                vAnswerValue.append("|");
                cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                vAnswerValue.append(DateTimeUtil.convertTimeToString(cal.getTime(), 21));

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MESSAGGIO) {
                vAnswerValue.setLength(0);

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_INTERA
                    || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DECIMALE) {
                vAnswerValue.setLength(0);
                String sTemp = StringUtils.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
                // A lone "-" left by signed input is cleared from the field as well as returned
                // empty, so onValidate sees "" and passes.
                if (sTemp.equals("-")) {
                    txtCurrentAnswer1.setText("");
                    sTemp = "";
                }
                vAnswerValue.append(sTemp);

            } else {
                vAnswerValue.setLength(0);
                // Text and memo answers go through StringUtils.trimAndRemoveNewLine before being
                // returned.
                vAnswerValue.append(StringUtils.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString()));
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }

        sReturnValue = vAnswerValue.toString();
        return sReturnValue;
    }

    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(final String pIdQ) {
        // This panel type has no extended answers, so the list is always empty.
        return new ArrayList<AnswerExt>();
    }

    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        // Mirrors getCurrentAnswerValue, but formats for display.
        ArrayList<AppDataCollectionSummary.SummaryRow> vSummaryRow = new ArrayList<AppDataCollectionSummary.SummaryRow>();
        String sSummaryAnswer = "";
        try {
            if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                sSummaryAnswer = DateTimeUtil.convertDateToString(cal.getTime(), 2);

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_TIME) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                sSummaryAnswer = DateTimeUtil.convertTimeToString(cal.getTime(), 21);

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DATE_TIME) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
                cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
                sSummaryAnswer = DateTimeUtil.convertDateToString(cal.getTime(), 2);
                cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
                cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
                // The summary separates date and time with two spaces rather than the "|" used in
                // the stored value.
                sSummaryAnswer += "  " + DateTimeUtil.convertTimeToString(cal.getTime(), 21);

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MESSAGGIO) {
                // A message question shows its description as the summary answer.
                sSummaryAnswer = mCurrentQuestion.getDesc();

            } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_INTERA
                    || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_DECIMALE) {
                sSummaryAnswer = StringUtils.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
                // A lone "-" is cleared here too, so it produces no summary row.
                if (sSummaryAnswer.equals("-")) {
                    txtCurrentAnswer1.setText("");
                    sSummaryAnswer = "";
                }

            } else {
                if (mCurrentQuestion.isMasked()) {
                    // A masked answer always shows twelve asterisks, whatever its real length.
                    sSummaryAnswer = "************";
                } else {
                    sSummaryAnswer = StringUtils.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
                }
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }

        // Formatto tutto in stile sommario
        if (sSummaryAnswer.length() > 0) {
            AppDataCollectionSummary.SummaryRowGenerator summary = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
            summary.setVal1(sSummaryAnswer);
            summary.addRow();
            vSummaryRow.add(summary.getSummaryRow());
        }

        return vSummaryRow;
    }


    @Override
    public void onBarcodeData(String pBarcode) {
        // Data is ignored unless the gate flag is set and the data is non-null. An empty string
        // still clears the field but does not advance.
        if (mCanUseBarcode && pBarcode != null) {
            txtCurrentAnswer1.setText(pBarcode);
            if (mCurrentQuestion.isAutoNext()) {
                if (pBarcode.length() > 0) {
                    mFrmMdcApp.asyncNextUI();
                }
            }
        }
    }


    @Override
    public void onKdcSwDecoderReady() {
        // The shared flag limits the automatic decoder form to the first ready signal for this
        // panel.
        if (!isKdcSwDecoderShownFirstTime) {
            showKdcSwDecoderForm(txtCurrentAnswer1);
            isKdcSwDecoderShownFirstTime = true;
        }
    }


    @Override
    public void onClick(View v) {
        // Focus moves to the field before any check, even for read-only questions or rejected
        // double clicks.
        txtCurrentAnswer1.requestFocus();

        // Controllo se readonly
        if (mCurrentQuestion.isReadOnly()) {
            return;

        } else if (!PreventDblClick.canClick("PanelQuestionAnswerText.onClick")) {
            // Controlla il doppio click
            return;

        } else if (v == btnTakeBarcode) {
            mFrmMdcApp.showBarcodeCaptureForm(txtCurrentAnswer1, mMaxChars);

        } else if (v == btnKdc) {
            // The software decoder is used when the question is in a KDC mode and the software is
            // enabled and activated. Otherwise the camera is used only if the question allows that
            // fallback and the KDC device is not connected; in any other case the click does
            // nothing.
            if ((mCurrentQuestion.isKdcBarcodeAcquireMandatory() || mCurrentQuestion.isKdcBarcodeAcquireOptional())
                    && BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
                showKdcSwDecoderForm(txtCurrentAnswer1);
            } else if (mCurrentQuestion.useCameraIfKdcIsNotAvailable() && !KdcBarcodeManager.INSTANCE.isConnected()) {
                // Accedo all'uso della fotocamera solo se richiesto dalla domanda esplicitamente
                mFrmMdcApp.showBarcodeCaptureForm(txtCurrentAnswer1, mMaxChars);
            }

        } else if (v == btnTakeNfc) {
            mFrmMdcApp.showNfcCapture(txtCurrentAnswer1);

        } else if (v == btnTakeMapsAddress) {
            mFrmMdcApp.showMapsAddressChoice(txtCurrentAnswer1);

        } else if (v == btnIntegratedBarcodeBack) {
            if (BarcodeManager.isIntegratedBarcodeEmulatedKeyboardEnabled()) {
                // Removes the last code the emulated-keyboard scanner wrote into the field.
                mKeyboardBarcodeManager.removeLastScannedCode();
            }

        } else if (v == btnMicrophone) {
            // A plain recognition intent with no extras; its result comes back through
            // setDataFromActivityResult under SPEECH_TO_TEXT_REQUEST, and a device with no
            // recognizer gets a toast.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            try {
                mFrmMdcApp.startActivityForResult(intent, SPEECH_TO_TEXT_REQUEST);
            } catch (ActivityNotFoundException a) {
                mFrmMdcApp.showToast("Opps! Your device doesn't support Speech to Text");
            }
        }
    }


    /*
     * Metodi privati locali
     */
    private void showKdcSwDecoderForm(TextView pReferenceCell) {
        // The decoder form opens only when the software is activated and the device is connected;
        // each of the two failures shows its own long toast.
        if (!BarcodeManager.isKdcBarcodeSwActivated()) {
            Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotActivatedError), Toast.LENGTH_LONG).show();
        } else {
            if (KdcBarcodeManager.INSTANCE.isConnected()) {
                mFrmMdcApp.showKdcSwComponentDecoderForm(pReferenceCell, mMaxChars);
            } else {
                Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotConnected), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * With false, the cursor is hidden and every touch is consumed, so a tap cannot place the
     * cursor or bring up the keyboard. The text can still be set in code, which is how scanners,
     * NFC and address capture fill it. Each call replaces the touch listener, so the last call
     * wins.
     */
    public void setCurrentAnswerFieldEditable(final boolean pEditable) {
        txtCurrentAnswer1.setCursorVisible(pEditable);
        txtCurrentAnswer1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !pEditable;
            }
        });
    }

}
