/*
 * Runs on its own thread to print a report to a bonded Bluetooth printer. The report has a title,
 * a subtitle, label/data pairs from startIndex onward, and barcodes read from database records.
 * The constructor collects the barcode specs, and startPrint notifies the listener and starts run.
 * run takes the MAC address from the bracketed part of printerName, checks the adapter and finds
 * the bonded device. It then takes one of four paths by printerType: the Custom driver API, TSC
 * command text over RFCOMM, Intermec CPCL over an insecure RFCOMM socket, or the Zebra SDK with
 * CPCL. getDataLines wraps text to the width each printer allows, and image lines either become
 * uploads or a warning message. Outcomes reach the optional BtPrintListener as RESULT_CODE values,
 * through a MonitoringResponse thread on the Intermec path.
 */
package com.belsaro.mdc.android.advancedfeatures.btprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGen;
import com.belsaro.mdc.android.util.bitmap.BitmapConvertor;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ResponseValidator;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterFont;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Because the class extends Thread, each instance runs one job, and calling startPrint twice
 * throws IllegalThreadStateException from Thread.start.
 */
class BtPrint extends Thread {
	private static final String TAG = "BT_PRINT";

	/**
	 * Width in dots that both upload helpers scale images to, including the TSC one; each image's
	 * height follows from its aspect ratio.
	 */
	private static final int CPCL_IMAGE_PRINT_WIDTH = 480;
	/**
	 * Maximum characters per printed line passed to getDataLines for CPCL data, labels and
	 * subtitle; longer lines are cut into chunks of this size.
	 */
	private static final int CPCL_MAX_DATA_LINE_CHARS_COUNT = 47;
	private static final int CPCL_MAX_LABEL_LINE_CHARS_COUNT = 52;
	private static final int CPCL_MAX_LINE_SUBTITLE_CHARS_COUNT = 48;

	/**
	 * TSC font families and per-line widths are inserted as-is into TEXT commands;
	 * TSC_NORMAL_INTERLINE_HEIGHT is the number of dots added to the y position after each text
	 * line.
	 */
	private static final int TSC_LABEL_FONT_FAMILY = 2;
	private static final int TSC_MAX_DATA_LINE_CHARS_COUNT = 40;
	private static final int TSC_MAX_LABEL_LINE_CHARS_COUNT = 35;
	private static final int TSC_MAX_LINE_SUBTITLE_CHARS_COUNT = 34;
	private static final int TSC_NORMAL_INTERLINE_HEIGHT = 35;
	private static final int TSC_SUBTITLE_FONT_FAMILY = 3;

	private Context context;
	private int printerType;
	private String printerName;
	private String title;
	private String subTitle;
	/**
	 * vLabels and vData are parallel lists read with the same index, so vData needs at least as
	 * many entries as vLabels.
	 */
	private ArrayList<String> vLabels;
	private ArrayList<String> vData;
	/**
	 * Built once in the constructor from database records; every printer path iterates it after
	 * the text body.
	 */
	private ArrayList<BarcodeSpecs> vBarcodes;
	/**
	 * Index of the first label/data pair printed; earlier pairs are skipped in every path.
	 */
	private int startIndex;
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Optional; every callback in run is guarded by a null check, so with no listener the job runs
	 * silently.
	 */
	private BtPrintListener btpl = null;

	/**
	 * Filled by Gson from the JSON inside <bc> tags, so the field names double as the JSON keys.
	 * The paths that check humanReadable treat 1 as on.
	 */
	private class BarcodeSpecs {
		public static final int HUMANREADABLE_BOTTOM 	= 1;
		public static final int HUMANREADABLE_NONE 		= 0;
		private String type;
		private int width;
		private int height;
		private int ratio;
		private String data;
		private int humanReadable;

		public BarcodeSpecs(String type, int width, int height, int ratio, String data, int humanReadable) {
			this.type = type;
			this.width = width;
			this.height = height;
			this.ratio = ratio;
			this.data = data;
			this.humanReadable = humanReadable;
		}

		public String getType() { return type; }
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public int getRatio() { return ratio; }
		public String getData() { return data; }
		public int getHumanReadable() { return humanReadable; }

		@Override
		public String toString() {
			return "BarcodeSpecs{" +
				  "type='" + type + '\'' +
				  ", width=" + width +
				  ", height=" + height +
				  ", ratio=" + ratio +
				  ", data='" + data + '\'' +
				  ", humanReadable=" + humanReadable +
				  '}';
		}
	} // BarcodeSpecs


