package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;

import java.util.ArrayList;

/**
 * Panel for closed questions: type 1 shows check boxes (many choices), type 2 shows radio buttons
 * (one choice). Other types build no rows and give an empty answer.
 */
public class PanelQuestionAnswerClosed extends PanelQuestion implements View.OnClickListener {

    private ArrayList<CheckBox> listOfChk = null; // Used for question type 1
    private ArrayList<RadioButton> listOfRb = null; // Used for question type 2

    /**
     * Radio button the user last turned on; onClick uses it to undo a busy-time click and to let a
     * second click clear the choice.
     */
    private RadioButton lastChecked = null;

    /**
     * Class constructor
     */
    public PanelQuestionAnswerClosed(FrmMdcApp frmMdcApp, LayoutInflater layoutInflater, Question question) {
        super(frmMdcApp, layoutInflater, question);

        // Created here, not in onAddComponents, so the getters and select helpers never meet a
        // null list.
        listOfChk = new ArrayList<>();
        listOfRb = new ArrayList<>();
    }

    @Override
    public PanelQuestionComponent onAddComponents() {
        // Load the panel from the current layout
        LinearLayout layoutPanel = (LinearLayout) mInflater.inflate (R.layout.panel_question_closed, null);

        String valDef = mCurrentQuestion.getValdef();
        ArrayList<AnswerItem> listOfAnswerItems = mCurrentQuestion.getAvailableAnswerItems();
        // Holds the ids to pre-check, read from the stored answer if there is one, otherwise from
        // the default value.
        ArrayList<String> listOfChoix = new ArrayList<> (listOfAnswerItems.size());
        if (mCurrentQuestion.getAnswer() != null) {
            // If exist an answer, get the selected values
            StringTokenizerUtils st = new StringTokenizerUtils(mCurrentQuestion.getAnswer().getVal(), "|");
            // A stored answer always takes priority over valDef, even when every slot in it is
            // empty.
            while (st.hasMoreElements())
                listOfChoix.add(st.nextString());
        } else if (valDef.length() > 0) {
            // If there is no answer, get the default values from valDef
            StringTokenizerUtils st = new StringTokenizerUtils(valDef, "|");
            while (st.hasMoreElements())
                listOfChoix.add(st.nextString());
        }

        int count = listOfAnswerItems.size();
        for (int i = 0; i < count; i++) {

            // Get the current answer item
            AnswerItem ai = listOfAnswerItems.get(i);

            // Create a checkbox
            if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {

                // Create a single view from the row layout
                View llValue = mInflater.inflate(R.layout.row_question_check, null);

                // Get the check box from the view
                CheckBox itemValue = (CheckBox) llValue.findViewById(R.id.itemValue);

                // The question is editable only if it is not in read only mode
                itemValue.setEnabled(!mCurrentQuestion.isReadOnly());
                // The tag links each row back to its answer item so getters can read its id,
                // description and return value.
                itemValue.setTag(new ViewTag(ai));
                itemValue.setText(Html.fromHtml(ai.getDesc()));
                itemValue.setOnClickListener(this);
                // If exist some stored values, check them
                if (listOfChoix.contains(String.valueOf(ai.getIdi())))
                    itemValue.setChecked(true);
                listOfChk.add(itemValue);

                // Add the component to the panel
                layoutPanel.addView(llValue);
            }
            // Create a radiobuttons
            else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {

                // Create a single view from the row layout
                View llValue = mInflater.inflate(R.layout.row_question_radiobutton, null);

                // Get the radiobutton from the view
                RadioButton itemValue = (RadioButton) llValue.findViewById(R.id.itemValue);

                // The question is editable only if it is not in read only mode
                itemValue.setEnabled(!mCurrentQuestion.isReadOnly());
                itemValue.setTag(new ViewTag(ai));
                itemValue.setText(Html.fromHtml(ai.getDesc()));
                itemValue.setOnClickListener(this);
                // If exist some stored values, check them
                if (listOfChoix.contains(String.valueOf(ai.getIdi()))) {
                    itemValue.setChecked(true);
                    // If several stored ids match radio buttons, the last one checked becomes
                    // lastChecked.
                    lastChecked = itemValue;
                }
                listOfRb.add(itemValue);

                // Add the component to the panel
                layoutPanel.addView(llValue);
            }

        }
        // Return the component panel
        return new PanelQuestionComponent(layoutPanel, false, true);
    }

    @Override
    public boolean onValidate() {
        // Return always true
        return true;
    }

    @Override
    public String getCurrentAnswerValue() {
        // Each row adds one slot ending in "|", so the result has one slot per row in display
        // order. Example: rows with ids 3, 4, 5 and only 3 and 5 checked give "3||5|", then "3||5"
        // once the trailing separator is cut.
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);

        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            int count = listOfChk.size();
            for (int i = 0; i < count; i++) {
                // Get the current checkbox from the view
                CheckBox chk = listOfChk.get(i);
                // If the current checkbox is checked, append its id followed by "|" else append only "|"
                if (chk.isChecked())
                    sb.append(((ViewTag) chk.getTag()).getAnswerItem().getIdi() + "|");
                else
                    sb.append("|");
            }
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {
            int count = listOfRb.size();
            for (int i = 0; i < count; i++) {
                // Get the current radiobutton from the view
                RadioButton chk = listOfRb.get(i);
                // If the current radiobutton is checked, append its id followed by "|" else append only "|"
                if (chk.isChecked())
                    sb.append(((ViewTag) chk.getTag()).getAnswerItem().getIdi() + "|");
                else
                    sb.append("|");
            }
        }

