package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Data of an item or tender line of a transaction.
 */
class Itemdata extends DataEntryReceptor implements Cloneable, Serializable 	{
	
	static String constructor = "com.norsarel.asr.Item";
	private static boolean enableNew = false;
	
	char id;
	int  index = -1;
	int  idc;
	int  flag;
	int  flg2;
	int  type;
	int  ages;
	int  originalFlag;
	int  spf1;
	private int  spf2;
	int  spf3;
	int  sit;

	int  vat;				/**< vatid:0-n (index in VAT table)  */
	int  cat;

	int  mmt;
	int  cmp_nbr;

	int  dpt_nbr;				/**< Department Number  */

	int  slm_nbr;
	int  halo;
	int  rate;
	int  unit = 10;
	int  link;
	int  tare;
	int  stat;
	int  dpt;				/**< (CR) Corresponding department  */
	int  slm;
	int  rcd;

	int  qty;
	int  prm;
	int  rpt;
	int  dec = 1000;
	int  ext;

/** Tender Number */
    public int tnd=1;

	int  price;

	int  originalPrice;

	int hashPrice;

	int  cnt;

/** Amount */
	long amt;		

	int  prcom;				/**< commission rate */

	long com_2;

	int  prcrd;
	long crd;
	int  prlbl;
	int  prpos;
	long pos;
	int  prpov;
	boolean zeroPrice;

    long pov;			

	long dsc;

	int  prpnt;
	int  pnt;

	int  rew_qty;
	long rew_amt;
	int  flat;
	long flatax;

	char mark = ' ';
	char spec = ' ';

	String number = "";
	String eanupc = "";

	String chaino = "";
	public String text = "";
	String qual = "";

	String ptyp = "  ";

	String xtra;
	int ePack;                  /**< EncoreAddedData */
	int eUref;                  /**< EncoreAddedData */
	String eUofm = "  "; 		/**< EncoreAddedData */
	int eFamily; 				/**< EncoreAddedData */
	String eXline = ""; 		/**< EncoreAddedData */
	char eFiller; 				/**< EncoreAddedData */
	int ePromo;					/**< EncoreAddedData */
	
	/**
	 * Item structure ID.
	 */
	String	structure="";
	
	String tenderDescription = "";
	long internalTax;
	
	long dscDP;					/** < DP discount	 */
	long change;				/** < change	 */
	long donation; 				/** < donation amount	 */
	
	/**
	 * Tender rounding adjust.
	 */
	long tenderRounding; 		
	
	/**
	 * Internal rounding (from Additional tax) adjust.
	 */
	long internalRounding; 		
	
	/**
	 * Basic additional rounding adjust
	 *
	 */
	long defaultRounding;
	
	/** < donation message	 */
	String donationMessage; 	
	
	/** < Supervisor's Employee Number	 */
	long supervisorEmployeeNumber;	
	String SKU = "";			/** < Stock Keeping Unit - Product SKU */
	/**
	 * The Date in which the payment must be accomplished.
	 */
	public int tenderDueDate;

	int DPEntryID;					/** < deposit/reference item to which it is linked	 */
	int DPGroup = 0;							/** < deposit group		 */
	List<Integer> additionalDPEntryIDs;			/** < indexes of additional deposit/reference items that make the customer eligible for promotion entry	 */
	int source;					/** < source of item	 */
	int currency;					/** < currency	 */
	int flag2;					/** < additional item attributes flag	 */
	int taxCode1;					/** < additional tax code 1	 */
	int taxCode2;					/** < additional tax code 2	 */
	int taxCode3;					/** < additional tax code 3	 */
	int taxCode4;					/** < additional tax code 4	 */
	int taxCode5;					/** < additional tax code 5	 */
	int taxCode6;					/** < additional tax code 6	 */
	int depositGroup;

	/**
	 * Unitary tax1 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * (For example: item with 1 unit and 1$ tax1. I put a quantity of 4 to this item,
	 * then the item's tax1 will give us a total of 1$. If the unit price changes
	 * (2u, for example, 2$ the item) and that item has a quantity of 4, then
	 * the tax1 amount will remain 1$ for that item).
	 * 
	 */
	int tax1UnitaryAmount = 0;

	/**
	 * Unitary tax2 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * Work the same as the (unitary) tax1 amount.
	 * 
	 */
	int tax2UnitaryAmount = 0;

	/**
	 * Unitary tax3 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * Work the same as the (unitary) tax1 amount.
	 * 
	 */
	int tax3UnitaryAmount = 0;

	/**
	 * Unitary tax4 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * Work the same as the (unitary) tax1 amount.
	 * 
	 */
	int tax4UnitaryAmount = 0;

	/**
	 * Unitary tax5 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * Work the same as the (unitary) tax1 amount.
	 * 
	 */
	int tax5UnitaryAmount = 0;

	/**
	 * Unitary tax6 amount. Used only to store this value in the database.
	 * If we will me multiplied the item, the tax value remains the same
	 * despite the quantity that will be applied.
	 * Work the same as the (unitary) tax1 amount.
	 * 
	 */
	int tax6UnitaryAmount = 0;
	
	/**
	 * Unitary amount in which the taxes were calculated. Used only to store this value in the database.
	 * Useful in those cases in which the tax value is calculated based on a percentage.
	 * 
	 */
	int baseUnitaryAmount = 0;
	
	/**
	 * Indicates that quantity was entered for this item.
	 * 
	 */
	boolean quantityEntered;
	
	/**
	 * Amount used in a tender (was typed).
	 * 
	 */
	long tenderAmount;
	
	/**
	 * Default tend amount. Currently used only to know whether the amount to 
	 * send in the CL was entered by the cashier or it is the total amount.
	 * 
	 */
	long tenderAmountDefault;

	/**
	 * This item's price went to 0 cos was Loya Point payment or it was selected 
	 * by lowest price. This flag only indicates if a entered price will be honored
	 * or discarded (instead of move to other state as non zero amount state).
	 * 
	 */
	boolean zeroAmount;
	
	/**
	 * SpecialPlan used in this item
	 * 
	 */
	
	SpecialPlanPomotion specialPlan;
	
	/**
	 * Number of special plan assigned to apply in to this item
	 * 
	 */
	
	int specialPlanInstallment;
	
	/**
	 * Amount of special plan used.
	 * 
	 */
	
	long specialPlanAmountUsed;
	
	/**
	 * Installments selected for special plan.
	 * 
	 */
	
	int installments;
	
	/**
	 * True if the vc(void correct) of this item require supervisor's approval.
	 * 
	 */
	
	boolean enableAskForSupervisor = true;
		
	boolean computeAsDeposit = true;
	
