/*
 * Shows a non-cancelable end-of-collection dialog with an OK button and a print button, and sends
 * a summary of the current data collection to a Bluetooth printer. The summary is built from the
 * visualized questions' summary rows and turned into three lists (headers, bodies and TG values),
 * which go to BtPrintManager along with the configured printer and the questionnaire's print title
 * and subtitle. Printing runs outside the click handler's control flow: BtPrintListener callbacks
 * post messages to an MHandler, which re-enables the print button and may show a toast. OK only
 * notifies the registered callback.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.PrintDataCollectionSummaryDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.os.MHandler;

import java.util.ArrayList;

public class PrintDataCollectionSummaryDialog implements AppConfig.ParamsKeys {

    /**
     * Message codes handled by the MHandler built in the constructor.
     */
    private static final int HANDLE_MSG_SHOW_MESSAGE = 1;
    /**
     * Re-enables the print button; a non-null msg.obj is also shown as a toast.
     */
    private static final int HANDLE_MSG_ENABLE_BTNPRINT = 2;

	private Context context = null;
    private LayoutInflater inflater = null;
    private PrintDataCollectionSummaryDialogCallback listener = null;
	/**
	 * Set by show() and read by the handler, so show() must run before any print message arrives.
	 */
	private ImageButton btnPrint = null;
	private MHandler handler = null;
	
	
	public PrintDataCollectionSummaryDialog(final Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Print callbacks do not touch views themselves; they post here so the button and toast
		// updates run in handleMessage.
		this.handler = new MHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case HANDLE_MSG_SHOW_MESSAGE:
					String message = (String)msg.obj;
					// The cast is inside try, so if the context is not a FrmModel the toast is
					// dropped without any error.
					try { ((FrmModel)context).showToast(message); } catch (Exception e) {}
					break;
                case HANDLE_MSG_ENABLE_BTNPRINT:
					btnPrint.setEnabled(true);
					if ( msg.obj != null ) {
						try { ((FrmModel)context).showToast((String)msg.obj); } catch (Exception e) {}
					}
					break;
				}
			}
		};
	}
	
	
	/**
	 * Optional; with no listener, OK just closes the dialog.
	 */
	public void setPrintDataCollectionSummaryDialogListener(PrintDataCollectionSummaryDialogCallback listener) {
		this.listener = listener;
	}
	
	
	public void show() {
		View layout = inflater.inflate(R.layout.dialog_print_data_collection_summary, null);
		btnPrint = (ImageButton) layout.findViewById(R.id.btnPrint);

		// -- Set the message
		final TextView textView = (TextView) layout.findViewById(R.id.txtMessage);
		// The two string resources are joined with a blank line between them.
		textView.setText(context.getString(R.string.msgFrmQuestionEndOk) + "\n\n" + context.getString(R.string.msgPrintDataCollectionSummary));

		// -- Setup the print button
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnPrintClick();
			}
		});

        String title = "";
        // If the customization lookup throws, the title stays empty and the dialog still shows.
        try { title = AppGuiCustomization.getInstance().getActionBarTitle(); } catch(Exception e) {}
		
		try {
			CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(context);
            dialogBuilder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			dialogBuilder.setTitle(title);
			dialogBuilder.setView(layout);
			// Not cancelable, so the OK button is the only way to close it and reach onOkClick.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBtnOkClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	
	/**
	 * Forwards OK to the callback, if one is set.
	 */
	private void onBtnOkClick() {
		if ( listener != null ) {
			listener.onOkClick();
		}
	}
	
	
	private void onBtnPrintClick() {
		// Disabling blocks repeated prints while one is running; only a HANDLE_MSG_ENABLE_BTNPRINT
		// message from a print callback enables it again.
		btnPrint.setEnabled(false);
		printSummary();
	}
	

	/**
	 * Rows are gathered in question order, flattened into the lists the printer needs, and then
	 * handed to BtPrintManager together with a listener that reports the outcome.
	 */
	private void printSummary() {
	    Logger.d("Start Print Summary");
		try {
			AppDataCollectionSummary appDataCollectionSummary = new AppDataCollectionSummary(context);

			// -- Insert rowModel [Unique ID] in first position
			QuestionnaireExt qExt = AppDataCollection.getInstance().getCurrentQuestionnaire().getQuestionnaireExt();
			// Makes sure only the first summary question flagged as unique-ID adds the ID row.
			boolean uniqueIDSummary = false;
			for (Question question : AppDataCollection.getInstance().getVisualizedQuestion() ) {
				if ( question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_SUMMARY && !uniqueIDSummary && question.isSummaryUniqueID() ) {
					String uniqueIDLabel = question.getSummaryUniqueIDLabel();
					Question q = new Question(uniqueIDLabel);
					// The row uses a new Question that carries only the configured label, so its
					// header comes from that label.
					AppDataCollectionSummary.SummaryRowGenerator rowModel = AppDataCollectionSummary.getSummaryRowGenerator(q, false);
					// The value is built from the current idgr and the logged-in user's id.
					rowModel.setVal1(AppDataCollection.getInstance().getCurrentIdgr() + AppLogin.getInstance().getUserParams().getUserId());
					rowModel.addRow();
					// Index 0 puts the ID row first, ahead of rows added before or after it.
					appDataCollectionSummary.addContent(rowModel.getSummaryRow(), 0);
					uniqueIDSummary = true;
				}

				if ( question.isSummaryPresent() ) {
					// -- Loop the summary row
					for ( AppDataCollectionSummary.SummaryRow summayRow: question.getSummaryRow() ) {
						// Null entries in a question's summary rows are skipped.
						if ( summayRow != null ) {
							appDataCollectionSummary.addContent(summayRow);	
						}
					}
				}
			}
			
			// -- Get the AppDataCollectionSummary and make final feed to report
			ArrayList<AppDataCollectionSummary.SummaryRow> summaryRows = appDataCollectionSummary.getSummary().getSummaryRows();
            // listHeaders and listBody are filled once per summary row, so index i of each refers
            // to the same row; listTg has no such alignment.
            ArrayList<String> listHeaders = new ArrayList<String>();
            ArrayList<String> listBody = new ArrayList<String>();
            ArrayList<TabGen> listTg = new ArrayList<TabGen>();

			for(int r = 0, rowSize = summaryRows.size(); r < rowSize; r++) {

				AppDataCollectionSummary.SummaryRow summaryRow = summaryRows.get(r);
				if ( summaryRow.getQ().isHeaderOmittedInSummary() ) {
					// An empty header keeps the lists aligned while printing no label for that
					// row.
					listHeaders.add("");
				} else {
					listHeaders.add(summaryRow.getQ().getDesc());
				}

				String body = "";
				// Each raw value is formatted by getValContent and ends with a newline, so a row
				// with two values prints as two lines.
				for ( Object valContent : summaryRow.getSummaryRawDataStringList() ) {
					String bodyTmp = AppDataCollectionSummary.getValContent((String) valContent, false, true);
					body += bodyTmp + "\n";
				}


                listBody.add(body);

                // -- Save valid TG
                if (summaryRow.getSummaryRowValueList() != null) {
                    for(AppDataCollectionSummary.SummaryRowValue srv: summaryRow.getSummaryRowValueList()) {
                        if ( srv.getTg() != null ) {
                            listTg.add(srv.getTg());
                        }
                    }
                }
			}

	        // -- Invio dati a stampa
	        int printerType = AppConfig.getInstance().getIntValue("printertype");
	        String printerId = AppConfig.getInstance().getStringValue("printerid");
	        String title = qExt.getPrintSummaryTitle();
	        String subtitle = qExt.getPrintSummarySubTitle();
	        

            BtPrintManager btPrintManager = BtPrintManager.getInstance();

	        // -- Assegno il listener
	        btPrintManager.setBtPrintListener(new BtPrintListener() {
                @Override
                public void onStartBtPrint() {
                }
                @Override
                public void onEndBtPrint(int sentData) {
                    // On a normal end, msg.obj stays null, so the button is re-enabled without a
                    // toast.
                    Message msgBtnPrintEnable = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT);
                    handler.sendMessage(msgBtnPrintEnable);
                }
                @Override
                public void onErrorBtUnsupported() {
                    String message = context.getString(R.string.msgBTUnsupported);
                    Message msgBtnPrintEnable = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT, message);
                    handler.sendMessage(msgBtnPrintEnable);
                }
                @Override
                public void onErrorBtIsOff() {
                    String message = context.getString(R.string.msgBTOff);
                    Message msgBtnPrintEnable = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT, message);
                    handler.sendMessage(msgBtnPrintEnable);
                }
                @Override
                public void onErrorBtPrinterNotFound(String printerId) {
                    String message = context.getString(R.string.msgBTPrinterNotFound);
                    // The "%s" placeholder in the resource is replaced with the printer id that
                    // could not be found.
                    String text = StringUtils.replace(message, "%s", printerId);
                    Message msgBtnPrintEnable = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT, text);
                    handler.sendMessage(msgBtnPrintEnable);
                }
                @Override
                public void onErrorBtPrinterIsOff() {
                    String message = context.getString(R.string.msgBTPrinterOff);
                    Message msgBtnPrintEnable = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT, message);
                    handler.sendMessage(msgBtnPrintEnable);
                }
            });

	        // -- Print Summary List
	        btPrintManager.print(
	                context, 
	                printerType, 
	                printerId,
	                title,
	                subtitle,
	                listHeaders,
	                listBody,
	                listTg,
                    0);

		} catch(Exception ex){
			// Errors while building or starting the print are only printed to the stack trace; no
			// callback runs.
			ex.printStackTrace();
		}
	}

	
	/**
	 * Declares a single callback that receives a chosen printer id.
	 */
	public interface BluetoothPrinterPickerDialogListener {
		public void onPrinterSelect(String printerId);
	}

}