	/**
	 * getBarcodesFromTgs runs here on the caller's thread and reads the database before the print
	 * thread exists. getDefaultAdapter returns null on hardware without Bluetooth, which run
	 * reports as unsupported.
	 */
	public BtPrint(Context context, int printerType, String printerName, String title, String subTitle, ArrayList<String> vLabels, ArrayList<String> vData, ArrayList<TabGen> tgs, int startIndex) {
		this.context = context;
		this.printerType = printerType;
		this.printerName = printerName;
		this.title = title;
		this.subTitle = subTitle;
		this.vLabels = vLabels;
		this.vData = vData;
		this.vBarcodes = getBarcodesFromTgs(tgs);
		this.startIndex = startIndex;

		// Init
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Resolved once when the class loads; each handle is null when BluetoothDevice has no such
	 * public method, because getMethod swallows the lookup error.
	 */
	private static final Method _setPin = getMethod(BluetoothDevice.class, "setPin", byte[].class);
	private static final Method _setPasskey = getMethod(BluetoothDevice.class, "setPasskey", int.class);
	private static final Method _setPairingConfirmation = getMethod(BluetoothDevice.class, "setPairingConfirmation", boolean.class);

	/**
	 * Returns null instead of throwing, so the static initializers above can never fail class
	 * loading.
	 */
	private static Method getMethod(Class<?> cls, String name, Class<?>... parameters)
	{
		Method method = null;

		try
		{
			method = cls.getMethod(name, parameters);
		}
		catch (Exception ex)
		{

		}

		return method;
	}

	public void setBtPrintListener(BtPrintListener btpl) {
		this.btpl = btpl;
	}



	public static final int RESULT_CODE_OK = 0;
	public static final int RESULT_CODE_BT_USUPPORTED = 1;
	public static final int RESULT_CODE_BT_IS_POWER_OFF = 2;
	public static final int RESULT_CODE_BT_PRINTER_NOT_FOUND = 3;
	public static final int RESULT_CODE_BT_PRINTER_CONNECTION_ERROR = 4;
	public static final int RESULT_CODE_BT_PRINTER_PRINT_ERROR = 5;


	/**
	 * onStartBtPrint fires on the caller's thread before start; every later callback comes from
	 * the print thread or the monitor thread.
	 */
	public void startPrint() {
		if (this.btpl!=null) btpl.onStartBtPrint();
		start();
	}

	/**
	 * Every exit path after the device lookup reports through onEndBtPrint with a single result
	 * code, except the Intermec path, which hands its final result to MonitoringResponse.
	 */
	public void run() {

		// Shadows the field so that the trimmed name, without the bracketed address, is what
		// onErrorBtPrinterNotFound receives.
		String printerName = this.printerName;
		String printerMacAddress = "";

		// Estraggo l'indirizzo MAC (se selezionato) e normalizzo il nome della stampante
		if (printerName.length()>0) {
			int end = printerName.indexOf("[");
			printerMacAddress = printerName.substring(end + 1, printerName.indexOf("]"));
			printerName = printerName.substring(0,end).trim();
		}

		// Bluetooth is supported?
		if (this.bluetoothAdapter==null) {
			if(this.btpl!=null) {
				this.btpl.onErrorBtUnsupported();
				this.btpl.onEndBtPrint(RESULT_CODE_BT_USUPPORTED);
			}
			return;
		}

		// Bluetooth is on?
		if (!bluetoothAdapter.isEnabled()) {
			if (this.btpl!= null){
				this.btpl.onErrorBtIsOff();
				this.btpl.onEndBtPrint(RESULT_CODE_BT_IS_POWER_OFF);
			}
			return;
		}

		// Matching is by exact, case-sensitive string equality with getAddress.
		BluetoothDevice mmDevice = null;

		// Cerco la stampante
		try {
			Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
			// Cerco solo la stampante
			for (BluetoothDevice btDevice : pairedDevices) {
				if (btDevice.getAddress().equals(printerMacAddress)) {
					mmDevice = btDevice;
					break;
				}
			}

		}catch (Exception ee){}

		// FOUND TEST
		if (mmDevice==null) {
			if (this.btpl!=null) {
				this.btpl.onErrorBtPrinterNotFound(printerName);
				this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_NOT_FOUND);
			}
			return;
		}

		// The two Custom printer types share one path that prints directly through the vendor
		// driver, line by line, instead of building a command script.
		if ((printerType==AppGlobalConstant.PRINTER_TYPE_CUSTOM_SPRINT) || (printerType==AppGlobalConstant.PRINTER_TYPE_CUSTOM_MYPRINT)) {

			CustomPrinter printerDriverBT = null;
			boolean canPrint = false;

			try {

				// Fonts are used as follows: _PF_HEADER for the title, _PF_BIG for the subtitle,
				// _PF_TITLE for labels and _PF_SIMPLE for data lines and the image warning.
				PrinterFont _PF_SIMPLE = new PrinterFont();
				PrinterFont _PF_TITLE  = new PrinterFont();
				PrinterFont _PF_HEADER = new PrinterFont();
				PrinterFont _PF_BIG    = new PrinterFont();

				_PF_SIMPLE.setCharHeight(0);
				_PF_SIMPLE.setCharWidth(0);
				_PF_SIMPLE.setEmphasized(false);
				_PF_SIMPLE.setItalic(false);
				_PF_SIMPLE.setUnderline(false);
				_PF_SIMPLE.setJustification(0);
				_PF_SIMPLE.setInternationalCharSet(0);

				_PF_TITLE.setCharHeight(0);
				_PF_TITLE.setCharWidth(0);
				_PF_TITLE.setEmphasized(true);
				_PF_TITLE.setItalic(false);
				_PF_TITLE.setUnderline(false);
				_PF_TITLE.setJustification(0);
				_PF_TITLE.setInternationalCharSet(0);

				_PF_HEADER.setCharHeight(1);
				_PF_HEADER.setCharWidth(1);
				_PF_HEADER.setEmphasized(true);
				_PF_HEADER.setItalic(false);
				_PF_HEADER.setUnderline(false);
				_PF_HEADER.setJustification(1);
				_PF_HEADER.setInternationalCharSet(0);

				_PF_BIG.setCharHeight(0);
				_PF_BIG.setCharWidth(0);
				_PF_BIG.setEmphasized(true);
				_PF_BIG.setItalic(false);
				_PF_BIG.setUnderline(false);
				_PF_BIG.setJustification(1);
				_PF_BIG.setInternationalCharSet(0);

				// Creating the driver opens the connection, so a failure here is reported as
				// printer off and connection error. The return still runs the outer finally, which
				// sleeps 5 seconds and then swallows the close on the null driver.
				try {
					// Disabilito il log generico sulla libreria API
					CustomAndroidAPI.EnableLogAPI(false);

					// Creo il driver di stampa
					CustomAndroidAPI driver = new CustomAndroidAPI();
					printerDriverBT = driver.getPrinterDriverBT(mmDevice);
				}
				catch (Exception e) {
					if (this.btpl!=null) {
						this.btpl.onErrorBtPrinterIsOff();
						this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_CONNECTION_ERROR);
					}
					Logger.e(TAG, "run() ", e);
					return;
				}

				printerDriverBT.printTextLF(title, _PF_HEADER);
				printerDriverBT.printTextLF(subTitle, _PF_BIG);

				printerDriverBT.printTextLF("");
				// Data values are split on newlines and blank lines are dropped; unlike the other
				// paths, no width wrapping is applied here.
				for (int i = startIndex; i < vLabels.size(); i++) {

					// Label
					printerDriverBT.printTextLF( vLabels.get(i), _PF_TITLE );

					// Data
					StringTokenizerUtils st = new StringTokenizerUtils(vData.get(i), "\n");
					while (st.hasMoreElements()) {
						String line = StringUtils.trim(st.nextString());
						if (line.length() > 0) {

							// Se devo stampare l'immagine qui stampo là stringa di warning perchè la stampante non supporta l'immagine
							if (containsImageFileName(line)) {
								printerDriverBT.printTextLF(	context.getResources().getString(R.string.msgPrintAcqOnDevice), _PF_SIMPLE );
							}
							// Altrimenti stampo il contenuto della riga
							else {
								printerDriverBT.printTextLF(line, _PF_SIMPLE);
							}
						} // If line lenght
					} // Loop data lines

					// Spazio dopo ogni coppia
					printerDriverBT.printTextLF("");

				} // loop rows

				// Barcodes
				for (BarcodeSpecs bs : vBarcodes) {
					String type = bs.getType();
					String data = bs.getData();
					int width = bs.getWidth();
					int height = bs.getHeight();
					int ratio = bs.getRatio();

					// QRCODE
					if (type.contains("QRCODE")) {
						// For QR codes only data and width are used; the height and ratio of the
						// spec are ignored.
						printerDriverBT.printBarcode2D(data, -101, -1, width);
					}
					else
					{
						int barcodeType = 0;
						if (type.contains("CODABAR")) {
							barcodeType = -1;
						}
						else if (type.contains("UPCA")) {
							barcodeType = -2;
						}
						else if (type.contains("UPCE")) {
							barcodeType = -3;
						}
						else if (type.contains("EAN13")) {
							barcodeType = -4;
						}
						else if (type.contains("EAN8")) {
							barcodeType = -5;
						}
						else if (type.contains("CODE39")) {
							barcodeType = -6;
						}
						else if (type.contains("ITF")) {
							barcodeType = -7;
						}
						else if (type.contains("CODE93")) {
							barcodeType = -8;
						}
						else if (type.contains("CODE128")) {
							barcodeType = -9;
						}
						else if (type.contains("CODE32")) {
							barcodeType = -10;
						}

						// A humanReadable value of 1 selects one driver argument value, and any
						// other value selects 0.
						int hr = bs.getHumanReadable()==1 ? 2 : 0;

						// Alcuni device non supportano la printBarcode
						try
						{
							printerDriverBT.printBarcode(data, barcodeType, hr, -1, ratio, height);
						}
						catch (Exception usoe)
						{
							Logger.w("BtPrint unsupported barcode printing command " + usoe.getMessage());
						}
					}
				}

				// FEED FOR CUT
				printerDriverBT.feed(4);

				// Set only after the final feed, so an OK result requires every text line to have
				// been sent.
				canPrint = true;

			} // Try print
			catch (	Exception e ) {
				if (this.btpl!=null) this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_PRINT_ERROR);
				Logger.e(e);

			} // Catch print
			finally {
				// The 5-second sleep runs before the close on every exit, including success.
				try { Thread.sleep(5000); } catch (InterruptedException e) { e.printStackTrace(); }
				try { printerDriverBT.close(); } catch (Exception eee) { }
			} // Finally Print