	boolean assignPrlbl = true;
	
	int reasonVC = 0;
	
	boolean accumulable = true;
	
	final static int MEMORY=0;   /** Item from memory collector */
	final static int LOCAL=1;    /** Item from local db*/
	final static int SERVER=2;   /** Item from Server */
	final static int CUSTOMER_CREATED=3;   /** Item created by user in local PoS*/
	long cashBack = 0;
	
	long cashBackNotIncludedInTenderAmount = 0;
	
	boolean validateTenderChange = true;
	
	/**
	 * Indicates if this item could be linked to another item from an exit document
	 */
	boolean processLink = true;
	
	/**
	 * Indicates if this item is already linked in an item of an exit document
	 */
	boolean linked = false;
	
	int essPendingIdMessage = 0;

	/**
	 * Used to know if this item was loaded from a
	 * transaction or was entered by the cashier.
	 */
	boolean generatedItem = false;
	
	/**
	 * Indicates if this item affects the quantity of another item.
	 * For example coupons.
	 */
	boolean affectItemQuantity = false;
	
	int flag3;
	String extendedLink;
	public PayCards ecn = null;
	public PayCards ecnVoid = null;
			/**
			 * Tender surcharge percent.
			 */
			
			public int tenderPercentSurcharge = 0;
			
		  public int tenderSurchargeDecimalPlaces = 2;
			/**
			 * Tender surcharge amount.
			 */
			long tenderSurcharge = 0;
			
  public long specialPlanException=0;
  long additionalTaxTender=0;
  
	/**<
	 * Field where code tender item or its head is saved for special item.
	 */
	public int subTenderCode = 0;
	
	int secondPrice = 0;
	int quantitySecondPrice = 0;
	
	int position = 0;
	
	boolean askingForAmount = false;
	
	transient Object autorizationObject;
	
	/**Object from the integration layer (SDK) to be used by the PAS to send an element
	 * 
	 */
	Serializable authorizationElement;
	
	/**Object from the integration layer (SDK) to be used by the PAS to send an element printed to workstation
	 * 
	 */
	Serializable printElement;
	
	/**
	 * Indicates the amount of packs do you have of a product
	 * 
	 */
	int packQuantity = 0;
	
	boolean depositRefund;
	/*
	 * If a line is selected, this field allows you to indicate if it is for a complete void(false) or for a partial(true)
	 * Currently this only applies for coupon lines that are able to go for a partial void
	 */
	boolean allowPartialVoid = true;
	
	boolean allowManualVoid = true;
	
	/**  If item has loyalty points reward, reward entry id and reward id
	 * 
	 */
	long rewardEntryId = 0;
	long rewardId = 0;
	
	/**
	 * The state that should pay additional taxes
	 */
	int additionalTaxStateCode = 0;
	
	boolean enableDataEntryPrimaryKey;
	
	/**
	 * Indicates if an item, that is a VOID, is with price override and it should be send either as override (&lt;adr&gt;) or adjust(&lt;av&gt;).
	 */
	boolean sendingPriceOverrideAsAdjustment = false;
	
	/**
	 * Reason code of the price override.
	 */
	int reasonCodePriceOverride = 0;
	/**
	 * Serial number of the item, if it has one.
	 */
	public String serial ="";
	
	/**
	 * Indicates tha the item should not be searched in the memory collectors.
	 */
	public boolean noMemoryLookup = false;
	
	/**
	 * Indicates tha the tender is manual
	 */

	private boolean tenderManual = false;
  /**
   * Price list discount
   */
	public int priceListDiscount;
	
  /**
   * Indicates tha the item should be processed by the ProcessDataEntryHierarchy.
   * The PoS is the one that should set this value, depending if will be processed
   * or not by the PAS in the ProcessDataEntryHierarchy.
   */
	private boolean proccessDataEntry = true;

  /**
   * Indicates tha the item must add the price from the previous item.
   */
	private boolean assignPriceFromPreviousDataEntry = false;
	
	/** Packaging type	 */
	public String packType = null;			
	
	/** Brand	 */
	public String brand = null;				
	/** Additional Description	 */
	public String additionalDescription = null;
	/** Content	 */
	public String content = null;			
	/** Unit of measure of the content	 */
	public String measureUnit = null;		

	/** WIC: Suggested price	 */
	public int assignUnitPrice;
	
	/** WIC: Skip the authorization screen
	 */
	public boolean skipAuthorization = false;
	
	/** WIC: Additional flag to disable the correction
	 */
	public boolean disableErrorCorrect = false;
	
	/** WIC: disable the repetition of the item*/	 
	public boolean disableRepetition = false;
	
	/** WIC: Special barcode*/
	public String specialBarCode = null;
	
	/** WIC: Index of special barcode*/
	public int indexSpecialBarCode = 0;
	
	/** WIC: Special field to get the price found on the leaflet  */
	public int unitPriceToSet = 0;
	
	/**
	 * Internal tax type defined in items in the ITM table in field structure.
	 * 
	 */
	public int internalTaxType = 0;
	
	public int bankCode = 0;
	
	public int indexOriginalItemReference = 0;
	
	public char ruleType = 0;
	
	public boolean disableRestriction;
	
	private Date movDate = null;
	
	/**Values for the weight picker item
	 * 
	 */
	private int ncWeightItemPrcWhenChoosedByList = 0;
	private int ncWeightItemQtyWhenChoosedByList = 0;
	
	public boolean isNominative = false;
	
	/**This flag allows to indicate if the item is a tender item added manually after the balance executed */ 
	public boolean tenderAddedAfterBalance = false;
	
	/** Injected List of credit note Id */
	public List<Integer> partialCreditNoteId = new ArrayList<Integer>();
	/** Flags set by event actions */ 
	private Map<Class<? extends IEventAction>, Map<String,Boolean>> actionFlags = new HashMap<Class<? extends IEventAction>, Map<String,Boolean>>();
	
	/** Flag used on clean item to identify which rule applied on item*/
	public List<IProcessCleanItem.CleanItemOperation> cleanItemSource = new ArrayList<IProcessCleanItem.CleanItemOperation>(); 
	
  /** deactivate the barcode rule processing*/
  public boolean disableScanRule=false;
  /** item can be discounted*/
  public boolean discountable=true;

	private long simulatedTotalBal = 0;
	private int savedPrPos=0;
	private int qtyFromPlu=0;

	public static Item create(){
		// With no class name configured, a plain Item is built directly. enableNew is raised just
		// for that construction, so the constructor's assert accepts it.
		if(constructor == null ){
			enableNew = true;
			Item item=new Item();
			enableNew = false;
			return item;
		}
		else
			return createInstance();
	}
	
