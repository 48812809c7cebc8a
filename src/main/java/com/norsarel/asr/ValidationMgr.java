/*
 * Collects the validations a transaction owes, prints them at a given printing place and lets the
 * last printed set be printed again later. Rule lists registered through the add...List methods
 * are matched against tenders and the transaction by the add...Validation methods, which queue
 * SingleValidation entries in singleValidationList, sorted by priority. Ad-hoc vouchers become
 * temporary Validation objects with fresh codes. printValidations resolves each queued code
 * through getValidation and prints the entries that match; before that it serializes the
 * transaction context to a per-place file, so that action1 can read it back and print copies.
 * Printer failures go to reprintValidation, which asks the operator whether to retry, and the
 * instance from getInstance, the transaction state inherited from Action and the static reprint
 * streams are shared by all these paths.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pending and temporary lists are replaced, not cleared in place, by clearValidations(false),
 * clearTemporary and action1, so a reference to an old list taken earlier no longer tracks the
 * current contents.
 */
public class ValidationMgr extends Action {
	/**
	 * Created lazily by getInstance; addTemporaryValidation takes new codes through this instance
	 * even when it is called on another object.
	 */
	static ValidationMgr instance = null;
	/**
	 * Configured definitions, searched by getValidation before the temporary ones.
	 */
	private List<Validation> validationList;
	private List<Serializable> singleValidationList; // pending SingleValidation entries, ordered by priority
	/**
	 * Rules that decide which validation codes a tender queues; the data entry methods also search
	 * only this list.
	 */
	private List<SingleTenderValidation> tenderValidationList;
	/**
	 * Same kind of rules as tenderValidationList, but consulted only by addTenderCustomValidation.
	 */
	private List<SingleTenderValidation> tenderCustomValidationList;
	/**
	 * Rules consulted by addTransactionValidation, each carrying its canceling flag and priority.
	 */
	private List<SingleTransactionValidation> transactionValidationList;
	/**
	 * Validation objects built at run time; getValidation falls back to them, and
	 * getMaximumValidationCode counts them so new codes stay unique.
	 */
	private List<Serializable> temporalyValidationList;

	/**
	 * Places whose validations are saved for reprint; action1 tries the files in this order, so
	 * the place 3 file wins when both exist.
	 */
	final static int[] VALIDATION_REPRINT_PLACES = new int[]{3,2};
	/**
	 * The place is appended to this base name, e.g. place 2 gives validation.dat.2.
	 */
	final static String VALIDATION_REPRINT_FILE = "validation.dat";
	/**
	 * Holds only the reprint counter written by setReprintCounter.
	 */
	final static String VALIDATION_REPRINT_CONTROL_FILE = "validation_ctrl.dat";
	/**
	 * Shared by saveReprintInformation and setReprintCounter, which reopen and close them on each
	 * call.
	 */
	static FileOutputStream fos;
	static ObjectOutputStream oos;

	/**
	 * Pairs an item with the validation printed for it; station and source come from the
	 * validation.
	 */
	public static class ValidationPrinted {
		public final Item item;
		public final Validation validation;
		public ValidationPrinted(Item item, Validation validation) {
			this.item = item;
			this.validation = validation;
		}
		public int getStation() {
			return validation.getStation();
		}
		public String getSource() {
			return validation.getSource();
		}
	}
	/**
	 * Published with RE_PRINT_VALIDATION_OPTIONS before each copy is printed; a listener can set
	 * filterValidation to drop that validation from the copy, and the outer class reads that field
	 * directly.
	 */
	public static class ValidationRePrintOptions{
		private final Validation reference;
		/**
		 * Stays -1 unless a listener sets it.
		 */
		private int skipLines = -1;
		private boolean filterValidation = false;
		private final int numberOfLines;
		private final String source;
		private String ignoreLinesWith = null;
		private boolean centerText=false;

		public boolean isCenterText() {
			return centerText;
		}
		public void setCenterText(boolean centerText) {
			this.centerText = centerText;
		}
		public ValidationRePrintOptions(Validation reference,int numberOfLines,String source){
			this.numberOfLines = numberOfLines;
			this.source = source;
			this.reference = reference;
		}
		public int getSkipLines() {
			return skipLines;
		}
		public void setSkipLines(int skipLines) {
			this.skipLines = skipLines;
		}
		public  int getNumberOfLines(){
			return numberOfLines;
		}
		public String getSource(){
			return source;
		}
		public void setFilterValidation(boolean b) {
			this.filterValidation = b;
		}
		public String getIgnoreLinesWith() {
			return ignoreLinesWith;
		}
		public void setIgnoreLinesWith(String ignoreLinesWith) {
			this.ignoreLinesWith = ignoreLinesWith;
		}
		/**
		 * printValidations builds options only for a non-null validation, so reference is set
		 * whenever the class builds them itself.
		 */
		public int getReferenceCode(){
			return reference.getCode();
		}
	}


