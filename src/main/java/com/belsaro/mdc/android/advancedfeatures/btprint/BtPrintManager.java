package com.belsaro.mdc.android.advancedfeatures.btprint;

import android.content.Context;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;

import java.util.ArrayList;

/**
 * Entry point of Bluetooth printing: prints a title, a subtitle, label/data pairs and the barcodes
 * of the given tabgen rows on the configured printer ("printertype", "printerid" = "Name [MAC]")
 * through a BtPrint job, and passes the job's events to the listener set last.
 * <p>
 * Printer types: 1 and 3 Custom receipt printers (Custom API), 2 Zebra (Link-OS SDK, CPCL),
 * 4 TSC (TSPL), 5 raw CPCL.
 */
public class BtPrintManager {

	private static final String TAG = "BT_PRINT_MANAGER";

	private static BtPrintManager instance;

	private BtPrintListener mBtPrintListener;

	private BtPrintManager() {
	}

	/**
	 * Synchronized so concurrent first calls share one manager and its listener.
	 */
	public static synchronized BtPrintManager getInstance() {
		if (instance == null) {
			instance = new BtPrintManager();
		}
		return instance;
	}

	public void setBtPrintListener(BtPrintListener btPrintListener) {
		mBtPrintListener = btPrintListener;
	}

	/**
	 * Starts a print job on its own thread.
	 *
	 * @param printerType one of the types above; any other value prints nothing and ends the job
	 *                    with RESULT_CODE_BT_PRINTER_CONNECTION_ERROR
	 * @param printerId   the printer as "Name [MAC]" (the Bluetooth picker's form)
	 * @param startIndex  first label/data pair printed
	 */
	public void print(Context context, int printerType, String printerId, String title, String subTitle,
					  ArrayList<String> labels, ArrayList<String> data, ArrayList<TabGen> tgs, int startIndex) {

		// Read once, so a listener set while this call runs can't split one job's events between
		// two listeners.
		BtPrintListener listener = mBtPrintListener;

		String printer = printerId != null ? printerId.trim() : "";
		Logger.d(TAG, "print type " + printerType + " on '" + printer + "'");

		// Types outside 1..5 never reach BtPrint; a listener still gets a start and an end.
		if (printerType < 1 || printerType > 5) {
			Logger.w(TAG, "print: unknown printer type " + printerType);
			if (listener != null) {
				listener.onStartBtPrint();
				listener.onEndBtPrint(BtPrint.RESULT_CODE_BT_PRINTER_CONNECTION_ERROR);
			}
			return;
		}

		// BtPrint reads the address between the brackets: a name without them is a printer that can't be found
		if (printer.length() > 0 && (printer.indexOf('[') < 0 || printer.indexOf(']') < printer.indexOf('['))) {
			// E.g. "Zebra1" becomes "Zebra1 []", and so does a name with no ']' after its first
			// '['; an empty id stays empty.
			printer = printer + " []";
		}

		// Null arguments become empty values, so BtPrint never gets a null title, list or row
		// list.
		BtPrint btPrint = new BtPrint(context, printerType, printer,
				title != null ? title : "", subTitle != null ? subTitle : "",
				labels != null ? labels : new ArrayList<String>(), data != null ? data : new ArrayList<String>(),
				tgs != null ? tgs : new ArrayList<TabGen>(), startIndex);
		btPrint.setBtPrintListener(listener);
		btPrint.startPrint();
	}
}
