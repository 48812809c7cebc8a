/*
 * Runs a point-of-sale bill-payment ("Pago Facil") flow against a gateway. The operator picks menu
 * options to add invoices by barcode, remove them, totalize or cancel, and each step builds a
 * gateway XML transaction with GwMessages, sends it through one shared Connection, and parses the
 * reply. The lote is opened on the first added invoice, which stores idSession for every later
 * request; totalizar stores nroLote and amount; AUTHORIZE_TRANSACTION closes the lote through
 * authoService, with cerrar-lote as the approval call and reversa-lote as the reversal call.
 * configure must run before the INIT_POS event, which copies host, port and timeout into the
 * connection and schedules a daily end-of-day message.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionPagoFacil extends ActionStub implements IEventAction, IEventListener, Serializable {
	/**
	 * One invoice accepted by the gateway. Amounts are integers printed with two decimals through
	 * FmtIo.editDec. codBarras keeps the barcode that was sent, so a later removal can send it
	 * again.
	 */
	class Factura {
		public long orden;
		public String codBarras;
		public String descripcion;
		public long importe;
	}

	/**
	 * Timer task for the daily end-of-day message. It runs on the Timer thread, reads
	 * RunTime.get() there, and uses the same Connection as the register flow. The message is sent
	 * only when authoService has nothing pending under C_NAME. Exceptions are logged instead of
	 * thrown, because an uncaught exception would cancel the java.util.Timer and stop later runs.
	 */
	class EOD extends TimerTask {
		@Override
		public void run() {
			RunTime runtime = RunTime.get();
			if (!runtime.authoService.hasAnyPending(C_NAME)) {
				try {
					GwMessages gw = new GwMessages();
					com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "fin-de-dia",
							"pago-facil");
					trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
					trx.getPagoFacil().setFinDeDia(gw.getFactory().createTransactionTypePagoFacilTypeFinDeDiaType());
					trx.getPagoFacil().getFinDeDia().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
					trx.getPagoFacil().getFinDeDia().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
					trx.getPagoFacil().getFinDeDia().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
					send(trx);
				} catch (Exception e) {
					Log.stackTrace(Level.ERROR, getClass(), e);
				}
			}
		}
	}

	/**
	 * Wrapper around a lazily built SimpleTcpProtocol. The socket field is transient, so a
	 * serialized copy holds only host, port, timeout and the last reply. MethodConnection.Method
	 * targets this object by reflection, under the names "send" and "sendReversal", so renaming
	 * either method breaks authorization.
	 */
	class Connection implements Serializable {
		private String host;
		private int port;
		private String transaction;
		private int timeout = 10000;
		private transient SimpleTcpProtocol connection = null;

		public Connection() {
		}

		/**
		 * Returns the raw reply text. The protocol object is created on the first call only, and
		 * it reconnects whenever it is not connected, so this also works after close().
		 */
		public String send(String xml) {
			// Cleared first, so that if the send below throws, getReturnObject reports null and
			// not an earlier reply.
			transaction = null;
			if (connection == null) {
				Map<String, String> options = new HashMap<>();
				options.put("use-caracter-ending", "true");
				connection = new SimpleTcpProtocol();
				connection.create("PagoFacil", options, "utf-8", timeout);
			}
			if (!connection.isConnected()) {
				connection.connect(host, port);
			}
			transaction = connection.send(xml);
			return transaction;
		}

		/**
		 * Sends the same way as send, then closes the socket, so the next request opens a new
		 * connection.
		 */
		public String sendReversal(String xml) {
			transaction = send(xml);
			Log.group(getClass()).info("SendReversal: " + timeout +
					RunTime.get().authoService.hasAnyPending("Gateway-PagoFacil"));
			close();
			return transaction;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		/**
		 * Reply to the most recent send or sendReversal call. onEvent reads it after authorize,
		 * because authorize returns only a boolean.
		 */
		public String getReturnObject() {
			return transaction;
		}

		/**
		 * Closes only a live socket. The protocol object is kept, so the next send reconnects it
		 * instead of creating a new one.
		 */
		public void close() {
			if (connection != null && connection.isConnected()) {
				connection.close();
			}
		}
	}

	/**
	 * Key used with authoService for start, authorize, approve and close, and for the pending
	 * check in EOD.
	 */
	private static final String C_NAME = "Gateway-PagoFacil";
	private static final int NO_ERROR = 0;
	/**
	 * 24 h in milliseconds, 86,400,000, which still fits in int arithmetic.
	 */
	private static final long ONCE_PER_DAY = 1000 * 60 * 60 * 24;
	private static final String DT_NRO_LOTE = "NROLOT";
	/**
	 * Barcode sent when the operator accepts entry without a barcode.
	 */
	private static final String DEFAULT_CB = "98989898989893";
	/**
	 * The config fields are filled by configure(); the defaults shown apply when an element is
	 * absent.
	 */
	private int configDataEntry = 0;
	private int configDataEntryLote = 0;
	private String configSubCode = "55";
	private String configSubCodeAnulacion = "55";
	private int configOperationMenu = 0;
	private int configOperationMenuAnulacion = 0;
	private String configAuthorizingMessage = "AUTORIZANDO";
	private String configHost = "127.0.0.1";
	private int configPort = 9006;
	private String configEODTime = "24:00";
	private int configTimeout = 10000;
	/**
	 * Response codes, stored as strings, whose messages showMessage displays.
	 */
	private List<String> configErrorList = new ArrayList<String>();
	/**
	 * Threshold for the prompt after a finished sale; 0 turns it off.
	 */
	private long configConditionalSaleAmount = 0;
	private int configConditionalSaleKey = 0;
	private String configConditionalSaleMessage = "";
	/**
	 * Maximum invoices per lote; 0 or less means no limit.
	 */
	private int configCantidadFacturas = 0;
	private String configCantidadFacturasErrorMessage = null;

	/**
	 * Barcode from the last successful askCodigoBarra, read by buildMenu when it records an
	 * invoice.
	 */
	private String codigoBarra = null;
	/**
	 * Set once the misc transaction has started; onEvent handles the lote events only while it is
	 * true.
	 */
	private boolean started = false;
	/**
	 * True after inicio-lote succeeded; agregarFactura retries the lote opening while it is false.
	 */
	private boolean loteInit = false;
	/**
	 * Lote number from an agregar-factura reply or from totalizar. BEGIN_TRANSACTION resets it,
	 * but init() does not, so action1 can still reverse it.
	 */
	private long nroLote;
	/**
	 * Session id returned by inicio-lote and sent in every later lote request.
	 */
	private String idSession = null;

	/**
	 * Register amount that totalizar confirmed; action1 uses it to post the negative void.
	 */
	private long amount = 0;
	private Connection connection = new Connection();
	/**
	 * Transient, so a deserialized instance would have this list as null.
	 */
	private transient List<Factura> facturas = new ArrayList<Factura>();

	public ActionPagoFacil() {
	}

	/**
	 * Main operator loop. It repeats the option menu until a totalize or a cancel sets end, or
	 * until the menu is dismissed while no misc transaction is open. Menu keys 1 to 5 map to the
	 * switch cases.
	 */
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		String[] opciones = { "Agregar Factura", "Agregar Factura (doble CB)", "Eliminar Factura", "Totalizar",
				"Cancelar Trx" };
		String[] orden = { "1", "2", "3", "4", "5" };
		DataEntryMenuInput optMenu = DataEntryUtils.createMenuInput("SELECCIONE OPCION", "SELECCIONE OPCION", null,
				opciones, orden);
		boolean end = false;
		do {
			if (optMenu.execute()) {
				// The menu result has the form "key|...", so the first field is the chosen key.
				// Integer.parseInt throws on non-numeric text.
				String action = optMenu.getResult().split("\\|")[0];
				switch (Integer.parseInt(action)) {
					case 1:
						// With configCantidadFacturas 3 and three invoices held, the operator gets
						// configCantidadFacturasErrorMessage instead of a fourth add.
						if (configCantidadFacturas <= 0 || facturas.size() < configCantidadFacturas) {
							// The only non-ok result comes from a misc transaction that failed to
							// start. It ends the loop and is returned to the caller.
							ErrorCode ret = agregarFactura(runtime, false);
							if (!ret.isOk())
								return ret;
						} else {
							runtime.panel.clearLink(configCantidadFacturasErrorMessage, 1);
						}
						break;
					case 2:
						if (configCantidadFacturas <= 0 || facturas.size() < configCantidadFacturas) {
							ErrorCode ret = agregarFacturaDobleCB(runtime);
							if (!ret.isOk())
								return ret;
						} else {
							runtime.panel.clearLink(configCantidadFacturasErrorMessage, 1);
						}
						break;
					case 3:
						eliminarFactura(runtime);
						break;
					case 4:
						// Totalizing needs at least one invoice. On success the event goes to its
						// alternate path. On failure every invoice is removed, the lote is
						// cancelled, the register transaction is cancelled and the event goes to
						// next.
						if (facturas.size() > 0) {
							boolean result = totalizar(runtime);
							if (result) {
								event.setGotoAlter();
							} else {
								cancelarTrx(runtime);
								event.setGotoNext();
								runtime.transaction.cancelTransaction();
							}
							end = true;
						} else {
							runtime.panel.clearLink("NO SE PUEDE TOTALIZAR", 1);
						}
						break;
					case 5:
						// Cancelling is allowed only while a misc transaction is open. The
						// register transaction is cancelled whatever cancelarTrx returns.
						if (runtime.transaction.isMiscTransaccion()) {
							cancelarTrx(runtime);
							end = true;
							runtime.transaction.cancelTransaction();
							Log.group(this.getClass()).info("CANCEL PF TRANSACTION");
						} else {
							runtime.panel.clearLink("NO SE PUEDE CANCELAR", 1);
						}
						// Runs in both branches, so lote state is reset and the socket closed even
						// when the cancel was refused.
						init();
						break;
					case 6:
						// After supervisor approval, reverses the current lote with an empty
						// session id. nroLote and idSession are cleared whether or not the
						// reversal succeeded.
						if (nroLote != 0) {
							if (!Signs.supervisorAuthorization("CheckerSession", "AUTORIZAR REVERSA", 0).isAnyError()) {
								com.norsarel.asr.xml.gateway.Transaction trx = sendReversarLote("", String.valueOf(nroLote));
								if (trx != null) {
									com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.ReversarLoteResponseType t = trx
											.getPagoFacil().getReversarLoteResponse();
									if (t != null && t.getResponseCode() != 0) {
										runtime.panel.clearLink(t.getResponseMessage(), 1);
									} else {
										runtime.panel.clearLink("REVERSA REALIZA CON EXITO", 1);
									}
								}
								nroLote = 0;
								idSession = null;
							}
						} else {
							runtime.panel.clearLink("NUMERO DE LOTE INVALIDO", 1);
						}
						break;
					default:
						break;
				}
			} else {
				// A dismissed menu leaves with ok only when no misc transaction is open. Otherwise
				// the loop shows the menu again, so invoices in progress cannot be left behind.
				if (!runtime.transaction.isMiscTransaccion()) {
					return ErrorCode.ok();
				} else if (runtime.transaction.isMiscTransaccion()) {
					runtime.panel.clearLink("SE DEBE CANCELAR LA TX O AGREGA FACTURAS", 1);
				}
			}
		} while (!end);

		return ErrorCode.ok();
	}

	/**
	 * Reverses a lote and records it as a void. If the lote data entry exists, the operator types
	 * the lote number; otherwise the nroLote field from the last totalize is used. A successful
	 * reply starts a void misc transaction, records the lote number, writes the negative cash
	 * amount, voids it in the registry and closes the transaction with the negative amount.
	 */
	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configDataEntryLote);

		if (dataEntry != null) {
			IDataEntryReceptor dataEntryReceptor = dataEntry.execute();

			if (dataEntryReceptor != null) {
				// This local shadows the nroLote field, which this branch leaves unchanged. The
				// lote number is stored as a String here but as a Long in the other branch.
				String nroLote = dataEntryReceptor.getDataEntry(DT_NRO_LOTE);

				// An empty session id is sent. A lote text that is not a number makes
				// sendReversarLote return null, and nothing is shown.
				com.norsarel.asr.xml.gateway.Transaction trx = sendReversarLote("", nroLote);
				if (trx != null) {
					com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.ReversarLoteResponseType t = trx
							.getPagoFacil().getReversarLoteResponse();
					// A reply without a reversar-lote section takes the success path.
					if (t != null && t.getResponseCode() != 0) {
						runtime.panel.clearLink(t.getResponseMessage(), 1);
					} else {
						// Captured before amount is reset. For example, amount 15000 posts
						// writeEffectivo(-15000) and closeMiscTransaction(-15000).
						long amountAux = amount;
						runtime.transaction.startMiscVoidTransaction(configOperationMenuAnulacion, configSubCodeAnulacion);
						runtime.transaction.addDataEntryValue(new InputResult(DT_NRO_LOTE, nroLote));
						runtime.panel.clearLink("REVERSA REALIZA CON EXITO", 1);
						runtime.dataCollect.writeEffectivo(-amountAux);
						runtime.registry.voidEffective(amount);
						runtime.transaction.closeMiscTransaction(-amountAux);
						amount = 0;
					}
				}
			}
		} else if (nroLote != 0) {
			com.norsarel.asr.xml.gateway.Transaction trx = sendReversarLote("", String.valueOf(nroLote));
			if (trx != null) {
				com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.ReversarLoteResponseType t = trx
						.getPagoFacil().getReversarLoteResponse();
				if (t != null && t.getResponseCode() != 0) {
					runtime.panel.clearLink(t.getResponseMessage(), 1);
				} else {
					long nroLoteAux = nroLote;
					long amountAux = amount;
					runtime.transaction.startMiscVoidTransaction(configOperationMenuAnulacion, configSubCodeAnulacion);
					runtime.transaction.addDataEntryValue(new InputResult(DT_NRO_LOTE, Long.valueOf(nroLoteAux)));
					runtime.panel.clearLink("REVERSA REALIZA CON EXITO", 1);
					runtime.dataCollect.writeEffectivo(-amountAux);
					runtime.registry.voidEffective(amount);
					runtime.transaction.closeMiscTransaction(-amountAux);
					nroLote = 0;
					amount = 0;
				}
			}
		} else {
			runtime.panel.clearLink("NUMERO DE LOTE INVALIDO", 1);
		}

		return ErrorCode.ok();
	}

	/**
	 * Dispatches register events. The lote events inside `started` apply only after the first
	 * invoice opened a misc transaction. INIT_POS has to follow configure, because it copies the
	 * current config values into the connection.
	 */
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (event == ActionEvent.INIT_POS) {
			connection.setHost(configHost);
			connection.setPort(configPort);
			connection.setTimeout(configTimeout);
			scheduleEOD();
		}

		if (event == ActionEvent.BEGIN_TRANSACTION) {
			nroLote = 0;
			amount = 0;
		}
		if (started) {
			if (event == ActionEvent.REVERT_TENDER_TOTAL) {
				// Marks the register transaction as canceling and drops all lote state.
				Struc.tra.canceling = true;
				init();
			}

			if (event == ActionEvent.AUTHORIZE_TRANSACTION) {
				// Stores the lote number on the transaction before authorization, replacing any
				// earlier value.
				runtime.transaction.replaceDataEntryValue(new InputResult(DT_NRO_LOTE, String.valueOf(nroLote)));

				boolean result = runtime.authoService.startTransaction(C_NAME);
				if (!result)
					return SimpleEventResponse.failed(ErrorCode.authorizationFailed());

				// Both requests are serialized now, with the current idSession, nroLote and
				// register total. authorize gets Method descriptors that call connection.send or
				// connection.sendReversal with these strings. If building fails, a null string is
				// passed.
				String reverse = createReversarLote();
				String aprove = createCerrarLote();
				boolean rta = runtime.authoService.authorize(runtime, C_NAME, createReversal(reverse),
						createReversal(reverse), createApproval(aprove), configAuthorizingMessage);
				// Holds whatever the last Connection call returned, whether from send or from
				// sendReversal.
				String resp = connection.getReturnObject();

				// A cerrar-lote reply with a nonzero code shows the message and fails. A zero code
				// approves and prints the vouchers. A reply without a cerrar-lote section is
				// neither approved nor failed here.
				if (rta && resp != null && resp.length() > 0) {
					GwMessages trx = new GwMessages();
					com.norsarel.asr.xml.gateway.Transaction response = (com.norsarel.asr.xml.gateway.Transaction) trx.create(resp);
					com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.CerrarLoteResponseType cerrarLoteResponse = response
							.getPagoFacil().getCerrarLoteResponse();
					if (cerrarLoteResponse != null) {
						if (cerrarLoteResponse
								.getResponseCode() != 0) {
							showMessage(runtime, cerrarLoteResponse.getResponseCode(),
									cerrarLoteResponse.getResponseMessage());
							return SimpleEventResponse.failed(ErrorCode.authorizationFailed());
						}
						runtime.authoService.approve(C_NAME);
						printFacturasVoucher(runtime, response.getPagoFacil().getCerrarLoteResponse());
					}
				}
				// The checks run in this order: a missing reply fails even when authorize returned
				// true, and a false authorize result shows the pending-transactions message.
				if (resp == null) {
					return SimpleEventResponse.failed(ErrorCode.authorizationFailed());
				}
				if (!rta) {
					runtime.panel.clearLink("TRANSACCIONES PENDIENTES", 1);
					return SimpleEventResponse.failed(ErrorCode.authorizationFailed());
				}
			}

			// Cancelling voids any approved authorization before closing it; the nearly committed
			// case only closes it.
			if (event == ActionEvent.CANCEL_TRANSACTION) {
				runtime.authoService.anularApproved(C_NAME, true);
				runtime.authoService.closeTransaction(C_NAME);
			}

			if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
				runtime.authoService.closeTransaction(C_NAME);
			}

			if (event == ActionEvent.TRX_CLEAR) {
				init();
			}
		}

		// Prompt after a finished sale. For example, with threshold 50000 and a sale of 60000 not
		// being cancelled, the message is shown, and a return of 2 sends configConditionalSaleKey.
		if (event == ActionEvent.FINALIZED_TRANSACTION
				&& configConditionalSaleAmount > 0
				&& runtime.transaction.isAnySaleTransaction()
				&& !runtime.transaction.canceling
				&& runtime.transaction.getAmt() >= configConditionalSaleAmount) {
			int rta = runtime.panel.showMessage(configConditionalSaleMessage, 3, false);
			if (rta == 2)
				runtime.sendKey(configConditionalSaleKey);
		}

		return SimpleEventResponse.ok();
	}

	/**
	 * Shows the gateway message only when its code is in configErrorList or equals 120; other
	 * codes are not displayed. A null message is replaced by a generic text.
	 */
	private void showMessage(RunTime runtime, long code, String message) {
		String msg = (message != null) ? message : "ERROR PAGO FACIL";
		if (configErrorList.contains(String.valueOf(code))) {
			runtime.panel.clearLink(msg, 1);
		} else if (code == 120) {
			runtime.panel.clearLink(msg, 1);
		}
	}

	/**
	 * Applies one config element. The first eight names are matched ignoring case, and each must
	 * match the whole name, so "DataEntry" does not catch "DataEntryLote". The rest are
	 * case-sensitive. Any name starting with "ErrorConfigList" adds another code. Numeric values
	 * throw NumberFormatException on bad text, and unknown names are ignored.
	 */
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equalsIgnoreCase("DataEntry")) {
			configDataEntry = Integer.parseInt(elementValue);
		} else if (name.equalsIgnoreCase("OperationMenu")) {
			configOperationMenu = Integer.parseInt(elementValue);
		} else if (name.equalsIgnoreCase("MiscSubCode")) {
			configSubCode = elementValue;
		} else if (name.equalsIgnoreCase("AuthorizingMessage")) {
			configAuthorizingMessage = elementValue;
		} else if (name.equalsIgnoreCase("Host")) {
			configHost = elementValue;
		} else if (name.equalsIgnoreCase("Port")) {
			configPort = Integer.parseInt(elementValue);
		} else if (name.equalsIgnoreCase("EODTime")) {
			configEODTime = elementValue;
		} else if (name.equalsIgnoreCase("Timeout")) {
			configTimeout = Integer.parseInt(elementValue);
		} else if (name.equals("DataEntryLote")) {
			configDataEntryLote = Integer.parseInt(elementValue);
		} else if (name.equals("SubCodeAnulacion")) {
			configSubCodeAnulacion = elementValue;
		} else if (name.equals("OperationMenuAnulacion")) {
			configOperationMenuAnulacion = Integer.parseInt(elementValue);
		} else if (name.startsWith("ErrorConfigList")) {
			configErrorList.add(elementValue);
		} else if (name.equals("ConditionalSaleAmount")) {
			configConditionalSaleAmount = Long.parseLong(elementValue);
		} else if (name.equals("ConditionalSaleKey")) {
			configConditionalSaleKey = Integer.parseInt(elementValue);
		} else if (name.equals("ConditionalSaleMessage")) {
			configConditionalSaleMessage = elementValue;
		} else if (name.equals("CantidadFacturas")) {
			configCantidadFacturas = Integer.parseInt(elementValue);
		} else if (name.equals("CantidadFacturasErrorMessage")) {
			configCantidadFacturasErrorMessage = elementValue;
		}
	}

	/**
	 * Resets the state of one lote and closes the socket; nroLote and amount are kept.
	 */
	private void init() {
		codigoBarra = null;
		started = false;
		loteInit = false;
		idSession = null;
		facturas.clear();
		connection.close();
	}

	/**
	 * Builds today's date at the configured hour and minute and starts a fixed-rate daily Timer.
	 * For example, "22:30" at 10:00 first runs today at 22:30. A time already past today runs at
	 * once. Unparseable text falls back to hour 24, which GregorianCalendar rolls over to midnight
	 * of the next day. Each call starts a new Timer thread.
	 */
	private void scheduleEOD() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = sdf.parse(configEODTime);
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			Calendar cal = new GregorianCalendar();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			cal = new GregorianCalendar(year, month, day, hour, min);
			date = cal.getTime();
		} catch (ParseException e) {
			Calendar cal = new GregorianCalendar();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			cal = new GregorianCalendar(year, month, day, 24, 0);
			date = cal.getTime();
		}

		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new EOD(), date, ONCE_PER_DAY);
	}

	private ErrorCode agregarFacturaDobleCB(RunTime runtime) {
		return agregarFactura(runtime, true);
	}

	/**
	 * Reads a barcode, then opens the lote on the first invoice (inicio-lote, then the misc
	 * transaction). If inicio-lote fails, loteInit stays false and the next add tries again. If
	 * the misc transaction throws, loteInit stays true while started stays false. The gateway
	 * reply goes to buildMenu, which may run further prompts. The method returns ok even when the
	 * lote did not open.
	 */
	private ErrorCode agregarFactura(RunTime runtime, boolean askDCB) {
		if (askCodigoBarra(runtime, askDCB)) {
			if (!loteInit) {
				loteInit = sendIniciarLote();
				if (loteInit) {
					try {
						runtime.transaction.startMiscTransaction(configOperationMenu, configSubCode, false, false);
						started = true;
					} catch (Exception e) {
						runtime.panel.clearLink("ERROR INICIANDO TX", 1);
						return ErrorCode.unavailable();
					}
				} else {
					runtime.panel.clearLink("ERROR INICIANDO LOTE PF", 1);
				}
			}
			if (loteInit) {
				com.norsarel.asr.xml.gateway.Transaction trx = sendAgregarFactura(codigoBarra);
				buildMenu(runtime, trx);
			}
		}
		return ErrorCode.ok();
	}

	/**
	 * The menu keys are zero-based list indexes, and sendElminarFactura sends them one-based. For
	 * example, removing the second invoice of 3000 sends orden "2" and moves the total from 10000
	 * to 7000.
	 */
	private void eliminarFactura(RunTime runtime) {
		String listTxt[] = new String[facturas.size()];
		String listOrd[] = new String[facturas.size()];

		int idx = 0;
		for (Factura f : facturas) {
			listOrd[idx] = String.valueOf(idx);
			listTxt[idx] = f.descripcion + " - $" + FmtIo.editDec(f.importe, 2);
			idx++;
		}

		DataEntryMenuInput optMenu = DataEntryUtils.createMenuInput("SELECCIONE FACTURA", "SELECCIONE FACTURA", null,
				listTxt, listOrd);

		if (optMenu.execute()) {
			String orden = optMenu.getResult().split("\\|")[0];
			Factura fact = facturas.get(Integer.valueOf(orden));
			com.norsarel.asr.xml.gateway.Transaction trx = sendElminarFactura(fact.codBarras, orden);
			// sendElminarFactura already displays gateway error messages and returns null for
			// them, so a null here also shows the generic text.
			if (trx != null && trx.getPagoFacil().getEliminarFacturaResponse().getResponseCode() == NO_ERROR) {
				long amt = runtime.transaction.getAmt() - fact.importe;
				runtime.printJournal(fact.descripcion + " - $" + FmtIo.editDec(-fact.importe, 2));
				runtime.transaction.total(amt);
				facturas.remove(fact);
			} else {
				runtime.panel.clearLink((trx != null) ? trx.getPagoFacil().getEliminarFacturaResponse().getResponseMessage()
						: "ERROR ELIMINANDO FACTURA", 1);
			}
		}
	}

	/**
	 * Succeeds only when the code is 0 and the gateway importe equals the register amount. For
	 * example, gateway 12500 against register 12000 shows "DIFERENCIAS EN TOTALES" and returns
	 * false. On success it stores amount and nroLote for authorization and reversal.
	 */
	private boolean totalizar(RunTime runtime) {
		com.norsarel.asr.xml.gateway.Transaction trx = sendTotalizar();

		if (trx == null)
			return false;
		else if (trx.getPagoFacil().getTotalizarLoteReponse().getResponseCode() != NO_ERROR) {
			runtime.panel.clearLink(trx.getPagoFacil().getTotalizarLoteReponse().getResponseMessage(), 1);
			return false;
		} else if (trx.getPagoFacil().getTotalizarLoteReponse().getImporte().longValue() != runtime.transaction.getAmt()) {
			runtime.panel.clearLink("DIFERENCIAS EN TOTALES", 1);
			return false;
		}

		this.amount = runtime.transaction.getAmt();
		this.nroLote = trx.getPagoFacil().getTotalizarLoteReponse().getNroLote().longValue();
		return true;
	}

	/**
	 * Removes invoices one by one and stops at the first failure. Each removal shifts the rest of
	 * the lote down, so every invoice is sent at the first position (orden 0). The local list is
	 * cleared and the lote cancelled only if every removal succeeded. An empty list counts as all
	 * removed and still cancels the lote.
	 */
	private boolean cancelarTrx(RunTime runtime) {
		boolean allRemove = true;
		int orden = 0;

		for (Factura f : facturas) {
			com.norsarel.asr.xml.gateway.Transaction trx = sendElminarFactura(f.codBarras, String.valueOf(orden));
			if (trx == null || trx.getPagoFacil().getEliminarFacturaResponse().getResponseCode() != NO_ERROR) {
				allRemove = false;
				runtime.panel.clearLink((trx != null) ? trx.getPagoFacil().getEliminarFacturaResponse().getResponseMessage()
						: "ERROR ENVIANDO MENSAJE", 1);
				break;
			} else {
				allRemove = true;
			}
		}

		if (allRemove) {
			facturas.clear();
			// The cancel-lote result is not used; the return value reflects only the removals.
			sendCancelLote();
		}

		return allRemove;
	}

	/******
	 * Agregacion de Facturas
	 */
	private boolean buildMenu(RunTime runtime, com.norsarel.asr.xml.gateway.Transaction trx) {
		if (trx == null)
			return false;

		com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.AgregarFacturaResponseType resp = trx.getPagoFacil()
				.getAgregarFacturaResponse();

		com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.SolicitudImporteResponseType impResp = trx.getPagoFacil()
				.getSolicitudImporteResponse();
		com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.SolicitudOpcionResponseType optResp = trx.getPagoFacil()
				.getSolicitudOpcionResponse();

		if (resp != null) {
			if (resp.getResponseCode() == NO_ERROR) {
				runtime.printJournal(
						resp.getDescripcionServicio() + " - $" + FmtIo.editDec(resp.getImporte().longValue(), 2));
				// New total is the current total plus this invoice, for example 10000 + 2550 =
				// 12550. nroLote is updated only when the reply includes one.
				long amount = runtime.transaction.getTotal() + resp.getImporte().longValue();
				if (resp.getNroLote() != null) {
					this.nroLote = resp.getNroLote().longValue();
				}
				runtime.transaction.total(amount);
				Factura f = new Factura();
				f.importe = resp.getImporte().longValue();
				f.descripcion = resp.getDescripcionServicio();
				f.codBarras = codigoBarra;
				facturas.add(f);
			} else {
				if (resp.getResponseMessage() != null) {
					runtime.panel.clearLink(resp.getResponseMessage(), 1);
				} else {
					runtime.panel.clearLink("ERROR GENERAL PF", 1);
				}
			}
		} else if (optResp != null) {
			if (optResp.getResponseCode() == NO_ERROR) {
				String titulo = optResp.getTitulo();
				List options = optResp.getOpciones();

				// Options are listed with zero-based keys, and the chosen key is sent as the
				// option number. Dismissing the menu sends resultado "false" with an empty option.
				String listTxt[] = new String[options.size()];
				String listOrd[] = new String[options.size()];

				Iterator i = options.iterator();
				int idx = 0;
				while (i.hasNext()) {
					String option = (String) i.next();
					listTxt[idx] = option;
					listOrd[idx] = String.valueOf(idx);
					idx++;
				}

				DataEntryMenuInput optMenu = DataEntryUtils.createMenuInput(titulo, titulo, null, listTxt, listOrd);

				com.norsarel.asr.xml.gateway.Transaction newTrx = null;

				if (optMenu.execute()) {
					String orden = optMenu.getResult().split("\\|")[0];
					newTrx = sendSolicitudOpcion("", orden);
				} else {
					newTrx = sendSolicitudOpcion("false", "");
				}

				buildMenu(runtime, newTrx);

			} else {
				if (optResp.getResponseMessage() != null) {
					runtime.panel.clearLink(optResp.getResponseMessage(), 1);
				} else {
					runtime.panel.clearLink("ERROR GENERAL PF", 1);
				}
			}
		} else if (impResp != null) {
			if (impResp.getResponseCode() == NO_ERROR) {
				boolean solicitudId = impResp.isSolicitudId();
				int decimals = 2;
				// A reported digit count of 0 means a limit of 15 digits; amounts always use 2
				// decimals.
				int cantDigitos = impResp.getCantidadDigitos().intValue() == 0 ? 15 : impResp.getCantidadDigitos().intValue();

				BigInteger maxI = impResp.getImporteMax();
				BigInteger minI = impResp.getImporteMin();

				String montoMsg = "";
				// The range text appears only when both bounds are present; it then takes the
				// first text slot and the gateway message moves to the second.
				if (maxI != null && minI != null) {
					montoMsg = "Min:$" + FmtIo.editDec(minI.longValue(), 2) + " Max:$" + FmtIo.editDec(maxI.longValue(), 2);
				}

				DataEntryKeyInput data;
				// When the gateway asks for an id, a key entry is used instead of an amount entry.
				if (solicitudId) {
					data = DataEntryUtils.createKeyInput(impResp.getMensaje(), "", "", 1, cantDigitos);
				} else {
					String msg = impResp.getMensaje();
					if (montoMsg.length() > 0) {
						data = DataEntryUtils.createAmountInput(montoMsg, msg, "", cantDigitos, decimals);
					} else {
						data = DataEntryUtils.createAmountInput(msg, "", "", cantDigitos, decimals);
					}
				}

				// An empty result, from a cancelled or blank entry, is sent as resultado "false";
				// any input is sent as "true" with the text.
				String input = "";
				if (data.execute()) {
					input = data.getResult();
				}

				com.norsarel.asr.xml.gateway.Transaction newTrx = sendSolicitudImporte(input.length() == 0 ? "false" : "true",
						input);
				buildMenu(runtime, newTrx);
			} else {
				if (impResp.getResponseMessage() != null) {
					runtime.panel.clearLink(impResp.getResponseMessage(), 1);
				} else {
					runtime.panel.clearLink("ERROR GENERAL PF", 1);
				}
			}
		}

		return true;
	}

	/**
	 * Fills codigoBarra from the configured data entry. It is cleared first, so a failed read
	 * never reuses the previous code. In double mode two reads are joined, for example "123" +
	 * "456" becomes "123456", and a cancel at either read returns false without offering the
	 * default code. In single mode a cancelled read asks whether to go on without a barcode, and a
	 * return of 2 uses DEFAULT_CB.
	 */
	private boolean askCodigoBarra(RunTime runtime, boolean askDCB) {
		codigoBarra = null;
		DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configDataEntry);

		if (dataEntry != null) {
			Item item = Item.create();
			if (askDCB) {
				if (dataEntry.execute(item)) {
					String aux = item.getDataEntry("CODIGO");
					item = Item.create();
					if (dataEntry.execute(item)) {
						codigoBarra = aux + item.getDataEntry("CODIGO");
						return true;
					}
					return false;
				}
				return false;
			}
			if (dataEntry.execute(item)) {
				codigoBarra = item.getDataEntry("CODIGO");
				return true;
			}
			int rt = runtime.panel.showMessage("INGRESO SIN CODIGO DE BARRAS?", 3, true);
			if (rt == 2) {
				codigoBarra = DEFAULT_CB;
				return true;
			}
		} else
			runtime.panel.clearLink("ERROR DE CONFIGURACION", 1);

		return false;
	}

	/********
	 * Obtiener totales
	 ********/
	public com.norsarel.asr.xml.gateway.Transaction sendTotalizar() {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "totalizar-lote",
					"pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setTotalizarLote(gw.getFactory().createTransactionTypePagoFacilTypeTotalizarLoteType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getTotalizarLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getTotalizarLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getTotalizarLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getTotalizarLote().setIdSession(idSession);
			return send(trx);

		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return null;
		}
	}

	/************
	 * Eliminar Facturas
	 *************/
	private com.norsarel.asr.xml.gateway.Transaction sendElminarFactura(String codBarra, String orden) {
		try {
			if (codBarra == null)
				return null;
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "eliminar-factura",
					"pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setEliminarFactura(gw.getFactory().createTransactionTypePagoFacilTypeEliminarFacturaType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getEliminarFactura().setCodigoBarras(codBarra);
			trx.getPagoFacil().getEliminarFactura().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getEliminarFactura().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			// Date and time both come from one Date, so they describe the same instant.
			Date today = new Date();
			trx.getPagoFacil().getEliminarFactura().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getEliminarFactura().setHoraCobro(getHoraCobro(today));
			trx.getPagoFacil().getEliminarFactura().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getEliminarFactura().setIdSession(idSession);

			int ord = Integer.parseInt(orden) + 1;
			trx.getPagoFacil().getEliminarFactura().setOrden(String.valueOf(ord));

			com.norsarel.asr.xml.gateway.Transaction tx = send(trx);

			if (tx == null || tx.getPagoFacil().getEliminarFacturaResponse() == null
					|| tx.getPagoFacil().getEliminarFacturaResponse().getResponseCode() == NO_ERROR) {
				return tx;
			}

			String msg = tx.getPagoFacil().getEliminarFacturaResponse().getResponseMessage();
			if (msg != null && msg.length() > 0) {
				runtime.panel.clearLink(msg, 1);
				return null;
			} else {
				runtime.panel.clearLink("ERROR ELIMINANDO FACTURA", 1);
				return null;
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return null;
		}
	}

	/**
	 * Sends a single payment-method entry with fixed codes. Error codes are left to buildMenu,
	 * which reads the reply.
	 */
	private com.norsarel.asr.xml.gateway.Transaction sendAgregarFactura(String codBarra) {
		try {
			if (codBarra == null)
				return null;
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "agregar-factura",
					"pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setAgregarFactura(gw.getFactory().createTransactionTypePagoFacilTypeAgregarFacturaType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getAgregarFactura().setCodigoBarras(codBarra);
			trx.getPagoFacil().getAgregarFactura().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getAgregarFactura().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			Date today = new Date();
			trx.getPagoFacil().getAgregarFactura().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getAgregarFactura().setHoraCobro(getHoraCobro(today));
			trx.getPagoFacil().getAgregarFactura().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getAgregarFactura().setIdSession(idSession);

			com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.AgregarFacturaType.ListaMedioPagoType p = gw.factory
					.createTransactionTypePagoFacilTypeAgregarFacturaTypeListaMedioPagoType();

			p.setMedioPago("E01");
			p.setMoneda("PES");
			List listaMedioPago = trx.getPagoFacil().getAgregarFactura().getListaMedioPago();
			listaMedioPago.add(p);

			return send(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	/**
	 * A null orden returns null without sending; an empty orden is sent together with resultado
	 * "false".
	 */
	private com.norsarel.asr.xml.gateway.Transaction sendSolicitudOpcion(String resultado, String orden) {
		try {
			if (orden == null)
				return null;
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "solicitud-opcion",
					"pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setSolicitudOpcion(gw.getFactory().createTransactionTypePagoFacilTypeSolicitudOpcionType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getSolicitudOpcion().setNroOpcion(orden);
			trx.getPagoFacil().getSolicitudOpcion().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getSolicitudOpcion().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getSolicitudOpcion().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getSolicitudOpcion().setIdSession(idSession);

			trx.getPagoFacil().getSolicitudOpcion().setResultado(resultado);

			return send(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	private com.norsarel.asr.xml.gateway.Transaction sendSolicitudImporte(String resultado, String importe) {
		try {
			if (importe == null)
				return null;
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "solicitud-importe",
					"pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil()
					.setSolicitudImporte(gw.getFactory().createTransactionTypePagoFacilTypeSolicitudImporteType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getSolicitudImporte().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getSolicitudImporte().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getSolicitudImporte().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getSolicitudImporte().setIdSession(idSession);

			trx.getPagoFacil().getSolicitudImporte().setResultado(resultado);
			trx.getPagoFacil().getSolicitudImporte().setImporte(importe);

			Log.group(this.getClass()).info("Send solicitud Importe: resultado=" + resultado + "data=" + importe);

			return send(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	/********************
	 * Inicio del Lote
	 *******************/
	private boolean sendIniciarLote() {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "inicio-lote", "pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setInicioLote(gw.getFactory().createTransactionTypePagoFacilTypeInicioLoteType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getInicioLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getInicioLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getInicioLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));

			Date today = new Date();
			trx.getPagoFacil().getInicioLote().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getInicioLote().setHoraCobro(getHoraCobro(today));

			trx.getPagoFacil().getInicioLote().setListaMedioPagoString("EO1");

			com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.InicioLoteType.ListaMedioPagoType p = gw.getFactory()
					.createTransactionTypePagoFacilTypeInicioLoteTypeListaMedioPagoType();
			p.setMedioPago("E01");
			p.setMoneda("PES");
			List listaMedioPago = trx.getPagoFacil().getInicioLote().getListaMedioPago();
			listaMedioPago.add(p);

			com.norsarel.asr.xml.gateway.Transaction resp = send(trx);
			if (resp != null && resp.getPagoFacil().getInicioLoteResponse().getResponseCode() == NO_ERROR) {
				idSession = resp.getPagoFacil().getInicioLoteResponse().getIdSession();
				return true;
			} else {
				if (resp != null && resp.getPagoFacil().getInicioLoteResponse().getResponseCode() != NO_ERROR) {
					String msg = resp.getPagoFacil().getInicioLoteResponse().getResponseMessage();
					runtime.panel.clearLink(msg, 1);
				}
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return false;
	}

	/**
	 * Year, month and day as eight digits, in the local time zone.
	 */
	private String getFechaCobro(Date today) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
		return ft.format(today);
	}

	/**
	 * Local time as six digits; for example 14:05:09 becomes "140509".
	 */
	private String getHoraCobro(Date today) {
		SimpleDateFormat ft = new SimpleDateFormat("HHmmss");
		return ft.format(today);
	}

	/********************
	 * SEND
	 *******************/
	private com.norsarel.asr.xml.gateway.Transaction send(com.norsarel.asr.xml.gateway.Transaction trx) {
		GwMessages gw = new GwMessages();
		String xml = gw.toString(trx);

		String response = connection.send(xml);

		if (response != null) {
			return (com.norsarel.asr.xml.gateway.Transaction) gw.create(response);
		}
		return null;
	}

	/*************************
	 * Send Requestes
	 **************************/

	private String createCerrarLote() {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "cerrar-lote", "pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setCerrarLote(gw.getFactory().createTransactionTypePagoFacilTypeCerrarLoteType());

			RunTime runtime = RunTime.get();
			Date today = new Date();

			trx.getPagoFacil().getCerrarLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getCerrarLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getCerrarLote().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getCerrarLote().setHoraCobro(getHoraCobro(today));
			trx.getPagoFacil().getCerrarLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));
			trx.getPagoFacil().getCerrarLote().setIdSession(idSession);
			trx.getPagoFacil().getCerrarLote().setTotal(runtime.transaction.getAmt());

			trx.getPagoFacil().getCerrarLote().setListaMedioPagoString("E01");

			com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.CerrarLoteType.ListaMedioPagoType p = gw.factory
					.createTransactionTypePagoFacilTypeCerrarLoteTypeListaMedioPagoType();

			p.setMedioPago("E01");
			p.setMoneda("PES");
			p.setImporte(BigInteger.valueOf(runtime.transaction.getAmt()));

			List listaMedioPago = trx.getPagoFacil().getCerrarLote().getListaMedioPago();
			listaMedioPago.add(p);

			return gw.toString(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	/**
	 * Reads idSession and nroLote when called, so the reversal matches the lote being authorized.
	 */
	private String createReversarLote() {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "reversa-lote", "pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setReversarLote(gw.getFactory().createTransactionTypePagoFacilTypeReversarLoteType());

			RunTime runtime = RunTime.get();

			trx.getPagoFacil().getReversarLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getReversarLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getReversarLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));

			Date today = new Date();
			trx.getPagoFacil().getReversarLote().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getReversarLote().setHoraCobro(getHoraCobro(today));

			trx.getPagoFacil().getReversarLote().setIdSession(idSession);

			trx.getPagoFacil().getReversarLote().setNroLote(new BigInteger(String.valueOf(nroLote)));

			return gw.toString(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	/**
	 * Unlike createReversarLote, it takes the session id and lote number as arguments and sends at
	 * once. A null or non-numeric lote makes the BigInteger parse throw, which is logged and
	 * returns null.
	 */
	private com.norsarel.asr.xml.gateway.Transaction sendReversarLote(String id, String lote) {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "reversa-lote", "pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setReversarLote(gw.getFactory().createTransactionTypePagoFacilTypeReversarLoteType());

			RunTime runtime = RunTime.get();

			trx.getPagoFacil().getReversarLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getReversarLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getReversarLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));

			Date today = new Date();
			trx.getPagoFacil().getReversarLote().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getReversarLote().setHoraCobro(getHoraCobro(today));

			trx.getPagoFacil().getReversarLote().setIdSession(id);

			trx.getPagoFacil().getReversarLote().setNroLote(new BigInteger(String.valueOf(lote)));

			return send(trx);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return null;
	}

	/**
	 * Returns true for a null reply, a reply without a cancel section or code 0. It returns false
	 * only for a gateway error code, after showing its message, or for an exception.
	 */
	private boolean sendCancelLote() {
		try {
			GwMessages gw = new GwMessages();
			com.norsarel.asr.xml.gateway.Transaction trx = gw.createTransaction(RunTime.get(), "cancelar-lote", "pago-facil");
			trx.setPagoFacil(gw.getFactory().createTransactionTypePagoFacilType());
			trx.getPagoFacil().setCancelarLote(gw.getFactory().createTransactionTypePagoFacilTypeCancelarLoteType());
			RunTime runtime = RunTime.get();
			trx.getPagoFacil().getCancelarLote().setCaja(String.valueOf(runtime.terminal.getTerminalNumber()));
			trx.getPagoFacil().getCancelarLote().setLocal(String.valueOf(runtime.terminal.getStoreNumber()));
			trx.getPagoFacil().getCancelarLote().setOperador(String.valueOf(runtime.terminal.getEmployeeNumber()));

			Date today = new Date();
			trx.getPagoFacil().getCancelarLote().setFechaCobro(getFechaCobro(today));
			trx.getPagoFacil().getCancelarLote().setHoraCobro(getHoraCobro(today));

			trx.getPagoFacil().getCancelarLote().setIdSession(idSession);
			trx.getPagoFacil().getCancelarLote().setNroLote(new BigInteger(String.valueOf(nroLote)));

			com.norsarel.asr.xml.gateway.Transaction tx = send(trx);

			if (tx == null || tx.getPagoFacil().getCancelarLoteResponse() == null
					|| tx.getPagoFacil().getCancelarLoteResponse().getResponseCode() == NO_ERROR) {
				return true;
			}

			String msg = tx.getPagoFacil().getCancelarLoteResponse().getResponseMessage();
			if (msg != null && msg.length() > 0) {
				runtime.panel.clearLink(msg, 1);
				return false;
			} else {
				runtime.panel.clearLink("ERROR CANCELANDO LOTE", 1);
				return false;
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return false;
		}
	}

	/**
	 * Descriptor that makes authoService call connection.send(request) by reflection on this
	 * instance's Connection.
	 */
	private MethodConnection.Method createApproval(String request) {
		return new MethodConnection.Method(Connection.class, "send", connection, new Class[] { String.class },
				new Object[] { request });
	}

	/**
	 * Descriptor for connection.sendReversal(request), which also closes the socket afterwards.
	 */
	private MethodConnection.Method createReversal(String request) {
		return new MethodConnection.Method(Connection.class, "sendReversal", connection, new Class[] { String.class },
				new Object[] { request });
	}

	/**
	 * For each invoice in the close reply, splits the receipt text on LF or CRLF into validation
	 * lines and queues them as a separate temporary "PagoFacil" validation.
	 */
	private void printFacturasVoucher(RunTime runtime,
			com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.CerrarLoteResponseType lote) {
		for (Object f : lote.getListaFacturas()) {
			com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.CerrarLoteResponseType.ListaFacturasType factura = (com.norsarel.asr.xml.gateway.TransactionType.PagoFacilType.CerrarLoteResponseType.ListaFacturasType) f;

			String[] l = factura.getComprobante().split("\\r?\\n");
			SimpleValidationLine[] line = new SimpleValidationLine[l.length];

			for (int i = 0; i < line.length; i++) {
				line[i] = new SimpleValidationLine(l[i], false, false);
			}

			runtime.validationMgr.addTemporaryValidation("PagoFacil", line, 2, 1, 0, 0, 0, true);
		}
	}
}
