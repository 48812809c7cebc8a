/*
 * Sends tender authorizations to a runtime authorization service, with one path for void
 * transactions and another for sales. beginTotal resets the per-total state and records whether
 * the transaction is a sale or a void. On the first new tender, authorize opens one service
 * transaction, then queues a paired store-and-forward request for each new tender. total closes
 * that transaction, while voidAll and cancel annul what was approved and clear it. beginTotal must
 * run before authorize, since the flags and the started state come from it. The configuration
 * flags are static, so configure changes them for every instance.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class CvAuthorization implements IAuthorization, IPOSConfigure {

	private static final String C_NAME = "Gateway-CvUse";
	private static final String C_NAME_VOID = "Gateway-CvUseVoid";
	private static final String C_NAME_NC = "Gateway-CvGenerate";
	private static final String C_NAME_NC_VOID = "Gateway-CvGenerateVoid";

	/**
	 * Count of distinct tenders authorized in this total, so the first gets 1 and the third gets
	 * 3. It is passed to generate as the order number.
	 */
	private int order = 0;
	protected boolean isSale;
	protected boolean isVoid;
	/**
	 * Set once startTransaction has been called. total and voidAll act only when it is set, so
	 * they never touch a transaction that was not opened.
	 */
	private boolean started;

	/**
	 * Keys are the tender numbers already authorized in this total. Only containsKey is read, so
	 * the Boolean value carries nothing.
	 */
	private Map<Integer, Boolean> tenderList = new HashMap<Integer, Boolean>();

	/**
	 * Static, so a value set through configure holds for all instances until it is configured
	 * again.
	 */
	private static boolean configUseReasonCode = false;
	private static boolean configWriteGenerateCvToIdc = false;
	private static boolean configUseCustomerInfo = false;
	private static boolean configUseSupervisor = false;

	@Override
	public void configure(String name, Attributes attrs) {
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Boolean.parseBoolean gives true only for "true" in any letter case, and false for any
		// other text, including null.
		if( name.equals("UseReasonCode") ){
			configUseReasonCode = Boolean.parseBoolean( elementValue);
		} else if( name.equals("WriteGenerateCvToIdc") ){
			configWriteGenerateCvToIdc = Boolean.parseBoolean( elementValue);
		}
		if( name.equals("UseCustomerInfo")) {
			configUseCustomerInfo = Boolean.parseBoolean( elementValue );
		}
		if( name.equals("UseSupervisorInfo") ) {
			configUseSupervisor = Boolean.parseBoolean( elementValue );
		}
	}

	@Override
	public void init(RunTime runtime, Map printerDefinition, int transType) {
	}

	@Override
	public void beginTotal(RunTime runtime) {
		order = 0;
		started = false;
		tenderList.clear();
		// A transaction can set both flags. authorize tests isVoid first, so such a transaction
		// takes the generate path.
		isSale = runtime.transaction.isAnySaleTransaction() || runtime.transaction.isMiscTransaccion();
		isVoid = runtime.transaction.isAnyVoidTransaction();
	}

	@Override
	public boolean validateWithFinalAmount(int tndNbr, RunTime runtime, Item itm, String tndName) {
		return true;
	}

	@Override
	public boolean validate(int tndNbr, RunTime runtime, Item itm, String tndName) {

		// Every branch returns true.
		if( isVoid ){
			return true;
		}

		// Sale
		if( isSale ){

			return true;
		}

		return true;
	}

	@Override
	public boolean authorize(int tndNbr, RunTime runtime, Item itm, String tndName) {
		
		// A repeated authorize for the same tender number returns true without sending a second
		// request.
		if( tenderList.containsKey(tndNbr) ){
			Log.group(getClass()).info(C_NAME + "::Tender already authorized saf, skipping authorization: # " + tndNbr);
			return true;
		}

		Log.group(getClass()).info(C_NAME + "::Authorize Tender # " +  tndNbr);
		
		// The tender is recorded and order is incremented before the request is built. generate
		// and use only log their exceptions, so a failed send still marks the tender and returns
		// true.
		tenderList.put(tndNbr, true);
		
		order++;
		
		// VOID: GENERATE
		if( isVoid ){
			// Only the first new tender opens the service transaction, and later tenders queue
			// into it.
			if( ! started ){
				runtime.authoService.startTransaction(C_NAME_NC);
			}
			
			started = true;
			
			generate(runtime, itm, order );
			
			return true;
		}
		
		// SALE: USE
		if( isSale ){
			if( ! started ){
				// The sale opens the transaction under C_NAME, the name total() and voidAll() close.
				runtime.authoService.startTransaction(C_NAME);
			}
			
			started = true;
			
			use(runtime, itm);
			
			return true;
		}
		
		// Reached when the transaction is neither a sale nor a void, after the tender has already
		// been recorded and counted.
		return false;
	}

	@Override
	public void total(RunTime runtime) {
		
		// started is set only in authorize, so a total with no authorized tender closes nothing.
		if( started && isSale ){
			Log.group(getClass()).info(C_NAME + "::Total");
			
			runtime.authoService.closeTransaction(C_NAME);
		}
		
		if( started && isVoid ){
			Log.group(getClass()).info(C_NAME_NC + "::Total");
			
			runtime.authoService.closeTransaction(C_NAME_NC);
		}
		
	}

	@Override
	public void voidAll(RunTime runtime, String type) {
		
		// The !isVoid test keeps a transaction that is both a sale and a void from annulling under
		// C_NAME, which authorize never opened for it.
		if( started && isSale && !isVoid ){
			Log.group(getClass()).info(C_NAME + "::VoidAll");
			
			// The steps are log, annul approved, then clear. Resetting started and the list
			// afterwards makes a later total or cancel do nothing.
			runtime.authoService.logCurrentTransaction(C_NAME);
			runtime.authoService.anularApproved(C_NAME, false);
			runtime.authoService.clearTransaction(C_NAME);
			
			started = false;
			tenderList.clear();
		}
		
		if( started && isVoid ){
			Log.group(getClass()).info(C_NAME_NC + "::VoidAll");
			
			runtime.authoService.logCurrentTransaction(C_NAME_NC);
			runtime.authoService.anularApproved(C_NAME_NC, false);
			runtime.authoService.clearTransaction(C_NAME_NC);
			
			started = false;
			tenderList.clear();
		}
		
	}

	@Override
	public void voidTender(int tndNbr, RunTime runtime, Item itm, String tndName) {
	}

	private void generate(RunTime runtime, Item itm, int order) {
		
		try
		{
			Log.group(getClass()).info(C_NAME_NC + "::Authorize");

			Object[] args = new Object[6];

			// ORDEN
			args[0] = new Integer(order);

			// MONTO
			args[1] = new Long(Math.abs(itm.getAmt()));

			// Motivo de la generacion
			int reasonCode = runtime.transaction.getDataEntryAsInt("NCMOTI", 0);

			// The reason code is always read, with 0 as its default, but it is sent only when
			// configured.
			if( configUseReasonCode ){
				args[2] = new Integer(reasonCode);
			} else {
				args[2] = null;
			}

			// Supervisor
			if( configUseSupervisor ) {
				args[3] = runtime.terminal.getSup_nbr();
			} else {
				args[3] = null;
			}

			//Datos de cliente
			if( configUseCustomerInfo ) {
				args[4] = runtime.transaction.getCustomer().documentNumber;
				args[5] = runtime.transaction.getCustomer().name;
			} else {
				args[4] = null;
				args[5] = null;
			}

			// Se prepara el SAF del void Generate
			// Se manda la anulacion de la transaccion dentro del mismo SAF
			if (!runtime.authoService.authorizeSaf(runtime,
					new String[] { C_NAME_NC_VOID, C_NAME_NC },
					new Object[][] { args, args }) ) {
				// The same args array goes with both the void name and the generate name. A false
				// result is only logged, and the method still sets the printable entries.
				Log.group(getClass()).debug( C_NAME_NC + "::No enviado");
			} else {
				Log.group(getClass()).debug( C_NAME_NC + "::Enviado");
			}

			// The barcode is built from the runtime and this tender's order number.
			String codigoBarra = DataEntryCvQueryInput.createCodigoBarra(runtime, order);

			// The printable ORDER and CODIGO are always replaced. The item's own data entries
			// change only when configWriteGenerateCvToIdc is set.
			runtime.validationMgr.replaceDataEntryToPrintableTender(itm,"ORDER", Integer.toString(order));
			runtime.validationMgr.replaceDataEntryToPrintableTender(itm,"CODIGO",codigoBarra);
	
			// Se graban ORDER y CODIGO en los data entries del item
			if( configWriteGenerateCvToIdc ) {
				itm.replaceDataEntryValue(new InputResult("ORDER", Integer.toString(order)));
				itm.replaceDataEntryValue(new InputResult("CODIGO", codigoBarra));
			}

		}
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	/**
	 * Static. Reads date, store, terminal, transaction and order from the item's data entries, and
	 * sends a use request paired with a void request that has the same fields and the negated
	 * amount. For example, amount 2500 gives 2500 for use and -2500 for the void.
	 */
	public static void use(RunTime runtime, Item itm) {

		try {
			Log.group(CvAuthorization.class).info(C_NAME + "::Authorize");

			Object[] args = new Object[6];
			Object[] argsVoid = new Object[6];

			// MONTO
			long amount = itm.getAmt();

			final Date date     = DataEntryCvQueryInput.getDate(itm);
			final Integer store = DataEntryCvQueryInput.getStore(itm);
			final Integer terminal = DataEntryCvQueryInput.getTeminal(itm);
			final Integer transaction = DataEntryCvQueryInput.getTransaction(itm);
			final Integer orderCV = DataEntryCvQueryInput.getOrder(itm);

			args[0] = date;
			args[1] = store;
			args[2] = terminal;
			args[3] = transaction;
			args[4] = orderCV;
			args[5] = new Long(amount);

			argsVoid[0] = date;
			argsVoid[1] = store;
			argsVoid[2] = terminal;
			argsVoid[3] = transaction;
			argsVoid[4] = orderCV;
			argsVoid[5] = new Long(-amount);

			// The void request is listed first, matching the order used in generate.
			if (!runtime.authoService.authorizeSaf(runtime,
					new String[] { C_NAME_VOID, C_NAME }, new Object[][] {
					argsVoid, args })) {
				Log.group(CvAuthorization.class).debug( C_NAME + "::No enviado");
			} else {
				Log.group(CvAuthorization.class).debug( C_NAME + "::Enviado");
			}
		}
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, CvAuthorization.class, e);
		}
	}

	@Override
	public boolean validateBeforeAmount(int tndNbr, RunTime runtime, Item itm, String tndName) {
		return true;
	}

	@Override
	public void cancel(RunTime runtime) {
		// Acts only if a transaction was opened and at least one tender was recorded. The null
		// type is passed on, and voidAll does not read it.
		if( started && tenderList.size() > 0 ){
			Log.group(getClass()).info(C_NAME + "::cancel");
			voidAll(runtime, null);
		}
	}
}
