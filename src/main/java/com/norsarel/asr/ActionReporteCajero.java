/*
 * Feeds a cashier report. Two actions print validations, one immediately and one for a cashier
 * chosen through a data entry, while an event listener posts the transaction's discount rewards,
 * tender amounts, donations and negative change due into registry records at END_TRANSACTION.
 * configure fills the lookup maps and defaults before events arrive. AUTHORIZE_TRANSACTION
 * captures the rewards that END_TRANSACTION later posts, and BEGIN_TRANSACTION drops them. Each
 * record code is split into two registry indices, code / 100 and code % 100.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionReporteCajero extends ActionStub implements IPOSConfigure, IEventAction, IEventListener{

	private int validationCode;
	/**
	 * A value of -1 leaves rewards with no matching cost center unposted; any value of 0 or more
	 * is their fallback record.
	 */
	private int defaultDiscountAccumulationRecord = -1;
	/**
	 * Maps a reward's short department (configured as CostCenter) to its record code. The map is
	 * created on the first matching element, so null means none is configured.
	 */
	private Map<Integer, Integer> accumulateDiscountInSReg = null;
	private Reward[] rewardList = null;
	private Map<AccumulateTenderAmountKey, AccumulateTenderAmountValue> accumulateTenderAmountInSReg = null;
	/**
	 * Holds the fallback tender records; every key stored here has tender code 0 and mode 1.
	 */
	private Map<AccumulateTenderAmountKey, AccumulateTenderAmountValue> defaultTenderAccumulationRecord = null;
	/**
	 * -1 disables the fallback for donations whose tender code has no record of its own.
	 */
	private int defaultTenderDonationRecord = -1;
	private Map<Integer, Integer> accumulateTenderDonationInSReg = null;
	private int configCashierDataEntry;
	private boolean configPrintReportHeader = true;
	private boolean configChooseTerminals = true;
	private boolean configOperatorPers = false;
	private int validationCodeSelectedTerminal;

	/**
	 * Prints the validation configured as ValidationCode with an empty item. Any exception is only
	 * logged, so the action always reports success.
	 */
	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		try{
			Item item = Item.create();
			ValidationMgr.getInstance().printValidationImmediately(validationCode, item );
		}catch(Exception e){
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return ErrorCode.ok();
	}

	public ErrorCode action2(Event event, RunTime runtime, int spec) {
		DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configCashierDataEntry);
		// The current cashier index is saved here and restored in the finally block. Every return
		// below, including the early error returns, therefore leaves the logged-in cashier and its
		// record as they were.
		int ckr = ctl.ckr;
		try{
			if(dataEntry!=null){
				Item item = Item.create();
				// If the data entry is not configured or the operator does not complete it,
				// nothing happens and ok is still returned.
				if(dataEntry.execute(item)){
					int cashier = item.getDataEntryAsInt("CODE", 0);
					if ( configOperatorPers ) {
						// With OperatorLongNumber set, the entered number must pass chk_persno. A
						// nonzero result rejects it; otherwise the number used from here on is
						// taken from lCTL.key.
						if ( GdSigns.chk_persno(cashier, true, true )!= 0 ) {
							return ErrorCode.invalidData();
						} else {
							cashier = lCTL.key;
						}
					} 
					// find returns 0 when no cashier matches, and its result also becomes ctl.ckr
					// for the steps that follow.
					if ((ctl.ckr = lCTL.find(cashier)) == 0) {
						return ErrorCode.invalidData();
					}
					// When ctl.lan is above 1, a cashier whose sts is 0 is refused.
					if (ctl.lan > 1 && lCTL.sts==0) {
						return ErrorCode.unavailable();
					}
					tra.code = 21;
					lPOT.blk=ckrBlock(cashier);
					lCTL.read(ctl.ckr, -1);
					// The operator number and name are available to the validation printed below
					// and are removed once it has printed.
					RunTime.get().printData.put("OPERATOR_NBR", lCTL.getEmployeeNumber());
					RunTime.get().printData.put("OPERATOR_NAME", lCTL.text);
					if  (configChooseTerminals ) {
						// A negative result from the terminal selection clears the transaction and
						// returns that result instead of printing.
						if  ( GdSuper.sel_regnbr (lCTL.key, 21, configPrintReportHeader) < 0 ) {
							return GdTrans.tra_clear();
						}
					} else {
						netio.regckr(0, lCTL.key, /* trans code */21);
					}
					ValidationMgr.getInstance().printValidationImmediately(validationCodeSelectedTerminal, item);  
					RunTime.get().printData.remove("OPERATOR_NBR");
					RunTime.get().printData.remove("OPERATOR_NAME");
					GdRegis.prt_trailer(1);
				}
			}
		}finally{
			// The record is reread after the index is restored, so lCTL again holds the original
			// cashier rather than the reported one.
			ctl.ckr = ckr;
			lCTL.read(ctl.ckr, -1);
		}
		return ErrorCode.ok();
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Unmatched element names are ignored. Integer.parseInt throws NumberFormatException when
		// a required value or attribute is missing or not a number.
		if(name.equals("ValidationCode")){
			validationCode = Integer.parseInt(elementValue);
		}else if(name.equals("DefaultDiscountAccumulationRecord")){
			defaultDiscountAccumulationRecord = Integer.parseInt(attrs.getValue("RecordCode"));
		}else if(name.equals("AccumulateDiscountInSReg")){
			if(accumulateDiscountInSReg==null)accumulateDiscountInSReg=new HashMap<Integer, Integer>();
			int regCode = Integer.parseInt(attrs.getValue("RecordCode"));
			int costCenter = Integer.parseInt(attrs.getValue("CostCenter"));
			// The map is keyed by cost center, so a repeated CostCenter replaces the earlier
			// record code.
			accumulateDiscountInSReg.put(costCenter, regCode);
		}else if(name.equals("DefaultTenderAccumulationRecord")){
			if (defaultTenderAccumulationRecord == null) {
				defaultTenderAccumulationRecord = new HashMap<AccumulateTenderAmountKey, AccumulateTenderAmountValue>();
			}
			int actionCode = Integer.parseInt(attrs.getValue("ActionCode"));
			int subCode = Integer.parseInt(attrs.getValue("SubCode"));
			// registryAdd sets only the tender code of its lookup key to 0 before consulting this
			// map, which is why default entries are stored with tender code 0.
			AccumulateTenderAmountKey key = new AccumulateTenderAmountKey(actionCode, subCode, 0, 1);
			int recordCode = Integer.parseInt(attrs.getValue("RecordCode"));
			AccumulateTenderAmountValue value = new AccumulateTenderAmountValue(recordCode, false);
			defaultTenderAccumulationRecord.put(key, value);
		}else if(name.equals("AccumulateTenderAmountInSReg")){
			if (accumulateTenderAmountInSReg == null) {
				accumulateTenderAmountInSReg = new HashMap<AccumulateTenderAmountKey, AccumulateTenderAmountValue>();	
			}
			int actionCode = Integer.parseInt(attrs.getValue("ActionCode"));
			int subCode = Integer.parseInt(attrs.getValue("SubCode"));
			int tenderCode = Integer.parseInt(attrs.getValue("TenderCode"));
			int mode = Transaction.getModeFromString(attrs.getValue("Mode"));
			AccumulateTenderAmountKey key = new AccumulateTenderAmountKey(actionCode, subCode, tenderCode, mode);
			int recordCode = Integer.parseInt(attrs.getValue("RecordCode"));
			String accumulateInDefaultStr = attrs.getValue("AccumulateInDefault");
			// Only the text true, in any case, turns this on; a missing attribute leaves it off.
			boolean accumulateInDefault = accumulateInDefaultStr!=null && accumulateInDefaultStr.equalsIgnoreCase("true");
			AccumulateTenderAmountValue value = new AccumulateTenderAmountValue(recordCode, accumulateInDefault);
			accumulateTenderAmountInSReg.put(key,value);
		}else if(name.equals("DefaultTenderDonationRecord")){
			defaultTenderDonationRecord = Integer.parseInt(attrs.getValue("RecordCode"));
		}else if(name.equals("AccumulateTenderDonationInSReg")){
			if (accumulateTenderDonationInSReg == null) {
				accumulateTenderDonationInSReg = new HashMap<Integer, Integer>();
			}
			int regCode = Integer.parseInt(attrs.getValue("RecordCode"));
			int tenderCode = Integer.parseInt(attrs.getValue("TenderCode"));
			accumulateTenderDonationInSReg.put(tenderCode,regCode);
		}else if(name.equals("CashierDataEntry")){
			configCashierDataEntry = Integer.parseInt(elementValue);
		}
		else if ( name.equals("PrintReportHeader" ) )
		{
			// Boolean.parseBoolean yields false for anything other than true in any case, so a
			// misspelled value turns the option off.
			configPrintReportHeader = Boolean.parseBoolean(elementValue);
		}
		else if ( name.equals("ChooseTerminals" ) )
		{
			configChooseTerminals = Boolean.parseBoolean(elementValue);
		}
		else if ( name.equals ( "OperatorLongNumber" ) ) {
			configOperatorPers = Boolean.parseBoolean ( elementValue );
		}
		else if(name.equals("ValidationCodeSelectedTerminal")){
			validationCodeSelectedTerminal = Integer.parseInt(elementValue);
		}
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source,ActionEvent event, Object value) {
		if(event.equals(ActionEvent.END_TRANSACTION)){
			if(rewardList!=null){
				for(int index=0; index<rewardList.length; index++){
					int regCode=0;
					int rw = rewardList[index].getShortRewardDepartment();
					long total = rewardList[index].getExtendedRewardAmount();
					boolean keyFound = false;
					// A reward's own cost center record takes precedence over the default.
					// Example: record code 1503 posts the reward amount with count 1 into registry
					// indices 15 and 3.
					if(accumulateDiscountInSReg!=null && accumulateDiscountInSReg.containsKey(rw)){
						regCode=accumulateDiscountInSReg.get(rw);
						keyFound = true;
					}else if(defaultDiscountAccumulationRecord>=0){
						regCode=defaultDiscountAccumulationRecord;
						keyFound = true;
					}
					if(keyFound){
						int ic = regCode / 100;
						int sc = regCode % 100;
						runtime.registry.add(ic, sc, 1, total);
					}
				}
			}
			// Each tender posts its amount and its donation separately through registryAdd.
			Tender tenders[] = runtime.getTenderList();
			if ( tenders != null && tenders.length > 0 )
			{
				for ( int index=0; index < tenders.length; index++ )
				{
					int tenderCode = tenders[index].getTenderCode();
					long tenderAmt = tenders[index].getAmt();
					long donation = tenders[index].getDonation();
					registryAdd(tenderCode, runtime, tenderAmt, donation);
				}
			}
			long vuelto = runtime.transaction.getChangeDue();
			// Negative change due is posted as a negative amount under tender code 1.
			if(vuelto<0){
				registryAdd(1, runtime, vuelto, 0);
			}
		}else if(event.equals(ActionEvent.AUTHORIZE_TRANSACTION))
		{
			// The rewards are kept until END_TRANSACTION posts them.
			rewardList = runtime.dp.getDiscountRewards();
		}
		else if(event.equals(ActionEvent.BEGIN_TRANSACTION))
		{
			rewardList = null;
		}

		return null;
	}

	/**
	 * Posts one tender's amount and donation. The amount goes to the record matched by action
	 * code, sub code, tender code and mode, and also to the default record when that entry says
	 * so. With no match, it goes only to the default, which is looked up with tender code 0.
	 */
	private void registryAdd(int tenderCode, RunTime runtime, long total, long donation) {
		int actionCode = runtime.transaction.getActionCode();
		int subCode = runtime.transaction.getSubCode();
		int mode = runtime.transaction.getTransactionMode();
		int regCode=0;
		boolean keyFound = false;
		int ic=0;
		int sc=0;
		// Miscellaneous transactions are matched by their misc sub code instead of the transaction
		// sub code.
		if(runtime.transaction.isMiscTransaccion()){
			subCode = runtime.transaction.miscTransactionSubCode;
		}
		// A zero amount posts nothing, while a negative one, such as change due, is posted as is.
		if(total!=0){
			keyFound = false;
			boolean accumulateInDefault = false;
			AccumulateTenderAmountKey key = new AccumulateTenderAmountKey(actionCode, subCode, tenderCode, mode);
			if(accumulateTenderAmountInSReg!=null && accumulateTenderAmountInSReg.containsKey(key)){
				AccumulateTenderAmountValue value = accumulateTenderAmountInSReg.get(key);
				regCode=value.getRegCode();
				accumulateInDefault=value.getAccumulateInDefault();
				ic = regCode / 100;
				sc = regCode % 100;
				runtime.registry.add(ic, sc, 1, total);
				keyFound = true;
			}
			if(accumulateInDefault||!keyFound){
				// The key is a local object that is not stored in either map, so changing its
				// tender code here does not alter configured entries.
				key.setTenderCode(0);
				if(defaultTenderAccumulationRecord!=null && defaultTenderAccumulationRecord.containsKey(key)){
					AccumulateTenderAmountValue value = defaultTenderAccumulationRecord.get(key);
					regCode=value.getRegCode();
					ic = regCode / 100;
					sc = regCode % 100;
					runtime.registry.add(ic, sc, 1, total);
				}
			}
		}
		// Only positive donations are posted. The per-tender record takes precedence over the
		// default, and a default of -1 leaves unmatched donations out.
		if(donation>0){
			keyFound = false;
			if(accumulateTenderDonationInSReg!=null && accumulateTenderDonationInSReg.containsKey(tenderCode)){
				regCode=accumulateTenderDonationInSReg.get(tenderCode);
				keyFound = true;
			}else if(defaultTenderDonationRecord>=0){
				regCode=defaultTenderDonationRecord;
				keyFound = true;
			}
			if(keyFound){
				ic = regCode / 100;
				sc = regCode % 100;
				runtime.registry.add(ic, sc, 1, donation);
			}
		}
	}
}
