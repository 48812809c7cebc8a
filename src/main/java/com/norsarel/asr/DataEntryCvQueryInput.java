/*
 * Validates a credit voucher entered as tender. It reads the voucher's date, store, terminal,
 * transaction and order either from one fixed-width code data entry or from separate data entries.
 * It then rejects a voucher already among the transaction's tenders, checks its age against the
 * vigencia setting, queries the gateway and writes the returned amount onto the tender item.
 * Failures show a message on the panel and return false; an outdated voucher, and any voucher the
 * query does not confirm when offline entry is allowed, can still pass with supervisor
 * authorization. The static helpers build and parse the same code layout, so they depend on the
 * shared static digit size and data entry id.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * 
 * Data Entry de Input para efectuar el QUERY (NOTA DE CREDITO)
 * 
 */
public class DataEntryCvQueryInput extends InputDataEntry implements IOptions {

	/**
	 * Voucher fields last parsed by validateDuplicate and then overwritten by query from the same
	 * data entries.
	 */
	private Date date;
	private Integer store;
	private Integer terminal;
	private Integer transaction;
	private Integer order;

	/**
	 * Amount from the last successful query; reset to null at the start of each executeInput.
	 */
	private Long amount;
	/**
	 * Set to true by query when the voucher came in as a single code; executeInput uses it to
	 * choose the barcode error over the date error on a parse failure.
	 */
	private boolean codigo;
	/**
	 * Passed with the voucher date to FmtIo.incDates to get the expiration date.
	 */
	private int vigencia = 0;
	private boolean permitOffline = true;

	/**
	 * Static, so a value set by create on any instance changes the code layout for every instance
	 * and for the static build and parse helpers; as the store field width it shifts the terminal,
	 * transaction and order offsets.
	 */
	private static int storeNumberDigitSize = 3;
	/**
	 * Name of the data entry holding the whole code; when that entry is empty or absent the
	 * getters fall back to FECHA, STORE, TERM, TICKET and ORDER. Static and shared like the digit
	 * size.
	 */
	private static String dataEntryId = "CODIGO";

	private String msg_prefix = "CREDIT VOUCHER";
	private String msg_outdated = " VENCIDO";
	private String msg_dateError = "ERROR EN FECHA";
	private String msg_used = " UTILIZADO";
	private String msg_barCodeError = "ERROR EN CODIGO BARRA";
	private String msg_entered = " YA INGRESADO";
	private String msg_responseError = "ERROR EN RESPUESTA";
	private boolean permitOutdated = true;
	/**
	 * Null means no message is shown when the query fails and offline entry is not permitted.
	 */
	private String msg_offline = null;

	public DataEntryCvQueryInput(String id, Integer inputOrder) {
		super(id, inputOrder);
	}

	/**
	 * Each option overrides its default only when present. Message options have every '*' turned
	 * into a space, so VOUCHER*VENCIDO becomes "VOUCHER VENCIDO". A malformed number makes
	 * Integer.parseInt throw to the caller.
	 */
	@Override
	public void create(Map options) {
		if (options.get("vigencia") != null)
			this.vigencia = Integer.parseInt(options.get("vigencia").toString());
		if (options.get("permit-offline") != null)
			this.permitOffline = Boolean.parseBoolean(options.get("permit-offline").toString());
		if (options.get("store-number-digit-size") != null)
			this.storeNumberDigitSize = Integer.parseInt(options.get("store-number-digit-size").toString());
		if (options.get("data-entry-id") != null)
			this.dataEntryId = options.get("data-entry-id").toString();
		if (options.get("msg-prefix") != null)
			this.msg_prefix = options.get("msg-prefix").toString().replace("*", " ");
		if (options.get("msg-outdated") != null)
			this.msg_outdated = options.get("msg-outdated").toString().replace("*", " ");
		if (options.get("msg-date-error") != null)
			this.msg_dateError = options.get("msg-date-error").toString().replace("*", " ");
		if (options.get("msg-used") != null)
			this.msg_used = options.get("msg-used").toString().replace("*", " ");
		if (options.get("msg-barcode-error") != null)
			this.msg_barCodeError = options.get("msg-barcode-error").toString().replace("*", " ");
		if (options.get("msg-entered") != null)
			this.msg_entered = options.get("msg-entered").toString().replace("*", " ");
		if (options.get("msg-response-error") != null)
			this.msg_responseError = options.get("msg-response-error").toString().replace("*", " ");
		if (options.get("permit-outdated") != null)
			this.permitOutdated = Boolean.parseBoolean(options.get("permit-outdated").toString());
		if (options.get("msg-offline") != null)
			this.msg_offline = options.get("msg-offline").toString().replace("*", " ");
	}

