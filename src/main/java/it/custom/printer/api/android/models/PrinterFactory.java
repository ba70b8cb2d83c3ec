/*
 * Chooses and constructs the printer driver that matches a numeric model id, handing it the
 * connection. createPrinter tests the id against each candidate class's modelCodes array in a
 * fixed order through containsId. It builds the first class whose array holds the id, logs that
 * printer's name and returns it. It returns null both when no array holds the id and when an
 * exception occurs during lookup or construction, so callers must check for null.
 */
package it.custom.printer.api.android.models;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.logging.Logger2;

public class PrinterFactory {

	/**
	 * The order of the checks matters: the first matching array wins, so an id listed by two
	 * classes always yields the earlier one. A new class must be placed ahead of any class whose
	 * codes overlap it.
	 */
	public static CustomPrinter createPrinter(int printerModelId,
			PrinterConnection connection) throws CustomException {
		// The try covers every containsId call, constructor and getPrinterName call. An exception
		// in any of them, including one from a null modelCodes array, is logged and ends in null
		// instead of propagating.
		try {
			// CustomMy3Printer is tested before CustomMyPrinter, so any shared code opens
			// CustomMy3Printer.
			if (containsId(printerModelId, CustomMy3Printer.modelCodes)) {
				final CustomPrinter printer = new CustomMy3Printer(printerModelId,
						connection);
				// getPrinterName runs only after the constructor returns. If it throws, the catch
				// below discards the built printer.
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			if (containsId(printerModelId, CustomMyPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomMyPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			if (containsId(printerModelId, KubeDriver.modelCodes)) {
				final CustomPrinter printer = new KubeDriver(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Vkp80Printer.modelCodes)) {
				final CustomPrinter printer = new Vkp80Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			// CustomTg2460hPrinter is tested before CustomTg2460hEjPrinter, so an id in both lists
			// resolves to the former.
			if (containsId(printerModelId, CustomTg2460hPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomTg2460hPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, CustomTg2460hEjPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomTg2460hEjPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, CustomTg2480hPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomTg2480hPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			// Tl60EjPrinter is checked much later, so any id shared with it resolves to
			// CustomTl60Printer here.
			if (containsId(printerModelId, CustomTl60Printer.modelCodes)) {
				final CustomPrinter printer = new CustomTl60Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, Tl80Printer.modelCodes)) {
				final CustomPrinter printer = new Tl80Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			// The four Kpm216h drivers are tried in the order Eth300, Eth200, 300, 200, and a
			// shared code goes to the first in that order.
			if (containsId(printerModelId, Kpm216hiiEth300Driver.modelCodes)) {
				final CustomPrinter printer = new Kpm216hiiEth300Driver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm216hiiEth200Driver.modelCodes)) {
				final CustomPrinter printer = new Kpm216hiiEth200Driver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm216h300Driver.modelCodes)) {
				final CustomPrinter printer = new Kpm216h300Driver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm216h200Driver.modelCodes)) {
				final CustomPrinter printer = new Kpm216h200Driver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			// K3Model precedes K3LotteryModel, so any shared code opens the K3Model driver.
			if (containsId(printerModelId, K3Model.modelCodes)) {
				final CustomPrinter printer = new K3Model(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, CustomQ1Q3Printer.modelCodes)) {
				final CustomPrinter printer = new CustomQ1Q3Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			// Reached only for ids missing from Vkp80Printer.modelCodes, since that list is tested
			// earlier.
			if (containsId(printerModelId, Vkp80IIIPrinter.modelCodes)) {
				final CustomPrinter printer = new Vkp80IIIPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, CustomSPrintPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomSPrintPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm302Tk302Model.modelCodes)) {
				final CustomPrinter printer = new Kpm302Tk302Model(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm180hTk180Model.modelCodes)) {
				final CustomPrinter printer = new Kpm180hTk180Model(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Vk80Printer.modelCodes)) {
				final CustomPrinter printer = new Vk80Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Kpm150hB202hModel.modelCodes)) {
				final CustomPrinter printer = new Kpm150hB202hModel(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, EcrTouchModel.modelCodes)) {
				final CustomPrinter printer = new EcrTouchModel(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, CustomPlus2Printer.modelCodes)) {
				final CustomPrinter printer = new CustomPlus2Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, CustomPlus4Printer.modelCodes)) {
				final CustomPrinter printer = new CustomPlus4Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, CustomTg02hPrinter.modelCodes)) {
				final CustomPrinter printer = new CustomTg02hPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, DOneModel.modelCodes)) {
				final CustomPrinter printer = new DOneModel(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Tl60EjPrinter.modelCodes)) {
				final CustomPrinter printer = new Tl60EjPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			// Reached only for ids not in KubeDriver.modelCodes, because that list is checked
			// first.
			if (containsId(printerModelId, KubeScannerDriver.modelCodes)) {
				final CustomPrinter printer = new KubeScannerDriver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			
			if (containsId(printerModelId, TpTcm60IIIPrinter.modelCodes)) {
				final CustomPrinter printer = new TpTcm60IIIPrinter(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, TpTcm112IIIPrinter.modelCodes)) {
				final CustomPrinter printer = new TpTcm112IIIPrinter(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, K80Model.modelCodes)) {
				final CustomPrinter printer = new K80Model(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, FusionModel.modelCodes)) {
				final CustomPrinter printer = new FusionModel(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Km216hcModel.modelCodes)) {
				final CustomPrinter printer = new Km216hcModel(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			// Follows Km216hcModel, so an id both lists contain picks Km216hcModel.
			if (containsId(printerModelId, Km216hc300Driver.modelCodes)) {
				final CustomPrinter printer = new Km216hc300Driver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, GlpFlexModel.modelCodes)) {
				final CustomPrinter printer = new GlpFlexModel(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			// Reached only if Vk80Printer.modelCodes lacks the id.
			if (containsId(printerModelId, Vk80300DpiPrinter.modelCodes)) {
				final CustomPrinter printer = new Vk80300DpiPrinter(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, FlexTtModel.modelCodes)) {
				final CustomPrinter printer = new FlexTtModel(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, K3LotteryModel.modelCodes)) {
				final CustomPrinter printer = new K3LotteryModel(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, GeniusModel.modelCodes)) {
				final CustomPrinter printer = new GeniusModel(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, Modus3Printer.modelCodes)) {
				final CustomPrinter printer = new Modus3Printer(printerModelId,
						connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}

			if (containsId(printerModelId, CustomP3Printer.modelCodes)) {
				final CustomPrinter printer = new CustomP3Printer(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
			// Last candidate; an id that matches nothing leaves the try and reaches the
			// not-recognized log.
			if (containsId(printerModelId, MpRangerDriver.modelCodes)) {
				final CustomPrinter printer = new MpRangerDriver(
						printerModelId, connection);
				Logger2.info(printer.getPrinterName());
				return printer;
			}
		} catch (Exception e) {
			// Only the message is logged. Callers get the same null as for an unknown id and can
			// tell the two cases apart only from the log.
			Logger2.error("Open Device Error: " + e.getMessage());
			return null;
		}

		Logger2.info("Printer not Recognized or Supported");
		return null;
	}

	/**
	 * Scans the array and returns true at the first equal element. An empty array gives false, and
	 * a null one throws NullPointerException.
	 */
	static boolean containsId(int id, int[] modelCodes) {
		for (int i = 0; i < modelCodes.length; i++) {
			if (modelCodes[i] == id)
				return true;
		}
		return false;
	}

}
