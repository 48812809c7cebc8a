/*
 * Gives scripts and plug-ins one object for reaching the register's shared state. The constructor
 * copies the current transaction, terminal, monitors and customer from Struc, so an instance keeps
 * those references even if Struc is later reassigned. Field initializers fetch the manager
 * singletons. Most methods hand off to static state in Struc, Table, Action, Engine or GdTndrs
 * rather than to instance data. The static fields are shared by every instance. The factories
 * differ only in where the current Struc.itm goes: nowhere, as the item, as the tender, or a given
 * item as both.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

@SuppressWarnings("squid:S1118")
public class RunTime {
	public final DataEntryMgr dataEntryMgr = DataEntryMgr.getInstance();
	public final ValidationMgr validationMgr = ValidationMgr.getInstance();
	public final DPMgr dp = DPMgr.getInstance();
	public final Dictionary dictionary  = Dictionary.getInstance();
	
	public final Gui panel = Action.gui;
	
	public final AuthorizationMgr authoManager = AuthorizationMgr.getInstance();
	
	public final AuthorizationService authoService = AuthorizationService.get();
	
	public final DataCollect dataCollect = new DataCollect();
	
	public final ItemMgr itemMgr = ItemMgr.getInstance();
	public final DepositRefundGroupMgr depositRefundGroupMgr = DepositRefundGroupMgr.getInstance();
	
	public final Registry registry = new Registry();
	
	/**
	 * A single map shared by every RunTime instance and by static callers; no instance owns or
	 * clears it.
	 */
	public static final Map<String, Object> printData = new HashMap<>();
	
	public static final SqlConnectionMgr sqlMgr = new SqlConnectionMgr();
	
	public static TransactionPersistent transactionPersistent = new TransactionPersistent();
	//DPOS config
	public static int dpos = 0;
	

	public static CheckerMgr checkerManager = CheckerMgr.get();
	public final ConIo input = Action.input;
	
	/**
	 * These five fields are fixed at construction from Struc and the constructor arguments, so
	 * create a new RunTime after the transaction or item changes.
	 */
	public final Transaction transaction;
	public final Term terminal;
	public final Monitors monitors;
	public final CustomerData customer;
	public final Tender tender;
	public final Item item;
	
	/**
	 * Unlike the surrounding managers this field is not final, so it can be replaced on a single
	 * instance without affecting others.
	 */
	public IFiscal fiscal = FiscalMgr.getInstance();
	
	public static boolean configBugStoreSize = false;
	
	public static RunTime get() {
		return new RunTime();
	}
	
	public static RunTime getItemRuntime() {
		return new RunTime((Item)Struc.itm, null);
	}
	
	public static RunTime getTenderRuntime() {
		return new RunTime(null, (Item)Struc.itm);
	}
	
	public static RunTime get(Item item) {
		return new RunTime(item, item);
	}
	
	/**
	 * The tender is always wrapped in a new Tender, so getTender never returns null. With get() it
	 * wraps a null item.
	 */
	private RunTime(Item item, Item tender) {
		this.transaction =  (Transaction) Struc.tra;
		this.terminal = (Term) Struc.ctl;
		this.monitors = Struc.mon;
		this.customer = Struc.cus;
		this.item = item;
		this.tender = new Tender(tender);
	}

	private RunTime() {
		this(null, null);
	}

	/**
	 * true puts the current Struc.itm in the item slot and leaves the tender empty; false does the
	 * reverse.
	 */
	private RunTime(boolean item) {
		this(item ? (Item)Struc.itm : null, !item ? (Item)Struc.itm : null);
	}

	public static Item currentItem() {
		return (Item) Struc.itm;
	}
	
	public static void setCurrentItem(Item item) {
		Struc.itm = item;
	}

	
	public Item getItem() {
		return item;
	}

	public Tender getTender() {
		return tender;
	}

	
	/**
	 * find returns a positive value on a hit and leaves the matching record loaded, so text is
	 * read right after it. Any other result gives null.
	 */
	public String getCheckerName(int checkerNumber) {
		String name = null;
		int checker =  Table.lCTLReadOnly.find(checkerNumber);
		if (checker > 0) {
			name =  Table.lCTLReadOnly.text;
		}
		return name;
	}

	/**
	 * Builds new Tender wrappers on every call, one per GdTndrs entry, so changes to the array do
	 * not reach GdTndrs.
	 */
	public Tender[] getTenderList() {
		Tender [] list = new Tender[GdTndrs.getTenderSize()];
		for( int i=0;i<GdTndrs.getTenderSize();i++) {
			list[i] = new Tender((Item) GdTndrs.getTenderElement(i));
		}
		return list;
	}
	
	public TndMedia[] getTenders() {
		return Struc.tnd;
	}
	
	public String getTenderDescription(int tenderCode,int subTenderCode) {
		// tenderCode indexes Struc.tnd directly, so a code outside the array throws
		// ArrayIndexOutOfBoundsException instead of returning null.
		return Struc.tnd[tenderCode].getTenderName(subTenderCode);	
	}
	
	/**
	 * Prompts go to DSP_DISPLAY_2 and titles to DSP_DISPLAY_1, on both the operation line and the
	 * display line.
	 */
	public void displayOperationLinePrompt(int mnemo) {
		Struc.oplLine.init(Mnemo.getText(mnemo)).show(IGdPos.DSP_DISPLAY_2);
	}
	
	public void displayOperationLinePrompt(String text) {
		Struc.oplLine.init(text).show(IGdPos.DSP_DISPLAY_2);
	}

	public void displayOperationLineTitle(int mnemo) {
		Struc.oplLine.init(Mnemo.getText(mnemo)).show(IGdPos.DSP_DISPLAY_1);
	}
	
	public void displayOperationLineTitle(String text) {
		Struc.oplLine.init(text).show(IGdPos.DSP_DISPLAY_1);		
	}
	
	public void displayDisplayLineTitle(String text) {
		Struc.dspLine.init(text).show(IGdPos.DSP_DISPLAY_1);
	}
	
	public void resetDisplayLineTitle() {
		// A positive terminal mode selects info mnemonic mode+17 (mode 2 gives 19). Mode 0 or
		// below falls back to 53.
		displayDisplayLineTitle(Mnemo.getInfo(terminal.mode > 0 ? terminal.mode + 17 : 53));
	}
	
	public void displayDisplayLinePrompt(String text) {
		Struc.dspLine.init(text).show(IGdPos.DSP_DISPLAY_2);
	}
	
	public void displayCustomerLine(String text) {
		Struc.cusLine.init(text).show(IGdPos.DSP_DISPLAY_10);
	}

	public void clearJournal( ) {
		// The journal view is cleared and reselected only when the terminal is configured to clear
		// it at end of transaction.
		if (Terminal.isClearJournalEndTransaction()) {
			TView.clear();
			TView.select();
		}
	}
	
	public void addSubTenderDescription(int tenderCode, int subTenderCode,
			String subTenderDescription ) {
		Struc.tnd[tenderCode].addSubtender( new  SubTender(subTenderCode, subTenderDescription));
	}

 
 	/**
 	 * Walks the stack from the top and returns the first frame whose class name does not end with
 	 * "RunTime". That skips getCaller and the sendKey/setProcessKey frame, leaving the external
 	 * caller. If every frame matches, the last frame is returned; an empty trace gives "".
 	 */
 	private static String getCaller() {
		Exception e = new Exception();
		e.fillInStackTrace();
		if(e.getStackTrace().length>0) {
			for(int i=0;i<e.getStackTrace().length;i++ ) {
				if (!e.getStackTrace()[i].getClassName().endsWith("RunTime")) {
					return e.getStackTrace()[i].toString();
				}
			}
			int i = e.getStackTrace().length-1;
			return e.getStackTrace()[i].toString();
		}
		return "";
	}

	/**
	 * The caller is logged before the key is posted, so the log records the key even if posting
	 * fails.
	 */
	public void sendKey(int key) {
		Log.group(getClass()).info("Post Key source: " + getCaller() + " key: " + key );
		Engine.getInstance().postKey(key);
	}
	
	public void setProcessKey(int key) {
		Log.group(getClass()).info("ProcessKey source: " + getCaller() + " key: " + key );
		Engine.getInstance().setProcessEventKey(key);
	}

	public String getKeyboardBuffer() {
		return Action.input.pb;
	}
	
 	public Engine getEngine() {
		return Engine.getInstance();
	}
	
	/**
	 * The prompt is blanked before reset loads data as the new keyboard buffer.
	 */
	public void enterKeyboardData(String data) {
		Action.input.setPrompt("");
		Action.input.reset(data);
	}
 	
 	public ITenderAuthorization getTenderAuthorization(String id) {
 		return TenderAuthorization.getAuthorizationInstance(id);	
 	}
 	
 	public static void addEventLineListener(IEventLine listener) {
 		EventMgr.add(listener);
 	}
 	
 	public static void addEventListener(IEventListener listener) {
 		Action.addEventListener(listener);
 	}
  	

 	public void log(String log) {
 		Log.group(getClass()).info(log);
 	}
 	public void stackTrace() {
 		Exception e = new Exception();
		e.fillInStackTrace();
		Log.stackTrace(Level.ERROR, getClass(), e);
 	}
 		
 	/**
 	 * Reads the record first so that only total changes when the record is rewritten; without the
 	 * read, rewrite would store whatever the buffer held last.
 	 */
 	public void savePos(int record, long total) { 
	  	Table.lPOS.read(record);
	  	Table.lPOS.total = total; 
	  	Table.lPOS.rewrite(record); 
	}

	/**
	 * Checks the six additional-tax tables in order, and the first with a positive rate for
	 * taxCode wins. Example: table 1 at rate 0 and table 2 at 500 gives table 2's text. If no
	 * table has a positive rate, table 1's text is returned anyway.
	 */
	public String getAdditionalTaxDescription(int taxCode) {
		
		
		if (Struc.additionalTax1[taxCode].rate > 0) {
			return Struc.additionalTax1[taxCode].text;
		}
		else
		if (Struc.additionalTax2[taxCode].rate > 0) {
			return Struc.additionalTax2[taxCode].text;
		}
		else
		if (Struc.additionalTax3[taxCode].rate > 0) {
			return Struc.additionalTax3[taxCode].text;
		}
		else
		if (Struc.additionalTax4[taxCode].rate > 0) {
			return Struc.additionalTax4[taxCode].text;
		}
		else
		if (Struc.additionalTax5[taxCode].rate > 0) {
			return Struc.additionalTax5[taxCode].text;
		}
		else
		if (Struc.additionalTax6[taxCode].rate > 0) {
			return Struc.additionalTax6[taxCode].text;
		}

		return Struc.additionalTax1[taxCode].text;
	}
	
	/**
	 * Uses the same table order as getAdditionalTaxDescription but returns 0 when no table has a
	 * positive rate.
	 */
	public int getAdditionalTaxRate(int taxCode) {
		
		
		if (Struc.additionalTax1[taxCode].rate > 0) {
			return Struc.additionalTax1[taxCode].rate;
		}
		else
		if (Struc.additionalTax2[taxCode].rate > 0) {
			return Struc.additionalTax2[taxCode].rate;
		}
		else
		if (Struc.additionalTax3[taxCode].rate > 0) {
			return Struc.additionalTax3[taxCode].rate;
		}
		else
		if (Struc.additionalTax4[taxCode].rate > 0) {
			return Struc.additionalTax4[taxCode].rate;
		}
		else
		if (Struc.additionalTax5[taxCode].rate > 0) {
			return Struc.additionalTax5[taxCode].rate;
		}
		else
		if (Struc.additionalTax6[taxCode].rate > 0) {
			return Struc.additionalTax6[taxCode].rate;
		}

		return 0;
	}

	public int getAdditionalTax1Rate(int taxCode) {
		return Struc.additionalTax1[taxCode].rate;
	}


	public int getAdditionalTax2Rate(int taxCode) {
		return Struc.additionalTax2[taxCode].rate;
	}

	public int getAdditionalTax3Rate(int taxCode) {
		return Struc.additionalTax3[taxCode].rate;
	}

	public int getAdditionalTax4Rate(int taxCode) {
		return Struc.additionalTax4[taxCode].rate;
	}

	public int getAdditionalTax5Rate(int taxCode) {
		return Struc.additionalTax5[taxCode].rate;
	}

	public int getAdditionalTax6Rate(int taxCode) {
		return Struc.additionalTax6[taxCode].rate;
	}

	public int getVatRate(int vat) {
		
		return  Struc.vat[vat].rate;
	}

	public int getVatSize() {
		return Struc.vat.length;
	}

	/**
	 * The key is the reason formatted to four digits. On a hit, the 20 characters after an
	 * 8-character skip are returned; a miss gives null.
	 */
	public String getReasonCode(int reason) {
		String txt = null;
		if( Table.lRCD.find(Table.editNum(reason,4)) > 0) {
			txt = Table.lRCD.skip(8).scan(20);
		}	
		return txt;
	}

	
	/**
	 * reason is one-based: it picks the selected code from rcd_tbl[reason-1], so 0 throws. The
	 * group header is keyed reason*100 in four digits (reason 3 looks up "0300"). Following
	 * records are then read one by one, and an empty string is returned at end of table or when a
	 * record's leading two-digit group exceeds reason. A record whose two-character code parses to
	 * the selected code returns 20 characters after a 4-character skip. Unlike getReasonCode, a
	 * miss here gives "" rather than null.
	 */
	public String getReasonText(int reason) {
		
		String txt;
		
		int motive = Struc.rcd_tbl[reason-1];
				
		if( Table.lRCD.find(FmtIo.editNum(reason*100,4)) < 1) return "";

		for(;;) {
			if( Table.lRCD.read(++Table.lRCD.recno) <= 0 || Table.lRCD.scanNum(2) > reason)
				return "";

			String key = Table.lRCD.scan(2);
			int code = Integer.parseInt(key);
			if (code == motive) {
				txt = Table.lRCD.skip(4).scan(20);
				return txt;
			}
		} 

	}
	
	public int getAdditionalTaxSize() {
		// Table 1's length stands for all six additional-tax tables.
		return Struc.additionalTax1.length;
	}
	
	public void printJournal(String txt) {
		// The same print line is booked to the journal (0), typed to the receipt (2) or typed to
		// the fiscal printer (32).
		Action.prtLine.init(txt).book(0);

	}
	
	/**
	 * The tender panel is activated first so the line lands in the visible panel.
	 */
	public void printTender(String txt) {
		GdTndrs a = (GdTndrs) Action.get(GdTndrs.class);
		GdTndrs.activeTenderPanel();
		a.addLinePanelTender(txt);
	}
	
	public void printReceipt(String txt) {
		Action.prtLine.init(txt).type(2);

	}

	public void printFiscal(String txt) {
		Action.prtLine.init(txt).type(32);
	}
	
	/**
	 * The three report methods differ only in the second argument passed to GdSuper.exec: 3, 4 and
	 * 5.
	 */
	public ErrorCode financialReport(int spec) {
		return ((GdSuper) Action.get(GdSuper.class)).exec(spec, 3);
	}

	public ErrorCode activityReport(int spec) {
		return ((GdSuper) Action.get(GdSuper.class)).exec(spec, 4);
	}

	public ErrorCode salespersonReport(int spec) {
		return ((GdSuper) Action.get(GdSuper.class)).exec(spec, 5);
	}

	/**
	 * For a local report the transaction's comm is set to -1 first. mode is 9 only while action 21
	 * runs and is reset to 0 afterwards; if action1 throws, mode stays 9.
	 */
	public static ErrorCode cashierAC21Report(boolean local) {
		
		if(local) {
			Struc.tra.comm = -1;
		}
		Struc.tra.mode = 9;
		ErrorCode error = Action.get(GdSuper.class).action1(21);
		Struc.tra.mode = 0;
		return error;
	}

	/**
	 * Native printing is enabled only for this sequence. The order matters: reports print first,
	 * then the header under control 99 and mode 9. END_OF_DAY listeners run before the trailers
	 * and reg_eoday, and the checker number is cleared last. The event is killed so no further
	 * handler processes it.
	 */
	public ErrorCode manualEoD(Event event) {
		Engine.getInstance().enableNativePrinting = true;
		GdSigns signs = (GdSigns) Action.get(GdSigns.class);
		signs.printReports( GdSigns.eod, true);
				
		GdRegis.set_ac_ctl(99, true);
		transaction.mode = 9;
		Basis.prtTitle( 18 );
		
		Action.publishEvent(null, ActionEvent.END_OF_DAY, null);
			
		GdRegis.prt_trailer( 0);
		GdSigns.reg_eoday(); 
		GdRegis.set_ac_ctl(0);  
		GdRegis.prt_trailer( 0);
		terminal.ckr_nbr = 0;
		Engine.getInstance().enableNativePrinting = false;
		event.kill();
		return ErrorCode.tooFewDigits();
	}
	
	public String getCompleteTransactionIdentification() {
		// Concatenates the store number padded to 4 digits (3 when configBugStoreSize), the
		// terminal number padded to 3, the date padded to 6 and the transaction number padded to
		// 4. Example: store 12, terminal 5, transaction 37 gives "0012" + "005" + six date digits
		// + "0037".
		return Util.padLeft("" + terminal.getStoreNumber(), configBugStoreSize ? 3 : 4, '0') + 
				Util.padLeft("" + terminal.getTerminalNumber(), 3, '0') + 
				Util.padLeft("" + terminal.getDate(), 6, '0') + 
				Util.padLeft("" + terminal.getTransactionNumber(), 4, '0');
	}

	public String getErrorString(int ind) {
		return Mnemo.getInfo(ind);
	}

	public String getTitleString(int ind) {
		return Mnemo.getText(ind);
	}

	public String getMenuString(int ind) {
		return Mnemo.getMenu(ind);
	}
	
	/**
	 * The prompt from mnemonic 36 is always set; the amount is written up to column 20 only when
	 * the default tender amount is nonzero.
	 */
	public void showDefaultTenderAmount() {
		
		long total=0;
		total = GdTndrs.getDefaultTenderAmount( null);
		Struc.oplLine.init( input.setPrompt(Mnemo.getText(36)));
		if (total == 0) {
			return;
		}
		Struc.oplLine.upto( 20, Basis.editMoney( (Struc.itm).tnd, total));
	}
	
	/**
	 * With no argument, the surcharge includes additional tax.
	 */
	public int computeTenderSurcharge() {
		return GdTndrs.computeSurcharge( true);
	}

	public int computeTenderSurcharge(boolean addAdditionalTax) {
		return GdTndrs.computeSurcharge( addAdditionalTax);
	}	
	
	public int getOption(int index) {
		return Struc.options[index];
	}
	
	/**
	 * After clearing, the input is rebuilt with the current event's flag, max, min and decimal
	 * limits, so it accepts what that event expects.
	 */
	public void resetInput() {
		Action.input.clear();
		EventMgr event = Action.event;
		Action.input.init(event.getFlag(), event.getMax(), event.getMin(), event.getDec());
	}

	/**
	 * ean_special returns null when the barcode has no 'P' special mask, which means no amount.
	 * Otherwise a nonzero mask result means an amount is embedded.
	 */
	public boolean isAmountIncludedInBarcode(String ean) {
				
		String info = GdPrice.ean_special( 'P', ean);
		if( info == null) return false;

		return GdPrice.getPluMskInfo( info,  ean) != 0;
	}
	
	public int getNetoIoState() {
		return Basis.netio.state;
	}
	
	public List<String> printValidationScript(String options, String fileName, Item item) {
		return Validation.execValidation(options, fileName, item );
	}
	
	
	public boolean isCleanTicket() {
		return GdSales.isCleanTicket();
	}
	
	/**
	 * Only record 1 of the LAN table is checked for the cashier number.
	 */
	public boolean isCashierLocalRegistered(int cashierNumber) {
		Table.lLAN.read(1, -1);
		for(int ind=0;ind<Table.lLAN.tbl.length;ind++){
			if( Table.lLAN.tbl[ind]==cashierNumber) return true;
		}
		return false;
	}
	
	/**
	 * Reads records from 1 upward until read returns 0 or less, checks only records of type 'R',
	 * and stops at the first table slot holding the cashier number.
	 */
	public boolean isCashierServerRegistered(int cashierNumber){
		int rec = 0;
		while (Table.lLAN.read(++rec, 0) > 0){ 
			if( Table.lLAN.type != 'R') continue;
			for(int ind=0;ind<Table.lLAN.tbl.length;ind++){
				if( Table.lLAN.tbl[ind]==cashierNumber) return true;
			}
		}
		return false;
	}
	
	public boolean isRecoveryFilePresent() {
		return GdSales.isRecoveryFilePresent();
	}
	
	
}