	private static Item createInstance(){
		
		Item rta = null;
		try{
			enableNew = true;			
			// Loads the configured class by name. It must be a subclass of Item and have a public
			// no-argument constructor, otherwise the exception is logged and null is returned.
			Class<? extends Item> classInputClass = Class.forName(constructor).asSubclass(Item.class);
			Class[] params = new Class[0];						
			Object[] args = new Object[0];			
			Constructor<? extends Item> ctor = classInputClass.getConstructor(params);			
			rta = ctor.newInstance(args);
		}
		catch(Exception e){
    	Log.stackTrace(Level.ERROR,Itemdata.class,"While creating instance of class "+constructor,e);			
		}
		finally{
			// Always lowered again, even when loading or construction fails, so later direct
			// constructor calls still trip the assert.
			enableNew = false;
		}
		return rta;
	}
	
	/**
	 * Creates an empty item. Allowed for backward compability.
	 * Use Itemdata.create() instead.
	 */	
	public Itemdata(String aux){
		// Delegates to the guarded constructor, so the same create()-only assert applies. The
		// argument is ignored.
		this();
	}	

	private Itemdata(){								
		super(0);
		// Direct construction is accepted only while create() has enableNew set, or in
		// version-compatibility mode. This check runs only when assertions are enabled.
		assert(enableNew || Engine.isVersionCompatibility2()) : "Don't use the constructor, use the create() method instead.";
	}		
	
	public List<IProcessCleanItem.CleanItemOperation> getCleanItemSource() {
		return cleanItemSource;
	}

	boolean isPlu() {
		// A PLU number needs at least 16 characters: a blank first character and a non-blank,
		// non-control character at position 15. Shorter numbers are never PLUs.
		if (number.length() < 16)
				return false;
		return (number.charAt(0) == ' ' && number.charAt(15) > ' ');
	}
	