	/**
	 * Returns true when the voucher may be accepted. The checks run in order (duplicate,
	 * expiration, then gateway query), and a failure in any one stops the input after showing its
	 * message.
	 */
	public boolean executeInput(List<InputResult> actionResultList, Item item) {

		// inicializamos el amount
		this.amount = null;

		final RunTime runtime = RunTime.get();

		// copia del item con los datos ingresados para la consulta
		final Itemdata itemQuery = item.copy();
		// Position the new tender would take, one past the current tender count, passed to each
		// supervisor authorization request.
		final int index = GdTndrs.getTenderSize() + 1;

		// The entered values go onto the copy only, so the parsers read them there; the real item
		// changes only when query writes the amount and reason code onto it.
		itemQuery.addDataEntryValues(actionResultList);

		// validamos que no sea duplicado
		if (!this.validateDuplicate(runtime, itemQuery))
			return false;

		// validación de vigencia
		try {
			// A ParseException from the date parsing is caught below and shows the date error
			// message.
			final int date = FmtIo.getIntegerDate(getDate(itemQuery));
			final int expirationDate = FmtIo.incDates(date, vigencia);
			final int runTimeDate = runtime.terminal.getDate();
			// Both values are integers compared directly, so an expiration equal to the terminal
			// date still counts as valid.
			if (expirationDate < runTimeDate) {
				if (!this.permitOutdated) {
					runtime.panel.clearLink(this.msg_prefix + this.msg_outdated, 1);
					return false;
				}
				// Even with outdated vouchers allowed, a supervisor must authorize; any error in
				// the authorization rejects the voucher.
				if (Signs.supervisorAuthorization("CreditVoucher", this.msg_prefix + this.msg_outdated, index).isAnyError())
					return false;
			}
		} catch (ParseException e) {
			runtime.panel.clearLink(this.msg_dateError, 1);
			return false;
		}

		try {
			// query gets the copy to read the voucher fields and the original item to receive the
			// amount.
			final boolean resp = this.query(runtime, itemQuery, item);
			// False covers no gateway answer, a missing response, a non-zero response code and any
			// other exception inside query, so all of these take the offline path.
			if (!resp) {

				if (permitOffline) {
					// sin respuesta se permite el ingreso con autorizacion de supervisor
					if (Signs.supervisorAuthorization("CreditVoucher", null, index).isOk())
						return Boolean.TRUE;
					return Boolean.FALSE;
				}
				if (msg_offline != null)
					runtime.panel.clearLink(msg_offline, 1);
				return Boolean.FALSE;

			}
			// caso contrario estamos ok
			else {
				// A confirmed voucher whose returned amount is zero or negative is treated as
				// already used.
				if (item.getTenderAmount() <= 0) {
					runtime.panel.clearLink(this.msg_prefix + this.msg_used, 1);
					return Boolean.FALSE;
				}
				return Boolean.TRUE;

			}
		} catch (ParseException e) {
			// Parse errors raised inside query are reported by where the fields came from: the
			// code data entry or the separate date entry.
			if (this.codigo)
				runtime.panel.clearLink(this.msg_barCodeError, 1);
			else
				runtime.panel.clearLink(this.msg_dateError, 1);
			return Boolean.FALSE;
		}
	}

