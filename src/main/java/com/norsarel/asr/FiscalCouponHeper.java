package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * 
 * <p>
 * Title: Singleton Fiscal printer helper.
 * </p>
 * <p>
 * Description: Provides a single access point to fiscal printer manipulation
 * </p>
 */
public class FiscalCouponHeper implements ErrorListener, StatusUpdateListener {

	/**
	 * 
	 * @param fiscalPrinterName
	 *            Fiscal printer entry on device_controler
	 * @param showStatusErrorMessages
	 *            Activate fiscal priner status change notifications on screen
	 * @return The fiscal printer instance
	 * @throws JposException
	 *             If an error ocurrs at jpos level (ie. device not available)
	 */
	public FiscalPrinter openFiscalPrinter(String fiscalPrinterName,
			boolean showStatusErrorMessages) throws JposException {
		// The flag is shared by all printers and set by each open call, not kept per printer.
		this.showStatusErrorMessages = showStatusErrorMessages;
		FiscalPrinter fiscalPrinter = null;
		fiscalPrinter = printers.get(fiscalPrinterName);
		// Printers are cached by name, so open and claim run only once for each name; a failed
		// open or claim throws and leaves nothing cached.
		if (fiscalPrinter == null) {
			fiscalPrinter = new FiscalPrinter();
			fiscalPrinter.open(fiscalPrinterName);
			fiscalPrinter.claim(1000);
			fiscalPrinter.addErrorListener(this);
			fiscalPrinter.addStatusUpdateListener(this);
			printers.put(fiscalPrinterName, fiscalPrinter);
		}
		return fiscalPrinter;
	}

	public void statusUpdateOccurred(StatusUpdateEvent arg0) {

		if (showStatusErrorMessages) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					RunTime.get().panel.clearLink("POCO PAPEL EN CUPONERA",
							Gui.SHOW_MESSAGE_LIMIT_SPLIT);
				}
			});
		}
	}

	public void errorOccurred(ErrorEvent e) {

		int errorCode = e.getErrorCode();
		int extErrorCode = e.getErrorCodeExtended();
		int response = -1;

		// Extended error code 15 is ignored without touching the error response.
		if (extErrorCode != 15) {
			RunTime runtime = RunTime.get();
			// While a modal dialog is already shown, no second message is raised and the operation
			// is retried.
			if (runtime.panel.panel.getModal() == null) {
				if (errorCode == JposConst.JPOS_E_OFFLINE) {
					response = RunTime.get().panel.showMessage(
							"CUPONERA FUERA DE LINEA REINTENTAR",
							2, false,
							Gui.SHOW_MESSAGE_LIMIT_SPLIT);
				} else if (errorCode == JposConst.JPOS_E_EXTENDED
						&& extErrorCode == FiscalPrinterConst.JPOS_EFPTR_REC_EMPTY) {
					response = RunTime.get().panel
							.showMessage("CUPONERA SIN PAPEL REINTENTAR",
									2, false,
									Gui.SHOW_MESSAGE_LIMIT_SPLIT);
				}
			} else {
				response = 2;
			}
			// retry the failed operation
			if (response == 2) {
				// Response 11 is returned to the device to ask it to retry the operation.
				e.setErrorResponse(11);
			}

		}
	}

	private Map<String, FiscalPrinter> printers = new HashMap<String, FiscalPrinter>();
	private boolean showStatusErrorMessages = false;
	private static FiscalCouponHeper instance = null;

	/**
	 * Lazy creation is unsynchronized; the first callers on several threads could build separate
	 * instances.
	 */
	public static FiscalCouponHeper getInstance() {
		if (instance == null)
			instance = new FiscalCouponHeper();
		return instance;
	}

}