	public Itemdata copy(){
		try {
			// A clone failure returns null, so callers must handle a null copy.
			return clone();
		}catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	protected Itemdata clone() throws CloneNotSupportedException {
		// super.clone() copies every field shallowly. The mutable members below are replaced so
		// the copy does not share state with the original. The remaining references (ecn, ecnVoid,
		// movDate, autorizationObject and others) stay shared.
		Itemdata item = (Itemdata)super.clone();
		if (additionalDPEntryIDs != null)
			item.additionalDPEntryIDs = (List)((ArrayList)additionalDPEntryIDs).clone();
		if (specialPlan != null)
			item.specialPlan = specialPlan.clone();
		if (authorizationElement != null)
			item.authorizationElement = clone(authorizationElement);
		if (printElement != null)
			item.printElement = clone(printElement);
		if (partialCreditNoteId != null)
			item.partialCreditNoteId = (List)((ArrayList)partialCreditNoteId).clone();
		// The copy always gets a fresh list with each operation deep-copied.
		if (cleanItemSource != null){
			item.cleanItemSource = new ArrayList<IProcessCleanItem.CleanItemOperation>();
			for (IProcessCleanItem.CleanItemOperation p:cleanItemSource)
				item.cleanItemSource.add((IProcessCleanItem.CleanItemOperation)clone(p));
		}
		if (actionFlags != null){
			item.actionFlags = new HashMap<Class<? extends IEventAction>, Map<String,Boolean>>();
			for (Map.Entry<Class<? extends IEventAction>, Map<String,Boolean>> e : actionFlags.entrySet())
				item.actionFlags.put(e.getKey(), e.getValue() == null ? null : new HashMap<String,Boolean>(e.getValue()));
		}
		
		return item;
	}
	
	/**
	 * Creates a deep copy of the object using serialization.
	 * @param serializable
	 * @return The cloned object or null if some problem occurs 
	 */
	private Serializable clone(Serializable serializable){
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(serializable);
			oos.flush();
	
			// Reads back from the bytes just written. The streams are closed in finally whether or
			// not the round trip succeeds.
			ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (Serializable)ois.readObject();
		}
		catch (Exception e) {
			// Any failure, including a non-serializable member in the graph, is logged and returns
			// null instead of throwing.
			Log.stackTrace(Level.ERROR,getClass(),e);
			return null;
		}
		finally{
			if (oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					Log.stackTrace(Level.ERROR,getClass(),e);
				}
			}
			if (ois != null){
				try {
					ois.close();
				} catch (IOException e) {
					Log.stackTrace(Level.ERROR,getClass(),e);
				}
			}
	
		}
	}

	/** Method to invert "signs" of some item mem's fields (reference item info) */
	void sign() {
		// Tests each of the eight low bits of spf1 (0x80 down to 0x01) and flips the signs once
		// for every set bit. An even number of set bits therefore leaves the fields unchanged:
		// with spf1 = 3, the signs flip twice and end up as they were.
		for (int ind=0x80; ind > 0; ind=ind>>1){
			if ((spf1 & ind) != 0){
				amt = -amt;
				cnt = -cnt;
				dsc = -dsc;
				pos = -pos;
				pov = -pov;
				com_2 = -com_2;
			}
		}
	}

	public void restoreHashPrice() {
		price = hashPrice;
	}
	
	/**
	 * Tests whether two items are equal
	 * @param currentItem The object to compare against this item
	 * @return Boolean value which indicated true or false 
	 */
	public boolean itemEqual(Itemdata currentItem) {
		boolean dataEntry = true;
		Itemdata item = this;
		// The data-entry list check runs if either item has the primary-key option enabled.
		// equals() must also hold for the result to be true.
		if (item.enableDataEntryPrimaryKey || currentItem.enableDataEntryPrimaryKey )
			dataEntry = item.validateItemDataEntryList(currentItem);
		 if (dataEntry && item.equals(currentItem))
			 return true;
		return false;
	}
	
	
	public void copyAttributes(Itemdata otherItem){
		number = otherItem.number;
		chaino = otherItem.chaino;
		dpt_nbr = otherItem.dpt_nbr;
		flag = otherItem.flag;
		originalFlag = otherItem.originalFlag;
		sit = otherItem.sit;
		vat = otherItem.vat;
		mmt = otherItem.mmt;
		ptyp = otherItem.ptyp;
		unit = otherItem.unit;
		link = otherItem.link;
		text = otherItem.text;
		spec = otherItem.spec;
		price = otherItem.price;
		originalPrice = otherItem.originalPrice;
		hashPrice= otherItem.hashPrice;
		dpt = otherItem.dpt;
		cat = otherItem.cat;
		internalTax = otherItem.internalTax;
		structure = otherItem.structure;
		flag2 = otherItem.flag2;
		taxCode1 = otherItem.taxCode1;
		taxCode2 = otherItem.taxCode2;
		taxCode3 = otherItem.taxCode3;
		taxCode4 = otherItem.taxCode4;
		taxCode5 = otherItem.taxCode5;
		taxCode6 = otherItem.taxCode6;
		depositGroup = otherItem.depositGroup;
		SKU = otherItem.SKU;
		tax1UnitaryAmount = otherItem.tax1UnitaryAmount;
		tax2UnitaryAmount = otherItem.tax2UnitaryAmount;
		tax3UnitaryAmount = otherItem.tax3UnitaryAmount;
		tax4UnitaryAmount = otherItem.tax4UnitaryAmount;
		tax5UnitaryAmount = otherItem.tax5UnitaryAmount;
		tax6UnitaryAmount = otherItem.tax6UnitaryAmount;
		baseUnitaryAmount = otherItem.baseUnitaryAmount;
		flag3 = otherItem.flag3;
		extendedLink =  otherItem.extendedLink;
		secondPrice = otherItem.secondPrice;
		packQuantity = otherItem.packQuantity;
		quantitySecondPrice = otherItem.quantitySecondPrice;
		priceListDiscount = otherItem.priceListDiscount;
		ages = otherItem.ages;
		internalTaxType =  otherItem.internalTaxType;
		bankCode = otherItem.bankCode;
		brand = otherItem.brand;
	}
	
	
	/**
	 * Computes the final price by taking post price computation taxes.
	 * After computing, if assignTaxes is true, final prices and taxes amounts are setted.
	 * 
	 * @param price The price to be computed.
	 * @param finalPrice Indicates if the final price should be calculated
	 * @param assignTaxes Indicates if the tax amounts should be calculated 
	 * @return The final computed price
	 * 
	 */
	private int getFinalPrice(int price, boolean finalPrice, boolean assignTaxes){
		if(Struc.ctl.getTaxCalculator() != null)
			return Struc.ctl.getTaxCalculator().computePrice(price, finalPrice,assignTaxes ,(Item)this);
		else{
			int vatRate = Struc.vat[vat].rate;
			int tax1rate = Struc.additionalTax1[taxCode1].rate;
			// Rates are in thousandths. For example, with VAT 210 and tax1 0, a price of 1210
			// gives 1210 / 1.21 = 1000. vat and taxCode1 must be valid indexes into their tables.
			double baseUnitaryAmount =  ( price / ( 1 + ( (double)(vatRate + tax1rate) / 1000 ) ) );
			if(assignTaxes){
				// tax1 is collected on the truncated base, while the stored base is rounded, so
				// the two may differ by one unit.
				tax1UnitaryAmount = (int) Struc.additionalTax1[taxCode1].collect((long)baseUnitaryAmount);
				this.baseUnitaryAmount = (int)Math.round(baseUnitaryAmount);
				this.price = price;
			}
			return price;
		}
	}
	
	/**
	 * Accumulate special taxes of item.
	 */
	
	public void accumSpecialTaxes(){
		if(Struc.ctl.getTaxCalculator() != null)
			Struc.ctl.getTaxCalculator().acummSpecialTaxes((Item)this);
	}
	
	/**
	 * Use this method to have the final prices of an item using the tax calculator 
	 * @param price The price without taxes values
	 * @return The price of product with all posible taxes
	 * 
	 */
	public int getFinalPrice(int price){
		return getFinalPrice(price,false,false);
	}
	
	
	/**
	 * Use this method to valorize the taxes fields of an item using the tax calculator 
	 * @param price The price of the product without taxes values
	 * @return The price of product with all posible taxes
	 * 
	 */
	public int computeFinalTaxes(int price){
		return getFinalPrice(price,true,true);
	}
	
	public void setPrice(int price){
		this.price = price;
		// The label price follows the new price only when a label price already exists. A zero
		// prlbl stays zero.
		if(prlbl != 0)
			prlbl = price;
	}

	public void setNetPrice(int price){
		prpos = price;
		prpov = price;
		// Sets the position price, the override price and the base price to the same value.
		// getPrice() then sees no override and returns price.
		this.price = prpos;
	}
  
	public void setInternalTax(int internalTax){
		this.internalTax = internalTax;
	}
	
	public void setQuantity(int quantity){
		qty = quantity;
		// Keeps the sign cnt already has. For example, a negative cnt with quantity 3 becomes -3.
		if( cnt < 0 )
			cnt = -quantity;
		else
			cnt = quantity;
	}
	
	/**
	 * This method like computeFinalPrice, but also the amount (amt) is valorized too.
	 */
	public void computeExtendedPrice(){
		computeFinalPrice();
		computeQuantity();
	}
	
	/**
	 * Compute the amount for the quantity of the item and save in amt.
	 */
	
	public void computeQuantity(){
		// ext is forced to zero while set_price runs and is restored afterwards, so the unit price
		// it returns is not affected by the current extension value.
		int extOld = ext;
		ext = 0;
		// The absolute value drops any sign that qty or the price carries, so the sign comes only
		// from the spf1 loop below. qty times the price is multiplied in int before it is widened.
		amt = Math.abs(qty*(Basis.set_price(this,getPrice())));
		// Same parity rule as sign(): an odd count of set bits in the low byte of spf1 makes the
		// amount negative. spf1 = 1 gives a negative amount, spf1 = 3 a positive one.
		for (int ind = 0x80; ind > 0; ind >>= 1)
			if ((spf1 & ind) != 0)
				amt = -amt;
		ext = extOld;
	}
	
	/**
	 * Calculates the item final price.
	 * If a tax calculator is defined for the workstation this calculation is made using
	 * the tax calculator, if not, the price is assigned to the price field of the item.
	 */
	public void computeFinalPrice(){
		getFinalPrice(price,false,true);
	}
	
	public boolean quantityMandatory(){
		return  (flag2 & 0x01) > 0;
	}
	
	public boolean quantityForbidden(){
		return  (flag2 & 0x02) > 0;
	}

	public boolean returnForbidden(){
		return  (flag2 & 0x04) > 0;
	}
	
	/**
	 * The item is not set to be unavailable.
	 * @return The item is availableflag
	 */
	public boolean isAvailable(){
		return  (flag2 & 0x08) == 0;
	}

	public boolean isSalesmanRequired(){
		return  (flag3 & 0x01) > 0;
	}
	
	public void setSalesmanRequired(boolean required){
		if(required)
			flag3 = flag3 | 0x01;
		else
			flag3 = flag3 & ~0x01;
	}

	public boolean isSelftProducedProduct(){
		return  (flag3 & 0x04) > 0;
	}
	
	public boolean isTruncateTotal(){
		// The flag logic is inverted: total truncation is on when bit 0x08 of flag3 is clear.
		return  (flag3 & 0x08) == 0;
	}
	
	/**
	 * Compute the amount for a quantity.
	 * @param qty 
	 * 
	 * @return
	 */
	public long getQuantityAmount(int qty)	{
		// Divides the stored line amount by the stored quantity, then scales it to the requested
		// quantity. Integer division truncates before the multiply: amt 1000 with qty 3 gives 333
		// per unit, so 2 units return 666 and not 667. A qty of zero throws ArithmeticException.
		return amt / this.qty * qty;
	}

	public static String getBarCodeFormatted(String code) {
		String fcode = "";
		if(ItemMgr.getInstance().isFillBarCodeWith0()){
			// The code is padded with zeros to 14 characters. It is trimmed first, so a null code
			// throws here.
			fcode = FmtIo.leftFill(code.trim(),14,'0');
		}
		else if(ItemMgr.getInstance().isDiscardLeft0BarCode()&&code!=null && code.length()>0){
			code=code.trim();
			// Strips leading zeros and then pads to 14 characters with blanks. An all-zero code
			// becomes 14 blanks.
			while(code.length()>0 && code.charAt(0)=='0')
				code = code.substring(1);
			fcode = FmtIo.leftFill(code.trim(),14,' ');
		}
		else{
			// With neither option set, the code is returned as given, including null.
			fcode = code;
		}
		return fcode;
	}
	
	/**
	 * Returns the total computed amount (using DEC) for a given unit amount (typically set_price result)
	 * @param unitAmount The unit amount
	 * @return The total computed amount (using DEC)
	 */
	public long unitAmount2TotalAmount(int unitAmount){
		// The product unitAmount*qty*dec is computed in long, so it does not overflow int. Since
		// dec defaults to 1000, the division leaves the product unchanged: unit 250 with qty 4
		// gives 1000. A dec of 500 gives 500.
		long total = java.lang.Math.abs((long)unitAmount*qty*dec/1000);
		// The sign follows the item's amount. A zero amount is made negative only when crd is set
		// and the transaction's spf1 is zero.
		if( (amt<0) || (amt==0&& crd!=0 && Struc.tra.spf1==0))
			total = -total;
		return total;
	}

	public SpecialPlanPomotion getSpecialPlan() {
		return specialPlan;
	}

	public void setSpecialPlan(SpecialPlanPomotion specialPlan) {
		this.specialPlan = specialPlan;
	}

	public int getSpecialPlanInstallment() {
		return specialPlanInstallment;
	}

	void setSpecialPlanInstallment(int specialPlanInstallment) {
		this.specialPlanInstallment = specialPlanInstallment;
	}

	public long getSpecialPlanAmountUsed() {
		return specialPlanAmountUsed;
	}

	public void setSpecialPlanAmountUsed(long specialPlanAmountUsed) {
		this.specialPlanAmountUsed = specialPlanAmountUsed;
	}

	public boolean isEnableAskForSupervisor() {
		return enableAskForSupervisor;
	}

	void setEnableAskForSupervisor(boolean enableAskForSupervisor) {
		this.enableAskForSupervisor = enableAskForSupervisor;
	}

	void setComputeAsDeposit(boolean computeAsDeposit) {
		this.computeAsDeposit = computeAsDeposit;
	}

	public boolean isDeposit() {
		// Bit 64 of flag marks a deposit, but it only counts while computeAsDeposit is set.
		if( ( flag & 64 ) > 0 && computeAsDeposit ){
			return true;
	    }
		return false;
	}

	public boolean isComputAsDeposit() {
		return computeAsDeposit;
	}

	public boolean isNegativeSale(){
		return (flag & 128) > 0;
	}
	
	public boolean isVoid() {
		// Any of the two low bits of spf1 marks a void. Both bits together mark a void error
		// correct.
		return (spf1 & 3) > 0;
	}
	
	public boolean isVoidErrorCorrect() {
		return (spf1 & 3) == 3;
	}
	
	void setAssignPrlbl(boolean assignPrlbl)
	{
		this.assignPrlbl = assignPrlbl;
	}
	
	boolean assignPrlbl()
	{
		return assignPrlbl;
	}
	
	void setReasonVC(int reasonVC) {
		this.reasonVC = reasonVC;
	}

	/**
	 * Reason code of the void correct of this item.
	 * 
	 * @return Reason code
	 */
	public int getReasonVC() {
		return reasonVC;
	}
	
	public void setInstallments(int installments) {
		this.installments = installments;
	}
	
	/**
	 * Returns the number of installments that has this item
	 * @return the number of installments
	 */
	public int getInstallments() {
		return installments;
	}

	/**
	 * Set if the items is accumulable in the tender list
	 * @param accumulable
	 */
	public void setAccumulable(boolean accumulable) {
		this.accumulable = accumulable;
	}
	
	/**
	 * Returns true if the item could be accumulable into the tender list; 
	 * false if does not.
	 * 
	 * @return true if the item could be accumulable into the tender list
	 */
	
	public boolean isAccumulable() {
		return accumulable;
	}

	public void setCashBack(long cashBack) {
		this.cashBack  = cashBack;
	}

	public long getCashBack() {
		return cashBack;
	}
	
	public void setValidateTenderChange(boolean b) {
		this.validateTenderChange = b;
	}
	
	public boolean getValidateTenderChange() {
		return validateTenderChange;
	}
	
	/**
	 * Set the flag for knowing if an item can be linked with another item of the 
	 * lines being cancelled
	 * @param processLink
	 */
	void setProcessLink(boolean processLink) {
		this.processLink = processLink;
	}
	
	/**
	 * Returns if this item could be linked to another item from an exit document
	 * 
	 * @return if this item could be linked to another item from an exit document
	 */
	public boolean isProcessLink() {
		return processLink;
	}

	/**
	 * Set the flag for knowing if an item is already linked in a line
	 * of a cancelled document.
	 * @param linked
	 */
	void setLinked(boolean linked) {
		this.linked = linked;
	}
	
	/**
	 * Returns if this item is already linked in an item of an exit document
	 * 
	 * @return if this item is already linked in an item of an exit document
	 */
	public boolean isLinked() {
		return linked;
	}

	public boolean isWeight(){
		return (originalFlag & 0x20) != 0;
	}
	
	/**
   * Return the adequate price considering the unit price and barcode weight
	 */
	public int getUnitPriceWeight() {
		// When res is positive, a position price that differs from price wins, and the label price
		// comes next. Otherwise the position price wins only when the label price equals price and
		// the position price is smaller in magnitude. Failing all of these, price is returned.
		if(Struc.tra.res > 0) {
			if (prpos != 0 && prpos != price)
				return prpos;
			else if(prlbl != 0)
				return prlbl;
		} else {
			if (price == prlbl && prpos != 0 && Math.abs(prpos) < Math.abs(price) )
				return prpos;
			else if(prlbl != 0)
				return prlbl;
			else if(prpos != 0)
				return prpos;
		}
		return price;
	}
	
	public boolean isDPDiscount(){
		return (getSpf2() & 0x08) != 0;
	}

	public List getAdditionalDPEntryIDs() {
		return additionalDPEntryIDs;
	}

	public void setAdditionalDPEntryIDs(List<Integer> list) {
		additionalDPEntryIDs = list;
	}

	public long getAmt() {
		return amt;
	}

	public boolean isAssignPrlbl() {
		return assignPrlbl;
	}

	public int getBaseUnitaryAmount() {
		return baseUnitaryAmount;
	}

	public void setBaseUnitaryAmount(int baseUnitaryAmount) {
		this.baseUnitaryAmount = baseUnitaryAmount;
	}

	public int getCat() {
		return cat;
	}

	public String getChaino() {
		return chaino;
	}

	public long getChange() {
		return change;
	}

	public int getCmp_nbr() {
		return cmp_nbr;
	}

	public int getCnt() {
		return cnt;
	}

	public long getCom() {
		return com_2;
	}

	public boolean isComputeAsDeposit() {
		return computeAsDeposit;
	}

	public long getCrd() {
		return crd;
	}

	public int getCurrency() {
		return currency;
	}

	public int getDec() {
		return dec;
	}

	public int getDepositGroup() {
		return depositGroup;
	}

	public long getDonation() {
		return donation;
	}

	public String getDonationMessage() {
		return donationMessage;
	}

	public int getDPEntryID() {
		return DPEntryID;
	}

	public void setDPEntryID(int entryID) {
		DPEntryID = entryID;
	}

	public int getDPGroup() {
		return DPGroup;
	}

	public int getDpt() {
		return dpt;
	}

	public int getDpt_nbr() {
		return dpt_nbr;
	}

	public long getDsc() {
		return dsc;
	}

	public long getDscDP() {
		return dscDP;
	}

	public String getEanupc() {
		return eanupc;
	}

	public int getEssPendingIdMessage() {
		return essPendingIdMessage;
	}

	public int getExt() {
		return ext;
	}

	public int getFlag() {
		return flag;
	}

	public int getFlag2() {
		return flag2;
	}

	public boolean isGeneratedItem() {
		return generatedItem;
	}
	
	public void setGeneratedItem() {
		generatedItem = true;
	}
	
	public boolean affectsItemQuantity() {
		return affectItemQuantity;
	}
	
	public void setAffectItemQuantity() {
		affectItemQuantity = true;
	}

	public long getInternalTax() {
		return internalTax;
	}

	public int getLink() {
		return link;
	}

	public char getMark() {
		return mark;
	}

	public int getMmt() {
		return mmt;
	}

	public String getNumber() {
		return number;
	}

	public int getPnt() {
		return pnt;
	}

	public long getPos() {
		return pos;
	}

	public long getPov() {
		return pov;
	}

	public int getPrcom() {
		return prcom;
	}

	public int getPrcrd() {
		return prcrd;
	}
	
	public int getUnitPrice() {
		int ret;
		// A label price always wins. Overrides count only when positive and different from price.
		// A zero or negative prpov or prpos never counts as an override.
		if( prlbl != 0 )
			ret = prlbl;
		else if( prpov > 0 && prpov != price )
			ret = prpov;
		else if( prpos > 0 && prpos != price )
			ret = prpos;
		else
			ret = price;
	
		return ret;
	}

  /**
   * @see #getPrice
   * @return
   */
	public boolean isPriceOverride() {
		boolean ret;
		if( prpov > 0 && prpov != price )
			ret = true;
		else if( prpos > 0 && prpos != price )
			ret = true;
		else
			ret = false;
		return ret;
	}

  /**
   * Note that this method may return prpov and prpos instead of price. Use price if you do not want that.
   * Make sure you read the API and understand this method. 
   * @return
   */
	public int getPrice() {
		int ret;
		// Same precedence as getUnitPrice but without the label price. isPriceOverride is true
		// exactly when this returns something other than price.
		if( prpov > 0 && prpov != price )
			ret = prpov;
		else if( prpos > 0 && prpos != price )
			ret = prpos;
		else
			ret = price;
	
		return ret;
	}

	public int getPriceWithoutOverride() {
		return price;
	}

	public int getPrlbl() {
		return prlbl;
	}

	public int getPrm() {
		return prm;
	}

	public int getPrpnt() {
		return prpnt;
	}

	public int getPrpos() {
		return prpos;
	}

	public int getPrpov() {
		return prpov;
	}

	public String getPtyp() {
		return ptyp;
	}

	public int getQty() {
		return qty;
	}

	public String getQual() {
		return qual;
	}

	public boolean isQuantityEntered() {
		return quantityEntered;
	}

	public int getRate() {
		return rate;
	}

	public int getRpt() {
		return rpt;
	}

	public int getSit() {
		return sit;
	}

	public String getSKU() {
		return SKU;
	}

	public int getSource() {
		return source;
	}

	public char getSpec() {
		return spec;
	}

	public int getSpf1() {
		return spf1;
	}

	public int getSpf2() {
		return spf2;
	}

	public int getSpf3() {
		return spf3;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public long getSupervisorEmployeeNumber() {
		return supervisorEmployeeNumber;
	}

	public void setSupervisorEmployeeNumber(long supervisorEmployeeNumber) {
		this.supervisorEmployeeNumber = supervisorEmployeeNumber;
	}

	public int getTare() {
		return tare;
	}

	public int getTax1UnitaryAmount() {
		return tax1UnitaryAmount;
	}

	public int getTax2UnitaryAmount() {
		return tax2UnitaryAmount;
	}

	public int getTax3UnitaryAmount() {
		return tax3UnitaryAmount;
	}

	public int getTax4UnitaryAmount() {
		return tax4UnitaryAmount;
	}

	public int getTax5UnitaryAmount() {
		return tax5UnitaryAmount;
	}

	public int getTax6UnitaryAmount() {
		return tax6UnitaryAmount;
	}

	public int getTaxCode1() {
		return taxCode1;
	}

	public int getTaxCode2() {
		return taxCode2;
	}

	public int getTaxCode3() {
		return taxCode3;
	}

	public int getTaxCode4() {
		return taxCode4;
	}

	public int getTaxCode5() {
		return taxCode5;
	}

	public int getTaxCode6() {
		return taxCode6;
	}

	public void setTaxCode1(int tax) {
		taxCode1 = tax;
	}
	
	public void setTaxCode2(int tax) {
		taxCode2= tax;
	}
	
	public void setTaxCode3(int tax) {
		taxCode3 = tax;
	}
	
	public void setTaxCode4(int tax) {
		taxCode4= tax;
	}
	
	public void setTaxCode5(int tax) {
		taxCode5 = tax;
	}
	
	public void setTaxCode6(int tax) {
		taxCode6= tax;
	}
	
	public void setTax1UnitaryAmount(int amount){
	    tax1UnitaryAmount = amount;
	}
	
	public void setTax2UnitaryAmount(int amount){
        tax2UnitaryAmount = amount;
    }
	
	public void setTax3UnitaryAmount(int amount){
        tax3UnitaryAmount = amount;
    }
	
	public void setTax4UnitaryAmount(int amount){
        tax4UnitaryAmount = amount;
    }
	
	public void setTax5UnitaryAmount(int amount){
        tax5UnitaryAmount = amount;
    }
	
	public void setTax6UnitaryAmount(int amount){
        tax6UnitaryAmount = amount;
    }


	public void setTenderAmount(long amount) {
		tenderAmount = amount;
	}

	public long getTenderAmount() {
		return tenderAmount;
	}

	
	public long getTotalTenderAmount() {
		// Donation is added on top of the tendered amount.
		return amt  + donation;
	}
	
	/**
	 * Tender description that will be used to print the tender item.
	 * 
	 * @return the tender description
	 */
	public String getTenderDescription() {
		return tenderDescription;
	}

	public int getTenderDueDate() {
		return tenderDueDate;
	}

	public String getText() {
		return text;
	}

	public int getTnd() {
		return tnd;
	}

	public int getUnit() {
		return unit;
	}

	public int getVat() {
		return vat;
	}
	
	public boolean isAnyLink() {
		// A positive numeric link takes precedence over extendedLink, both here and in
		// getStringLink.
		return link > 0 || extendedLink != null;
	}

	public void clearLinks() {
		link = 0;
		extendedLink = null;
	}
	
	public String getStringLink() {
		return (link > 0 ? String.valueOf(link) : (extendedLink != null ? extendedLink : ""));
	}

	public PayCards getEcn() {
		return ecn;
	}
	
	public void copyAmountToEcn(){
		if(ecn != null)
			ecn.amount=amt;
		if(ecnVoid!= null)
			ecnVoid.amount=amt;
	}

	public int getSecondPrice() {
		return secondPrice;
	}

	public boolean isAskingForAmount() {
		return askingForAmount;
	}

	public Object getAutorizationObject() {
		return autorizationObject;
	}

	public void setAutorizationObject(Object autorizationObject) {
		this.autorizationObject = autorizationObject;
	}
	
	public int getPackQuantity() {
		return packQuantity;
	}

	public boolean isTaxable() {
		return Struc.vat[vat].rate != 0;
	}
	
	public int getQuantitySecondPrice() {
		return quantitySecondPrice;
	}
	
	public boolean isAllowPartialVoid(){
		return allowPartialVoid;
	}
	
	public void setAllowPartialVoid(boolean allowPartialVoid){
		this.allowPartialVoid = allowPartialVoid;
	}

	public long getRewardEntryId() {
		return rewardEntryId;
	}

	public long getRewardId() {
		return rewardId;
	}

	public int getAdditionalTaxStateCode() {
		return additionalTaxStateCode;
	}
	
  /**
   * Just call the method if you are sure you want to set the amount. <b>Do not abuse.</b>
   * See the API and understand the behaviour of each field of the item. 
   * Do not call it in a loop.
   * 
   * @param amt
   */
	public void setAmt(long amt){
		this.amt = amt;
	}
	
  /**
   *  Just call the method if you are sure you want to set pos. <b>Do not abuse.</b>
   * See the API and understand the behaviour of each field of the item.
   * Do not call it in a loop.
  * 
  * @param pos
  */
	public void setPos(long pos){
		this.pos = pos;
	}

	public boolean isSendingPriceOverrideAsAdjustment() {
		return sendingPriceOverrideAsAdjustment;
	}
	
	public int getReasonCodePriceOverride(){
		return reasonCodePriceOverride;
	}
	
	public void setReasonCodePriceOverride(int resonCode){
		reasonCodePriceOverride = resonCode;
	}

	public boolean isTenderManual() {
		return tenderManual;
	}

	public void setTenderManual(boolean tenderManual) {
		this.tenderManual = tenderManual;
	}
	
	 /**This method should be used only for modifying the Item's number in 
   * ProcessEventWorkStation for sending it triggered to PAS. <b>Do not abuse.</b>
   * See the API and understand the behaviour of each field of the item.
   * Do not call it in a loop.
	 * 
	 * @param number
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	
	/**
	 * Indicates that the data entry should be processed by the ProcessDataEntryHierarchy done by the PAS.
	 *  
	 * @return Get if the data entry will be processed.
	 */
	public boolean isProccessDataEntry() {
		return proccessDataEntry;
	}

	public void setProccessDataEntry(boolean proccessDataEntry) {
		this.proccessDataEntry = proccessDataEntry;
	}

	public long getCashBackNotIncludedInTenderAmount() {
		return cashBackNotIncludedInTenderAmount;
	}

	public void setCashBackNotIncludedInTenderAmount(long cashBackNotIncludedInTenderAmount) {
		this.cashBackNotIncludedInTenderAmount = cashBackNotIncludedInTenderAmount;
	}
	/**
	 * Get a String with the CreditInfo data: Credit note reason and credit note rate.
	 * @return
	 */
	public String getCreditInfo() {
		String info="";
		// Bits 0x70 of spf2 select the credit reason. A reason is added only when sc_value returns
		// 1 to 3. When rate is positive, it is appended after a blank, even if no reason was
		// added.
		int sc = GdSales.sc_value(this.getSpf2() & 0x70);
		if( sc < 4 && sc > 0 )
    	info = GdSales.editReason(sc);
    if(this.rate > 0)
    	info = info + " " + GdSales.editRate(this.rate);
		
		return info;
	}

  /**
   * Just call the method if you are sure you want to set the tara. <b>Do not abuse.</b>
   * @param tare
   */
	public void setTare(int tare){
		this.tare = tare;
	}
	
	public long getDefaultRounding() {
		return defaultRounding;
	}

	public Serializable getAuthorizationElement() {
		return authorizationElement;
	}

	public void setAuthorizationElement(Serializable authorizationElement) {
		this.authorizationElement = authorizationElement;
	}

	public int getInternalTaxType() {
		return internalTaxType;
	}

	public void setInternalTaxType(int internalTaxType) {
		this.internalTaxType = internalTaxType;
	}
	
	/**
	 * Set department number in the item.
	 * @param number The department number
	 */
	public void setDepartmentNumber(int number){
		dpt_nbr = number;
	}

	public void setRewardId(long rewardId) {
		this.rewardId = rewardId;
	}
	
	/**
	 * Check if id belongs to the partialCreditNoteId array
	 * 
	 * @param id
	 * @return true if the id belongs to the partialCreditNoteId array
	 */
	public boolean containsPartialCreditNoteId(int id) {
		if(partialCreditNoteId != null){
			for (Integer i : partialCreditNoteId) {
				// i is unboxed for the comparison, so a null element in the list throws
				// NullPointerException.
				if(i == id){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Indicate if this items price becomes to 0. Could be because
	 * a referenced item was Loyalty Pro payment or it was selected
	 * by lowest price method.
	 */
	public boolean isZeroAmount() {
		return zeroAmount;
	}

	public void setZeroAmount(boolean zeroAmount) {
		this.zeroAmount = zeroAmount;
	}
	
	public boolean isActionFlag(Class<? extends IEventAction> clazz, String name){
		// A missing class or a missing name both read as false.
		if (actionFlags.get(clazz) != null){
			Boolean rta = actionFlags.get(clazz).get(name);
			if (rta != null)  
				return rta;
		}
		return false;
	}
	
	public void setActionFlag(Class<? extends IEventAction> clazz, String name, boolean value){
		if (!actionFlags.containsKey(clazz))
			actionFlags.put(clazz, new HashMap<String, Boolean>());
		actionFlags.get(clazz).put(name, value);
	}
	
	public boolean isActionFlag(Class<? extends IEventAction> clazz){
	  if (actionFlags.get(clazz)!=null){
		// The empty string is the flag name used by the class-level overloads, so it shares
		// storage with a named flag "".
		Boolean rta = actionFlags.get(clazz).get("");
	      if (rta != null)
	        return rta;
	  }
	  return false;
	}

	public void setActionFlag(Class<? extends IEventAction> clazz,boolean value){
	  setActionFlag(clazz, "", value);
	}

	/**
	 *Total amount of tender entered.
	 */

	public long getTenderAmountDefault() {
		return tenderAmountDefault;
	}

	public void setTenderAmountDefault(long tenderAmountDefault) {
		this.tenderAmountDefault = tenderAmountDefault;
	}

	public void setDec(int dec) {
		this.dec = dec;
	}

	public boolean isEnableDataEntryPrimaryKey() {
		return enableDataEntryPrimaryKey;
	}

	public void setEnableDataEntryPrimaryKey(boolean enableDataEntryPrimaryKey) {
		this.enableDataEntryPrimaryKey = enableDataEntryPrimaryKey;
	}

	public void setDonation(long donation) {
		this.donation = donation;
	}

	public void setDonationMessage(String donationMessage) {
		this.donationMessage = donationMessage;
	}

	public void setDscDP(long dscDP) {
		this.dscDP = dscDP;
	}

	public int getDepartNumberHexaDecimal() {
		// Treats dpt_nbr as packed decimal digits, for example 0x25 (37) gives 25. Nibbles above 9
		// are not checked.
		return ( dpt_nbr / 0x10 ) * 10 + dpt_nbr % 0x10;
	}
	
	public int getOriginalPrice() {
		return originalPrice;
	}

	public Serializable getPrintElement() {
		return printElement;
	}

	public void setPrintElement(Serializable printElement) {
		this.printElement = printElement;
	}

	public boolean isAssignPriceFromPreviousDataEntry() {
		return assignPriceFromPreviousDataEntry;
	}

	public void setAssignPriceFromPreviousDataEntry(boolean assignPriceFromPreviousDataEntry) {
		this.assignPriceFromPreviousDataEntry = assignPriceFromPreviousDataEntry;
	}
  
  public void setMovDate(Date date){
    this.movDate = date;
  }
  
  public Date getMovDate(){
    return this.movDate;
  }

	public void setTenderAddedAfterBalance(boolean tenderAddedAfterBalance) {
		this.tenderAddedAfterBalance = tenderAddedAfterBalance;
	}

	public void setNcWeightItemPrcWhenChoosedByList(int ncWeightItemPrcWhenChoosedByList) {
		this.ncWeightItemPrcWhenChoosedByList = ncWeightItemPrcWhenChoosedByList;
	}

	public int getNcWeightItemPrcWhenChoosedByList() {
		return ncWeightItemPrcWhenChoosedByList;
	}

	public void disableSetNcWeightItemPrcWhenChoosedByList(){
		// -1 is a marker value meaning "disabled", and it replaces any stored price.
		ncWeightItemPrcWhenChoosedByList = -1;
	}
	
	public boolean isDisableSetNcWeightItemPrcWhenChoosedByList(){
		return ncWeightItemPrcWhenChoosedByList == -1;
	}

	public void setNcWeightItemQtdWhenChoosedByList(int ncWeightItemQtyWhenChoosedByList) {
		this.ncWeightItemQtyWhenChoosedByList = ncWeightItemQtyWhenChoosedByList;
	}

	public int getNcWeightItemQtdWhenChoosedByList() {
		return ncWeightItemQtyWhenChoosedByList;
	}

	public boolean isAllowManualVoid(){
		return allowManualVoid;
	}
	
	public void setAdditionalTaxTender(long additionalTaxTender) {
		this.additionalTaxTender = additionalTaxTender;
	}
	
	public void setSimulatedTotalBal(long totalRequestedOnBal){
		this.simulatedTotalBal = totalRequestedOnBal;
	}
	
	public long getSimulatedTotalBal(){
		return simulatedTotalBal;
	}
	
	public int getIndex(){
		return index;
	}

	public void restoreSavedPrPos() {
		// Restores the saved position price and then clears the saved value, so a second restore
		// sets prpos to 0.
		prpos = savedPrPos;
		savedPrPos = 0;
	}

	public void savePrPos(int savedPrPos) {
		this.savedPrPos = savedPrPos;
	}

	public int setSpf2(int spf2) {
		this.spf2 = spf2;
		// Returns the value just stored so it can be used inline.
		return spf2;
	}

	public int getQtyFromPlu() {
		return qtyFromPlu;
  }

	public void setQtyFromPlu(int qtyFromPlu) {
		this.qtyFromPlu = qtyFromPlu;
  }
}