	/**
	 * Parses the five voucher fields into the instance fields and compares them with every
	 * existing tender of the same tender code; a match on all five is a duplicate. Integer.valueOf
	 * on a missing entry throws NumberFormatException and a code too short for the offsets throws
	 * IndexOutOfBoundsException; both show the barcode error.
	 */
	private boolean validateDuplicate(RunTime runtime, Itemdata item) {
		try {
			this.date = getDate(item);
			this.store = getStore(item);
			this.terminal = getTeminal(item);
			this.transaction = getTransaction(item);
			this.order = getOrder(item);
			int tenderCode = item.getTnd();
			final Tender[] tenders = runtime.getTenderList();
			for (int index = 0; index < tenders.length; index++) {
				if (tenders[index].getTenderCode() == tenderCode) {
					final Itemdata tender = tenders[index].getTenderAsItem();
					// Each tender is parsed with the same getters, so a tender stored with the
					// code entry and one stored with separate entries compare equal when their
					// fields match.
					if (this.date.equals(getDate(tender)) && this.store.equals(getStore(tender)) && this.terminal.equals(getTeminal(tender)) && this.transaction.equals(getTransaction(tender)) && this.order.equals(getOrder(tender))) {
						Log.group(this.getClass()).info("CV DUMPLICADO");
						runtime.panel.clearLink(this.msg_prefix + this.msg_entered, 1);
						return false;
					}
				}
			}
			return true;
		} catch (ParseException e1) {
			Log.group(this.getClass()).info("Error en Fecha CV");
			runtime.panel.clearLink(this.msg_dateError, 1);
			return false;
		} catch (NumberFormatException e1) {
			runtime.panel.clearLink(this.msg_barCodeError, 1);
			return false;
		} catch (IndexOutOfBoundsException e1) {
			runtime.panel.clearLink(this.msg_barCodeError, 1);
			return false;
		}
	}

	/**
	 * Builds the code from today's date as ddMMyy plus the terminal's store, register and
	 * transaction numbers and the order, zero-padded to the widths the getters cut back out. With
	 * the default store width of 3, store 12, register 3, transaction 456 and order 7 give the
	 * date then "012", "003", "0456", "07", 18 characters in all.
	 */
	public static String createCodigoBarra(RunTime runtime, int order) {

		final String date = new SimpleDateFormat("ddMMyy").format(GregorianCalendar.getInstance().getTime());
		final String store = Util.padLeft(Integer.toString(runtime.terminal.getStoreNumber()), storeNumberDigitSize, '0');
		final String terminal = Util.padLeft(Integer.toString(runtime.terminal.getReg_nbr()), 3, '0');
		final String transaction = Util.padLeft(Integer.toString(runtime.terminal.getTransactionNumber()), 4, '0');
		final String o = Util.padLeft(Integer.toString(order), 2, '0');

		return date + store + terminal + transaction + o;
	}

	/**
	 * Same layout as createCodigoBarra, but the date is taken verbatim from the FECHA entry and
	 * the terminal, ticket and order come from the item's entries; the store still comes from the
	 * current terminal.
	 */
	public static String createCodigoBarraFromDeItem(RunTime runtime, Item deItem) {

		final String date = deItem.getDataEntry("FECHA");
		final String store = Util.padLeft(Integer.toString(runtime.terminal.getStoreNumber()), storeNumberDigitSize, '0');
		final String terminal = Util.padLeft(Integer.toString(deItem.getDataEntryAsInt("TERM", 0)), 3, '0');
		final String transaction = Util.padLeft(Integer.toString(deItem.getDataEntryAsInt("TICKET", 0)), 4, '0');
		final String o = Util.padLeft(deItem.getDataEntry("ORDER"), 2, '0');

		return date + store + terminal + transaction + o;
	}

	/**
	 * When the code entry is present, only its first six characters are parsed as ddMMyy;
	 * otherwise the FECHA entry is parsed with the same pattern.
	 */
	public static Date getDate(Itemdata item) throws ParseException {
		String tmp = item.getDataEntry(dataEntryId);
		if (tmp != null && tmp.length() > 0)
			return new SimpleDateFormat("ddMMyy").parse(tmp.substring(0, 6));
		return item.getDataEntryAsDate("ddMMyy", "FECHA");
	}