	/**
	 * Lower numbers print first; addSingleValidation puts an entry after every entry whose
	 * priority number is less than or equal to its own.
	 */
	public static final int MAX_PRIORITY = 0;
	public static final int LOW_PRIORITY = 10;

	static boolean SPOTinitialized = false;

	public String configPleaseRetainVoucher = "PLEASE RETAIN THE COUPON";
	/**
	 * Question asked by reprintValidation; the retry happens only when the answer is 2.
	 */
	public String configReprintConfirmation = "PRINT AGAIN?";
	/**
	 * Question asked in a loop by confirmVoucher.
	 */
	public String configMessageVoucherConfirmation = "PRINTED OK?";
	public boolean configPrintEmptyLine = false;

	public Map<Integer,SREGBufferElement> SREGBuffer = new HashMap<Integer,SREGBufferElement>();
	public Map<Integer, CustomRegisterBufferElement> customRegBuffer = new HashMap<Integer, CustomRegisterBufferElement>();

	/**
	 * All lists start empty, so definitions and rules must be registered before any
	 * add...Validation call can find a match.
	 */
	public ValidationMgr() {
		validationList = new ArrayList<Validation>();
		singleValidationList = new ArrayList<Serializable>();
		tenderValidationList = new ArrayList<SingleTenderValidation>();
		tenderCustomValidationList = new ArrayList<SingleTenderValidation>();
		transactionValidationList = new ArrayList<SingleTransactionValidation>();
		temporalyValidationList = new ArrayList<Serializable>();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ValidationMgr getInstance() {
		if (instance == null) {
			instance = new ValidationMgr();
		}
		return instance;
	}

	public void addValidationList(Validation validation) {
		validationList.add(validation);
	}

	public void addTenderValidationList(SingleTenderValidation tenderValidation) {
		tenderValidationList.add(tenderValidation);
	}

	public void addTenderCustomValidationList(SingleTenderValidation tenderValidation) {
		tenderCustomValidationList.add(tenderValidation);
	}

	/**
	 * Delegates with promotion variable code 0 and value 0.
	 */
	public void addTransactionValidationList(int transactionCode,int transactionMode,
			int validationCode, String transactionSubtype, boolean canceling, int priority,boolean includeSimpleDocument,boolean exclusiveSimpleDocument) {
		addTransactionValidationList(transactionCode,transactionMode,validationCode,
				transactionSubtype,canceling,priority,includeSimpleDocument,exclusiveSimpleDocument,
				0,0L);
	}

	public void addTransactionValidationList(int transactionCode,int transactionMode,
			int validationCode, String transactionSubtype, boolean canceling, int priority,
			boolean includeSimpleDocument,boolean exclusiveSimpleDocument,int promoVarCode,long promoVarValue) {
		transactionValidationList.add(new SingleTransactionValidation(
				transactionCode,transactionMode,validationCode,transactionSubtype,
				canceling,priority,includeSimpleDocument,exclusiveSimpleDocument,promoVarCode,promoVarValue));
	}

	/**
	 * Skipped for transactions without validation and for canceled ones; otherwise each rule
	 * active for tender.tnd queues its code, non-mandatory and not temporary, so one tender can
	 * queue several validations.
	 */
	public void addTenderValidation(Itemdata tender) {
		if (!isTransactionWithValidation()) {
			return;
		}
		if (isCanceled()) {
			return;
		}
		for (int i = 0; i < tenderValidationList.size(); i++) {
			SingleTenderValidation validation = tenderValidationList.get(i);
			if (validation.isValidationActive(tender.tnd)) {
				addSingleValidation(validation.getValidationCode(),
						tender, false, validation.getPriority(),false);
			}
		}
	}

	/**
	 * Mirrors addTenderValidation over the custom rules; once queued, an entry from here cannot be
	 * told apart from one queued there.
	 */
	public void addTenderCustomValidation(Itemdata tender) {
		if (!isTransactionWithValidation()) {
			return;
		}
		if (isCanceled()) {
			return;
		}
		for (int i = 0; i < tenderCustomValidationList.size(); i++) {
			SingleTenderValidation validation = tenderCustomValidationList.get(i);
			if (validation.isValidationActive(tender.tnd)) {
				addSingleValidation(validation.getValidationCode(),
						tender, false, validation.getPriority(),false);
			}
		}
	}

	/**
	 * Canceled transactions still get past the checks here. A rule is used only when its canceling
	 * flag equals the transaction's canceled state, and entries from canceling rules are queued as
	 * mandatory, which lets them print on the canceled path of printValidations. The transaction's
	 * data entry values are copied onto item before each entry is queued.
	 */
	public void addTransactionValidation(Itemdata item) {
		if (!isTransactionWithValidation()) {
			return;
		}
		for (int i = 0; i < transactionValidationList.size(); i++) {
			SingleTransactionValidation validation = transactionValidationList.get(i);
			if ((!isCanceled() && !(validation.isCanceling())) ||
					(isCanceled() && validation.isCanceling())) {
				if (validation.isValidationActiveInTransaction()) {
					item.setDataEntryValues(tra.getDataEntryValues());
					addSingleValidation(validation.getValidationCode(), item, (isCanceled() && validation.isCanceling()),
							validation.getPriority(),false);
				}
			}
		}
	}

	/**
	 * Uses a fresh Item carrying the transaction's data entry values, with origen 0.
	 */
	public void addTemporaryValidation(String source,SimpleValidationLine[] voucher,
			int station,int printingPlace,int priority,int dnfType,int dnfTypeOnReprint,boolean reprintOnException) {
		Item item = Item.create();
		item.setDataEntryValues(tra.getDataEntryValues());
		addTemporaryValidation(item, 0, source, voucher,
				station, printingPlace, priority, dnfType, dnfTypeOnReprint,reprintOnException);
	}

	/**
	 * A null or empty voucher adds nothing. The code is one above the highest code known, e.g. 12
	 * when codes 5 and 11 exist. Bold lines are wrapped in printer commands 9 and 10, and null
	 * lines are skipped.
	 */
	public void addTemporaryValidation(Item item, int origen,String source,SimpleValidationLine[] voucher,
			int station,int printingPlace,int priority,int dnfType,int dnfTypeOnReprint,boolean reprintOnException) {
		if (voucher == null) {
			return;
		} else if (voucher.length <= 0) {
			return;
		}
		int code = getInstance().getMaximumValidationCode() + 1;
		Validation validation = new Validation(code, origen, station, printingPlace);
		validation.setSource(source);
		validation.setDNFType(dnfType);
		validation.setDNFTypeOnRePrint(dnfTypeOnReprint);
		validation.setRePrintOnException(reprintOnException);

		// The "INSERTE DOCUMENTO" prompt line is built on a second Validation with the same code,
		// station and place, then attached as the message.
		Validation val = new Validation(code, station, printingPlace);
		val.setSource(source);
		ValidationLine lineMessage = new ValidationLine(val);
		lineMessage.addValidationPrintElement(new ValidationPrintTextElement("INSERTE DOCUMENTO"));
		validation.setMessage(lineMessage);

		for (int i = 0; i < voucher.length; i++) {
			SimpleValidationLine vL = voucher[i];
			if (vL != null) {
				if (vL.isBold()) validation.addValidationElement(new ValidationPrinterCommand(9));
				String linea = vL.getLine();
				if (vL.isCentered()) {
					// Pads on the left only: a 10 character line gets (40 - 10) / 2 = 15 leading
					// spaces, and lines of 40 characters or more are left unchanged.
					int maxColumns = 40;
					if (linea.length() < maxColumns) {
						int spaces = (maxColumns - linea.length()) / 2;
						for (int j = 0; j < spaces; j++) {
							linea = " " + linea;
						}
					}
				}
				ValidationLine line = new ValidationLine(validation);
				line.addValidationPrintElement(new ValidationPrintTextElement(linea));
				validation.addValidationElement( line );
				if (vL.isBold()) validation.addValidationElement(new ValidationPrinterCommand(10));
			}
		}
		// Registers and queues the validation only after all its lines are in place.
		addTemporaryValidation(validation, item, priority);
	}

	public void addTemporaryValidation(String source,SimpleValidationLine[] lines, List printerDefinitions) {
		Item item = Item.create();
		item.setDataEntryValues(tra.getDataEntryValues());
		addTemporaryValidation(item, source, lines, printerDefinitions);
	}

	/**
	 * Each printer definition yields its own temporary validation with a new code, station, place
	 * and priority; a null or empty list adds nothing.
	 */
	public void addTemporaryValidation(Item item, String source,SimpleValidationLine[] lines, List printerDefinitions) {
		if (printerDefinitions == null) {
			return;
		}
		for (int i = 0; i < printerDefinitions.size(); i++) {
			PrinterDefinition d = (PrinterDefinition)printerDefinitions.get(i);
			addTemporaryValidation(item, 0, source,
					lines,
					d.getStation(), d.getPrintingPlace(), d.getPriority(), d.getDnfType(),
					d.getDnfTypeOnRePrint(),d.isRePrintOnException());
		}
	}

	/**
	 * The validation goes into the temporary list before it is queued, because getValidation
	 * resolves the queued code from there when printing.
	 */
	public void addTemporaryValidation(Validation validation, Itemdata item, int priority) {
		Log.group(getClass()).debug("Adding Temporaly Validation: " + validation.getCode());
		temporalyValidationList.add(validation);
		addSingleValidation(validation.getCode(), item, false, priority, true);
	}
	/**
	 * A code found among the configured definitions is also put into the temporary list by the
	 * call below.
	 */
	public void addTemporaryValidation(int validationCode,Itemdata item, int priority) {
		Validation validation = getValidation(validationCode);
		addTemporaryValidation(validation, item, priority);
	}

	public void addTemporaryValidation(int validationCode, int priority ) {
		Item item = Item.create();
		item.setDataEntryValues(tra.getDataEntryValues());
		Validation validation = getValidation(validationCode);
		addTemporaryValidation(validation, item, priority);
	}

	/**
	 * Queued at priority 0, the highest, as non-mandatory and not temporary.
	 */
	public void addItemValidation(int code,Itemdata item) {
		addSingleValidation(code, item, false, 0,false);
	}

	/**
	 * Inserts before the first entry whose priority number is strictly greater, so equal
	 * priorities keep their arrival order. Example: with priorities 0, 10, 10 queued, adding 5
	 * lands at index 1 and adding 10 lands at index 3; an empty list gives index 0.
	 */
	public void addSingleValidation(int code,Itemdata item,boolean mandatory,int priority,boolean temporary) {
		Log.group(getClass()).debug("ValidationMgr::Add Validation To List: " + code + " Item Id = " + item + " Priority = " + priority);
		int index = singleValidationList.size();
		for (int i = 0; i < singleValidationList.size(); i++) {
			SingleValidation s = (SingleValidation)singleValidationList.get(i);
			if (s.getPriority() > priority) {
				index = i;
				break;
			}
		}
		singleValidationList.add(index, new SingleValidation(code,item,mandatory,priority,temporary));
	}

	ICustomPrintingStation customPrintingStation;

	final PersistentPrintingStation persitentPrintingStation = new PersistentPrintingStation() ;
	public void setCustomPrintingStation(ICustomPrintingStation station) {
		this.customPrintingStation = station;
	}

	/**
	 * With all set, both lists are emptied. Otherwise only entries whose Validation definition is
	 * mandatory survive; the entry's own mandatory flag is not consulted here.
	 */
	public void clearValidations(boolean all) {
		if (all) {
			singleValidationList.clear();
			temporalyValidationList.clear();
		} else {
			List<Serializable> mandatoryList = new ArrayList<Serializable>();
			for (int i = 0; i < singleValidationList.size(); i++) {
				SingleValidation single = (SingleValidation) singleValidationList.get(i);
				Validation validation = getValidation(single.getCode());
				if (validation.isMandatory()) {
					mandatoryList.add(single);
				}
			}
			singleValidationList = mandatoryList;
			mandatoryList = new ArrayList<Serializable>();
			for (int i = 0; i < temporalyValidationList.size(); i++) {
				Validation validation = (Validation) temporalyValidationList.get(i);
				if (validation.isMandatory()) {
					mandatoryList.add(validation);
				}
			}
			temporalyValidationList = mandatoryList;
		}
	}

	/**
	 * After a removal, i is stepped back so that the element sliding into slot i is also checked.
	 */
	public void clearValidations(Itemdata item) {
		for (int i = 0; i < singleValidationList.size(); i++) {
			SingleValidation single = (SingleValidation) singleValidationList.get(i);
			if (single.getItem().equals(item)) {
				singleValidationList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Same removal pattern keyed on the code, so every queued entry with that code goes.
	 */
	public void clearValidationCode(int validationCode) {
		for (int i = 0; i < singleValidationList.size(); i++) {
			SingleValidation single = (SingleValidation) singleValidationList.get(i);
			if (single.getCode() == validationCode) {
				singleValidationList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Touches only the temporary definitions: queued entries stay in singleValidationList, and
	 * getValidation may then return null for their codes.
	 */
	public void clearTemporary() {
		List<Serializable> mandatoryList = new ArrayList<Serializable>();
		mandatoryList = new ArrayList<Serializable>();
		for (int i = 0; i < temporalyValidationList.size(); i++) {
			Validation validation = (Validation) temporalyValidationList.get(i);
			if (validation.isMandatory()) {
				mandatoryList.add(validation);
			}
		}
		temporalyValidationList = mandatoryList;
	}

	/**
	 * Resolves each queued code and keeps those matching origen, station and printing place. The
	 * expandable list of each match, built against a blank Item, is flattened into one list in
	 * queue order; codes that resolve to nothing are skipped.
	 */
	public List<Object> getValidations(int origen,int station,int printingPlace) {
		List<Object> validations = new ArrayList();
		for (int i = 0; i < singleValidationList.size(); i++) {
			SingleValidation single = (SingleValidation) singleValidationList.get(i);
			Validation validation = getValidation(single.getCode());
			if (validation != null && validation.getOrigen() == origen && validation.isPrintingPlace(printingPlace) &&
					validation.getStation() == station) {
				Collections.addAll(validations, validation.getExpandableList(Item.create()).toArray());
			}
		}
		return validations;
	}

	public void printValidations(int printingPlace) {
		printValidations(printingPlace, false);
	}

	/**
	 * Canceled transactions print only mandatory entries and then delete every saved snapshot, so
	 * they cannot be reprinted. Otherwise the snapshot is written before printing, except for
	 * copies and for transaction code 1, so a print failure still leaves the data for action1.
	 */
	public void printValidations(int printingPlace, boolean isCopy) {
		if (!isTransactionWithValidation()) {
			return;
		}
		if (isCanceled()) {
			printValidations(printingPlace, isCopy, false);
			this.deleteReprintInformation();
			return;
		}
		if (!isCopy && tra.code!=1) {
			saveReprintInformation(printingPlace);
		}
		printValidations(printingPlace, isCopy, true);
	}

	/**
	 * An entry prints when all is set, when its definition is mandatory or when it was queued as
	 * mandatory, and only if the definition covers printingPlace and is enabled for the entry's
	 * item.
	 */
	private void printValidations(int printingPlace, boolean isCopy, boolean all) {
		for (int i = 0; i < singleValidationList.size(); i++) {
			SingleValidation single = (SingleValidation) singleValidationList.get(i);
			Validation validation = getValidation(single.getCode());

			// For copies, listeners of the reprint event can drop the validation through
			// filterValidation before the station check below.
			if (isCopy && validation!=null) {
				ValidationRePrintOptions options = new ValidationRePrintOptions(validation,-1,validation.getSource());
				publishEvent(this, ActionEvent.RE_PRINT_VALIDATION_OPTIONS,options);
				if (options.filterValidation){
					Log.group(getClass()).info("Filter Validation By Event: "+validation.getCode()+", "+validation.getSource());
					validation = null;
				}
				// stations flagged with 0x100 are never reprinted
				if (validation != null && (validation.getStation() & 0x100) > 0) {
					validation = null;
				}
			}
			if (validation!=null) {
				if (all || validation.isMandatory() || (single.isMandatory())) {
					Itemdata valItem = single.getItem();
					if (validation.isPrintingPlace(printingPlace) && validation.isValidationEnabled(valItem)) {
						Log.group(getClass()).debug("ValidationMgr::Print Validation Code="+validation.getCode()+" printingPlace="+printingPlace+
								" station="+validation.getStation()+" item="+valItem+
								" temporary="+single.isTemporary()+
								" number of prints="+single.getNumberOfPrints());

						// Counted before printing, so a failed attempt still counts as a print.
						single.incrementNumberOfPrints();

						try {
							validation.printText(valItem, isCopy, false);
							// When the printed validation reports itself canceled and names a
							// replacement code, the replacement is printed as well if it covers
							// the same place. If printing the replacement fails, the replacement,
							// not the first validation, goes to reprintValidation.
							if (validation.isCanceled()){
								if (validation.getValidationNumberOnCancel()>0){
									validation = getValidation(validation.getValidationNumberOnCancel());
									if (validation != null && validation.isPrintingPlace(printingPlace)) {
										Log.group(getClass()).debug("Print Alternative Validation Code="+validation.getCode()+" printingPlace="+printingPlace);
										validation.printText(valItem, isCopy, false);
									}
								}
							}
						} catch (ValidationRePrintException e) {
							Log.group(getClass()).info(e);
							reprintValidation(e, valItem, validation);
						}
					}
				}
			}
		}
	}

	/**
	 * Prints straight away, with no place, enabled or copy checks, no queuing and no snapshot; an
	 * unknown code does nothing.
	 */
	public void printValidationImmediately(int validationCode,Item item){
		Validation validation = getValidation(validationCode);
		if (validation != null) {
			try {
				Log.group(getClass()).debug("Print Validation Immediately Code="+validation.getCode());
				validation.printText(item, false, false);
				if (validation.isCanceled()){
					if (validation.getValidationNumberOnCancel()>0){
						validation = getValidation(validation.getValidationNumberOnCancel());
						if (validation != null) {
							Log.group(getClass()).debug("Print Alternative Validation Code="+validation.getCode());
							validation.printText(item, false, false);
						}
					}
				}
			} catch (ValidationRePrintException e) {
				Log.group(getClass()).info(e);
				reprintValidation(e,item, validation);
			}
		}
	}

	private void reprintValidation(ValidationRePrintException e, Itemdata item, Validation validation) {
		// rta 2 means reprint; any other answer, or a refused supervisor authorization (forced to
		// 1), clears temporary validations and marks the ended transaction to be canceled. With no
		// error text, only the reprint confirmation is asked.
		if (validation.isRePrintOnException()) {
			int rta;
			// The error text is shown and acknowledged before the reprint question is asked.
			if (e.errorString != null) {
				RunTime.get().panel.clearLink(e.errorString, 1);
				rta = RunTime.get().panel.clearLink(configReprintConfirmation, 3);
				// a confirmed reprint may require supervisor authorization
				if (rta==2 && validation.isSupervisorRePrintOnException()) {
					ErrorCode ok = Signs.supervisorAuthorization("ValidationReprint");
					if (!ok.isOk()) {
						rta = 1;
					}
				}
			} else {
				rta = RunTime.get().panel.clearLink(configReprintConfirmation, 3);
			}
			// Refreshes the idle display after the dialogs, whatever the answer.
			new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(),50).refresh();
			if (rta == 2) {
				try {
					// The retry passes true as the third printText argument; another failure
					// recurses, so the question comes back until the operator declines or the
					// print succeeds.
					validation.printText(item, false, true);
				} catch (ValidationRePrintException e1) {
					Log.group(getClass()).info(e);
					reprintValidation(e1,item,validation);
				}
			} else {
				clearTemporary();
				RunTime.get().transaction.cancelEndedTransaction = true;
			}
		}
	}

	/**
	 * Configured definitions win over temporary ones with the same code, and null is returned when
	 * neither list has the code.
	 */
	public Validation getValidation(int code) {
		for (int i = 0; i < validationList.size(); i++) {
			if (validationList.get(i).getCode() == code) {
				return validationList.get(i);
			}
		}
		for (int i = 0; i < temporalyValidationList.size(); i++) {
			if (((Validation)temporalyValidationList.get(i)).getCode() == code) {
				return (Validation)temporalyValidationList.get(i);
			}
		}
		return null;
	}

	/**
	 * Removes validation.dat.3, validation.dat.2 and the counter file; File.delete just returns
	 * false for a file that is not there.
	 */
	private void deleteReprintInformation() {
		for (int i = 0; i < VALIDATION_REPRINT_PLACES.length; i++) {
			new File(VALIDATION_REPRINT_FILE + "." + VALIDATION_REPRINT_PLACES[i]).delete();
		}
		new File(VALIDATION_REPRINT_CONTROL_FILE).delete();
	}

	/**
	 * Removes one place's snapshot together with the shared counter file, which
	 * saveReprintInformation rewrites to 0 straight after.
	 */
	private void deleteReprintInformation(int printingPlace) {
		new File(VALIDATION_REPRINT_FILE + "." + printingPlace).delete();
		new File(VALIDATION_REPRINT_CONTROL_FILE).delete();
	}

	private boolean isReprintPlace(int printingPlace) {
		for (int i = 0; i < VALIDATION_REPRINT_PLACES.length; i++) {
			if (VALIDATION_REPRINT_PLACES[i] == printingPlace) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only places 2 and 3 are saved. The objects are written in a fixed order (terminal,
	 * transaction, default clean items, tenders, pending list, temporary list), and action1 reads
	 * them back in that same order, so the two sides must change together. Any failure is printed
	 * and swallowed, and the snapshot may then be missing.
	 */
	private void saveReprintInformation(int printingPlace) {
		if (isReprintPlace(printingPlace)) {
			try {
				deleteReprintInformation(printingPlace);
				fos = new FileOutputStream(VALIDATION_REPRINT_FILE + "." + printingPlace);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(ctl);
				oos.writeObject(tra);
				oos.writeObject(GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT));
				oos.writeObject(GdTndrs.getTenders());
				oos.writeObject(singleValidationList);
				oos.writeObject(temporalyValidationList);
				oos.close();
				fos.close();
				setReprintCounter(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the control file with a single int, which action1 reads back with readInt.
	 */
	private void setReprintCounter(int counter) {
		try {
			fos = new FileOutputStream(VALIDATION_REPRINT_CONTROL_FILE);
			oos = new ObjectOutputStream(fos);
			oos.writeInt(counter);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when Struc.isMiscTransaccion accepts tra.code and tra.number is "01".
	 */
	private boolean isTransactionWithValidation() {
		if (Struc.isMiscTransaccion(tra.code) && tra.number.equals("01")) {
			return false;
		}
		return true;
	}

	/**
	 * True while the transaction is being canceled or once it is canceled.
	 */
	private boolean isCanceled() {
		return (tra.canceling || tra.isCanceled());
	}

	/**
	 * Adds a data entry value to a data entry only if a tender validation
	 * have been previously set for that tender.
	 * @param tender
	 * @param id DataEntry id
	 * @param value DataEntry value
	 */
	public void addDataEntryToPrintableTender(Item tender, String id, String value) {
		// Updates at most one queued entry: the first whose code belongs to a rule active for this
		// tender and whose item has the same tnd and position. Custom tender rules are not
		// searched, and nothing happens when no entry matches.
		for (int i = 0; i < tenderValidationList.size(); i++) {
			SingleTenderValidation validation = tenderValidationList.get(i);
			if (validation.isValidationActive(tender.tnd)) {
				for (int j = 0; j < singleValidationList.size(); j++) {
					SingleValidation singleValidation = (SingleValidation)singleValidationList.get(j);
					Itemdata valItem = singleValidation.getItem();
					if (singleValidation.getCode() == validation.getValidationCode() &&
							valItem.tnd == tender.tnd && valItem.position == tender.position) {
						valItem.addDataEntryValue(new InputResult(id, value, false));
						singleValidation.setItem(valItem);
						return;
					}
				}
			}
		}
	}

	/**
	 * Replaces a data entry value to a data entry only if a tender validation
	 * have been previously set for that tender and id was already set.
	 * @param tender
	 * @param id DataEntry id
	 * @param value DataEntry value
	 */
	public void replaceDataEntryToPrintableTender(Item tender, String id, String value) {
		// Matching and the early return work as in addDataEntryToPrintableTender; only the call
		// made on the item differs.
		for (int i = 0; i < tenderValidationList.size(); i++) {
			SingleTenderValidation validation = tenderValidationList.get(i);
			if (validation.isValidationActive(tender.tnd)) {
				for (int j = 0; j < singleValidationList.size(); j++) {
					SingleValidation singleValidation = (SingleValidation)singleValidationList.get(j);
					Itemdata valItem = singleValidation.getItem();
					if (singleValidation.getCode() == validation.getValidationCode() &&
							valItem.tnd == tender.tnd && valItem.position == tender.position) {
						valItem.replaceDataEntryValue(new InputResult(id, value, false));
						singleValidation.setItem(valItem);
						return;
					}
				}
			}
		}
	}

	@Override
	ErrorCode action1(int spec) {// when no validations are pending, reprints the last saved ones
			if (singleValidationList.isEmpty()) {
				// Keeps each piece of global state the snapshot overwrites, so a failure before
				// restore is cleared can put it back.
				Terminal ctlOld = ctl;
				Transact traOld = tra;
				List itemsOld = GdSales.items;
				Object tendersOld = GdTndrs.getTenders();
				List<Serializable> singleOld = singleValidationList;
				List<Serializable> temporalyOld = temporalyValidationList;
				boolean restore = true;
				try {
					gui.dspDisplay(IGdPos.DSP_DISPLAY_2,"");
					FileInputStream fis = new FileInputStream(VALIDATION_REPRINT_CONTROL_FILE);
					ObjectInputStream ois = new ObjectInputStream(fis);
					int reprintCount = ois.readInt();
					// A limit of 0 means no limit. With a limit of 2, counts 0 and 1 pass, and the
					// third attempt, at count 2, is refused with error string 89.
					if (Terminal.getReprintVoucherLimit() == 0 || reprintCount < Terminal.getReprintVoucherLimit()) {
						// A printer that does not answer cancels the reprint before any saved
						// state is loaded.
						if (!FiscalMgr.getInstance().ping()) {
							gui.clearLink("IMPRESORA FUERA DE LINEA", 1);
							fis.close();
							ois.close();
							return ErrorCode.cancelled();
						}
							fis.close();
							ois.close();
							// Opens the first snapshot that exists, place 3 before place 2; a
							// missing one only prints a stack trace.
							for (int i = 0; i < VALIDATION_REPRINT_PLACES.length; i++) {
								String validation_file = VALIDATION_REPRINT_FILE + "." + VALIDATION_REPRINT_PLACES[i];
								try {
									fis = new FileInputStream(validation_file);
									ois = new ObjectInputStream(fis);
									break;
								} catch (Exception e){e.printStackTrace();}
							}
							if (fis == null || ois == null) {
								return ErrorCode.ok();
							}
							// Read order must match the write order in saveReprintInformation.
							ctl = (Terminal)ois.readObject();
							tra = (Transact)ois.readObject();
							// Every up-to-date flag is cleared because GdSales.items is replaced
							// next.
							for (GdSales.ProcessCleanItemType t : GdSales.cleanItemsUptoDate.keySet()) {
								GdSales.cleanItemsUptoDate.put(t,false);
							}
							GdSales.items = (List)ois.readObject();
							GdTndrs.setTenders((List) ois.readObject());
							singleValidationList = (List<Serializable>) ois.readObject();
							temporalyValidationList = (List<Serializable>) ois.readObject();
							ois.close();
							fis.close();
							// Place 2 and then place 3 are printed as copies, so the event filter
							// and the station check apply; afterwards all pending and temporary
							// entries are dropped.
							printValidations(2, true);
							printValidations(3, true);
							clearValidations(true);

							// Copies of the saved terminal and transaction come back. From here on
							// restore is false, so a later exception no longer rolls anything
							// back.
							ctl = ctlOld.copy();
							tra = traOld.copy();
							restore = false;
							tra.code = 33;
							tra.mode = 0;
							tra.number = "01";

							GdRegis.set_tra_top();
							prtLine.init(Mnemo.getMenu(200)).book(0);
							GdTrans.tra_finish();
							// The counter rises only after a complete reprint, so an attempt that
							// fails earlier does not use up the limit.
							setReprintCounter(reprintCount + 1);

					} else {
						gui.clearLink(RunTime.get().getErrorString(89), 1);
						fis.close();
						ois.close();
						return ErrorCode.inputError();
					}
				} catch (FileNotFoundException e) {

				} catch (Exception ex) {
					ex.printStackTrace();
					// Rolls back only failures that happen before the copies are restored; later
					// failures fall through to ok.
					if (restore) {
						ctl = ctlOld;
						tra = traOld;
						for (GdSales.ProcessCleanItemType t : GdSales.cleanItemsUptoDate.keySet()) {
							GdSales.cleanItemsUptoDate.put(t,false);
						}
						GdSales.items = itemsOld;
						GdTndrs.setTenders((List) tendersOld);
						singleValidationList = singleOld;
						temporalyValidationList = temporalyOld;
						return ErrorCode.cancelled();
					}
				}
			}
			// Also reached when the control file is absent, because FileNotFoundException is
			// ignored, and when there are still pending validations, in which case nothing is
			// reprinted.
			return ErrorCode.ok();
	}

	/**
	 * Returns 0 when both lists are empty, so the first temporary validation gets code 1.
	 */
	public int getMaximumValidationCode() {
		int max = 0;
		for (int i = 0; i < validationList.size(); i++) {
			if (validationList.get(i).getCode() > max) {
				max = validationList.get(i).getCode();
			}
		}
		for (int i = 0; i < temporalyValidationList.size(); i++) {
			if (((Validation)temporalyValidationList.get(i)).getCode() > max) {
				max = ((Validation)temporalyValidationList.get(i)).getCode();
			}
		}
		return max;
	}

	/**
	 * Each element from getValidations must be a ValidationElement; each is rendered against a
	 * blank Item into one string, in queue order.
	 */
	public String[] getValidationLines(int origen,int receiptStation,int insideTicketPrintingPlace) {
		List<Object> vals = getValidations( origen, receiptStation, insideTicketPrintingPlace);
		List<String> tmp = new ArrayList<String>();
		for (int i = 0; i < vals.size(); i++) {
			ValidationElement v = (ValidationElement) vals.get(i);
			String lines = v.getText(Item.create());
			tmp.add(lines);
		}
		String[] rta = new String[tmp.size()];
		for(int i = 0 ; i < tmp.size() ; i++){
			rta[i] = tmp.get(i);
		}
		return rta;
	}

	/**
	 * Keeps asking until an answer is accepted. A reply with the lowest bit set, such as 3,
	 * returns false, but if the validation needs supervisor approval and authorization is refused,
	 * the question is asked again. A reply with that bit clear, such as 2, returns true.
	 */
	public boolean confirmVoucher(Validation validation) {
		int rta;
		do {
			rta = RunTime.get().panel.clearLink(configMessageVoucherConfirmation, 3);
			if ((rta & 1) > 0) {
				if (validation.isSupervisorRePrintOnException()) {
					ErrorCode ok = Signs.supervisorAuthorization("ValidationReprint");
					if (ok.isOk()) {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return true;
			}
		} while (true);
	}
}