			if ( (canPrint) && (this.btpl!=null) ) this.btpl.onEndBtPrint(RESULT_CODE_OK);

		} // If BT
		else if( printerType==AppGlobalConstant.PRINTER_TYPE_TSC ) {
			// Set up a pointer to the socket
			BluetoothSocket tscSocket = null;
			PrintWriter out = null;
			boolean canPrint = false;
			// The standard Serial Port Profile UUID, used for the RFCOMM socket; the Intermec path
			// uses it too.
			UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			try {
				boolean isConnected = false;
				Log.d("TSC_PRINT", "connecting...");
				// Up to three attempts. After each failure the thread waits 3 s, enables the
				// adapter if it is off, waits 3 s more and looks up the device again. A third
				// failure therefore still spends about 6 s of waits on top of the connect
				// timeouts.
				for (int i = 0; i < 3; i++) {
					try {
						// A fresh socket is created on each attempt because mmDevice may have been
						// replaced by the lookup below.
						tscSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
						if (!tscSocket.isConnected()) {
							tscSocket.connect();
						}
						isConnected = true;
						break;
					}
					catch (Exception e) {
						Logger.e(TAG, "connection error", e);
					}

					// Se non riesco a connettermi provo ad accendere il BT ed a riaccendere la stampante
					try { Thread.sleep(3000); } catch(Exception generalExc2){} // Aspetto un po'
					if (!bluetoothAdapter.isEnabled()) {
						Logger.d(TAG, "Enabling BT");
						bluetoothAdapter.enable();
					}
					try { Thread.sleep(3000); } catch(Exception generalExc2){} // Aspetto un po'
					try {
						Logger.d(TAG, "Searching BT printer");
						// Cerco la stampante
						Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
						// FOUND
						for (BluetoothDevice btDevice : pairedDevices) {
							// Cerco solo la stampante
							if (btDevice.getAddress().equals(printerMacAddress)) {
								Logger.d(TAG, "BT printer found");
								mmDevice = btDevice;
								break;
							}
						}
					}
					catch (Exception generalExc) {
					}

				}

				// The return inside the try still runs the finally, which sleeps 5 s and swallows
				// the closes on the null writer and on the socket.
				if (!isConnected) {
					if (this.btpl!=null) {
						this.btpl.onErrorBtPrinterIsOff();
						this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_CONNECTION_ERROR);
					}
					return;
				}

				// The SIZE line can only be prepended at the end, once the total y extent is
				// known.
				StringBuilder builder = new StringBuilder();
				builder.append("GAP 0,0\n");
				builder.append("DIRECTION 0\n");
				builder.append("CLS\n");

				// The title sits at y 20 and the subtitle starts at y 65. The subtitle is first
				// flattened to one line by removeDoubleSpace (null becomes ""), then wrapped at 34
				// characters.
				builder.append("TEXT 0,20,\"4\",0,1,1,\"" + title + "\"\n");
				subTitle = removeDoubleSpace(subTitle);
				ArrayList<String> dataLines = getDataLines(subTitle, TSC_MAX_LINE_SUBTITLE_CHARS_COUNT);
				int size = dataLines.size();
				// nlinePrt is the running y position in dots. For example, a two-line subtitle
				// prints at 65 and 100, leaves 135, and the extra gap makes 170.
				int nlinePrt = 65;
				for (int i = 0; i < size; i++) {
					builder.append("TEXT 0," + nlinePrt + ",\"" + TSC_SUBTITLE_FONT_FAMILY + "\",0,1,1,\"" + dataLines.get(i) + "\"\n");
					nlinePrt += TSC_NORMAL_INTERLINE_HEIGHT;
				}
				nlinePrt += TSC_NORMAL_INTERLINE_HEIGHT;

				int nImage = 0;
				// Each pair adds one interline gap before its label; empty chunks from
				// getDataLines are skipped without moving y.
				for (int i = startIndex; i < vLabels.size(); i++) {
					// Label
					nlinePrt += TSC_NORMAL_INTERLINE_HEIGHT;
					dataLines = getDataLines(vLabels.get(i), TSC_MAX_LABEL_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String label = dataLines.get(a);
						if (label.length() > 0) {
							builder.append("TEXT 0," + nlinePrt + ",\"" + TSC_LABEL_FONT_FAMILY + "\",0,1,1,\"" + label + "\"\n");
							nlinePrt += TSC_NORMAL_INTERLINE_HEIGHT;
						}
					}
					// Data
					dataLines = getDataLines(vData.get(i), TSC_MAX_DATA_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String data = dataLines.get(a);
						if (data.length() > 0) {
							// The image is uploaded to printer memory as IMAGEn.bmp over the same
							// socket before the script is written. y then advances by the scaled
							// image height rather than by a text line.
							if (containsImageFileName(data)) {
								// Stampa immagine on device
								String imageName = "IMAGE" + nImage + ".bmp";
								int height = uploadImageToTLC(tscSocket, data, imageName);
								builder.append("PUTBMP 10,"+nlinePrt+",\"" + imageName + "\"" + "\n");
								nlinePrt = nlinePrt + height;
								nImage++;
							}
							else {
								// Stampa testo
								builder.append("TEXT 0," + nlinePrt + ",\"" + TSC_LABEL_FONT_FAMILY + "\",0,1,1,\"" + data + "\"\n");
								nlinePrt = nlinePrt + TSC_NORMAL_INTERLINE_HEIGHT;
							}
						}
					}
				}

				// BARCODE
				nlinePrt = nlinePrt + TSC_NORMAL_INTERLINE_HEIGHT;
				// Every barcode is printed as Code 128 whatever its type; width, height and ratio
				// are ignored. Entries with empty data are skipped, and each printed one advances
				// y by 135.
				for (BarcodeSpecs bs : vBarcodes) {
					String data = bs.getData();
					int humanReadable = bs.getHumanReadable();
					if (data.length()>0) {
						int hr = humanReadable==1 ? 1:0;
						builder.append("BARCODE 0,"+nlinePrt+", \"128\",100," + hr + ",0,1,1, \"" + data + "\"\n");
						nlinePrt = nlinePrt + 135;
					}
				}

				// Converts dots to millimetres at 8 dots per mm, truncating: a final y of 803
				// gives "SIZE 75 mm, 100mm".
				int height = nlinePrt / 8;
				builder.insert(0,"SIZE 75 mm, "+height+"mm\n");

				builder.append("PRINT 1\n");
				// PrintWriter does not throw IOException on write errors, so reaching canPrint
				// shows that the calls returned, not that the bytes arrived.
				out = new PrintWriter(tscSocket.getOutputStream());
				Logger.d( "BtPrint.run\n\n" + builder.toString() );
				out.write(builder.toString());
				out.flush();
				canPrint = true;
			}
			catch (Exception e) {
				if(this.btpl!=null) this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_PRINT_ERROR);
				Logger.e( e );
			}
			finally {
				// The writer is closed before the socket, and each close swallows its own error so
				// that the other still runs.
				try { Thread.sleep(5000); } catch (InterruptedException e) { e.printStackTrace(); }
				try { out.close(); } catch(Exception ex) { }
				try { tscSocket.close(); } catch(Exception ex) { }
			}

			if ( (canPrint) && (this.btpl!=null) ) this.btpl.onEndBtPrint(RESULT_CODE_OK);

		} // if TSC
		else if (printerType == AppGlobalConstant.PRINTER_TYPE_INTERMEC_CPCL) {

			BluetoothSocket tscSocket = null;
			OutputStream out = null;
			InputStream in = null;
			// Unlike the other paths, this flag starts true and is cleared only by the catch. It
			// decides whether the monitor thread takes over reporting the result.
			boolean canPrint = true;
			boolean isConnected = false;
			UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

			try {

				// Three immediate attempts with an insecure socket and no waits or adapter
				// re-enable between them.
				for (int i = 0; i < 3; i++) {
					try {
						tscSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
						tscSocket.connect();
						isConnected = true;
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!isConnected ) {
					if (this.btpl!=null) {
						this.btpl.onErrorBtPrinterIsOff();
						this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_CONNECTION_ERROR);
					}
					return;
				}

				StringBuilder builder = new StringBuilder();
				// Text positions are in dots, and each text line advances y by 28 (18 + 10).
				builder.append("TEXT 5 2 5 20 " +   title    + "\r\n"); // header 45
				subTitle = removeDoubleSpace(subTitle);
				ArrayList<String> dataLines = getDataLines(subTitle, CPCL_MAX_LINE_SUBTITLE_CHARS_COUNT);
				int size = dataLines.size();
				int nlinePrt = 65;
				for( int i = 0; i < size; i++ )
				{
					builder.append("TEXT 7 0 5 " +  nlinePrt + " " + dataLines.get(i) + "\r\n");
					nlinePrt = nlinePrt + 18 + 10;
				}
				nlinePrt = nlinePrt + 18 + 10;

				for (int i = startIndex; i < vLabels.size(); i++) {
					// Label
					nlinePrt = nlinePrt + 15;
					dataLines = getDataLines(vLabels.get(i), CPCL_MAX_LABEL_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String label = dataLines.get(a);
						if (label.length() > 0) {
							builder.append("TEXT 5 0 5 " + nlinePrt + " " + label + "\r\n");
							nlinePrt = nlinePrt + 18 + 10;
						}
					}

					// Data
					dataLines = getDataLines(vData.get(i), CPCL_MAX_DATA_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String data = dataLines.get(a);
						if (data.length() > 0) {
							// Images are not uploaded on this path; the localized message is
							// printed in their place and still takes one 28-dot line.
							if (containsImageFileName(data)) {
								// Stampa immagine on device (non è supportata da WP)
								builder.append("TEXT 7 0 5 " + nlinePrt + " " + context.getResources().getString(R.string.msgPrintAcqOnDevice) + "\r\n");
							}
							else {
								// Stampa testo
								builder.append("TEXT 7 0 5 " + nlinePrt + " " + data + "\r\n");
							}
							nlinePrt = nlinePrt + 18 + 10;
						}
					}
				}

				// BARCODE
				nlinePrt = nlinePrt + 18 + 10;

				// Per default allineo i barcode al centro
				if (vBarcodes.size()>0) builder.append("CENTER\r\n");

				// Estraggo dall stringa i parametri per la stampa del barcode
				for (BarcodeSpecs bs : vBarcodes) {
					String type = bs.getType();
					String data = bs.getData();
					int w = bs.getWidth();
					int h = bs.getHeight();
					int r = bs.getRatio();
					int humanReadable = bs.getHumanReadable();
					int hrHeight = 0;

					if (data.length()>0) {
						// Human readable option
						if (humanReadable == 1){
							hrHeight = 28;
							builder.append("BARCODE-TEXT 0 2 5\r\n");
						}

						// Specs. QRCODE
						if (type.startsWith("QR")){
							if (w < 6) w = 6;	// Min
							if (w > 10) w = 10; // Max
							if (h < 80) h = 80;
							builder.append("BARCODE QR 5 " + nlinePrt + " M 2 U " + w + "\r\n");
							builder.append("MA," + data + "\r\n");
							builder.append("ENDQR\r\n");
						}
						else {
							// The type string goes straight into the command, so it has to be a
							// symbology name the printer accepts.
							builder.append("BARCODE " + type + " " + w + " " + r + " " + h + " 5 " + nlinePrt + " " + data + "\r\n");
						}

						// Example: h 100 with human-readable text on advances y by 100 + 28 + 28 =
						// 156.
						nlinePrt = nlinePrt + h + hrHeight + 28;

						// Human readable option
						if (humanReadable != 0){
							builder.append("BARCODE-TEXT OFF\r\n");
						}
					}
				}

				builder.append("ENDML\r\n");
				builder.append("PRINT\r\n");
				// The label height in the header line is the final y plus a 120-dot margin, and it
				// can only be prepended once the body is complete.
				int height = nlinePrt + 120;
				builder.insert(0,"! 0 200 200 "+height+" 1\r\n");

				Logger.d("BtPrint.data:\n" +  builder.toString());

				out = tscSocket.getOutputStream();
				PrintWriter pw = new PrintWriter(out);
				pw.write(builder.toString());
				pw.flush();

				// Get the version (without print)
				builder = new StringBuilder();
				builder.append("! UTILITIES\r\n");
				builder.append("VERSION\r\n");
				builder.append("PRINT\r\n");
				pw.write(builder.toString());
				pw.flush();

				in = tscSocket.getInputStream();

			}
			catch (	Exception e ) {
				if (this.btpl!=null) this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_PRINT_ERROR);
				IOUtils.closeSilently(in);
				IOUtils.closeSilently(out);
				IOUtils.closeSilently(tscSocket);
				Logger.e( e );
				canPrint = false;
			}

			if (canPrint) {
				// Monitorizza la stampa della risposta chiudendo gli stream di input ed output
				int TIME_OUT_MILLIS = 10 * 1000;
				new MonitoringResponse(tscSocket,in, out, TIME_OUT_MILLIS, new MonitoringResponseListener() {
					@Override
					public void onResponse() {
						// Print OK
						if(btpl!=null) btpl.onEndBtPrint(RESULT_CODE_OK);
					}

					@Override
					public void onTimeout() {
						// Print KO: avvisa il manager
						if(btpl!=null) btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_PRINT_ERROR);
					}
				}).start();
			}

		} // If MOBY
		else if( printerType==AppGlobalConstant.PRINTER_TYPE_ZEBRA_CPCL ) {

			Connection printerConnection = null;

			try {
				// The SDK connection is opened from the MAC address string rather than from the
				// BluetoothDevice found above.
				printerConnection = new BluetoothConnection(printerMacAddress);

				// Open the connection - physical connection is established here.
				printerConnection.open();

				// Get the instance of Printer and PrinterLinkOs (if applicable)
				ZebraPrinter printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, printerConnection);
				// The status result is not used. A communication failure throws into the catch
				// below, which reports a connection error.
				ZebraPrinterLinkOs printerLinkOs = ZebraPrinterFactory.createLinkOsPrinter(printer);
				if (printerLinkOs != null) {
					printerLinkOs.getCurrentStatus();
				}
				else {
					printer.getCurrentStatus();
				}

				// Sets the printer language to CPCL so that it interprets the script built below.
				SGD.SET("device.languages", "cpcl", printerConnection);

				StringBuilder builder = new StringBuilder();
				int nlinePrt = 20;
				// With an empty title the title line is omitted and the subtitle starts at y 20
				// instead of 65. Here the subtitle is not flattened, and blank subtitle chunks are
				// skipped.
				if (!title.isEmpty()) {
					builder.append("TEXT 5 2 5 20 " + title + "\r\n");
					nlinePrt = 65;
				}
				ArrayList<String> dataLines = getDataLines(subTitle, CPCL_MAX_LINE_SUBTITLE_CHARS_COUNT);
				int size = dataLines.size();
				for (int i = 0; i < size; i++) {
					String line = dataLines.get(i);
					if (!line.isEmpty()) {
						builder.append("TEXT 7 0 5 " + nlinePrt + " " + line + "\r\n");
						nlinePrt = nlinePrt + 18 + 10;
					}
				}
				// The extra gap after the header is added only when a title or subtitle exists.
				if (!title.isEmpty() || !subTitle.isEmpty()) {
					nlinePrt = nlinePrt + 18 + 10;
				}

				int nImage = 0;
				for (int i = startIndex; i < vLabels.size(); i++) {
					// Label
					nlinePrt = nlinePrt + 15;
					dataLines = getDataLines(vLabels.get(i), CPCL_MAX_LABEL_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String label = dataLines.get(a);
						if (label.length() > 0) {
							builder.append("TEXT 5 0 5 " + nlinePrt + " " + label + "\r\n");
							nlinePrt = nlinePrt + 18 + 10;
						}
					}

					// Data
					dataLines = getDataLines(vData.get(i), CPCL_MAX_DATA_LINE_CHARS_COUNT);
					size = dataLines.size();
					for (int a = 0; a < size; a++) {
						String data = dataLines.get(a);
						if (data.length() > 0) {
							// Images are stored on the printer as IMAGEn through
							// uploadImageToZebra and referenced by PCX with a .PCX name. y
							// advances by the scaled image height.
							if (containsImageFileName(data)) {
								// Stampa immagine on device
								String imageName = "IMAGE" + nImage;
								int height = uploadImageToZebra(printer, data, imageName);
								builder.append("PCX 5 " + nlinePrt + " !<" + imageName + ".PCX\n");
								nImage++;
								nlinePrt = nlinePrt + height;
							}
							else {
								// Stampa testo
								builder.append("TEXT 7 0 5 " + nlinePrt + " " + data + "\r\n");
								nlinePrt = nlinePrt + 18 + 10;
							}
						}
					}
				}

				// BARCODE
				nlinePrt = nlinePrt + 18 + 10;

				// Per default allineo i barcode al centro
				if (vBarcodes.size()>0) builder.append("CENTER\r\n");

				for (BarcodeSpecs bs : vBarcodes) {
					String type = bs.getType();
					String data = bs.getData();
					int w = bs.getWidth();
					int h = bs.getHeight();
					int r = bs.getRatio();
					int humanReadable = bs.getHumanReadable();
					int hrHeight = 0;

					if (data.length()>0) {
						// Human readable option
						if (humanReadable == 1){
							hrHeight = 28;
							builder.append("BARCODE-TEXT 0 2 5\r\n");
						}

						// Specs. QRCODE
						if (type.startsWith("QR")){
							if (w < 6) w = 6;	// Min
							if (w > 10) w = 10; // Max
							if (h < 80) h = 80;
							builder.append("BARCODE QR 5 " + nlinePrt + " M 2 U " + w + "\r\n");
							builder.append("MA," + data + "\r\n");
							builder.append("ENDQR\r\n");
						}
						else {
							builder.append("BARCODE " + type + " " + w + " " + r + " " + h + " 5 " + nlinePrt + " " + data + "\r\n");
						}

						nlinePrt = nlinePrt + h + hrHeight + 28;

						// Human readable option
						if (humanReadable != 0){
							builder.append("BARCODE-TEXT OFF\r\n");
						}
					}
				}

				builder.append("PRINT\r\n");
				int height = nlinePrt + 120;
				builder.insert(0,"! 0 200 200 "+height+" 1\r\n");

				Logger.d("BtPrint.data:\n" +  builder.toString());

				// The validator never completes: whatever arrives within the timeouts is returned
				if (printerConnection.sendAndWaitForValidResponse(builder.toString().getBytes(), 10000, 1000, new ResponseValidator() {
					@Override
					public boolean isResponseComplete(byte[] response) {
						return false;
					}
				}) != null) {
					if (this.btpl!=null) this.btpl.onEndBtPrint(RESULT_CODE_OK);
					Logger.d("BtPrint.result: SUCCESS");
				}
				else {
					if (this.btpl!=null) this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_PRINT_ERROR);
					Logger.d("BtPrint.result: ERROR");
				}
			}
			catch (Exception e) {
				if (this.btpl!=null) {
					this.btpl.onErrorBtPrinterIsOff();
					this.btpl.onEndBtPrint(RESULT_CODE_BT_PRINTER_CONNECTION_ERROR);
				}
				Logger.e(e);
			}
			finally {
				if (printerConnection != null) {
					try {
						printerConnection.close();
					} catch (Exception ex) {
						// Connection is not in open state
					}
				}
			}

		} // If ZEBRA

	} // Chiude il run

	/**
	 * Decodes a local file, or fetches a URL on this thread, then scales the image to 480 dots
	 * wide. It writes the result as a BMP in the app files directory and downloads it to the
	 * printer under imageName over the open socket. A 1000×500 image gives a height of 480 / 2.0 =
	 * 240 dots, which is returned so the caller can advance y.
	 */
	private int uploadImageToTLC(BluetoothSocket socket, String imagePath, String imageName) throws ExecutionException, InterruptedException, IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap;
		// Any path containing "http:" or "https:" anywhere is treated as a URL. If decoding fails,
		// BitmapFactory returns null and the width read below throws into run's catch.
		if (!imagePath.contains("https:") && !imagePath.contains("http:")) {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		else {
			bitmap = BitmapFactory.decodeStream(new URL(imagePath).openConnection().getInputStream());
		}
		// Altezza scalata mantenendo le proporzioni sulla larghezza di stampa
		int height = Math.round(CPCL_IMAGE_PRINT_WIDTH / ((float) bitmap.getWidth() / bitmap.getHeight()));
		String bmpPath = context.getFilesDir() + "/" + imageName;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, CPCL_IMAGE_PRINT_WIDTH, height, false);
		new BitmapConvertor().convertBitmap(scaledBitmap, bmpPath);
		TSCBluetooth tsc = new TSCBluetooth();
		tsc.openport(socket);
		tsc.clearbuffer();
		Log.d("TSC", "Downloaded RES: " + tsc.downloadbmp(bmpPath, imageName));
		return height;
	}

	/**
	 * Decodes local files only, then stores the scaled bitmap on the printer under imageName and
	 * returns its height in dots. A 640×480 image gives 480 / 1.333 = 360. The unscaled source
	 * bitmap is recycled after storing.
	 */
	private int uploadImageToZebra(ZebraPrinter printer, String imagePath, String imageName) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Altezza scalata mantenendo le proporzioni sulla larghezza di stampa
		int height = Math.round(CPCL_IMAGE_PRINT_WIDTH / ((float) bitmap.getWidth() / bitmap.getHeight()));
		printer.storeImage(imageName, new ZebraImageAndroid(Bitmap.createScaledBitmap(bitmap, CPCL_IMAGE_PRINT_WIDTH, height, false)), -1, -1);
		bitmap.recycle();
		return height;
	}

	/**
	 * Calls the reflective handle. When it is null the log line is written, invoke then throws,
	 * and the catch returns false; any other failure also yields false.
	 */
	public boolean setPin(BluetoothDevice device, byte[] pin)
	{
		if (_setPin == null) Logger.d("BluetoothDevice.setPin() method not found.");

		try
		{
			return (Boolean) _setPin.invoke(device, (Object) pin);
		} catch (Exception ex)
		{
			Logger.e(ex);
		}

		return false;
	}

	/**
	 * Same pattern as setPin, using the setPasskey handle; it returns false whenever the handle is
	 * null or the call fails.
	 */
	public boolean setPasskey(BluetoothDevice device, int passkey)
	{
		if (_setPasskey == null) Logger.d("BluetoothDevice.setPasskey() method not found.");

		try
		{
			return (Boolean) _setPasskey.invoke(device, passkey);
		} catch (Exception ex)
		{
			Logger.e(ex);
		}

		return false;
	}

	/**
	 * Same pattern as setPin, using the setPairingConfirmation handle; it returns false on any
	 * failure.
	 */
	public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm)
	{
		if (_setPairingConfirmation == null) Logger.d("BluetoothDevice.setPairingConfirmation() method not found.");

		try
		{
			return (Boolean) _setPairingConfirmation.invoke(device, confirm);
		} catch (Exception ex)
		{
			Logger.e(ex);
		}

		return false;
	}

	/**
	 * Splits on newlines. Image lines are kept whole, and text lines longer than maxCharCount are
	 * cut into fixed-width chunks without regard for word boundaries. Each chunk is trimmed, so a
	 * chunk can become empty, which is why callers skip empty lines. Example: 100 characters at 47
	 * gives c = 2 and g = 6, so the chunks are 0–47, 47–94 and 94–100. A line of exactly 47 is
	 * kept as is.
	 */
	private ArrayList<String> getDataLines(String data, int maxCharCount) {
		ArrayList<String> lines = new ArrayList<String>();
		StringTokenizerUtils st = new StringTokenizerUtils(data, "\n");
		while (st.hasMoreElements()) {
			String line = st.nextString();
			int  lenght = line.length();

			// Se è un contenuto immagine lo stampo in una unica riga
			if ( containsImageFileName(line) ) {
				lines.add(line);
			}
			// Il contenuto è testo normale
			else {
				// La riga ha più caratteri del max
				if (lenght>maxCharCount) {
					int c = (lenght / maxCharCount);
					int g = (lenght % maxCharCount);

					for (int j=0; j<c; j++) {
						lines.add( line.substring(j*maxCharCount, ((j+1)*maxCharCount)).trim() );
					}

					if (g>0) lines.add( line.substring(c*maxCharCount).trim() );
				}
				else {
					lines.add( line );
				}
			} // Normal case
		} // While more elements
		return lines;
	} // getDataLines

	/**
	 * Watches the Intermec socket after the job is sent. Whichever comes first, a reply, the
	 * timeout or an exception, closes the streams and the socket. Only the first two notify the
	 * listener, so an exception leaves the caller without an end callback.
	 */
	private static class MonitoringResponse extends Thread {

		private MonitoringResponseListener mMrl;
		private InputStream mIs;
		private OutputStream mOs;
		private BluetoothSocket mSocket;
		private int mTimeOut;

		public MonitoringResponse(BluetoothSocket bts, InputStream is, OutputStream os, int timeout, MonitoringResponseListener mrl) {
			mSocket = bts;
			mIs = is;
			mOs = os;
			mTimeOut = timeout;
			mMrl = mrl;
		}

		@Override
		public void run() {
			boolean waiting = true;
			Logger.d("BtPrint.MonitoringResponse waiting response");
			long startTime = System.currentTimeMillis();
			while (waiting) {
				try {
					// available() only peeks, and the reply bytes are never read; their presence
					// alone counts as success.
					if (mIs.available() >= 1) {
						Logger.d("BtPrint.MonitoringResponse response done ");
						closeAll();
						mMrl.onResponse();
						waiting = false;
					} else {
						long now = System.currentTimeMillis();
						// The timeout is strict: elapsed time must exceed mTimeOut, and checks
						// happen only every 500 ms.
						if ((now - startTime) > mTimeOut) {
							Logger.d("BtPrint.MonitoringResponse timout");
							closeAll();
							waiting = false;
							mMrl.onTimeout();
						} else {
							Logger.d("BtPrint.MonitoringResponse waiting response");
							Thread.sleep( 500 );
						}
					}
				} catch (Exception e) {
					Logger.e(e);
					closeAll();
					waiting = false;
				}
			}

		} // Run

		/**
		 * closeAll is reached on every exit from the loop, so the socket is closed whether or not
		 * a response arrived.
		 */
		private void closeAll() {
			IOUtils.closeSilently(mIs);
			IOUtils.closeSilently(mOs);
			IOUtils.closeSilently(mSocket);
		}

	} // Monitoring

	/**
	 * Both callbacks run on the monitor thread after the socket has already been closed.
	 */
	private interface MonitoringResponseListener {
		public void onResponse();
		public void onTimeout();
	}

	/**
	 * Collapses every whitespace run, newlines included, into a single space after trimming, so
	 * "A\n  B " becomes "A B" and a multi-line subtitle becomes one line before wrapping. null
	 * becomes "".
	 */
	private String removeDoubleSpace(String str) {
		if (str!=null) {
			str = str.trim().replaceAll("\\s+", " ");
		}
		else str="";

		return str;
	}

	/**
	 * The match is case-sensitive and finds the extension anywhere after the first character:
	 * "x.pngfoo" matches, while ".png" at index 0 and "x.JPG" do not.
	 */
	private boolean containsImageFileName(String data) {
		if ( (data.indexOf(".jpg")>0) || (data.indexOf(".png")>0) || (data.indexOf(".bmp")>0) || (data.indexOf(".gif")>0) )
			return true;
		else
			return false;
	}

	/**
	 * For each TabGen it fetches the record and scans its values 1 to 20. From each value it takes
	 * the first <bc>…</bc> block and parses it as a JSON array of specs. Invalid JSON is logged
	 * and skipped. Any other error stops the scan, and the barcodes gathered so far are returned.
	 */
	private ArrayList<BarcodeSpecs> getBarcodesFromTgs(ArrayList<TabGen> tgs) {
		ArrayList<BarcodeSpecs> barcodes = new ArrayList<>();
		try {
			AExtDAOTabGen tabGenDao = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			for(TabGen tg : tgs) {
				for(int i=1; i <= 20; i++) {
					TabGen data = tabGenDao.getRecord(tg.getTabName(), tg.getKey());
					if (data!=null) {
						String dataValue = data.getCompleteVal(i);
						int start = dataValue.indexOf("<bc>");
						if (start >= 0) {
							int end = dataValue.indexOf("</bc>", start);
							if (end > start) {
								// start + 4 skips the four characters of "<bc>". Example:
								// "x<bc>[{…}]</bc>" yields "[{…}]".
								String tagContent = dataValue.substring(start + 4, end);

								try {
									Gson gson = new Gson();
									// The content must be a JSON array even for a single barcode;
									// a lone object fails to parse and lands in the catch below.
									BarcodeSpecs[] barcodeArray = gson.fromJson(tagContent, BarcodeSpecs[].class); // Deserializza come array di BarcodeSpecs
									for(BarcodeSpecs bs : barcodeArray) {
										barcodes.add( bs );
										Logger.d("BtPrint - getBarcodesFromTgs: "+bs);
									}
								}
								catch (Exception e) {
									Logger.d("BtPrint - getBarcodesFromTgs invalid json format: " + tagContent);
								}

							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		} // Generic errors

		return barcodes;
	}

}
