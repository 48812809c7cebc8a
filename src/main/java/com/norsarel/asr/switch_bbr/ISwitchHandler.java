package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.MedioPago;
import cl.bbr.payment.Pago;
import cl.bbr.swt.core.SwitchClient;
import cl.bbr.swt.core.SwitchException;

import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * Batch handling of the switch operations. Its members are static, so the calls through
 * SwitchPago.handler work while no handler object is set. beginBatch opens a batch: the switch
 * operations approved after it are confirmed when the sale is committed or reversed when it is
 * cancelled; the (Pago) forms do the same for the payment media of a Pago.
 */
public class ISwitchHandler {

	/**
	 * Static, so one flag is shared by the whole POS.
	 */
	private static boolean cancelEnvioDineroRIA = false;

	public static void beginBatch() {
		SwitchClient.iniciarLote();
	}

	/**
	 * A failure to close the batch is only logged; the caller is not told.
	 */
	public static void confirmBatch() {
		try {
			SwitchClient.cerrarLote(true);
		} catch (SwitchException e) {
			Log.stackTrace(Level.ERROR, ISwitchHandler.class, e);
		}
	}

	public static void cancelBatch() {
		try {
			SwitchClient.cerrarLote(false);
		} catch (SwitchException e) {
			Log.stackTrace(Level.ERROR, ISwitchHandler.class, e);
		}
	}

	/** Confirms the authorized media of pago (none when null) and the open batch. */
	public static void confirmBatch(Pago pago) {
		// A failure in confirmar is logged, and the batch is still confirmed.
		try {
			if (pago != null)
				pago.confirmar();
		} catch (SwitchException e) {
			Log.stackTrace(Level.ERROR, ISwitchHandler.class, e);
		}
		confirmBatch();
	}

	/** Reverses the authorized media of pago (none when null). */
	public static void cancelBatch(Pago pago) {
		// Unlike confirmBatch(Pago), this leaves the open batch as it is.
		try {
			if (pago != null)
				pago.reversar();
		} catch (SwitchException e) {
			Log.stackTrace(Level.ERROR, ISwitchHandler.class, e);
		}
	}

	/**
	 * medioPago must not be null.
	 */
	public static void authorized(MedioPago medioPago) {
		Log.group(ISwitchHandler.class).info("Medio de pago autorizado: " + medioPago.getClass().getSimpleName() + " "
				+ medioPago.stringValue("numeroUnico"));
	}

	public static void tenderCreated(MedioPago medioPago, String rut) {
		Log.group(ISwitchHandler.class).info("Medio de pago creado: " + medioPago.getClass().getSimpleName() + " rut " + rut);
	}

	public static boolean isCancelEnvioDineroRIA() {
		return cancelEnvioDineroRIA;
	}

	public static void setCancelEnvioDineroRIA(boolean cancel) {
		cancelEnvioDineroRIA = cancel;
	}
}