	/**
	 * Reads the store from characters 6 up to 6 + storeNumberDigitSize of the code, else from the
	 * STORE entry, else from the current terminal's store number.
	 */
	public static Integer getStore(Itemdata item) {
		String tmp = item.getDataEntry(dataEntryId);
		if (tmp != null && tmp.length() > 0)
			return Integer.valueOf(tmp.substring(6, 6 + storeNumberDigitSize));
		tmp = item.getDataEntry("STORE");
		if (tmp != null && tmp.length() > 0)
			return Integer.valueOf(tmp);

		return new Integer(RunTime.get().terminal.getSto_nbr());
	}

	/**
	 * With the default store width of 3, the terminal is at characters 9 to 11, the transaction at
	 * 12 to 15 and the order at 16 to 17.
	 */
	public static Integer getTeminal(Itemdata item) {
		String tmp = item.getDataEntry(dataEntryId);
		if (tmp != null && tmp.length() > 0)
			return Integer.valueOf(tmp.substring(6 + storeNumberDigitSize, 6 + storeNumberDigitSize + 3));
		return Integer.valueOf(item.getDataEntry("TERM"));
	}

	/**
	 * 9 + storeNumberDigitSize is the six date characters plus the store width plus the three
	 * terminal characters.
	 */
	public static Integer getTransaction(Itemdata item) {

		String tmp = item.getDataEntry(dataEntryId);
		if (tmp != null && tmp.length() > 0)
			return Integer.valueOf(tmp.substring(9 + storeNumberDigitSize, 9 + storeNumberDigitSize + 4));
		return Integer.valueOf(item.getDataEntry("TICKET"));
	}

	public static Integer getOrder(Itemdata item) {

		String tmp = item.getDataEntry(dataEntryId);
		if (tmp != null && tmp.length() > 0)
			return Integer.valueOf(tmp.substring(9 + storeNumberDigitSize + 4, 9 + storeNumberDigitSize + 4 + 2));
		return Integer.valueOf(item.getDataEntry("ORDER"));
	}

	/**
	 * Ejecuta el query.
	 */
	private boolean query(RunTime runtime, Itemdata itemDataEntry, Itemdata tender) throws ParseException {

		try {
			String tmp = itemDataEntry.getDataEntry(dataEntryId);
			this.date = getDate(itemDataEntry);
			this.store = getStore(itemDataEntry);
			this.terminal = getTeminal(itemDataEntry);
			this.transaction = getTransaction(itemDataEntry);
			this.order = getOrder(itemDataEntry);
			if (tmp != null && tmp.length() > 0) {
				this.codigo = true;
			}

			// The gateway is asked with the five fields in this fixed order; a null answer means
			// no reply and returns false without a message.
			final Object rta_obj = runtime.authoService.query(runtime, "Gateway-CvQuery", new Object[] { this.date, this.store, this.terminal, this.transaction, this.order });
			if (rta_obj == null)
				return false;

			// A response of another class fails this cast, which the general catch logs and turns
			// into false.
			final com.norsarel.asr.xml.gateway.Transaction rta_tran = (com.norsarel.asr.xml.gateway.Transaction) rta_obj;
			final com.norsarel.asr.xml.gateway.TransactionType.CreditVoucherType.QueryResponseType rta = rta_tran.getCreditVoucher().getQueryResponse();
			if (rta == null) {
				runtime.panel.clearLink(this.msg_responseError, 1);
				return Boolean.FALSE;
			}

			// A non-zero code shows the gateway's own message on the panel.
			if (rta.getResponseCode() != 0) {
				runtime.panel.clearLink(rta.getResponseMessage(), 1);
				return Boolean.FALSE;
			}

			// asignamos el amount.
			this.amount = new Long(rta.getAmount());
			// Amount and reason code go onto the original tender item, which executeInput then
			// checks for a positive amount.
			tender.setTenderAmount(this.amount);
			// agregamos el dato del rta
			if (rta.getReasonCode() != null)
				tender.addDataEntryValue(new InputResult("RCOCV", rta.getReasonCode(), false));
			else
				tender.addDataEntryValue(new InputResult("RCOCV", "0", false));

			return true;
		} catch (ParseException e) {
			// Lanzamos la exception
			throw e;
		} catch (Exception e) {
			// Any other exception is logged at error level and treated like no reply;
			// ParseException above is rethrown so executeInput can pick the matching message.
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return false;
		}
	}
}