        // Erase the trailing separator
        if (sb.length() > 0) {
            String selected = sb.toString();
            selected = selected.substring(0, selected.length()-1);
            sb.setLength(0);
            sb.append(selected);
        }

        // Return the value
        return sb.toString();
    }

    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String xmlResponse) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        ArrayList<AppDataCollectionSummary.SummaryRow> list = new ArrayList<>();
        // All checked rows go into a single summary entry; it is added only if at least one row is
        // checked.
        AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());

        boolean mustSaveRow = false;
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            for (CheckBox chk : listOfChk) {
                if (chk.isChecked()) {
                    mustSaveRow = true;
                    summaryRowGenerator.setVal1(((ViewTag)chk.getTag()).getAnswerItem().getDesc());
                    summaryRowGenerator.addRow();
                }
            }
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {
            for (RadioButton rb : listOfRb) {
                if (rb.isChecked()) {
                    mustSaveRow = true;
                    summaryRowGenerator.setVal1(((ViewTag)rb.getTag()).getAnswerItem().getDesc());
                    summaryRowGenerator.addRow();
                }
            }
        }
        if (mustSaveRow)
            list.add(summaryRowGenerator.getSummaryRow());
        return list;
    }

    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {

        // Apply this behavior only for question with radiobuttons
        // Business: It must be only one answer chosen
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA && (v instanceof RadioButton)) {

            RadioButton rb = (RadioButton) v;

            // Check if the system is busy or not
            // It is used to manage simultaneous clicks
            if (AppStatus.isBusy("PanelQuestionAnswerClosed.onClick")) {

                // Check if the current RadioButton is the last checked, in this case ignore the event
                if (rb == lastChecked) {
                    return;
                } else {
                    // Remove the check to the current RadioButton
                    rb.setChecked(false);
                    // Put the check to the previous lastChecked
                    if (lastChecked != null)
                        lastChecked.setChecked(true);
                }


            } else {


                // Check if click a radio button never checked
                if (rb != lastChecked) {
                    // Set the current radio button as the last checked
                    lastChecked = rb;

                    // Search for a previous radio button checked
                    // and remove to it the check
                    for (RadioButton r : listOfRb) {
                        // Only one other button can be checked at a time, so the search stops at
                        // the first one found.
                        if (r != rb && r.isChecked()) {
                            r.setChecked(false);
                            break;
                        }
                    }


                } else {
                    // If the user want to reset the answer, it is enough to remove the check
                    rb.setChecked(false);
                    lastChecked = null;
                }

                // Auto next runs only for clicks handled while the app is not busy, including the
                // click that clears the choice.
                if (mCurrentQuestion.isAutoNext())
                    mFrmMdcApp.asyncNextUI();
            }
        }
    }

    /**
     * Set all the checkbox as 'checked' if question type is 1 (checkbox)
     */
    @Override
    public void onSelectAllCheckBox() {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            for (CheckBox chk : listOfChk)
                chk.setChecked(true);
        }
    }

    /**
     * Set all the checkbox (question type 1) or radiobuttons (question type 2) as 'non-checked'
     */
    @Override
    public void onUnselectAllCheckBoxOrRadioButton() {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            for (CheckBox chk : listOfChk)
                chk.setChecked(false);
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {
            for (RadioButton rb : listOfRb)
                rb.setChecked(false);
            lastChecked = null;
        }
    }

    /**
     * Select the first checkbox whose response is equals to the parameter 'varReturn' if question type is 1 (checkbox),
     * or select the matching radiobuttons and unselect the others if question type is 2 (radiobutton)
     * @param varReturn Response value to match
     */
    @Override
    public void onSelectCheckBoxOrRadioButton(final String varReturn) {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            for (CheckBox chk : listOfChk) {
                // Matching ignores case; only the first matching check box changes, while for
                // radio buttons every one is set to match or not.
                if (((ViewTag)chk.getTag()).getAnswerItem().getVarreturn().equalsIgnoreCase(varReturn)) {
                    chk.setChecked(true);
                    break;
                }
            }
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {
            lastChecked = null;
            for (RadioButton rb : listOfRb) {
                if (((ViewTag)rb.getTag()).getAnswerItem().getVarreturn().equalsIgnoreCase(varReturn)) {
                    rb.setChecked(true);
                    lastChecked = rb;
                } else
                    rb.setChecked(false);
            }
        }
    }

    /**
     * Unselect the first checkbox whose response is equals to the parameter 'varReturn' if question type is 1 (checkbox),
     * or the matching radiobuttons if question type is 2 (radiobutton)
     * @param varReturn Response value to match
     */
    @Override
    public void onUnselectCheckBoxOrRadioButton(final String varReturn) {
        if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_MULTIPLA) {
            for (CheckBox chk : listOfChk) {
                if (((ViewTag)chk.getTag()).getAnswerItem().getVarreturn().equalsIgnoreCase(varReturn)) {
                    chk.setChecked(false);
                    break;
                }
            }
        } else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA) {
            for (RadioButton rb : listOfRb) {
                if (((ViewTag)rb.getTag()).getAnswerItem().getVarreturn().equalsIgnoreCase(varReturn)) {
                    rb.setChecked(false);
                    if (rb == lastChecked)
                        lastChecked = null;
                }
            }
        }
    }

    /**
     * Class utility
     */
    private class ViewTag {

        private AnswerItem ai;

        public ViewTag(AnswerItem ai) {
            this.ai = ai;
        }

        public AnswerItem getAnswerItem() {
            return ai;
        }
    }
}
